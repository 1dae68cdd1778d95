/*
 * Checks that the app's receivers schedule its alarms again after a reboot, a time change or a
 * time-zone change. A verse-of-the-day alarm and a reading-plan alarm are scheduled first. Then,
 * for each of the three broadcasts, the test cancels every alarm, clears the AlarmNotifications
 * singleton, sends the broadcast and runs the main looper. Afterwards it compares the receivers
 * targeted by the scheduled alarms with those from the start.
 */
package quabevio.melvovio.util.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import quabevio.melvovio.fragments.nrp.receiver.ReadingPlansAlarmReceiver;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;

/** After a reboot or a clock change, the system's broadcasts bring back the stored alarms. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    /**
     * Sorting makes the comparison independent of scheduling order, while duplicates are kept, so
     * an alarm scheduled twice fails the check.
     */
    private List<String> scheduled() {
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        Collections.sort(receivers);
        return receivers;
    }

    @Test
    public void bootAndClockChangesRescheduleTheAlarms() {
        // Creates the shared instance before the alarms are scheduled; the loop later sets it back
        // to null.
        AlarmNotifications.getInstance(context);
        VerseOfTheDayUtil.scheduleAlarm(context, 7, 30);
        NrpUtil.INSTANCE.scheduleAlarm(2, 8, 0, context, 42L, 1);
        // Already in sorted order: the class name with "nrp" sorts before the one with "vofd".
        List<String> expected = new ArrayList<>(List.of(ReadingPlansAlarmReceiver.class.getName(), VerseOfTheDayAlarmReceiver.class.getName()));
        assertEquals(expected, scheduled());

        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // the system drops the alarms (reboot) and the new process starts without the store in memory
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                // Each alarm is cancelled by its own PendingIntent, so the broadcast has to
                // rebuild both from nothing.
                alarms.cancel(alarm.operation);
            }
            AlarmNotifications.ourInstance = null;
            context.sendBroadcast(new Intent(action));
            // sendBroadcast only queues delivery; idling the main looper runs the receivers before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The action is the failure message, which names the broadcast that did not restore
            // the alarms.
            assertEquals(action, expected, scheduled());
        }
    }
}
