package quabevio.melvovio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import core.otBook.library.otLibrary;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;
import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;
import unnamed.AppFolders;

/**
 * A book built under the program's own graph (the builder asks the local store
 * for its product record) is found by the program's library scan and opens in window 1 from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildBookTest {
    @Before
    public void server() { LocalServer.start(); }

    @Test
    public void builtBookIsInTheLibraryAndOpens() throws Exception {
        File dir = Files.createTempDirectory("build").toFile();
        File book = TestBooks.build(TestBooks.epub(dir, "7002.epub", opf -> opf.replace(String.valueOf(TestBooks.PRODUCT_ID), "7002")), null);
        Files.copy(book.toPath(), new File(AppFolders.getCommonFolder().getPath(), book.getName()).toPath());

        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1)); // window 1 shows the other book
        OTFragmentActivity store = StoreScreensTest.openStore(main);
        // the store's record names the built book
        assertEquals("Lamp Commentary on Beginnings", otLibrary.getInstance().getDocumentCached(7002).getTitle());

        AppStart.tap(store.findViewById(R.id.search_button));
        ((SearchView) store.findViewById(R.id.search_view)).setQuery("commentary", false);
        AppStart.settle();
        // the search hit's button, which reads Open: the book is installed
        View row = StoreScreensTest.find(store.findViewById(R.id.search_fragment_container), "Lamp Commentary on Beginnings");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertEquals("Open", ((TextView) row.findViewById(R.id.price_text)).getText().toString());
        AppStart.tap(row.findViewById(R.id.buy_button));
        AppStart.runUntil(() -> AppStart.lastScript(1).contains("beginChangeLocation("), 20);
        assertTrue(AppStart.pageOpens(1));
        assertEquals(7002, ((WebTextEngineFragment) FragmentStackManager.Instance().getFragment(1)).getDocument().getProductId());
        assertTrue(AppStart.lastScript(1), AppStart.lastScript(1).contains("At dusk the keeper lit the lamp on the hill."));
    }
}
