package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.IStatusLogger;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps one SQLite database file behind a pool of connections. A thread that acquires a connection
 * keeps it in activeConnections until it releases it. Released connections are parked in
 * idleConnections, and change notifications are buffered while a transaction is open.
 */
public class SqliteDatabase extends ComparableObject
{
	/**
	 * textEncoding goes through encodingName (2, 3 and 4 select UTF-16 variants, any other value
	 * UTF-8) and is enforced on the file in open().
	 */
	public SqliteDatabase(int textEncoding)
	{
		this.textEncoding = textEncoding;
		
		// register our interest in receiving events from the notification-center
		otNotificationCenter.Instance().Register(this, "ManagedDataUpdatedOnOtherThread", "LowMemory");
	}
	
	static Object registryLock = new Object();
	/**
	 * Maps a database path to every instance currently open on that path. It is read and written
	 * only under registryLock.
	 */
	static DefaultValueMap<String, SortableList<SqliteDatabase>> registry = new DefaultValueMap<String, SortableList<SqliteDatabase>>(SortableList.class);
	static Object sharedStatementLock = new Object();
	/**
	 * Per-path cache mapping table names to column names. getTableColumns fills it,
	 * clearStatementByText drops a whole path, and it is guarded by sharedStatementLock.
	 */
	static DefaultValueMap<String, DefaultValueMap<String, PcList<OTString>>> sharedStatements = new DefaultValueMap<String, DefaultValueMap<String, PcList<OTString>>>(DefaultValueMap.class);
	
	/**
	 * Does nothing until open() has set a location. addUnique keeps a reopen from listing the same
	 * instance twice.
	 */
	private void registerInRegistry()
	{
		if (databaseLocation != null)
		{
			synchronized (registryLock)
			{
				SortableList<SqliteDatabase> list = registry.get(databaseLocation.getPath());
				if (list == null) registry.put2(databaseLocation.getPath(), (list = new SortableList<SqliteDatabase>()));
				list.addUnique(this);
			}
		}
	}
	
	/**
	 * Drops the path entry once its last instance is gone, so the registry only holds paths with
	 * open instances.
	 */
	private void unregisterFromRegistry()
	{
		if (databaseLocation != null)
		{
			synchronized (registryLock)
			{
				SortableList<SqliteDatabase> list = registry.get(databaseLocation.getPath());
				if (list != null)
				{
					list.remove(this);
					if (list.size() == 0)
						registry.remove(databaseLocation.getPath());
				}
			}
		}
	}
	
