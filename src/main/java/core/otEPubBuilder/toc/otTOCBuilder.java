/*
 * Builds a table-of-contents index for an EPUB book in a SQLite database. It creates the toc_index
 * table and parses the book's EPUB 3 navigation, or its NCX when that yields nothing. It then
 * inserts one row per entry in depth-first order, taking each entry's location from a separate
 * anchor_index table. Later passes write child counts and derive word counts bottom-up: leaves
 * count words up to the next entry in reading order, and parents add their own span to their
 * children's sum. The entry point closes the TOC database when done, so the public helpers are
 * meant to run before that.
 */
package core.otEPubBuilder.toc;

import core.otBook.location.otEPubWordLocation;

import unnamed.Book;
import unnamed.EpubPublication;
import unnamed.BlockRepository;
import unnamed.ContentsEntry;
import unnamed.ContentsNode;
import unnamed.Epub3Toc;
import unnamed.IQueryResult;
import unnamed.NcxToc;
import unnamed.NodeRef;
import unnamed.OTString;
import unnamed.SqliteDatabase;
import unnamed.TypedArray2;
import unnamed.ValueDictionary;
import unnamed.ValueList;

public class otTOCBuilder {

    //region static public functions
    ///	<summary> Generates a Table of Contents from an epub (epub3 TOC, falling back to NCX) and indexes the results in the TOC table. </summary>
    static public void BuildTOCFromEPub(Book epubBook, SqliteDatabase tocDB, SqliteDatabase anchorDB) {
        // Empty TOC
        tocDB.notificationsEnabled = false;
        tocDB.isOpen();
        // Only id, parent_id, title, file_index and the location columns are set at insert time;
        // num_children and word_count are filled by the later passes, and block_id and word_id
        // stay NULL when an anchor has no word location.
        tocDB.clearStatementByText("CREATE TABLE toc_index(id INTEGER PRIMARY KEY, parent_id INTEGER, " +
                "title VARCHAR, file_index INTEGER, file_offset INTEGER, num_children INTEGER, anchor TEXT, block_id INTEGER, word_id INTEGER, word_count INTEGER)");
        // The parent_id index serves the per-parent COUNT, SUM and EXISTS lookups made by
        // SetTOCChildrenCounts and ComputeTOCLengths.
        tocDB.clearStatementByText("CREATE INDEX parent_index ON toc_index (parent_id)");

        // EPUB 3 navigation is preferred; the NCX parser runs only when this returns null, and if
        // both fail the table is left empty.
        ContentsNode controller = Epub3Toc.parseEpub3Toc(epubBook);
        if(controller==null)
            controller = NcxToc.parseNcxToc(epubBook);

        if(controller!=null) {
            // -1 marks the top level: any parent_id of zero or less is stored as NULL.
            AddTocLocationsFromControllerToIndex(epubBook, controller, -1, tocDB, anchorDB);
            // Both passes need every row already inserted, because they read the parent links
            // written by the insert step.
            SetTOCChildrenCounts(tocDB);
            ComputeTOCLengths(tocDB, epubBook);
        }

        // Folding the write-ahead log into the main file and switching to DELETE journaling leaves
        // the database as a single file when it is closed.
        tocDB.checkpointWal();
        tocDB.executeQuery("PRAGMA journal_mode=DELETE", (ValueList)null);
        tocDB.close();
    }
    //endregion

    //region static helper functions
    ///	<summary> Sets num_children for toc rows based on parent_id in table </summary>
    public static void SetTOCChildrenCounts(SqliteDatabase tocDB) {
        IQueryResult tocIndexRows = null;
        IQueryResult childCountRows = null;

        OTString getTocIndexesSql = new OTString("SELECT id FROM toc_index");

        tocDB.isOpen();
        // Each TOC id is read in turn, and a separate count query runs for it while this result is
        // still open.
        tocIndexRows = tocDB.queryByRef(getTocIndexesSql);
        try {
            if (tocIndexRows != null) {
                while (tocIndexRows.canStep()) {
                    long tocIndex = tocIndexRows.getLong(0);
                    // The id is formatted into the SQL text as a decimal number.
                    String getCountOfChildEntriesSqlFormat = "SELECT COUNT(id) FROM toc_index WHERE parent_id = %1$d"; // 1$ = ParentTocId
                    OTString getCountOfChildEntriesSql = OTString.format(getCountOfChildEntriesSqlFormat, tocIndex);
                    childCountRows = tocDB.rawQuery(getCountOfChildEntriesSql.value, null);

                    try {
                        if (childCountRows != null) {
                            // COUNT always yields one row, so entries without children get
                            // num_children 0 rather than NULL.
                            if (childCountRows.canStep()) {
                                long countOfChildEntries = childCountRows.getLong(0);

                                String setNumChildrenSQLFormat = "UPDATE toc_index SET num_children = %1$d WHERE id = %2$d";
                                OTString setNumChildrenSQL = OTString.format(setNumChildrenSQLFormat, countOfChildEntries, tocIndex);
                                tocDB.executeQuery(setNumChildrenSQL.value, null);
                            }
                        }
                    } finally {
                        // Each per-entry result is disposed before the outer loop steps to the
                        // next id.
                        if (childCountRows != null)
                            childCountRows.Dispose();
                    }
                }
            }
        } finally {
            if (tocIndexRows != null)
                tocIndexRows.Dispose();
        }
        tocDB.checkpointWal();
    }

