/*
 * Sends the reader's web page messages by hand through AppStart.page, in the shape the page's
 * script uses, and checks how the app answers. A footnote click opens an OTFragmentPopup whose
 * engine fragment writes the note into its own web view. Two selection messages then raise the
 * quick action bar, whose Copy and Look up items are tapped through tapAction. Locations are JSON
 * strings naming the product, the block and word, and the verse.
 */
package quabevio.melvovio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.relatedcontent.LookupFragment;

import testsupport.AppStart;
import testsupport.TestBooks;

/** The footnote of Gen 1:2 opens in a popup showing its text; a verse's words selected are copied, a word is looked up. */
@RunWith(RobolectricTestRunner.class)
public class FootnoteAndSelectionTest {
    static final String GEN_1_2 = "{\"productId\":\"7001\",\"wordLocation\":{\"blockId\":1,\"wordId\":14},\"verseLocation\":{\"book\":1,\"chapter\":1,\"verse\":2}}";
    /**
     * The word id is left as %d and filled in with String.replace, not String.format, at the
     * selection step.
     */
    static final String GEN_2_2 = "{\"productId\":\"7001\",\"wordLocation\":{\"blockId\":1,\"wordId\":%d},\"verseLocation\":{\"book\":1,\"chapter\":2,\"verse\":2}}";

    @Test
    public void footnoteShowsItsTextAndASelectionIsCopiedAndLookedUp() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        // A link of type 11 clicked at Gen 1:2, carrying the note's text as its data.
        AppStart.page(1, "WEB_TEXT_VIEW_HYPERLINK_CLICKED", "{\"hyperlinkType\":11,\"clientRect\":{\"left\":10,\"top\":40,\"width\":20,\"height\":20},"
                + "\"windowSize\":{\"width\":400,\"height\":700},\"sourceLocation\":" + GEN_1_2
                + ",\"target\":\"\",\"data\":\"Or, the rushes.\",\"productId\":\"7001\"}");
        AppStart.settle();
        OTFragmentPopup popup = Robolectric.buildActivity(OTFragmentPopup.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        WebTextEngineFragment note = (WebTextEngineFragment) popup.getSupportFragmentManager().getFragments().get(0);
        // The popup's engine fragment hands the note to its web view through addContent, and the
        // last script evaluated there must be exactly that call.
        assertEquals("webTextView.addContent(0, 1, \"Or, the rushes.\", {});", shadowOf(note.getWebView()).getLastEvaluatedJavascript());
        popup.finish();

        // Gen 2:2 "The keeper counted seven boats." is selected and copied: the page sends words 42
        // to 46, the range ending at the last word selected
        AppStart.page(1, "WEB_TEXT_VIEW_SELECTION_INFO", "{\"range\":{\"start\":" + GEN_2_2.replace("%d", "42") + ",\"end\":" + GEN_2_2.replace("%d", "46") + "},"
                + "\"clientPosition\":{\"left\":20,\"top\":90,\"width\":220,\"height\":20},\"selectedText\":\"The keeper counted seven boats.\","
                + "\"isVerseSelection\":false,\"highlightIds\":[],\"parsings\":[]}");
        AppStart.settle();
        // Copy is found by its title on the bar raised by the selection.
        tapAction(main.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // the paragraph's end comes as a space
        assertEquals("The keeper counted seven boats. ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // "keeper" in Gen 1:1 is looked up
        String word = "{\"productId\":\"7001\",\"wordLocation\":{\"blockId\":1,\"wordId\":7},\"verseLocation\":{\"book\":1,\"chapter\":1,\"verse\":1}}";
        // A one-word selection has the same start and end: word 7 of Gen 1:1.
        AppStart.page(1, "WEB_TEXT_VIEW_SELECTION_INFO", "{\"range\":{\"start\":" + word + ",\"end\":" + word + "},"
                + "\"clientPosition\":{\"left\":60,\"top\":30,\"width\":50,\"height\":20},\"selectedText\":\"keeper\","
                + "\"isVerseSelection\":false,\"highlightIds\":[],\"parsings\":[]}");
        AppStart.settle();
        tapAction(main.getString(R.string.look_up));
        OTFragmentPopup lookup = Robolectric.buildActivity(OTFragmentPopup.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        assertTrue(lookup.getSupportFragmentManager().getFragments().get(0) instanceof LookupFragment);
        // The lookup topic is the selected word in upper case, so "keeper" gives "KEEPER".
        assertEquals("KEEPER", lookup.getIntent().getStringExtra("TOPIC"));
    }

    /** Taps the item of the quick action bar shown last, the bar swiped along first if the item lies past its end. */
    static void tapAction(String title) {
        // The bar is the latest popup window. Its content must be a horizontal scroll view with
        // one child holding TextView items, or the casts throw.
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        HorizontalScrollView strip = (HorizontalScrollView) bar.getContentView();
        ViewGroup items = (ViewGroup) strip.getChildAt(0);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            CharSequence text = ((TextView) item).getText();
            // Each title seen is kept, separated by '|', so that a miss reports what the bar held.
            seen.append(text).append('|');
            if (title.contentEquals(text)) {
                // Scrolls just far enough for the item's right edge to meet the strip's right
                // edge. An item ending at 500 in a strip 320 wide scrolls by 180; an item already
                // in view gives a negative value, which is held at 0.
                strip.scrollTo(Math.max(0, item.getRight() - strip.getWidth()), 0);
                AppStart.tap(item);
                return;
            }
        }
        // Reached only when no item's text matches the title.
        throw new AssertionError(title + " not in " + seen);
    }
}
