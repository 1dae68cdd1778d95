/*
 * Lists the verse books of a database's main spine as the children of a chooser entry, whose title
 * is the localized `verse_chooser` string. `getChildCount` and `getChildren` share one SQL builder
 * that joins verse books to spine items of this spine and applies a canonical book order. They
 * differ only in the selected column: a count, or each row id, which becomes a `VerseBook` entry.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public class VerseChooserContents extends ComparableObject implements ContentsEntry
{
	//region Ctor
	
	public VerseChooserContents(EpubDatabase database)
	{
		// Finds the main spine of the database and hands it to the private constructor.
		this
		( 
			database,
			Spine.findMainSpine(database)
		);
	}
	
	private VerseChooserContents(EpubDatabase database, Spine spine)
	{
		// Throws when the database has no main spine, so every instance has a spine to filter by.
		if (spine == null) 
			throw new otArgumentNullException("spine");
		
		this.database = database;
		this.spine = spine;
		
		database.onHitCount(65);
	}
	
	//endregion
	
	private EntityDatabase database;
	private Spine spine;
	
	//region Implementation of ContentsEntry
	
	@Override
	public String GetTitle() { return Localizer.localize("verse_chooser"); }

	@Override
	public final long getChildCount()
	{
		// Counts verse book rows matched by the same join, so the count agrees with the entries
		// `getChildren` returns.
		String field = String.format
		(
			"count(%1$s.rowid)",
			VerseBook.tableName()
		);

		String sql = buildOrderedQuery(field);
		return database.Query(sql, SqliteDataContext.ScalarInt64);
	}

	@Override
	public final TypedArray2<ContentsEntry> getChildren()
	{
		String entity = String.format
		(
			"%1$s.rowid", 
			VerseBook.tableName()
		);
		
		String sql = buildOrderedQuery(entity);
		// Passes each result set to `readRows`, which builds one `VerseBook` per selected row id.
		return database.Query
		(
			sql, 
			(database1, reader) -> { return readRows(database1, reader); });
	}

	private static TypedArray2 readRows(EntityDatabase database, RowReader reader)
	{
		TypedList<ContentsEntry> entries = new TypedList<ContentsEntry>(ContentsEntry.class);
		// A null reader yields an empty array rather than an error.
		while (reader != null && reader.step())
		{
			long rowid = reader.getInt64(0);
			VerseBook changer = new VerseBook(rowid, database);
			entries.Append(changer);
		}

		return entries.ToArray();
	}
	
	/**
	 * Fills the template with positional arguments, numbered in the trailing notes; the last,
	 * unnumbered one is the metadata key read for the ordering switch. The join keeps only verse
	 * books whose spine item belongs to this spine.
	 */
	private String buildOrderedQuery(String field)
	{
		// When the metadata value is missing or 0, every row gets sort key 0 and the rows follow
		// verse book row id. Otherwise the listed book codes map to 0, 40 or 255, and any other
		// book sorts by its own code, with row id breaking ties. For example, book 230 gets 40 and
		// sorts before book 50, and book 223 gets 255 and sorts last.
		return String.format
		(
			"        SELECT %1$s " +
			"        FROM %3$s " +
			"            JOIN %4$s ON %5$s=%4$s.%2$s AND %7$s=%6$d " +
			"        /* WHERE %9$s IS NULL */ " +
			"        ORDER BY CASE COALESCE(CAST((SELECT %20$s FROM %18$s WHERE %19$s='%21$s') AS NUMERIC),0) " +
			"                 WHEN 0 THEN 0 /*fallback to ID sort*/ " +
			"                 ELSE CASE " +
			"                      WHEN %8$s IN(%10$d,%11$d,%12$d,%14$d) THEN 0 /*intro/preface/prolouge always first*/ " +
			"                      WHEN %8$s IN(%15$d,%16$d,%17$d) THEN 40      /*stick at beginning of NT*/ " +
			"                      WHEN %8$s=%13$d THEN 255                     /*end matter always last*/ " +
			"                      ELSE %8$s " +
			"                      END " +
			"                 END, %3$s.%2$s",
	        field,                                                    //   #1
	        "rowid",                                                 //    #2
	        VerseBook.tableName(),                                    //  #3
	        SpineItem.tableName(),                                    //  #4
	        "spine_item_id",                                      	 //   #5
	        this.spine.GetObjectId(),                                 //  #6
	        SpineItem.getSpineTableName(),                             // #7
	        "book",                                                   //  #8
	        "chapter",                                                //   #9
	        220,                                                      //  #10
	        222,                                                      //  #11
	        221,                                                      //  #12
	        223,                                                      //  #13
	        224,														//  #14
		    230,                                                      //  #15
		    232,                                                      //  #16
		    231,                                                      //  #17
		    Metadata2.tableName(),                                       // #18
		    "key",                                                  //   #19
		    "value",                                                  //   #20
		    "canonical_forced"
		);
	}

	@Override
	public IdentifiedLocation GetLocation()
	{
		// Has no location of its own and cannot be selected; only its children lead somewhere.
		return null;
	}

	@Override
	public final boolean isSelectable()
	{
		return false;
	}

	@Override
	public boolean Equals(Object obj)
	{
		// Casts to `ContentsEntry` first, so a non-entry argument throws `ClassCastException`. Two
		// choosers are equal when their databases are `Equals`.
		VerseChooserContents that = ComparableObject.asType((ContentsEntry)obj, VerseChooserContents.class);
		if (that != null)
			return this.database.Equals(that.database);

		return false;
	}
	//endregion
}
