/*
 * Binds a row id and database to the "rc_entity_refs" table, whose schema declares one identifier
 * column and is built lazily on the first getSchema call; table name lookups return the same fixed
 * string.
 */
package unnamed;

public final class RcEntityRef extends DataObject {

	public static Lazy2<TableDefinition> schema;
	static {
		schema = new Lazy2<TableDefinition>(() -> buildSchema());
	}
	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("rc_entity_refs");
		tableDefinition.createColumn("identifier", 1, 6);
		return tableDefinition;
	}

	public RcEntityRef(long mObjectId, EntityDatabase db) {
		super(mObjectId, db);
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	public static String tableName() {
		return "rc_entity_refs";
	}

	@Override
	public final String GetTableName() {
		return "rc_entity_refs";
	}
}
