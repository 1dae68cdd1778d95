/*
 * Drives the app's messaging service the way the platform delivers a push, then checks what it
 * posts through Robolectric's shadow of the notification manager. push builds the MESSAGING_EVENT
 * intent with a sender, an HTML-escaped alert and a link, then runs the service's create and start
 * command. The first test follows the posted notification's content intent into the handler
 * activity and on to the main activity. The second checks that a push from a different sender
 * posts nothing.
 */
package quabevio.melvovio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.messaging.MessagingIntentHandlerActivity;

/** A push arrives as Android hands it to the app: the MESSAGING_EVENT intent started on the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(String from) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        intent.putExtra("from", from);
        // The alert carries an HTML entity, so the later assertion on the posted text checks that
        // it was decoded: "&amp;" must show as "&".
        intent.putExtra("alert", "Plans &amp; more");
        intent.putExtra("url", "melvovio://store/");
        Robolectric.buildService(MessagingServiceGcmReceiver.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushFromTheSenderIsPostedAndItsTapOpensTheLink() throws Exception {
        push("YOUR_SENDER_ID");
        // getNotification(0) reads the notification posted with id 0, so the test expects the
        // service to post under that id.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Plans & more", shadowOf(posted).getContentText().toString());

        // the tap: the handler activity gets the payload and opens the main activity on its link
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MessagingIntentHandlerActivity.class.getName(), tap.getComponent().getClassName());
        MessagingIntentHandlerActivity handler = Robolectric.buildActivity(MessagingIntentHandlerActivity.class, tap).create().get();
        // Only create() was run on the handler, so the main activity must be started during its
        // creation for it to be recorded here.
        Intent main = shadowOf(handler).getNextStartedActivity();
        assertEquals(QuabeVioMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("melvovio://store/", main.getStringExtra("push_url"));
    }

    @Test
    public void pushFromAnotherSenderIsDropped() {
        push("another-sender");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
