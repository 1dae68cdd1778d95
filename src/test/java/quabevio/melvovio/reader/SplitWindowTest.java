package quabevio.melvovio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.epub.EPubWindowManager;

import testsupport.AppStart;

/**
 * The split window opened from the toolbar; a link opens a second book in window 2, which then
 * follows window 1 to Exodus (the windows are linked by default).
 */
@RunWith(RobolectricTestRunner.class)
public class SplitWindowTest {

    @Test
    public void secondBookFollowsWindowOne() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(7001, 7002);
        assertTrue(AppStart.pageOpens(1));

        main.findViewById(R.id.study_center).performClick();
        AppStart.settle();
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
    }
}
