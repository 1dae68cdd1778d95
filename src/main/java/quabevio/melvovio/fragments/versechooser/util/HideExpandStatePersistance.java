/*
 * Stores boolean flags per key in the application's default shared preferences. Each key gets a
 * fixed prefix so these entries stay apart from other settings. A missing entry reads as true, and
 * each write commits synchronously.
 */
package quabevio.melvovio.fragments.versechooser.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

public class HideExpandStatePersistance
{
    private static String Key                   = "HideExpandStatePersistance:";
    private static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());

    public static boolean getState(String key)
    {
        return preferences.getBoolean(Key + key, true);
    }

    public static void setState(String key, boolean state)
    {
        preferences.edit().putBoolean(Key + key, state).commit();
    }
}
