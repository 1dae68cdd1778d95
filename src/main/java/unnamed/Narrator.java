/*
 * Maps one row of the Narrators table, whose only column is Name, and exposes that name through
 * Named; Product2 creates these when listing narrators and adds this schema to its data model.
 */
package unnamed;

public final class Narrator extends DataObject implements Named {
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(Narrator::createSchema);
	
	private static TableDefinition createSchema() {
		TableDefinition table = new TableDefinition("Narrators");
		
		table.createColumn("Name", 1, 0);
		
		return table;
	}
	
	public static TableDefinition getSchema() {
		return schema.get();
	}
	
	public Narrator(long oid, EntityDatabase context) {
		super(oid, context);
	}
	
	@Override
	public String GetTableName() { return tableName(); }
	
	@Override
	public final String getName() {
		return GetString("Name");
	}
	
	public static String tableName() { return "Narrators"; }
}
