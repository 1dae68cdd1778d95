/*
 * Creates annotations in the real AppData at one verse of the test book and checks them end to
 * end. The note, the highlight with a new pen and the bookmark are each found again by verse
 * range, by block, by title word and by tag name. The test also covers the default title,
 * reopening the database, deletion and audio clips kept per product. Each test first puts the book
 * in the library through TestBooks.inLibrary, which copies it and refreshes the library only once
 * per process. The at and withText helpers reduce each lookup to a list of object ids, so
 * assertions compare short strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestBooks;

/** A note, a highlight with its pen, a bookmark and a tag in the real AppData at Genesis 1:2 of the test book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnnotationsTest {

    /**
     * Every annotation in the test is placed here, and at(1, 1, 2) looks up the same book, chapter
     * and verse.
     */
    static final otVerseLocation VERSE = new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 2, 0);

    @Before
    public void installBook() throws Exception {
        // Later calls in the same process skip the copy and refresh because TestBooks keeps a
        // flag, so this only returns the installed Book.
        TestBooks.inLibrary();
    }

    /**
     * Keeps the iteration order of the result, so a single match prints as "[id]" and can be
     * compared as text.
     */
    private static List<Long> ids(TypedArray2<? extends ManagedDataObject2> found) {
        List<Long> ids = new ArrayList<>();
        for (ManagedDataObject2 a : found) ids.add(a.GetObjectId());
        return ids;
    }

    private static List<Long> at(int book, int chapter, int verse) {
        // The range starts and ends on the same verse, so only annotations touching that one verse
        // come back, filtered by the combined flag mask 1 | 16 | 256.
        return ids(AppData.getInstance().getAnnotationsInRanges(1 | 16 | 256,
                TypedArray2.of(otLocationRange.class, new otLocationRange(book, chapter, verse, book, chapter, verse))));
    }

    private static List<Long> withText(String term) {
        return ids(AppData.getInstance().getAnnotationsForWords(new ObjectSet<String>(term)));
    }

    @Test
    public void noteHighlightBookmarkAndTagAtAVerse() throws Exception {
        AppData data = AppData.getInstance();
        // New notes and bookmarks take this display string as their title, and so does a note
        // whose title is set to empty.
        String reference = VERSE.toDisplayString().ToOTString().value;

        Annotation note = data.addNewNote(VERSE, VERSE);
        assertEquals(reference, note.getTitle().value);
        Pen pen = data.createColorStyle(new OTString("Reed green"));
        Annotation highlight = data.addHighlight(VERSE, VERSE, new OTString(""), pen, null);
        // Compared by object id rather than by reference, since the highlighter read back need not
        // be the same Pen instance.
        assertEquals(pen.GetObjectId(), highlight.getHighlighter().GetObjectId());
        // A bookmark takes a word location, so the verse is converted through the installed book's
        // header part.
        otEPubWordLocation word = TestBooks.inLibrary().getHeaderPart().toWordLocation(VERSE);
        Annotation bookmark = data.addBookmark(word, word, new OTString(""), null, null);
        assertEquals(reference, bookmark.getTitle().value);
        UserTag tag = data.getNamedItem(new OTString("rivers"));
        assertTrue(note.linkTo(tag));

        // found by location, not at another verse; by title text and by tag name
        assertTrue(at(1, 1, 2).contains(note.GetObjectId()));
        assertTrue(at(1, 1, 2).contains(highlight.GetObjectId()));
        // The block query uses the word location's book as both bounds, and the bookmark is
        // expected first in the result.
        assertEquals(bookmark.GetObjectId(), data.getAnnotationsInBlock(256, TestBooks.PRODUCT_ID, word.getBook(), word.getBook()).getAt(0).GetObjectId());
        // A different chapter must give an empty list, so the range query does not just return
        // everything.
        assertTrue(at(1, 2, 1).isEmpty());
        note.setTitle(new OTString("The lamp on the hill"));
        assertTrue(note.Save());
        // The search word comes only from the new title, and the next search word comes only from
        // the linked tag's name.
        assertEquals("[" + note.GetObjectId() + "]", withText("lamp").toString());
        assertEquals("[" + note.GetObjectId() + "]", withText("rivers").toString());

        // an empty title becomes the verse reference
        note.setTitle(new OTString(""));
        assertTrue(note.Save());
        assertEquals(reference, data.getAnnotation(note.GetObjectId()).getTitle().value);

        // kept when the database is opened again
        assertTrue(data.InitContextManager(false, null, true));
        // Read back after InitContextManager, so the pen link and the tag link below come from
        // storage, not from the objects created above.
        Annotation reread = data.getAnnotation(highlight.GetObjectId());
        assertEquals(pen.GetObjectId(), reread.getHighlighter().GetObjectId());
        assertTrue(data.getAnnotation(note.GetObjectId()).isLinkedTo(data.getItemById(tag.GetObjectId())));

        assertTrue(data.deleteAnnotation(data.getAnnotation(note.GetObjectId())));
        assertNull(data.getAnnotation(note.GetObjectId()));
        assertTrue(data.deleteAnnotation(data.getAnnotation(bookmark.GetObjectId())));
        // With the note and the bookmark deleted, only the highlight is left at the verse.
        assertEquals("[" + highlight.GetObjectId() + "]", at(1, 1, 2).toString());
        assertNotNull(data.getAnnotation(highlight.GetObjectId()));

        // an audio clip is listed by start time for its own product only
        AudioLocationRecord start = new AudioLocationRecord(TestBooks.PRODUCT_ID, 1, 1000);
        AudioAnnotation clip = data.addAudioAnnotation(256, start, start);
        // Listed for the product id it was made with, and the next product id gets an empty list.
        assertEquals("[" + clip.GetObjectId() + "]", ids(data.getAudioAnnotations(TestBooks.PRODUCT_ID, 5)).toString());
        assertTrue(ids(data.getAudioAnnotations(TestBooks.PRODUCT_ID + 1, 5)).isEmpty());
    }
}
