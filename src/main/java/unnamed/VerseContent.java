/*
 * Represents rows of vc_verses, which tie a book, chapter and verse to a spine item offset and to
 * a block and word position, with each pair indexed. GetLocation reads one row together with the
 * product id from metadata and builds an otEPubLocation that carries verse and word locations. The
 * title is the formatted verse reference, or the verse number when no reference can be formatted.
 * Entries are leaves with no children. create returns the nested BookVerseContent, which presents
 * the same row as a related-content item whose HTML fragment is a short preview.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otRelatedContent.items.IRCBookContent;
import core.otRelatedContent.items.IRCContent;

public class VerseContent extends RelatedContentBase implements ContentsEntry
{

@Override
public boolean Equals(Object obj)
{
	return equalsItem((ContentsEntry) obj);
}

public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() ->
{
    TableDefinition table = new TableDefinition("vc_verses");
    table.createColumn("book", 2, 0);
    table.createColumn("chapter", 2, 0);
    table.createColumn("verse", 2, 0);
    table.createColumn("spine_item_id", 2, 0);
    table.createColumn("spine_item_offset", 2, 0);
    table.createColumn("block_id", 2, 0);
    table.createColumn("word_id", 2, 0);
    table.addIndex(new String[]
    {
    	"book", "chapter", "verse"
    });
    table.addIndex(new String[]
    {
    	"spine_item_id", "spine_item_offset"
    });
    table.addIndex(new String[]
        {
        	"block_id", "word_id"
        });
    return table;
});

public static TableDefinition getSchema()
{
    return schema.get();
}

public final boolean equalsItem(ContentsEntry item)
{
    VerseContent otherVerse = ComparableObject.asType(item, VerseContent.class);
    return otherVerse != null && otherVerse.Equals(this);
}

public VerseContent(long objectId, EntityDatabase mContext)
{
    super(objectId, mContext);
}

public static IRCContent create(long objectId, EntityDatabase mContext)
{
    return new BookVerseContent(objectId, mContext);
}

public static String tableName() {
    return "vc_verses";
}

@Override
public String GetTableName()
{
    return VerseContent.tableName();
}

/**
 * Computed once per instance, since each computation runs the GetLocation query.
 */
private Lazy2<String> title = new Lazy2(() -> buildTitle());

private String buildTitle()
{
    Location loc = ComparableObject.asType(GetLocation(), Location.class);
    otVerseLocation verseLocation = loc == null ? null : loc.getVerseLocation();
    return verseLocation != null ? verseLocation.formatReference(true).value : null;
}

@Override
public String GetTitle()
{
    String title = this.title.get();
    // Falls back to the verse column written in decimal, for example "16".
    return title != null ? title :  String.format("%1$d", Long.valueOf(GetInt64("verse")));
}

@Override
public IdentifiedLocation GetLocation()
{
    // The column order matters: readLocation reads positions 0 to 7 by index. The subquery adds
    // the metadata value stored under product_id as column 7.
    String fields = OTString.joinStrings(", ", new String[]
    {
        "spine_item_id",
        "spine_item_offset",
        "book",
        "chapter",
        "verse",
        "block_id",
        "word_id",
        String.format("(SELECT %3$s FROM %1$s WHERE %2$s='%4$s')",
            Metadata2.tableName(), "key", "value", "product_id"
        )});
    // Selects the single vc_verses row whose rowid is this object's id, bound as a parameter.
    return mContext.Query(fields, "vc_verses", "rowid = ?", BindArguments.of(new Object[]{Long.valueOf(GetObjectId())}), (context, reader) ->
    	{
    		return readLocation(context, reader);
    	});
}

private static Location readLocation(EntityDatabase context, SqliteStatement reader)
{
    if (reader != null && reader.step())
    {
    	// Column 7 holds the product id selected from the metadata table
    	long bookId = reader.getInt64(7);
        Location loc = new otEPubLocation(
            bookId,
            reader.getInt64(0) - 1,
            reader.getInt64(1));
        loc.setVerseLocation(new otVerseLocation(
            bookId,
            (int)reader.getInt64(2),
            (int)reader.getInt64(3),
            (int)reader.getInt64(4), 0L));
        loc.setWordLocation(otEPubWordLocation.create(bookId, reader.getInt64(5), reader.getInt64(6)));
        return loc;
    }
    return null;
}

@Override
public final boolean isLeaf()
{
    return true;
}

@Override
public final boolean isSelectable()
{
    return true;
}

@Override
public final long getChildCount()
{
    return 0L;
}

@Override
public final TypedArray2<ContentsEntry> getChildren()
{
    return new TypedArray2<ContentsEntry>(ContentsEntry.class, 0);
}

static final class BookVerseContent extends VerseContent implements IRCBookContent, IRCContent
{

    @Override
    public final boolean Equals(Object obj)
    {
        return super.equalsItem((ContentsEntry) obj);
    }

    public BookVerseContent(long objectId, EntityDatabase mContext)
    {
        super(objectId, mContext);
    }

    /**
     * Cached preview text, built on first use and returned as the HTML fragment.
     */
    private Lazy2<String> title = new Lazy2(() -> buildSchema());

    private String buildSchema()
    {
        Location loc = ComparableObject.asType(GetLocation(), Location.class);
        Location verseLocation = loc.getVerseLocation();
        // The preview starts from the verse location when there is one, and otherwise from the
        // EPUB location itself.
        return PreviewBuilder.fromLocation(verseLocation != null ? verseLocation : loc, 30).text();
    }

    @Override
    public final int GetContentClass()
    {
        return 14;
    }

    @Override
    public final String GetSubtitle()
    {
        return null;
    }

    @Override
    public final String GetTitle()
    {
        // Returns no title, so this item's text is supplied only through GetHtmlFragment.
        return null;
    }

    @Override
    public final String GetHtmlFragment()
    {
        return title.get();
    }

    @Override
    public final HistoryRecord GetDocument()
    {
        // Looks up the document in the library's cache, using the product id stored in this
        // database's metadata.
        long productId = Metadata2.getProductId(mContext);
        return otLibrary.getInstance().getDocumentCached(productId);
    }

}

}
