package quabevio.melvovio.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

        ribbon.performClick();
        AppStart.settle();
        assertEquals(List.of("Gen 1:1"), drawerTitles(main, 0));
        // the reader moves on to Exodus 1:1 and marks it; a second tap there takes that ribbon off again
        read(place(2, 3, "2,1,1"));
        ribbon.performClick();
        AppStart.settle();
        ribbon.performClick();
        AppStart.settle();
        assertEquals(List.of("Gen 1:1"), drawerTitles(main, 0));
        ribbon.performClick();
        AppStart.settle();
        assertEquals(List.of("Gen 1:1", "Exo 1:1"), drawerTitles(main, 0));

        // going to the Genesis ribbon from the drawer takes window 1 there; a tap there removes it
        item(drawerList(main, 0), 0).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("beginChangeLocation(") && AppStart.lastScript(1).contains("\"book\":1,"), 20));
        read(place(1, 4, "1,1,1"));
        ribbon.performClick();
        AppStart.settle();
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
        main.getDrawerLayout().openDrawer(GravityCompat.START, false);
        rows.getChildAt(row).findViewById(R.id.root_view).performClick();
        AppStart.settle();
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
        main.getDrawerLayout().closeDrawer(GravityCompat.START, false);
        main.getDrawerLayout().openDrawer(GravityCompat.START, false);
        AppStart.settle();
        return rows.getChildAt(row).findViewById(R.id.recycler_view);
    }

    /** The titles the drawer lists under a row, each scrolled into view. */
    static List<String> drawerTitles(QuabeVioMainActivity main, int row) {
        return drawerTitles(drawerList(main, row));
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
