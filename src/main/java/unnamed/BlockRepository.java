/*
 * Looks up text blocks in the book database through one shared EpubDatabase, by row id, hash,
 * spine-item position or physical location, and runs aggregate queries over block word counts.
 * Each lookup builds a SQL fragment or statement, passes it to manager.Query or manager.GetEntity,
 * and hands a static reader that steps the returned rows and wraps row ids as Block objects. The
 * word-location helpers walk the blocks that share one spine group in row-id order, using up each
 * block's word_count until a requested word offset falls inside a block. The constructor requires
 * a non-null manager, which every instance method then uses.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

/**
 Provides access to text content blocks in our archive
 <p>
 Additional functions support searching for matching start/ending points for related content anchors
 </p>
 */
public final class BlockRepository extends ComparableObject
{
    // properties
    /** Data source. */
    public EpubDatabase manager;


    // construction
    public BlockRepository(EpubDatabase manager)
    {
        // Rejected up front because every instance query below goes through this manager.
        if (manager == null)
            throw new otArgumentNullException("manager");

        this.manager = manager;
        manager.onHitCount(5);
    }


    // data
    public final Block getById(long blockId)
    {
        // The id is looked up in the block table, and blockFromId wraps the found id as a Block on
        // the same database.
        return manager.GetEntity(Block.tableName(), blockId, BlockRepository::blockFromId);
    }

    private static Block blockFromId(Long id, EntityDatabase context)
    {
        return Block.fromCursor(id, context);
    }

    public final Block getByHash(String hash)
    {
        // The hash is bound as a parameter rather than formatted into the SQL text; only a single
        // entity is returned even if several rows match.
        return manager.GetEntity(Block.tableName(), String.format("%1$s = ?", "hash"), BindArguments.of(new Object[]{hash}), BlockRepository::blockById);
    }

    private static Block blockById(Long id, EntityDatabase context)
    {
        return Block.fromCursor(id, context);
    }

    public final IndexedIterable<Block> findByHash(String hash)
    {
        // Unlike getByHash, this collects every matching row id.
        LongBlockData results = manager.Query(
            Block.tableName(),
            String.format("%1$s = ?", "hash"),
            BindArguments.of(new Object[]{hash}));
        TypedList<Block> blocks = new TypedList<>(Block.class);
        for (int i = 0; i < results.size(); i++) {
            // Each id becomes its own Block on the shared manager; no matches give an empty list.
            blocks.Append(Block.fromCursor(results.getLong(i), manager));
        }
        return blocks;
    }

    public final Block getByOrdinal(NodeRef node)
    {
        // LIMIT ?,1 skips node.getId() spine rows and keeps the next one, so an id of 2 selects
        // the third spine row; the outer query then returns the row ids of blocks in that spine
        // item.
        String prepared = String.format(
            // first block belonging to the spine item at the given ordinal
            "        SELECT rowid" +
                "         FROM %1$s" +
                "         WHERE %2$s=(SELECT rowid FROM %3$s LIMIT ?,1)" +
                "     ",
            Block.tableName(),
            "spine_item_id",
            SpineItem.tableName());
        return manager.Query(prepared, BindArguments.of(new Object[]{node.getId()}), BlockRepository::blockFromRow);
    }

    private static Block blockFromRow(EntityDatabase context,
                                      RowReader row)
    {
        // Only the first returned row is used; no reader or no rows gives null.
        if((row != null) && row.step())
            return Block.fromCursor(row.getInt64(0), context);

        return null;
    }

    /** The block at a physical location: the last one that starts at or before it. */
    public final Block getBlock(otEPubLocation location)
    {
        return getLastBlockAt(location);
    }

    public final Block getLastBlockAt(otEPubLocation location)
    {
        if (location == null)
            return null;

        // Location sections count from zero while spine_item_id counts from one, so section 0 maps
        // to spine item 1.
        long spineItemId = location.getSectionIndex() + 1;
        // max(rowid) over the criteria picks the highest-id block in this spine item that starts
        // at or before the offset; if none qualifies, COALESCE falls back to the spine item's
        // lowest-id block. Example: blocks 10, 11, 12 starting at offsets 0, 120, 300 and an
        // offset of 200 give block 11.
        String defaultId = String.format("COALESCE(max(rowid),(SELECT min(rowid) FROM blocks WHERE %1$s=%2$d))",
            "spine_item_id", spineItemId);
        String criteria = String.format("%1$s=%2$d AND %3$s<=%4$d",
            "spine_item_id", spineItemId,
            "spine_item_offset", location.getOffset());
        return manager.Query(defaultId, Block.tableName(), criteria, null, BlockRepository::blockFromLastRow);
    }

