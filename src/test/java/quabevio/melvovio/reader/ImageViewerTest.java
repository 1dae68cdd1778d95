/*
 * Asks for the content after block 1 and takes the first image's data-idref and data-rootpath from
 * the script sent to the page. It sends them back as a click and checks that the image viewer
 * opens holding a decoded bitmap.
 */
package quabevio.melvovio.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** An image in Exodus 1, tapped on the page, opens in the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void opensABooksImage() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        AppStart.page(1, "WEB_TEXT_VIEW_REQUEST_CONTENT", "{\"firstBlockId\":1,\"lastBlockId\":1}");
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("otimg://"), 20));

        // the page sends the tapped image's data-* attributes, as the engine's rewriter set them
        Matcher img = Pattern.compile("data-idref='([^']*)'.*?data-rootpath='([^']*)'").matcher(AppStart.lastScript(1));
        assertTrue(AppStart.lastScript(1), img.find());
        AppStart.page(1, "WEB_TEXT_VIEW_HYPERLINK_CLICKED", "{\"hyperlinkType\":1,\"clientRect\":{\"left\":10,\"top\":40,\"width\":80,\"height\":80},"
                + "\"windowSize\":{\"width\":400,\"height\":700},\"sourceLocation\":null,\"target\":\"\",\"productId\":\"7001\","
                + "\"data\":{\"data-idref\":\"" + img.group(1) + "\",\"data-rootpath\":\"" + img.group(2) + "\"}}");
        AppStart.settle();

        OTFragmentActivity viewer = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        // The viewer's drawable must be a BitmapDrawable holding a bitmap, or the cast or the
        // check fails.
        assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable()).getBitmap());
    }
}
