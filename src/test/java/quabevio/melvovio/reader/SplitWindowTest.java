package quabevio.melvovio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.epub.EPubWindowManager;

import testsupport.AppStart;

/**
 * The split window opened from the study bar and made taller by a drag on its dragger; a link opens a second book in window 2, which then
 * follows window 1 to Exodus and on (the windows are linked by default), no longer once a swipe in
 * window 2 has broken the link, and again once the link button links them.
 * Made anew, as on a rotation, the old screen's toolbar and link button leave the bus, and the new
 * windows still move together.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitWindowTest {
    static final String EXOD_1_2 = "{\"productId\":\"7001\",\"wordLocation\":{\"blockId\":2,\"wordId\":12},\"verseLocation\":{\"book\":2,\"chapter\":1,\"verse\":2}}";

    @Test
    public void secondBookFollowsWindowOne() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(7001, 7002);
        assertTrue(AppStart.pageOpens(1));

        // the study bar at window 1's foot opens the split
        AppStart.tap(main.findViewById(R.id.open_study_center_button));
        // a drag on the dragger, up and let go in the middle, makes the open split taller
        int before = main.getSplitWindowContainer().getHeight();
        android.view.View dragger = main.findViewById(R.id.split_dragger_vertical);
        android.view.View window = dragger.getRootView();
        int[] at = new int[2], origin = new int[2];
        dragger.getLocationOnScreen(at);
        window.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + dragger.getWidth() / 2f, y = at[1] - origin[1] + dragger.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++)
            window.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y - 6 * i, 0));
        AppStart.settle();
        assertTrue(main.getSplitWindowContainer().getHeight() > before);
        // a link to open the second book in the split window
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melvovio://splitwindow/product/7002")));
        AppStart.settle();
        assertTrue(AppStart.pageOpens(2));
        assertEquals(7002, EPubWindowManager.Instance().getDocument(2).GetObjectId());

        // window 1 moves to Exodus 1:1: the linked window 2 goes there in its own book
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + ReadingTest.EXOD_1_1 + ",\"end\":" + ReadingTest.EXOD_1_1 + "}");
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(2).contains("beginChangeLocation("), 20));
        String call = AppStart.lastScript(2);
        assertTrue(call, call.contains("\"productId\":\"7002\"") && call.contains("\"book\":2,\"chapter\":1,\"verse\":1"));

        // the next move, to Exodus 1:2, reaches window 2 as well
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + EXOD_1_2 + ",\"end\":" + EXOD_1_2 + "}");
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(2).contains("\"book\":2,\"chapter\":1,\"verse\":2"), 20));

        // a page turn (swipe) in window 2 breaks the link: window 1's move back to Exodus 1:1 is not sent to window 2
        long t = SystemClock.uptimeMillis();
        AppStart.webView(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        AppStart.webView(2).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 100, 0));
        AppStart.settle();
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + ReadingTest.EXOD_1_1 + ",\"end\":" + ReadingTest.EXOD_1_1 + "}");
        assertFalse(AppStart.runUntil(() -> AppStart.lastScript(2).contains("\"book\":2,\"chapter\":1,\"verse\":1"), 20));

        // a tap on the link button links the windows again: window 2 follows window 1 to Genesis 1:1
        AppStart.tap(main.findViewById(R.id.window_link_button));
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + ReadingTest.GEN_1_1 + ",\"end\":" + ReadingTest.GEN_1_1 + "}");
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(2).contains("\"book\":1,\"chapter\":1,\"verse\":1"), 20));

        // the screen made anew, as on a rotation: the old screen's toolbar and link button leave the bus
        android.view.View toolbar = main.findViewById(R.id.primary_toolbar_portrait), link = main.findViewById(R.id.window_link_button);
        main.recreate();
        AppStart.settle();
        assertFalse("old toolbar still on the bus", UXEventBus.getDefault().isRegistered(toolbar));
        assertFalse("old link button still on the bus", UXEventBus.getDefault().isRegistered(link));
        // the new windows still move together: window 2 follows window 1 to Exodus 1:1
        assertTrue(AppStart.pageOpens(1));
        AppStart.page(2, "WEB_TEXT_VIEW_PAGE_LOADED", null);
        AppStart.settle();
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + ReadingTest.EXOD_1_1 + ",\"end\":" + ReadingTest.EXOD_1_1 + "}");
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(2).contains("\"book\":2,\"chapter\":1,\"verse\":1"), 20));
    }
}
