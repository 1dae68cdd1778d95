package quabevio.melvovio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.store.StoreScreensTest;

import testsupport.AppStart;
import testsupport.TestBooks;

/** Search from the toolbar: a word's verses, a blank and an absent word, a hit opening in window 1, a range. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchesTheBookAndOpensAHit() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        ((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(5).performClick(); // the search slot
        AppStart.settle();
        OTFragmentActivity search = StoreScreensTest.next(main);

        assertEquals(List.of("1:1", "2:2"), search(search, "keeper"));
        assertEquals(List.of("1:1", "2:2"), search(search, " ")); // the field submits no blank query

        // a hit opens its verse in window 1
        RecyclerView list = find(search.findViewById(R.id.activity_fragment_container), RecyclerView.class);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(AppStart.runUntil(() -> String.valueOf(AppStart.lastScript(1)).contains("beginChangeLocation("), 20));
        assertTrue(AppStart.lastScript(1), AppStart.lastScript(1).contains("\"book\":1,\"chapter\":2,\"verse\":2"));

        assertEquals(List.of(), search(search, "lantern"));

        // the options: a search range, the New Testament, where the book has no verses
        search.findViewById(R.id.menu_icon).performClick();
        AppStart.settle();
        OTFragmentActivity options = StoreScreensTest.next(search);
        options.findViewById(R.id.search_set_a_search_range).performClick();
        AppStart.settle();
        OTFragmentActivity rangeList = StoreScreensTest.next(options);
        ListView ranges = rangeList.findViewById(android.R.id.list);
        ranges.measure(0, 0);
        ranges.layout(0, 0, 1000, 4000);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < ranges.getChildCount(); i++) {
            CharSequence title = ((TextView) ranges.getChildAt(i).findViewById(android.R.id.text1)).getText();
            seen.append(title).append('|');
            if ("New Testament".contentEquals(title)) ranges.performItemClick(ranges.getChildAt(i), i, i);
        }
        AppStart.settle();
        assertEquals(seen.toString(), List.of(), search(search, "keeper"));
    }

    /** Submits the query and gives the references of the hits. */
    private static List<String> search(OTFragmentActivity screen, String query) {
        ViewGroup root = screen.findViewById(R.id.activity_fragment_container);
        find(root, SearchView.class).setQuery(query, true);
        AppStart.settle();
        RecyclerView list = find(root, RecyclerView.class);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> refs = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView ref = list.getChildAt(i).findViewById(R.id.verseRef);
            if (ref != null) refs.add(ref.getText().toString());
        }
        return refs;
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