    private static Block blockFromLastRow(EntityDatabase context,
                                          RowReader row)
    {
        if ((row == null) || !row.step())
            return null;

        long id = row.getInt64(0);
        // A zero id is treated as no match, so the caller gets null rather than a Block for id 0.
        if (id == 0)
            return null;

        return new Block(id, context);
    }

    public final long getTotalWordCount()
    {
        // The sum runs over every block row, and ScalarInt64 reads the single aggregate value.
        String total = String.format("SUM(%1$s)", "word_count");
        return manager.Query(total, Block.tableName(), SqliteDataContext.ScalarInt64);
    }

    public final TypedArray2<Block> findInRange(long first, long last)
    {
        // BETWEEN includes both bounds; first greater than last matches nothing and yields an
        // empty array.
        final String search = String.format("SELECT rowid FROM %1$s WHERE rowid BETWEEN %2$d AND %3$d",
            Block.tableName(), first, last);
        return manager.Query(search, BlockRepository::readBlocks);
    }

    private static TypedArray2<Block> readBlocks(EntityDatabase context, RowReader row)
    {
        final TypedList<Block> blocks = new TypedList<>(Block.class);
        while ((row != null) && row.step())
            blocks.Append(new Block(row.getInt64(0), context));

        return blocks.ToArray();
    }

    public final long countWordsBetween(VerseKey lowerKey, VerseKey upperKey)
    {
        return getWordCountBetween(lowerKey, upperKey);
    }

    /**
     * The key's book number is matched against block row ids, and its chapter is used as a word
     * count inside that block. The sign of the result follows the order of the two keys.
     */
    public final long getWordCountBetween(VerseKey lowerKey, VerseKey upperKey)
    {
        // The exception names are "start" and "end", not the parameter names.
        if (lowerKey == null)
            throw new otArgumentNullException("start");
        if (upperKey == null)
            throw new otArgumentNullException("end");

        String wordSum, scope;
        long lowerBook = lowerKey.getBook();
        long lowerChapter = lowerKey.getChapter();
        long upperBook = upperKey.getBook();
        long upperChapter = upperKey.getChapter();
        if (lowerBook == upperBook)
        {
            // Same book: no SUM is taken and the value is just the chapter span plus one, e.g.
            // chapters 3 to 5 give 3, returned for the row whose id is that book.
            wordSum = String.format("%1$d - %2$d +1", upperChapter, lowerChapter);
            scope = String.format("rowid = %1$d", lowerBook);
        }
        else if (lowerBook < upperBook)
        {
            // Rows between the two books count fully, the lower row counts what remains after
            // lowerChapter, and the upper row counts upperChapter + 1. Example: book 2 chapter 10
            // to book 4 chapter 5 with counts 100, 80, 60 gives 90 + 80 + 6 = 176.
            wordSum = String.format("SUM(CASE rowid " +
                        "            WHEN %1$d THEN %5$s-%2$d " +
                        "            WHEN %3$d THEN %4$d +1  /*adding here addresses end of spine*/ " +
                        "            ELSE %5$s END)",
                lowerBook, lowerChapter, upperBook, upperChapter, "word_count");
            scope = String.format("rowid BETWEEN %1$d AND %2$d", lowerBook, upperBook);
        }
        else
        {
            // Reversed keys negate each part, and the range is rewritten low-to-high. Example:
            // book 4 chapter 5 back to book 2 chapter 10 with counts 100, 80, 60 gives -5 - 80 -
            // 89 = -174.
            wordSum = String.format("SUM(CASE rowid " +
                        "            WHEN %1$d THEN -%2$d " +
                        "            WHEN %3$d THEN -(%5$s-%4$d) +1 " +
                        "            ELSE -%5$s END)",
                lowerBook, lowerChapter, upperBook, upperChapter, "word_count");
            scope = String.format("rowid BETWEEN %2$d AND %1$d", lowerBook, upperBook);
        }
        return manager.Query(wordSum, Block.tableName(), scope, null, SqliteDataContext.ScalarInt64);
    }

