/*
 * The extra's key is read from the RestartPreference styleable, and only in the two-argument
 * constructor, which the one-argument constructor also reaches with null attrs. The preference row
 * is redrawn in the Source Sans Pro regular font.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.util.FontSetterUtil;

/**
 * Confirm dialog that restarts into QuabeVioActivity with a flag extra chosen in the layout
 * XML.
 */
public class RestartPreference extends DialogPreference
{
	private String mBundleExtra;

	public RestartPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public RestartPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RestartPreference, 0, 0);
		// Index 0 is the first attribute of the RestartPreference styleable. The key stays null
		// when attrs give no value, and also in the three-argument constructor, which skips this
		// read.
		mBundleExtra = a.getString(0);
		a.recycle();
	}

	public RestartPreference(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			Intent i = new Intent(getContext(), QuabeVioActivity.class);
			// The extra is always the boolean true; only its key depends on the XML.
			i.putExtra(mBundleExtra, true);
			// The activity is started from the preference's context, and nothing here finishes the
			// current screen.
			getContext().startActivity(i);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		View root = super.onCreateView(parent);

		FontSetterUtil.changeFontFaceRecursively(root,
				FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));

		return root;
	}
}
