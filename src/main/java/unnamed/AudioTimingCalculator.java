package unnamed;

import core.otBook.location.otVerseLocation;

/**
 * The verse index of a Bible audio product. Every row of its Verses table (Language) times one
 * verse inside a track; the verse is packed into Reference as book * 1000000 + chapter * 1000 +
 * verse. The BookNames queries answer from those rows the way EPubVerseIndex answers from a book's
 * verse table, and getSpans turns a verse range into the track time spans to play.
 */
public class AudioTimingCalculator extends BookNames
{
	private EntityDatabase context;

	public AudioTimingCalculator(EntityDatabase context)
	{
		this.context = context;
	}

	private static String book() { return String.format("(%1$s / 1000000)", "Reference"); }
	private static String chapter() { return String.format("(%1$s / 1000 %% 1000)", "Reference"); }
	private static String verse() { return String.format("(%1$s %% 1000)", "Reference"); }

	/**
	 * Runs a query of one integer value; no row or a NULL value gives 0.
	 */
	private int queryInt(String selection, String where, Object... args)
	{
		String sql = String.format("SELECT %1$s FROM %2$s WHERE %3$s", selection, Language.tableName(), where);
		Long value = context.Query(sql, BindArguments.of(args), AudioTimingCalculator::readInt64);
		return value == null ? 0 : value.intValue();
	}

	private static Long readInt64(EntityDatabase db, RowReader row)
	{
		if (row == null || !row.step())
			return 0L;
		return row.getInt64(0);
	}

	private boolean hasVerses(int firstBook, int lastBook)
	{
		return queryInt("count(*)", String.format("%1$s BETWEEN ? AND ?", book()), firstBook, lastBook) > 0;
	}

	/**
	 * The first verse number of the chapter.
	 */
	@Override
	public final int getBookSpan(int bookNum, int chapterNum)
	{
		return queryInt(String.format("min(%1$s)", verse()), String.format("%1$s = ? AND %2$s = ?", book(), chapter()), bookNum, chapterNum);
	}

	/**
	 * The last verse number of the chapter.
	 */
	@Override
	public final int getChapterSpan(int bookNum, int chapterNum)
	{
		return queryInt(String.format("max(%1$s)", verse()), String.format("%1$s = ? AND %2$s = ?", book(), chapter()), bookNum, chapterNum);
	}

	/**
	 * The first chapter of the book.
	 */
	@Override
	public final int getNextBook(int bookNum)
	{
		return queryInt(String.format("min(%1$s)", chapter()), String.format("%1$s = ?", book()), bookNum);
	}

	/**
	 * The last chapter of the book.
	 */
	@Override
	public final int getNextChapter(int bookNum)
	{
		return queryInt(String.format("max(%1$s)", chapter()), String.format("%1$s = ?", book()), bookNum);
	}

	/**
	 * The number of chapters of the book.
	 */
	@Override
	public final int toBookNumber(int bookNum)
	{
		return queryInt(String.format("count(DISTINCT %1$s)", chapter()), String.format("%1$s = ?", book()), bookNum);
	}

	/**
	 * The number of verses of chapter b2 of book b1.
	 */
	@Override
	public final int compareBooks(int b1, int b2)
	{
		return queryInt(String.format("count(DISTINCT %1$s)", verse()), String.format("%1$s = ? AND %2$s = ?", book(), chapter()), b1, b2);
	}

	/**
	 * Moves loc to the next timed verse, with word offset 0. Returns false and leaves loc as it is
	 * when there is none.
	 */
	@Override
	public final boolean advance(otVerseLocation loc)
	{
		long packed = loc.getBook() * 1000000L + loc.getChapter() * 1000L + loc.getVerse();
		long next = queryInt(String.format("min(%1$s)", "Reference"), String.format("%1$s > ?", "Reference"), packed);
		if (next <= 0)
			return false;
		loc.set(loc.getProductId(), (int) (next / 1000000), (int) (next / 1000 % 1000), (int) (next % 1000), 0L);
		return true;
	}

	/**
	 * True when loc's verse is timed in this product.
	 */
	@Override
	public final boolean hasNext(otVerseLocation loc)
	{
		long packed = loc.getBook() * 1000000L + loc.getChapter() * 1000L + loc.getVerse();
		return queryInt("count(*)", String.format("%1$s = ?", "Reference"), packed) > 0;
	}

	/**
	 * True when the product times verses of the Old Testament (books 1 to 39).
	 */
	@Override
	public final boolean isValid()
	{
		return hasVerses(1, 39);
	}

	/**
	 * True when the product times verses of the New Testament (books 40 to 66).
	 */
	@Override
	public final boolean isEmpty()
	{
		return hasVerses(40, 66);
	}
}
