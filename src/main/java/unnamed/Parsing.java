/*
 * Describes the parsings table of code and description columns, with the schema built once, on
 * first use, through the Lazy2 holder; LexiconRepository.findParsing looks up rows by code and
 * wraps each in this class through the public constructor.
 */
package unnamed;

/** Represents a parsing code and its description. */
public final class Parsing extends DataObject
{
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> {
		return Parsing.createSchema();
	});
	private static TableDefinition createSchema()
	{
		TableDefinition tableDef = new TableDefinition("parsings");
		tableDef.createColumn("code", 1, 6);
		tableDef.createColumn("description", 1, 2);
		return tableDef;
	}
	public static TableDefinition getSchema() { return schema.get(); }
	public static String tableName() { return "parsings"; }
	
	
	/** Loads Parsing columns. */
	public Parsing(long rowId, EntityDatabase dataContext) { super(rowId, dataContext); }

	@Override
	public final String GetTableName() { return tableName(); }
}
