/*
 * A settings screen built from the exit_settings XML, with storage_values as its settings array
 * and no resource map. Every preference change is routed to setDefault, which does nothing here,
 * so changes on this screen trigger no further work.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

public class ExitFragment extends SettingsFragment {

    @Override
    protected int getXmlResourceId() {
        return R.xml.exit_settings;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setDefault(key);
    }

    @Override
    protected void setDefault(String skey) {
    }

    @Override
    protected int getSettingsArrayResourceId() {
        return R.array.storage_values;
    }

    @Override
    protected SparseIntArray getResourceMap() {
        // No resource map is given, so the base class gets null from this screen.
        return null;
    }

}
