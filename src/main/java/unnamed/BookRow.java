package unnamed;

import core.otBook.location.otVerseLocation;

public class BookRow extends DataObject implements ContentsEntry {
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<>(() -> createTableDefinition());

    private static TableDefinition createTableDefinition() {
        TableDefinition t = new TableDefinition("Books");
        t.createColumn("Number", 2/*integer*/, 0);  // int
        t.createColumn("Name", 1/*text*/, 0);
        t.createColumn("ShortName", 1/*text*/, 0);
        t.createColumn("SortIndex", 2/*integer*/, 0);
        return t;
    }

    public static TableDefinition getTableDefinition() { return tableDefinition.get(); }

    // Creates a new object with the given id using the given DataContext
    public BookRow(long id,  EntityDatabase context) {
        super(id, context);
    }

    //========= Public Properties
    @Override
    public final TypedArray2<ContentsEntry> getChildren() {
        // Builds "Chapters.SortIndex", so chapters are listed by SortIndex, not by chapter number.
        String orderBy = OTString.joinStrings(".", new String[] { Chapter.tableName(), "SortIndex" });
        LongBlockData rows = mContext.Query(this, Chapter.tableName(), orderBy);
        return mContext.GetEntities(ContentsEntry.class, rows, (c,i) -> newChapter(c,i));
    }

    @Override
    public final boolean isSelectable() {
        // Selectable only when the book number counts as a special section.
        return BookNames.isSpecialSection((int)GetInt64("Number"));
    }

    private static ContentsEntry newChapter(EntityDatabase context, Long id) {
        return new Chapter(id, context);
    }

    @Override
    public final long getChildCount() {
        return mContext.CountAssociated(this, Chapter.tableName());
    }

    @Override
    public IdentifiedLocation GetLocation() {
        int bookNumber = (int)GetInt64("Number");
        // A location at book level: chapter and verse are both 0.
        return new otVerseLocation(bookNumber, 0, 0);
    }

    @Override
    public String GetTitle() {
        // first check to see if there is a locally set title for the book
        String title = GetString("Name");
        // An empty Name counts as unset, the same as null.
        if (title != null && title.length() > 0)
            return title;
        // otherwise use a global title for the book based on the number
        return BookNames.getBookName((int)GetInt64("Number"), false);
    }

    @Override
    public boolean Equals(Object rhs) {
        // When rhs does not resolve to a BookRow, the result is false.
        BookRow other = ComparableObject.asType((ContentsEntry)rhs, BookRow.class);
        if (other != null)
            return other.Equals(this);
        return false;
    }

    // Protected Properties
    public static String tableName() { return "Books"; }
    @Override
    public String GetTableName() {
        return tableName();
    }
}
