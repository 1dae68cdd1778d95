/*
 * Defines the "anchor_refs" table, whose rows hold a block id and a word id, and lets a row look
 * up its linked anchor. The schema is built once on first use through the lazy holder and is
 * shared by every instance.
 */
package unnamed;

public class AnchorRefsTable extends DataObject
{
    public static Lazy2<TableDefinition> schema;
    
    static
    {
        // The lazy holder defers building the column list until getSchema is first called.
        schema = new Lazy2<TableDefinition>(() -> { return buildSchema(); });
    }
    
    private static TableDefinition buildSchema()
    {
        TableDefinition trg = new TableDefinition("anchor_refs");
        
        trg.createColumn("block_id", 
            2, 
            2);
        trg.createColumn("word_id", 
            2, 
            2);
        
        return trg;
    }
    
    public AnchorRefsTable(long id, EntityDatabase db)
    {
        super(id, db);
    }
    
    public static TableDefinition getSchema()
    {
        return schema.get();
    }
    
    /**
     * Returns an anchor built from the first id the context query yields for this row, or null
     * when the query finds no rows.
     */
    public final AnchorsTable queryAnchor()
    {
        LongBlockData ids = mContext.Query(this, 
            AnchorsTable.getTableNameStatic());
        return (ids.size() == 0 ? null :
            new AnchorsTable(ids.getLong(0), mContext));
    }
    
    public String GetTableName() { return getTableNameStatic(); }
    public static String getTableNameStatic() { return "anchor_refs"; }
}
