/*
 * Binds two sync switches on a settings screen to boolean core settings held by SettingsManager.
 * The base fragment receives the XML layout, a values array and RESOURCES. When a preference
 * changes, the new value is written to the core setting and setDefault then re-reads that setting
 * to set the switch.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

import unnamed.Settings2;
import unnamed.SettingsManager;

public class SyncFragment extends SettingsFragment {

    /**
     * Maps each switch's string resource id to the numeric core setting id it controls.
     */
    static final SparseIntArray RESOURCES = new SparseIntArray() {{
        put(R.string.sync_auto, 1301);
        put(R.string.sync_wifi, 1299);
    }};

    @Override
    protected int getSettingsArrayResourceId() {
        return R.array.sync_settings_values;
    }

    @Override
    protected SparseIntArray getResourceMap() {
        return RESOURCES;
    }

    @Override
    protected int getXmlResourceId() {
        return R.xml.sync_settings;
    }

    @Override
    protected void setDefault(String key) {
        final int resource = getIdForResource(key);
        final int setting = getCoreIdFromResourceId(resource);
        Settings2 sm = SettingsManager.getInstance();
        TwoStatePreference tsp = (TwoStatePreference) getPreferenceManager()
                .findPreference(key);

        if (resource == R.string.sync_wifi) {
            boolean data = sm.getBoolOrDefault(setting, false);
            tsp.setChecked(!data);
        } else if (resource == R.string.sync_auto) {
            boolean wifi = sm.getBoolOrDefault(setting, false);
            tsp.setChecked(wifi);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Settings2 sm = SettingsManager.getInstance();
        final int resid = getIdForResource(key);

        // The wifi preference is stored inverted in the core setting
        if (resid == R.string.sync_wifi) {
            // Turning the switch on stores false, and setDefault below negates that back to a
            // checked switch.
            boolean data = !prefs.getBoolean(key, false);
            sm.setBool(getCoreIdFromResourceId(resid), data, true);
        } else if (resid == R.string.sync_auto) {
            boolean wifi = prefs.getBoolean(key, false);
            sm.setBool(getCoreIdFromResourceId(resid), wifi, true);
        }
        // Re-reads the core value just written so the switch shows what the core actually holds.
        setDefault(key);
    }
}
