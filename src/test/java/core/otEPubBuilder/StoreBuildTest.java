package core.otEPubBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.melvovio.bible.bridge.BibleAppModule;
import core.otBook.library.otLibrary;
import core.otFoundation.application.android.IoC;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.library.LibraryAllFragment;
import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;
import unnamed.Book;
import unnamed.FileItem;

/**
 * Build a book: under the program's own graph the builder asks the store for the
 * book's product record (BuilderDefinitionFetcher -> DocumentStore.fetchStoreDocuments, answered
 * by the local server) and writes an .otpub that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreBuildTest {
    @Test
    public void builderGetsTheStoreRecordAndWritesTheBook() throws Exception {
        assertTrue(IoC.Graph() instanceof BibleAppModule);
        LocalServer.start();
        File dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "test-data")), "build").toFile();
        TestBookBuildTest.Log log = new TestBookBuildTest.Log();

        File otpub = TestBooks.build(TestBooks.epub(dir, TestBooks.PRODUCT_ID + ".epub", opf -> opf), log);

        assertEquals("[]", log.errors.toString());
        assertEquals(TestBooks.PRODUCT_ID, Book.open(new FileItem(otpub)).getBookId());
    }

    /**
     * Signed in to an account that owns the commentary, which is not on the device,
     * its library row downloads it (the server builds it from its EPUB source) and then opens it.
     */
    @Test
    public void ownedCommentaryDownloadsFromItsLibraryRowAndOpens() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        AppStart.logIn(main, "oil@example.com", "wick");

        AppStart.tap(((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(1)); // library slot
        FragmentActivity screen = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        AppStart.tap(screen.findViewById(R.id.overflow_icon));
        AppStart.tap(screen.findViewById(R.id.menu_item_grid)); // the list, whose rows show titles
        RecyclerView books = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof LibraryAllFragment) books = f.getView().findViewById(niv.quabevio.melvovio.R.id.recycler_view);

        AppStart.tap(row(books, "Lamp Commentary on Beginnings"));
        assertTrue(AppStart.runUntil(() -> otLibrary.getInstance().getDocumentCached(7002).hasContent(), 50));
        AppStart.tap(row(books, "Lamp Commentary on Beginnings"));
        // the engine asks the page for the commentary's first place; the page keeps the ask, though
        // the window's orientation call may come right after it
        assertTrue(AppStart.runUntil(() -> AppStart.asked(1) != null, 20));
        String call = AppStart.asked(1);
        AppStart.page(1, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("addContent(")
                && AppStart.lastScript(1).contains("The first verse sets the wind against the water;"), 20));
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }
}
