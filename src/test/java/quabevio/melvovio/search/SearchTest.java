package quabevio.melvovio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.annotations.BookmarksTest;
import quabevio.melvovio.fragments.library.LibraryFromToolbarTest;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.store.StoreScreensTest;

import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * Search from the toolbar: a word's verses, a blank and an absent word, a hit opening in window 1, a range,
 * a past query chosen from the history, a book filter made and chosen, results filtered by book;
 * on a narrow tablet, Search from the toolbar's overflow popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchesTheBookAndOpensAHit() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        AppStart.tap(((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(5)); // the search slot
        OTFragmentActivity search = StoreScreensTest.next(main);

        assertEquals(List.of("1:1", "2:2"), search(search, "keeper"));
        assertEquals(List.of("1:1", "2:2"), search(search, " ")); // the field submits no blank query

        // a hit opens its verse in window 1
        RecyclerView list = find(search.findViewById(R.id.activity_fragment_container), RecyclerView.class);
        assertTrue(AppStart.tap(list.getChildAt(list.getChildCount() - 1), () -> String.valueOf(AppStart.lastScript(1)).contains("beginChangeLocation(")));
        assertTrue(AppStart.lastScript(1), AppStart.lastScript(1).contains("\"book\":1,\"chapter\":2,\"verse\":2"));

        assertEquals(List.of(), search(search, "lantern"));
        // a group followed by more words: (keeper or heron) with boats, or lamp
        assertEquals(List.of("1:1", "2:2"), search(search, "(keeper | heron) boats | lamp"));
        // a THEN chain keeps its order through all its words, and a word after it stays in the search
        assertEquals(List.of(), search(search, "keeper THEN lamp THEN dusk"));
        assertEquals(List.of(), search(search, "keeper THEN lamp boats"));

        // the options: a search range, the New Testament, where the book has no verses
        tap(option(search, R.id.search_set_a_search_range).findViewById(android.R.id.list), "New Testament");
        assertEquals(List.of(), search(search, "keeper"));

        // the search history lists past queries with their ranges; choosing one searches it again in its range
        tap(option(search, R.id.search_history).findViewById(android.R.id.list), "keeper", "Whole Bible");
        assertEquals(List.of("1:1", "2:2"), hits(search));

        // a book filter made of Exodus, then chosen as the range: of "river" only Exodus 1:1 is left
        OTFragmentActivity rangeList = option(search, R.id.search_set_a_search_range);
        AppStart.tap(rangeList.findViewById(R.id.create_search_range));
        OTFragmentActivity books = StoreScreensTest.next(rangeList);
        tap(books.findViewById(android.R.id.list), "Exodus");
        AppStart.tap(books.findViewById(R.id.back));
        tap(rangeList.findViewById(android.R.id.list), "My filter");
        assertEquals(List.of("1:1"), search(search, "river"));

        // filtering results by book opens the book filter's list; the range chosen stays
        books = option(search, R.id.search_filter_results_by_book);
        tap(books.findViewById(android.R.id.list), "Genesis");
        AppStart.tap(books.findViewById(R.id.back));
        assertEquals(List.of("1:1"), hits(search));

        // a built-in range is not changed in place: Exodus tapped in the New Testament is saved in a copy
        rangeList = option(search, R.id.search_set_a_search_range);
        AppStart.tap(row(rangeList.findViewById(android.R.id.list), "New Testament").findViewById(R.id.overflow));
        AppStart.tap(BookmarksTest.shown(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Edit"));
        books = StoreScreensTest.next(rangeList);
        tap(books.findViewById(android.R.id.list), "Exodus");
        AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.tap(books.findViewById(R.id.back));
        tap(option(search, R.id.search_set_a_search_range).findViewById(android.R.id.list), "New Testament 2");
        assertEquals(List.of("1:1"), search(search, "river"));
    }

    @Test
    @Config(qualifiers = "w180dp-h1100dp-port-mdpi")
    public void overflowsSearchRowOpensTheSearchPopup() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        Intent last = LibraryFromToolbarTest.chooseFromOverflow(main, R.id.search);
        assertEquals(OTFragmentPopup.class.getName(), last.getComponent().getClassName());
        assertEquals(SearchFragment.class.getName(), last.getStringExtra("fragmentClassName"));
    }

    /** Opens the search's options and one of their rows; gives the screen that the row opens. */
    private static OTFragmentActivity option(OTFragmentActivity search, int row) {
        AppStart.tap(search.findViewById(R.id.menu_icon));
        OTFragmentActivity options = StoreScreensTest.next(search);
        AppStart.tap(options.findViewById(row));
        return StoreScreensTest.next(options);
    }

    /** Submits the query and gives the references of the hits. */
    private static List<String> search(OTFragmentActivity screen, String query) {
        ViewGroup root = screen.findViewById(R.id.activity_fragment_container);
        find(root, SearchView.class).setQuery(query, true);
        AppStart.settle();
        return hits(screen);
    }

    /** The references of the hits shown. */
    private static List<String> hits(OTFragmentActivity screen) {
        RecyclerView list = find(screen.findViewById(R.id.activity_fragment_container), RecyclerView.class);
        List<String> refs = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView ref = list.getChildAt(i).findViewById(R.id.verseRef);
            if (ref != null) refs.add(ref.getText().toString());
        }
        return refs;
    }

    /** Taps the list's first row that shows all the texts (scrolled on screen first, as a swipe would). */
    private static void tap(ListView list, String... texts) {
        AppStart.tap(row(list, texts));
    }

    /** The list's first row that shows all the texts, scrolled on screen. */
    private static View row(ListView list, String... texts) {
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).containsAll(List.of(texts))) {
                list.setSelection(i);
                AppStart.settle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row shows " + List.of(texts));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
