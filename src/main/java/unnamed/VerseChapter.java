/*
 * Represents one vc_chapters row: a book and chapter number plus the spine position and block/word
 * position where the chapter starts. GetLocation joins those with the product id from the metadata
 * table into a location with epub, verse and word coordinates. The title prefers a special-section
 * name, then the formatted verse reference, then a numbered label. Child verses are associated
 * VerseContent rows ordered by verse number when canonical_forced is set, otherwise by rowid.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

/**
 Provides access to a single context collection of content verses
 */
public class VerseChapter extends RelatedContentBase implements VerseCollection
{
    // data

    /**
     Table representation
     @return Schema
     */
    public static TableDefinition getSchema()
    {
            return schema.get();
    }

    /** Schema. */
    static Lazy2<TableDefinition> schema = new Lazy2<>(VerseChapter::createSchema);
    private static TableDefinition createSchema()
    {
        TableDefinition schema = new TableDefinition(VerseChapter.tableName());
        schema.createColumn("book", 2, 0);

        schema.createColumn("chapter", 2, 0);

        schema.createColumn("spine_item_id", 2, 0);
        schema.createColumn("spine_item_offset", 2, 0);
        schema.createColumn("block_id", 2, 0);
        schema.createColumn("word_id", 2, 0);

        // Three indexes serve lookups by book and chapter, by spine position, and by block/word
        // position.
        schema.addIndex(new String[]{"book", "chapter"});

        schema.addIndex(new String[]{"spine_item_id", "spine_item_offset"});

        schema.addIndex(new String[]{"block_id", "word_id"});

        return schema;
    }

    /** Lazy data. */
    private Lazy2<String> title;
    public VerseChapter(long id, EntityDatabase context)
    {
            super(id, context);

        title = new Lazy2<>(this::computeTitle);
    }

    /** Generated value computed once, only when needed. */
    private String computeTitle()
    {
        Location location = ComparableObject.asType(GetLocation(), Location.class);
        otVerseLocation vl = (location == null)
                             ? null
                             : location.getVerseLocation();
        return (vl == null)
               ? null
               : vl.formatReference(true).value;
    }


    /**
     Location range
     @return Coordinate
     */
    @Override
    public IdentifiedLocation GetLocation()
    {
        long id = GetObjectId();
        // With six table columns first, the product id subquery lands at reader index 6.
        String fieldScope = OTString.joinStrings(", ", new String[]{
            "spine_item_id",
            "spine_item_offset",
            "book",
            "chapter",
            "block_id",
            "word_id",
            String.format("(SELECT %3$s FROM %1$s WHERE %2$s='%4$s')",
                Metadata2.tableName(), "key", "value", "product_id")});
        return this.mContext.Query(
            fieldScope,
            tableName(),
            "rowid = ?",
            BindArguments.of(new Object[]{id}),
            (context, reader) -> { return readLocation(context, reader); });
    }

    private static Location readLocation(EntityDatabase context, RowReader reader)
    {
        if((reader != null) && reader.step())
        {
            long pid = reader.getInt64(6);
            // spine item ids are stored one-based
            Location location = new otEPubLocation(pid, reader.getInt64(0) - 1, reader.getInt64(1));
            // The verse location carries book and chapter, with its remaining fields 0.
            location.setVerseLocation(new otVerseLocation(pid, (int)reader.getInt64(2),
                                                          (int)reader.getInt64(3), 0, 0));
            location.setWordLocation(otEPubWordLocation.create(pid, reader.getInt64(4), reader.getInt64(5)));
            return location;
        }

        return null;
    }


    // verse navigation/relations

    /**
     Number of child verses
     @return Nonnegative number
     */
    @Override
    public final long countChildren()
    {
        return this.mContext.CountAssociated(this, VerseContent.tableName());
    }

    /**
     Child verses in sort order
     */
    @Override
    public final TypedArray2<ContentsEntry> getChildren()
    {
        // If canonical_forced is missing or 0, the first sort key is constant, so verses keep
        // rowid order. Otherwise they sort by verse number, with rowid breaking ties.
        String scope = String.format("" +
            "        CASE COALESCE(CAST((SELECT %5$s FROM %3$s WHERE %4$s='%6$s') AS NUMERIC),0) " +
            "                WHEN 0 THEN 0 /*fallback to ID sort*/ " +
            "                ELSE %1$s.%2$s " +
            "                END, " +
            "                %1$s.rowid",
            VerseContent.tableName(),
            "verse",
            Metadata2.tableName(),
            "key",
            "value",
            "canonical_forced");

        LongBlockData found = this.mContext.Query(
            this,
            VerseContent.tableName(),
            scope);

        // GetEntities turns each found id into a VerseContent through verseFromRow.
        return this.mContext.GetEntities(ContentsEntry.class, found, VerseChapter::verseFromRow);
    }

    private static ContentsEntry verseFromRow(EntityDatabase context, Long id)
    {
        return new VerseContent(id, context);
    }


    // properties

    /**
     Whether this item is canonical
     */
    @Override
    public final boolean isCanonical()
    {
        // The result comes from BookNames.isSpecialSection for the chapter number, unlike
        // VerseBook, which tests the book number.
        return BookNames.isSpecialSection((int) GetInt64("chapter"));
    }

    /**
     Label
     @return Chapter number or name
     */
    @Override
    public String GetTitle()
    {
        // The lazy reference is computed even when a special-section name then replaces it.
        String title = this.title.get();

        int chapter = (int) GetInt64("chapter");
        if (BookNames.isSpecialSection(chapter))
            title = BookNames.getSpecialSectionName(chapter);

        // The numbered label is used only when neither the reference nor a special name gave text.
        if (title == null)
            title = BookNames.getNumberedLabel(chapter);
        return title;
    }

    @Override
    public boolean Equals(Object right)
    {
        // Entries that are not a VerseChapter return false.
        VerseChapter chapter = ComparableObject.asType((ContentsEntry) right, VerseChapter.class);
        if (chapter != null)
        {
            return chapter.Equals(this);
        }
        return false;
    }


    // database properties

    public static String tableName()
    {
            return "vc_chapters";
    }

    @Override
    public String GetTableName()
    {
            return tableName();
    }
}
