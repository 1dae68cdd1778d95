/*
 * Declares the guide_items table with title and type columns, giving its schema lazily and its
 * table name both statically and per instance; it has no other data access.
 */
package unnamed;

public final class GuideItem extends DataObject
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
    public static Lazy2<TableDefinition> schema = new Lazy2<>(GuideItem::createSchema);
    private static TableDefinition createSchema()
    {
        TableDefinition schema = new TableDefinition(GuideItem.tableName());
        schema.createColumn("title", 1, 0);
        schema.createColumn("type", 1, 0);

        return schema;
    }



    // database properties
    public static String tableName() { return "guide_items"; }
    @Override
    public final String GetTableName() { return "guide_items"; }

    protected GuideItem() { super(null); }
}
