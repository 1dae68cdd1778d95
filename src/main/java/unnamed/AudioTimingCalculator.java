package unnamed;

import core.otBook.location.otVerseLocation;

import java.util.ArrayList;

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

	private static long packed(otVerseLocation loc)
	{
		return loc.getBook() * 1000000L + loc.getChapter() * 1000L + loc.getVerse();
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
		long next = queryInt(String.format("min(%1$s)", "Reference"), String.format("%1$s > ?", "Reference"), packed(loc));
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
		return queryInt("count(*)", String.format("%1$s = ?", "Reference"), packed(loc)) > 0;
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

	/**
	 * The track time spans that read the verses from start to end, in verse order. Neighbouring
	 * verses on one track join into one span, from the first one's start to the last one's end.
	 * Verses that link to no track are left out.
	 */
	public final IndexedIterable<TimeSpan> getSpans(otVerseLocation start, otVerseLocation end)
	{
		TypedList<TimeSpan> spans = new TypedList<TimeSpan>(TimeSpan.class);
		if (start == null || end == null)
			return spans;

		String sql = String.format("SELECT rowid, %1$s, %2$s FROM %3$s WHERE %4$s BETWEEN ? AND ? ORDER BY %4$s", "Start", "Duration", Language.tableName(), "Reference");
		ArrayList<long[]> rows = context.Query(sql, BindArguments.of(packed(start), packed(end)), AudioTimingCalculator::readVerseRows);

		AudioTrack track = null;
		long spanStart = 0;
		long spanEnd = 0;
		for (long[] row : rows)
		{
			LongBlockData trackIds = context.Query(new Language(row[0], context), Track.tableName());
			if (trackIds.size() == 0)
				continue;
			long trackId = trackIds.getLong(0);
			if (track != null && track.getId() == trackId)
			{
				spanEnd = row[1] + row[2];
				continue;
			}
			if (track != null)
				spans.Append(new TimeSpan(track, spanStart, spanEnd));
			track = new Track(trackId, context);
			spanStart = row[1];
			spanEnd = row[1] + row[2];
		}
		if (track != null)
			spans.Append(new TimeSpan(track, spanStart, spanEnd));
		return spans;
	}

	private static ArrayList<long[]> readVerseRows(EntityDatabase db, RowReader row)
	{
		ArrayList<long[]> rows = new ArrayList<long[]>();
		while (row != null && row.step())
			rows.add(new long[] { row.getInt64(0), row.getInt64(1), row.getInt64(2) });
		return rows;
	}
}
