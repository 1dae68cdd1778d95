/*
 * Describes the lexeme_verse_info table, whose lexeme, verse and subsection columns
 * Lexeme.findLexemeText queries; the schema is built once, on first use, through the Lazy2 holder.
 */
package unnamed;

/** Manages per-verse lexeme details. */
public final class LexemeVerseInfo extends DataObject
{
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> {
		return LexemeVerseInfo.createSchema();
	});
	private static TableDefinition createSchema()
	{
		TableDefinition tableDef = new TableDefinition("lexeme_verse_info");
		tableDef.createColumn("lexeme", 2, 1);
		tableDef.createColumn("verse", 1, 1);
		tableDef.createColumn("subsection", 1, 0);
		return tableDef;
	}
	public static TableDefinition getSchema() { return schema.get(); }
	public static String tableName() { return "lexeme_verse_info"; }
	
	@Override
	public final String GetTableName() { return tableName(); }
	
	
	protected LexemeVerseInfo() { super(null); }
}
