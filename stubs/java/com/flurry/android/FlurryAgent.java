/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android, not served by Maven Central).
 * No-op: nothing is collected or sent. Only the members the app calls, written from its callers.
 */
package com.flurry.android;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {}

    public static class Builder {
        public Builder withDataSaleOptOut(boolean optOut) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            return this;
        }

        /**
         * Unlike the real Flurry SDK, where build starts the agent with this API key, this stub
         * starts nothing, and each option set on the builder is dropped.
         */
        public void build(Context context, String apiKey) {
        }
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, boolean timed) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
    }

    public static void logPayment(int requestCode, Intent intent, Map<String, String> parameters) {
    }

    public static void endTimedEvent(String eventName) {
    }

    public static void setUserId(String userId) {
    }

    public static void setVersionName(String versionName) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
