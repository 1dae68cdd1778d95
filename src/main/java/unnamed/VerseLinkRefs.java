/*
 * Declares the schema of the rc_vlink_refs table, which has block_id and word_id columns, along
 * with accessors for its table name. Its only constructor is protected and passes null to
 * DataObject.
 */
package unnamed;

public final class VerseLinkRefs extends DataObject
{

public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> buildSchema());

private static TableDefinition buildSchema()
{
    TableDefinition table = new TableDefinition("rc_vlink_refs");
    table.createColumn("block_id", 2, 0);
    table.createColumn("word_id", 2, 0);
    return table;
}

public static TableDefinition getSchema()
{
    return schema.get();
}

public static String tableName(){
    return "rc_vlink_refs";
}

@Override
public String GetTableName()
{
    return VerseLinkRefs.tableName();
}

protected VerseLinkRefs()
{
	        super(null);
        
}

}
