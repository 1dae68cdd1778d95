/*
 * Exercises the messages inbox, opened through NavUtils.handleMessages, with a local server. Each
 * test starts a returning user and waits on background work with AppStart.runUntil. It then takes
 * the inbox's intent from the main activity's shadow through next and builds the activity from
 * that intent. The tests cover listing and opening a message, removing a tile with a synthetic
 * swipe, closing the inbox at once with Back, and the consent notice shown once messaging consent
 * is declined.
 */
package quabevio.melvovio.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.consent.TrustRegionHolder;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.NavUtils;

import stubs.server.LocalServer;

import testsupport.AppStart;

import unnamed.ConsentDatabase;
import unnamed.ConsentGroup;
import unnamed.ConsentService;
import unnamed.DefaultValueMap;

/** The inbox, opened as the drawer's messages row does, lists the messages server's messages and one opens. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * Pops started intents one by one until one targets the given class. Intents for other classes
     * are consumed and lost, and running out throws an AssertionError naming the class.
     */
    static Intent next(android.app.Activity activity, Class<?> cls) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        throw new AssertionError("not started: " + cls.getName());
    }

    @Test
    public void inboxListsTheServersMessagesAndOneOpens() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser();
        // Waits for firebase_messaging to reach consent state 2 before the inbox is asked for,
        // with 10 as runUntil's limit.
        assertTrue(AppStart.runUntil(() -> ConsentDatabase.getInstance().getConsentState("firebase_messaging") == 2, 10));

        NavUtils.handleMessages();
        // peek leaves the intent in place, so next still finds it below.
        assertTrue(AppStart.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10));
        Intent inboxIntent = next(main, OTFragmentActivity.class);
        // The fragmentClassName extra names the fragment that the shared activity hosts, here the
        // tile stream.
        assertEquals(otTileStreamFragment.class.getName(), inboxIntent.getStringExtra("fragmentClassName"));
        OTFragmentActivity inbox = Robolectric.buildActivity(OTFragmentActivity.class, inboxIntent).setup().get();
        RecyclerView list = inbox.findViewById(R.id.stream_recycler_view);
        // The server's two messages arrive off the main thread, so the count is polled rather than
        // read once.
        assertTrue(AppStart.runUntil(() -> list.getAdapter().getItemCount() == 2, 10));
        AppStart.settle(); // the list is told of its items on the main thread

        AppStart.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button));
        Intent detail = next(inbox, OTFragmentActivity.class);
        assertEquals(otDetailMessageFragment.class.getName(), detail.getStringExtra("fragmentClassName"));
        // Setup alone must finish without throwing for the detail screen to count as opened.
        Robolectric.buildActivity(OTFragmentActivity.class, detail).setup();
    }

    /** A finger swiping a tile to the left takes it out of the inbox. */
    @Test
    public void aSwipedTileLeavesTheInbox() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser();
        assertTrue(AppStart.runUntil(() -> ConsentDatabase.getInstance().getConsentState("firebase_messaging") == 2, 10));
        NavUtils.handleMessages();
        assertTrue(AppStart.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10));
        OTFragmentActivity inbox = Robolectric.buildActivity(OTFragmentActivity.class, next(main, OTFragmentActivity.class)).setup().get();
        RecyclerView list = inbox.findViewById(R.id.stream_recycler_view);
        assertTrue(AppStart.runUntil(() -> list.getAdapter().getItemCount() == 2, 10));
        AppStart.settle();

        // Touches are sent to the root view, so the tile's screen position is made root-relative
        // by subtracting the root's own position.
        View tile = list.findViewHolderForAdapterPosition(0).itemView, root = tile.getRootView();
        int[] at = new int[2], origin = new int[2];
        tile.getLocationOnScreen(at);
        root.getLocationOnScreen(origin);
        // The finger starts at 90% of the tile's width, halfway down its height.
        float x = at[0] - origin[0] + tile.getWidth() * 0.9f, y = at[1] - origin[1] + tile.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        // Eleven events 30 ms apart: DOWN at step 0, MOVE for steps 1 to 9 and UP at step 10, each
        // 8% of the width further left. On a 400 px tile the finger goes from 360 to 40, 80% of
        // the width in 300 ms.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30 * i, action, x - tile.getWidth() * 0.08f * i, y, 0));
        }
        // The removal is waited on, with 20 as runUntil's limit, until one tile is left.
        assertTrue(AppStart.runUntil(() -> list.getAdapter().getItemCount() == 1, 20));
    }

    /** Back at once after opening the inbox closes it, and the program keeps running. */
    @Test
    public void backAtOnceClosesTheInbox() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser();
        NavUtils.handleMessages();
        assertTrue(AppStart.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10));
        ActivityController<OTFragmentActivity> inbox = Robolectric.buildActivity(OTFragmentActivity.class, next(main, OTFragmentActivity.class)).setup();
        // Activity handles Back when the key is released after a tracked press, so both the press
        // and the release are sent.
        inbox.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        inbox.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(inbox.get().isFinishing());
        inbox.pause().stop().destroy(); // as Android ends a finished activity
        // Runs the work posted during teardown; the test fails only if that work throws.
        AppStart.settle();
    }

    /** With messages declined and notifications off, the inbox shows the consent notice alone. */
    @Test
    public void declinedMessagesShowTheConsentNoticeAlone() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser();
        assertTrue(AppStart.runUntil(() -> ConsentDatabase.getInstance().getConsentState("firebase_messaging") == 2, 10));
        DefaultValueMap<String, Boolean> answers = new DefaultValueMap<>(String.class);
        // Every service in the consent manifest is answered yes except firebase_messaging, which
        // is answered no.
        for (ConsentGroup group : FirstRunConsentUtil.Companion.getConsentManifest().groups)
            for (ConsentService service : group.services) answers.put(service.key, !service.key.equals("firebase_messaging"));
        // saveConsents must report success before the inbox is opened.
        assertTrue(ConsentDatabase.getInstance().saveConsents(answers, TrustRegionHolder.Companion.getTrustRegion()));
        // commit writes at once, so all notifications are off before handleMessages runs.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.toggle_all_notifications_key), false).commit();

        NavUtils.handleMessages();
        assertTrue(AppStart.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10));
        OTFragmentActivity inbox = Robolectric.buildActivity(OTFragmentActivity.class, next(main, OTFragmentActivity.class)).setup().get();
        AppStart.settle();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.consent).getVisibility());
        // With the loading layout gone, the notice is the only content shown.
        assertEquals(View.GONE, inbox.findViewById(R.id.loading_layout).getVisibility());
    }
}
