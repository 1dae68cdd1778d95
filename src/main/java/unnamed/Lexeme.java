/*
 * Maps rows of the lexemes table and finds example text for a lexeme with one SQL query. The
 * schema is built once, on first use, through the Lazy2 holder. findLexemeText turns an optional
 * verse location into a subsection key and binds it together with this row's ID.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

/** Represents an entry in a dictionary or lexicon, linking to a section of text demonstrating an occurrence of a particular Lexeme. */
public final class Lexeme extends DataObject
{
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> {
		return Lexeme.createSchema();
	});
	private static TableDefinition createSchema()
	{
		TableDefinition tableDef = new TableDefinition("lexemes");
		tableDef.createColumn("lemma", 1, 1);
		tableDef.createColumn("gloss", 1, 0);
		tableDef.createColumn("location", 1, 0);
		return tableDef;
	}
	public static String tableName() { return "lexemes"; }
	
	
	/** Loads Lexeme columns. */
	public Lexeme(long rowId, EntityDatabase dataContext) { super(rowId, dataContext); }
	
	public static TableDefinition getSchema() { return schema.get(); }

	@Override
	public final String GetTableName() { return tableName(); }
	

	/** Locates text demonstrating this Lexeme's usage. */
	public final String findLexemeText(Location location) {
		String subsection = null;
		
		// The subsection stays null when there is no location, no verse location, or a book number
		// that is not above zero; for example book 43, chapter 3, verse 16 yields "43.3.16".
		if (location != null) {
			otVerseLocation vl = location.getVerseLocation();
			if ((vl != null) && (vl.getBook() > 0))
				subsection = String.format("%1$d.%2$d.%3$d", vl.getBook(), vl.getChapter(), vl.getVerseNumber());
		}
	
		// The anchor CTE keeps the first non-null of this lexeme's subsection for the verse or
		// this row's location column. The outer query then looks up lexeme_verse_info rows whose
		// lexeme equals that anchor for the same verse, and falls back to the anchor itself.
		final String sql = String.format("        WITH %1$s(%2$s) AS (           /* Determine \"anchor\" - first non-null result of these queries */           SELECT CASE WHEN ? IS NULL THEN NULL ELSE %3$s END           FROM %4$s            WHERE %3$s IS NOT NULL AND %5$s=? AND %6$s=?         UNION ALL           SELECT %7$s FROM %8$s            WHERE %7$s IS NOT NULL AND rowid=?           LIMIT 1         )         /* Given an anchor (and a verse location) check again in lexeme_verse_info, falling back to the anchor */         SELECT CASE WHEN ? IS NULL OR %3$s IS NULL OR length(%3$s)==0 THEN NULL ELSE %3$s END AS %2$s           FROM %4$s,%1$s ON %5$s=%1$s.%2$s           WHERE %2$s IS NOT NULL AND %6$s=?         UNION ALL SELECT %2$s FROM %1$s     ", "anchor", "x", "subsection", LexemeVerseInfo.tableName(), "lexeme", "verse", "location", Lexeme.tableName());
		// The arguments follow the six placeholders in order, so subsection appears four times:
		// once for each null test and once for each verse match.
		final BindArguments args = BindArguments.of(subsection, GetObjectId(), subsection, GetObjectId(), subsection, subsection);
		return mContext.<String>Query(sql, args, SqliteDataContext.ScalarText);
	}
}
