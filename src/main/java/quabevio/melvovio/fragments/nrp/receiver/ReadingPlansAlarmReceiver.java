/*
 * Turns an alarm broadcast into a reading-plan reminder notification. onReceive reads the plan ID,
 * weekday and reminder ID from the extras and looks up the plan. It builds the title from the plan
 * name and the text from the next template day's number and assignments. It then makes sure a
 * channel exists and posts the notification, which opens ReadingPlansIntentHandlerActivity with
 * the same extras.
 */
package quabevio.melvovio.fragments.nrp.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.util.calendar.CalendarUtil;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.melvovio.bible.bridge.BibleAppModule;

import core.otFoundation.application.android.IoC;

import java.util.Iterator;

import unnamed.ReadingPlan;
import unnamed.TemplateAssignment;
import unnamed.TemplateDay;

public class ReadingPlansAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Intent resultIntent = new Intent(context, ReadingPlansIntentHandlerActivity.class);
        resultIntent.putExtras(bundle);
        // A unique time-based action makes each intent differ under Intent.filterEquals, so with
        // request code 0 FLAG_UPDATE_CURRENT creates a new PendingIntent instead of overwriting an
        // earlier one's extras.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
        );

        IoC.Graph(new BibleAppModule(context));
        // Missing extras fall back to plan ID 0, weekday -1 and reminder ID 0; the weekday value
        // divides the plan ID below.
        long planId = bundle.getLong("PLAN_ID", 0);
        long dayOfWeekInt = bundle.getLong(CalendarUtil.DAY_OF_WEEK_ID, -1);
        int triggerHour = bundle.getInt(CalendarUtil.TRIGGER_HOUR, 0);
        int triggerMin = bundle.getInt(CalendarUtil.TRIGGER_MIN, 0);
        int triggerReminder = bundle.getInt(CalendarUtil.TRIGGER_REMINDER_ID);


        ReadingPlan readingPlan = ReadingPlan.getPlanById(planId);


        String title = context.getString(R.string.dr_reading_reminder);
        String name = "";
        // Any failure reading the name is ignored, leaving the title as the reminder string plus a
        // trailing space.
        try{
            name = readingPlan.getStringAtColumnNamed("name").value;
        } catch(Throwable t){ }
        title = title + " " + name;

        TemplateDay day = null;

        // Only a NullPointerException is caught: it is logged and onReceive returns without
        // posting anything.
        try{
            day = readingPlan.findNextTemplateDay();
        }catch(NullPointerException e){
            CrashlyticsDelegate.Companion.log("Reading plan is null, id=" + planId) ;
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
            return;
        }

        String content = bundle.getString(CalendarUtil.DAY_OF_WEEK_STRING, "") + " ";

        // Any failure keeps the text appended so far; with two assignments the text is the
        // weekday, the formatted day number, then both titles, each followed by a space.
        try{
            int dayNum  = (int) day.getDayNumber();
            String dayNumString = String.format(context.getString(R.string.dr_day_number), dayNum);
            content += dayNumString + " ";

            Iterator iterator = day.getAssignments().iterator();
            while (iterator.hasNext()) {
                content += ((TemplateAssignment) iterator.next()).getDisplayTitle(false) + " ";
            }
        } catch (Throwable t){ }

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationInfo notificationInfo = new NotificationInfo(context
                , 8);

        // Channels exist only from API 26; creating one again with an existing ID keeps settings
        // the user changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationInfo.getChannelID()
                    , notificationInfo.getChannelName()
                    , NotificationManager.IMPORTANCE_LOW
            );

            notificationChannel.setDescription(notificationInfo.getChannelDescription());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Auto-cancel removes the notification once it is tapped, which fires the PendingIntent
        // built above.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context
                        , notificationInfo.getChannelID())
                        .setSmallIcon(R.drawable.ic_stat_default)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent);


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Long division, then an int cast: plan 42 on weekday 3 with reminder 2 gives 14 + 2 = 16,
        // and the -1 default gives -42. Reusing an ID replaces the earlier notification.
        int notificationId = (int) (planId/dayOfWeekInt) + triggerReminder;


        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Returns the application label, or "(unknown)" when the package lookup throws and leaves the
     * info null.
     */
    private String getAppName(Context context){

        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (Throwable e) { }

        String applicationName = "(unknown)";
        if (applicationInfo != null)
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

        return applicationName;

    }
}
