/*
 * Loads the bundled verse-of-the-day JSON once into a lazily created singleton and answers lookups
 * by date key and translation. It also schedules or cancels the daily repeating alarm that fires
 * VerseOfTheDayAlarmReceiver. Both Instance methods store a context in a static field before the
 * first construction needs it to open the raw resource; the no-argument form takes the main
 * activity. The alarm is tracked both in AlarmManager and in AlarmNotifications under ALARM_ID.
 */
package quabevio.melvovio.fragments.vofd.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Build;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.calendar.AlarmNotification;
import quabevio.melvovio.util.calendar.AlarmNotifications;
import quabevio.melvovio.util.calendar.CalendarUtil;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class VerseOfTheDayUtil
{
    public  static String INTENT_TYPE_VERSE_OF_THE_DAY  = "INTENT_TYPE_VERSE_OF_THE_DAY";
    public  static String PRODUCT_ID = "PRODUCT_ID";

    public  static int ALARM_ID = 999;
    private static VerseOfTheDayUtil    mInstance;
    private static boolean debug;
    private JSONObject json = null;

    /**
     * This field is static and is replaced on every Instance call. The constructor reads it, so it
     * must be set before the first construction, which both Instance methods do.
     */
    private static Context context;

    public static synchronized VerseOfTheDayUtil Instance()
    {
        context = ActivityManager.Instance().GetAsQuabeVioMainActivity();

        if(mInstance == null)
        {
            mInstance = new VerseOfTheDayUtil();
        }

        return mInstance;
    }

    public static synchronized VerseOfTheDayUtil Instance(Context context)
    {
        VerseOfTheDayUtil.context = context;

        if(mInstance == null)
        {
            mInstance = new VerseOfTheDayUtil();
        }

        return mInstance;
    }

    /**
     * Any failure while reading or parsing is logged and leaves json null. Every later get then
     * fails inside its try and returns null.
     */
    private VerseOfTheDayUtil()
    {
        /* load the verse of the day data from the raw resource */
        if(json == null)
        {
            InputStream fin = null;
            try
            {
                fin = context.getResources().openRawResource(R.raw.verse_of_day_data);
                // The bytes are decoded with the platform default charset.
                String      game_data_json_string = new String(ByteStreams.toByteArray(fin));

                json = new JSONObject(game_data_json_string);
            }
            catch(Throwable t )
            {
                t.printStackTrace();
            }
            finally
            {
                if(fin != null)
                {
                    try
                    {
                        fin.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Looks up the date, for example "3.7". Inside that entry it reads the verses and url shared
     * by all translations and the object for the given translation. Any missing key or parse error
     * is logged and gives null.
     */
    public VerseOfTheDayResult get(String date, String translation)
    {
        try
        {
            JSONObject  product = json.getJSONObject(date);

            String verses = product.getString("verses");
            // Removes every backslash from the stored URL.
            String  url = product.getString("url").replace("\\", "");
            JSONObject obj = product.getJSONObject(translation);
            return new VerseOfTheDayResult(obj, verses, url, date, translation);
        } catch(Throwable t)
        {
            t.printStackTrace();
        }
        return null;
    }

    public static VerseOfTheDayResult get(String serverResult)
    {
        return VerseOfTheDayResult.Create(serverResult);
    }

    public static void scheduleAlarm(Context context, int hour, int minute)
    {
        // The next occurrence of hour:minute as computed by CalendarUtil, in epoch milliseconds.
        long triggerTime = CalendarUtil.GetNextCalendarDay(hour, minute).getTimeInMillis();
        // One day, so the alarm repeats daily at the
        // chosen time.
        long intervalTime = AlarmManager.INTERVAL_DAY;

        if(debug)
        {
            // In debug mode the alarm repeats every minute.
            intervalTime = 1000L * 60;
            triggerTime = intervalTime;
        }

        Bundle      bundle = new Bundle();

        // Only the presence of this key matters; the handler activity checks it with containsKey.
        bundle.putString(INTENT_TYPE_VERSE_OF_THE_DAY, "VOD");
        bundle.putLong(CalendarUtil.TRIGGER_TIME, triggerTime);
        bundle.putLong(CalendarUtil.INTERVAL_TIME, intervalTime);
        bundle.putInt(CalendarUtil.TRIGGER_HOUR, hour);
        bundle.putInt(CalendarUtil.TRIGGER_MIN, minute);

        // Start myBroadcastReceiver
        Intent intent = new Intent(context, VerseOfTheDayAlarmReceiver.class);
        intent.putExtras(bundle);

        // Create pending intents
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. With request code ALARM_ID and
        // FLAG_UPDATE_CURRENT, scheduling again replaces the existing alarm and its extras instead
        // of adding a second alarm.
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, intervalTime, PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
        // Records the schedule and the current time in AlarmNotifications under the same id that
        // cancelAlarm removes.
        AlarmNotification   alarmNotification = new AlarmNotification(hour, minute, (long) ALARM_ID, triggerTime, intervalTime, System.currentTimeMillis());
        AlarmNotifications.getInstance().addNotification((long) ALARM_ID, alarmNotification);
    }

    public static void cancelAlarm(Context context)
    {
        // This intent must be the same as the one used in scheduleAlarm(...)
        Intent intent = new Intent(context, VerseOfTheDayAlarmReceiver.class);
        intent.getExtras();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This PendingIntent matches the scheduled one because the request code and component
        // agree. Extras are not compared, so an intent without them still cancels the alarm.
        am.cancel(PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
        AlarmNotifications.getInstance().removeNotification(ALARM_ID);
    }

}
