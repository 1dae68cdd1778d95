/*
 * Drives the library screen the way a user would, by tapping real views and reading back the
 * titles the lists lay out. openLibrary taps the main toolbar's slot, takes the intent the tap
 * recorded and builds the library screen from it. page and list find each tab's fragment by class
 * and its RecyclerView. row and titles read rows by their title text. chooseFromMenu taps a button
 * and picks an item by id from the newest popup window. The test starts the local server, opens
 * the app as a returning user and logs in before it opens the library.
 */
package quabevio.melvovio.fragments.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.epub.EPubWindowManager;

import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * The library from the main toolbar's library slot, for a returning user with two books that the
 * logged-in account owns (the library lists only books the user has access to).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFromToolbarTest {

    @Test
    public void libraryListsFindsOpensFavoursReordersAndDeletesBooks() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID, 7002);
        assertTrue(AppStart.pageOpens(1));
        AppStart.logIn(main, "oil@example.com", "wick");

        FragmentActivity screen = openLibrary(main);
        View library = page(screen, LibraryFragment.class).getView();
        // the library's menu shows the books as a list, with their titles
        AppStart.tap(library.findViewById(R.id.overflow_icon));
        // titles reads only the rows the RecyclerView has laid out, in screen order, so every list
        // assertion checks what is on screen, not the adapter's contents.
        AppStart.tap(library.findViewById(R.id.menu_item_grid));
        assertEquals(List.of(LCB, TLB), titles(list(screen, 0)));

        // open one: window 1 shows it
        AppStart.tap(row(list(screen, 0), LCB));
        assertEquals(7002L, EPubWindowManager.Instance().getDocument(1).getProductId());

        // Opening a book leaves the first library screen, so a second one is built, and every
        // later step works on this screen and its views.
        screen = openLibrary(main);
        library = page(screen, LibraryFragment.class).getView();
        TabLayout tabs = library.findViewById(R.id.tab_layout);
        // Tab positions match the order of PAGES: 0 all, 1 recents, 2 favourites, 3 categories, so
        // list(screen, n) reads the page of tab n.
        AppStart.tap(tabs.getTabAt(1).view);
        assertEquals(List.of(LCB, TLB), titles(list(screen, 1)));

        // both made favourites from their rows' menus
        AppStart.tap(tabs.getTabAt(0).view);
        chooseFromMenu(row(list(screen, 0), LCB).findViewById(quabevio.olivetree.R.id.overflow), R.id.add_favorite);
        chooseFromMenu(row(list(screen, 0), TLB).findViewById(quabevio.olivetree.R.id.overflow), R.id.add_favorite);
        AppStart.tap(tabs.getTabAt(2).view);
        assertEquals(List.of(LCB, TLB), titles(list(screen, 2)));
        // reorder: in edit mode, long-press the first and drag it below the second
        View edit = page(screen, LibraryFavoritesFragment.class).getView().findViewById(R.id.edit);
        AppStart.tap(edit);
        // The first tap on edit turns edit mode on and the second turns it off, and only then is
        // the new order checked.
        drag(list(screen, 2), row(list(screen, 2), LCB));
        AppStart.tap(edit);
        assertEquals(List.of(TLB, LCB), titles(list(screen, 2)));

        // categories: the publishers' list holds the books' publisher, which lists both
        AppStart.tap(tabs.getTabAt(3).view);
        assertEquals(List.of("Categories", "Publishers", "Authors"), titles(list(screen, 3)));
        AppStart.tap(row(list(screen, 3), "Publishers"));
        AppStart.tap(row(list(screen, 3), "Lamp Press"));
        // Robolectric records started activities without launching them, so the category screen is
        // built from the recorded intent and settled before its list is read.
        FragmentActivity category = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        AppStart.settle();
        assertEquals(List.of(LCB, TLB), titles(page(category, LibraryCategoryFragment.class).getView().findViewById(niv.quabevio.melvovio.R.id.recycler_view)));

        // search in the library finds the one book
        AppStart.tap(library.findViewById(R.id.search_icon));
        ((SearchView) library.findViewById(R.id.search_view)).setQuery("commentary", false);
        // setQuery is called with submit false, so only the query text changes; settle runs before
        // the results list is read.
        AppStart.settle();
        assertEquals(List.of(LCB), titles(library.findViewById(R.id.library_search_fragment).findViewById(niv.quabevio.melvovio.R.id.recycler_view)));
        AppStart.tap(library.findViewById(R.id.back));

        // delete one from its row's menu (the menu item is the confirmation): the list drops it
        AppStart.tap(tabs.getTabAt(0).view);
        chooseFromMenu(row(list(screen, 0), LCB).findViewById(quabevio.olivetree.R.id.overflow), R.id.delete);
        assertEquals(List.of(TLB), titles(list(screen, 0)));
    }

    /**
     * The two book titles. The expected orders in the assertions are written with these.
     */
    private static final String LCB = "Lamp Commentary on Beginnings", TLB = "Test Lamp Bible";

    /** The toolbar's library slot: the library screen it opens. */
    private static FragmentActivity openLibrary(QuabeVioMainActivity main) {
        // The library slot is the portrait toolbar's second child, so this depends on the order of
        // the toolbar's children.
        AppStart.tap(((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LibraryFragment.class.getName(), intent.getStringExtra("fragmentClassName"));
        FragmentActivity screen = Robolectric.buildActivity(OTFragmentActivity.class, intent).setup().get();
        AppStart.settle();
        return screen;
    }

    /**
     * A long press and then a drag, all in one gesture. The down event is sent at the row's centre
     * and 600 ms of main-looper time pass before any move, so the press lasts well past the delay
     * before a drag. Each of the two moves and the release goes 0.8 row heights lower: with rows
     * 100 px high and the centre at y=50, the events land at 130, 210 and 290.
     */
    private static void drag(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            y += row.getHeight() * 0.8f;
            // Every event reuses the down time, so the list treats the moves and the release as
            // one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppStart.settle();
    }

    /**
     * Only rows that are laid out are searched. If no title text matches exactly, an
     * AssertionError names the title.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(androidx.media.R.id.title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The order is tab order, and list() indexes it by tab position.
     */
    private static final Class<?>[] PAGES = {LibraryAllFragment.class, LibraryRecentsFragment.class,
            LibraryFavoritesFragment.class, LibraryCategoriesFragment.class};

    /**
     * Returns the first top-level fragment of the type, or fails with the type's simple name.
     */
    private static Fragment page(FragmentActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static RecyclerView list(FragmentActivity screen, int tab) {
        return page(screen, PAGES[tab]).getView().findViewById(niv.quabevio.melvovio.R.id.recycler_view);
    }

    /**
     * Children with no title view are skipped, so the list holds only titled rows.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(androidx.media.R.id.title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the toolbar's overflow button and the item of its popup: the last screen that this starts. */
    public static Intent chooseFromOverflow(QuabeVioMainActivity main, int itemId) {
        // Uses the landscape toolbar, whose last child is taken to be the overflow button.
        ViewGroup toolbar = main.findViewById(R.id.toolbar_landscape);
        chooseFromMenu(toolbar.getChildAt(toolbar.getChildCount() - 1), itemId);
        Intent intent, last = null;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) last = intent;
        return last;
    }

    /** Taps a menu button (a row's, the toolbar's overflow) and the item of the menu it shows. */
    public static void chooseFromMenu(View button, int itemId) {
        // The menu's list is found in the newest popup window the application has shown, so the
        // tap must open a popup.
        AppStart.tap(button);
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        // Matches items by menu id, not by label or position.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Selecting the position scrolls the item into view, and settle lays it out before
                // its row is tapped.
                menu.setSelection(i);
                AppStart.settle();
                // Adapter positions become child indexes by subtracting the first visible
                // position: item 7 with position 3 at the top is child 4.
                AppStart.tap(menu.getChildAt(i - menu.getFirstVisiblePosition()));
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * A depth-first search that returns the first ListView at or below v, or null if there is
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
