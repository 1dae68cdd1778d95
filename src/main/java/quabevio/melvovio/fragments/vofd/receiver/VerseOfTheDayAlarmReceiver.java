/*
 * Handles the daily verse-of-the-day alarm broadcast by posting a notification. onReceive stamps
 * the alarm's extras with the current time and wraps them in an intent for
 * VerseOfTheDayIntentHandlerActivity. It then looks up today's title in the bundled data through
 * VerseOfTheDayUtil, for the translation stored in settings. Next it downloads the day's image on
 * a background task and posts a big-picture notification from the callback. goAsync keeps the
 * broadcast open until that callback calls finish.
 */
package quabevio.melvovio.fragments.vofd.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.melvovio.bible.bridge.BibleAppModule;

import core.otFoundation.application.android.IoC;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import unnamed.SettingsManager;
import unnamed.VerseOfDayManager;

public class VerseOfTheDayAlarmReceiver  extends BroadcastReceiver
{
    public static String RECEIVER_TIME_STAMP  = "RECEIVER_TIME_STAMP";
    public static String RECEIVER_TRANSLATION = "RECEIVER_TRANSLATION";

    /**
     * Returns the application label, or "(unknown)" when the package lookup throws.
     */
    private String getAppName(Context aContext)
    {
        PackageManager packageManager = aContext.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try
        {
            applicationInfo = packageManager.getApplicationInfo(aContext.getPackageName(), 0);
        }
        catch (final Throwable e)
        {}

        if (applicationInfo != null)
        {
            packageManager.getApplicationLabel(applicationInfo);
        }

        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        long    lTimeStamp = System.currentTimeMillis();
        // These are the extras that scheduleAlarm put on the alarm intent, including the
        // verse-of-the-day marker that the handler activity checks for.
        Bundle  bundle     = intent.getExtras();

        bundle.putLong(RECEIVER_TIME_STAMP, lTimeStamp);

        // Intent for the handler activity
        Intent myIntent = new Intent(context, VerseOfTheDayIntentHandlerActivity.class);
        myIntent.putExtras(bundle);
        // A unique action on each alarm keeps this intent from matching an earlier PendingIntent.
        // Because of that, FLAG_UPDATE_CURRENT does not overwrite the extras of a notification
        // that is still showing.
        myIntent.setAction(Long.toString(System.currentTimeMillis()));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is added only on API 23 and up, where the flag exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // The IoC graph is built here, ahead of the SettingsManager and VerseOfDayManager calls
        // below.
        IoC.Graph(new BibleAppModule(context));

        PreferenceManager.getDefaultSharedPreferences(context);
        Date date = new Date(lTimeStamp);
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);

        // Reads an integer setting, with a default, and uses it as the translation id. That id
        // becomes the translation key for the JSON lookup and the translation argument of the
        // image URL.
        long    translation = (int)SettingsManager.getInstance().getSetting(1353, 17562);

        int     DAY   = calDate.get(Calendar.DAY_OF_MONTH);
        int     MONTH = calDate.get(Calendar.MONTH) + 1; // January is 0, so add 1

        // The date key has no zero padding: March 7 gives "3.7", the form that VerseOfTheDayResult
        // later splits on the dot.
        String  date_key    = String.format("%d.%d", MONTH, DAY);
        String  sTranslation = Long.toString(translation);
        // VerseOfTheDayUtil.get returns null when the date or the translation is missing from the
        // bundled data.
        String  title = VerseOfTheDayUtil.Instance(context).get(date_key, sTranslation).getTitle();

        /* we need to inform the user we have the verse of the day */
        Notification mNotification = new Notification(R.drawable.ic_stat_default, "Verse Of The Day", System.currentTimeMillis());
        context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.verse_of_the_day_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        contentView.setTextViewText(androidx.media.R.id.title, "Verse Of The Day");
        contentView.setTextViewText(R.id.text, "body");

        mNotification.contentView = contentView;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, myIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        mNotification.contentIntent = contentIntent;

        // The download runs off the main thread. Any failure yields a null bitmap, and the
        // notification is still posted, only without a picture. goAsync keeps the process alive
        // until the notification is posted.
        final PendingResult pendingResult = goAsync();
        GenericAsyncTask.Companion.runAsync(
        () -> {
            try {
                // The image URL comes from VerseOfDayManager with the same month, day and
                // translation, not from the result's own image URL.
                String  votd_image_url = VerseOfDayManager.getInstance().getImageUrl(MONTH, DAY, (int)translation);
                URL url = new URL(votd_image_url);
                Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                return bitmap;
            } catch (Throwable t) {}
            return null; },
        (bitmap) -> {
                // NotificationInfo supplies the channel id, name and description that both the
                // channel and the builder use.
                NotificationInfo    notificationInfo = new NotificationInfo(context, 16);

          // Notification channels exist only from API 26. Creating a channel again with the same
          // id keeps a single channel, so doing it on every alarm is fine.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {

              NotificationChannel channel = new NotificationChannel(notificationInfo.getChannelID(), notificationInfo.getChannelName(), NotificationManager.IMPORTANCE_LOW);
              channel.setDescription(notificationInfo.getChannelDescription());

              NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
              if (notificationManager != null)
                  notificationManager.createNotificationChannel(channel);
          }

            // When the download failed, bigPicture gets a null bitmap and the expanded view has no
            // image. The verse title serves as both the summary and the content text.
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(title);

            // setAutoCancel removes the notification once the user taps it, which opens the
            // handler activity through pendingIntent.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationInfo.getChannelID())
                    .setSmallIcon(R.drawable.ic_stat_default)
                    .setContentTitle("Verse Of The Day")
                    .setContentText(title)
                    .setAutoCancel(Boolean.TRUE)
                    .setStyle(bigPictureStyle)
                    .setContentIntent(pendingIntent);


                        /* build the notification */
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification    notification = builder.build();

            // The fixed id 999 means each day's notification replaces the previous one if it is
            // still shown.
            notificationManager.notify(999, notification);
            // finish must come after notify. It is called only here, on the callback path.
            pendingResult.finish();
        });

    }
}
