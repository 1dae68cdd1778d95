/*
 * Represents one Chapters row (Number, SortIndex) as a contents entry. Its parent book is the
 * first associated BookRow, its children are the associated Verse rows in SortIndex order, and its
 * title and location combine its Number with the parent's Number.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public class Chapter extends DataObject implements ContentsEntry {
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<>(() -> createTableDefinition());

    private static TableDefinition createTableDefinition() {
        TableDefinition t = new TableDefinition("Chapters");
        t.createColumn("Number", 2/*integer*/, 0);
        t.createColumn("SortIndex", 2/*integer*/, 0);
        return t;
    }

    public static TableDefinition getTableDefinition() { return tableDefinition.get(); }

    // Creates a new object with the given id using the given DataContext
    public Chapter(long id, EntityDatabase context) {
        super(id, context);
    }

    //========= Public Properties
    private BookRow getBook() {
        // Only the first associated book row is used; with none, the chapter has no parent and
        // null is returned.
        LongBlockData rows = mContext.Query(this, BookRow.tableName());
        if (rows.size() == 0) {
            return null;
        }
        return new BookRow(rows.getLong(0), mContext);
    }

    @Override
    public final boolean isSelectable() {
        // Only chapters whose Number BookNames marks as a special section can be selected.
        return BookNames.isSpecialSection((int)GetInt64("Number"));
    }

    @Override
    public final TypedArray2<ContentsEntry> getChildren() {
        // Builds the qualified ordering column, e.g. Verses.SortIndex, so the verses come back in
        // sort order.
        String orderBy = OTString.joinStrings(".", new String[]{Verse.tableName(), "SortIndex"});
        LongBlockData rows = mContext.Query(this, Verse.tableName(), orderBy);
        return mContext.GetEntities(ContentsEntry.class, rows, (c, i) -> newVerse(c, i));
    }

    private static ContentsEntry newVerse(EntityDatabase context, Long id) {
        return new Verse(id, context);
    }

    /**
     * Counts the associated Verse rows without loading them.
     */
    @Override
    public final long getChildCount() { return mContext.CountAssociated(this, Verse.tableName()); }

    @Override
    public String GetTitle() {
        int chapterNumber = (int) GetInt64("Number");
        String title;
        // Example: with a parent book whose getBookName result is N, Number 3 gives "N 3"; with no
        // parent book it is just "3".
        if (BookNames.isSpecialSection(chapterNumber)) {
            // this is a special section such as the introduction
            title = BookNames.getSpecialSectionName(chapterNumber);
        } else {
            // get the parent book
            BookRow bookParent = getBook();
            String name;
            if (bookParent != null) {
                int bookNumber = (int) bookParent.GetInt64("Number");
                name = BookNames.getBookName(bookNumber, false);
                title = String.format("%1$s %2$d", name, chapterNumber);
            } else {
                title = String.format("%1$d", chapterNumber);
            }
        }
        return title;
    }

    @Override
    public IdentifiedLocation GetLocation() {
        BookRow book = getBook();
        if (book == null) {
            return null;
        }
        int chapterNumber = (int) GetInt64("Number");
        // With no associated book there is no location. The location is at chapter level, with
        // verse 0.
        return new otVerseLocation((int) book.GetInt64("Number"), chapterNumber, 0);
    }

    @Override
    public boolean Equals(Object rhs) {
        Chapter other = ComparableObject.asType((ContentsEntry)rhs, Chapter.class);
        if (other != null)
            return other.Equals(this);
        return false;
    }

    // Protected Properties
    public static String tableName() { return "Chapters"; }
    @Override
    public String GetTableName() {
        return tableName();
    }
}
