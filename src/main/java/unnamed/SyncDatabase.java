/*
 * Wraps the SQLite connection held by SyncTableStore with what a sync layer needs: schema
 * statements, parameterized queries returning cursors, row reads and writes, and soft or hard row
 * removal. Most members check the database for null first and return false, -1 or null instead of
 * failing, while the row helpers that build their own SQL use it directly. updateRow, updateColumn
 * and findRowId mark a row dirty only after their write succeeded. setDatabase registers this
 * store as a data listener and reset unregisters it. createTables rebuilds the process ordering
 * and dependency tables from a SyncTreeNode tree in one batch.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;

public final class SyncDatabase extends SyncTableStore implements IKeyedLongSetter {
	/** {@inheritDoc} */
	@Override // IKeyedLongSetter
	public final void putLongByKey (OTString key, long $long) {
	}

	protected int schemaVersion = 1;

	public final boolean hasTable (OTString tableName) {
		if (this.database == null) return false;
		return this.database.clearStatement (tableName);
	}

	public final boolean hasTableNamed (OTString tableName) {
		return this.hasTableNamed (tableName.value);
	}

	/**
	 * Without a database the answer is false, so a missing connection looks the same as a missing
	 * table.
	 */
	public final boolean hasTableNamed (String tableName) {
		if (this.database == null) return false;
		return this.tableExists (tableName);
	}

	public final boolean deleteTable (OTString tableName) {
		if (this.database == null) return false;
		return this.database.executeStatementByRef (tableName);
	}

	public final boolean deleteTableNamed (String tableName) {
		if (this.database == null) return false;
		return this.database.executeQuery (tableName, (ValueList)null);
	}

	/**
	 * The connection binds the parameters; a null database gives false rather than an exception.
	 */
	public final boolean execute (String statement, ValueList parameters) {
		if (this.database == null) return false;
		return this.database.executeQuery (statement, parameters);
	}

	/**
	 * Runs the statement as given; schema changes (CREATE, ALTER) are allowed here.
	 */
	public final boolean execute (OTString statement) {
		if (this.database == null) return false;
		return this.database.clearStatement (statement);
	}

	/**
	 * Runs the statement as given; schema changes (CREATE, ALTER) are allowed here.
	 */
	public final boolean executeStatement (OTString statement) {
		if (this.database == null) return false;
		return this.database.clearStatement (statement);
	}

	/**
	 * Runs the statement as given; schema changes (CREATE, ALTER) are allowed here.
	 */
	public final boolean executeStatement (String statement) {
		if (this.database == null) return false;
		return this.database.clearStatementByText (statement);
	}

	/**
	 * Runs sql as given, schema changes included.
	 */
	public final boolean clearStatement (OTString sql) {
		if (this.database == null) return false;
		return this.database.clearStatement (sql);
	}

	/**
	 * -1 covers both a missing database and a failed insert, which is how findRowId reads the same
	 * value.
	 */
	public final long insert (String tableName, ValueDictionary fieldValues) {
		if (this.database == null) return -1;
		return this.database.insert (tableName, fieldValues);
	}

	public final long insert (OTString tableName, ValueDictionary fieldValues) {
		return this.insert (tableName.value, fieldValues);
	}

	public final long insertWithFilter (String tableName, ValueDictionary fieldValues, OTString filter, ValueList parameterValues) {
		if (this.database == null) return -1;
		return this.database.insertWithFilter (tableName, fieldValues, filter, parameterValues);
	}

	//
	// Data Queries
	//

	public final <T> TypedArray2<T> queryList (Class _class, String query, ValueList parameters, Func1<IQueryResult, T> fieldSelector) {
		// Items are appended in cursor order; with no database set the cursor is null and an empty
		// array comes back.
		TypedList<T> result = new TypedList (_class);

		IQueryResult cursor = this.rawQueryNamed (query, parameters);
		// The finally block disposes the cursor even when fieldSelector throws, so the cursor is
		// always released.
		try {
			// canStep is the only call that moves the cursor here, so each turn reads the next
			// row; a fieldSelector that stepped itself would skip rows.
			while (cursor != null && cursor.canStep ()) {
				T item = fieldSelector.invoke (cursor);
				result.Append (item);
			}
		} finally {
			if (cursor != null) {
				cursor.Dispose ();
			}
		}

		return result.ToArray ();
	}

	/**
	 * Returns a database cursor.
	 *
	 * @param query SQL query to be used.
	 *
	 * @return Database cursor to traverse the query results.
	 */
	public final SqliteQueryResult queryCursor (OTString query) {
		// A null result means no database is set, so callers must check it before stepping.
		if (this.database == null) return null;
		return this.database.queryByRef (query);
	}

	/**
	 * Returns a database cursor.
	 *
	 * @param query SQL query to be used.
	 *
	 * @return Database cursor to traverse the query results.
	 */
	public final SqliteQueryResult queryCursorNamed (String query) {
		if (this.database == null) return null;
		return this.database.rawQuery (query, (ValueList)null);
	}

	public final SqliteQueryResult rawQueryCursor (OTString query) {
		return this.queryCursor (query);
	}

	public final SqliteQueryResult executeQuery (OTString query) {
		return this.queryCursor (query);
	}

	public final SqliteQueryResult query (OTString query, ValueList parameterValues) {
		return this.rawQuery (query, parameterValues);
	}

	public final SqliteQueryResult query (String query, ValueList parameterValues) {
		return this.rawQueryNamed (query, parameterValues);
	}

	public final SqliteQueryResult rawQuery (OTString query, ValueList parameterValues) {
		if (this.database == null) return null;
		return this.database.queryStatement (query, parameterValues);
	}

	public final SqliteQueryResult rawQueryNamed (String query, ValueList parameterValues) {
		if (this.database == null) return null;
		return this.database.rawQuery (query, parameterValues);
	}

	/**
	 * Unhooks this store from the current database's listeners while that reference is still at
	 * hand, before the base reset runs.
	 */
	@Override
	public final void reset () {
		if (this.database != null) {
			SqliteDatabase current = this.database;
			if (current.dataListeners != null) {
				current.dataListeners.remove (this);
			}
		}
		super.reset ();
	}

	@Override
	public final void setDatabase (SqliteDatabase value) {
		// Registration happens before the base setter stores the connection; a null value goes to
		// the base setter without registering anything.
		if (value != null) {
			value.addDataListener (this);
		}
		super.setDatabase (value);
	}

	/**
	 * Binds rowid as a parameter but puts tableName into the SQL text, then labels the cursor's
	 * columns with the table's column names so getRow yields a named row; null comes back when no
	 * row has that rowid.
	 */
	public final ResultRow loadRecord (String tableName, long rowid) {
		if (tableName == null) throw new otArgumentNullException ("tableName");

		OTString statement = OTString.format ("SELECT * FROM %1$s WHERE rowid = ?", tableName);
		ValueList parameters = new ValueList ();
		parameters.appendLong (rowid);

		IQueryResult cursor = this.database.queryStatement (statement, parameters);
		try {
			// Column names come from the table schema in its order, which has to match the SELECT
			// * column order for the labels to line up.
			PcList<OTString> columns = this.getColumnNames (OTString.fromString (tableName));
			TypedArray2<String> columnNames = TypedArray2.<String> newArray (String.class, columns.size ());
			for (int i = 0; i < columns.size (); i++) {
				columnNames.setAt (i, columns.getAt (i).value);
			}

			cursor.setColumnNames (columnNames);
			// Only the first row is read, and a rowid match gives at most one row.
			ResultRow resultRow = cursor.canStep ()
				? cursor.getRow ()
				: null;
			return resultRow;

		} finally {
			if (cursor != null) {
				cursor.Dispose ();
			}
		}
	}

	/**
	 * The column and table names become part of the SQL text and only rowid is bound; null comes
	 * back when no row matches.
	 */
	public final OTString selectColumn (OTString table, long rowid, OTString columnName) {
		MutableString sqlCommand = new MutableString ();
		sqlCommand.setString ("SELECT ");
		sqlCommand.appendOtString (columnName);
		sqlCommand.appendString (" FROM ");
		sqlCommand.appendOtString (table);
		sqlCommand.appendString (" WHERE rowid = ?");

		ValueList parameters = new ValueList ();
		parameters.appendLong (rowid);

		IQueryResult cursor = this.database.queryStatement (sqlCommand.ToOTString (), parameters);
		try {
			if (cursor != null && cursor.canStep ()) {
				return cursor.getOTString (0);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.Dispose ();
			}
		}
	}

	/**
	 * Returns 0L when no row matches, the same value as a stored 0, so this result alone cannot
	 * tell the two apart.
	 */
	public final long selectLongColumn (OTString table, long rowid, OTString columnName) {
		MutableString sqlCommand = new MutableString ("SELECT ");
		sqlCommand.appendOtString (columnName);
		sqlCommand.appendString (" FROM ");
		sqlCommand.appendOtString (table);
		sqlCommand.appendString (" WHERE rowid = ?");
		ValueList parameters = new ValueList ();
		parameters.appendLong (rowid);

		IQueryResult cursor = this.database.queryStatement (sqlCommand.ToOTString (), parameters);
		try {
			if (cursor != null && cursor.canStep ()) {
				return cursor.getLong (0);
			}
			return 0L;
		} finally {
			if (cursor != null) {
				cursor.Dispose ();
			}
		}
	}

	public final boolean updateColumn (OTString table, long rowid
		, OTString columnName, long value) {

		ValueDictionary data = new ValueDictionary ();
		data.putLongByOTKey (columnName, value);

		// incrementDirty runs only after writeRow changed exactly one row, so a missing rowid
		// marks nothing dirty and yields false.
		return this.writeRow (table, rowid, data)
			&& this.incrementDirty (rowid, table);
	}

	public final boolean updateColumnNamed (String table, long rowid
		, String columnName, long value) {
		return this.updateColumn (new OTString (table), rowid, new OTString (columnName), value);
	}

	public final boolean hasRowNamed (long rowid, String tableName) {
		return this.rowExists (rowid, tableName);
	}

	public final boolean rowExistsIn (long rowid, OTString tableName) {
		// A null tableName reaches rowExists as null.
		return this.rowExists (rowid, tableName == null ? null : tableName.value);
	}

	/**
	 * The row's deleted value (1 when its syncable item is marked deleted), as getRowHash reads it.
	 */
	public final long countRecords (long iuid, OTString tableName) {
		return this.getRowHash (iuid, tableName);
	}

	public final long findRowIdFor (long iuid, OTString tableName) {
		return this.findSyncableItemId (iuid, tableName);
	}

	public final boolean setRowState (long syncableItemId, int deleted, boolean cleanly) {
		return this.updateDeleted (syncableItemId, deleted, cleanly);
	}

	public final boolean deleteRow (OTString tableName, long rowid) {
		return this.removeManagedObject (tableName == null ? null : tableName.value, rowid);
	}

	/**
	 * Rows with a linked syncable item are soft-deleted by setting its deleted flag to 1, others
	 * are deleted outright; a missing row returns true without a notification, and the
	 * notification with the table name is posted only after a successful removal.
	 */
	private boolean removeManagedObject (String tableName, long rowid) {
		boolean result = true;
		boolean exists = this.rowExists (rowid, tableName);
		if (exists) {
			boolean isLinked = this.isLinked (-1, rowid, tableName);
			if (isLinked) {
				long syncIndex = this.findSyncableItemIdIn (rowid, tableName);
				result = this.updateDeleted (syncIndex, 1, true);
			} else {
				result = this.deleteRow (rowid, tableName);
			}
			if (result) {
				otNotificationCenter.Instance ().PostNotification (this
					, "RemovedManagedDataObjectFromTable", OTString.fromString (tableName));
			}
		}
		return result;
	}

	/**
	 * Only linked rows are touched, and their syncable item gets deleted set to 0; an unlinked row
	 * returns false and stays as it is.
	 */
	public final boolean deleteNamedRow (String tableName, long rowid) {
		boolean isLinked = this.isLinked (-1, rowid, tableName);

		if (isLinked) {
			long syncIndex = this.findSyncableItemIdIn (rowid, tableName);
			return this.updateDeleted (syncIndex, 0, true);
		}

		return false;
	}

	/**
	 * Inserts rowData and returns the new rowid only when both the insert and the dirty mark
	 * succeed.
	 */
	public final long findRowId (OTString tableName, ValueDictionary rowData) {
		long rowid = -1;

		if (this.database != null) {
			rowid = this.database.insert (tableName.value, rowData);
		}

		// Example: insert gives 7 and incrementDirty succeeds, so 7 returns; incrementDirty fails,
		// so -1 returns although the row stays inserted; insert gives -1, so incrementDirty is
		// skipped and -1 returns.
		return rowid == -1
			|| this.incrementDirty (rowid, tableName)
			? rowid
			: -1;
	}

	public final long findRowIdNamed (String tableName, ValueDictionary rowData) {
		return this.findRowId (new OTString (tableName), rowData);
	}

	public final boolean updateRow (OTString table, long rowid, ValueDictionary data) {
		return this.writeRow (table, rowid, data)
			&& this.incrementDirty (rowid, table);
	}

	/**
	 * Succeeds only when the update touches exactly one row; the WHERE fragment is fixed text and
	 * rowid is its single bound value.
	 */
	public final boolean writeRow (OTString table, long rowid, ValueDictionary data) {
		ValueList parameterValues = new ValueList ();

		parameterValues.appendLong (rowid);
		return (this.database.updateRows (table
			, data
			, " WHERE rowid = ?"
			, parameterValues) == 1);
	}

	//
	// Build database tables
	//

	public final boolean createTables (SyncTreeNode synTree) {
		this.database.isOpen ();

		// Recreate the process orderings table.
		MutableString createTablesStatement = new MutableString ();
		// Both helper tables are dropped and recreated on every call, so positions start fresh;
		// the AUTOINCREMENT id of the ordering table records the order in which tables get
		// inserted, and the dependency index covers lookups by ordering id and child table.
		createTablesStatement.appendFormat ("        "
			+ "DROP TABLE IF EXISTS %1$s;         "
			+ "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT UNIQUE);     ",
			"__4_process_orderings__", "id", "table_name");

		// Recreate the table-to-table dependencies table and its index.
		createTablesStatement.appendFormat ("        "
			+ "DROP TABLE IF EXISTS %1$s;         "
			+ "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s INTEGER, %4$s TEXT,%5$s TEXT);         "
			+ "CREATE INDEX IF NOT EXISTS table_to_table_dependencies_process_ordering_id_and_child_table_name_index ON %1$s( %3$s,%4$s );     ",
			"__5_table_to_table_dependencies__", "id", "process_ordering_id", "child_table_name", "parent_referring_column_name");

		// Append the ordering and dependency statements of every node; stop at the first failure.
		boolean createDependencies = true;
		// Each child of the root starts its own depth-first walk; a null child stops the loop and
		// makes the result false.
		for (SyncTreeNode item : synTree.children) {
			createDependencies = item != null
				&& createDependencies (item, createTablesStatement);
			if (!createDependencies) {
				break;
			}
		}
		// Run all the accumulated statements at once.
		this.database.clearStatementByText (createTablesStatement.buffer.toString ());
		// checkpointWal follows the batch, as it also does in endTransaction.
		this.database.checkpointWal ();
		return createDependencies;
	}

	/**
	 * Appends, depth first, SQL that clears a node's old dependency rows and records the node in
	 * the ordering table, then one dependency row per child with a usable referring column, then
	 * recurses into that child. INSERT OR REPLACE on the unique table_name deletes and re-inserts,
	 * so a table met again gets a new, later id. Example: root child A whose child B is reached
	 * through column b_ref gives orderings A=1, B=2 and one dependency row (1, 'B', 'b_ref').
	 */
	private static boolean createDependencies (SyncTreeNode parentState, MutableString statement) {
		// A null node adds nothing and counts as success.
		if (parentState == null) {
			return true;
		}

		String parentTableName = parentState.matchKey.value;

		// Remove the process ordering and dependencies associated with the current table name and insert the current
		// process ordering
		statement.appendFormat ("        "
			+ "DELETE FROM %1$s WHERE %2$s = (SELECT rowid FROM %3$s WHERE %4$s = '%5$s');         "
			+ "INSERT OR REPLACE INTO %3$s (%4$s) VALUES('%5$s');     ",
			"__5_table_to_table_dependencies__", "process_ordering_id", "__4_process_orderings__", "table_name", parentTableName);

		// i pairs each child with the referring column at the same index in the parent's values,
		// and it advances for null children too so later pairs stay aligned.
		int i = 0;
		for (SyncTreeNode item : parentState.children) {
			OTString parentReferringColumn = parentState.getValue (i++);
			// A child whose column is null or matches the "null" option gets no dependency row but
			// is still walked below.
			if (item != null && parentReferringColumn != null && !parentReferringColumn.containsOption ("null", true)) {
				statement.appendFormat ("                INSERT INTO %1$s(%2$s, %3$s, %4$s)                   VALUES((SELECT rowid FROM %5$s WHERE %6$s = '%7$s'), '%8$s', '%9$s');             "
					, "__5_table_to_table_dependencies__"
					, "process_ordering_id", "child_table_name", "parent_referring_column_name", "__4_process_orderings__", "table_name", parentTableName, item.matchKey.value, parentReferringColumn.value);
			}
			// A failed subtree ends this node's loop and passes false upward.
			if (item != null
				&& !createDependencies (item, statement)) {
				return false;
			}
		}

		return true;
	}

	public final long getSequenceNumberFor (OTString table, long rowid) {
		return this.findSequenceNumber (table, rowid);
	}

	/**
	 * Gets the sequence ID of a row.
	 *
	 * @param table Table name.
	 * @param rowid Row index in the table.
	 *
	 * @return Sequence ID.
	 */
	public final long findSequenceNumber (OTString table, long rowid) {
		// Joins __0_syncable_items__ to the given table on id = syncable_item_id and filters by
		// that table's rowid. Example: table notes and rowid 5 select the sequence_number of the
		// item that notes row 5 points to; -1 comes back when nothing joins or the result has
		// other than one column.
		String full_column_name = "__0_syncable_items__";
		String statement = String.format ("        "
			+ "SELECT %1$s.%3$s "
			+ "        FROM %1$s, %4$s ON %1$s.%2$s = %4$s.%5$s "
			+ "        WHERE %4$s.rowid = ?     ",
			full_column_name, "id", "sequence_number", table.value, "syncable_item_id");

		IQueryResult cursor = database.rawQuery (statement, ValueList.fromLong (rowid));
		try {
			if (cursor != null && cursor.canStep () && cursor.getColumnCount () == 1) {
				return cursor.getLong (0);
			} else {
				return -1;
			}
		} finally {
			if (cursor != null) {
				cursor.Dispose ();
			}
		}
	}

	//
	// GetColumnNames
	//

	/**
	 * Gets all the columns name.
	 *
	 * @param table Table name.
	 *
	 * @return Generic list with the column names.
	 */
	public final PcList<OTString> getColumnNames (OTString table) {
		return this.database.getTableColumns (table.value);
	}

	/**
	 * Gets the last sequence ID used.
	 *
	 * @return Last sequence ID.
	 */
	public final long getLatestSequence () {
		// Reads column 1 of the first row from SyncSqlQueries.syncableItemsQuery; 0 means no row
		// or no such column.
		IQueryResult cursor = this.database.queryByRef (SyncSqlQueries.syncableItemsQuery ());
		try {
			if (cursor != null && cursor.canStep () && cursor.isValidColumn (1)) {
				return cursor.getLong (1);
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.Dispose ();
			}
		}
	}

	public final boolean beginTransaction () {
		// Reports the connection's isOpen result, or false without a database; beginOperation
		// takes the same path.
		if (this.database == null) return false;
		return this.database.isOpen ();
	}

	public final boolean endTransaction () {
		// Pairs with beginTransaction by running checkpointWal, or gives false without a database.
		if (this.database == null) return false;
		return this.database.checkpointWal ();
	}

	public final boolean beginOperation () {
		return this.beginTransaction ();
	}

	public final boolean endOperation () {
		return this.endTransaction ();
	}

	public final SqliteDatabase getQueryRunner () {
		return this.getDatabase ();
	}

	/**
	 * The data set is told when its rows change and need a sync.
	 */
	public final void registerDataSet (ManagedDataSet dataSet) {
		this.setListener (dataSet);
	}

	/**
	 * Forgets the table names read so far, so a table dropped before is made again; the
	 * connection stays open for the data manager's next steps.
	 */
	public final void close () {
		this.tableNames.items.clear ();
	}

	public final Attachments getAttachments () {
		// Each call wraps the connection current at that moment; the final field keeps it even if
		// setDatabase later changes the store's connection.
		return new Attachments (this.database);
	}

	/**
	 * Answers which databases are attached to the connection of the current thread.
	 */
	public static final class Attachments {
		private final SqliteDatabase database;

		Attachments (SqliteDatabase database) {
			this.database = database;
		}

		public final boolean isAttached (String alias) {
			return this.isAttached (null, alias);
		}

		/**
		 * True when alias is attached and, if path is given, is attached from that file. A given path
		 * that no database holds under alias yet is attached to this thread's connection first.
		 */
		public final boolean isAttached (String path, String alias) {
			// No database or no alias gives false before any query runs.
			if (this.database == null || alias == null) return false;
			// The one-argument check runs with no path, so an attach is tried only when alias is
			// absent, and a failed attach returns false.
			if (path != null && !this.isAttached (alias) && !this.database.attachDatabase (path, alias)) return false;
			IQueryResult cursor = this.database.rawQuery ("PRAGMA database_list", null);
			try {
				// Rows are scanned until alias turns up; when a path was given, the row's file
				// must equal it as an exact string.
				while (cursor != null && cursor.canStep ()) {
					// database_list rows hold seq, name and file.
					OTString name = cursor.getOTString (1);
					if (name != null && alias.equals (name.value)) {
						OTString file = cursor.getOTString (2);
						return path == null || (file != null && path.equals (file.value));
					}
				}
				return false;
			} finally {
				if (cursor != null) {
					cursor.Dispose ();
				}
			}
		}
	}
};
