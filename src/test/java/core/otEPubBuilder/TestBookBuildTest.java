/*
 * Builds the test EPUB into an .otpub and checks what the built book yields: its contents tree,
 * section locations, term lookup, verse list and cross references. It then feeds the builder
 * broken or unusual EPUBs and an unsuitable output name. It also runs the verse-header writer and
 * the dictionary index builder on their own. Build outcomes are read through the Log delegate,
 * which gathers error and exception messages so a test can assert both their count and their text.
 * Tests that resolve verse locations open the book through TestBooks.inLibrary, because such
 * locations find their book through the library.
 */
package core.otEPubBuilder;

import static org.junit.Assert.*;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otVerseLocation;
import core.otEPubBuilder.builder.otEPubBuilderDelegate;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otEPubBuilder.builder.workers.otPubDictionaryBuilder;
import core.otEPubBuilder.docBuilder.OccurrenceNumbersAndBookChapterVerseConvertorBuilder;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otRelatedContent.entity.ICrossReference;
import core.otRelatedContent.entity.ICrossReferencesGroup;
import core.otRelatedContent.items.IRCContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestAppModule;
import testsupport.TestBooks;
import unnamed.Book;
import unnamed.CancelToken;
import unnamed.ContentsEntry;
import unnamed.FileItem;
import unnamed.IQueryResult;
import unnamed.Location;
import unnamed.OTString;
import unnamed.RandomAccessFileStream;
import unnamed.SqliteDatabase;
import unnamed.SystemFolder;
import unnamed.TermCount;
import unnamed.TypedArray2;
import unnamed.VerseIndex;
import unnamed.VerseLocation;

