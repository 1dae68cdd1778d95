package quabevio.melvovio.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

import unnamed.HistoryManager;

/**
 * Reading a book from the launcher: its verses reach the page, the next content comes on the
 * page's request, the cross-reference Gen 1:2 -> Exod 1:1 goes there and is kept in the history,
 * and Back returns to Genesis.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    static final String GEN_1_1 = "{\"productId\":\"7001\",\"wordLocation\":{\"blockId\":1,\"wordId\":3},\"verseLocation\":{\"book\":1,\"chapter\":1,\"verse\":1}}";
    static final String EXOD_1_1 = "{\"productId\":\"7001\",\"wordLocation\":{\"blockId\":2,\"wordId\":3},\"verseLocation\":{\"book\":2,\"chapter\":1,\"verse\":1}}";

    @Test
    public void readsFollowsACrossReferenceAndGoesBack() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        assertTrue(AppStart.lastScript(1).contains("At dusk the keeper lit the lamp on the hill."));
        // the toolbar's label shows the place the page reports
        TextView label = main.findViewById(R.id.verse_chooser_label);
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("Gen 1:1"));

        // the page holds Genesis' block and asks for what follows
        AppStart.page(1, "WEB_TEXT_VIEW_REQUEST_CONTENT", "{\"firstBlockId\":1,\"lastBlockId\":1}");
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("The river carried the light to the sea."), 20));
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + GEN_1_1 + ",\"end\":" + GEN_1_1 + "}");
        AppStart.page(1, "WINDOW_LOCATION_TITLE_UPDATE", "{\"start\":" + GEN_1_1 + ",\"end\":" + GEN_1_1 + "}");
        AppStart.settle();

        // the cross-reference under Gen 1:2 is tapped: its verse actions; "Move to top" goes to Exod 1:1
        AppStart.page(1, "WEB_TEXT_VIEW_HYPERLINK_CLICKED", "{\"hyperlinkType\":1,\"clientRect\":{\"left\":10,\"top\":40,\"width\":80,\"height\":20},"
                + "\"windowSize\":{\"width\":400,\"height\":700},\"sourceLocation\":" + GEN_1_1.replace("\"verse\":1", "\"verse\":2")
                + ",\"target\":\"\",\"data\":\"2.1.1\",\"productId\":\"7001\",\"data-href\":\"/OEBPS/b2.xhtml#e1\"}");
        AppStart.settle();
        assertTrue("the page stays shown", AppStart.webView(1).isAttachedToWindow());
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) ((ViewGroup) actions.getContentView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (main.getString(R.string.move_to_top).contentEquals(((TextView) items.getChildAt(i)).getText())) {
                AppStart.tap(items.getChildAt(i));
            }
        }
        arrives("\"book\":2,\"chapter\":1,\"verse\":1", "The river carried the light to the sea.");
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("Exo 1:1"));
        assertTrue(HistoryManager.getInstance().hasEvent(1L));

        main.onBackPressed();
        arrives("\"book\":1,\"chapter\":1,\"verse\":1", "At dusk the keeper lit the lamp on the hill.");
    }

    /** The engine asks the page for the place, the page answers, the place's content comes and the page shows it. */
    private static void arrives(String place, String text) {
        assertTrue(AppStart.runUntil(() -> String.valueOf(AppStart.lastScript(1)).contains("beginChangeLocation("), 20));
        String call = AppStart.lastScript(1), location = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        assertTrue(call, call.contains(place));
        AppStart.page(1, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", location);
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("addContent(") && AppStart.lastScript(1).contains(text), 20));
        AppStart.pageShows(1, location);
        AppStart.settle();
    }
}
