/*
 * Maps rows of the "anchors" table to reading locations. queryLocations selects the row's spine
 * item, offset, block and word columns, plus the book's product id taken from the metadata table.
 * readLocation then turns that single row into a spine location, a word location, or a spine
 * location with the word location attached. The schema is built lazily once and shared by all
 * instances.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;

public final class AnchorsTable extends DataObject
{
    public static Lazy2<TableDefinition> schema;
    
    static
    {
        schema = new Lazy2<TableDefinition>(() -> { return buildSchema(); });
    }
    
    private static TableDefinition buildSchema()
    {
        TableDefinition trg = new TableDefinition("anchors");
        
        trg.createColumn("anchor", 1, 0);
        trg.createColumn("spine_item_id", 2, 0);
        trg.createColumn("spine_item_offset", 2, 0);
        trg.createColumn("block_id", 2, 0);
        trg.createColumn("word_id", 2, 0);
        
        return trg;
    }
    
    public AnchorsTable(long id, EntityDatabase db)
    {
        super(id, db);
    }
    
    public static TableDefinition getSchema()
    {
        return schema.get();
    }
    
    public final Location getLocation()
    {
        return queryLocations();
    }

    public final Location queryLocations()
    {
        // The fifth selected column is a subquery that reads the product id's value from the
        // metadata key/value table, so readLocation finds it at index 4.
        String subQuery = String.format("%1$s, %2$s, %3$s, %4$s, " +
            "(SELECT %7$s FROM %5$s WHERE %6$s='%8$s')",
            "spine_item_id", "spine_item_offset", "block_id", "word_id",
            Metadata2.tableName(),
            "key", "value", "product_id");
        
        return mContext.Query(subQuery, 
            "anchors",
            "rowid = ?", BindArguments.of(new Object[] { GetObjectId() }),
            (EntityDatabase db, RowReader c) -> { return readLocation(db, c); }
        );
    }
    
    private static Location readLocation(EntityDatabase db, RowReader c)
    {
        // A missing reader or an empty result gives null.
        if (c == null || !c.step())
            return null;
        
        Location ep = null;
        long epId = c.getInt64(4);
        // Without a positive product id no location can be created, so the spine and word columns
        // are not read.
        if (epId <= 0) return null;
        
        long spineItem = c.getInt64(0);
        
        // Zero or less means the row has no spine position. A stored value above zero is lowered
        // by one before use, so 3 becomes spine item 2.
        if (spineItem > 0)
        {
            --spineItem;
            long offset = c.getInt64(1);
            ep = otEPubLocation.create(epId, spineItem, offset);
        }
        
        long block = c.getInt64(2);
        
        // A positive block id adds a word location. It becomes the result itself when no spine
        // location was built, and is attached to the spine location otherwise. When both ids are
        // zero the method returns null.
        if (block > 0)
        {
            long word = c.getInt64(3);
            otEPubWordLocation loc = otEPubWordLocation.create(epId, block, word);
            
            if (ep == null)
            {
                ep = loc;
            }
            else
            {
                ep.setWordLocation(loc);
            }
        }
        
        return ep;
    }
    
    public final String GetTableName() { return getTableNameStatic(); }
    public static String getTableNameStatic() { return "anchors"; }
}
