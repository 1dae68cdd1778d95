package core.otFoundation.application.android;

import android.util.Log;

/**
 * Easy to use console logging methods.
 */
public final class ConsoleLogger {

    // Information level console logging.
    public static void logi(String tag, String message) {
        Log.i(tag, message);
    }

    // Debug level console logging
    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }

    // Warning level console logging
    public static void logw(String tag, String message) {
        Log.w(tag, message);
    }

    // Warning level console logging
    public static void logw(String tag, String message, Exception e) {
        Log.w(tag, message, e);
    }

    // Error level console logging
    public static void loge(String tag, String message) {
        Log.e(tag, message);
    }

    // Error level console logging
    public static void loge(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }
}
