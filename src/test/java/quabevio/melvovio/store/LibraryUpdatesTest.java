package quabevio.melvovio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.library.LibraryFragment;
import quabevio.melvovio.store.web.nxtStoreUpdatesFragment;

import stubs.server.Accounts;
import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * Signed in to an account that owns the Bible and the commentary, the library's
 * Updates page (from the library's menu) lists both, for the store has newer builds. The store then
 * takes the commentary back: its update is refused (403). The Bible's update downloads, and the page
 * then lists only the commentary, offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdatesTest {

    /** The screen the activity opened last, and its page of this type. */
    private static <T extends Fragment> T page(FragmentActivity from, Class<T> type) {
        FragmentActivity screen = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        AppStart.settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private static View updateButton(RecyclerView list, String title) {
        return list.getChildAt(titles(list).indexOf(title)).findViewById(R.id.button);
    }

    @Test
    public void updatesPageUpdatesABookAndARefusedOneStays() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID, 7002);
        AppStart.logIn(main, "oil@example.com", "wick");

        AppStart.tap(((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(1)); // library slot
        LibraryFragment library = page(main, LibraryFragment.class);
        AppStart.tap(library.getView().findViewById(R.id.overflow_icon));
        AppStart.tap(library.getView().findViewById(R.id.menu_item_updates));
        RecyclerView list = page(library.getActivity(), nxtStoreUpdatesFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(List.of("Test Lamp Bible", "Lamp Commentary on Beginnings"), titles(list));

        Accounts.refund("oil@example.com", "wick", 7002);
        AppStart.tap(updateButton(list, "Lamp Commentary on Beginnings"));

        AppStart.tap(updateButton(list, "Test Lamp Bible"));
        assertTrue(AppStart.runUntil(() -> titles(list).equals(List.of("Lamp Commentary on Beginnings")), 50));
        // the refused one is offered again, as the code shows it: no message, its Update button ready
        TextView refused = (TextView) updateButton(list, "Lamp Commentary on Beginnings");
        assertEquals(main.getString(R.string.library_update_verb), refused.getText().toString());
        assertTrue(refused.isEnabled());
    }
}