    public final long countWordsFrom(otEPubWordLocation wordLocation)
    {
        // -1 is the failure value for a null location, a location from another product, or a
        // missing start block.
        if (wordLocation == null)
            return -1;
        if (wordLocation.getProductId() != Metadata2.getProductId(manager))
            return -1;
        String spineItemId = "spine_item_id";
        String rowId = "rowid";
        // Here the word location's book is used as a block id, so a block must exist under that id
        // before counting.
        if (getById(wordLocation.getBook()) == null)
        {
            otLogger.Instance().LogWarning(String.format("Failed to get block element for ID %d in product %d",
                wordLocation.getBook(), wordLocation.getProductId()));
            return -1;
        }
        String blocks = Block.tableName();
        String spine = SpineItem.tableName();
        String ordinal = SpineItem.getSpineTableName();
        // Sums the words from the start block to the end of its spine group, which is every block
        // with the same ordinal column value at or after it. The start block contributes only the
        // words after wordIndex. Example: start block 7 at word 20, with blocks 7 and 8 holding 50
        // and 30 words, gives 30 + 30 = 60.
        String queryForm = "        SELECT SUM(CASE %1$s.%3$s WHEN %6$d THEN word_count-%7$d ELSE word_count END)" +
            "         FROM %1$s,%2$s ON %2$s.%3$s = %4$s" +
            "         WHERE %1$s.%3$s >= %6$d" +
            "           AND %5$s = (SELECT %5$s FROM %2$s,%1$s ON %2$s.%3$s=%4$s AND %1$s.%3$s=%6$d)" +
            "     ";
        String prepared = String.format(queryForm,
                blocks, spine, rowId, spineItemId, ordinal, wordLocation.getBook(), wordLocation.wordIndex);
        return manager.Query(prepared, BlockRepository::readWordCountRow);
    }

    private static Long readWordCountRow(EntityDatabase context, RowReader row)
    {
        if((row != null) && row.step())
            return row.getInt64(0);
        
        // No row yields -1, the same failure value used by countWordsFrom.
        return -1L;
    }

    public final otEPubWordLocation offsetLocation(otEPubWordLocation startLocation, long offset)
    {
        return offsetLocation(manager, startLocation, offset);
    }

    /**
     * Returns null for a missing context or location, or for a location from another product, and
     * returns the start unchanged for a zero offset. Positive offsets read blocks from the start
     * block onward, negative ones read back from it in descending id order, and both stay within
     * the start block's spine group.
     */
    public static otEPubWordLocation offsetLocation(EntityDatabase context, otEPubWordLocation startLocation, long offset)
    {
        if ((context == null) || (startLocation == null))
            return null;

        if (startLocation.getProductId() != Metadata2.getProductId(context))
            return null;

        if (offset == 0)
            return startLocation;

        if (offset > 0)
        {
            String prepared = String.format("" +
                    "            SELECT %1$s.%2$s,%3$s" +
                    "             FROM %1$s,%4$s ON %4$s.%2$s=%5$s" +
                    "             WHERE %1$s.%2$s >= %7$d" +
                    "               AND %6$s = (SELECT %6$s FROM %4$s,%1$s ON %4$s.%2$s=%5$s AND %1$s.%2$s=%7$d)" +
                    "         ",
                Block.tableName(),
                "rowid",
                "word_count",
                SpineItem.tableName(),
                "spine_item_id",
                SpineItem.getSpineTableName(),
                startLocation.getBook());
            return context.Query(prepared, (c, r) -> { return nextWordLocation(startLocation, offset, c, r); });
        }

        String prepared = String.format("" +
                "            SELECT %1$s.%2$s,%3$s" +
                "             FROM %1$s,%4$s ON %4$s.%2$s=%5$s" +
                "             WHERE %1$s.%2$s <= %7$d" +
                "               AND %6$s = (SELECT %6$s FROM %4$s,%1$s ON %4$s.%2$s=%5$s AND %1$s.%2$s=%7$d)" +
                "             ORDER BY %1$s.%2$s DESC" +
                "         ",
            Block.tableName(),
            "rowid",
            "word_count",
            SpineItem.tableName(),
            "spine_item_id",
            SpineItem.getSpineTableName(),
            startLocation.getBook());
        return context.Query(prepared, (c, r) -> { return previousWordLocation(startLocation, offset, c, r); });
    }

