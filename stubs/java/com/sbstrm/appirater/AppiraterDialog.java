/*
 * Stand-in for the Appirater rating prompt (com.sbstrm.appirater, not served by Maven Central).
 * There is no app store to rate in here: launches are counted, no prompt is shown.
 * Only the member the app calls, written from its caller.
 */
package com.sbstrm.appirater;

import android.app.Activity;
import android.content.SharedPreferences;

public final class AppiraterDialog {

    private static final String PREFS = "appirater";
    private static final String LAUNCH_COUNT = "launch_count";

    private AppiraterDialog() {}

    /** Counts one launch of the app. */
    public static void appLaunched(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        prefs.edit().putLong(LAUNCH_COUNT, prefs.getLong(LAUNCH_COUNT, 0) + 1).apply();
    }
}
