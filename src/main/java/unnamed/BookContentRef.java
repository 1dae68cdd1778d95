/*
 * Maps rows of rc_content_book_refs, each a captioned book reference, to a related-content item.
 * The schema declares caption and subtitle columns plus start spine position and block/word
 * columns. GetLocation reads these together with the product id kept in the metadata table and
 * builds an epub location. The lazily built HTML fragment is a preview taken from that location,
 * while the title and subtitle read their columns directly.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otRelatedContent.items.IRCBookContent;

/**
 Provides book references in box used within Related Content
 */
public final class BookContentRef extends ContentItem implements IRCBookContent
{

    // data

    /**
     Table representation
     @return Schema
     */
    public static TableDefinition getSchema()
    {
            return schema2.get();
    }

    /** Schema. */
    public static Lazy2<TableDefinition> schema2 = new Lazy2<>(BookContentRef::createSchema);
    private static TableDefinition createSchema()
    {
        TableDefinition schema = new TableDefinition(BookContentRef.getStaticTableName());
        schema.createColumn("caption", 1, 0);
        schema.createColumn("subtitle", 1, 0);
        schema.createColumn("start_spine_item_id", 2, 0);
        schema.createColumn("start_spine_item_offset", 2, 0);
        schema.createColumn("end_spine_item_id", 2, 0);
        schema.createColumn("end_spine_item_offset", 2, 0);
        schema.createColumn("block_id", 2, 0);
        schema.createColumn("word_id", 2, 0);
        return schema;
    }

    /** Lazy data. */
    public Lazy2<String> htmlFragment;

    public BookContentRef(long  id, EntityDatabase context)
    {
            super(id, context);

        // Created per instance, so the preview is built only when GetHtmlFragment is first called.
        htmlFragment = new Lazy2<>(this::computeHtmlFragment);
    }


    // data

    /** Generated value computed once, only when needed. */
    private String computeHtmlFragment()
    {
        Location loc = ComparableObject.asType(GetLocation(), Location.class);
        String content = PreviewBuilder.fromLocation(loc, 30).text();
        return content;
    }

    /**
     HTML preview content
     @return Content
     */
    @Override
    public final String GetHtmlFragment() { return htmlFragment.get(); }

    /**
     Location determines what is extracted
     @return Book position
     */
    @Override
    public final IdentifiedLocation GetLocation()
    {
        long id = GetObjectId();
        // The product id subquery comes first, so the reader sees product, spine id, spine offset,
        // block id and word id at indexes 0 to 4.
        String fieldScope = String.format("" +
                "(SELECT %5$s FROM %3$s WHERE %4$s='%6$s'), %1$s, %2$s, %7$s, %8$s",
            "start_spine_item_id", "start_spine_item_offset",
            Metadata2.tableName(), "key", "value", "product_id",
            "block_id", "word_id");
        return this.mContext.Query(fieldScope,
            getStaticTableName(),
            "rowid = ?",
            BindArguments.of(new Object[]{id}),
            (context, reader) -> { return readLocation(id, context, reader); });
    }

    private static Location readLocation(long id, EntityDatabase context, RowReader reader)
    {
        if((reader != null) && reader.step())
        {
            long productId = reader.getInt64(0);
            long spineItemId = reader.getInt64(1);
            long spineItemOffset = reader.getInt64(2);
            // spine item ids are stored one-based
            Location location = new otEPubLocation(productId, spineItemId - 1, spineItemOffset);
            long blockId = reader.getInt64(3);
            long wordId = reader.getInt64(4);
            // A word location and anchor are attached only for a positive block id; otherwise only
            // the spine position is set.
            if (blockId > 0)
            {
                location.setWordLocation(
                    otEPubWordLocation.create(productId, blockId, wordId));
                // The anchor selects the element whose data-rgloc equals this row id minus one,
                // e.g. row 5 gives [data-rgloc='4'].
                location.setAnchor(OTString.format("[%1$s='%2$d']", "data-rgloc", id - 1));
            }
            return location;
        }

        return null;
    }

    /**
     Source of the content
     @return Document model
     */
    @Override
    public final HistoryRecord GetDocument()
    {
        // The product id read from this database selects the library's cached document.
        long pid = Metadata2.getProductId(mContext);
        return otLibrary.getInstance().getDocumentCached(pid);
    }

    
    /**
     Text shown as a caption
     @return Caption text
     */
    @Override
    public final String GetTitle()
    {
        return GetString("caption");
    }

    
    /**
     Text shown as a subtitle
     @return Subtitle text
     */
    @Override
    public final String GetSubtitle()
    {
        return GetString("subtitle");
    }


    // database properties

    public static String tableName()
    {
            return getStaticTableName();
    }

    public static String getStaticTableName()
    {
            return "rc_content_book_refs";
    }

    @Override
    public final String GetTableName()
    {
            return "rc_content_book_refs";
    }
}
