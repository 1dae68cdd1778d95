/*
 * Runs dictionary word and location searches against an EPUB database, limited to one spine. The
 * constructor stores the database and prebuilds a select that joins words to their locations
 * through the shared link table and to spine items, with a single spine id placeholder;
 * searchWords and findWordExact append a LIKE condition to it, while findLocations builds its own
 * join with one LIKE per requested word. Each reader turns result rows into DictWord or
 * DictLocation objects bound to the database the reader supplies.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public final class WordLookup extends ComparableObject implements Equatable {

	public EntityDatabase context;
	private String baseSelect;

	@Override
	public final boolean Equals(Object owner) {
		// The argument is cast to WordLookup, so any other type throws ClassCastException;
		// equality means the two share an equal context.
		return isSameContext((WordLookup) owner);
	}

	public WordLookup(EpubDatabase manager) {
		if (manager == null) throw new otArgumentNullException("manager");
		context = manager;
		
		manager.onHitCount(9);
		
		TableNames tableNames = EpubDatabase.getSharedDataModel().getTableNames(DictLocation.tableName(), DictWord.tableName());
		// The select returns dict_words rowids and ends with one placeholder for the spine id, so
		// callers bind the spine id first and append further conditions with AND.
		baseSelect = java.lang.String.format(
				"        SELECT %2$s.%1$s         FROM %2$s           JOIN %3$s ON %2$s.%1$s = %4$s           JOIN %5$s ON %5$s.%1$s = %6$s           JOIN %7$s ON %7$s.rowid = %8$s         WHERE %9$s = ?     "
				, "rowid" // 1
				, DictWord.tableName() // 2
				, tableNames.getLinkTableName() // 3
				, tableNames.getRightTable() // 4
				, DictLocation.tableName() // 5
				, tableNames.getLeftTable() // 6
				, SpineItem.tableName() // 7
				, "spine_item_id" // 8
				, SpineItem.getSpineTableName() // 9
		);
	}

	public final boolean hasEntries() {
		return context.Query("word", DictWord.tableName(), SqliteDataContext.Any).booleanValue();
	}

	public final TypedArray2<DictWord> searchWords(String word, Spine spine) {
		MutableString str = new MutableString(word);
		// The word is transformed in a mutable copy and normalized only when
		// Base64Codec.needsNormalize asks for it, before it becomes the pattern.
		str.applyCharTransform(true);
		if (Base64Codec.needsNormalize(str)) str.normalize();

		String sql = java.lang.String.format("%1$s AND %2$s LIKE ?", baseSelect, "word");
		return context.Query(
		      sql,
		      BindArguments.of(spine.GetObjectId(), java.lang.String.format("%1$s%%", str.buffer.toString())),
		      (db, reader) -> { return readWordList(db, reader); });
	}
	
	private static TypedArray2 readWordList(EntityDatabase db, RowReader reader) {
		TypedList list = new TypedList<DictWord>(DictWord.class);
		while (reader != null && reader.step()) {
			list.Append(new DictWord(reader.getInt64(0), db));
		}
		return list.ToArray();
	}

	public final DictWord findWord(String word) {
		// Searches the main spine of the stored context and returns the first matching word, or
		// null.
		return findWordExact(word, Spine.findMainSpine(context));
	}

	private DictWord findWordExact(String word, Spine spine) {
		String sql = java.lang.String.format("%1$s AND %2$s LIKE ?", baseSelect, "word");
		// No wildcard is appended here, so the pattern must match the whole word.
		return context.Query(sql, 
				BindArguments.of(spine.GetObjectId(), word),
				(db, reader) -> { return readWord(db, reader); });
	}
	
	private static DictWord readWord(EntityDatabase db, RowReader reader) {
		if (reader != null && reader.step()) {
			return new DictWord(reader.getInt64(0), db);
		}
		return null;
	}

	public final TypedArray2<DictWord> getPrimaryWords() {
		// Primary words are the rows whose is_alternate is 0; their ids are then wrapped as
		// DictWord objects.
		LongBlockData ids = context.Query(DictWord.tableName(), java.lang.String.format("%1$s = ?", "is_alternate"), BindArguments.of(0));
		return context.GetEntities(DictWord.class, ids, (db, id) -> wordFromId(db, id));
	}
	
	private static DictWord wordFromId(EntityDatabase db, Long id) {
		return new DictWord(id, db);
	}

	public final TypedArray2<DictLocation> FindLocations(ObjectSet<String> words) {
		return findLocations(words);
	}

	public final TypedArray2<DictLocation> findLocations(ObjectSet<String> words) {
		Spine spine = Spine.findMainSpine(context);
		TypedList<Object> values = new TypedList(Object.class);
		values.Append(spine.GetObjectId());
		TableNames tableNames = EpubDatabase.getSharedDataModel().getTableNames(DictLocation.tableName(), DictWord.tableName());
		// DISTINCT keeps a location that is linked to several matching words from appearing more
		// than once.
		MutableString sql = MutableString.format(
				"        SELECT DISTINCT %1$s.rowid          FROM %1$s           JOIN %2$s ON %4$s=%1$s.rowid           JOIN %3$s ON %5$s=%3$s.rowid           JOIN %6$s ON %7$s=%6$s.rowid         WHERE %8$s = ?     "
				, tableNames.getLeftName() // 1
				, tableNames.getLinkTableName() // 2
				, tableNames.getRightName() // 3
				, tableNames.getLeftTable() // 4
				, tableNames.getRightTable() // 5
				, SpineItem.tableName() // 6
				, "spine_item_id" // 7
				, SpineItem.getSpineTableName() // 8
				);
		String like = java.lang.String.format("%1$s LIKE ?", "word");
		// argIndex places " OR " before every clause but the first; the words "a" and "b" give "
		// AND (word LIKE ? OR word LIKE ?)".
		int argIndex = 0;
		// One LIKE clause per word, joined with OR
		sql.appendString(" AND (");
		for (String word : words) {
			int i = argIndex++;
			if (i > 0) {
				sql.appendString(" OR ");
			}
			sql.appendString(like);
			// Values follow placeholder order: the spine id first, then each word in the set's
			// iteration order.
			values.Append(word);
		}
		sql.appendString(")");
		return context.Query(sql.buffer.toString(), values.ToArray(), (db, reader) -> { return readLocations(db, reader); });
	}
	
	private static TypedArray2 readLocations(EntityDatabase db, RowReader reader) {
		TypedList<DictLocation> list = new TypedList<DictLocation>(DictLocation.class);
		while (reader != null && reader.step()) {
			long id = reader.getInt64(0);
			list.Append(new DictLocation(id, db));
		}
		return list.ToArray();
	}

	public final boolean isSameContext(WordLookup other) {
		// Delegates to the context's Equals, so two lookups on equal databases count as the same.
		return context.Equals(other.context);
	}
}
