package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.otBook.location.otVerseLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestBooks;

/** Issue 6: opening verses writes history events; the history list gives them newest first. */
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
        return v.getBook() + "." + v.getChapter() + "." + v.getVerse2();
    }

    @Test
    public void openedVersesListedNewestFirst() throws InterruptedException {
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
    }
}
