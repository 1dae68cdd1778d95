/*
 * Fires the verse-of-the-day alarm and checks the notification it posts. All network connections
 * are pointed at a closed local port, so the day's picture can't be fetched. The alarm is
 * scheduled, its daily repeat is checked, and then it is sent by hand. The test waits for
 * AsyncTask's pool to drain and for the main looper to run, then compares the posted
 * notification's title and text with today's entry for translation 17562.
 */
package quabevio.melvovio.fragments.vofd.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;
import quabevio.melvovio.util.calendar.AlarmNotifications;

/** The verse-of-the-day alarm, when it goes off, posts today's verse as a notification. */
@RunWith(RobolectricTestRunner.class)
public class VerseOfTheDayAlarmTest {

    /**
     * Set once before any test in the class runs. Every URI gets the same HTTP proxy, so each
     * connection attempt fails at that port.
     */
    @BeforeClass
    public static void noNetwork() {
        // Nothing may leave this machine: every URL connection (the day's picture) goes to a closed local port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }
            // Connection failures are ignored here, so nothing is retried or reported from the
            // selector.
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    @Test
    public void theAlarmPostsTodaysVerse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmNotifications.getInstance(context);
        VerseOfTheDayUtil.scheduleAlarm(context, 7, 30);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // a verse each day: the alarm comes back the next day
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        // getNextScheduledAlarm removes the alarm, whereas peek left it in place. send() fires its
        // PendingIntent, and idling the main looper delivers the broadcast.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Waits at most 200 × 50 ms, 10 s, until the AsyncTask pool has no active task and an
        // empty queue. The final idle then runs the main-thread work those tasks posted.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // 999 is the notification id the test reads.
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: the 5th of March gives the key "3.5".
        String key = (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DAY_OF_MONTH);
        // the default translation (17562) of today's entry in the shipped data
        String title = VerseOfTheDayUtil.Instance(context).get(key, "17562").getTitle();
        assertEquals("Verse Of The Day", shadowOf(posted).getContentTitle().toString());
        // The notification's text must equal that entry's title.
        assertEquals(title, shadowOf(posted).getContentText().toString());
    }
}