	/**
	 * Reaches every instance open on this file, not just this one. Lock order is registryLock
	 * first, then each instance's connectionLock; taking registryLock while holding a
	 * connectionLock would invert that order.
	 */
	private void resetStatements()
	{
		if (databaseLocation != null)
		{
			synchronized (registryLock)
			{
				SortableList<SqliteDatabase> list = registry.get(databaseLocation.getPath());
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						SqliteDatabase db = list.getAt(i);
						if (db != null)
						{
							// Active connections belong to the threads that acquired them, so they
							// are only flagged disabled; idle ones are closed outright.
							synchronized (db.connectionLock)
							{
								IndexedIterable<Long> keys = db.activeConnections.snapshotKeys();
								
								for (int k = 0; k < keys.Length(); k++)
								{
									SqliteDatabase2 database = db.activeConnections.get(keys.GetAt(k));
									if (database != null)
										database.isEnabled = false;
								}
								
								while (true)
								{
									SqliteDatabase2 database = db.idleConnections.dequeue();
									if (database == null) break;
									
									database.isEnabled = false;
									database.close();
								}
							}
						}
					}
				}
			}
		}
	}
	
	////////  Opening and Closing the Connection to the Database:  ////////
	
	private Object connectionLock = new Object();	
	/**
	 * Stays -1 until open() stores the caller's flags. Bit value 2 marks read/write mode and gates
	 * WAL, cache size and synchronous mode.
	 */
	private int openFlags = -1;
	private FileEntry databaseLocation = null;
	public WeakList<IKeyedLongSetter> dataListeners = null;
	private TypedList<IStatusLogger> statusLoggers = null;
	
	/**
	 * While above 0, notifyUpdate queues changes in pendingChanges instead of delivering them.
	 */
	private int transactionDepth = 0;
	private SortableList<TableChange> pendingChanges = null;
	/**
	 * Once set, further per-row changes are discarded for the rest of the transaction.
	 */
	private boolean changesSuppressed = false;
	
	public boolean notificationsEnabled = true;
	
	/**
	 * The park check in releaseConnection uses <=, so the idle queue can grow to 9 connections,
	 * not 8.
	 */
	public static final int DATABASE_MAX_IDLE_CONNECTIONS = 8;
	
	private LinkedQueue<SqliteDatabase2> idleConnections = new LinkedQueue<SqliteDatabase2>(SqliteDatabase2.class);
	/**
	 * Keyed by thread id, so each thread holds at most one connection, and repeated acquires on
	 * the same thread return it.
	 */
	private DefaultValueMap<Long, SqliteDatabase2> activeConnections = new DefaultValueMap<Long, SqliteDatabase2>(SqliteDatabase2.class);
	
	private int textEncoding;
	
	/**
	 * Returns 0 on success and 1 on failure. Location and flags must be stored first because
	 * createConnection and configureConnection read them. A failed WAL switch or encoding
	 * conversion still leaves the instance registered and the connection parked; only a failed
	 * first connection closes everything.
	 */
	public final int open(FileEntry database, int flags)
	{
		boolean success = true;
		
		databaseLocation = database;
		openFlags = flags;
		
		//  Open an initial database connection:
		SqliteDatabase2 connection = createConnection(false); 
		if (connection != null)
		{
			// if we're not in "QUERY ONLY" mode, we can enable WAL:
			if ((openFlags & 2) == 2)
			{
				// enable Write-Ahead-Logging for this database:
				if (!connection.execute("PRAGMA journal_mode=WAL"))
					success = false;
			}
				
			// chk whether we should convert the database to a different text-encoding:
			if (!convertEncoding(database, connection, textEncoding)) success = false;
			
			// add the database to the static registry-list (opened databases):
			registerInRegistry();
			
			// park the connection as idle:
			recycleConnection(connection);
			// Set after parking, matching what createConnection does for managed connections; this
			// first connection was created unmanaged.
			connection.companionListener = this;
		}
		else
		{
			// close() also clears databaseLocation, so this instance has no path left for later
			// connections.
			close();  // bit of a sledge-hammer, but better than leaking database-connections...
			success = false;
		}
		
		return (success ? 0 : 1);  // 0 = success, 1 = failure
	}
	
	private static boolean convertEncoding(FileEntry database, SqliteDatabase2 connection, int textEncoding)
	{
		boolean success = true;
		
		//  Chk if it needs conversion:
		String sql = String.format("PRAGMA encoding=\"%1$s\"", encodingName(textEncoding));
		
		if (hasEncoding(connection, textEncoding))
			return success;
				
		//  Try to set the encoding on the database directly:
		IQueryResult result = connection.query(sql, null);
		try
		{
			// we need just a single step on the database (to apply the change):
			result.canStep();
		}
		finally
		{
			// then we close the query:
			result.Dispose();
		}
		
		if (hasEncoding(connection, textEncoding))
			return success;
		
		//  It still doesn't have the required encoding, so the content is copied into a new database:
		
		//	--  1st, make up the filepath of the temporary database:
		String filename = String.format("%1$d.sqlite", LongValue.newId());
		// The temporary file is named after LongValue.newId() and replaces the original in the 5th
		// step.
		FileEntry location = AppFolders.getAppData().GetTemporaryFolder().getFileEntry(filename);
		
		//	--  2nd, create a new SQLite connection for the temporary database:
		SqliteDatabase2 db = new SqliteDatabase2(location, 2);
		// Opened with flag 2, the same read/write bit used in openFlags.
		if (db.open())
		{
			// apply the requested text-encoding before any table is created:
			db.execute(sql);
			
			//  --  3rd, init the temporary database with the table- and index-schema of the original:
			IQueryResult cursor = connection.query(" SELECT type, name, sql " +
												   " FROM sqlite_master " +
												   " WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' " +
												   " ORDER BY CASE type WHEN 'table' THEN 0 ELSE 1 END, tbl_name", null);
			try
			{
				// Tables come before indexes, so each table is created and its rows copied before
				// any index is built. Entries with null sql or names starting with sqlite_ are
				// skipped because SQLite creates those internal objects itself.
				while (cursor.canStep())
				{
					// Note that this is the sql from the original database-schema:
					OTString oSql = cursor.getOTString(2);
					if (oSql != null)
					{
						db.executeUnchecked(oSql.value);
						
						// get the object-type in the original DB:
						OTString oType = cursor.getOTString(0);
						
						// if it's a table (and not an index), we need to add all of its rows:
						if (oType != null && oType.containsOption("table", true))
						{
							String tableName = cursor.getOTString(1).value;
							IQueryResult reader = connection.query(String.format("SELECT * FROM %1$s", tableName), null);
							try
							{
								int len = 0;
								if (reader.canStep())
									len = reader.getColumnCount();
								
								ValueDictionary fields = new ValueDictionary();
								
								if (len > 0) do {
									// reset the field-dictionary refilling it with new values, then adding it:
									fields.map.clear();
									for (int i = 0; i < len; i++)
										fields.put2(reader.getColumnName(i), reader.getOTString(i));
																	
									db.insertRow(tableName, fields);
									
								} while (reader.canStep());
							}
							finally
							{
								reader.Dispose();
							}
						}
					}
				}
			}
			finally
			{
				cursor.Dispose();
			}
		}
		
		//	--  4th, close both connections:
		db.close();
		// Both handles are closed before the move so the original file is not open while it is
		// overwritten. The same connection object is then reopened on the replaced file.
		connection.close();
		
		//	--  5th, simply move the tempFile over the original database:
		location.moveTo(database.getParentFolder(), database.getName(), true);
		
		//	--  6th, re-open the original connection and chk if the conversion succeeded:
		return connection.open() && hasEncoding(connection, textEncoding);
	}
	
	private static boolean hasEncoding(SqliteDatabase2 connection, int textEncoding)
	{
		boolean hasEncoding = false;
		IQueryResult result = connection.query("PRAGMA encoding", null);
		try
		{
			if (result.canStep())
			{
				OTString otStringValue = result.getOTString(0);
				if (otStringValue != null && otStringValue.containsOption(encodingName(textEncoding), true))
					hasEncoding = true;
			}
		}
		finally
		{
			result.Dispose();
		}

		return hasEncoding;
	}
	
	private static String encodingName(int textEncoding)
	{
		switch (textEncoding)
		{
			case 2: return "UTF-16";
			case 3: return "UTF-16le";
			case 4: return "UTF-16be";
			// Any value other than 2, 3 or 4, including 0 and negatives, selects UTF-8.
			default:
				return "UTF-8";
		}
	}
	
	/**
	 * Unregister runs first, while databaseLocation still holds the path used as the registry key.
	 * closeAllConnections can block until every open transaction has finished.
	 */
	public final void close()
	{
		// remove the database from the registry:
		unregisterFromRegistry();
		
		// close all of the database-connections:
		closeAllConnections();
		
		// reset the database-url:
		databaseLocation = null;
	}
	
	/**
	 * Null before open() and after close().
	 */
	public final OTString getConnectionInfo()
	{
		if (databaseLocation != null) return OTString.fromString(databaseLocation.getPath());
		return null;
	}
	
	/**
	 * Begins a transaction on this thread's connection and does not release it, so the connection
	 * stays bound to the thread until checkpointWal commits and releases it. Returns true only if
	 * the transaction began.
	 */
	public final boolean isOpen()
	{
		boolean flag = false;
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection != null)
		{
			if (connection.beginTransaction())
				flag = true;
		}
		
		return flag;
	}
	
	public final boolean beginTransaction()
	{
		return isOpen();
	}
	
	public final boolean commitTransaction()
	{
		return checkpointWal();
	}
	
	/**
	 * Commits this thread's connection and then releases it. The release returns early while the
	 * connection is still in a transaction or has attached databases.
	 */
	public final boolean checkpointWal()
	{
		boolean flag = false;
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection != null)
		{			
			if (connection.commitTransaction())
				flag = true;
			
			releaseConnection(connection);
		}
		
		return flag;
	}
	
	public final boolean attachDatabase(String database, String alias)
	{
		// ?database-path - the path to the database
		// ?database-alias - the alias/handle for this database
		boolean flag = false;
		
		// Doubles single quotes, e.g. a'b.db becomes a''b.db; the escaped path is what reaches
		// connection.attachDatabase. The alias is passed unchanged.
		database = database.replaceAll("'", "''"); // escape single-quotes
		
		String connectionInfo = String.format("ATTACH '%1$s' AS '%2$s'", database, alias);  // _not_ used in actual SQL
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection != null)
		{			
			// After a successful attach the connection has an attached database, so
			// releaseConnection keeps it bound to this thread.
			if (connection.attachDatabase(database, alias))
				flag = true;
			
			releaseConnection(connection);
		}
		
		return flag;
	}
	
	public final boolean detachDatabase(String alias)
	{
		boolean flag = false;
		
		String connectionInfo = String.format("DETACH '%1$s'", alias);  // _not_ used in actual SQL
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection == null)
			return flag;
		
		if (connection.detachDatabase(alias))
			flag = true;
		
		releaseConnection(connection);
		return flag;
	}
	
	////////  Executing a statement against the database:  ////////
	
	public final boolean executeStatement(OTString statement, ValueList values)
	{
		return executeQuery(statement.value, values);
	}
	
	public final boolean executeQuery(String statement, ValueList values)
	{
		boolean success = false;
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection != null)
		{			
			if (connection.executeStatement(statement, values))
				success = true;
			
			releaseConnection(connection);
		}
		
		return success;
	}
	
	public final boolean execute(String statement, ValueList values)
	{
		return executeQuery(statement, values);
	}
	
	/**
	 * Runs sql as given, schema changes included, through clearStatementByText.
	 */
	public final boolean execute(String sql)
	{
		return clearStatementByText(sql);
	}
	
	public final boolean clearStatement(OTString sql)
	{
		return clearStatementByText(sql.value);
	}
	
	/**
	 * Runs sql unchecked, then drops the cached column lists for this whole file, even when the
	 * statement failed, so getTableColumns reads the schema again.
	 */
	public final boolean clearStatementByText(String sql)
	{
		boolean flag = false;
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection != null)
		{	
			if (connection.executeUnchecked(sql))
				flag = true;
			
			synchronized (sharedStatementLock)
			{
				sharedStatements.remove(databaseLocation.getPath());
			}
			
			releaseConnection(connection);
		}
		
		return flag;
	}
	
	////////  Querying the database:  ////////
	
	public final SqliteQueryResult queryStatement(OTString statement, ValueList values)
	{
		return rawQuery(statement.value, values);
	}
	
	public final SqliteQueryResult query(String statement, ValueList values)
	{
		return rawQuery(statement, values);
	}
	
	/**
	 * The connection is not released here and stays bound to this thread while the result is open.
	 * Returns null when no connection could be acquired.
	 */
	public final SqliteQueryResult rawQuery(String statement, ValueList values)
	{
		SqliteQueryResult result = null;
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection != null)
		{
			result = connection.query(statement, values);
		}
		
		return result;
	}
	
	////////  Persisting a row of values to the database:  ////////
	
	public final long insertRow(String tableName, DefaultValueMap<String, ComparableObject> map)
	{		
		long flag = -1L;
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection != null)
		{			
			flag = connection.insertRow(tableName, map);
			
			releaseConnection(connection);
		}
		
		return flag;
	}
	
	public final long insert(String tableName, DefaultValueMap<String, ComparableObject> map)
	{
		return insertRow(tableName, map);
	}
	
	public final long update(String table, DefaultValueMap<String, ComparableObject> values, OTString whereClause, ValueList whereArgs)
	{
		return insertRowWithStatement(table, values, whereClause, whereArgs);
	}
	
	public final long insertWithFilter(String table, DefaultValueMap<String, ComparableObject> values, OTString whereClause, ValueList whereArgs)
	{
		return insertRowWithStatement(table, values, whereClause, whereArgs);
	}
	
	public final long updateRows(OTString tableName, DefaultValueMap<String, ComparableObject> values, String whereClause, ValueList whereArgs)
	{
		return insertRowWithTable(tableName, values, whereClause, whereArgs);
	}
	
	public final long insertRowWithStatement(String table, DefaultValueMap<String, ComparableObject> values, OTString whereClause, ValueList whereArgs)
	{
		return insertRowWithTableAndClause(table, values, whereClause.value, whereArgs);
	}
	
	public final long insertRowWithTable(OTString tableName, DefaultValueMap<String, ComparableObject> values, String whereClause, ValueList whereArgs)
	{
		return insertRowWithTableAndClause(tableName.value, values, whereClause, whereArgs);
	}
	
	public final long insertRowWithTableAndClause(String tableName, DefaultValueMap<String, ComparableObject> values, OTString whereClause, ValueList whereArgs)
	{
		return insertRowWithTableAndClause(tableName, values, whereClause.value, whereArgs);
	}
	
	/**
	 * Calls updateRows and returns the number of rows changed, or -1 without a connection.
	 * Listeners are notified, with rowId -1, only when at least one row changed.
	 */
	public final long insertRowWithTableAndClause(String tableName, DefaultValueMap<String, ComparableObject> values, String whereClause, ValueList whereArgs)
	{
		long ctRows = -1L;
		
		SqliteDatabase2 connection = acquireConnection();
		if (connection == null)
			return ctRows;
			
		ctRows = connection.updateRows(tableName, values, whereClause, whereArgs);
		if (ctRows > 0L)
			
			// if no listeners, this has no effect:
			notifyUpdate(tableName, -1L);
		
		releaseConnection(connection);
		
		return ctRows;
	}
	
	////////  PRAGMA table_info(table_name);  ////////
	
	public final PcList<OTString> getTableColumns(String tableName)
	{
		// Cached per file path and table name. The returned list is shared by all callers and is
		// not refreshed until clearStatementByText runs.
		PcList<OTString> columnList = null;
		
		synchronized (sharedStatementLock)
		{
			String index = this.databaseLocation.getPath();
			DefaultValueMap<String, PcList<OTString>> innerMap = sharedStatements.get(index);
			if (innerMap == null)
				sharedStatements.put2(index, (innerMap = new DefaultValueMap<String, PcList<OTString>>(PcList.class)));
			
			columnList = innerMap.get(tableName);
			if (columnList == null)
			{
				SortableList<OTString> newList = new SortableList<OTString>();
				columnList = newList;
				
				IQueryResult query = rawQuery(String.format("PRAGMA table_info(%1$s)", tableName), null);
				try
				{
					// table_info rows hold cid, name, type, notnull, dflt_value and pk; only name
					// is collected.
					int idx = query.getColumnIndex("name");  // column of the table_info containing the actual name of a column
					
					while (query.canStep())
						newList.add(query.getOTString(idx));
				}
				finally
				{
					if (query != null) query.Dispose();
				}
				
				innerMap.put2(tableName, columnList);
			}
		}
		
		return columnList;
	}
		
	////////  Delegate-notification:  ////////
	
	public final void addDataListener(IKeyedLongSetter listener)
	{
		// The list is created on first use, and adding the same listener twice is not filtered
		// here.
		if (dataListeners == null)
			dataListeners = new WeakList<IKeyedLongSetter>(IKeyedLongSetter.class);
		
		dataListeners.add(listener);
	}
	
	public final void notifyUpdate(String table, long rowId)
	{
		// A null or empty table means unspecified changes anywhere in the database; rowId -1 means
		// no particular row.
		if (notificationsEnabled == false)
			return;
		
		// used when updating/inserting a row into the database
		
		// if we're inside a transaction, we store the changes inside a pending-changes list:
		//   if we receive a no-table empty-string notification (non-specific changes to the database),
		//   we simply drop the entire list, since a single generic message covers all of them...
		
		if (transactionDepth > 0)
		{
			// One database-wide change covers every queued entry, so the list is dropped and later
			// per-row changes in this transaction are ignored.
			if (table == null || table.length() == 0)
			{
				// this signals that in all likelihood there's been a great deal of changes done to the database
				// since the table and rowId values are both no-good (to indicate many changes to the database!):
				changesSuppressed = true;
				
				// making sure that the pending-changes list can be GC'ed immediately:
				pendingChanges = null;
			}
			else
			{
				// chk if we've not already cancelled all additions from within this transaction:
				if (changesSuppressed == false)
				{
					// if no pending-changes list has been init'd, init it:
					if (pendingChanges == null)
						pendingChanges = new SortableList<TableChange>();
					
					// create a new table-change item, and add it to the list iff an identical instance hasn't already been added:
					pendingChanges.addIfAbsent(new TableChange(OTString.fromString(table), rowId));
				}
			}
		}
		else
		{
			// send the notification immediately since we're not inside a transaction:
			
			if (dataListeners != null)
			{
				IndexedIterable<IKeyedLongSetter> listeners = dataListeners.toStrongList();
				for (int i = 0; i < listeners.Length(); i++)
				{
					IKeyedLongSetter setter = listeners.GetAt(i);
					if (setter != null)
					{
						//   Notify listeners waiting w/r/t changes that occurred in this specific table-name:
						setter.putLongByKey(OTString.fromString(table), rowId);
					}
				}
			}
		}
	}
	
	/**
	 * Every attached status logger gets the message with the same fixed category, and it is always
	 * written to the global logger under "DB".
	 */
	private void logError(long category, @SuppressWarnings("SameParameterValue") boolean terminate, OTString errorMsg)
	{
		// send the submitted error out to any attached status-loggers:
		if (statusLoggers != null)
		{
			String msg = errorMsg.value;
			for (int i = 0; i < statusLoggers.Length(); i++)
			{
				IStatusLogger logger = statusLoggers.GetAt(i);
				if (logger != null)
					logger.LogSyncEvent(1073741824L, true, msg);
			}
		}
		
		// we also log any error submitted internally here: 
		otLogger.Instance().LogError(errorMsg, "DB");
	}
	
	public final void addStatusLogger(IStatusLogger logger)
	{
		if (statusLoggers == null)
			statusLoggers = new TypedList<IStatusLogger>(IStatusLogger.class);
		statusLoggers.Append(logger);
	}
	
	public final void removeStatusLogger(IStatusLogger logger)
	{
		if (statusLoggers != null)
			statusLoggers.Remove(logger);
	}
	
	/**  ################  Database Notifications (from other threads):  ################  */
	
	@Override
	public void HandleNotification(ComparableObject sender, String name, ComparableObject arg)
	{
		// a string argument names the database-file that has been updated on another thread:
		
		FileEntry path = databaseLocation;
		
		// databaseLocation is read once into path because close() can set it to null. Only an
		// OTString argument takes this branch, and it matches when the string contains this file's
		// name.
		if (path != null && arg != null && arg instanceof OTString)
		{
			OTString str = ComparableObject.asType(arg, OTString.class);
			str = new OTString(str);
			
			if (StringUtils.equals(name, "ManagedDataUpdatedOnOtherThread"))
			{
				// Reported as a database-wide change, which inside an open transaction also
				// suppresses pending per-row changes.
				if (str.containsOption(path.getName(), true))
				{
					// Notify listeners waiting w/r/t changes that occurred anywhere in the database:
					notifyUpdate(null, -1L);
				}
			}
			
		}
		else if (StringUtils.equals(name, "LowMemory"))
		{
			// shrink the memory of the active connections, and close the idle connections
			// that have no attached databases:
			
			LinkedQueue<SqliteDatabase2> toBeClosed;
			// The idle queue is swapped for an empty one so the old queue can be drained without
			// other threads taking from it. Active connections are only shrunk, never closed.
			synchronized (connectionLock)
			{
				// shift the idle-connection list out and replace it with an empty one:
				toBeClosed = idleConnections;
				idleConnections = new LinkedQueue<SqliteDatabase2>(SqliteDatabase2.class);
				
				// shrink the memory used by the active database connections:
				IndexedIterable<Long> keys = this.activeConnections.snapshotKeys();
				for (int k = 0; k < keys.Length(); k++)
				{
					SqliteDatabase2 database = this.activeConnections.get(keys.GetAt(k));
					if (database != null)
						database.execute("PRAGMA shrink_memory");
				}
			}
			
			// iterate over the list of idle-connections:
			synchronized (connectionLock)
			{
				// Idle connections with attached databases are put back into the new queue; the
				// rest are closed.
				while (true)
				{
					SqliteDatabase2 database = toBeClosed.dequeue();
					if (database == null) break;
					
					if (!database.hasAttachedDatabases())
						database.close();
					else
						idleConnections.enqueue(database);
				}
			}
		}
	}
	
	/**  ################  Opening and Closing Connections to the Database:  ################  */
	
	private void recycleConnection(SqliteDatabase2 connection)
	{
		// adds the connection-instance to the map of idle/available db-connection(s):
		synchronized (connectionLock)
		{
			idleConnections.enqueue(connection);
		}
	}
	
	/**
	 * Returns this thread's bound connection, else the oldest idle one, else a newly opened one,
	 * and binds it to the thread until releaseConnection. A new connection is opened while
	 * connectionLock is held, so other acquires wait meanwhile.
	 */
	private SqliteDatabase2 acquireConnection()
	{
		SqliteDatabase2 connection = null;
		long threadId = ThreadUtils.getThreadId();
		synchronized (connectionLock)
		{
			// try and use an active connection for the current thread:
			connection = activeConnections.get(threadId);
			if (connection == null)
			{
				// remove and return the oldest idle/available/recycled connection:
				connection = idleConnections.dequeue();
				
				// if no idle/available connection was found, create a new connection:
				if (connection == null)
					connection = createConnection(true);
				
				// add the connection to the map of open connections managed by this application-process:
				if (connection != null)
					activeConnections.put2(threadId, connection);
			}
		}
		
		// A null result is only logged here, and callers treat null as failure.
		if (connection == null)
		{
			FileEntry path = databaseLocation;
			OTString errMsg = OTString.format("Returned null connection to '%1$s' for process %2$d", (path != null ? path.getPath() : "(null)"), threadId);
			otLogger.Instance().LogWarning(errMsg, "Database");
		}
		
		return connection;
	}
	
	/**
	 * Must run on the thread that acquired the connection, because the binding is removed by the
	 * current thread's id. A connection inside a transaction or with attached databases stays
	 * bound, so the thread's next acquire gets the same session.
	 */
	public final void releaseConnection(SqliteDatabase2 connection)
	{
		// a connection inside a transaction or with attached databases stays bound to its thread:
		if (connection.inTransaction() || connection.hasAttachedDatabases())
			return;
		
		long currentThreadId = ThreadUtils.getThreadId();
		
		// remove the connection from the active connections inside a lock:
		synchronized (connectionLock)
		{
			activeConnections.remove(currentThreadId);
		}
		
		// Releasing a read-only connection disables the connections of every instance on this file
		// through resetStatements, then disables this one.
		if (connection.readOnly)
		{
			// reset the prepared-statements:
			resetStatements();
			
			// disable the database-connection:
			connection.isEnabled = false;
		}
		
		// The connection is reused only if it is still available; otherwise it is closed here.
		if (connection.isAvailable())
		{
			// wrap the recycling of the connection back to the queue/stack/pile/list in a lock:
			synchronized (connectionLock)
			{
				// only if there isn't a ridiculous number of idle database connections parked, park the current connection as idle/recycled...:
				if (idleConnections.count <= DATABASE_MAX_IDLE_CONNECTIONS)
					idleConnections.enqueue(connection);
				else
					connection.close();
			}
		}
		else
		{
			// the connection can't be reused, so close it:
			connection.close();
		}
	}
	
	/**
	 * Loops until no active connection is left, retrying every 100 ms while any connection is
	 * inside a transaction, so it blocks as long as a transaction stays open. Idle connections are
	 * closed only after that.
	 */
	private void closeAllConnections()
	{
		boolean active = true;
		while (active)
		{
			active = false;
			synchronized (connectionLock)
			{
				// close all the active connections which aren't inside a transaction;
				// the loop repeats until all of the active connections have been closed
				
				// make up a temporary list:
				TypedList<Long> tempList = new TypedList<Long>(Long.class);
				
				// iterate over the active connections:
				for (long entry : this.activeConnections)
				{
					SqliteDatabase2 conn = this.activeConnections.get(entry);
					
					// close the connection:
					if (!conn.inTransaction())
					{
						// Keys are collected and removed after the loop, not while iterating the
						// map.
						conn.close();
						
						// add the active connection to the temporary list:
						//   then iterate the temp-list and remove all of the items...
						tempList.Append(entry);
					}
				}
				
				// remove all of the connections:
				for (long id : tempList)
					this.activeConnections.remove(id);
				
				// if we still have active-connections, we need to repeat the loop to close them:
				if (this.activeConnections.map.size() > 0)
					active = true;
			}
			
			// some connections are still inside a transaction:
			if (active)
			{
				ThreadUtils.sleep(100); // give them time to complete...
			}
		}
		
		// once all of the active-connections have been closed, we simply close all of the idle/recycled connections:
		synchronized (connectionLock)
		{
			while (true)
			{
				SqliteDatabase2 connection = idleConnections.dequeue();
				if (connection == null)
					break;
				
				connection.close();
			}
		}
	}
	
	/**
	 * Returns null when opening or configuring fails. Managed connections report to this database
	 * through companionListener.
	 */
	private SqliteDatabase2 createConnection(boolean managed)
	{
		boolean flag = true;
		
		SqliteDatabase2 connection = new SqliteDatabase2(databaseLocation, openFlags);
		
		// if the connection is managed, it reports back to this database:
		if (managed)
			connection.companionListener = this;
		
		// now we try and open the connection...
		if (connection.open())
		{
			if (!configureConnection(connection))
				flag = false;
		}
		else
			flag = false;
			
		return (flag ? connection : null);
	}
	
	private boolean configureConnection(SqliteDatabase2 connection)
	{
		boolean success = true;
		
		if (databaseLocation == null)
		{
			logError(1073741824L, true, OTString.fromString("Database URL is NULL!"));
			return false;  // this really should never occur...
		}
		
		//  --  Set the page-size...
		String connectionInfo = databaseLocation.getPath();
		// SQLite only applies page_size before the first page of a database is written, or on
		// VACUUM.
		if (!connection.execute("PRAGMA page_size=4096"))
		{
			logError(1073741824L, true,
					OTString.format("Failed to set page-size on database:\n%1$s\nsqlite3_errmsg: %2$s",
					connectionInfo, connection.getLastError()));
			
			success = false;
		}
		
		//  --  If the database is opened read/write, we also set the cache-size and the synchronous mode:
		if ((this.openFlags & 2) == 2)
		{
			// 1024 pages at 4096 bytes each comes to about 4 MiB of cache per connection.
			if (!connection.execute("PRAGMA cache_size=1024"))
			{
				logError(1073741824L, true,
						OTString.format("Failed to set cache-size on database:\n%1$s\nsqlite3_errmsg: %2$s",
						connectionInfo, connection.getLastError()));
				
				success = false;
			}
			
			// Like WAL in open(), this applies only when the read/write bit is set.
			if (!connection.execute("PRAGMA synchronous=NORMAL"))
			{
				logError(1073741824L, true,
						OTString.format("Failed to set PRAGMA synchronous=NORMAL on database:\n%1$s\nsqlite3_errmsg: %2$s",
						connectionInfo, connection.getLastError()));
				
				success = false;
			}
		}
		
		return success;
	}
	
	/**  ####################################  Methods which didn't fit nicely elsewhere: ####################################  */
	
	public final boolean executeStatementByRef(OTString statement)
	{
		// Runs without bound values.
		return executeQuery(statement.value, (ValueList) null);
	}
	
	public final SqliteQueryResult queryByRef(OTString statement)
	{
		return rawQuery(statement.value, null);
	}
}
