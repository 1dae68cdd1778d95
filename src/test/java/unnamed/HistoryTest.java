package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestBooks;

/** Opening verses writes history events; the history list gives them newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryTest {

    static final long WINDOW = 41;

    @Before
    public void book() throws Exception {
        TestBooks.inLibrary();
    }

    private static String verseOf(HistoryEvent event) {
        otVerseLocation v = event.getLocation().getVerseLocation();
        return v.getBook() + "." + v.getChapter() + "." + v.getVerseNumber();
    }

    @Test
    public void openedVersesListedNewestFirst() throws Exception {
        HistoryManager history = HistoryManager.getInstance();
        history.removeLocationEvent(new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 1, 0), WINDOW, (int) WINDOW);
        Thread.sleep(1100); // event times are whole seconds
        history.removeLocationEvent(new otVerseLocation(TestBooks.PRODUCT_ID, 1, 2, 1, 0), WINDOW, (int) WINDOW);
        history.removeLocationEvent(new otVerseLocation(TestBooks.PRODUCT_ID, 1, 2, 1, 0), WINDOW, (int) WINDOW); // same place: no new event

        HistoryProductList byDay = new HistoryProductList(history, WINDOW);
        assertEquals(1, byDay.getCount());
        assertEquals(2, byDay.getCountAt(0));
        assertEquals("1.2.1", verseOf(byDay.getEvent(0, 0)));
        assertEquals("1.1.1", verseOf(byDay.getEvent(0, 1)));

        HistoryProductList byBook = new HistoryProductList(history, WINDOW);
        byBook.setMode(2);
        assertEquals(1, byBook.getCount());
        assertEquals(2, byBook.getCountAt(0));

        // back one step in the window, then no further back
        assertEquals("1.2.1", verseOf(history.getLatestEvent(WINDOW)));
        assertTrue(history.hasEvent(WINDOW));
        assertEquals("1.1.1", verseOf(history.getEvent(WINDOW)));
        assertFalse(history.hasEvent(WINDOW));
        assertTrue(history.hasEventAt(WINDOW));

        // by book with two books of one title: each group still opens its own book
        install(7002, "Test Lamp Bible");
        install(7003, "Zion Lamp Bible");
        for (long id : new long[] {7002, 7003, TestBooks.PRODUCT_ID})
            history.removeLocationEvent(new otVerseLocation(id, 1, 1, 1, 0), WINDOW + 1, (int) (WINDOW + 1));
        HistoryProductList books = new HistoryProductList(history, WINDOW + 1);
        books.setMode(2);
        assertEquals(3, books.getCount());
        assertEquals(7003, books.getEvent(2, 0).getProductId());

        // deleting a book keeps each window's place, and a chain through the book skips it
        otLibrary.getInstance().deleteDocument(otLibrary.getInstance().getDocumentCached(7002));
        assertEquals("1.1.1", verseOf(history.getLatestEvent(WINDOW)));
        assertEquals(TestBooks.PRODUCT_ID, history.getLatestEvent(WINDOW + 1).getProductId());
        assertEquals(7003, history.getEvent(WINDOW + 1).getProductId());
        assertFalse(history.hasEvent(WINDOW + 1));
    }

    /** The test book built again under another product id and title, with its cover, and found by a library refresh. */
    private static void install(long id, String title) throws Exception {
        File dir = new File(AppFolders.getCommonFolder().getPath());
        File epub = TestBooks.epub(dir.getParentFile(), id + ".epub",
                opf -> opf.replace("7001", Long.toString(id)).replace("Test Lamp Bible", title));
        Files.move(TestBooks.build(epub, null).toPath(), new File(dir, id + ".otpub").toPath());
        Files.copy(new File(dir, TestBooks.PRODUCT_ID + ".jpg").toPath(), new File(dir, id + ".jpg").toPath());
        otLibrary.getInstance().refreshLibrary();
    }
}
