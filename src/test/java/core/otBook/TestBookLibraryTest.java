/*
 * Exercises the core library against the installed test book: lookup by title and product id,
 * parsing references into book, chapter and verse numbers, and verse preview text. It also covers
 * full-text search hits and the blocking of a DRM-flagged copy that has no licence. The Before
 * method installs the book ahead of every test. The search helper turns each hit into a
 * "book.chapter.verse " string so a whole hit list compares as one string.
 */
package core.otBook;

import static org.junit.Assert.*;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import testsupport.TestAppModule;
import testsupport.TestBooks;
import unnamed.Book;
import unnamed.Bookmark;
import unnamed.FileItem;
import unnamed.LibraryDocument;
import unnamed.PreviewBuilder;
import unnamed.ReferenceParser;
import unnamed.SearchQuery3;

/** The library finds the test book; verses and search come back from it; DRM stays in force. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TestBookLibraryTest {
    @Before
    public void installBook() throws Exception {
        // Runs before every test, so each test finds the book whatever order the tests run in.
        TestBooks.inLibrary();
    }

    @Test
    public void libraryFindsAndListsTheBook() {
        // The loop does not stop at the first match; found stays null if no document has the
        // product id, which the next assertion catches.
        LibraryDocument found = null;
        for (LibraryDocument d : otLibrary.getInstance().getDocumentsByTitle())
            if (d.GetObjectId() == TestBooks.PRODUCT_ID) found = d;
        assertNotNull(found);
        assertEquals("Test Lamp Bible", found.GetTitle());
        assertEquals(TestBooks.PRODUCT_ID, otLibrary.getInstance().getEpubByProductId(TestBooks.PRODUCT_ID).getBookId());
    }

    @Test
    public void verseTextForAParsedReference() {
        int[] ref = new int[3];
        // Only the callback's first three arguments, b, c and v, are kept, so "Gen 1:2" fills ref
        // with 1, 1, 2.
        ReferenceParser.getInstance().parse("see Gen 1:2 here", 0, (b, c, v, eb, ec, ev, s, e) -> { ref[0] = b; ref[1] = c; ref[2] = v; });
        assertArrayEquals(new int[] {1, 1, 2}, ref);
        String text = PreviewBuilder.fromLocation(new otVerseLocation(TestBooks.PRODUCT_ID, ref[0], ref[1], ref[2], 0), 30).getText();
        assertTrue(text, text.contains("Its light fell on the river and the reeds."));
        assertFalse(text, text.contains("At dusk"));

        // a chapter range past the book's end (Ruth has 4 chapters) still gives its first chapter; one
        // that starts past the end gives nothing
        StringBuilder found = new StringBuilder();
        // Each call appends b.c.v-eb.ec.ev; the expected "8.4.1-8.4.1 " has book 8, chapter 4,
        // verse 1 as both start and end.
        ReferenceParser.getInstance().parse("read Ruth 4-5 now", 0, (b, c, v, eb, ec, ev, s, e) -> found.append(b + "." + c + "." + v + "-" + eb + "." + ec + "." + ev + " "));
        assertEquals("8.4.1-8.4.1 ", found.toString());
        // Cleared so the next parse's output is checked on its own.
        found.setLength(0);
        ReferenceParser.getInstance().parse("see Gen 99-1 here", 0, (b, c, v, eb, ec, ev, s, e) -> found.append(b + "." + c + "." + v + " "));
        // An empty string means the callback was never called.
        assertEquals("", found.toString());
    }

    /**
     * Each hit becomes "book.chapter.verse " in the order getSearchHits returns them; no hits give
     * an empty string.
     */
    static String search(String word) {
        SearchQuery3 q = new SearchQuery3();
        q.setText(word);
        StringBuilder s = new StringBuilder();
        Book book = otLibrary.getInstance().getEpubByProductId(TestBooks.PRODUCT_ID);
        for (Bookmark b : book.getFooterPart().search(q).getSearchHits(true)) {
            otVerseLocation v = b.findVerseLocation();
            s.append(v.getBook()).append('.').append(v.getChapter()).append('.').append(v.getVerseNumber()).append(' ');
        }
        return s.toString();
    }

    @Test
    public void searchReturnsTheVersesThatHoldAWord() {
        assertEquals("1.1.2 2.1.1 ", search("river"));
        assertEquals("", search("dragon"));
        // The same hits as "river", so matching ignores case.
        assertEquals("1.1.2 2.1.1 ", search("River"));
        assertEquals("1.1.1 1.2.2 ", search("keeper"));
        // a hit leads to its word: "keeper" of Gen 1:1 is word 7 of the chapter file
        SearchQuery3 q = new SearchQuery3();
        q.setText("keeper");
        Bookmark hit = otLibrary.getInstance().getEpubByProductId(TestBooks.PRODUCT_ID).getFooterPart().search(q).getSearchHits(true).getAt(0);
        // getAt(0) is the Gen 1:1 hit, since the "keeper" hit list above starts with 1.1.1.
        assertEquals(7, hit.findWordLocation().wordIndex);
    }

    @Test
    public void drmProtectedDocumentWithoutLicenceStaysBlocked() throws Exception {
        // the test book again as product 7002, its OPF asking for DRM (a violation action); no licence
        File dir = new File(TestAppModule.install(), "drm");
        dir.mkdirs();
        // Replaces every "7001" in the OPF with "7002" and inserts the drm_violation_action meta
        // just before metadata closes, giving a second book with its own id.
        File otpub = TestBooks.build(TestBooks.epub(dir, "7002.epub", opf -> opf.replace("7001", "7002")
                .replace("</metadata>", "<meta refines=\"#ot_BookID\" property=\"ot:drm_violation_action\">1</meta></metadata>")), null);
        otLibrary.getInstance().FileFound(new FileItem(otpub), 1);
        LibraryDocument doc = otLibrary.getInstance().getDocumentCached(7002);
        assertNotNull(doc);
        assertTrue(doc.isDrmProtected());
        assertTrue(DRMManager.getInstance().isBlocked(7002));
        // No licence was installed, so there are no block rights to return.
        assertNull(DRMManager.getInstance().getBlockRights(7002));
        // the book built without DRM is not blocked
        assertFalse(DRMManager.getInstance().isBlocked(TestBooks.PRODUCT_ID));
    }
}
