package quabevio.melvovio.fragments.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import core.otBook.library.otLibrary;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.NavUtils;

import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * The library from the main toolbar's library slot, for a returning user with two books of which
 * the logged-in account owns one (7001): only that one is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFromToolbarTest {

    @Test
    public void libraryListsSearchesFavoursOpensAndDeletesABook() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID, 7002);
        assertTrue(AppStart.pageOpens(1));
        NavUtils.showLogin(main);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.username_edittext)).setText("reader@example.com");
        ((TextView) login.findViewById(R.id.password_edittext)).setText("lamp");
        login.findViewById(R.id.longin_button).performClick();
        assertTrue(AppStart.runUntil(login::isFinishing, 20));
        AppStart.settle();

        ((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(1).performClick(); // library slot
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OTFragmentActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(OTFragmentActivity.class, intent).setup().get();
        AppStart.settle();
        View library = page(screen, LibraryFragment.class).getView();
        TabLayout tabs = library.findViewById(R.id.tab_layout);
        String title = "Test Lamp Bible";

        tabs.getTabAt(0).select();
        AppStart.settle();
        for (View v = list(page(screen, LibraryAllFragment.class)); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            System.out.println("UP " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " lp=" + (v.getLayoutParams() == null ? "" : v.getLayoutParams().height) + " n=" + (v instanceof RecyclerView ? ((RecyclerView) v).getAdapter().getItemCount() + "/" + ((RecyclerView) v).getChildCount() : ""));
        assertEquals(List.of(title), titles(list(page(screen, LibraryAllFragment.class))));
        tabs.getTabAt(1).select();
        AppStart.settle();
        assertEquals(List.of(title), titles(list(page(screen, LibraryRecentsFragment.class))));
        tabs.getTabAt(3).select();
        AppStart.settle();
        assertTrue(titles(list(page(screen, LibraryCategoriesFragment.class))).size() > 0);

        // search in the library: the title finds the one book, another word none
        library.findViewById(R.id.search_icon).performClick();
        AppStart.settle();
        SearchView search = library.findViewById(R.id.search_view);
        RecyclerView found = library.findViewById(R.id.library_search_fragment).findViewById(niv.quabevio.melvovio.R.id.recycler_view);
        search.setQuery("lamp", false);
        AppStart.settle();
        assertEquals(List.of(title), titles(found));
        search.setQuery("psalter", false);
        AppStart.settle();
        assertEquals(List.of(), titles(found));
        library.findViewById(R.id.back).performClick();
        AppStart.settle();

        // mark it a favourite from its row's menu: the favourites list it
        tabs.getTabAt(0).select();
        AppStart.settle();
        RecyclerView all = list(page(screen, LibraryAllFragment.class));
        chooseFromMenu(all.getChildAt(0).findViewById(quabevio.olivetree.R.id.overflow), R.id.add_favorite);
        tabs.getTabAt(2).select();
        AppStart.settle();
        assertEquals(List.of(title), titles(list(page(screen, LibraryFavoritesFragment.class))));

        // open it: window 1 shows it
        tabs.getTabAt(0).select();
        AppStart.settle();
        all.getChildAt(0).performClick();
        AppStart.settle();
        assertEquals(TestBooks.PRODUCT_ID, quabevio.melvovio.epub.EPubWindowManager.Instance().getDocument(1).getProductId());

        // delete it from its row's menu (the menu item is the confirmation): the list is empty
        chooseFromMenu(all.getChildAt(0).findViewById(quabevio.olivetree.R.id.overflow), R.id.delete);
        assertTrue(AppStart.runUntil(() -> all.getAdapter().getItemCount() == 0, 20));
        assertTrue(otLibrary.getInstance().getDocumentCached(TestBooks.PRODUCT_ID).isUserHidden()
                || !otLibrary.getInstance().getDocumentCached(TestBooks.PRODUCT_ID).isListable());
    }

    private static Fragment page(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(niv.quabevio.melvovio.R.id.recycler_view);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(androidx.media.R.id.title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the row's menu button and the item of the menu it shows. */
    private static void chooseFromMenu(View button, int itemId) {
        button.performClick();
        AppStart.settle();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
                AppStart.settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