/** The EPUB builder turns the test EPUB into an .otpub that opens as a Book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TestBookBuildTest {
    /**
     * Delegate that records what the builder reports as failing and ignores ordinary progress
     * messages; a build counts as clean when errors stays empty.
     */
    static class Log extends otEPubBuilderDelegate {
        final List<String> errors = new ArrayList<>();
        @Override public void EPubBuilderErrorMessage(OTString d) { errors.add(d.value); }
        @Override public void EPubBuilderMessage(OTString d) { }
        /**
         * Keeps the base class's handling of the exception and also records its message, so
         * exceptions and error messages land in the same list.
         */
        @Override public void EPubBuilderException(otException ex) { super.EPubBuilderException(ex); errors.add(ex.GetErrorMessage()); }
    }

    /** "title(children)" per entry; an entry's first child is its verse chooser ("Go"). */
    static String titles(TypedArray2<ContentsEntry> entries) {
        StringBuilder s = new StringBuilder();
        // Walks the tree depth first, and a leaf yields empty parentheses, as in Go(). An entry
        // with a null title is skipped along with its whole subtree.
        for (ContentsEntry e : entries)
            if (e.GetTitle() != null) s.append(e.GetTitle()).append('(').append(titles(e.getChildren())).append(')');
        return s.toString();
    }

    @Test
    public void builtBookMatchesTheEpub() throws Exception {
        // Opens the built .otpub directly from its file.
        Book book = Book.open(new FileItem(TestBooks.otpub()));
        assertEquals(TestBooks.PRODUCT_ID, book.getBookId());
        assertEquals("Test Lamp Bible", book.getTitle().value);
        assertEquals("Genesis(Go()Genesis 1(Go())Genesis 2(Go()))Exodus(Go()Exodus 1(Go()))", titles(book.getSectionReader().getChildren()));
        // Exodus 1 opens the second page at its anchor
        Location exodus1 = (Location) book.getSectionReader().getChildren().GetAt(1).getChildren().GetAt(1).GetLocation();
        // Child 1 of the second top-level entry is Exodus 1, because child 0 is its Go chooser.
        // Section index 1 is the second page, and a positive offset shows the location points at
        // the anchor inside that page rather than at its start.
        assertEquals(1, ((otEPubLocation) exodus1).getSectionIndex());
        assertTrue(((otEPubLocation) exodus1).getOffset() > 0);
        assertNull(exodus1.getWordLocation());

        // Looks up at most 10 terms that start with "ri". The only match is "river", counted twice
        // in the indexed text.
        TypedArray2<TermCount> terms = book.getFooterPart().lookup("ri", 10, new CancelToken());
        assertEquals(1, terms.Length());
        assertEquals("river", terms.GetAt(0).getTerm().value);
        assertEquals(2, terms.GetAt(0).getCount());
        // footnote text is left out of the index
        assertEquals(0, book.getFooterPart().lookup("rushes", 10, new CancelToken()).Length());
    }

    @Test
    public void verseIndexListsTheEpubsVerses() throws Exception {
        StringBuilder s = new StringBuilder();
        Book book = TestBooks.inLibrary(); // verse locations resolve their book through the library
        // The range runs from book 1 chapter 1 verse 1 to book 2 chapter 1 verse 2 with both ends
        // included, so the six verses in it come back in order as book.chapter.verse.
        for (otVerseLocation v : book.getHeaderPart().getVerseLocations(new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 1, 0), new otVerseLocation(TestBooks.PRODUCT_ID, 2, 1, 2, 0)))
            s.append(v.getBook()).append('.').append(v.getChapter()).append('.').append(v.getVerseNumber()).append(' ');
        assertEquals("1.1.1 1.1.2 1.2.1 1.2.2 2.1.1 2.1.2 ", s.toString());
    }

    @Test
    public void crossReferenceIsRelatedContentOfItsVerse() throws Exception {
        Book book = TestBooks.inLibrary();
        otVerseLocation gen12 = new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 2, 0);
        // Asks for related content over the single verse Genesis 1:2, with start and end the same.
        // The one item returned is a cross-reference group holding a single reference whose start
        // is Exodus 1:1.
        TypedArray2<IRCContent> content = book.getBodyPart().GetContent(gen12, gen12, TypedArray2.of(Integer.class, 10));
        assertEquals(1, content.Length());
        TypedArray2<ICrossReference> refs = ((ICrossReferencesGroup) content.GetAt(0)).GetReferences();
        assertEquals(1, refs.Length());
        otVerseLocation target = (otVerseLocation) refs.GetAt(0).GetStart();
        assertEquals("2.1.1", target.getBook() + "." + target.getChapter() + "." + target.getVerseNumber());
        // the verse before it has none
        otVerseLocation gen11 = new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 1, 0);
        assertEquals(0, book.getBodyPart().GetContent(gen11, gen11, TypedArray2.of(Integer.class, 10)).Length());
    }

    @Test
    public void epubWithoutProductIdIsRefused() throws Exception {
        // Each test builds in its own subfolder of the installed app folder, so files from other
        // tests cannot affect its checks.
        File dir = new File(TestAppModule.install(), "noid");
        dir.mkdirs();
        Log log = new Log();
        // Rewrites the OPF to drop the dc:identifier element carrying the urn:ot_productid value.
        // With no product id, the builder must report exactly one error naming the output file,
        // and it must write no .otpub.
        File otpub = TestBooks.build(TestBooks.epub(dir, "noid.epub", opf -> opf.replaceAll("<dc:identifier[^>]*>urn:ot_productid:\\d+</dc:identifier>", "")), log);
        assertEquals(1, log.errors.size());
        assertEquals("ERROR: This document has no product id! \"noid.otpub\"", log.errors.get(0));
        assertTrue(log.HasErrors());
        assertFalse(otpub.exists());
    }

    /** An EPUB cut short, as a download that stopped partway leaves it, is refused: no .otpub is written. */
    @Test
    public void epubCutShortIsRefused() throws Exception {
        File dir = new File(TestAppModule.install(), "cut");
        dir.mkdirs();
        byte[] whole = java.nio.file.Files.readAllBytes(TestBooks.epub(dir, "whole.epub", opf -> opf).toPath());
        // the cut falls inside the last file's data, before the zip's directory (its offset is in the zip's last 22 bytes)
        int directory = java.nio.ByteBuffer.wrap(whole, whole.length - 6, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        File epub = new File(dir, "cut.epub");
        // Keeps only the bytes up to 30 short of the directory, so the file ends inside stored
        // data and has neither a directory nor an end record.
        java.nio.file.Files.write(epub.toPath(), java.util.Arrays.copyOf(whole, directory - 30));
        Log log = new Log();
        File otpub = TestBooks.build(epub, log);
        assertEquals(1, log.errors.size());
        assertFalse(otpub.exists());
    }

    /** An EPUB whose zip lists its folders as entries of their own, as zip tools write them, builds too. */
    @Test
    public void epubWithFolderEntriesBuilds() throws Exception {
        File dir = new File(TestAppModule.install(), "folders");
        dir.mkdirs();
        File epub = new File(dir, "folders.epub");
        // Re-zips the plain EPUB entry by entry, writing META-INF/ and OEBPS/ folder entries
        // first. putNextEntry closes the previous entry. transferTo copies only the current
        // entry's bytes, because ZipInputStream reports end of stream at each entry's end.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(TestBooks.epub(dir, "plain.epub", opf -> opf)));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(epub))) {
            out.putNextEntry(new ZipEntry("META-INF/"));
            out.putNextEntry(new ZipEntry("OEBPS/"));
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(e.getName()));
                in.transferTo(out);
            }
        }
        Log log = new Log();
        File otpub = TestBooks.build(epub, log);
        // Comparing with an empty list prints any unexpected messages in the failure output, and
        // reopening the result proves a usable book was written.
        assertEquals(Collections.emptyList(), log.errors);
        assertEquals(TestBooks.PRODUCT_ID, Book.open(new FileItem(otpub)).getBookId());
    }

    @Test
    public void outputNotNamedOtpubIsRefused() throws Exception {
        File dir = new File(TestAppModule.install(), "badname");
        dir.mkdirs();
        Log log = new Log();
        otPubBuilder builder = new otPubBuilder();
        builder.SetDelegate(log);
        // The output name "b.zip" lacks the .otpub ending, so the builder must report that single
        // error and create no file under that name.
        builder.BuildMelvoVioEPubFile(new FileItem(TestBooks.epub(dir, "b.epub", opf -> opf)), new SystemFolder(dir), "b.zip", false, false, null);
        assertEquals(Collections.singletonList("The output ePub file does not end in .otpub"), log.errors);
        assertFalse(new File(dir, "b.zip").exists());
        // a folder that is not made yet lists no files
        assertEquals(0, new SystemFolder(new File(dir, "none")).listFiles().Length());
    }

    /** A spine whose two verse locations start at words 0 and 2 (p = 1 for the Golomb modulus): its verse header reads back. */
    @Test
    public void denseVerseLocationsReadBack() throws Exception {
        File file = new File(TestAppModule.install(), "dense.verses");
        // Builds two verse locations at words 0 and 2 of book 1 chapter 1, numbered verses 1 and
        // 3. Each takes its word as its index.
        OccurrenceNumbersAndBookChapterVerseConvertorBuilder locations = new OccurrenceNumbersAndBookChapterVerseConvertorBuilder();
        for (int word : new int[]{0, 2}) {
            VerseLocation loc = new VerseLocation();
            loc.setReference(1, 1, word + 1);
            loc.setOrder(1, word, 1, word, 0L);
            loc.setIndex(word);
            locations.add(loc);
        }
        // Sets the universe size that the header records; the last verse's end is read back as
        // this value.
        locations.setMaxWordOccurrenceNumber(3);
        RandomAccessFileStream out = new RandomAccessFileStream();
        assertEquals(0, out.Open(new FileItem(file), 1));
        locations.writeToFile(out);
        out.Close();
        RandomAccessFileStream in = new RandomAccessFileStream();
        assertEquals(0, in.Open(new FileItem(file), 0));
        // The stream is closed before any of the index's values are checked, so VerseIndex must
        // read the whole header in its constructor.
        VerseIndex index = new VerseIndex(in);
        in.Close();
        assertTrue(index.valid);
        assertEquals(0, index.getStart(0));
        assertEquals(2, index.getStart(1));
        // A verse ends one word before the next starts: verse 0 starts at 0 and the next verse at
        // 2, so its end is 1.
        assertEquals(1, index.getEnd(0));
        assertEquals(3, index.getEnd(1)); // the last verse ends at the universe size
    }

    /** A dictionary word tagged at two places is found at both under its capitalised form too. */
    @Test
    public void dictionaryWordIsFoundAtEachPlaceUnderItsOtherForm() throws Exception {
        File dir = new File(TestAppModule.install(), "dict");
        SqliteDatabase db = new SqliteDatabase(1);
        // Opens a fresh dictionary index database in its own folder; the builder writes into it
        // directly.
        assertEquals(0, db.open(new SystemFolder(dir).getFileEntry("DictionaryIndex.sqlite", 2), 2));
        otPubDictionaryBuilder builder = otPubDictionaryBuilder.CreateBuilder(db);
        // Tags the same word "lamp" on two sections, at offsets 10 and 20 of section 0. Each call
        // adds index data for that node's location.
        for (int offset : new int[]{10, 20}) {
            otXmlElement section = new otXmlElement("section");
            section.SetAttr("data-dict", "lamp");
            otPubDomNode node = new otPubDomNode(section);
            node.SetLocation(otEPubLocation.create(TestBooks.PRODUCT_ID, 0, offset));
            builder._addDictionaryData(node, "b1");
        }
        // The query asks for upper-case "LAMP", so a count of 2 shows that both places were stored
        // under that form as well.
        IQueryResult found = db.rawQuery("SELECT count(*) FROM dictionary_index WHERE word = 'LAMP'", null);
        assertTrue(found.canStep());
        assertEquals(2, found.getLong(0));
        found.Dispose();
        builder.CloseDatabase();
    }
}
