/*
 * Links other display and copy options, shown as checkboxes, and a reading-progress list to core
 * settings through RESOURCES. setDefault reads each core value and sets the preference from it.
 * onSharedPreferenceChanged writes the new value to core, runs display handlers for fullscreen and
 * keep-screen-on, and then calls setDefault so the view matches what was stored. The multi-column
 * checkbox is stored inverted, and toggling recommendations also shifts a stored sort index.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.util.DisplayMapping;

import unnamed.Settings2;
import unnamed.SettingsManager;

/**
 * Fragment to handle other display settings.
 */
public class OtherFragment extends SettingsFragment {

    // Mapping of resource values to core values.
    static final SparseIntArray RESOURCES = new SparseIntArray() {{
        // Each key has its own core id; reading progress uses 1351, which
        // onSharedPreferenceChanged also writes by number.
        put(R.string.display_new_line, 172);
        put(R.string.display_multi_column, 192);
        put(R.string.display_strongs, 130);
        put(R.string.display_hide_annotations, 1233);
        put(R.string.display_hide_ann_in_popup, 1319);
        put(R.string.display_words_of_jesus, 1332);
        put(R.string.display_keep_screen_on, 1277);
        put(R.string.display_fullscreen, 191);
        put(R.string.copy_settings_include_verse_numbers, 1292);
        put(R.string.copy_settings_include_translation, 1293);
        put(R.string.library_show_recommendations_setting, 1347);
        put(R.string.reading_progress_setting, 1351);
    }};

    /**
	 * The shared preferences used.
	 */
	private SharedPreferences sharedPrefs;
    /**
     * Possible settings.
     */
    private final String[] CORE_VALUES = new String[]{"0", "1", "2"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefs = getPreferenceManager().getSharedPreferences();
    }

    @Override
    protected void setDefault(String key) {

        int id = getIdForResource(key);

        SettingsManager settings = SettingsManager.getInstance();
        int settingResource = getCoreIdFromResourceId(id);
        long defValue;
        TwoStatePreference pref;
        String valueText;

        switch (id) {
            case R.string.display_words_of_jesus:
            case R.string.display_strongs:
            case R.string.display_new_line:
            case R.string.display_hide_annotations:
            case R.string.display_hide_ann_in_popup:
            case R.string.display_fullscreen:
            case R.string.display_keep_screen_on:
                pref = (TwoStatePreference) getPreferenceManager().findPreference(key);
                pref.setChecked(settings.getBoolOrDefault(settingResource, false));
                break;

            case R.string.display_multi_column:
                pref = (TwoStatePreference) getPreferenceManager().findPreference(key);
                // Inverted: the box is checked when the core flag is false, matching the negated
                // write in onSharedPreferenceChanged.
                pref.setChecked(!settings.getBoolOrDefault(settingResource, false));

                // When core flag 145 is false the option stays visible but cannot be changed.
                if (!SettingsManager.getInstance().getBoolOrDefault(145, false)) {
                    pref.setShouldDisableView(true);
                    pref.setEnabled(false);
                }
                break;
            case R.string.copy_settings_include_verse_numbers:
            case R.string.copy_settings_include_translation:
            case R.string.library_show_recommendations_setting:
                pref = (TwoStatePreference) getPreferenceManager().findPreference(key);
                settings = SettingsManager.getInstance();
                pref.setChecked(settings.getBoolOrDefault(settingResource, false));
                break;

            case R.string.reading_progress_setting:
                // An unset reading progress defaults to 2, shown as the book option; the list's
                // entry values are "0", "1" and "2".
                defValue = settings.getInt(settingResource, 2);
                valueText = String.valueOf(defValue);
                ListPreference listPref = (ListPreference) getPreferenceManager().findPreference(key);
                listPref.setEntryValues(CORE_VALUES);
                listPref.setValue(valueText);
                listPref.setSummary(getIdForSettingValue((int) defValue));
                break;
        }
    }

    @Override
    protected SparseIntArray getResourceMap() {
        return RESOURCES;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Settings2 settings = SettingsManager.getInstance();

        int id = getIdForResource(key);
        int settingResource = getCoreIdFromResourceId(id);

        switch (id) {
            case R.string.display_fullscreen:
                // Falls through below, so a fullscreen change also stores the same flag again and
                // runs the keep-screen-on handler.
                settings.setBool(settingResource, sharedPreferences.getBoolean(key, false), true);
                DisplayMapping.Instance().handleFullscreenSetting(getActivity());
                // fall through
            case R.string.display_keep_screen_on:
                settings.setBool(settingResource, sharedPreferences.getBoolean(key, false), true);
                DisplayMapping.Instance().handleKeepScreenOn(getActivity());
                break;

            case R.string.display_multi_column:
                // Stores the opposite of the checkbox, so a checked box means the core flag is
                // false.
                settings.setBool(settingResource, !sharedPreferences.getBoolean(key, false), true);
                break;
            case R.string.display_words_of_jesus:
            case R.string.display_strongs:
            case R.string.display_new_line:
            case R.string.display_hide_annotations:
            case R.string.display_hide_ann_in_popup:
            case R.string.copy_settings_include_verse_numbers:
            case R.string.copy_settings_include_translation:
            case R.string.library_show_recommendations_setting:
                boolean isChecked = sharedPreferences.getBoolean(key, false);
                settings.setBool(settingResource, isChecked, true);

                // shift the stored sort index when the recommendations option is toggled
                if (id == R.string.library_show_recommendations_setting) {
                    // Turning recommendations on moves a sort of 2 or more up one (2 becomes 3);
                    // turning it off moves 3 or more down one (3 becomes 2), while 0 to 2 stay as
                    // they are.
                    int sort = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("sort", 0);
                    if (isChecked) {
                        if (sort >= 2) sort++;
                    } else {
                        if (sort >= 3) sort--;
                    }
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putInt("sort", sort);
                    editor.apply();
                }
                break;

            case R.string.reading_progress_setting:
                // A missing value falls back to "2", the book option.
                settings.setInt(1351,
                        Integer.valueOf(sharedPreferences.getString(key, "2")), true);
                break;
        }

        // Refreshing from core after each write keeps the checkbox or summary in line with what
        // was saved.
        setDefault(key);
    }

    private int getIdForSettingValue(int state) {

        // Maps 0 to none, 1 to chapter and every other value, including the default 2, to book.
        switch (state) {
            case 0:
                return com.melvovio.core.R.string.setting_none;
            case 1:
                return com.melvovio.core.R.string.setting_read_prog_disp_chap;
            default:
                return com.melvovio.core.R.string.setting_read_prog_disp_book;
        }
    }

    @Override
    protected int getSettingsArrayResourceId() {
        return R.array.advanced_values;
    }

    @Override
    protected int getXmlResourceId() {
        return R.xml.other_settings;
    }
}
