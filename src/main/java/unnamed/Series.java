package unnamed;

/**
 * A row of the Chapters table of an audio product: a chapter number. It links to its book
 * (Subject), and its verses (Language) link to it.
 */
public final class Series extends DataObject {
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(Series::createSchema);

	private static TableDefinition createSchema() {
		TableDefinition table = new TableDefinition("Chapters");
		table.createColumn("Chapter", 2, 0);
		return table;
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	public Series(long oid, EntityDatabase context) {
		super(oid, context);
	}

	@Override
	public String GetTableName() { return tableName(); }

	public final int getChapter() {
		return (int) GetInt64("Chapter");
	}

	public static String tableName() { return "Chapters"; }
}