    private static otEPubWordLocation nextWordLocation(otEPubWordLocation startLocation, long offset,
                                                       EntityDatabase context, RowReader row)
    {
        if ((row == null) || !row.step())
            return null;

        long spineItemIndex = row.getInt64(0);
        long wordCount;
        // The offset is made relative to the start of the first row, which is the start block
        // itself.
        offset += startLocation.wordIndex;
        while (true)
        {
            wordCount = row.getInt64(1);
            // A position equal to a block's word count still stays in that block, since only a
            // larger value moves on. Example: start block 7 at word 20 with offset 50 and counts
            // 40, 100 gives 70, then 70 - 40 = 30 in block 8.
            if (offset > wordCount)
            {
                // When no further block exists, wordCount keeps the last block's count, so the
                // result is clamped to that block's end.
                if (row.step())
                {
                    offset -= wordCount;
                    spineItemIndex = row.getInt64(0);
                    continue;
                }
                // past the last block: clamp to its end
            }
            else
            {
                wordCount = offset;
            }
            return otEPubWordLocation.create(startLocation.getProductId(), spineItemIndex, wordCount);
        }
    }

    private static otEPubWordLocation previousWordLocation(otEPubWordLocation startLocation, long offset,
                                                           EntityDatabase context, RowReader row)
    {
        if ((row == null) || !row.step())
            return null;

        long spineItemIndex = row.getInt64(0);
        long wordCount;
        // The start word is added first, so a small negative offset can stay in the start block.
        // Example: block 8 at word 10 with offset -30 gives -20, and adding the 40 words of block
        // 7 gives block 7 at word 20.
        offset += startLocation.wordIndex;
        while (offset < 0)
        {
            if (!row.step())
            {
                // Running out of blocks clamps to word 0 of the earliest block reached.
                offset = 0;
                break;
            }
            spineItemIndex = row.getInt64(0);
            wordCount = row.getInt64(1);
            // An empty block still counts as one word, so each step back moves the offset toward
            // zero.
            offset += (wordCount >= 1) ? wordCount : 1;
        }
        return otEPubWordLocation.create(startLocation.getProductId(), spineItemIndex, offset);
    }

    public final long getApproxOffset(final long currentBlockId, LongValue expectedOffsetInBlock)
    {
        // The recursive query starts at the current block holding the expected offset. Each step
        // moves to the next block id and subtracts the previous block's search_word_count, while
        // the remainder stays non-negative and the next block shares the spine group. Example:
        // block 5 with offset 70 and counts 40 and 50 reaches block 6 with 30, then stops because
        // 30 - 50 is negative.
        String fromForm = "         WITH RECURSIVE search_blocks(bid, approx, searchWords, spine) AS (" +
            "             SELECT %3$s.rowid, %2$d, %4$s, %5$s" +
            "               FROM %3$s, %6$s ON %6$s.rowid=%7$s" +
            "               WHERE %3$s.rowid = %1$d" +
            "             UNION ALL SELECT bid+1, approx-searchWords AS offset, %4$s, spine" +
            "                       FROM search_blocks," +
            "                         %3$s ON %3$s.rowid=bid+1," +
            "                         %6$s ON %6$s.rowid=%7$s" +
            "             WHERE offset >= 0 AND spine = %5$s" +
            "         )" +
            "         SELECT max(bid), approx FROM search_blocks";
        final String recursive = String.format(fromForm,
            currentBlockId,
            expectedOffsetInBlock.getValue(),
            Block.tableName(),
            "search_word_count",
            SpineItem.getSpineTableName(),
            SpineItem.tableName(),
            "spine_item_id");

        // expectedOffsetInBlock is both the input and the output: on return it holds the offset
        // within the returned block.
        return manager.Query(recursive, (c, r) -> { return readSearchRow(currentBlockId, expectedOffsetInBlock, c, r); });
    }

    private static Long readSearchRow(long currentBlockId, LongValue expectedOffsetInBlock, EntityDatabase context, RowReader row)
    {
        if ((row != null) && row.step())
        {
            // SQLite takes the bare approx column from the row holding max(bid), so it pairs with
            // the returned block.
            expectedOffsetInBlock.setValue(row.getInt64(1));
            return row.getInt64(0);
        }
        // With no row, the current block is returned and the offset is left unchanged.
        return currentBlockId;
    }
}
