/*
 * Represents rows of rc_verse_ranges, whose start and end columns hold packed verse references, as
 * cross references. GetStart and GetEnd unpack them, using the metadata product id as the book id.
 * getRange pairs the two, and GetTitle formats that range.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.ICrossReference;

public final class VerseRangeRef extends DataObject implements ICrossReference
{

public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> buildSchema());

private static TableDefinition buildSchema()
{
    TableSchemaBuilder table = new TableSchemaBuilder("rc_verse_ranges");
    table.addDimension("start", "end");
    return table;
}

public static TableDefinition getSchema()
{
    return schema.get();
}

public static String tableName(){
    return "rc_verse_ranges";
}

@Override
public String GetTableName()
{
    return VerseRangeRef.tableName();
}

public VerseRangeRef(long objectId, EntityDatabase mContext)
{
    super(objectId, mContext);
}

@Override
public String GetTitle()
{
    return getRange().formatRange(false).value;
}

@Override
public String GetSubtitle()
{
    return null;
}

public final otLocationRange getRange()
{
    // Builds a new range on each call, which means two metadata lookups each time.
    return new otLocationRange(GetStart(), GetEnd());
}

// Start and end values pack book, chapter and verse into bits 16-23, 8-15 and 0-7
@Override
public final Location GetStart()
{
    long bookId = Metadata2.getProductId(mContext);
    // The cast keeps the low 32 bits, and each field is masked to 8 bits. For example, 0x010203
    // unpacks to book 1, chapter 2, verse 3.
    int startValue = (int)GetInt64("start");
    return new otVerseLocation(
        bookId,
        startValue >> 16 & 255,
        startValue >> 8 & 255,
        startValue & 255, 0L);
}

@Override
public final Location GetEnd()
{
    long bookId = Metadata2.getProductId(mContext);
    int endValue = (int)GetInt64("end");
    return new otVerseLocation(
        bookId,
        endValue >> 16 & 255,
        endValue >> 8 & 255,
        endValue & 255, 0L);
}

}
