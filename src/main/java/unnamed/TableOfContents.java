/*
 * Root node of the contents tree for one spine of an EpubDatabase; the public constructor uses the
 * spine named "main". Its children are the top-level table-of-contents entries, which are
 * TocEntry2 rows with parent_id null or below 1, joined to the spine items of this spine. A
 * browse-dictionary entry can be placed before them. The class also maps a word location to the
 * last contents entry at or before it, and to the page number in effect there. Two tables of
 * contents are equal when their databases are equal, whatever their spine or dictionary flag.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;

public class TableOfContents extends ComparableObject implements ContentsEntry
{

@Override
public boolean Equals(Object obj)
{
	TableOfContents otherToc = ComparableObject.asType(obj, TableOfContents.class);
	return otherToc != null && database.Equals(otherToc.database);
}

public EntityDatabase database;

public Spine spine;

private DictionaryContents browseDictionary;

public TableOfContents(EpubDatabase database, boolean includeDictionary)
{
    this(database, Spine.findMainSpine(database), includeDictionary);
}

private TableOfContents(EpubDatabase database, Spine spine, boolean includeDictionary)
{
    this.database = database;
    this.spine = spine;
    database.onHitCount(32);
    // The dictionary entry is built once here and shares this table's database and spine.
    browseDictionary = includeDictionary ? new BrowseDictionaryItem(database, spine) : null;
}

@Override
public final boolean isLeaf()
{
    return false;
}

@Override
public final boolean isSelectable()
{
    // The root is never selectable, because isLeaf always returns false.
    return isLeaf();
}

@Override
public String GetTitle()
{
    return Localizer.localize("toc_table_of_contents");
}

@Override
public final long getChildCount()
{
    // Uses the same query as getChildren, with count() as the column, so the count and the list
    // agree. The dictionary entry is added afterwards.
    String query = buildQuery(String.format("count(%1$s.rowid)", TocEntry2.tableName()));
    long result = database.Query(query, SqliteDataContext.ScalarInt64).longValue();
    // The browse dictionary entry counts as one more child
    return browseDictionary != null ? result + 1L : result;
}

@Override
public final TypedArray2<ContentsEntry> getChildren()
{
    String query = buildQuery(String.format("%1$s.rowid", TocEntry2.tableName()));
    return database.Query(query, (context, reader) ->
    {
        return readItems(context, reader);
    });
}

private TypedArray2 readItems(EntityDatabase context, SqliteStatement reader)
{
    // The dictionary entry is appended first, so it is always the first child when present. A null
    // reader yields just that entry.
    TypedList items = new TypedList<>(ContentsEntry.class);
    if (browseDictionary != null)
        items.Append(browseDictionary);
    while (reader != null && reader.step())
    {
        long rowId = reader.getInt64(0);
        items.Append(new TocEntry2(rowId, context));
    }
    return items.ToArray();
}

public final String buildQuery(String columnList)
{
    // The arguments are: 1 column list, 2 entry table, 3 parent_id, 4 spine_items, 5
    // spine_item_id, 6 spine id, 7 spine column of spine_items. For spine 2, only entries whose
    // spine item has that column equal to 2 and no parent above 0 are returned.
    return String.format("        SELECT %1$s         FROM %2$s             JOIN %4$s ON %5$s=%4$s.rowid AND %7$s=%6$d         WHERE %3$s IS NULL OR %3$s < 1",
    columnList,
    TocEntry2.tableName(),
    "parent_id",
    SpineItem.tableName(),
    "spine_item_id",
    Long.valueOf(spine.GetObjectId()), SpineItem.getSpineTableName());
}

private static ContentsEntry readItem(EntityDatabase context, SqliteStatement reader)
{
    // Reads only the first row, and returns null when there is none.
    if (reader != null && reader.step())
    {
        return new TocEntry2(reader.getInt64(0), context);
    }
    return null;
}

@Override
public IdentifiedLocation GetLocation()
{
    return null;
}

public final String getPageNumber(otEPubWordLocation location)
{
    String pageNumber = null;
    if (location != null){
        EpubDatabase epubDB = ComparableObject.asType(this.database, EpubDatabase.class);
        // Keeps anchors at or before the location: the same block with a word index at or below
        // it, or any earlier block. With a descending sort the first row is the nearest one. For
        // block 4 word 10, both block 4 word 7 and block 3 word 99 match, and block 4 word 7 comes
        // first.
        String filter = String.format("(%1$s = %2$d AND %3$s <= %4$d) OR %1$s < %2$d",
            "block_id",
            Long.valueOf(location.getBook()),
            "word_id",
            Long.valueOf(location.wordIndex));
        String order = String.format("%1$s DESC, %2$s DESC", "block_id", "word_id");
        SqliteStatement reader = epubDB.QueryRelationship(PageRow.tableName(), AnchorsTable.getTableNameStatic(),
            "page_number", filter, null, order);
        // The reader is disposed in finally, so it is released even if step or getColumnText
        // throws.
        try
        {
            if (reader != null && reader.step())
                pageNumber = reader.getColumnText(0);
        }
        finally
        {
            if (reader != null)
                reader.Dispose();
        }
    }
    return pageNumber;
}

public final ContentsEntry findLastItemBefore(otEPubWordLocation location)
{
    // Uses the same join as buildQuery but without the parent filter, so an entry at any level can
    // match. The highest rowid at or before the location wins. Unlike getPageNumber, location is
    // dereferenced without a null check.
    MutableString sql = MutableString.format("        SELECT %1$s.%2$s         FROM %1$s             JOIN %3$s ON %4$s=%3$s.%2$s AND %6$s=%5$d         WHERE ((%7$s=%8$d AND %9$s<=%10$d) OR (%7$s<%8$d))         ORDER BY %1$s.%2$s DESC LIMIT 1",
    TocEntry2.tableName(),
    "rowid",
    SpineItem.tableName(),
    "spine_item_id",
    spine.GetObjectId(),
    SpineItem.getSpineTableName(),
    "block_id",
    location.getBook(),
    "word_id",
    location.wordIndex);
    return database.Query(sql.buffer.toString(), (context, reader) ->
    {
        return readItem(context, reader);
    });
}

static final class BrowseDictionaryItem extends DictionaryContents
{

    public BrowseDictionaryItem(EpubDatabase database, Spine spine)
    {
        super(database, spine);
    }

    @Override
    public final String GetTitle()
    {
        return Localizer.localize("browse_dictionary");
    }

}

}
