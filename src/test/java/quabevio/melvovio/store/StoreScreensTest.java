/*
 * Drives the store's screens under Robolectric. The test opens the store from the main toolbar and
 * moves through home, categories, search, a product page and its preview, checking only what a
 * user would see. The static helpers are shared by other store tests: texts and find walk the
 * visible view tree, tap and assertShown build on find, and next builds whatever activity was last
 * started. No screen starts by itself, so each new screen needs one next call, made after the tap
 * that starts it.
 */
package quabevio.melvovio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import stubs.server.LocalServer;
import testsupport.AppStart;

/** The store from the launcher, on the local server. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    /**
     * Every screen below loads its catalog from this server, so it must run before each test.
     */
    @Before
    public void server() { LocalServer.start(); }

    /** The texts the user sees under a view. */
    public static List<String> texts(View view) {
        // Depth-first, with a parent's text listed before its children's.
        List<String> out = new ArrayList<>();
        // Checked on every view, so an INVISIBLE or GONE parent drops its whole subtree even when
        // its children are VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Buttons count too, since Button extends TextView; empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    /** Taps the shown text as a finger does (AppStart.tap at its place), then runs the program until quiet. */
    public static void tap(Activity activity, String text) {
        // find returns null when the text is absent, and the failure message then lists every
        // visible text to help diagnose the miss.
        View view = find(activity.findViewById(android.R.id.content), text);
        assertTrue(text + " not in " + texts(activity), view != null);
        AppStart.tap(view);
    }

    /** The text is shown under the view, laid out with a height, and so is every row and list holding it. */
    static void assertShown(View under, String text) {
        // find checks only each view's own visibility flag; isShown also requires every ancestor
        // to be visible and attached.
        View view = find(under, text);
        assertTrue(text + " not in " + texts(under), view != null && view.isShown());
        // Climbs from the match until a parent is no View (the window's root), so a row or list
        // collapsed to zero height fails even though its text exists.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            assertTrue(text + ": " + v + " is " + v.getHeight() + " high", v.isLaidOut() && v.getHeight() > 0);
    }

    /**
     * Needs an exact match of the whole text, not a substring.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Runs the screen the activity started last. */
    public static OTFragmentActivity next(Activity from) {
        // getNextStartedActivity consumes the recorded intent, so a second call for the same
        // screen finds nothing.
        OTFragmentActivity next = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        AppStart.settle();
        return next;
    }

    /** Taps the main toolbar's store slot and runs the screen it opens. */
    public static OTFragmentActivity openStore(QuabeVioMainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.primary_toolbar_portrait);
        AppStart.tap(toolbar.getChildAt(7)); // the slots: main menu, then the toolbar menu's items (store is the seventh)
        return next(main);
    }

    @Test
    public void homeCategorySearchProductAndPreview() throws Exception {
        OTFragmentActivity store = openStore(AppStart.returningUser(7001));
        List<String> home = texts(store);
        assertTrue(home.toString(), home.containsAll(List.of("Featured", "Test Lamp Bible", "Commentaries")));
        // assertShown instead of texts, because a row can sit in the tree with zero height and
        // never be seen.
        assertShown(store.findViewById(R.id.store_fragment_container_home), "Lamp Commentary on Beginnings"); // the Commentaries row lists 7002

        tap(store, store.getString(R.string.store_categories));
        View categories = store.findViewById(R.id.store_fragment_container_categories);
        assertShown(categories, "Bibles");
        assertShown(categories, "Commentaries");
        tap(store, "Bibles");
        assertEquals("Bibles", ((TextView) store.findViewById(R.id.title)).getText().toString());
        assertTrue(texts(store).toString(), texts(store).containsAll(List.of("Lamp Press", "Test Lamp Bible")));
        View list = find(categories, "Test Lamp Bible");
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        int rows = ((RecyclerView) list).getAdapter().getItemCount();
        AppStart.tap(find(categories, store.getString(R.string.setting_books))); // the Books tab loads the list again from its first page
        // An equal count shows the Books tab replaced the rows; had it appended its first page
        // again, the count would have grown.
        assertEquals(rows, ((RecyclerView) list).getAdapter().getItemCount());

        AppStart.tap(store.findViewById(R.id.search_button));
        SearchView search = store.findViewById(R.id.search_view);
        View results = store.findViewById(R.id.search_fragment_container); // over the home, which lists 7002 too
        // The no-match query runs first, so the later hit cannot be left over from an earlier
        // search.
        search.setQuery("no such words", false);
        // With false the query is not submitted, so the results must come from the view's
        // text-change handling; settle lets that request finish.
        AppStart.settle();
        // Only the results container is searched, since the home behind it lists the same title.
        assertFalse(texts(results).toString(), texts(results).contains("Lamp Commentary on Beginnings"));
        search.setQuery("commentary", false);
        AppStart.settle();
        assertTrue(texts(results).toString(), texts(results).contains("Lamp Commentary on Beginnings"));

        tap(store, "Lamp Commentary on Beginnings");
        OTFragmentActivity product = next(store);
        String page = texts(product).toString();
        // Matching substrings of the joined list lets "9.99" pass inside a longer price label.
        assertTrue(page, page.contains("Lamp Commentary on Beginnings") && page.contains("9.99") && page.contains("Invented notes on the first chapters."));

        tap(product, "Preview");
        OTFragmentActivity preview = next(product);
        WebView sample = preview.findViewById(R.id.web_view);
        // The shadow records the last loadDataWithBaseURL call, so the sample's markup can be
        // checked without rendering it.
        assertTrue(shadowOf(sample).getLastLoadDataWithBaseURL().data.contains("the second lets a small light answer it"));
    }
}
