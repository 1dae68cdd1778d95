/*
 * Counts app runs and persists the total in the default shared preferences of the application
 * instance. A run is counted whenever the number of started activities goes from zero to one,
 * which covers both cold starts and returns from the background.
 */
package quabevio.melvovio;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import unnamed.Log2;

public class TimesRanTracker implements Application.ActivityLifecycleCallbacks {

    private static final TimesRanTracker ourInstance = new TimesRanTracker();
    /**
     * Preference key read by get and written by set at each call.
     */
    public static String key = "KEY_TIMES_RAN";
    /**
     * Started minus stopped activities; only the in-memory count, never persisted.
     */
    private long numStarted = 0;

    private TimesRanTracker() {
    }

    public static TimesRanTracker getInstance() {
        return ourInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Moving between activities in one visible session keeps the count above zero, so only the
        // first start is counted.
        if (numStarted == 0) {
            long num = inc();
            Log2.getInstance().printMessage(" number times run -------- >> " + num  );
        }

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
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static long get() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
        // Returns 0 when nothing was stored yet, so the first run makes inc return 1.
        return settings.getLong(key, 0);
    }

    private static void set(long num)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
        SharedPreferences.Editor localEditor = settings.edit();
        localEditor.putLong(key, num);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following get sees the new value.
        localEditor.apply();
    }

    private static long inc()
    {
        // Example: stored 4 becomes 5, which is written back and returned.
        long num = get();
        num++;

        set(num);

        return num;
    }
}
