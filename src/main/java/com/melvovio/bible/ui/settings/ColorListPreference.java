/*
 * A list preference for one text color setting: it offers the names from color_array, draws a
 * swatch of the stored color in its row, and fills its dialog with a custom adapter. The row and
 * the dialog both turn the preference key into an R.string id by reflection. They then turn that
 * id into a core setting number through RESOURCES.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.views.SwatchView;

import com.google.common.collect.Maps;

import core.otFoundation.application.android.ConsoleLogger;

import java.util.HashMap;

import unnamed.SettingsManager;

public class ColorListPreference extends ListPreference {
	private static final String TAG = ColorListPreference.class.getSimpleName();
	/**
	 * Cache from key name to R.string field value, so reflection runs once per key. Entries are
	 * added on the first lookup and never removed.
	 */
	private static final HashMap<String, Integer> RES_ARRAY = Maps.newHashMap();
	/**
	 * Holds the same pairs as ColorFragment.RESOURCES. For an id that is not listed,
	 * SparseIntArray.get returns 0.
	 */
	static final SparseIntArray RESOURCES = new SparseIntArray() {
		{
			put(R.string.text_color_main, 401);
			put(R.string.text_color_background_main, 402);
			put(R.string.text_color_jesus_main, 409);
			put(R.string.text_color_strongs_main, 408);
			put(R.string.text_color_verse_main, 403);
			put(R.string.text_color_footnote_main, 404);
			put(R.string.text_color_hyperlink_main, 421);
			put(R.string.text_color_split, 411);
			put(R.string.text_color_background_split, 410);
			put(R.string.text_color_jesus_split, 412);
			put(R.string.text_color_strongs_split, 413);
			put(R.string.text_color_verse_split, 414);
			put(R.string.text_color_footnote_split, 415);
			put(R.string.text_color_hyperlink_split, 422);
			put(R.string.text_color_popup, 407);
			put(R.string.text_color_jesus_popup, 416);
			put(R.string.text_color_strongs_popup, 417);
			put(R.string.text_color_verse_popup, 418);
			put(R.string.text_color_footnote_popup, 419);
			put(R.string.text_color_hyperlink_popup, 423);
		}

	};

	public ColorListPreference(Context context) {
		super(context, null);
	}

	public ColorListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		final String[] colorsList = context.getResources().getStringArray(R.array.color_array);
		setEntries(colorsList);
		// The names serve as both labels and stored values, so a chosen color is saved as its
		// name.
		setEntryValues(colorsList);
		setKey(getKey());
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		final int resourceId = getIdForResource(getKey());

		ColorListPreferenceArrayAdapter adapter = new ColorListPreferenceArrayAdapter(
				getContext(), 
				R.layout.color_list_item, 
				getKey(),
				getValue(), 
				getContext().getResources().getString(com.melvovio.core.R.string.setting_default),
				RESOURCES.get(resourceId));
		// The preference itself acts as the dialog's click listener for list items.
		builder.setAdapter(adapter, this);		
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Must be set before super.onCreateView, which inflates the layout resource.
		setLayoutResource(R.layout.color_setting_item);
		final View view = super.onCreateView(parent);

		final SwatchView swatch = view.findViewById(R.id.swatch);
		final BaseTextView title = view.findViewById(R.id.title);
		title.setText(getTitle());

		final int resourceId = getIdForResource(getKey());
		final int ordinal = RESOURCES.get(resourceId);		
		final SettingsManager settings = SettingsManager.getInstance();
		// For example, key text_color_main resolves to R.string.text_color_main and then to
		// ordinal 401, whose stored color fills the swatch.
		swatch.SetOTColor(settings.getColor(ordinal));

		return view;
	}

	/**
	 * The key must equal an R.string field name. The cache is checked first; otherwise the static
	 * field is read by reflection and cached. Any failure is logged and returns -1.
	 */
	protected static int getIdForResource(String key) {
		int drawableId = -1;
		Integer resourceId;

		try {
			resourceId = RES_ARRAY.get(key);

			if (resourceId == null) {
				drawableId = R.string.class.getField(key).getInt(null);
				RES_ARRAY.put(key, drawableId);
			} else {
				drawableId = resourceId;
			}
		} catch (Exception ex) {
			ConsoleLogger.loge(TAG, "Failure to get drawable id.", ex);
		}

		return drawableId;
	}

}
