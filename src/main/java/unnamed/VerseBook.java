/*
 * Represents one vc_books row in a verse collection: a book number plus the spine position and
 * block/word position where the book starts. GetLocation reads those columns with the product id
 * from the metadata table and builds a location carrying epub, verse and word coordinates. The
 * lazy title formats that verse location as a reference and falls back to the book abbreviation.
 * Child chapters come from associated vc_chapters rows, ordered by a canonical rule when the
 * metadata sets canonical_forced.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

/**
 Provides access to a context collection of bible book references
 */
public class VerseBook extends RelatedContentBase implements VerseCollection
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
    public static Lazy2<TableDefinition> schema = new Lazy2<>(VerseBook::createSchema);
    private static TableDefinition createSchema()
    {
        TableDefinition schema = new TableDefinition(VerseBook.tableName());
        schema.createColumn("book", 2, 0);

        schema.createColumn("spine_item_id", 2, 0);
        schema.createColumn("spine_item_offset", 2, 0);
        schema.createColumn("block_id", 2, 0);
        schema.createColumn("word_id", 2, 0);

        // Three indexes serve lookups by book, by spine position, and by block/word position.
        schema.addIndex(new String[]{"book"});

        schema.addIndex(new String[]{"spine_item_id", "spine_item_offset"});

        schema.addIndex(new String[]{"block_id", "word_id"});

        return schema;
    }

    /** Lazy data. */
    private Lazy2<String> title;
    public VerseBook(long rowId, EntityDatabase model)
    {
            super(rowId, model);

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
        // The product id subquery is placed last, so the reader finds it at index 5 after the five
        // table columns.
        String fieldScope = OTString.joinStrings(", ", new String[]{
            "spine_item_id",
            "spine_item_offset",
            "book",
            "block_id",
            "word_id",
            String.format("(SELECT %3$s FROM %1$s WHERE %2$s='%4$s')",
                Metadata2.tableName(), "key", "value", "product_id")});
        return this.mContext.Query(
            fieldScope,
            VerseBook.tableName(),
            "rowid = ?",
            BindArguments.of(new Object[]{id}),
            (context, reader) -> { return readLocation(context, reader); });
    }

    private static Location readLocation(EntityDatabase context, RowReader reader)
    {
        if((reader != null) && reader.step())
        {
            long pid = reader.getInt64(5);
            // Stored spine ids count from one and are reduced by one, and the verse location sets
            // only the book number, with its other fields 0.
            Location location = new otEPubLocation(pid, reader.getInt64(0) - 1, reader.getInt64(1));
            location.setVerseLocation(new otVerseLocation(pid, (int)reader.getInt64(2), 0, 0, 0));
            location.setWordLocation(otEPubWordLocation.create(pid, reader.getInt64(3), reader.getInt64(4)));
            return location;
        }

        return null;
    }


    // hierarchical

    /**
     Number of child chapters
     @return Nonnegative number
     */
    @Override
    public final long countChildren()
    {
        return this.mContext.CountAssociated(this, VerseChapter.tableName());
    }
    
    /**
     Child chapters in sort order
     */
    @Override
    public final TypedArray2<ContentsEntry> getChildren()
    {
        // If canonical_forced is missing or 0, every row gets the same first key and rows sort by
        // rowid. Otherwise chapters 220 to 223 sort first, 224 sorts last as 255, and the rest
        // sort by chapter number with rowid breaking ties. Example: chapters 224, 3, 220, 1 sort
        // as 220, 1, 3, 224.
        String orderScope = String.format("" +
            "        CASE COALESCE(CAST((SELECT %10$s FROM %8$s WHERE %9$s='%11$s') AS NUMERIC),0) " +
            "            WHEN 0 THEN 0 /* fallback to ID sort */ " +
            "            ELSE CASE " +
            "                WHEN %1$s.%2$s IN(%3$d,%4$d,%5$d,%7$d) THEN 0 /*intro/preface/prolouge always first*/ " +
            "                WHEN %1$s.%2$s=%6$d THEN 255 " +
            "                    /*end matter always last*/ " +
            "                ELSE %1$s.%2$s " +
            "                END " +
            "            END, " +
            "            %1$s.rowid",
            VerseChapter.tableName(),
            "chapter",
            220,
            222,
            221,
            223,
            224,
            Metadata2.tableName(),
            "key",
            "value",
            "canonical_forced");

        TypedList<ContentsEntry> chapters = new TypedList<>(ContentsEntry.class);
        for (Long l : this.mContext.Query(
            this,
            VerseChapter.tableName(),
            orderScope))
        {
            // Each returned id becomes a VerseChapter on the same context.
            chapters.Append(new VerseChapter(l, this.mContext));
        }
        return chapters.ToArray();
    }

    /**
     Whether this item is canonical
     */
    @Override
    public final boolean isCanonical()
    {
        // The result comes from BookNames.isSpecialSection applied to the stored book number.
        return BookNames.isSpecialSection((int) GetInt64("book"));
    }


    // properties

    /**
     Book abbreviation
     @return Abbreviation
     */
    @Override
    public String GetTitle()
    {
        String title = this.title.get();
        // If the verse location cannot be formatted, the abbreviation for the book number is used.
        if (title == null)
            title = BookNames.getBookAbbreviation((int) GetInt64("book"));
        return title;
    }

    @Override
    public boolean Equals(Object right)
    {
        // Entries that are not a VerseBook return false.
        VerseBook book = ComparableObject.asType((ContentsEntry) right, VerseBook.class);
        if (book != null)
        {
            return book.Equals(this);
        }
        return false;
    }


    // database properties

    public static String tableName()
    {
            return "vc_books";
    }

    @Override
    public String GetTableName()
    {
            return tableName();
    }
}
