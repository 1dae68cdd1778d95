package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

  public final class SqliteConnection extends DisposableBase
  {
    /**
     * On explicit disposal the locked close is used; on the finalizer path the handle is closed
     * directly, and only when it is nonzero.
     */
    @Override
    public void Dispose(boolean disposing)
      {
        if (disposing)
          {
            this.close();
          }
        else
          {
            if (this.handle != 0)
            {
                Sqlite3.sqlite3_close_v2(this.handle);
                this.handle = 0;
            }
          }
      }

    /**
     * Records the flags of the last open call, even when that open fails.
     */
    private int openMode;
    /**
     * The native connection handle; 0 after close or after a failed open.
     */
    private long handle;
    private String path;

    /**
     * Guards handle and path; Java monitors are reentrant, so open can call openDatabase while
     * already holding it.
     */
    private Object lock = new Object();

    /**
     * sqlite3_open_v2 can fill the holder even on failure, so the handle is stored anyway and the
     * caller can close it. The path is recorded only on success, and the returned code is then the
     * busy_timeout result, so both calls must succeed.
     */
    private int openDatabase(String path, int flags)
    {
        synchronized (this.lock)
          {
            long[] contextHolder = new long[1];
            int resultCode = Sqlite3.sqlite3_open_v2(path, contextHolder, flags);
            this.handle = contextHolder[0];

            if (resultCode == 0) // SQLITE_OK
            {
                this.path = path;

                // Wait up to 10 seconds on a locked database
                resultCode = Sqlite3.sqlite3_busy_timeout(this.handle, 10000);
            }
            return resultCode;
          }
    }

    /**
     * Throws on a null file. On any nonzero code the failure is logged with the code and path, and
     * the handle is closed and reset to 0, so a failed open leaves no native connection behind.
     */
    public final boolean open(FileEntry databaseFile, int openFlags)
      {
        synchronized (this.lock)
          {
            if (databaseFile == null)
            {
              throw new otArgumentNullException("file");
            }

            String path = databaseFile.getPath();
            this.openMode = openFlags;
            int openOk = this.openDatabase(path, openFlags);
            if (openOk == 0) // SQLITE_OK
            {
                return true;
            }

            this.getErrorMessage();
          
            otLogger.Instance().LogError(String.format("Couldn't open database: %1$d - '%2$s'", openOk, path));
            
            Sqlite3.sqlite3_close_v2(this.handle);
            this.handle = 0;
            return false;
          }
      }

    public final boolean openFile(FileEntry databaseFile, int openFlags)
      {
        return this.open(databaseFile, openFlags);
      }

    /**
     * The handle is reset to 0 whatever sqlite3_close_v2 returns; the return value only reports
     * that code.
     */
    public final boolean close()
      {
        synchronized (this.lock)
          {
            int result = Sqlite3.sqlite3_close_v2(this.handle);
            this.handle = 0;
            return result == 0; // SQLITE_OK
          }
      }

    /**
     * A running count for the connection; callers take the difference of two readings to count the
     * rows one statement changed.
     */
    public final int getTotalChanges()
      {
        synchronized (this.lock)
          {
            return Sqlite3.sqlite3_total_changes(this.handle);
          }
      }

    public final long getLastInsertRowId()
      {
        synchronized (this.lock)
          {
            return Sqlite3.sqlite3_last_insert_rowid(this.handle);
          }
      }

    public final String getErrorMessage()
      {
        synchronized (this.lock)
          {
            return Sqlite3.sqlite3_errmsg16(this.handle);
          }
      }

    /**
     * Runs the text through sqlite3_exec with nothing bound and logs the code and SQLite message
     * on failure.
     */
    public final boolean executeSql(String sqlText)
      {
        synchronized (this.lock)
          {
            int result = Sqlite3.sqlite3_exec(this.handle, sqlText);
            boolean execOk = result == 0; // SQLITE_OK
            
            if (!execOk)
              {
                otLogger.Instance().LogError(OTString.format("DATABASE:\nFailed to execute statement: `%1$s`\nResult code: %2$d\nMessage: `%3$s`", sqlText, result, Sqlite3.sqlite3_errmsg(this.handle)));
              }
            return execOk;
          }
      }

    /**
     * Prepares the text one statement at a time, through its tail, inside one savepoint. Values
     * are used in order across statements. For example, "INSERT INTO t VALUES(?); DELETE FROM u
     * WHERE id = ?" with [a, b] binds a to the first statement and b to the second. Values beyond
     * the total parameter count are ignored. The savepoint is committed only when every statement
     * prepared, bound and finished with 101.
     */
    public final boolean executeWithArgs(String sqlText, TypedArray2<Object> placeholderValues)
      {
        boolean result = false;
        synchronized (this.lock)
          {
            SqliteStatement stmt = null;
            SqliteTransaction tx = this.createSavepoint();
            try
              {
                int placeholderIndex = 0;
                do
                  {
                    // Prepared with no substitutions, so binding is done here against this
                    // statement's own parameter count.
                    stmt = this.prepare(sqlText);

                    result = stmt.resultCode == 0; // SQLITE_OK

                    if (result)
                      {
                        if (placeholderValues != null)
                          {
                            BindingStatement bond = stmt.columns;
                            int parameterCount = Sqlite3.sqlite3_bind_parameter_count(bond.statementHandle);

                            // Argument index manages where the execute statement is up to in the array of provided values.
                            // Each statement binds only as many values as it has parameters; the rest go to the following statements.
                            for (int argumentIndex = 1; result && placeholderIndex < placeholderValues.Length() && argumentIndex <= parameterCount; argumentIndex++)
                              {
                                result &= bond.bind(argumentIndex, placeholderValues.GetAt(placeholderIndex));
                                placeholderIndex++;
                              }
                          }

                        // Steps until the statement stops producing rows; rows returned by the
                        // statement are discarded.
                        while (stmt.step())
                        {
                        }
                        result &= stmt.resultCode == 101; // SQLITE_DONE

                        // The unparsed rest of the text; the loop ends once it is blank or a
                        // statement fails.
                        sqlText = stmt.tail;
                      }
                    else
                      {
                        String error = this.getErrorMessage();

                        otLogger.Instance().LogError(String.format("SQL error: %1$s - '%2$s'", error, sqlText));
                      }

                    // Each statement is disposed before the next is prepared, and nulling it keeps
                    // the finally block from disposing it twice.
                    if (stmt != null)
                    {
                        stmt.Dispose();
                        stmt = null;
                    }
                  }
                while (result && !OTString.isBlank(sqlText));

                if (result)
                {
                    tx.commit();
                }
              }
            finally
              {
                if (stmt != null)
                {
                    stmt.Dispose();
                }
                if (tx != null)
                {
                    tx.Dispose();
                }
              }
          }
        return result;
      }

    public final boolean executeWithBindArgs(String sqlText, TypedArray2<Object> placeholderValues)
      {
        return this.executeWithArgs(sqlText, placeholderValues);
      }

    /**
     * Runs every statement of sqlText inside one savepoint, like executeWithArgs without values.
     */
    public final boolean execute(String sqlText)
      {
        return this.executeWithArgs(sqlText, null);
      }

    /**
     * With no substitutions the wrapper holds an empty array, so nothing is bound.
     */
    public final SqliteStatement prepare(String sqlText, Object... substitutions)
      {
        return this.prepareWithArgs(sqlText, BindArguments.of(substitutions));
      }

    /**
     * The statement is returned even when preparing failed, so callers must check its resultCode.
     * Values are bound after the lock is released, starting at index 1, and bind failures are only
     * logged.
     */
    public final SqliteStatement prepareWithArgs(String sqlText, TypedArray2<Object> placeholderValues)
      {
        SqliteStatement statement;
        synchronized (this.lock)
          {
            statement = new SqliteStatement(this.handle, sqlText);
          }
        if (placeholderValues != null)
          {
            BindingStatement bond = statement.columns;
            int placeholderCount = 1; // While it is implied in sql statements by the ordinal position of parameters, the parameter count starts at 1
            for (Object value : placeholderValues)
              {
                bond.bind(placeholderCount, value);
                placeholderCount++;
              }
          }
        return statement;
      }

    public final SqliteTransaction createSavepoint()
      {
        synchronized (this.lock)
          {
            return new SqliteTransaction(this.handle);
          }
      }

    /**
     * The temporary file is named from a new id in the app's temporary folder. The temporary
     * connection is disposed before the move, so the file is closed when it is moved and the
     * target is overwritten. On any failure the temporary file is deleted and false is returned.
     */
    public final boolean backupTo(FileEntry outputFile)
      {
        boolean result = false;

        String finalDatabaseName = String.format("%1$d.sqlite", LongValue.newId());

        FileEntry tempFile = AppFolders.getAppData().GetTemporaryFolder().getFileEntry(finalDatabaseName);

        SqliteConnection tempConnection = new SqliteConnection();
        try
          {
            // Only the 4 flag is explained here; it is ORed with the other flags so that a new
            // file is created.
            result = tempConnection.open(tempFile, 196610 | 4); // 4: SQLITE_OPEN_CREATE
            if (!result)
              {
                tempFile.delete();
                return false;
              }

            // File open ok, create a backup
            long backup = Sqlite3.sqlite3_backup_init(tempConnection.handle, "main", this.handle, "main");
            // A backup handle of 0 means sqlite3_backup_init failed, so no copy is attempted.
            result = result & backup != 0;
            if (result)
              {
                // Copy the whole database in one step
                result = result & Sqlite3.sqlite3_backup_step(backup, -1) == 101; // 101: SQLITE_Done
                // finish runs only after a step has been made, and both must succeed for the file
                // to be moved.
                result = result & Sqlite3.sqlite3_backup_finish(backup) == 0; //SQLITE_OK
              }
          }
        finally
          {
            tempConnection.Dispose();
          }

        if (result)
          {
            result = tempFile.moveTo(outputFile.getParentFolder(), outputFile.getName(), true);
          }

        if (!result)
          {
            // Something went wrong with the backup, delete the temporary and return false
            tempFile.delete();
          }

        return result;
      }

    public final boolean hasDatabaseNamed(String name)
      {
        boolean foundDatabase = false;
        SqliteStatement stmt = this.prepare("PRAGMA database_list");
        if (stmt == null)
          {
            if (stmt != null)
            {
                stmt.Dispose();
            }

            return false;
          }

        try
          {
            while (stmt.step())
              {
                String valueName = stmt.getColumnText(1);
                if (valueName == name || StringUtils.equalsIgnoreCase(stmt.getColumnText(1), name))
                  {
                    foundDatabase = true;
                    break;
                  }
              }
          }
        finally
          {
            if (stmt != null)
            {
                stmt.Dispose();
            }
          }
        return foundDatabase;
      }

  }
