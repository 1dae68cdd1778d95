package unnamed;

/**
 * A row of the Books table of an audio product: the number of a Bible book that the product
 * reads. Series rows (chapters) link to it.
 */
public final class Subject extends DataObject {
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(Subject::createSchema);

	private static TableDefinition createSchema() {
		TableDefinition table = new TableDefinition("Books");
		table.createColumn("Book", 2, 0);
		return table;
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	public Subject(long oid, EntityDatabase context) {
		super(oid, context);
	}

	@Override
	public String GetTableName() { return tableName(); }

	public final int getBook() {
		return (int) GetInt64("Book");
	}

	public static String tableName() { return "Books"; }
}
