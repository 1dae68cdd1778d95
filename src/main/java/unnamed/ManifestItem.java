package unnamed;

/** Manages a record which maps spine entries to content specifications (identifiers, like filenames and anchor labels) and mime-types. */
public final class ManifestItem extends DataObject implements TextSource
{
	/** Returns the identifier column. */
	@Override
	public final String getText() { return GetString("identifier"); }
	/** Returns the href column. */
	@Override
	public final String getLabel() { return GetString("href"); }
	/** Returns the media type column. */
	@Override
	public final String getDescription() { return GetString("media_type"); }
	
	/** Not supported; always returns null. */
	@Override
	public final String formatText(String subclassLabel) { return null; }
	
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> {
		return ManifestItem.createSchema();
	});
	/**
	 * These column names must match the keys read by getText, getLabel and getDescription.
	 */
	private static TableDefinition createSchema()
	{
		TableDefinition tableDef = new TableDefinition("manifest_items");
		tableDef.addColumn("identifier", 1, 4);
		tableDef.addColumn("href", 1, 0);
		tableDef.addColumn("media_type", 1, 0);
		return tableDef;
	}
	public static TableDefinition getSchema() { return schema.get(); }
	/**
	 * Same name as in createSchema; lookups use this one.
	 */
	public static String tableName() { return "manifest_items"; }
	
	@Override
	public final String GetTableName() { return tableName(); }
	
	/** Loads ManifestItem columns. */
	public ManifestItem(long rowId, EntityDatabase dataContext) { super(rowId, dataContext); }
}
