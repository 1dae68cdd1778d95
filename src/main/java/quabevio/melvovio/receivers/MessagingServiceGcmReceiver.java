/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken hands each refreshed token to
 * FirebaseTokenPersister. onMessageReceived copies the data payload into a Bundle and passes it,
 * together with the sender, to sendNotification. That method shows a notification only when the
 * sender matches SenderID ignoring case; the notification text is the unescaped "alert" value, and
 * tapping it opens MessagingIntentHandlerActivity with the whole payload as extras. getAppContext
 * supplies the context for the channel and the builder: it prefers the main activity from
 * ActivityManager and otherwise uses the service itself.
 */
package quabevio.melvovio.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister;
import quabevio.melvovio.messaging.MessagingIntentHandlerActivity;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;

public class MessagingServiceGcmReceiver extends FirebaseMessagingService {

    /**
     * Compared with RemoteMessage.getFrom(); messages from any other sender are dropped without a
     * notification.
     */
    private String SenderID = "YOUR_SENDER_ID";

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Map<String, String> lMessage = message.getData();
        Set<String> lMessageKeys = lMessage.keySet();
        Bundle extras = new Bundle();
        // Each data entry becomes a string extra under the same key, so the whole payload can be
        // attached to the result Intent.
        for (String lMessageKey : lMessageKeys) {
            extras.putString(lMessageKey, lMessage.get(lMessageKey));
        }

        sendNotification(message.getFrom(), extras);
        super.onMessageReceived(message);
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // Persist the new token.
        FirebaseTokenPersister.Companion.setToken(s);
    }

    private void sendNotification(String from, Bundle data){
        // A null sender also fails this check, because equalsIgnoreCase returns false for null.
        if (!SenderID.equalsIgnoreCase(from)) return;
        if (data == null) return;
        Intent resultIntent = new Intent(this, MessagingIntentHandlerActivity.class);
        resultIntent.putExtras(data);

        // The alert text arrives HTML-escaped.
        String message = StringEscapeUtils.unescapeHtml4(data.getString("alert"));

        // A distinct action for each message keeps the new intent from matching an earlier one, so
        // the PendingIntent below carries this message's extras instead of reusing old ones.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every message uses request code 0, so only the action set above keeps the intents apart;
        // FLAG_ONE_SHOT lets each one fire once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));


        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Channel id, name and description come from NotificationInfo built with the argument 4.
        NotificationInfo info = new NotificationInfo(getAppContext(), 4);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(info.getChannelID(), info.getChannelName(), importance);
            channel.setDescription(info.getChannelDescription());
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
        mBuilder = new NotificationCompat.Builder(getAppContext(), info.getChannelID())
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(this.getAppName()).setContentText(message).setAutoCancel(true).setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every message is posted under id 0, so a new message replaces the one still shown
        // instead of stacking; setAutoCancel removes it when tapped.
        mNotificationManager.notify(0, mBuilder.build());
    }

    private Context getAppContext()
    {
        // The main activity from ActivityManager is used as the context when an ActivityManager
        // instance exists; otherwise the service itself is used.
        if (ActivityManager.Instance() != null) return ActivityManager.Instance().GetAsQuabeVioMainActivity();
        return this;
    }

    /**
     * Looks up the application label through PackageManager and falls back to "(unknown)" when the
     * lookup throws.
     */
    private String getAppName()
    {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo;
        String appName = "(unknown)";
        try {
            applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), 0);
        } catch (Throwable t) {
            applicationInfo = null;
        }
        if (applicationInfo != null)
            packageManager.getApplicationLabel(applicationInfo);
        // With no ApplicationInfo the fallback text is used; otherwise the label is cast to
        // String.
        appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        return appName;
    }
}
