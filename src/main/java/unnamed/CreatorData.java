/*
 * Declares the creator_data table, whose rows hold property and value text linked to a creator
 * metadata row through creator_metadata_id. The schema is built lazily on the first getSchema
 * call, and the table name is available both statically and per instance.
 */
package unnamed;

/**
 Direct property values associated with a creator record
 */
public final class CreatorData extends DataObject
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
    public static Lazy2<TableDefinition> schema = new Lazy2<>(CreatorData::createSchema);
    private static TableDefinition createSchema()
    {
        TableDefinition schema = new TableDefinition(CreatorData.tableName());

        schema.createColumn("creator_metadata_id", 2, 0);
        schema.createColumn("property", 1, 0);
        schema.createColumn("value", 1, 0);

        return schema;
    }



    // database properties
    public static String tableName() { return "creator_data"; }
    @Override
    public final String GetTableName() { return "creator_data"; }

    protected CreatorData() { super(null); }
}
