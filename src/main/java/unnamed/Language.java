package unnamed;

/**
 * A row of the Verses table of an audio product: where one verse is read. Reference is the packed
 * verse (book * 1000000 + chapter * 1000 + verse, as otVerseLocation.getPackedValue), Start and
 * Duration are milliseconds inside the track the row links to. It also links to its chapter
 * (Series).
 */
public final class Language extends DataObject {
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(Language::createSchema);

	private static TableDefinition createSchema() {
		TableDefinition table = new TableDefinition("Verses");
		table.createColumn("Reference", 2, 0);
		table.createColumn("Start", 2, 0);
		table.createColumn("Duration", 2, 0);
		return table;
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	public Language(long oid, EntityDatabase context) {
		super(oid, context);
	}

	@Override
	public String GetTableName() { return tableName(); }

	public final long getReference() {
		return GetInt64("Reference");
	}

	public final long getStart() {
		return GetInt64("Start");
	}

	public final long getDuration() {
		return GetInt64("Duration");
	}

	public static String tableName() { return "Verses"; }
}
