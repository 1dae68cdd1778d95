/*
 * Describes the key/value "metadata" table and offers a static lookup of its product_id value;
 * instances are built with a null base argument and bind no row. getProductId prepares a
 * one-parameter select on the context's connection, reads the first matching row as a 64-bit
 * integer and disposes the statement on every exit, including when step throws.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public final class Metadata2 extends DataObject {
	
	public static Lazy2<TableDefinition> schema;
	static {
		schema = new Lazy2<TableDefinition>(() -> buildSchema());
	}
	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("metadata");
		tableDefinition.createColumn("key", 1, 2);
		tableDefinition.createColumn("value", 1, 0);
		return tableDefinition;
	}



	public static long getProductId(EntityDatabase context) {
		if (context == null) throw new otArgumentNullException("context");
		SqliteStatement stmt = null;
		SqliteConnection db = context.GetDatabase();
		if (db != null)
			stmt = db.prepare(java.lang.String.format("SELECT %3$s FROM %1$s WHERE %2$s = ?", "metadata", "key", "value"), "product_id");
		try {
			if (stmt != null && stmt.step()) {
				return stmt.getInt64(0);
			}
			// Zero is returned both when there is no connection and when no product_id row exists.
			return 0L;
		}
		finally {
			if (stmt != null) stmt.Dispose();
		}
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	public static String tableName() {
		return "metadata";
	}

	@Override
	public final String GetTableName() {
		return "metadata";
	}

	protected Metadata2() {
		super(null);
	}

}
