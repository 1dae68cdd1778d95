/*
 * Declares the schema of the "pages" table, with one page_number column, built on the first
 * getSchema call; the protected constructor passes null to the base, so an instance binds no row.
 */
package unnamed;

public final class PageRow extends DataObject {
	
	public static Lazy2<TableDefinition> schema;
	static {
		schema = new Lazy2<TableDefinition>(() -> buildSchema());
	}
	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("pages");
		tableDefinition.createColumn("page_number", 2, 2);
		return tableDefinition;
	}


	public static TableDefinition getSchema() {
		return schema.get();
	}

	public static String tableName() {
		return "pages";
	}

	@Override
	public final String GetTableName() {
		return "pages";
	}

	protected PageRow() {
		super(null);
	}
}
