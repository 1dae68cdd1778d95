package quabevio.melvovio.util.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.epub.EPubWindowManager;

import stubs.server.LocalServer;

import testsupport.AppStart;
import testsupport.TestBooks;

/** Links reach the running program as VIEW intents; each opens its screen (a book linked into the split window opens there), a link to no screen is dropped. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    static String open(QuabeVioMainActivity main, String link) {
        return open(main, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    static String open(QuabeVioMainActivity main, Intent intent) {
        main.onNewIntent(intent);
        AppStart.settle();
        Intent started = shadowOf(main).getNextStartedActivity();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        if (started == null) return null;
        String fragment = started.getStringExtra("fragmentClassName");
        String shown = fragment != null ? fragment : started.getStringExtra(":android:show_fragment");
        return started.getComponent().getShortClassName() + (shown == null ? "" : " " + shown.substring(shown.lastIndexOf('.') + 1));
    }

    @Test
    public void linksOpenTheirScreensAndAMalformedOneIsDropped() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID, 7002);
        assertTrue(AppStart.pageOpens(1));
        while (shadowOf(main).getNextStartedActivity() != null) { }

        assertEquals(".activities.OTFragmentActivity StoreFragment", open(main, "melvovio://store/"));
        assertEquals(".activities.OTFragmentActivity ProductFragment", open(main, "melvovio://store/product/7002"));
        assertEquals(".activities.OTFragmentActivity VerseOfTheDayFragment", open(main, "melvovio://votd/12.16"));
        assertEquals("com.melvovio.bible.ui.settings.Settings FontFragment", open(main, "melvovio://settings/666f6e7473"));
        assertEquals(".activities.NavActivity", open(main, "melvovio://mystuff/readingplans/1"));
        assertNull(open(main, "melvovio://nosuchscreen/1"));
        // a giveaway link without its code is dropped
        assertNull(open(main, "melvovio://store/giveaway"));
        // a percent sign in a link's query (written %25) does not stop the link
        assertEquals(".activities.OTFragmentActivity StoreFragment", open(main, "melvovio://store/?off=100%25"));
        // a value not in the links' hex form reads as none: the general settings open, the reader stays
        assertEquals("com.melvovio.bible.ui.settings.Settings", open(main, "melvovio://settings/fonts"));
        assertTrue(AppStart.webView(1).isAttachedToWindow() && !main.isFinishing());
        // a push notification's tap (PushMessageTest) hands its link on as HANDLE_PUSH_URL
        assertEquals(".activities.OTFragmentActivity StoreFragment",
                open(main, new Intent("HANDLE_PUSH_URL").putExtra("push_url", "melvovio://store/")));

        // a reference opens in window 1 (the link waits 2 s for the reader)
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melvovio://bible/Genesis%202:1")));
        assertTrue(AppStart.runUntil(() -> String.valueOf(AppStart.lastScript(1)).contains("\"book\":1,\"chapter\":2,\"verse\":1"), 40));

        // a book linked into the split window, never opened till now: the split opens and window 2 shows the book
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melvovio://splitwindow/product/7002")));
        AppStart.settle();
        assertTrue(AppStart.pageOpens(2));
        assertEquals(7002, EPubWindowManager.Instance().getDocument(2).GetObjectId());
    }
}
