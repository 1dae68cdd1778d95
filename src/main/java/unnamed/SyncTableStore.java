/*
 * Maintains sync bookkeeping tables inside an SQLite database opened for a file entry, and answers
 * questions about syncable items, per-item dirty counts, per-table versions and deletion state.
 * initializeSchema opens the database and creates the tables, the metadata row and a seed row, and
 * most other methods read the database field without a null check. Instance caches of existing
 * table names, table versions and process-ordering tables each sit behind their own lock. A static
 * map of per-path deletion caches, guarded by orderingLock and flagged by orderingDirty, is shared
 * by every instance. Dirty counts are kept per iuid and referring table, and adjustDirtyCount and
 * getDirtyCount act only for tables listed in the process-orderings table.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

public class SyncTableStore extends ComparableObject {

  /**
   * Keyed by the context path; each inner map goes from computeHash(syncable id, referring table)
   * to that item's deleted value. Because it is static, instances opened on the same path share
   * one inner map. loadOrderingCache builds it lazily and refreshOrderingDirty drops it.
   */
  public static DefaultValueMap<String, DefaultValueMap<Long, Long>> orderingCaches =
      new DefaultValueMap<>(DefaultValueMap.class);
  /**
   * Guards orderingCaches and orderingDirty for all instances, not just this one.
   */
  public static Object orderingLock = new Object();
  /**
   * True once any cached deleted value is nonzero; a single flag covers every path. While it is
   * false, getCachedRowHash returns 0 without reading a cache.
   */
  public static boolean orderingDirty = false;
  /**
   * Built once and shared; its single parameter is the table name, bound by getTableVersion.
   */
  static OTString versionQuery =
      new OTString(
          String.format(
              "SELECT %1$s FROM %2$s WHERE %3$s == ?",
              "version",
              "__6_table_versions__",
              "table_name"));
  /**
   * Guards tableNames.
   */
  protected Object rowLock = new Object();
  /**
   * Guards versionCache.
   */
  protected Object versionLock = new Object();
  /**
   * Guards tableNameCache.
   */
  protected Object tableLock = new Object();
  protected SqliteDatabase database = null;
  protected DatabaseChangeListener listener = null;
  /**
   * Holds only names confirmed in sqlite_master, so a table found missing is queried again on the
   * next call.
   */
  protected ObjectSet<String> tableNames = new ObjectSet<>(new String[0]);
  /**
   * Misses are cached too: getTableVersion stores 0 when no row is found.
   */
  protected DefaultValueMap<String, Integer> versionCache =
      new DefaultValueMap<String, Integer>(Integer.class);
  /**
   * Null means not yet loaded; hasProcessOrdering fills it on first use.
   */
  protected ObjectSet<String> tableNameCache = null;
  protected FileEntry context = null;
  /**
   * -1 means no mode is set; the value is passed to database.open.
   */
  protected int syncMode = -1;

  @Override
  protected void finalize() {
    // Closes the database and clears the instance state when the object is collected.
    reset();
  }

  /**
   * Returns false for a null context before the database is touched. Steps run in this order: core
   * tables, legacy cleanup (which reads the metadata table just created), log tables, the log
   * version row, mapping, version and override tables, then the seed row. Each step runs only if
   * the previous ones succeeded.
   */
  public final boolean initializeSchema(FileEntry context, int syncMode) {
    // Existence results from the previously opened database are discarded, even when the method
    // then returns false.
    tableNames.items.clear();
    boolean result = false;
    if (context == null) return false;

    // The process-ordering list is reset only when the context object changes, so reopening the
    // same context keeps it.
    if (this.context != context) {
      this.context = null;
      this.context = context;
      synchronized (tableLock) {
        tableNameCache = null;
      }
    }
    this.syncMode = syncMode;
    // An existing database object is reused: it is closed and then reopened below.
    if (database == null) {
      database = new SqliteDatabase(3);
    } else {
      database.close();
    }

    // A return of 0 counts as a successful open; any other value leaves result false.
    if (database.open(this.context, this.syncMode) == 0) {
      database.isOpen();
      // The && chain stops at the first clearStatement that returns false, so any later table or
      // index is not created.
      result =
          // table for syncable items
          database.clearStatement(
                  OTString.format(
                      "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, %3$s INTEGER DEFAULT -1, %4$s BOOL NOT NULL, %5$s TEXT)",
                      "__0_syncable_items__",
                      "id",
                      "sequence_number",
                      "deleted",
                      "referring_table"))
              && database.clearStatement(
                  OTString.format(
                      "CREATE INDEX IF NOT EXISTS syncable_items_sequence_number_index ON %1$s( %2$s )",
                      "__0_syncable_items__", "sequence_number"))
              && database.clearStatement(
                  OTString.format(
                      "CREATE INDEX IF NOT EXISTS syncable_items_referring_table_index ON %1$s( %2$s )",
                      "__0_syncable_items__", "referring_table"))
              && database.clearStatement(
                  OTString.format(
                      "CREATE INDEX IF NOT EXISTS syncable_items_dirty_items_index ON %1$s( %2$s )",
                      "__0_syncable_items__", "deleted"))
              // table for dirty items
              && database.clearStatement(
                  OTString.format(
                      "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, %3$s INTEGER, %4$s INTEGER, %5$s TEXT)",
                      "__1_dirty_items__",
                      "id",
                      "iuid_fk",
                      "dirty",
                      "referring_table"))
              && database.clearStatement(
                  OTString.format(
                      "CREATE INDEX IF NOT EXISTS dirty_items_referring_table_and_iuid_index ON %1$s( %2$s,%3$s )",
                      "__1_dirty_items__",
                      "iuid_fk",
                      "referring_table"))
              // table for metadata
              && database.clearStatement(
                  OTString.format(
                      "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT UNIQUE NOT NULL, %4$s TEXT NOT NULL)",
                      "__7_metadata__",
                      "id",
                      "key",
                      "value"));

      if (result) {
        // Runs before the log tables are created, so when the old log tables are dropped here, the
        // next statements recreate them with the current columns.
        dropLegacyTables();

        // initialize sync log
        result =
            database.clearStatement(
                    OTString.format(
                        "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, %3$s TEXT DEFAULT 'unknown', %4$s TEXT DEFAULT '%7$s', %5$s INTEGER DEFAULT (strftime('%%s', datetime('now','localtime')) / 86400), %6$s INTEGER DEFAULT (strftime('%%s', datetime('now'))) )",
                        "__3a_sync_log__",
                        "id",
                        "sync_type",
                        "sync_state",
                        "days_since_epoch",
                        "timestamp",
                        "unknown"))
                && database.clearStatement(
                    OTString.format(
                        "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY, %3$s INTEGER NOT NULL, %4$s INTEGER DEFAULT 0, %5$s INTEGER DEFAULT '-1', %6$s TEXT DEFAULT 'Unknown Event', %7$s INTEGER DEFAULT 0 )",
                        "__3b_sync_log_info__",
                        "id",
                        "sync_log_id",
                        "event_is_error",
                        "event_code",
                        "event_message",
                        "event_timestamp"));

        // update the log version, insert it if missing
        if (result && database != null) {
          database.isOpen();
          ValueDictionary values = new ValueDictionary();
          values.putLong("value", 2);

          MutableString selection = new MutableString(" WHERE ");
          selection.appendString("key");
          selection.appendString(" == ? ");
          ValueList args = new ValueList();
          args.appendString("sync_log_version");
          // The call takes a WHERE clause and its return is compared with 1 as the number of rows
          // changed. Any other value, including the case where the key row does not exist yet,
          // falls through to an insert.
          long update =
              database.insertRowWithTableAndClause(
                  "__7_metadata__", // table name
                  values,
                  selection.ToOTString(),
                  args);
          // Example: on the first open the metadata table has no sync_log_version row, so the
          // update changes nothing and a row (sync_log_version, 2) is inserted. Later opens just
          // set that row to 2 again.
          if (update != 1) {
            // no update of existing entry, create a new insert
            values = new ValueDictionary();
            values.putText("key", "sync_log_version");
            values.putLong("value", 2);
            long insert = database.insertRow("__7_metadata__", values);

            // insertRow returning -1 is treated as a failed insert.
            if (insert == -1) {
              result = false;
            }
          }
          database.checkpointWal();
        } else {
          // Also reached when the log tables could not be created.
          result = false;
        }

        // The mapping, version and override tables are created only after the log version is
        // stored.
        if (result) {
          result =
              database.clearStatement(
                      // table of mapping tables
                      OTString.format(
                          "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT UNIQUE)",
                          "__2_mapping_tables__",
                          "id",
                          "table_name"))
                  && // table of the version numbers per table
                  database.clearStatement(
                      OTString.format(
                          "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s INTEGER, %4$s TEXT)",
                          "__6_table_versions__",
                          "id",
                          "table_name",
                          "version"))
                  && database.clearStatement(
                      OTString.format(
                          "CREATE TABLE IF NOT EXISTS %1$s (%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s TEXT, %4$s INTEGER, %5$s TEXT)",
                          "__8_overrides__",
                          "id",
                          "referring_table",
                          "iuid_pk",
                          "action"));
        }
      }

      // When hasSyncLogVersion finds no usable row in the syncable items table, a seed row with id
      // 1, sequence number 0 and deleted 0 is inserted.
      if (result && !hasSyncLogVersion()) {
        result =
            database.executeStatementByRef(
                OTString.format(
                    "INSERT INTO %1$s VALUES(1, 0, 0, \"\")", "__0_syncable_items__"));
      }
      // Checkpoints whenever the open succeeded, even if a schema step failed.
      database.checkpointWal();
    }
    return result;
  }

  /**
   * Clears the database, context, sync mode and both table-name caches. versionCache and the
   * static ordering caches keep their contents.
   */
  public void reset() {
    if (database != null) database.close();
    context = null;
    syncMode = -1;
    tableNames.items.clear();
    tableNameCache = null;

    database = null;
  }

  /**
   * Returns the same value as getDatabase.
   */
  public final SqliteDatabase getValue() {
    return getDatabase();
  }

  public final SqliteDatabase getDatabase() {
    return this.database;
  }

  /**
   * Throws on null. The context is derived from the new database's connection info value, looked
   * up as a path under the app data folder and cast to FileEntry. The table caches are not reset
   * here.
   */
  public void setDatabase(SqliteDatabase database) {
    if (database == null) throw new otArgumentNullException("sqlDb"); // $NON-NLS-1$

    if (this.database != null) this.database = null;

    this.database = database;

    if (context != null) context = null;

    context =
        ComparableObject.asType(
            AppFolders.getAppData()
                .GetItemFromPath(database.getConnectionInfo().value),
            FileEntry.class);
  }

  /**
   * For a process-ordered table, subtracts the whole current dirty count rather than one. Example:
   * count 3 gives adjustDirtyCount(-3), the stored count becomes 0, hasReference is false, and the
   * method returns true. If no dirty row exists, getDirtyCount gives -1, no write happens, and the
   * result is still true. Tables without a process ordering return true without any database
   * access.
   */
  public final boolean decrementReference(long iuid, String referringTable) {
    boolean result = true;

    if (hasProcessOrdering(referringTable)) {
      long count = getDirtyCount(iuid, referringTable);
      if (count > 0) {
        adjustDirtyCount(iuid, referringTable, -count);
      }
      result = !hasReference(iuid, referringTable);
    }

    return result;
  }

  /**
   * getDirtyCount returns 0 for untracked tables and -1 for a missing row, and both read as no
   * reference here.
   */
  public final boolean hasReference(long iuid, String referringTable) {
    return getDirtyCount(iuid, referringTable) > 0;
  }

  public final boolean tableExists(String tablename) {
    boolean exists = false;

    if (tablename == null) return exists;

    // The lock covers only the cache check, so two threads may both run the query below and both
    // add the name.
    synchronized (rowLock) {
      if (tableNames.contains(tablename)) {
        return true;
      }
    }

    String queryString =
        "SELECT name FROM sqlite_master WHERE type='table' AND name=?"; // $NON-NLS-1$

    // The name is bound as a parameter; any returned row means the table exists.
    IQueryResult result = database.rawQuery(queryString, ValueList.fromString(tablename));
    try {
      if (result != null && result.canStep()) {
        synchronized (rowLock) {
          tableNames.add(tablename);
        }
        exists = true;
      }
    } finally {
      if (result != null) {
        result.Dispose();
      }
    }
    return exists;
  }

  public final void clearTableNameCache() {
    synchronized (rowLock) {
      tableNames.items.clear();
    }
  }

  /**
   * Returns -1 for a null table; otherwise unwraps the name and delegates.
   */
  public final long findSyncableItemId(long itemId, OTString table) {
    long id = -1;

    if (table == null) return id;

    id = findSyncableItemIdIn(itemId, table.value);

    return id;
  }

  /**
   * Reads the syncable_item_id of the row whose id is itemId in tableName. The table name is
   * formatted into the SQL text, while itemId is bound. Returns -1 when there is no row or column
   * 0 is not valid.
   */
  public final long findSyncableItemIdIn(long itemId, String tableName) {
    long id = -1;

    OTString queryString =
        OTString.format(
            "SELECT %1$s FROM %2$s WHERE %3$s IS NOT NULL AND %4$s = ?",
            "syncable_item_id", tableName,
            "syncable_item_id", "id");
    ValueList args = new ValueList();
    args.appendLong(itemId);

    IQueryResult result = database.rawQuery(queryString.value, args);
    try {
      if (result != null) {
        if (result.canStep() && result.isValidColumn(0)) {
          id = result.getLong(0);
        }
      }
    } finally {
      if (result != null) {
        result.Dispose();
      }
    }

    return id;
  }

  /**
   * Joins syncable items to tableName on syncable_items.id = tableName.syncable_item_id and
   * filters on syncable_items.id, so itemId here is a syncable item id. The result is the matching
   * rowid in tableName, or -1.
   */
  public final long getRowIdForItem(long itemId, String tableName) {
    long result = -1;

    if (tableName == null) {
      return result;
    }
    String formatted =
        String.format("        SELECT %4$s.rowid         FROM %1$s, %4$s ON %1$s.%2$s = %4$s.%5$s         WHERE %1$s.%3$s = ?     ", //$NON-NLS-1$
            "__0_syncable_items__",
            "id",
            "id",
            tableName,
            "syncable_item_id");
    IQueryResult query = database.rawQuery(formatted, ValueList.fromLong(itemId));
    try {
      if (query != null && query.canStep()) {
        // A result only counts when it has exactly one column.
        if (query.getColumnCount() == 1) {
          result = query.getLong(0);
        }
      }
    } finally {
      if (query != null) {
        query.Dispose();
      }
    }
    return result;
  }

  /**
   * After the row is deleted, dirty entries whose iuid_fk equals this rowid and whose
   * referring_table is tableName are removed as well.
   * The result of that second delete does not affect the return value. A failed first delete only
   * logs a warning and sends no update notice.
   */
  public final boolean deleteRow(long rowId, String tableName) {
    // The table name is formatted into the statement text, and the rowid is bound.
    OTString query = OTString.format("DELETE FROM %1$s WHERE rowid = ?", tableName); // $NON-NLS-1$
    ValueList values = new ValueList();
    values.appendLong(rowId);
    boolean result = database.executeStatement(query, values);
    if (result) {
      values = new ValueList();
      values.appendLong(rowId);
      values.appendString(tableName);
      database.executeStatement(
          OTString.format(
              "        DELETE FROM %1$s         WHERE %2$s = ? AND %3$s = ?     ", //$NON-NLS-1$
              "__1_dirty_items__",
              "iuid_fk",
              "referring_table"),
          values);
      // The update notice is sent after the matching dirty rows have been removed.
      database.notifyUpdate(tableName, rowId);
    } else {
      otLogger.Instance().LogWarning(
          OTString.format(
              "Failed to delete row %1$d from table %2$s", //$NON-NLS-1$
              rowId,
              tableName));
    }
    return result;
  }

  public final DatabaseChangeListener getListener() {
    return this.listener;
  }

  public final void setListener(DatabaseChangeListener value) {
    this.listener = value;
  }

  /**
   * Served from versionCache when present. Otherwise the first row of versionQuery is read as an
   * int, or 0 if there is no row, and that value is cached.
   */
  public final int getTableVersion(String tableName) {
    int version = 0;

    if (tableName == null) return version;

    synchronized (versionLock) {
      if (versionCache.containsKey(tableName)) {
        return versionCache.get(tableName);
      }
    }
    // The query runs outside versionLock, so concurrent callers may each query, and the last put2
    // wins with the same value.
    IQueryResult result = database.rawQuery(versionQuery.value, ValueList.fromString(tableName));
    try {
      if (result != null && result.canStep()) {
        version = (int) result.getLong(0);
      }
    } finally {
      if (result != null) {
        result.Dispose();
      }
    }

    synchronized (versionLock) {
      versionCache.put2(tableName, version);
    }

    return version;
  }

  /**
   * Updates the existing row when the known version is above 0; otherwise inserts a new row. A
   * stored or cached version of 0 therefore counts as absent and takes the insert path. The cache
   * changes only after a successful write.
   */
  public final boolean setTableVersion(String tableName, int version) {
    boolean result = false;

    if (tableName == null) return result;

    if (getTableVersion(tableName) > 0) {
      // update
      ValueDictionary values = new ValueDictionary();
      values.putLong("version", version);

      MutableString selectionBuilder = new MutableString(" WHERE "); // $NON-NLS-1$
      selectionBuilder.appendString("table_name");
      selectionBuilder.appendString(" = ?"); // $NON-NLS-1$
      ValueList selectionArgs = new ValueList();
      selectionArgs.appendString(tableName);
      long count =
          database.insertRowWithTableAndClause(
              "__6_table_versions__", values, selectionBuilder.ToOTString(), selectionArgs);
      result = count > 0;
    } else {
      // insert
      ValueDictionary values = new ValueDictionary();
      values.putLong("version", version);
      values.putText("table_name", tableName);
      long rowId = database.insertRow("__6_table_versions__", values);
      result = rowId != -1;
    }

    if (result) {
      synchronized (versionLock) {
        versionCache.put2(tableName, version);
      }
    }
    return result;
  }

  /**
   * Unwraps a possibly null name and delegates to getCachedRowHash.
   */
  public final long getRowHash(long itemId, OTString tableName) {
    return getCachedRowHash(itemId, tableName == null ? null : tableName.value);
  }

  /**
   * Makes sure this path's deletion cache is loaded, then returns the cached deleted value for the
   * item, or 0 when orderingDirty is false, the cache is absent, or the key is missing. The key is
   * built from the item's syncable_item_id in tableName, the same kind of id that updateDeleted
   * and loadOrderingCache use.
   */
  public final long getCachedRowHash(long itemId, String tableName) {
    loadOrderingCache();
    long result = 0;
    if (orderingDirty) {
      synchronized (orderingLock) {
        DefaultValueMap<Long, Long> cache = orderingCaches.get(context.getPath());
        if (cache != null) {
          // This database query runs while the static orderingLock is held, so other instances
          // wait on it.
          long rowId = findSyncableItemIdIn(itemId, tableName);
          long hash = computeHash(rowId, tableName);

          if (cache.containsKey(hash)) {
            result = cache.get(hash);
          }
        }
      }
    }

    return result;
  }

  /**
   * Sets the deleted column of a syncable item. Returns true only when exactly one row changed,
   * its referring table and item resolve, cleanly is true, and the dirty increment succeeds. The
   * shared cache entry for this path is updated in every case. orderingDirty is raised for a
   * nonzero value and is never lowered here.
   */
  public final boolean updateDeleted(long id, long deleted, boolean cleanly) {
    boolean result = false;
    ValueDictionary values = new ValueDictionary();
    values.putLong("deleted", deleted);

    MutableString selection = new MutableString();
    selection.appendString(" WHERE ");
    selection.appendString("id");
    selection.appendString("= ?");

    ValueList selectionArgs = new ValueList();
    selectionArgs.appendLong(id);
    database.isOpen();
    long updated =
        database.insertRowWithTableAndClause(
            "__0_syncable_items__", values, selection.ToOTString(), selectionArgs);
    MutableString referringTable = new MutableString();
    LongValue referringItemId = new LongValue();
    // Because of the && order, getReferringTable runs only after a one-row update and before
    // cleanly is checked. This fills referringTable, which is needed for the cache key below even
    // when cleanly is false.
    if (updated == 1 && getReferringTable(id, referringTable, referringItemId) && cleanly) {
      result = adjustDirtyCount(referringItemId.getValue(), referringTable.buffer.toString(), 1);
    }
    // Checkpoints whether or not the update and increment succeeded.
    database.checkpointWal();

    synchronized (orderingLock) {
      if (context != null) {
        DefaultValueMap<Long, Long> cache = orderingCaches.get(context.getPath());
        if (cache != null) {
          long hash = computeHash(id, referringTable.buffer.toString());
          cache.put2(hash, deleted);
          if (deleted != 0) {
            orderingDirty = true;
          }
        }
      }
    }
    return result;
  }

  /**
   * Drops this path's cache and recomputes orderingDirty from the caches still held for other
   * paths. It then rebuilds this path's cache from the database, which raises the flag again if
   * any deleted rows remain.
   */
  public final void refreshOrderingDirty() {
    synchronized (orderingLock) {
      orderingCaches.remove(context.getPath());
      orderingDirty = false;
      // Iterating the map yields its keys, which are paths; the inner loop stops at the first
      // nonzero deleted value.
      for (String table : orderingCaches) {
        DefaultValueMap<Long, Long> map = orderingCaches.get(table);
        if (map != null) {
          for (Long hash : map) {
            if (map.get(hash) != 0) {
              orderingDirty = true;
              break;
            }
          }
        }
      }
    }

    loadOrderingCache();
  }

  /**
   * Returns false when no database is set. The table name is formatted into the SQL text, and
   * rowId is bound.
   */
  public final boolean rowExists(long rowId, String tableName) {
    boolean result = false;

    if (database != null) {
      OTString query = OTString.format("SELECT rowid FROM %1$s WHERE rowid = ?", tableName); // $NON-NLS-1$
      ValueList whereArgs = new ValueList();
      whereArgs.appendLong(rowId);
      IQueryResult cursor = database.rawQuery(query.value, whereArgs);
      try {
        if (cursor != null) {
          result = cursor.canStep();
        }
      } finally {
        if (cursor != null) {
          cursor.Dispose();
        }
      }
    }

    return result;
  }

  /**
   * Always false for tables without a process ordering. With a known iuid, the syncable items
   * table is checked directly. With -1, the check falls back to whether the item has a
   * syncable_item_id in tableName.
   */
  public final boolean isLinked(long iuid, long itemId, String tableName) {
    boolean result = false;
    if (hasProcessOrdering(tableName)) {
      if (iuid != -1) {
        result = itemExists(iuid);
      } else {
        result = findSyncableItemIdIn(itemId, tableName) != -1;
      }
    }
    return result;
  }

  /**
   * Reads the current count from column 2 of the dirty items query, bound with iuid and table,
   * then adds the difference and clamps the result at 0. Example: stored 2 with difference -5
   * gives -3, and 0 is written. No row with difference 1 inserts a row with dirty 1. Tables
   * without a process ordering return true with no write.
   */
  private boolean adjustDirtyCount(long iuid, String referringTable, long difference) {
    boolean result = true;
    if (hasProcessOrdering(referringTable)) {
      long count = 0;
      // step 1, find iuid with the proper table name
      boolean exists = false;

      final ValueList whereArgs = new ValueList();
      whereArgs.appendLong(iuid);
      whereArgs.appendString(referringTable);

      IQueryResult cursor = database.queryStatement(SyncSqlQueries.dirtyItemsQuery(), whereArgs);
      try {
        if (cursor != null) {
          if (cursor.canStep()) {
            if (cursor.isValidColumn(2)) {
              count = cursor.getLong(2);
              exists = true;
            }
          }
        }
      } finally {
        if (cursor != null) {
          cursor.Dispose();
        }
      }

      // When no row exists, count starts at 0, so a negative difference inserts a row with 0.
      count += difference;
      if (count < 0) count = 0;

      if (exists) {
        // update
        ValueDictionary values = new ValueDictionary();
        values.putLong("dirty", count);
        ValueList selectionArgs = new ValueList();
        selectionArgs.appendLong(iuid);
        selectionArgs.appendString(referringTable);
        MutableString selection = new MutableString();
        selection.appendString(" WHERE ");
        selection.appendString("iuid_fk");
        selection.appendString(" = ? AND ");
        selection.appendString("referring_table");
        selection.appendString(" = ?");
        long updated =
            database.insertRowWithTableAndClause(
                "__1_dirty_items__", values, selection.ToOTString(), selectionArgs);
        // The update counts as successful only if exactly one row changed.
        result = updated != 1 ? false : true;
      } else {
        // insert
        ValueDictionary values = new ValueDictionary();
        values.putLong("iuid_fk", iuid);
        values.putLong("dirty", count);
        values.putText("referring_table", referringTable);
        long id = database.insertRow("__1_dirty_items__", values);
        result = id == -1 ? false : true;
      }

      // The listener is told only about successful increases; decreases never trigger a sync
      // notice.
      if (listener != null && result && difference > 0) {
        listener.ManagedDataNeedsSync(false);
      }
    }
    return result;
  }

  /**
   * True when the syncable items query returns a first row in which column 1 is valid;
   * initializeSchema uses this to decide whether to insert the seed row.
   */
  private boolean hasSyncLogVersion() {
    boolean result = false;

    IQueryResult query = database.queryByRef(SyncSqlQueries.syncableItemsQuery());
    try {
      if (query != null) {
        if (query.canStep() && query.isValidColumn(1)) {
          result = true;
        }
      }
    } finally {
      if (query != null) {
        query.Dispose();
      }
    }

    return result;
  }

  /**
   * Returns 0 for tables without a process ordering, and -1 for a tracked table with no dirty row
   * or an invalid column 2. Otherwise it returns the stored count. Callers compare with > 0, so
   * both sentinels mean not dirty.
   */
  private long getDirtyCount(long iuid, String referringTable) {
    long count = 0;
    if (hasProcessOrdering(referringTable)) {
      count = -1;
      final ValueList values = new ValueList();
      values.appendLong(iuid);
      values.appendString(referringTable);
      IQueryResult cursor = database.queryStatement(SyncSqlQueries.dirtyItemsQuery(), values);
      try {
        if (cursor != null) {
          if (cursor.canStep() && cursor.isValidColumn(2)) {
            count = cursor.getLong(2);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.Dispose();
        }
      }
    }
    return count;
  }

  /**
   * Does nothing without a context. Builds the map outside the lock from every syncable row whose
   * deleted value is nonzero, storing computeHash(id, referring_table) to deleted. It then
   * publishes the map under the lock.
   */
  private void loadOrderingCache() {
    if (context == null) return;

    DefaultValueMap<Long, Long> cache = null;
    synchronized (orderingLock) {
      cache = orderingCaches.get(context.getPath());
    }
    if (cache == null) {
      // populate cache
      cache = new DefaultValueMap<Long, Long>(Long.class);
      String query =
          String.format(
              "            SELECT %1$s, %2$s, %3$s             FROM %4$s             WHERE %3$s <> %5$d         ", // $NON-NLS-1$
              "id",
              "referring_table",
              "deleted",
              "__0_syncable_items__",
              0);
      database.isOpen();

      // Null arguments are passed because the query has no parameters; the 0 is formatted into the
      // text.
      IQueryResult c = database.rawQuery(query, null);
      try {
        while (c != null && c.canStep()) {
          long hash = computeHash(c.getLong(0), c.getOTString(1).value);
          cache.put2(hash, c.getLong(2));
        }
      } finally {
        if (c != null) {
          c.Dispose();
        }
      }

      database.checkpointWal();

      // re-get orderingLock
      synchronized (orderingLock) {
        // If another thread stored a cache for this path first, that cache is kept and this one is
        // discarded. orderingDirty is still set from this thread's rows.
        if (!orderingCaches.containsKey(context.getPath())) {
          orderingCaches.put2(context.getPath(), cache);
        }
        if (cache.map.size() > 0) {
          orderingDirty = true;
        }
      }
    }
  }

  /**
   * The id's hash is seeded with the table name's hash, so the same id in two tables gives
   * different inputs. Every reader and writer of the ordering caches must build keys through this
   * method.
   */
  private static long computeHash(long id, String tablename) {
    return new LongValue(id).GetHash(OTString.fromString(tablename).GetHash());
  }

  /**
   * True only when a syncable items row with this id exists and its column 0 equals iuid. An iuid
   * of -1 returns false without a query.
   */
  private boolean itemExists(long iuid) {
    long id = -1;
    boolean result = false;
    if (iuid != -1) {
      final MutableString query = new MutableString(1024);
      query.setString("SELECT * FROM ");
      query.appendString("__0_syncable_items__");
      query.appendString(" WHERE ");
      query.appendString("id");
      query.appendString("= ?");
      ValueList selectionArgs = new ValueList();
      selectionArgs.appendLong(iuid);
      IQueryResult cursor = database.queryStatement(query.ToOTString(), selectionArgs);
      try {
        if (cursor != null) {
          if (cursor.canStep() && cursor.isValidColumn(0)) {
            id = cursor.getLong(0);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.Dispose();
        }
      }
      if (iuid == id) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Checks whether the name is listed in the process-orderings table, not whether a table exists.
   */
  public final boolean tableExistsFor(OTString fieldName) {
    return hasProcessOrdering(fieldName == null ? null : fieldName.value);
  }

  /**
   * Loads the list once per cache lifetime. If the syncable items table is missing, the cache
   * stays an empty set rather than null, so later calls return false without querying until
   * initializeSchema with a new context or reset clears it. Returns false when no database is set.
   */
  public final boolean hasProcessOrdering(String fileName) {
    if (database == null) return false;

    synchronized (tableLock) {
      synchronized (tableLock) {
        if (tableNameCache == null) {
          boolean strictOrderingExists = false;
          tableNameCache = new ObjectSet<>(new String[0]);
          database.isOpen();

          IQueryResult query =
              database.queryByRef(
                  OTString.format(
                      "SELECT name FROM sqlite_master WHERE name = '__0_syncable_items__' AND type = 'table'"));
          try {
            strictOrderingExists = query != null && query.canStep();
          } finally {
            if (query != null) {
              query.Dispose();
            }
          }

          if (strictOrderingExists) {
            IQueryResult cursor =
                database.queryByRef(
                    OTString.format(
                        "        SELECT %1$s        FROM %2$s     ", // $NON-NLS-1$
                        "table_name",
                        "__4_process_orderings__"));
            try {
              while (cursor != null && cursor.canStep()) {
                // Column 0 is the table_name column of the process-orderings table.
                tableNameCache.add(cursor.getOTString(0).value);
              }
            } finally {
              if (cursor != null) {
                cursor.Dispose();
              }
            }
          }
          database.checkpointWal();
        }
      }

      return tableNameCache.contains(fileName);
    }
  }

  /**
   * Always drops the older status log table. It then reads sync_log_version from the metadata
   * table, and a missing row or a value of 0 drops both current log tables so that
   * initializeSchema recreates them. Since initializeSchema then stores 2, later opens keep the
   * log tables and their rows.
   */
  private void dropLegacyTables() {
    if (database != null) {
      database.isOpen();
      OTString dropVCR = OTString.fromString("DROP TABLE IF EXISTS __3_sync_status_log__");
      database.executeStatementByRef(dropVCR);

      // if we do not have a current version, remove the old log tables
      int version = 0;
      OTString query =
          OTString.format(
              "SELECT %1$s FROM %2$s WHERE %3$s = ?",
              "value", "__7_metadata__", "key");
      ValueList args = new ValueList();
      args.appendString("sync_log_version");
      IQueryResult result = database.rawQuery(query.value, args);
      try {
        if (result != null) {
          if (result.canStep()) {
            version = (int) result.getLong(0);
          }
        }
      } finally {
        if (result != null) {
          result.Dispose();
        }
      }

      if (version == 0) {
        MutableString dropSyncInfo = new MutableString("DROP TABLE IF EXISTS "); // $NON-NLS-1$
        dropSyncInfo.appendString("__3b_sync_log_info__");
        database.clearStatement(dropSyncInfo.ToOTString());

        MutableString dropSyncLog = new MutableString("DROP TABLE IF EXISTS "); // $NON-NLS-1$
        dropSyncLog.appendString("__3a_sync_log__");
        database.clearStatement(dropSyncLog.ToOTString());
      }

      database.checkpointWal();
    }
  }

  /**
   * Reads the referring_table of a syncable item and writes it to referringTable even if the next
   * lookup fails. referringItemId receives the id of the row in that table whose syncable_item_id
   * equals id, or -1. Returns true only when that row is found.
   */
  public final boolean getReferringTable(
      long id, MutableString referringTable, LongValue referringItemId) {
    boolean result = false;

    ValueList args = new ValueList();
    args.appendLong(id);
    IQueryResult queryResult =
        database.queryStatement(
            OTString.format(
                "SELECT %1$s FROM %2$s WHERE %3$s = ?",
                "referring_table", "__0_syncable_items__", "id"),
            args);
    try {
      if (queryResult != null && queryResult.canStep()) {
        // exists
        OTString cResult = queryResult.getOTString(0);
        if (cResult != null) {
          referringTable.setOtString(cResult);
          // The referring table name comes from the database and is formatted into the next
          // query's SQL text.
          referringItemId.setValue(findSyncableItemIdFor(id, cResult.value));
          if (referringItemId.getValue() != -1) {
            result = true;
          }
        }
      }
    } finally {
      if (queryResult != null) {
        queryResult.Dispose();
      }
    }
    return result;
  }

  /**
   * The reverse of findSyncableItemIdIn: maps a syncable item id to the row id in tablename, or -1
   * when no row matches.
   */
  private long findSyncableItemIdFor(long id, String tablename) {
    long result = -1;
    String query =
        String.format(
            "SELECT %1$s FROM %2$s WHERE %3$s = ?",
            "id", tablename, "syncable_item_id");

    ValueList args = new ValueList();
    args.appendLong(id);
    IQueryResult cursor = database.rawQuery(query, args);
    try {
      if (cursor != null) {
        if (cursor.canStep()) {
          result = cursor.getLong(0);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.Dispose();
      }
    }
    return result;
  }

  /**
   * Adds one to the dirty count, which also notifies the listener when the write succeeds.
   */
  public final boolean incrementDirty(long iuid, OTString referringTable) {
    return adjustDirtyCount(iuid, referringTable == null ? null : referringTable.value, 1);
  }
}
