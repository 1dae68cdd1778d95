/*
 * Connects the hyperlink preferences to core integer settings: one picks a default Bible by
 * document id, and three pick how Bible, footnote and gloss links open, stored as "1", "2" or "3".
 * onSharedPreferenceChanged parses the chosen string, stores it with setInt under the core id from
 * RESOURCES and then calls setDefault. setDefault reads the value back and rebuilds the entries
 * and summary. The Bible list is built once per fragment instance from the library's documents and
 * reused afterwards.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

import com.google.common.collect.Lists;

import core.otBook.library.otLibrary;

import java.util.ArrayList;

import unnamed.LibraryDocument;
import unnamed.Settings2;
import unnamed.SettingsManager;

public class HyperlinkFragment extends SettingsFragment {

    /**
     * Possible settings.
     */
    private final String[] CORE_VALUES = new String[] { "1", "2", "3" };

    /**
     * Parallel lists: the title at index i names the document whose id is at index i of
     * mBibleDocIds; both stay null until setBibles first runs.
     */
    private ArrayList<String> mBibleDocIds;
    private ArrayList<String> mBibleTitles;

    // Mapping of resource values to core values.
    static final SparseIntArray RESOURCES = new SparseIntArray() {{
        put(R.string.hyperlink_default_bible, 1252);
        put(R.string.hyperlink_bible, 126);
        put(R.string.hyperlink_footnote, 127);
        put(R.string.hyperlink_gloss, 158);
    }};

    @Override
    protected SparseIntArray getResourceMap() {
        return RESOURCES;
    }

    @Override
    protected void setDefault(String key) {

        int id = getIdForResource(key);
        int settingId = getCoreIdFromResourceId(id);

        ListPreference pref = (ListPreference) getPreferenceManager().findPreference(key);
        SettingsManager settings = SettingsManager.getInstance();
        long defValue;
        String valueText;

        switch (id) {
            case R.string.hyperlink_default_bible:
                setBibles(pref);

                // An unset value reads as 0, the id of the first entry; getEntry then gives the
                // title whose id matches the stored value.
                defValue = settings.getInt(settingId, 0);
                valueText = String.valueOf(defValue);
                pref.setValue(valueText);
                pref.setSummary(pref.getEntry());
                return;

            case R.string.hyperlink_bible:
            case R.string.hyperlink_footnote:
            case R.string.hyperlink_gloss:
                // Unset link settings default to 1, which getIdForSettingValue shows as popup
                // window.
                defValue = settings.getInt(settingId, 1);
                valueText = String.valueOf(defValue);
                pref.setEntryValues(CORE_VALUES);
                pref.setValue(valueText);
                pref.setSummary(getIdForSettingValue((int) defValue));
                break;
        }
    }

    private void setBibles(ListPreference pref) {
        // The lists are built only while either is null, so a later setBibles call on the same
        // instance reuses them unchanged.
        if (mBibleDocIds == null || mBibleTitles == null) {
            mBibleTitles = Lists.newArrayList();
            mBibleDocIds = Lists.newArrayList();

            // The first entry, id "0", uses the last-opened-Bible string rather than a library
            // document.
            mBibleTitles.add(getString(com.melvovio.core.R.string.settings_last_opened_bible));
            mBibleDocIds.add("0");

            for (LibraryDocument lib : otLibrary.getInstance().getEligibleDocuments()) {
                // Only listable documents are offered, and their object ids become the stored
                // values.
                if (lib.isListable()) {
                    mBibleTitles.add(lib.GetTitle().toString());
                    mBibleDocIds.add(String.valueOf(lib.GetObjectId()));
                }
            }
        }
        pref.setEntries(mBibleTitles.toArray(new String[mBibleTitles.size()]));
        pref.setEntryValues(mBibleDocIds.toArray(new String[mBibleDocIds.size()]));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Settings2 settings = SettingsManager.getInstance();

        int settingId = getIdForResource(key);
        int settingResource = getCoreIdFromResourceId(settingId);


        switch (settingId) {
            case R.string.hyperlink_default_bible:
                settings.setInt(settingResource,
                        Integer.valueOf(sharedPreferences.getString(key, null)), true);
                // fall through
            case R.string.hyperlink_bible:
            case R.string.hyperlink_footnote:
            case R.string.hyperlink_gloss:
                settings.setInt(settingResource,
                        Integer.valueOf(sharedPreferences.getString(key, null)), true);
                break;
        }

        setDefault(key);
    }

    /**
     * Maps 2 to same window, 3 to split window and any other value, including the default 1, to
     * popup window.
     */
    private int getIdForSettingValue(int state) {
        if (state == 2)
            return com.melvovio.core.R.string.setting_same_window;
        else if (state == 3) return com.melvovio.core.R.string.split_window;
        return com.melvovio.core.R.string.setting_popup_window;
    }

    @Override
    protected int getSettingsArrayResourceId() {
        return R.array.hyperlink_settings_array;
    }

    @Override
    protected int getXmlResourceId() {
        return R.xml.hyperlink_settings;
    }
}
