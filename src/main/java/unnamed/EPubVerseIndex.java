/*
 * Maps verse locations (book, chapter, verse) to and from EPUB section offsets and word positions,
 * using SQLite tables that tie verse rows to spine items. Nearly every query is limited to one
 * spine. That spine comes from an href or, failing that, is looked up lazily as the main spine,
 * and its object id (0 when there is none) is inlined or bound into the SQL. Stepping methods move
 * through verse rows by rowid and cache the rowid found on the location, so the next step can
 * compare rowids directly. Most conversions try an exact match first, then fall back to a nearby
 * verse row and finally to a default. Small static readers turn the first result row or all rows
 * into the returned value.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otArgumentNullException;

import org.apache.commons.lang3.StringUtils;

public class EPubVerseIndex extends BookNames
{
	/**
	 * Each range expands to a condition such as "book BETWEEN 1 AND 39". hasVerses appends it
	 * after WHERE to the spine-item query.
	 */
	static String __bookRangeAll = String.format("%1$s BETWEEN 1 AND 66", "book");
	static String __bookRangeOldTestament = String.format("%1$s BETWEEN 1 AND 39", "book");
	static String __bookRangeNewTestament = String.format("%1$s BETWEEN 40 AND 66", "book");
	static String __bookRangeBetween67And93 = String.format("%1$s BETWEEN 67 AND 93", "book");
	/**
	 * Built on the first get and then shared by every instance. Its single ? placeholder takes the
	 * spine id, so callers bind exactly that one argument.
	 */
	static Lazy2<String> __spineItemsQuery = new Lazy2<>(() -> buildVerseSelect());
	private EpubDatabase _db;
	/**
	 * May be null after construction; getSpine fills it in on demand.
	 */
	private Spine _spine;
	/**
	 * Resolves the spine from spineHref. If that lookup gives null, getSpine later falls back to
	 * the main spine.
	 */
	public EPubVerseIndex(EpubDatabase db, String spineHref)
	{
		this(db, Spine.findSpine(db, spineHref));
	}
	private EPubVerseIndex(EpubDatabase db, Spine spine)
	{
		if (db == null)
		{
			throw new otArgumentNullException("manager");
		}
		this._db = db;
		this._spine = spine;
		db.onHitCount(65);
	}
	/**
	 * Returns the cached spine, or looks up and caches the main spine. If that lookup is null too,
	 * each later call searches again, and callers then use spine id 0.
	 */
	private Spine getSpine()
	{
		if (this._spine != null)
		{
			return this._spine;
		}
		return this._spine = Spine.findMainSpine(this._db);
	}

	/**
	 * The indexes match only when the other is an EPubVerseIndex, both or neither have a database,
	 * both spines are null or share an object id, and both databases report the same product id.
	 */
	@Override
	public boolean IsEqual(ComparableObject other)
	{
		boolean retval = ComparableObject.<EPubVerseIndex>asType(other, EPubVerseIndex.class) != null;
		if (retval)
		{
			EPubVerseIndex i = ComparableObject.<EPubVerseIndex>asType(other, EPubVerseIndex.class);
			retval = !((this._db == null) ^ (i._db == null));
		}
		if (retval)
		{
			EPubVerseIndex i = ComparableObject.<EPubVerseIndex>asType(other, EPubVerseIndex.class);
			retval = !((this._spine == null) ^ (i._spine == null));
			if (retval)
			{
				retval = this._spine == null || this._spine.GetObjectId() == i._spine.GetObjectId();
			}
		}
		if (retval)
		{
			EPubVerseIndex i = ComparableObject.<EPubVerseIndex>asType(other, EPubVerseIndex.class);
			retval = Metadata2.getProductId(this._db) == Metadata2.getProductId(i._db);
		}
		return retval;
	}
	/**
	 * Selects VerseBook rowid and book, joined to spine items through spine_item_id, with the
	 * spine column compared against the one bound parameter.
	 */
	private static String buildVerseSelect()
	{
		return String.format("SELECT %1$s.rowid, %1$s.%5$s FROM %1$s,%2$s ON %3$s=%2$s.rowid AND %4$s = ?", VerseBook.tableName(), SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), "book");
	}
	/**
	 * Wraps a selection and a WHERE clause in a join of VerseContent with SpineItem, restricted to
	 * this index's spine. With spine id 12 the join ends in "spine column=12"; with no spine it
	 * compares against 0.
	 */
	private String buildSpineItemQuery(String selection, String where)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		return String.format("        SELECT %1$s         FROM %2$s,%4$s ON %5$s=%4$s.%3$s AND %6$s=%7$d         WHERE %8$s", selection, VerseContent.tableName(), "rowid", SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), spineId, where);
	}
	/**
	 * Each filter is an operator plus operand placed after its column, so ("=3", "=5", "IS NOT
	 * NULL") gives "book =3 AND chapter =5 AND verse IS NOT NULL". The result is whatever the row
	 * function reads, not necessarily a count.
	 */
	private int countVersesWhere(String selection, String bookFilter, String chapterFilter, String verseFilter, Func2<EntityDatabase, RowReader, Integer> rowFunc)
	{
		String where = String.format("%1$s %2$s AND %3$s %4$s AND %5$s %6$s", "book", bookFilter, "chapter", chapterFilter, "verse", verseFilter);
		String sql = this.buildSpineItemQuery(selection, where);
		return this._db.<Integer>Query(sql, rowFunc);
	}

	/**
	 * In SQLite a bare column beside min() takes its value from the row with the lowest rowid. So
	 * the first column holds the verse number of the first verse row of that chapter.
	 */
	@Override
	public final int getBookSpan(int bookNum, int chapterNum)
	{
		return this.countVersesWhere(String.format("%1$s,min(%2$s.rowid)", "verse", VerseContent.tableName()), String.format("=%1$d", bookNum), String.format("=%1$d", chapterNum), "IS NOT NULL", SqliteDataContext.ScalarInt32);
	}

	/**
	 * Same query with max(), so the first column holds the verse of the chapter's last verse row.
	 */
	@Override
	public final int getChapterSpan(int bookNum, int chapterNum)
	{
		return this.countVersesWhere(String.format("%1$s,max(%2$s.rowid)", "verse", VerseContent.tableName()), String.format("=%1$d", bookNum), String.format("=%1$d", chapterNum), "IS NOT NULL", SqliteDataContext.ScalarInt32);
	}

	/**
	 * The first column holds the chapter of the book's lowest-rowid row that has both a chapter
	 * and a verse.
	 */
	@Override
	public final int getNextBook(int bookNum)
	{
		return this.countVersesWhere(String.format("%1$s,min(%2$s.rowid)", "chapter", VerseContent.tableName()), String.format("=%1$d", bookNum), "IS NOT NULL", "IS NOT NULL", SqliteDataContext.ScalarInt32);
	}

	/**
	 * Reads the VerseChapter table rather than VerseContent. The bound arguments fill the spine
	 * placeholder first and the book second, matching their order in the SQL. The first column is
	 * the chapter of the book's highest-rowid row.
	 */
	@Override
	public final int getNextChapter(int bookNum)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		String sql = String.format("        SELECT %1$s, max(%2$s.rowid)          FROM %2$s, %3$s ON %4$s=%3$s.rowid AND %5$s = ?          WHERE %6$s = ?     ", "chapter", VerseChapter.tableName(), SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), "book");
		return this._db.<Integer>Query(sql, BindArguments.of(spineId, bookNum), SqliteDataContext.ScalarInt32);
	}

	/**
	 * Counts the book's VerseChapter rows within the spine, bound in the same spine-then-book
	 * order.
	 */
	@Override
	public final int toBookNumber(int bookNum)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		String sql = String.format("        SELECT count(%1$s)         FROM %2$s, %3$s ON %4$s=%3$s.rowid AND %5$s = ?          WHERE %6$s = ?     ", "chapter", VerseChapter.tableName(), SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), "book");
		return this._db.<Integer>Query(sql, BindArguments.of(spineId, bookNum), SqliteDataContext.ScalarInt32);
	}

	@Override
	public final int compareBooks(int book, int chapter)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		// The result is the number of verse rows in the given chapter of the book.
		String sql = String.format("        SELECT count(%1$s)         FROM %2$s, %3$s ON %4$s=%3$s.rowid AND %5$s = ?          WHERE %6$s = ? AND %7$s = ?     ", "verse", VerseContent.tableName(), SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), "book", "chapter");
		// The three placeholders are bound as spine, book and chapter, in that order.
		return this._db.<Integer>Query(sql, BindArguments.of(spineId, book, chapter), SqliteDataContext.ScalarInt32);
	}

	/** Moves loc on to the next verse of the index, as advance does. */
	public final boolean nextVerse(otVerseLocation loc)
	{
		return advance(loc);
	}

	/**
	 * With a cached rowid, the next row is found by a plain rowid comparison, e.g. "rowid > 500".
	 * Otherwise a subquery first resolves the location's own rowid in this spine from its book,
	 * chapter and verse. The spine column is selected fifth, so the reader rejects a row from
	 * another spine instead of SQL filtering it.
	 */
	@Override
	public final boolean advance(otVerseLocation loc)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		String tn = OTString.joinStrings(".", new String[] { VerseContent.tableName(), "rowid" });
		String filter = loc.getCachedId() >= 0L ? String.format("%1$s > %2$d", tn, loc.getCachedId()) : String.format("%1$s > (%2$s)", tn, this.buildSpineItemQuery(tn, verseLocationFilter(loc)));
		String sql = String.format("        SELECT %5$s.rowid, %1$s,%2$s,%3$s,%4$s         FROM %5$s, %6$s ON %5$s.%7$s = %6$s.rowid        WHERE %8$s     ", "book", "chapter", "verse", SpineItem.getSpineTableName(), VerseContent.tableName(), SpineItem.tableName(), "spine_item_id", filter);
		return this._db.<Boolean>Query(sql, (db, reader) -> { return readNextVerseRow(spineId, loc, db, reader); });
	}
	/**
	 * Only the first row is read. On success the location keeps its product id, gets the new book,
	 * chapter and verse, and caches the rowid for the next advance. With no row, or a row from
	 * another spine, the location is unchanged and false is returned.
	 */
	private static Boolean readNextVerseRow(long spineId, otVerseLocation loc, EntityDatabase db, RowReader reader)
	{
		boolean valIsAny = false;
		if (reader != null && reader.step())
		{
			// the next row belongs to another spine
			if (reader.getInt64(4) != spineId)
			{
				valIsAny = false;
			}
			else
			{
				long i = reader.getInt64(0);
				int book = (int)reader.getInt64(1);
				int chapter = (int)reader.getInt64(2);
				int verseNum = (int)reader.getInt64(3);
				loc.set(loc.getProductId(), book, chapter, verseNum, 0L);
				loc.setCachedId(i);
				valIsAny = true;
			}
		}
		else
		{
			valIsAny = false;
		}
		return valIsAny;
	}
	/**
	 * Works like advance in reverse. Rows sort by rowid descending, so the first row is the
	 * nearest earlier one. Rows without a verse are dropped, and a correlated subquery keeps only
	 * rows whose spine item belongs to this spine. The rowid is selected twice, first and last.
	 */
	public final boolean moveToPreviousVerse(otVerseLocation loc)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		String tableName = OTString.joinStrings(".", new String[] { VerseContent.tableName(), "rowid" });
		String selection = OTString.joinStrings(",", new String[] { tableName, "book", "chapter", "verse", tableName });
		String filter = loc.getCachedId() >= 0L ? String.format("%1$s < %2$d", tableName, loc.getCachedId()) : String.format("%1$s < (%2$s)", tableName, this.buildSpineItemQuery(tableName, verseLocationFilter(loc)));
		filter = String.format("%1$s AND %2$s IS NOT NULL AND %3$d=(SELECT %4$s FROM %5$s WHERE rowid=%6$s)", filter, "verse", spineId, SpineItem.getSpineTableName(), SpineItem.tableName(), "spine_item_id");
		String sql = String.format("SELECT %1$s FROM %2$s WHERE %3$s ORDER BY %4$s DESC", selection, VerseContent.tableName(), filter, tableName);
		return this._db.<Boolean>Query(sql, (db, reader) -> { return readPreviousVerseRow(loc, db, reader); });
	}
	/**
	 * Updates the location in place from the first row and caches its rowid. The trailing
	 * duplicate rowid column is not read.
	 */
	private static Boolean readPreviousVerseRow(otVerseLocation loc, EntityDatabase db, RowReader reader)
	{
		boolean valIsAny = false;
		if (reader != null && reader.step())
		{
			long i = reader.getInt64(0);
			int book = (int)reader.getInt64(1);
			int chapter = (int)reader.getInt64(2);
			int verseNum = (int)reader.getInt64(3);
			loc.set(loc.getProductId(), book, chapter, verseNum, 0L);
			loc.setCachedId(i);
			valIsAny = true;
		}
		else
		{
			valIsAny = false;
		}
		return valIsAny;
	}

	/**
	 * True when at least one verse row in this spine has exactly the location's book, chapter and
	 * verse. Later verses are not considered.
	 */
	@Override
	public final boolean hasNext(otVerseLocation loc1)
	{
		String s = String.format("count(%1$s.%2$s)", VerseContent.tableName(), "rowid");
		String sql = this.buildSpineItemQuery(s, verseLocationFilter(loc1));
		return this._db.<Boolean>Query(sql, (db, reader) -> { return readVerseExists(db, reader); });
	}
	/**
	 * An empty result or a zero count gives false.
	 */
	private static Boolean readVerseExists(EntityDatabase db, RowReader reader)
	{
		boolean valIsAny = false;
		if (reader != null && reader.step())
		{
			long count = reader.getInt64(0);
			valIsAny = count > 0;
		}
		return valIsAny;
	}
	/**
	 * max() makes the query return one row even when nothing matches, with NULL columns. The
	 * reader's NULL check turns that into null, which triggers a second query for the last verse
	 * row at or before the location. If both miss, a packed location of 0 is returned, so the
	 * result is never null.
	 */
	public final otEPubLocation toEPubLocation(otVerseLocation loc)
	{
		long productId = Metadata2.getProductId(this._db);
		Func2<EntityDatabase, RowReader, otEPubLocation> rowFunc = (db, reader) -> readEPubLocation(productId, db, reader);
		String selection = String.format("%1$s,%2$s,max(%3$s.rowid)", "spine_item_id", "spine_item_offset", VerseContent.tableName());
		String sql = this.buildSpineItemQuery(selection, verseLocationFilter(loc));
		otEPubLocation epubLoc = this._db.<otEPubLocation>Query(sql, rowFunc);
		if (epubLoc == null)
		{
			sql = this.buildSpineItemQuery(selection, positionFilter(loc, "<"));
			epubLoc = this._db.<otEPubLocation>Query(sql, rowFunc);
		}
		if (epubLoc == null)
		{
			epubLoc = otEPubLocation.fromPacked(productId, 0L);
		}
		return epubLoc;
	}
	/**
	 * spine_item_id is one higher than the section index, matching the +1 in toVerseLocation, so
	 * spine item 4 becomes section 3.
	 */
	private static otEPubLocation readEPubLocation(long productId, EntityDatabase db, RowReader reader)
	{
		otEPubLocation retval = null;
		// column type 5 marks a NULL result
		if (reader != null && reader.step() && reader.getColumnType(0) != 5)
		{
			long id = reader.getInt64(0);
			long subOffset = reader.getInt64(1);
			retval = otEPubLocation.create(productId, id - 1, subOffset);
		}
		return retval;
	}
	/**
	 * Same exact-then-earlier lookup as toEPubLocation, but reading block_id and word_id. The last
	 * fallback is word location id 0.
	 */
	public final otEPubWordLocation toWordLocation(otVerseLocation loc)
	{
		long productId = Metadata2.getProductId(this._db);
		Func2<EntityDatabase, RowReader, otEPubWordLocation> rowFunc = (db, reader) -> readWordLocation(productId, db, reader);
		String selection = String.format("%1$s,%2$s,max(%3$s.rowid)", "block_id", "word_id", VerseContent.tableName());
		String sql = this.buildSpineItemQuery(selection, verseLocationFilter(loc));
		otEPubWordLocation epubLoc = this._db.<otEPubWordLocation>Query(sql, rowFunc);
		if (epubLoc == null)
		{
			sql = this.buildSpineItemQuery(selection, positionFilter(loc, "<"));
			epubLoc = this._db.<otEPubWordLocation>Query(sql, rowFunc);
		}
		if (epubLoc == null)
		{
			epubLoc = otEPubWordLocation.ofId(productId, 0L);
		}
		return epubLoc;
	}
	/**
	 * Builds the word location from the block and word ids in the first row; with no row it
	 * returns null.
	 */
	private static otEPubWordLocation readWordLocation(long productId, EntityDatabase db, RowReader reader)
	{
		otEPubWordLocation retval = null;
		if (reader != null && reader.step())
		{
			long blockId = reader.getInt64(0);
			long wordId = reader.getInt64(1);
			retval = otEPubWordLocation.create(productId, blockId, wordId);
		}
		return retval;
	}
	/**
	 * Section index 2 with offset 100 is looked up as spine_item_id 3 and offset 100. COALESCE
	 * takes the exact verse row at that position. Failing that, it takes the last verse row before
	 * the rowid its subquery finds past the position, and failing that, the table's last verse
	 * row. Column 0 is the metadata value whose key is bound to "product_id".
	 */
	public final otVerseLocation toVerseLocation(otEPubLocation loc)
	{
		String sql = String.format("      SELECT (SELECT %12$s FROM %10$s WHERE %11$s=?), %7$s, %8$s, %9$s       FROM %2$s       WHERE %1$s = COALESCE(         (SELECT %1$s FROM %2$s WHERE %9$s IS NOT NULL AND %3$s=%5$d AND %4$s=%6$d),         (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL                AND %1$s < (SELECT %1$s FROM %2$s WHERE %9$s IS NOT NULL AND (%3$s>%5$d OR %3$s=%5$d AND %4$s>%6$d))),         (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL)       )", "rowid", VerseContent.tableName(), "spine_item_id", "spine_item_offset", loc.getSectionIndex() + 1L, loc.getOffset(), "book", "chapter", "verse", Metadata2.tableName(), "key", "value");
		return this._db.<otVerseLocation>Query(sql, BindArguments.of("product_id"), (db1, reader) -> { return readVerseLocation(db1, reader); });
	}
	/**
	 * The metadata value from column 0 becomes the first constructor argument. No row yields null.
	 */
	private static otVerseLocation readVerseLocation(EntityDatabase db, RowReader reader)
	{
		otVerseLocation retval = null;
		if (reader != null && reader.step())
		{
			long rowId = reader.getInt64(0);
			int book = (int)reader.getInt64(1);
			int chapter = (int)reader.getInt64(2);
			int verseNum = (int)reader.getInt64(3);
			retval = new otVerseLocation(rowId, book, chapter, verseNum, 0L);
		}
		return retval;
	}
	/**
	 * loc.getBook() supplies the block id and wordIndex the word id. COALESCE tries, in order: the
	 * exact word; the last verse row before the first verse after the word; that first verse after
	 * the word, if nothing precedes it; and the last verse row overall. So a word before every
	 * verse maps to the first verse.
	 */
	public final otVerseLocation toVerseLocationFromWord(otEPubWordLocation loc)
	{
		if (loc == null)
		{
			return null;
		}
		String sql = String.format("      SELECT (SELECT %12$s FROM %10$s WHERE %11$s=?), %7$s, %8$s, %9$s       FROM %2$s       WHERE %1$s = COALESCE(         (SELECT %1$s FROM %2$s WHERE %9$s IS NOT NULL AND %3$s=%5$d AND %4$s=%6$d),         (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL                AND %1$s < (SELECT min(%1$s) FROM %2$s WHERE %9$s IS NOT NULL AND (%3$s>%5$d OR %3$s=%5$d AND %4$s>%6$d))),         (SELECT min(%1$s) FROM %2$s WHERE %9$s IS NOT NULL AND (%3$s>%5$d OR %3$s=%5$d AND %4$s>%6$d)),        (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL)       )", "rowid", VerseContent.tableName(), "block_id", "word_id", loc.getBook(), loc.wordIndex, "book", "chapter", "verse", Metadata2.tableName(), "key", "value");
		return this._db.<otVerseLocation>Query(sql, BindArguments.of("product_id"), (db, reader) -> { return readVerseLocationFromWord(db, reader); });
	}
	private static otVerseLocation readVerseLocationFromWord(EntityDatabase db, RowReader reader)
	{
		otVerseLocation retval = null;
		if (reader != null && reader.step())
		{
			retval = new otVerseLocation(reader.getInt64(0), (int)reader.getInt64(1), (int)reader.getInt64(2), (int)reader.getInt64(3), 0L);
		}
		return retval;
	}
	/**
	 * Takes the verse row the scalar subquery returns for positions at or after the word: the same
	 * block with a word id not lower, or a later block. The row is kept only if its spine item is
	 * in the same spine as block loc.getBook(). A next verse in another spine gives null.
	 */
	public final otVerseLocation toNextVerseLocationFromWord(otEPubWordLocation loc)
	{
		if (loc == null)
		{
			return null;
		}
		String sql = String.format("      SELECT (SELECT %16$s FROM %14$s WHERE %15$s=?), %11$s, %12$s, %13$s       FROM %2$s, %9$s ON %9$s.%1$s=%3$s        WHERE %2$s.%1$s = (SELECT %1$s                   FROM %2$s                   WHERE %13$s IS NOT NULL AND (%4$s=%6$d AND %5$s>=%7$d OR %4$s>%6$d))           AND %10$s=(SELECT %10$s FROM %9$s,%8$s ON %9$s.%1$s=%3$s WHERE %8$s.%1$s=%6$d)", "rowid", VerseContent.tableName(), "spine_item_id", "block_id", "word_id", loc.getBook(), loc.wordIndex, Block.tableName(), SpineItem.tableName(), SpineItem.getSpineTableName(), "book", "chapter", "verse", Metadata2.tableName(), "key", "value");
		return this._db.<otVerseLocation>Query(sql, BindArguments.of("product_id"), (db, reader) -> { return readNextVerseLocation(db, reader); });
	}
	private static otVerseLocation readNextVerseLocation(EntityDatabase db, RowReader reader)
	{
		otVerseLocation retval = null;
		if (reader != null && reader.step())
		{
			retval = new otVerseLocation(reader.getInt64(0), (int)reader.getInt64(1), (int)reader.getInt64(2), (int)reader.getInt64(3), 0L);
		}
		return retval;
	}
	/**
	 * Location 43:3:16 becomes "book=43 AND chapter=3 AND verse=16", so only an exact verse
	 * matches.
	 */
	private static String verseLocationFilter(otVerseLocation loc)
	{
		// Values are inlined as integers; the verse comes from getVerseNumber.
		return String.format("%1$s=%2$d AND %3$s=%4$d AND %5$s=%6$d", "book", loc.getBook(), "chapter", loc.getChapter(), "verse", loc.getVerseNumber());
	}
	/**
	 * op applies to book, then chapter, then to verse with "=" appended. For 2:3:4, "<" matches
	 * book < 2, or book 2 with chapter < 3, or 2:3 with verse <= 4. Rows without a verse never
	 * match.
	 */
	private static String positionFilter(otVerseLocation loc, String op)
	{
		return String.format("%5$s IS NOT NULL         AND ((%1$s %7$s %2$d)         OR (%1$s = %2$d AND %3$s %7$s %4$d)         OR (%1$s = %2$d AND %3$s = %4$d AND %5$s %7$s= %6$d))", "book", loc.getBook(), "chapter", loc.getChapter(), "verse", loc.getVerseNumber(), op);
	}
	/**
	 * Returns the book column of every VerseBook row joined to this spine, in rowid order.
	 */
	public final IntBlockData getVerses()
	{
		return this.queryVerses(null);
	}

	/**
	 * Checks via hasVerses for VerseBook rows in this spine with book 1 to 39.
	 */
	@Override
	public final boolean isValid()
	{
		return this.hasVerses(__bookRangeOldTestament);
	}

	/**
	 * Checks via hasVerses for VerseBook rows in this spine with book 40 to 66.
	 */
	@Override
	public final boolean isEmpty()
	{
		return this.hasVerses(__bookRangeNewTestament);
	}
	/**
	 * A null range runs the base query alone; otherwise the range becomes its WHERE clause. Either
	 * way the spine id fills the one placeholder.
	 */
	public final boolean hasVerses(String bookRange)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		String sql = bookRange == null ? EPubVerseIndex.__spineItemsQuery.get() : String.format("%1$s WHERE %2$s", EPubVerseIndex.__spineItemsQuery.get(), bookRange);
		return this._db.<Boolean>Query(sql, BindArguments.of(spineId), SqliteDataContext.Any);
	}
	private IntBlockData queryVerses(String queryParams)
	{
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		String orderBy = String.format("%1$s.rowid", VerseBook.tableName());
		String sql = OTString.joinStrings(" ", new String[] { EPubVerseIndex.__spineItemsQuery.get(), "ORDER BY", orderBy });
		return this._db.<IntBlockData>Query(sql, BindArguments.of(spineId), (db, reader) -> { return readVerseList(db, reader); });
	}
	/**
	 * Collects column 1, the book value, of every row. A null reader gives an empty block.
	 */
	private static IntBlockData readVerseList(EntityDatabase db, RowReader reader)
	{
		TypedList<Integer> verses = new TypedList<Integer>(Integer.class);
		while (reader != null && reader.step())
		{
			verses.Append((int)reader.getInt64(1));
		}
		return new IntBlock(verses);
	}

	/**
	 * Returns an empty list if either end is null. An end with no exact verse row moves inward to
	 * the nearest real verse: the left end to the next one, the right end to the previous one. If
	 * no such verse exists, the end stays as given. All VerseContent rows whose rowid lies between
	 * the two ends' rowids are then collected.
	 */
	@Override
	public final PcList<otVerseLocation> getVerseLocations(otVerseLocation leftLoc, otVerseLocation rightLoc)
	{
		SortableList<otVerseLocation> locations = new SortableList<otVerseLocation>();
		if (leftLoc == null || rightLoc == null)
		{
			return locations;
		}
		long productId = Metadata2.getProductId(this._db);
		String selection = OTString.joinStrings(", ", new String[] { "book", "chapter", "verse", "block_id", "word_id" });
		Func1<RowReader, otVerseLocation> rowFunc = (reader) -> readVerseRow(productId, reader);
		Func2<otVerseLocation, String, otVerseLocation> neighbourQuery = (neighbourLoc, op) -> this.queryNeighbour(selection, rowFunc, neighbourLoc, op);
		// move the range ends onto existing verses
		if (!this.hasNext(leftLoc))
		{
			otVerseLocation neighbour = neighbourQuery.invoke(leftLoc, ">");
			if (neighbour != null)
			{
				leftLoc = neighbour;
			}
		}
		if (!this.hasNext(rightLoc))
		{
			otVerseLocation neighbour = neighbourQuery.invoke(rightLoc, "<");
			if (neighbour != null)
			{
				rightLoc = neighbour;
			}
		}
		Func1<otVerseLocation, String> selectRowIdQuery = (verseLoc) -> buildVerseRowIdQuery(verseLoc);
		String fromTable = VerseContent.tableName();
		// If either rowid subquery finds nothing it yields NULL. BETWEEN with NULL matches no row,
		// so the list stays empty.
		String sql = String.format("        SELECT %1$s         FROM %2$s         WHERE rowid BETWEEN (%3$s) AND (%4$s)     ", selection, fromTable, selectRowIdQuery.invoke(leftLoc), selectRowIdQuery.invoke(rightLoc));
		this._db.Query(sql, (db, reader) -> { collectVerses(locations, rowFunc, db, reader); });
		return locations;
	}
	/**
	 * A block id of 0 or less means the row has no word position, so no word location is attached.
	 */
	private static otVerseLocation readVerseRow(long productId, RowReader reader)
	{
		int book = (int)reader.getInt64(0);
		int chapter = (int)reader.getInt64(1);
		int verse = (int)reader.getInt64(2);
		long blockId = reader.getInt64(3);
		long wordId = reader.getInt64(4);
		otVerseLocation loc = new otVerseLocation(productId, book, chapter, verse, 0L);
		if (blockId > 0L)
		{
			loc.setWordLocation(otEPubWordLocation.create(productId, blockId, wordId));
		}
		return loc;
	}
	/**
	 * ">" sorts by rowid ascending and any other operator sorts descending. So the first row is
	 * the nearest verse by rowid in that direction.
	 */
	private otVerseLocation queryNeighbour(String selection, Func1<RowReader, otVerseLocation> rowFunc, otVerseLocation loc, String op)
	{
		String sql = String.format("%1$s ORDER BY %2$s.rowid %3$s", this.buildSpineItemQuery(selection, EPubVerseIndex.positionFilter(loc, op)), VerseContent.tableName(), (">" == op || StringUtils.equals(">", op)) ? "ASC" : "DESC");
		return this._db.<otVerseLocation>Query(sql, (db, reader) -> { return readNeighbour(rowFunc, db, reader); });
	}
	/**
	 * Returns null when there are no rows or every row is skipped.
	 */
	private static otVerseLocation readNeighbour(Func1<RowReader, otVerseLocation> rowFunc, EntityDatabase db, RowReader reader)
	{
		otVerseLocation next = null;
		if (reader != null && reader.step())
		{
			boolean hasNext = true;
			// skip rows whose book or chapter is a special section
			while (hasNext && (BookNames.isSpecialSection((int)reader.getInt64(0)) || BookNames.isSpecialSection((int)reader.getInt64(1))))
			{
				hasNext = reader.step();
			}
			if (hasNext)
			{
				next = rowFunc.invoke(reader);
			}
		}
		return next;
	}
	/**
	 * When the location carries a word location, rows are ordered by the distance between block_id
	 * and the word's block. The scalar subquery then takes the nearest block. For blocks 10 and 14
	 * with word block 13, the distances are 3 and 1, so block 14 comes first.
	 */
	private String buildVerseRowIdQuery(otVerseLocation loc)
	{
		// Limited to this index's spine.
		Spine spine = this.getSpine();
		long spineId = spine == null ? 0L : spine.GetObjectId();
		MutableString query = MutableString.format("            SELECT %7$s.rowid             FROM %7$s, %8$s ON %8$s.rowid=%10$s, %9$s ON %9$s.rowid=%11$s             WHERE %1$s=%4$d AND %2$s=%5$d AND %3$s=%6$d AND %11$s=%12$d", "book", "chapter", "verse", loc.getBook(), loc.getChapter(), loc.getVerseNumber(), VerseContent.tableName(), SpineItem.tableName(), Spine.tableName(), "spine_item_id", SpineItem.getSpineTableName(), spineId);
		otEPubWordLocation word = loc.findWordLocation();
		if (word != null)
		{
			query.appendFormat(" ORDER BY ABS(%1$s - %2$d)", new Object[] { "block_id", word.getBook() });
		}
		return query.buffer.toString();
	}
	/**
	 * A null reader leaves the list untouched. Otherwise each row is mapped and appended in result
	 * order.
	 */
	private static void collectVerses(SortableList<otVerseLocation> locations, Func1<RowReader, otVerseLocation> rowFunc, EntityDatabase db, RowReader reader)
	{
		if (reader == null)
		{
			return;
		}
		while (reader.step())
		{
			locations.add(rowFunc.invoke(reader));
		}
	}
}