    /**
     * Returns the number of words from an entry's (block_id, word_id) up to the next entry in
     * reading order, or up to the end of the book when no entry follows. It returns -1 when the id
     * has no row.
     */
    public static long _getWordCountToNextEntry(long id, SqliteDatabase tocDB, Book epubBook) {
        long wordCount = -1;

        BlockRepository document = epubBook.getSidePart();
        IQueryResult queryResult = null;
        long block_id;
        long word_id;
        String tocEntrySql = "SELECT block_id, word_id FROM toc_index WHERE id = %1$d";
        queryResult = tocDB.queryByRef(OTString.format(tocEntrySql, id));
        try {
            if (queryResult != null) {
                if (queryResult.hasRow()) {
                    block_id = queryResult.getLong(0);
                    word_id = queryResult.getLong(1);
                    otEPubWordLocation wordStartLocation = otEPubWordLocation.create(epubBook.getBookId(), block_id, word_id);

                    // The next entry is the smallest (block_id, word_id) pair strictly after this
                    // one: a greater word in the same block, or any later block. With entries at
                    // (3,10), (3,40) and (5,0), the entry at (3,10) is followed by (3,40), and the
                    // entry at (3,40) is followed by (5,0).
                    String nextTocEntrySql = "SELECT block_id, word_id FROM toc_index                                                                WHERE (block_id = %1$d AND word_id > %2$d) OR block_id > %3$d                                                                ORDER BY block_id ASC, word_id ASC LIMIT 1";
                    IQueryResult nextQueryResult = tocDB.queryByRef(OTString.format(nextTocEntrySql, block_id, word_id, block_id));
                    try {
                        if (nextQueryResult != null && nextQueryResult.hasRow()) {
                            long next_block_id = nextQueryResult.getLong(0);
                            long next_word_id = nextQueryResult.getLong(1);

                            otEPubWordLocation wordNextLocation = otEPubWordLocation.create(epubBook.getBookId(), next_block_id, next_word_id);
                            wordCount = document.getWordCountBetween(wordStartLocation, wordNextLocation);
                            wordCount--; // dont count the end word
                        } else {
                            // The last entry in reading order counts every word from its start to
                            // the end of the book.
                            wordCount = document.countWordsFrom(wordStartLocation);
                        }
                    } finally {
                        if(nextQueryResult != null)
                            nextQueryResult.Dispose();
                    }
                }
            }
        } finally {
            if(queryResult != null)
                queryResult.Dispose();
        }


        return wordCount;
    }

    ///	<summary> Compute word count for TOC entries and insert into index </summary>
    public static void ComputeTOCLengths(SqliteDatabase tocDB, Book epubBook) {
        BlockRepository document = epubBook.getSidePart();
        // A leaf is a row that no other row names as its parent; each leaf's count is just its own
        // span.
        IQueryResult getLeafNodesQuery = tocDB.rawQuery("SELECT id FROM toc_index t1 WHERE NOT EXISTS (SELECT id FROM toc_index WHERE parent_id = t1.id)", null);

        try {
            while(getLeafNodesQuery != null && getLeafNodesQuery.canStep()) {
                long tocEntryId = getLeafNodesQuery.getLong(0);

                long wordCount = _getWordCountToNextEntry(tocEntryId, tocDB, epubBook);

                String updateSql = "UPDATE toc_index SET word_count = %1$lli WHERE id = %2$lli";
                tocDB.executeStatementByRef(OTString.formatted(updateSql, wordCount, tocEntryId));

            }
        }
        finally {
            if(getLeafNodesQuery != null)
                getLeafNodesQuery.Dispose();
        }

        // Selects parents that have no count yet but whose children all have one, so each query
        // result is the next level that is ready to be summed.
        OTString nextEntrySql = new OTString("SELECT id FROM toc_index t1 WHERE word_count IS NULL                                                         AND EXISTS (SELECT * FROM toc_index WHERE parent_id = t1.id) AND NOT EXISTS (SELECT * FROM toc_index WHERE parent_id = t1.id AND word_count IS NULL)");
        IQueryResult nextEntryQuery = tocDB.queryByRef(nextEntrySql);
        // Each batch writes counts that make the next level of parents eligible, so the query is
        // re-run until no row qualifies. For chapter, then section, then leaf, the first round
        // fills the sections and the second fills the chapters.
        while (nextEntryQuery.canStep())
        {
            do {
                long tocEntryId = nextEntryQuery.getLong(0);

                // The parent's own span reaches the next entry of any level, so it covers only the
                // text before whatever entry follows it. If that span is 50 words and the children
                // hold 400 and 500, then 950 is stored.
                long wordCount = _getWordCountToNextEntry(tocEntryId, tocDB, epubBook);

                // The children's counts are all set here, because the selecting query excludes
                // parents with any child still NULL.
                OTString summedEntrySql = OTString.format("SELECT SUM(word_count) FROM toc_index WHERE parent_id = %1$d", tocEntryId);
                IQueryResult summedEntryQuery = tocDB.queryByRef(summedEntrySql);
                try {
                    if (summedEntryQuery != null) {
                        if (summedEntryQuery.hasRow()) {
                            long summedCounts = summedEntryQuery.getLong(0);
                            wordCount += summedCounts;
                        }
                    }
                } finally {
                    if(summedEntryQuery != null)
                        summedEntryQuery.Dispose();
                }

                String updateSql = "UPDATE toc_index SET word_count = %1$lli WHERE id = %2$lli";
                tocDB.executeStatementByRef(OTString.formatted(updateSql, wordCount, tocEntryId));

            } while (nextEntryQuery.canStep());

            // The result is disposed before the same SQL is run again to pick up the parents that
            // have just become eligible.
            nextEntryQuery.Dispose();

            nextEntryQuery = tocDB.queryByRef(nextEntrySql);
        }

        // The last query found no rows, but it still has to be disposed.
        nextEntryQuery.Dispose();
    }

