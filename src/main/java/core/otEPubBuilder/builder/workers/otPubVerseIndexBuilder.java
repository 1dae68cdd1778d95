/*
 * Records where each book, chapter and verse begins in three SQLite tables: verse rows point to
 * chapter rows through chapter_id, and chapter rows point to book rows through book_id.
 * CreateBuilder creates the tables and their indexes. AddVerseDataFromDom then walks each spine's
 * body, counting words with a QueryParser2 that calls back into this object, so each row stores
 * the block id and in-block word position of its data-verse element. Book and chapter rows are
 * written only when the book or chapter changes from the previous verse, and that previous verse
 * carries over from one spine to the next. CloseDatabase sets the journal mode to DELETE and
 * closes the database.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otVerseLocation;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.AttributeMap;
import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.IQueryResult;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.QueryParser2;
import unnamed.SortableList;
import unnamed.SqliteDatabase;
import unnamed.StringUtil;
import unnamed.ValueDictionary;
import unnamed.ValueList;
import unnamed.WordBreakListener;

public class otPubVerseIndexBuilder extends ComparableObject implements WordBreakListener {
    private SqliteDatabase mDb;
    private QueryParser2 mWordTagger;
    /**
     * Number of words ended so far in the current block, which is the position of the next word:
     * -1 at the start of a spine and 0 at each data-block_id element.
     */
    private long mCurrentWordCount;
    /**
     * -1 until a data-block_id element is seen in the spine; rows written before that store -1.
     */
    private long mCurrentBlockId;
    /**
     * Set from Book.isRightToLeft in CreateBuilder. When true, an existing book or chapter row for
     * the same spine is reused instead of inserting another.
     */
    private boolean mForceCanonical;
    /**
     * Last verse written, compared with the next one to decide whether new book and chapter rows
     * are needed; it is not reset between spines.
     */
    private otVerseLocation mPrevVerseForBuildingVerseIndex;
    /**
     * Row ids written into new rows as parent links; -1 means no row yet.
     */
    private long mCurrentBookRowIdForBuildingVerseIndex; // for building verse index
    private long mCurrentChapterRowIdForBuildingVerseIndex; // for building verse index

    ///////////////////////////////
    //////////// Index Db
    ///////////////////////////////

    public static otPubVerseIndexBuilder CreateBuilder(SqliteDatabase db, Book bookRecord) {
        otPubVerseIndexBuilder rv;

        db.notificationsEnabled = false;
        db.isOpen();

        // Every table stores spine_id, and the lookup indexes pair it with the parent row id or
        // with book, chapter and verse.
        db.clearStatementByText("CREATE TABLE book_index(id INTEGER PRIMARY KEY, file_io_location INTEGER, book INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR)");
        db.clearStatementByText("CREATE INDEX book_spine_index ON book_index (spine_id)");
        db.clearStatementByText("CREATE TABLE chapter_index(id INTEGER PRIMARY KEY, book_id INTEGER, file_io_location INTEGER, book INTEGER, chapter INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR)");
        db.clearStatementByText("CREATE INDEX chapter_spine_index ON chapter_index (spine_id, book_id)");
        db.clearStatementByText("CREATE TABLE verse_index(id INTEGER PRIMARY KEY, chapter_id INTEGER, file_io_location INTEGER, book INTEGER, chapter INTEGER, verse INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR)");
        db.clearStatementByText("CREATE INDEX verse_spine_index ON verse_index (spine_id, chapter_id)");
        db.clearStatementByText("CREATE INDEX location_index ON verse_index (file_io_location)");
        db.clearStatementByText("CREATE INDEX block_id_index ON verse_index (block_id)");
        db.clearStatementByText("CREATE INDEX bcv_index ON verse_index (book, chapter, verse, spine_id)");
        db.clearStatementByText("CREATE INDEX spine_index ON verse_index (spine_id)");

        db.checkpointWal();

        rv = new otPubVerseIndexBuilder(db);
        // The only place mForceCanonical is set.
        rv.mForceCanonical = bookRecord.isRightToLeft();
        return rv;
    }

    public otPubVerseIndexBuilder(SqliteDatabase aDb) {
        mDb = aDb;

        mWordTagger = null;
        mCurrentWordCount = 0;
        mCurrentBlockId = -1;
        mForceCanonical = false;

        mPrevVerseForBuildingVerseIndex = null;
        mCurrentBookRowIdForBuildingVerseIndex = -1;
        mCurrentChapterRowIdForBuildingVerseIndex = -1;
    }

    public SqliteDatabase GetDatabase() {
        return mDb;
    }


    /**
     * Sets journal mode to DELETE before closing and drops the reference, so a second call does
     * nothing.
     */
    public void CloseDatabase() {
        if (mDb != null) {
            mDb.executeQuery("PRAGMA journal_mode=DELETE", (ValueList) null);
            mDb.close();
            mDb = null;
        }
    }

    /**
     * Starts a fresh parser and resets the block and word counters, then walks the body child of
     * the given node. The previous verse and the book and chapter row ids from earlier calls are
     * kept.
     */
    public void AddVerseDataFromDom(otPubDomNode body, String currentSpineId) {
        mWordTagger = null;
        mWordTagger = new QueryParser2();
        mWordTagger.setListener(this);
        mWordTagger.begin();
        mCurrentBlockId = -1;
        mCurrentWordCount = -1;
        _addVerseData(otPubDomNode.GetFirstChildWithName(body, "body"), currentSpineId);
    }

    // Doubles single quotes so the text can sit inside an SQL string literal
    private static String _quoteSqlText(String text) {
        // Example: it's becomes it''s; null stays null.
        return (text != null) ? text.replace("'", "''") : null;
    }

    /**
     * Handles each element's attributes before its children, so the word count at a data-verse
     * element equals the words that precede it in its block.
     */
    public void _addVerseData(otPubDomNode node, String currentSpineId) {
        otXmlNode wrappedSaxNode = node.GetNode();
        if (wrappedSaxNode instanceof otXmlTextNode) {
            OTString text = new OTString(wrappedSaxNode.GetText());
            // Parsed without an attribute map; DidEndWordAtOffsetInString counts each word the
            // parser ends.
            mWordTagger.parse(text);
        } else if (wrappedSaxNode instanceof otXmlElement) {
            otXmlElement e = ComparableObject.asType(wrappedSaxNode, otXmlElement.class);
            if (otPubBuilder.IsWordBreakElement(e)) {
                // Keep reporting word breaks to be sure we don't lose any word over
                //   that won't be distributed to any blocks
                mWordTagger.end();
                mWordTagger.begin();
            }

            // Handled before data-verse, so a verse on the element that starts a block is recorded
            // at word 0 of that block.
            if (e.GetAttr("data-block_id") != null) {
                mCurrentBlockId = StringUtil.parseLeadingLong(OTString.fromString(e.GetAttr("data-block_id")).value);
                mCurrentWordCount = 0;
            }

            if (e.GetAttr("data-verse") != null) {
                OTString verserefAtt = OTString.fromString(e.GetAttr("data-verse"));
                otVerseLocation verseRef = otVerseLocation.parse(verserefAtt);
                // A data-verse that doesn't parse stops the build with an exception that quotes
                // the value.
                if (verseRef == null) {
                    throw new otEPubBuilderException(String.format("Invalid Verse in data-verse attribute: %1$s", verserefAtt.value));
                }

                // Its packed form is stored as file_io_location in every row written for this
                // verse.
                otEPubLocation location = node.GetLocation().getPhysicalLocation();

                // A book row is written only for book numbers above 0, and only when the book
                // differs from the previous verse's. A new book also clears the chapter row id so
                // that a chapter row follows.
                if ((verseRef.getBook() > 0) &&
                        ((mPrevVerseForBuildingVerseIndex == null) || (verseRef.getBook() != mPrevVerseForBuildingVerseIndex.getBook()))) {
                    boolean _needs_to_write_bookidx = true;
                    // Looks up an existing row for this book and spine, with the spine id escaped
                    // for the SQL literal; the result is disposed even if reading it throws.
                    if (mForceCanonical) {
                        OTString queryStmt = OTString.format("SELECT id FROM book_index WHERE book=%1$d AND spine_id='%2$s'", verseRef.getBook(), _quoteSqlText(currentSpineId));
                        IQueryResult selectResults = mDb.queryByRef(queryStmt);
                        try {
                            if ((selectResults != null) && selectResults.hasRow()) {
                                mCurrentBookRowIdForBuildingVerseIndex = selectResults.getLong(0);
                                _needs_to_write_bookidx = false;
                            }
                        } finally {
                            if (selectResults != null) {
                                selectResults.Dispose();
                            }
                        }
                    }
                    if (_needs_to_write_bookidx) {
                        ValueDictionary entry = new ValueDictionary();
                        entry.putLong("file_io_location", location.getPacked());
                        entry.putLong("book", verseRef.getBook());
                        entry.putLong("block_id", mCurrentBlockId);
                        entry.putLong("word_in_block", mCurrentWordCount);
                        entry.putText("spine_id", currentSpineId);
                        mCurrentBookRowIdForBuildingVerseIndex = mDb.insertRow("book_index", entry);
                    }
                    mCurrentChapterRowIdForBuildingVerseIndex = -1;
                }

                // A chapter row is needed on the first verse, after a new book, or when the book
                // or chapter changes. Example: going from 1:31 to 2:1 in the same book writes one
                // chapter row and one verse row.
                if ((mPrevVerseForBuildingVerseIndex == null) || (mCurrentChapterRowIdForBuildingVerseIndex < 0) ||
                        (verseRef.getBook() != mPrevVerseForBuildingVerseIndex.getBook()) ||
                        (verseRef.getChapter() != mPrevVerseForBuildingVerseIndex.getChapter())) {
                    boolean _needs_to_write_chapteridx = true;
                    if (mForceCanonical) {
                        OTString queryStmt = OTString.format("SELECT id FROM chapter_index WHERE book=%1$d AND chapter=%2$d AND spine_id='%3$s'", verseRef.getBook(), verseRef.getChapter(), _quoteSqlText(currentSpineId));
                        IQueryResult selectResults = mDb.queryByRef(queryStmt);
                        try {
                            if ((selectResults != null) && selectResults.hasRow()) {
                                mCurrentChapterRowIdForBuildingVerseIndex = selectResults.getLong(0);
                                _needs_to_write_chapteridx = false;
                            }
                        } finally {
                            if (selectResults != null) {
                                selectResults.Dispose();
                            }
                        }
                    }
                    if (_needs_to_write_chapteridx) {
                        ValueDictionary entry = new ValueDictionary();
                        // -1 when no book row exists yet, for example when every verse so far has
                        // book 0.
                        entry.putLong("book_id", mCurrentBookRowIdForBuildingVerseIndex);
                        entry.putLong("file_io_location", location.getPacked());
                        entry.putLong("book", verseRef.getBook());
                        entry.putLong("chapter", verseRef.getChapter());
                        entry.putLong("block_id", mCurrentBlockId);
                        entry.putLong("word_in_block", mCurrentWordCount);
                        entry.putText("spine_id", currentSpineId);
                        mCurrentChapterRowIdForBuildingVerseIndex = mDb.insertRow("chapter_index", entry);
                    }
                }

                // A verse row is written for every data-verse element and points at the current
                // chapter row.
                ValueDictionary verseEntry = new ValueDictionary();
                verseEntry.putLong("chapter_id", mCurrentChapterRowIdForBuildingVerseIndex);
                verseEntry.putLong("file_io_location", location.getPacked());
                verseEntry.putLong("book", verseRef.getBook());
                verseEntry.putLong("chapter", verseRef.getChapter());
                verseEntry.putLong("verse", verseRef.getVerseNumber());
                verseEntry.putLong("block_id", mCurrentBlockId);
                verseEntry.putLong("word_in_block", mCurrentWordCount);
                verseEntry.putText("spine_id", currentSpineId);
                mDb.insertRow("verse_index", verseEntry);

                mPrevVerseForBuildingVerseIndex = null;;
                mPrevVerseForBuildingVerseIndex = verseRef;
            } // end data-verse attribute checks

            // recurse
            PcList<otPubDomNode> children = node.GetChildren();
            int num_children = 0;
            if (children != null) {
                num_children = children.size();
            }
            for (int i = 0; i < num_children; i += 1) {
                otPubDomNode childNode = children.getAt(i);
                _addVerseData(childNode, currentSpineId);
            }
        }
    }

    ///////////////////////////////
    //////////// QueryParser2 Delegate
    ///////////////////////////////

    @Override
    public void DidStartWordAtOffsetInString(QueryParser2 sender, int ofs, OTString str, AttributeMap options) {

    }

    @Override
    public boolean DidFindTextInWordAtOffsetInString(QueryParser2 sender, OTString textSoFar, int ofs, OTString wordStr, AttributeMap options) {
        // Accepts all text, so every word is counted.
        return true;
    }

    @Override
    public void DidFindPunctuationAtOffsetInString(QueryParser2 sender, OTString textSoFar, int ofs, OTString wordStr, AttributeMap options) {

    }

    @Override
    public void DidFindWhitespaceAtOffsetInString(QueryParser2 sender, OTString textSoFar, int ofs, OTString wordStr, AttributeMap options) {

    }

    @Override
    public String TextForDecryptWordId(QueryParser2 sender, int wordID, OTString wordStr, AttributeMap decryptOptions) {
        return null;
    }

    @Override
    public void DidEndWordAtOffsetInString(QueryParser2 sender, OTString textSoFar, int ofs, OTString wordStr, SortableList<AttributeMap> quotes) {
        // Only the count matters here; it becomes word_in_block for rows written later in the same
        // block.
        mCurrentWordCount += 1;
    }

    ///////////////////////////////

    public boolean HasApocryphaBooks() {
        // check if the books include apocryphal books (IDs between 67 and 93)
        boolean hasApocryphalBooks = false;
        // Searches verse rows of every spine; a single matching row is enough, and the result is
        // disposed in the finally block.
        IQueryResult result = mDb.rawQuery("SELECT * FROM verse_index WHERE book BETWEEN 67 AND 93", null);
        try {
            if ((result != null) && result.canStep()) {
                hasApocryphalBooks = true;
            }
        } finally {
            if (result != null) {
                result.Dispose();
            }
        }

        return hasApocryphalBooks;
    }
}
