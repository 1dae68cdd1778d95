/*
 * Builds the verse chooser's tree over the book from TestBooks.inLibrary() and checks its shape.
 * The tree holds two entries: the second has book number 2 and one chapter of two verses, and the
 * first has two children.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestBooks;

/** The verse chooser's books list their chapters, and chapters their verses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerseChooserContentsTest {
    @Test
    public void booksListChaptersAndChaptersListVerses() throws Exception {
        Book book = TestBooks.inLibrary();
        TypedArray2<ContentsEntry> books = new VerseChooserContents(book.getBookContext()).getChildren();
        assertEquals(2, books.Length());
        VerseBook exodus = (VerseBook) books.GetAt(1);
        assertEquals(2, exodus.GetInt64("book"));
        // countChildren must agree with getChildren().Length(), which is 1 here.
        assertEquals(1, exodus.countChildren());
        TypedArray2<ContentsEntry> chapters = exodus.getChildren();
        assertEquals(1, chapters.Length());
        assertEquals(2, chapters.GetAt(0).getChildren().Length());
        assertEquals(2, ((VerseBook) books.GetAt(0)).getChildren().Length());
    }
}
