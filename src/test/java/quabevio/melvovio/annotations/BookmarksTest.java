package quabevio.melvovio.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** Book ribbons from the toolbar's ribbon slot, listed under the drawer's ribbons row. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Test
    public void ribbonsFromTheToolbarListedInTheDrawer() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        // the page shows Genesis 1:1, the book's first verse
        read(place(1, 4, "1,1,1"));
        // the toolbar's ribbon slot: slot 6 of the portrait toolbar (ExtendedToolbarPortrait.mRibbonSlot)
        View ribbon = ((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(6);

        AppStart.tap(ribbon);
        assertEquals(List.of("Gen 1:1"), drawerTitles(main, 0));
        // the reader moves on to Exodus 1:1 and marks it; a second tap there takes that ribbon off again
        read(place(2, 3, "2,1,1"));
        AppStart.tap(ribbon);
        AppStart.tap(ribbon);
        assertEquals(List.of("Gen 1:1"), drawerTitles(main, 0));
        AppStart.tap(ribbon);
        assertEquals(List.of("Gen 1:1", "Exo 1:1"), drawerTitles(main, 0));

        // going to the Genesis ribbon from the drawer takes window 1 there; a tap there removes it
        AppStart.tap(item(drawerList(main, 0), 0));
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("beginChangeLocation(") && AppStart.lastScript(1).contains("\"book\":1,"), 20));
        read(place(1, 4, "1,1,1"));
        // going there the program slid the toolbar away; the reader's tap on the window's title bar brings it back
        // (beside the reference in its middle, which opens the verse chooser)
        assertTrue("the toolbar is back after a tap on window 1's title bar", AppStart.tap(
                main.findViewById(R.id.main_window_title_container), 0.25f, 0.5f, () -> {
                    int[] at = new int[2];
                    ribbon.getLocationOnScreen(at);
                    return at[1] >= 0;
                }));
        AppStart.settle();
        AppStart.tap(ribbon);
        assertEquals(List.of("Exo 1:1"), drawerTitles(main, 0));
    }

    /** A place in the test book as the page gives it: block, word, and book,chapter,verse. */
    static String place(int block, int word, String verse) {
        String[] v = verse.split(",");
        return "{\"productId\":\"" + TestBooks.PRODUCT_ID + "\",\"wordLocation\":{\"blockId\":" + block + ",\"wordId\":" + word
                + "},\"verseLocation\":{\"book\":" + v[0] + ",\"chapter\":" + v[1] + ",\"verse\":" + v[2] + "}}";
    }

    /** The page reports the window's new place, as when the reader scrolls there. */
    static void read(String place) {
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + place + ",\"end\":" + place + "}");
        AppStart.settle();
    }

    /**
     * Opens the drawer on one of its rows (0 ribbons, 1 history, 2 notes, 3 highlights) and gives the row's list
     * (a horizontal list of the items).
     */
    static RecyclerView drawerList(QuabeVioMainActivity main, int row) {
        return drawerList(main, row, screen -> { });
    }

    /** As above, with a step the reader takes on the row's list screen before coming back. */
    static RecyclerView drawerList(QuabeVioMainActivity main, int row, Consumer<OTFragmentActivity> onScreen) {
        RecyclerView rows = main.findViewById(R.id.left_drawer).findViewById(R.id.recycler_view);
        AppStart.openDrawer(main);
        AppStart.tap(rows.getChildAt(row).findViewById(R.id.root_view));
        // the row opens its list screen; back from it, the drawer lists the row's items when it opens again
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(OTFragmentActivity.class.getName(), screen.getComponent().getClassName());
        List<ActivityController<OTFragmentActivity>> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(OTFragmentActivity.class, screen).setup());
        AppStart.settle();
        onScreen.accept(screens.get(0).get());
        AppStart.settle();
        // a screen it opens in turn (one list screen pushes the next as an activity)
        while ((screen = shadowOf(screens.get(0).get()).getNextStartedActivity()) != null) {
            screens.add(0, Robolectric.buildActivity(OTFragmentActivity.class, screen).setup());
            AppStart.settle();
        }
        screens.forEach(s -> s.pause().stop().destroy());
        AppStart.closeDrawer(main);
        AppStart.openDrawer(main);
        return rows.getChildAt(row).findViewById(R.id.recycler_view);
    }

    /** The titles the drawer lists under a row, each scrolled into view; then the drawer is closed again. */
    static List<String> drawerTitles(QuabeVioMainActivity main, int row) {
        List<String> titles = drawerTitles(drawerList(main, row));
        AppStart.closeDrawer(main);
        return titles;
    }

    static List<String> drawerTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.addAll(texts(item(list, i), new ArrayList<>()));
        }
        return titles;
    }

    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        AppStart.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of the popup list showing now (a PopupMenu's list) that reads the text. */
    static void tapPopupRow(CharSequence text) {
        AppStart.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = shown(popup, text.toString());
        if (row == null) {
            throw new AssertionError("no row '" + text + "' in the popup: " + texts(popup, new ArrayList<>()));
        }
        AppStart.tap(row);
    }

    /** The first text view shown under root that reads the text, or null. */
    public static View shown(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
