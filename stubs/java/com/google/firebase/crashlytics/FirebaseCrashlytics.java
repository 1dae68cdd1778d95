/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics, not served by Maven Central).
 * No-op: nothing is collected or sent. Only the members the app calls, written from its callers.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }

    public void setUserId(String identifier) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, int value) {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