    ///	<summary> Computes a book location and inserts into controller </summary>
    public static void AddTocLocationsFromControllerToIndex(Book epubBook, ContentsNode controller, long parent_id, SqliteDatabase tocDB, SqliteDatabase anchorDB) {
        // Recurses depth-first, so each parent's row is inserted before its children and its new
        // row id is passed down as their parent_id. A null or empty child list ends the recursion.
        TypedArray2<ContentsEntry> children = controller.getChildren();
        if (children != null && children.Length() != 0) {

            EpubPublication book = epubBook.getPackage();

            int childCount = children.Length();
            for (int i = 0; i < childCount; i++) {
                ContentsNode entry = (ContentsNode)children.GetAt(i);
                ValueDictionary insertArgs = new ValueDictionary();
                // The top-level call passes -1, so top-level rows get a NULL parent_id.
                if (parent_id > 0) {
                    insertArgs.putLong("parent_id", parent_id);
                } else {
                    insertArgs.putNull("parent_id");
                }
                insertArgs.putText("title", entry.GetTitle());

                String filePath = entry.href;

                // The page's id becomes file_index and is used as the file key for the anchor
                // lookup.
                NodeRef page = book.findPage(book.resolveHref(filePath));
                OTString anchor = OTString.fromString(filePath);

                // check for anchors
                int anchorLoc = anchor.indexOfFrom(0, '#');
                if (anchorLoc >= 0) {
                    anchor = anchor.substring2(anchorLoc + 1, anchor.value.length());
                }

                String anchorIndexQuery = String.format("SELECT file_offset, block_id, word_id FROM anchor_index WHERE file_index=? AND anchor_id=?");
                ValueList args = ValueList.fromLong(page.getId());
                args.appendString(anchor.value);


                // Both values are bound as parameters: the page id as file_index and the anchor
                // text as anchor_id.
                IQueryResult queryResult = anchorDB.rawQuery(anchorIndexQuery, args);

                try {
                    // file_index is stored even when no anchor row is found.
                    insertArgs.putLong("file_index", page.getId());
                    // Step onto the anchor's row first; without one the location columns stay NULL.
                    if (queryResult != null && queryResult.hasRow()) {
                    insertArgs.putLong("file_offset", queryResult.getLong(0));
                    // Block ids start at 1: an anchor without one (read as 0) gives no word location.
                    if (queryResult.getLong(1) > 0) {
                    insertArgs.putLong("block_id", queryResult.getLong(1));
                    insertArgs.putLong("word_id", queryResult.getLong(2));
                    }
                    }

                    // The anchor column is written only when the href had a fragment, so
                    // whole-file entries keep it NULL.
                    if (anchorLoc >= 0) {
                        insertArgs.putText("anchor", anchor.value);
                    }
                } finally {
                    if(queryResult != null)
                        queryResult.Dispose();
                }

                // The id of the new row becomes the parent id for this entry's own children.
                long newEntryId = tocDB.insertRow("toc_index", insertArgs);
                AddTocLocationsFromControllerToIndex(epubBook, entry, newEntryId, tocDB, anchorDB);
            }
        }
    }
    //endregion
}
