/*
 * Answers BookNames navigation questions and builds the contents tree from SQL over the book,
 * chapter, verse and track tables of one EntityDatabase. Verse references are stored packed as
 * book*1000000 + chapter*1000 + verse, so book 43, chapter 3, verse 16 is 43003016, and a whole
 * chapter or book becomes a BETWEEN range. Track queries take the column that links verse rows to
 * track rows from the data model's table info. Results come back as scalars, entity arrays, Track
 * objects or Segment spans.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otArgumentNullException;

public class VerseChooser extends BookNames implements ContentsEntry {
    private EntityDatabase context;
    private Lazy2<Long> fileSize;

    @Override
    public boolean Equals(Object rhs) {
        VerseChooser t1 = ComparableObject.asType((ContentsEntry)rhs, VerseChooser.class);
        if (t1 != null) {
            // Equality depends only on the two database contexts.
            return this.context.Equals(t1.context);
        }
        return false;
    }

    public VerseChooser(EntityDatabase context) {
        // A null context is rejected at once, since every query goes through it.
        if (context == null) throw new otArgumentNullException("context");
        this.context = context;
        // The size query runs only through the Lazy2 holder.
        this.fileSize = new Lazy2<>(() -> loadFileSize());
    }

    // total size of the tracks that have no verses
    private Long loadFileSize() {
        TableNames mappingTableInfo = Product2.dataModel().getTableInfo(Track.tableName(), Verse.tableName());
        // The LEFT JOIN keeps every track row, and the IS NULL filter keeps only those with no
        // verse row pointing at them; %1$s and %2$s are the table names from the table info and
        // %3$s is the linking column.
        String sql = String.format(""
                + "        SELECT SUM(%1$s.%4$s) "
                + "        FROM %1$s LEFT JOIN %2$s on %1$s.Id = %2$s.%3$s "
                + "        WHERE  %2$s.%3$s IS NULL "
                + "    ",
                mappingTableInfo.getLeftName(),
                mappingTableInfo.getRightName(),
                mappingTableInfo.getLeftTable(),
                "FileSize");
        return context.Query(sql, SqliteDataContext.ScalarInt64).longValue();
    }

    @Override
    public final int toBookNumber(int book) {
        TableNames info = Product2.dataModel().getTableInfo(BookRow.tableName(), Chapter.tableName());
        // Counts rows of the table named by getRightName() that join to a row of getLeftName()
        // whose Number equals book, using the table pair registered for BookRow and Chapter.
        String sql = String.format(""
                + "        SELECT count(%1$s.rowid) "
                + "        FROM %1$s, "
                + "          %2$s ON %3$s=%2$s.rowid "
                + "        WHERE %2$s.%4$s = ?",
                info.getRightName(),
                info.getLeftName(),
                info.getLeftTable(),
                "Number");
        return context.Query(sql, TypedArray2.of(book), SqliteDataContext.ScalarInt32).intValue();
    }

    @Override
    public final int compareBooks(int book, int chapter) {
        String sql = String.format(""
                + "        SELECT count(rowid) "
                + "        FROM %1$s "
                + "        WHERE %2$s BETWEEN ? AND ? "
                + "    ",
                Verse.tableName(),
                "Reference");
        // Counts the verse rows in the chapter's packed range; example: book 1, chapter 2 gives
        // BETWEEN 1002000 AND 1002999.
        TypedArray2 args = TypedArray2.of(
                book * 1000000 + (chapter * 1000),
                book * 1000000 + ((chapter + 1) * 1000 - 1));
        return context.Query(sql, args, SqliteDataContext.ScalarInt32).intValue();
    }

    public final LongBlockData getBookNumbers() {
        TypedList list = new TypedList<Long>(Long.class);
        // Collects every BookRow Number, in SortIndex order, into a long block.
        context.Query("Number", BookRow.tableName(), "SortIndex", (c, s) -> appendBookNumbers(list, c, s));
        return new LongBlock(list);
    }

    private static void appendBookNumbers(TypedList list, EntityDatabase c, SqliteStatement s) {
        // A null statement leaves the list empty.
        while (s != null && s.step()) {
            list.Append(s.getInt64(0));
        }
    }


    @Override
    public final int getNextBook(int book) {
        return 0;
    }

    @Override
    public final int getBookSpan(int book, int chapter) {
        return 0;
    }

    @Override
    public final int getNextChapter(int book) {
        TableNames info = Product2.dataModel().getTableInfo(BookRow.tableName(), Chapter.tableName());
        // Rows are ordered by SortIndex descending, so the first row holds the Number of the
        // chapter with the highest SortIndex.
        String sql = String.format(""
                + "        SELECT %1$s.%5$s "
                + "        FROM %1$s, "
                + "          %2$s ON %3$s=%2$s.rowid "
                + "        WHERE %2$s.%4$s = ? "
                + "        ORDER BY %1$s.%6$s DESC",
                info.getRightName(),
                info.getLeftName(),
                info.getLeftTable(),
                "Number",
                "Number",
                "SortIndex");
        return context.Query(sql, TypedArray2.of(book), SqliteDataContext.ScalarInt32).intValue();
    }

    @Override
    public final int getChapterSpan(int book, int chapter) {
        // %% becomes a single % after formatting, so Reference % 1000 is the verse number. With
        // max() as the only aggregate, SQLite takes the bare column from the row with the highest
        // SortIndex, giving the verse number of the chapter's last verse in sort order; e.g. a
        // last reference of 1002025 gives 25.
        String sql = String.format(""
                + "        SELECT %2$s %% 1000, max(%3$s) "
                + "        FROM %1$s "
                + "        WHERE %2$s BETWEEN ? AND ? "
                + "    ",
                Verse.tableName(),
                "Reference",
                "SortIndex");
        TypedArray2 args = TypedArray2.of(
                book * 1000000 + (chapter * 1000),
                book * 1000000 + ((chapter + 1) * 1000 - 1));
        return context.Query(sql, args, SqliteDataContext.ScalarInt32).intValue();
    }

    @Override
    public final boolean advance(otVerseLocation loc) {
        // advance to the next verse from the given location
        if (loc == null) {
            return false;
        }
        // Reads the Reference of the row whose rowid is one past the matching verse, so the result
        // depends on rowids following reading order. loc is unpacked in place only when a positive
        // reference comes back; otherwise it stays unchanged and false is returned.
        String sql = String.format("rowid = (SELECT rowid FROM %1$s WHERE %2$s = ?) + 1", Verse.tableName(), "Reference");
        TypedArray2 args = TypedArray2.of( loc.getPackedValue() );
        long newRef = context.Query("Reference", Verse.tableName(), sql, args, SqliteDataContext.ScalarInt64).longValue();
        if (newRef > 0) {
            loc.unpack(newRef);
        }
        return newRef > 0;
    }

    @Override
    public final boolean hasNext(otVerseLocation loc) {
        // Packs the location the same way as the stored references; example: book 2, chapter 5,
        // verse 7 gives 2005007.
        int bcv = loc.getBook() * 1000000 + (loc.getChapter() * 1000) + loc.getVerseNumber();
        // true if a verse with the given reference exists
        String filter = String.format("%1$s = ?", "Reference");
        return (Boolean) context.Query("rowid", Verse.tableName(), filter, TypedArray2.of(bcv), (c,s) -> { return hasRow(c,s); });
    }

    private static Boolean hasRow(EntityDatabase c, SqliteStatement s) {
        // One successful step proves a matching row exists; no further rows are read.
        return s != null && s.step();
    }


    //========= Public Methods

    public final AudioLocationRecord findAudioLocation(otVerseLocation location) {
        // find the audio location for the verse at the given Verse Location
        long locVal = location.getPackedValue();
        // Matches the verse by its packed location value. The result is null unless both the verse
        // and its track exist; otherwise the record carries the track id, the track offset and the
        // verse's Start.
        String filter = String.format("%1$s = ?", "Reference");
        Verse verse = context.GetEntity(Verse.tableName(), filter, TypedArray2.of(locVal), (i, c) -> newVerse(i, c));
        MediaFile file = verse == null ? null : verse.getMediaFile();
        AudioLocationRecord loc = null;
        if (verse != null && file != null) {
            loc = new AudioLocationRecord(
                    file.getTrackId(),
                    file.getOffset(),
                    verse.GetInt64("Start"));
        }
        return loc;
    }

    private static Verse newVerse(Long id, EntityDatabase c) {
        return new Verse(id, c);
    }

    @Override
    public final boolean isEmpty() {
        // true if any book numbered 40 to 66 exists
        return hasBookRange(40, 66);
    }

    @Override
    public final boolean isValid() {
        // true if any book numbered 1 to 39 exists
        return hasBookRange(1, 39);
    }

    private boolean hasBookRange(int boundLow, int boundHigh) {
        // true if any book numbered within the given range exists
        String sql = String.format("SELECT id FROM %1$s WHERE %2$s >= %3$d and %2$s <= %4$d", BookRow.tableName(), "Number", boundLow, boundHigh);
        // Both bounds are inclusive and are formatted into the SQL as integers; the Any reader
        // turns the result into a yes or no.
        return context.Query(sql, SqliteDataContext.Any).booleanValue();
    }

    //========= Public Properties
    @Override
    public String GetTitle() {
        return Localizer.localize("verse_chooser");
    }

    @Override
    public final TypedArray2<ContentsEntry> getChildren() {
        // Books are listed in SortIndex order, and each row is wrapped as a BookRow.
        LongBlockData rows = context.Query(BookRow.tableName(), "SortIndex");
        return context.GetEntities(ContentsEntry.class, rows, (c,i) -> newBook(c,i));
    }

    private static ContentsEntry newBook(EntityDatabase context, Long id) {
        return new BookRow(id, context);
    }

    @Override
    public final long getChildCount() {
        // return the number of top-level items (books) managed
        return context.Query("COUNT(id)", BookRow.tableName(), SqliteDataContext.ScalarInt32).intValue();
    }

    @Override
    public final boolean isSelectable() { return false; }


    public final TypedArray2<MediaFile> getTracksForBook(int book) {
        // get the distinct tracks for the given book number
        TableNames mappingTableInfo = Product2.dataModel().getTableInfo(Track.tableName(), Verse.tableName());
        String sql = String.format(
                ""
                        + "        SELECT DISTINCT %3$s "
                        + "        FROM %1$s "
                        + "        WHERE %2$s BETWEEN ? AND ? "
                        + "    ",
                Verse.tableName(),
                "Reference",
                mappingTableInfo.getLeftTable());
        // Covers every reference of the book; example: book 5 gives 5000000 to 5999999. Each
        // distinct linking value becomes one Track, in the order the query returns them.
        TypedArray2 args = TypedArray2.of(book * 1000000, (book + 1) * 1000000 - 1);
        VerseChooser chooser = this;
        return context.Query(sql, args, (c,s) -> { return chooser.buildTrackArray(c, s); });
    }

    private TypedArray2 buildTrackArray(EntityDatabase c, SqliteStatement s) {
        TypedList list = new TypedList<MediaFile>(MediaFile.class);
        // A null statement yields an empty array rather than null.
        if (s == null) {
            return list.ToArray();
        }
        while (s.step()) {
            long token = s.getInt64(0);
            Track track = new Track(token, this.context);
            list.Append(track);
        }
        return list.ToArray();
    }

    public final IndexedIterable<VerseSegment> getSegments(otVerseLocation start, otVerseLocation end) {
        if (start == null || end == null) {
            return TypedArray2.newArray(VerseSegment.class, 0);
        }
        // get the track segments covering the given range of verses
        TableNames mappingTableInfo = Product2.dataModel().getTableInfo(Track.tableName(), Verse.tableName());
        // For each track touched by verses in the range, the start is 0 when the range includes
        // the track's first verse by SortIndex, and otherwise the smallest Start in range. The end
        // is the track's Length when the range includes its last verse, and otherwise the largest
        // Start + Duration. Example: for a track holding SortIndex 10 to 20, a range covering 15
        // to 20 gives the minimum Start of those verses and the full Length.
        String sql = String.format(""
                        + "        SELECT %3$s, "
                        + "          CASE WHEN min(%6$s) = (SELECT min(%6$s) FROM %1$s WHERE %3$s = v1.%3$s) THEN 0 ELSE min(%4$s) END, "
                        + "          CASE WHEN max(%6$s) = (SELECT max(%6$s) FROM %1$s WHERE %3$s = v1.%3$s) THEN %8$s ELSE max(%4$s + %5$s) END "
                        + "        FROM %1$s AS v1, "
                        + "          %7$s ON %3$s = %7$s.rowid "
                        + "        WHERE %2$s BETWEEN ? AND ? "
                        + "        GROUP BY %3$s "
                        + "    ",
                Verse.tableName(),
                "Reference",
                mappingTableInfo.getLeftTable(),
                "Start",
                "Duration",
                "SortIndex",
                Track.tableName(),
                "Length");
        // Both ends are packed and inclusive, so one range may span several chapters or books.
        TypedArray2 args = TypedArray2.of(
                start.getBook() * 1000000 + (start.getChapter() * 1000) + start.getVerseNumber(),
                end.getBook() * 1000000 + (end.getChapter() * 1000) + end.getVerseNumber());
        TypedList<VerseSegment> list = new TypedList<VerseSegment>(VerseSegment.class);
        context.Query(sql, args, (c,s) -> {
            appendSegments(list, c, s);
        });
        // Returns the list itself, which is empty when no verse falls in the range.
        return list;
    }

    private static void appendSegments(TypedList list, EntityDatabase c, SqliteStatement s) {
        if (s == null) return;
        while (s.step()) {
            MediaFile file = Track.newTrack(s.getInt64(0), c);
            // The second and third columns become Segment's start and duration values; the third
            // column is the end offset computed by the query.
            list.Append(new Segment(file, s.getInt64(1), s.getInt64(2)));
        }
    }

    public final long getFileSizeForBook(int book) {
        // pass back the size of all the files for the given book number
        TableNames mappingTableInfo = Product2.dataModel().getTableInfo(Track.tableName(), Verse.tableName());
        // Sums FileSize over the distinct tracks referenced by any verse of the book, so a track
        // shared by several verses is counted once; example: book 5 covers 5000000 to 5999999.
        String sql = String.format(""
                        + "        SELECT SUM(%5$s) "
                        + "        FROM %4$s "
                        + "        WHERE rowid IN (SELECT DISTINCT %3$s "
                        + "                        FROM %1$s "
                        + "                        WHERE %2$s BETWEEN ? AND ?) "
                        + "    ",
                Verse.tableName(),
                "Reference",
                mappingTableInfo.getLeftTable(),
                mappingTableInfo.getLeftName(),
                "FileSize");
        TypedArray2 args = TypedArray2.of(book * 1000000, (book + 1) * 1000000 - 1);
        return context.Query(sql, args, SqliteDataContext.ScalarInt64).longValue();
    }

    @Override
    public IdentifiedLocation GetLocation() { return null; }





    /**
     * Span of one media file that appendSegments fills from the query columns; its fields are set
     * only in the constructor.
     */
    final static class Segment extends ComparableObject implements VerseSegment {
        // media file containing the verse segment
        private MediaFile mediaFile;
        // start offset within the media file
        private long start;
        // end offset within the media file
        private long duration;

        public Segment(MediaFile file, long start, long duration) {
            this.mediaFile = file;
            this.start = start;
            this.duration = duration;
        }

        @Override
        public final MediaFile getMediaFile() { return mediaFile; }
        @Override
        public final long getStart() { return start; }
        @Override
        public final long getDuration() { return duration; }
    }

}
