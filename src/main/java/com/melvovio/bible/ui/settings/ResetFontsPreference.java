/*
 * Confirmation dialog preference: if the user accepts, it resets the font settings through
 * SettingsManager and posts a sticky ResetPrefsEvent. Its view is drawn in the Source Sans Pro
 * regular font.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.events.ResetPrefsEvent;
import quabevio.melvovio.util.FontSetterUtil;

import de.greenrobot.event.EventBus;

import unnamed.SettingsManager;

public class ResetFontsPreference extends DialogPreference
{
	private String mBundleExtra;

	public ResetFontsPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ResetFontsPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ResetFontsPreference(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			SettingsManager.getInstance().resetFonts();
			// Posted as sticky, so a subscriber that registers later still receives the latest
			// ResetPrefsEvent.
			EventBus.getDefault().postSticky(new ResetPrefsEvent());
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		View root = super.onCreateView(parent);

		// Applies the font to every view under the preference row, including the title and
		// summary.
		FontSetterUtil.changeFontFaceRecursively(root,
				FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));

		return root;
	}
}
