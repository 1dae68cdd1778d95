/*
 * Maps twenty text color preferences to numbered core color settings and writes the user's choice
 * into SettingsManager. Each change arrives through onSharedPreferenceChanged and becomes an
 * RgbColor, taken either from the palette or from the reading mode default. The color is stored,
 * and setDefault then writes it back to the preference as a hex value and summary. In reading
 * modes 1 and 2 every color preference is disabled. A ResetPrefsEvent, delivered by the bus or
 * found sticky on resume, restores the defaults.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.events.ResetPrefsEvent;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ColorUtils;
import quabevio.melvovio.util.ReadingModeUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import unnamed.ColorPalette;
import unnamed.RgbColor;
import unnamed.Settings2;
import unnamed.SettingsManager;

public class ColorFragment extends SettingsFragment {

	/**
	 * Keys are the string resource ids of the preference keys, and values are the core setting
	 * numbers. The base class receives this table through getResourceMap.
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

	static final ColorPalette COLOR_VALUES = new ColorPalette();

	private static final String TAG = "ColorFragment";
	/**
	 * Color names from color_array. A stored preference value is matched against these names by
	 * findColorInArray.
	 */
	private String[] mColors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mColors = getResources().getStringArray(R.array.color_array);

		// Disable the color settings in reading modes 1 and 2, otherwise
		// remove the warning
		int readingMode = ReadingModeUtils.getInstance().getReadingMode(ActivityManager.Instance().GetAsQuabeVioMainActivity());

		if (readingMode == 1 || readingMode == 2) {
			disableColorSettings();
		} else {
			String warning_key = getResources().getString(R.string.pref_color_settings_warning);
			Preference warningMessage = getPreferenceManager().findPreference(warning_key);
			getPreferenceScreen().removePreference(warningMessage);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Uses getStickyEvent rather than removeStickyEvent because onEvent removes the event
		// itself before restoring defaults. The event is therefore applied once, whether it
		// arrives here or straight from the bus.
		final ResetPrefsEvent event = EventBus.getDefault().getStickyEvent(ResetPrefsEvent.class);

		if (event != null) {
			onEvent(event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	public void onEvent(final ResetPrefsEvent event) {
		EventBus.getDefault().removeStickyEvent(event);

		setDefaults();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Settings2 settings = SettingsManager.getInstance();
		String value = "";
		// A key that maps to none of the twenty color ids falls through the switch and changes
		// nothing.
		int resourceId = getIdForResource(key);
		switch (resourceId) {
			case R.string.text_color_main:
			case R.string.text_color_background_main:
			case R.string.text_color_jesus_main:
			case R.string.text_color_strongs_main:
			case R.string.text_color_verse_main:
			case R.string.text_color_footnote_main:
			case R.string.text_color_hyperlink_main:
			case R.string.text_color_split:
			case R.string.text_color_background_split:
			case R.string.text_color_jesus_split:
			case R.string.text_color_strongs_split:
			case R.string.text_color_verse_split:
			case R.string.text_color_footnote_split:
			case R.string.text_color_hyperlink_split:
			case R.string.text_color_popup:
			case R.string.text_color_jesus_popup:
			case R.string.text_color_strongs_popup:
			case R.string.text_color_verse_popup:
			case R.string.text_color_footnote_popup:
			case R.string.text_color_hyperlink_popup:

				// A missing value also reads as "Default".
				value = sharedPreferences.getString(key, "Default");

				if (!value.equals("Default")) {
					// The match index is used one-based into the palette: a name at index 3 of
					// color_array selects colors[2]. A name not in the array writes no color and
					// leaves the preference unchanged.
					int realValue = findColorInArray(value);
					if (realValue != -1) {
						ColorPalette colorPalette = new ColorPalette();
						RgbColor rgbColor = colorPalette.colors[realValue - 1];
						settings.setColor(getCoreIdFromResourceId(resourceId), rgbColor, true);
						// After the write, the preference value and summary are rewritten as the
						// hex form of the stored color.
						setDefault(key);
					}
				} else {
					// "Default" restores the color for the current reading mode rather than a
					// fixed color.
					int coreId = getCoreIdFromResourceId(resourceId);
					RgbColor rgb = getDefaultColorForSetting(coreId);
					settings.setColor(coreId, rgb, true);
					setDefault(key);
				}

				Map<String, String> flurryMap;

				// "Default" and unmatched names are logged as well; only values starting with
				// "#ff" are skipped.
				if (!value.startsWith("#ff")) {
					flurryMap  = new HashMap<>();
					flurryMap.put("color", value);
					FlurryDelegate.Companion.logEvent("Settings - Changed Color to Defined", flurryMap);
				}

				break;
		}
	}

	@Override
	protected SparseIntArray getResourceMap() {
		return RESOURCES;
	}

	@Override
	protected int getSettingsArrayResourceId() {
		return R.array.color_settings_array;
	}

	@Override
	protected int getXmlResourceId() {
		return R.xml.color_settings;
	}

	@Override
	protected void setDefault(String key) {
		int id = getIdForResource(key);
		ColorListPreference preference = (ColorListPreference) getPreferenceManager().findPreference(key);
		SettingsManager settings = SettingsManager.getInstance();
		int coreId = getCoreIdFromResourceId(id);
		// Falls back to the reading mode default when no color is stored for this core id.
		RgbColor defaultValue = settings.getColorOrDefault(coreId,getDefaultColorForSetting(coreId));

		String val = ColorUtils.rgbToHex(defaultValue);

		// ListPreference.setValue persists the hex string, so afterwards the stored preference
		// holds a hex color rather than a color name.
		preference.setValue(val);
		preference.setSummary(val);
	}

	/**
	 * Linear search that returns the index of an exact, case-sensitive match in mColors, or -1.
	 */
	private int findColorInArray(String value) {
		for (int i = 0; i < mColors.length; i++) {
			if (mColors[i].equals(value))
				return i;
		}
		return -1;
	}

	private void disableColorSettings() {
		for(String key : getResources().getStringArray(getSettingsArrayResourceId())) {
			this.getPreferenceManager().findPreference(key).setEnabled(false);
		}
	}
  
	/**
	 * The default is looked up for the current activity's reading mode, so it changes when the
	 * mode changes.
	 */
	private RgbColor getDefaultColorForSetting(int coreSettingId) {
		final int defaultMode =  ReadingModeUtils.getInstance().getReadingMode(getActivity());
		return ReadingModeUtils.getInstance().getMapForReadingMode(defaultMode).get(coreSettingId);
	}
}
