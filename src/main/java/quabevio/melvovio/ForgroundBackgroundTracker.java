/*
 * Keeps a count of started activities so that it can tell when the whole app leaves and returns to
 * the foreground, and stores in base the second at which the count last fell to zero. When a start
 * arrives at a zero count and more than 10 seconds have passed since base, telemetry runs on a
 * background task. The count and base are shared between the start and stop callbacks, so the
 * tracker must be registered for both.
 */
package quabevio.melvovio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.tasks.GenericAsyncTask;

import core.otFoundation.application.otTelemetry;

// Tracks started activities and logs an anonymous telemetry session when the app
// comes back to the foreground after more than 10 seconds in the background.
public class ForgroundBackgroundTracker implements Application.ActivityLifecycleCallbacks {

    private static final ForgroundBackgroundTracker ourInstance = new ForgroundBackgroundTracker();
    /**
     * Started minus stopped activities; zero means no activity is visible.
     */
    private long numStarted = 0;
    /**
     * Whole seconds since the epoch; set at construction, so a first start within 10 seconds of
     * class loading logs nothing.
     */
    private long base = 0;

    private ForgroundBackgroundTracker() {
        base = System.currentTimeMillis() / 1000; // get sec from start
    }

    public static ForgroundBackgroundTracker getInstance() {
        return ourInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: base 100 and a start at second 111 gives 11 > 10, so it logs; a start at second
        // 110 gives exactly 10 and is skipped.
        if (numStarted == 0 &&
                ((System.currentTimeMillis() / 1000) - base) > 10) {
            //in case the app backgrounded for more than n seconds

            GenericAsyncTask.Companion.runAsync(() -> {
                try {
                    otTelemetry.Instance().SetPlatform("android");
                    otTelemetry.Instance().LogAnonymousSession();
                } catch (Throwable e) {
                    // Telemetry failures go to Crashlytics, and a failure while reporting is
                    // swallowed, so the background task never throws.
                    try {
                        CrashlyticsDelegate.Companion.logException(e);
                    } catch (Throwable e1) {

                    }
                }

                return null;
            }, o -> {
            });
        }

        // Incremented after the check, so only the first start from zero can trigger logging.
        numStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        numStarted--;
        // base moves only when the last visible activity stops, so switching between activities
        // does not reset the timer.
        if (numStarted == 0) {
            base = System.currentTimeMillis() / 1000; // get sec from start
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
