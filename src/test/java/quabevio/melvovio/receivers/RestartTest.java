/*
 * Checks the restart path after a library rescan. The main activity, given an intent with the
 * rescan-reboot extra, finishes and leaves an alarm behind. When that alarm is fired through the
 * shadow AlarmManager, its receiver starts the launcher activity with the library-rescan flag. The
 * launcher, set up with that intent, must pass the same flag on to the next activity it starts.
 */
package quabevio.melvovio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** A library rescan closes the program and the restart alarm's receiver starts the launcher again, which hands the rescan on. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void rescanRestartsTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        main.onNewIntent(new Intent().putExtra(main.getString(R.string.library_rescan_reboot), true));
        assertTrue(main.isFinishing());

        // the alarm fires two seconds later: the receiver starts the launcher with the rescan
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the scheduled alarm's pending intent runs its receiver at once, without waiting
        // for its trigger time; settle then lets the started work finish before the started
        // activity is read.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        AppStart.settle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(QuabeVioActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("library-rescan", false));

        // setup() takes the launcher through create, start and resume, so whatever it starts
        // during those steps is recorded as its next started activity.
        QuabeVioActivity launcher = Robolectric.buildActivity(QuabeVioActivity.class, restart).setup().get();
        assertTrue(shadowOf(launcher).getNextStartedActivity().getBooleanExtra("library-rescan", false));
    }
}
