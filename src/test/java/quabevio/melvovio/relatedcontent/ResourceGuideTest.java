package quabevio.melvovio.relatedcontent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.otRelatedContent.items.RCBookXrefsResult;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.relatedcontent.adapters.RCQueryAdapter;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

import stubs.server.LocalServer;

import testsupport.AppStart;
import testsupport.TestBooks;

/** At Gen 1:2 the split window's resource guide lists the cross-reference to Exod 1:1; choosing it opens that verse. */
@RunWith(RobolectricTestRunner.class)
public class ResourceGuideTest {
    static final String GEN_1_2 = "{\"productId\":\"7001\",\"wordLocation\":{\"blockId\":1,\"wordId\":14},\"verseLocation\":{\"book\":1,\"chapter\":1,\"verse\":2}}";

    @Test
    public void crossReferenceOpensItsVerse() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        // signed in to the account that owns the book (the guide lists only books the user may read)
        AppStart.logIn(main, "reader@example.com", "lamp");
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + GEN_1_2 + ",\"end\":" + GEN_1_2 + "}");
        AppStart.settle();

        // a tap on the dragger opens the split window, whose first tab is the resource guide
        View dragger = main.findViewById(R.id.split_dragger_vertical);
        long t = SystemClock.uptimeMillis();
        dragger.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dragger.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppStart.settle();
        ViewGroup split = main.findViewById(R.id.split_window_fragment_container);
        tap(split, item -> item instanceof RCBookXrefsResult); // Related verses: the book
        while (shadowOf(main).getNextStartedActivity() != null) { }
        tap(split, item -> false); // its cross-reference chip

        OTFragmentPopup popup = Robolectric.buildActivity(OTFragmentPopup.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        AbstractTextEngineWebView page = ((WebTextEngineFragment) popup.getSupportFragmentManager().getFragments().get(0)).getWebView();
        ((AbstractTextEngineWebView.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JavaScriptInterface")).output("{\"mName\":\"WEB_TEXT_VIEW_PAGE_LOADED\"}");
        assertTrue(AppStart.runUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("beginChangeLocation("), 20));
        String call = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(call, call.contains("\"book\":2,\"chapter\":1,\"verse\":1"));
    }

    /** Lays the guide out and taps the row whose item matches, or else the chip "Exo 1:1". */
    static void tap(ViewGroup split, Predicate<Object> item) {
        split.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        split.layout(0, 0, 1000, 3000);
        View hit = find(split, item);
        assertTrue(hit != null);
        hit.performClick();
        AppStart.settle();
    }

    static View find(View v, Predicate<Object> item) {
        if (!v.isShown()) return null;
        if (v.getParent() instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v.getParent();
            int position = list.getChildAdapterPosition(v);
            if (position >= 0 && item.test(((RCQueryAdapter) list.getAdapter()).getItem(position))) return v;
        }
        if (v instanceof TextView && "Exo 1:1".contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), item);
            if (found != null) return found;
        }
        return null;
    }
}
