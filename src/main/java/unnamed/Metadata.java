/*
 * Reads single values from the Metadata key/value table: each static getter finds the row whose
 * Key matches, wraps it as a Metadata object and reads its Value column as a string, 64-bit
 * integer or boolean. A missing key yields null, 0 or false, so callers cannot tell a stored 0 or
 * false from an absent key.
 */
package unnamed;

public final class Metadata extends DataObject {
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(Metadata::createSchema);
	
	private static TableDefinition createSchema() {
		TableDefinition table = new TableDefinition("Metadata");
		table.createColumn("Key", 1, 0);
		table.createColumn("Value", 1, 0);
		
		return table;
	}
	
	public static TableDefinition getSchema () {
		return schema.get();
	}
	
	private Metadata(long objectId, EntityDatabase context) {
		super(objectId, context);
	}
	
	@Override 
	public final String GetTableName() { return tableName(); }
	
	/**
	 * The constructor is private, so Metadata objects are only created here, through newMetadata.
	 */
	private static Metadata findByKey(EntityDatabase context, String key) { 
		return context.GetEntity(Metadata.tableName(), "key = ?", BindArguments.of(key), Metadata::newMetadata);
	}
	
	private static Metadata newMetadata(Long oid, EntityDatabase context) {
		return new Metadata(oid, context);
	}
	
	public static String getString(EntityDatabase context, String key) {
		Metadata m = findByKey(context, key);
		if (m == null) {
			return null;
		}
		
		return m.GetString("Value");
	}
	
	public static long getInt64(EntityDatabase context, String key) {
		Metadata m = findByKey(context, key);
		if (m == null) {
			return 0;
		}
		
		return m.GetInt64("Value");
	}
	
	public static boolean getBool(EntityDatabase context, String key) {
		Metadata m = findByKey(context, key);
		if (m == null) {
			return false;
		}

		return m.GetBool("Value");
	}
	
	public static String tableName() { return "Metadata"; }
}
