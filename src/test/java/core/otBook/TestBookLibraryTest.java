package core.otBook;

import static org.junit.Assert.*;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestBooks;
import unnamed.AppFolders;
import unnamed.Book;
import unnamed.Bookmark;
import unnamed.LibraryDocument;
import unnamed.PreviewBuilder;
import unnamed.ReferenceParser;
import unnamed.SearchQuery3;

/** Issue 5: the library finds the test book; verses and search come back from it; DRM stays in force. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TestBookLibraryTest {
    private static boolean scanned;

    @Before
    public void installBook() throws Exception {
        if (scanned) return;
        File otpub = TestBooks.otpub();
        File common = new File(AppFolders.getCommonFolder().getPath());
        Files.copy(otpub.toPath(), new File(common, TestBooks.PRODUCT_ID + ".otpub").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // the library's cover for the product, so the refresh queues no cover download
        try (InputStream in = TestBooks.class.getResourceAsStream("/testbook/OEBPS/cover.png")) {
            Files.copy(in, new File(common, TestBooks.PRODUCT_ID + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        otLibrary.getInstance().refreshLibrary();
        scanned = true;
    }

    @Test
    public void libraryFindsAndListsTheBook() {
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
        ReferenceParser.getInstance().parse("see Gen 1:2 here", 0, (b, c, v, eb, ec, ev, s, e) -> { ref[0] = b; ref[1] = c; ref[2] = v; });
        assertArrayEquals(new int[] {1, 1, 2}, ref);
        String text = PreviewBuilder.fromLocation(new otVerseLocation(TestBooks.PRODUCT_ID, ref[0], ref[1], ref[2], 0), 30).getText();
        System.out.println("TEXT " + text);
        assertTrue(text, text.contains("Its light fell on the river and the reeds."));
        assertFalse(text, text.contains("At dusk"));
    }

    static String search(String word) {
        SearchQuery3 q = new SearchQuery3();
        q.setText(word);
        StringBuilder s = new StringBuilder();
        Book book = otLibrary.getInstance().getEpubByProductId(TestBooks.PRODUCT_ID);
        for (Bookmark b : book.getFooterPart().search(q).getSearchHits(true)) {
            otVerseLocation v = b.findVerseLocation();
            s.append(v.getBook()).append('.').append(v.getChapter()).append('.').append(v.getVerse2()).append(' ');
        }
        return s.toString();
    }

    @Test
    public void verseIndexListsTheEpubsVerses() {
        StringBuilder s = new StringBuilder();
        Book book = otLibrary.getInstance().getEpubByProductId(TestBooks.PRODUCT_ID);
        for (otVerseLocation v : book.getHeaderPart().getVerseLocations(new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 1, 0), new otVerseLocation(TestBooks.PRODUCT_ID, 2, 1, 2, 0)))
            s.append(v.getBook()).append('.').append(v.getChapter()).append('.').append(v.getVerse2()).append(' ');
        assertEquals("1.1.1 1.1.2 1.2.1 1.2.2 2.1.1 2.1.2 ", s.toString());
    }

    @Test
    public void searchReturnsTheVersesThatHoldAWord() {
        assertEquals("1.1.2 2.1.1 ", search("river"));
        assertEquals("", search("dragon"));
    }

    @Test
    public void drmProtectedDocumentWithoutLicenceStaysBlocked() {
        assertTrue(DRMManager.getInstance().isBlocked(424242));
        assertNull(DRMManager.getInstance().getBlockRights(424242));
    }
}
