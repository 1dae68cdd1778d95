/*
 * Keeps one lookup string in the default SharedPreferences under a fixed key, reached through a
 * lazily created singleton.
 */
package quabevio.melvovio.fragments.split.util;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.util.ActivityManager;

public class LookupDataObject {
    private static LookupDataObject instance = null;
    private String data;
    /**
     * Captured once, when the singleton is first created, from the ActivityManager parent.
     */
    private Activity activity = ActivityManager.Instance().GetParent();
    private String key = "LOOKUP_DATA_KEY";

    private LookupDataObject() {}

    public static LookupDataObject getInstance() {
        if (instance == null) {
            instance = new LookupDataObject();
        }
        return instance;
    }

    public String getData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns null when nothing has been stored.
        return prefs.getString(key, null);
    }

    public void setData(String data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply() writes to disk in the background, but getData sees the new value right away.
        prefs.edit().putString(key, data).apply();
    }


}
