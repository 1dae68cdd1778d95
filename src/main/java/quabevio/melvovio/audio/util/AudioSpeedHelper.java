/*
 * Keeps the audio playback speed as a float in the app's default shared preferences and converts
 * between that speed and a nine-step slider position, where positions 0 to 8 run from 0.5 to 3.0
 * and position 2 is normal speed.
 */
package quabevio.melvovio.audio.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

public class AudioSpeedHelper {

    private static String KEY_AUDIO_SPEED = "KEY_AUDIO_SPEED";

    /**
     * Returns 1.0 when no speed has been stored yet.
     */
    public static float get() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
        return sharedPref.getFloat(KEY_AUDIO_SPEED, 1.0f);
    }

    /**
     * putFloat unboxes the Float, so null throws; apply writes to disk in the background, but get
     * sees the new value at once.
     */
    public static void set(Float speed) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(KEY_AUDIO_SPEED, speed);
        editor.apply();
    }

    /**
     * Position 2 and any position outside the table fall to the default of 1.0.
     */
    public static float progressToSpeed(int progress) {
        switch (progress) {
            case 0:
                return 0.5f;
            case 1:
                return 0.75f;
            case 3:
                return 1.25f;
            case 4:
                return 1.5f;
            case 5:
                return 1.75f;
            case 6:
                return 2.0f;
            case 7:
                return 2.5f;
            case 8:
                return 3.0f;
            default:
                return 1.0f;
        }
    }

    /**
     * Exact float comparison works because every listed speed is a binary fraction that is stored
     * exactly and matches the literal in progressToSpeed, e.g. 1.25f gives 3 and 3 gives back
     * 1.25f.
     */
    public static int speedToProgress(float speed) {
        if (speed == 0.5f) return 0;
        if (speed == 0.75f) return 1;
        if (speed == 1.0f) return 2;
        if (speed == 1.25f) return 3;
        if (speed == 1.5f) return 4;
        if (speed == 1.75f) return 5;
        if (speed == 2.0f) return 6;
        if (speed == 2.5f) return 7;
        if (speed == 3.0f) return 8;
        return 1;
    }

}
