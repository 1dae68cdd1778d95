package quabevio.melvovio.relatedcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import core.otRelatedContent.items.RCBookXrefsResult;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.relatedcontent.adapters.RCQueryAdapter;
import quabevio.melvovio.relatedcontent.controllers.RCQueryController;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

import stubs.server.LocalServer;

import testsupport.AppStart;
import testsupport.TestBooks;

import unnamed.WindowLocationTrackerRegistry;

/** At Gen 1:2 the split window's resource guide lists the cross-reference to Exod 1:1; choosing it opens that verse in a popup, whose toolbar menu opens it in window 1 or 2. */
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

        // a tap on the dragger (the grip above the closed split window) opens the split window, whose first tab is the resource guide
        AppStart.tap(main.findViewById(R.id.split_dragger_vertical));
        assertTrue(FragmentStackManager.Instance().getTextEngine2Fragment() != null); // window 2's engine is there
        ViewGroup split = main.findViewById(R.id.split_window_fragment_container);
        tap(split, item -> item instanceof RCBookXrefsResult); // Related verses: the book
        // back to the guide and into the book again: the book's list left behind no longer follows window 1
        int following = following();
        AppStart.tap(shownView(main.getWindow().getDecorView(), R.id.back));
        AppStart.settle();
        assertEquals(following - 1, following());
        tap(split, item -> item instanceof RCBookXrefsResult);

        // the popup's toolbar menu opens its text in the main window: window 1 goes to Exod 1:1
        choose(chip(main, split), R.string.open_in_main_window);
        assertTrue(AppStart.runUntil(() -> goesToExodus(1), 20));
        // the chip's popup again (the guide still shows Gen 1:2's), into the split window: window 2 opens at Exod 1:1
        choose(chip(main, split), R.string.open_in_split_window);
        AppStart.settle();
        AppStart.page(2, "WEB_TEXT_VIEW_PAGE_LOADED", null);
        assertTrue(AppStart.runUntil(() -> goesToExodus(2), 20));
    }

    /** The window's page was asked last to go to Exod 1:1. */
    static boolean goesToExodus(long window) {
        String call = String.valueOf(AppStart.asked(window));
        return call.contains("beginChangeLocation(") && call.contains("\"book\":2,\"chapter\":1,\"verse\":1");
    }

    /** Taps the cross-reference chip; its popup opens Exod 1:1 once its page has loaded. */
    static ActivityController<OTFragmentPopup> chip(QuabeVioMainActivity main, ViewGroup split) {
        while (shadowOf(main).getNextStartedActivity() != null) { }
        tap(split, item -> false); // its cross-reference chip

        ActivityController<OTFragmentPopup> popup = Robolectric.buildActivity(OTFragmentPopup.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        AbstractTextEngineWebView page = ((WebTextEngineFragment) popup.get().getSupportFragmentManager().getFragments().get(0)).getWebView();
        ((AbstractTextEngineWebView.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JavaScriptInterface")).output("{\"mName\":\"WEB_TEXT_VIEW_PAGE_LOADED\"}");
        assertTrue(AppStart.runUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("beginChangeLocation("), 20));
        String call = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(call, call.contains("\"book\":2,\"chapter\":1,\"verse\":1"));
        return popup;
    }

    /** Taps the popup's toolbar menu button and chooses the item with the title; the popup closes (the app restarts the main activity with CLEAR_TOP). */
    static void choose(ActivityController<OTFragmentPopup> popup, int title) {
        AppStart.tap(popup.get().findViewById(R.id.popup_toolbar).findViewById(R.id.menu_icon));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (popup.get().getString(title).contentEquals(((MenuItem) menu.getItemAtPosition(menu.getFirstVisiblePosition() + i)).getTitle())) {
                row = menu.getChildAt(i);
            }
        }
        assertTrue(row != null);
        AppStart.tap(row);
        popup.pause().stop().destroy();
    }

    /**
     * Taps the guide's row whose item matches, or else the chip "Exo 1:1", swiping the guide's list
     * up first until the row shows whole.
     */
    static void tap(ViewGroup split, Predicate<Object> item) {
        AppStart.settle();
        View hit = find(split, item);
        for (int swipes = 0; hit == null && swipes < 10; swipes++) {
            RecyclerView list = shownList(split);
            list.scrollBy(0, list.getHeight() / 2);
            AppStart.settle();
            hit = find(split, item);
        }
        assertTrue(hit != null);
        View list = hit;
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        int[] at = new int[2], listAt = new int[2];
        hit.getLocationOnScreen(at);
        list.getLocationOnScreen(listAt);
        int below = at[1] + hit.getHeight() - (listAt[1] + list.getHeight());
        if (below > 0) {
            list.scrollBy(0, below);
            AppStart.settle();
        }
        AppStart.tap(hit);
    }

    /** The related-content lists that follow window 1's location. */
    static int following() {
        int count = 0;
        for (Object listener : WindowLocationTrackerRegistry.getInstance().getTracker(1).locationListeners.toStrongList()) {
            if (listener instanceof RCQueryController) count++;
        }
        return count;
    }

    /** The view with the id on show. */
    static View shownView(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownView(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The guide's list on show. */
    static RecyclerView shownList(View v) {
        if (!v.isShown()) return null;
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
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
