/*
 * Wraps the SQLite file of one reading template, readingtemplate_<id>.sqlite, behind a
 * SyncDatabase. create opens the file in mode 2 and adds the template, day, assignment, location,
 * session and bible tables, while wrap and open attach to a file in mode 1. Each open path records
 * four flags telling whether the product_id and anchor columns and the sessions and bibles tables
 * are present; callers read them through the getters. The remaining methods pass single-row reads,
 * updates and id queries to the database.
 */
package unnamed;

public final class ReadingTemplateDb extends ComparableObject
{
	/**
	 * Null before a successful open and after close; the methods that check it then return null or
	 * false instead of querying.
	 */
	protected SyncDatabase database = null;
	/**
	 * Each flag is set on open: product_id column in the template table, template_sessions table,
	 * anchor column in the locations table, template_bibles table.
	 */
	protected boolean productIdIndexed;
	protected boolean sessionsIndexed;
	protected boolean anchorIndexed;
	protected boolean biblesIndexed;

	public static ReadingTemplateDb create(long templateId, FolderEntry folder)
	{
		ReadingTemplateDb dailyReadingTemplateDB = null;
		// A null folder means the shared reading plans folder.
		if (folder == null)
		{
			folder = AppFolders.getReadingPlansFolder();
		}
		dailyReadingTemplateDB = new ReadingTemplateDb();
		// The id is formatted as a decimal, so template 42 maps to readingtemplate_42.sqlite.
		FileEntry dbFile = folder.getFileEntry(OTString.format("readingtemplate_%1$d.sqlite", templateId).value, 2);
		// A missing file entry or a failed open gives null rather than a half-opened object.
		if (dbFile == null || !dailyReadingTemplateDB.openDatabase(dbFile, 2))
		{
			dailyReadingTemplateDB = null;
		}
		else
		{
			// use the DELETE journal mode for this database
			dailyReadingTemplateDB.database.getDatabase().executeQuery("PRAGMA journal_mode=DELETE", (ValueList) null);
			
			if (dailyReadingTemplateDB.database != null)
			{
				MutableString createTableStmt = new MutableString();
				// Each table block builds its CREATE TABLE text piece by piece and runs it inside
				// its own begin/end transaction pair.
				createTableStmt.appendFormat("CREATE TABLE %1$s (", ReadingTemplateRecord.table().value);
				createTableStmt.appendFormat("%1$s INTEGER PRIMARY KEY NOT NULL UNIQUE, ", "id"); // primary key
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "title"); // title
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "title_abbr"); // title abbreviation
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "category_id"); // category id
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "description"); // description
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "author"); // author
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "source"); // source
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "source_contact"); // source contact
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "copyright"); // copyright
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "difficulty"); // difficulty
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "template_type"); // type of the template
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "start_date"); // start date for the template
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "creation_date"); // creation date for this template
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "modified_date"); // modified date for this template
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "revision_number"); // revision of this template
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0 ", "product_id"); // product id of the template
				createTableStmt.appendString(");");
				dailyReadingTemplateDB.database.beginTransaction();
				dailyReadingTemplateDB.database.hasTable(createTableStmt.ToOTString());
				dailyReadingTemplateDB.database.endTransaction();
			}
			if (dailyReadingTemplateDB.database != null)
			{
				MutableString createTableStmt = new MutableString();
				createTableStmt.appendFormat("CREATE TABLE %1$s (", "template_days");
				createTableStmt.appendFormat("%1$s INTEGER PRIMARY KEY NOT NULL UNIQUE, ", "id"); // primary key
				createTableStmt.appendFormat("%1$s TEXT DEFAULT '', ", "description"); // description
				// day_number is UNIQUE, so a template file holds at most one row per day number.
				createTableStmt.appendFormat("%1$s INTEGER NOT NULL UNIQUE, ", "day_number"); // day number
				createTableStmt.appendFormat("%1$s INTEGER NOT NULL, ", "reading_template_id"); // reading template id
				createTableStmt.appendFormat("%1$s INTEGER, ", "month"); // month
				createTableStmt.appendFormat("%1$s INTEGER, ", "day_of_month"); // day of month
				createTableStmt.appendFormat("%1$s INTEGER, ", "liturgical_year"); // liturgical year
				createTableStmt.appendFormat("%1$s INTEGER ", "session_id"); // session id
				createTableStmt.appendString(");");
				dailyReadingTemplateDB.database.beginTransaction();
				dailyReadingTemplateDB.database.hasTable(createTableStmt.ToOTString());
				dailyReadingTemplateDB.database.endTransaction();
			}
			if (dailyReadingTemplateDB.database != null)
			{
				MutableString createTableStmt = new MutableString();
				createTableStmt.appendFormat("CREATE TABLE %1$s (", TemplateAssignmentRecord.table().value);
				createTableStmt.appendFormat("%1$s INTEGER PRIMARY KEY NOT NULL UNIQUE, ", "id");
				// Each assignment requires start and end location ids, while template_day_id and
				// title may be null.
				createTableStmt.appendFormat("%1$s INTEGER NOT NULL, ", "start_location_id"); // start location id
				createTableStmt.appendFormat("%1$s INTEGER NOT NULL, ", "end_location_id"); // end location id
				createTableStmt.appendFormat("%1$s INTEGER, ", "template_day_id"); // day id
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "assignment_order"); // order
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "calendar_day"); // day
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "calendar_month"); // month
				createTableStmt.appendFormat("%1$s VARCHAR DEFAULT NULL", "title"); // title
				createTableStmt.appendString(");");
				dailyReadingTemplateDB.database.beginTransaction();
				dailyReadingTemplateDB.database.hasTable(createTableStmt.ToOTString());
				dailyReadingTemplateDB.database.endTransaction();
			}
			if (dailyReadingTemplateDB.database != null)
			{
				MutableString createTableStmt = new MutableString();
				createTableStmt.appendFormat("CREATE TABLE %1$s (", "assignment_locations");
				createTableStmt.appendFormat("%1$s INTEGER PRIMARY KEY NOT NULL UNIQUE, ", "id");                  // primary key.
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "product_id");                            // product id
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "product_version");                       // product version id
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "book");									// book
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "chapter");
				createTableStmt.appendFormat("%1$s INTEGER DEFAULT 0, ", "verse");
				// anchor is the column whose presence sets anchorIndexed.
				createTableStmt.appendFormat("%1$s VARCHAR DEFAULT NULL ", "anchor");		                         // book anchor
				createTableStmt.appendString(");");
				dailyReadingTemplateDB.database.beginTransaction();
				dailyReadingTemplateDB.database.executeStatement(createTableStmt.buffer.toString());
				dailyReadingTemplateDB.database.endTransaction();
			}
			
			if (dailyReadingTemplateDB.database != null)
			{
				// table for template sessions
				MutableString createTableStmt = new MutableString();
				// template_sessions holds only an id and a session_name that defaults to empty.
				createTableStmt.appendFormat("CREATE TABLE %1$s (", ReadingTemplateDb.TEMPLATE_SESSION);
				createTableStmt.appendFormat("%1$s INTEGER PRIMARY KEY NOT NULL UNIQUE, ", "id"); // primary key.
				createTableStmt.appendFormat("%1$s VARCHAR DEFAULT '' ", "session_name"); // session_name
				createTableStmt.appendString(");");
				OTString createTableSql = createTableStmt.ToOTString();
				dailyReadingTemplateDB.database.beginTransaction();
				dailyReadingTemplateDB.database.hasTable(createTableSql);
				dailyReadingTemplateDB.database.endTransaction();
			}
			if (dailyReadingTemplateDB.database != null)
			{
				MutableString buffer = new MutableString();
				// tracks the bibles used in this plan.
				buffer.appendFormat("CREATE TABLE %1$s (id INTEGER PRIMARY KEY NOT NULL, ", ReadingTemplateDb.TEMPLATE_BIBLES);
				buffer.appendFormat("%1$s INTEGER NOT NULL, ", "template_id");
				buffer.appendFormat("%1$s INTEGER NOT NULL);", "product_id");

				dailyReadingTemplateDB.database.beginTransaction();
				dailyReadingTemplateDB.database.executeStatement(buffer.buffer.toString());
				dailyReadingTemplateDB.database.endTransaction();
			}
			// The flags are read again here because openDatabase set them before these tables and
			// columns were added.
			dailyReadingTemplateDB.productIdIndexed = dailyReadingTemplateDB.database.getColumnNames(ReadingTemplateRecord.table()).containsEqual(new OTString("product_id"));
			dailyReadingTemplateDB.sessionsIndexed = dailyReadingTemplateDB.database.hasTableNamed(ReadingTemplateDb.TEMPLATE_SESSION);
			dailyReadingTemplateDB.biblesIndexed = dailyReadingTemplateDB.database.hasTableNamed(ReadingTemplateDb.TEMPLATE_BIBLES);
			dailyReadingTemplateDB.anchorIndexed = dailyReadingTemplateDB.database.getColumnNames(AssignmentLocation.tableName()).containsEqual(new OTString("anchor"));
		}
		return dailyReadingTemplateDB;
	}

	public static ReadingTemplateDb wrap(FileEntry infoEntry)
	{
		ReadingTemplateDb db = new ReadingTemplateDb();
		// Opens in mode 1, whereas create uses mode 2; returns null when open fails.
		if (!db.openDatabase(infoEntry, 1))
			db = null;
		return db;
	}

	public static ReadingTemplateDb open(long planId)
	{
		// createFile yields the entry for readingtemplate_<planId>.sqlite; a null entry gives null
		// without an open attempt.
		FileEntry fileEntry = AppFolders.getReadingPlansFolder().createFile(String.format("readingtemplate_%1$d.sqlite", planId));
		if (fileEntry != null)
		{
			return wrap(fileEntry);
		}
		else
		{
			return null;
		}
	}

	private boolean openDatabase(FileEntry dbFile, int openMode)
	{
		SqliteDatabase databaseInfo = new SqliteDatabase(3);
		// A return of 0 from open means success; any other value leaves database unassigned and
		// returns false.
		if(databaseInfo.open(dbFile, openMode) == 0)
		{
			database = new SyncDatabase();
			database.setDatabase(databaseInfo);

			// do some quick checks in the schema for columns and tables
			OTString colId = new OTString("product_id");
			productIdIndexed = database.getColumnNames(ReadingTemplateRecord.table()).containsEqual(colId);
			sessionsIndexed = this.database.hasTableNamed(ReadingTemplateDb.TEMPLATE_SESSION);
			biblesIndexed = this.database.hasTableNamed(ReadingTemplateDb.TEMPLATE_BIBLES);

			colId = new OTString("anchor");
			this.anchorIndexed = this.database.getColumnNames(AssignmentLocation.tableName()).containsEqual(colId);

			this.sessionsIndexed = this.database.hasTableNamed(ReadingTemplateDb.TEMPLATE_SESSION);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final void close()
	{
		if (this.database != null)
		{
			// Resets the wrapper before dropping it; afterwards the checking methods return
			// defaults, while lookupLong, selectRow and selectRowSql need an open database.
			this.database.reset();
		}
		this.database = null;
	}

	public final boolean isProductIdIndexed()
	{
		return this.productIdIndexed;
	}

	public final boolean isSessionsIndexed()
	{
		return this.sessionsIndexed;
	}

	public final boolean isAnchorIndexed()
	{
		return this.anchorIndexed;
	}

	public final boolean isBiblesIndexed()
	{
		return this.biblesIndexed;
	}

	public final boolean exists(ValueDictionary values, String tableName)
	{
		return (this.database != null ? this.database.insert(tableName, values) : 0) > 0;
	}

	public final OTString lookupColumn(String columnId, long rowId, String table)
	{
		// Returns the column value as text for the row, or null when no database is open.
		return this.database != null ? this.database.selectColumn(new OTString(table), rowId, new OTString(columnId)) : null;
	}

	public final long lookupLong(String column, long rowId, String table)
	{
		return this.database.selectLongColumn(new OTString(table), rowId, new OTString(column));
	}

	public final boolean updateValue(long rowId, String sqlString, long readingTemplateRecordId, String table)
	{
		// Forwards table, readingTemplateRecordId, sqlString and rowId to updateColumnNamed in
		// that order; false when no database is open.
		return this.database != null ? this.database.updateColumnNamed(table, readingTemplateRecordId, sqlString, rowId) : false;
	}

	public final boolean findRow(long rowId, String table)
	{
		// True only when the row with rowId loads from table.
		return this.database != null && this.database.loadRecord(table, rowId) != null;
	}

	public final PcList<LongValue> queryIds(RowIdQuery query)
	{
		SortableList<LongValue> idList = null;
		// Maps each result row to the long in its first column.
		Func1<IQueryResult, Long> mapper = (result) -> {
			return result.getLong(0);
		};
		if (this.database != null)
		{
			String sql = query.buildSql().value;
			ValueList params = query.getEffectiveCondition();
			this.database.beginTransaction();
			TypedArray2<Long> rowIds = this.database.queryList(Long.class, sql, params, mapper);
			this.database.endTransaction();
			// Returns null, not an empty list, when no rows match or no database is open;
			// otherwise ids keep the query's row order.
			if (rowIds.Length() > 0)
			{
				idList = new SortableList<LongValue>();
				for (int ndx = 0; ndx < rowIds.Length(); ++ndx)
				{
					idList.add(new LongValue(rowIds.GetAt(ndx)));
				}
			}
		}
		return idList;
	}


	public final IQueryResult selectRow(String tableName)
	{
		// Returns a cursor over the named table.
		return this.database.queryCursorNamed(tableName);
	}

	public final IQueryResult selectRowSql(OTString queryString)
	{
		return this.database.queryCursor(queryString);
	}
	
	public final OTString getCreateSql()
	{
		// Returns the connection info of the underlying SqliteDatabase, or null when either
		// wrapper is missing.
		OTString sqlString = null;
		SyncDatabase systemDatabase = this.database;
		if (systemDatabase != null)
		{
			SqliteDatabase info = systemDatabase.getDatabase();
			if (info != null)
				sqlString = info.getConnectionInfo();
		}
		return sqlString;
	}

	/**
	 * Table names shared by create, openDatabase and the flag checks.
	 */
	private static final String TEMPLATE_SESSION = "template_sessions";
	private static final String TEMPLATE_BIBLES = "template_bibles";

}
