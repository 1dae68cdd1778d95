/*
 * Wraps a lazily opened SqliteConnection with nested-transaction bookkeeping. beginTransaction and
 * commitTransaction nest through a depth counter, issuing BEGIN and COMMIT only at the outermost
 * level and a savepoint at every level. A failure count makes later begin and commit pairs fail
 * until they balance out. insertRow and updateRows build parameterized SQL from a column map, and
 * query results hold the depth raised until they close, then let companionListener release the
 * connection.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

  public class SqliteDatabase2 extends DisposableBase
  {
    /**
     * Compiled on first use. It matches text that starts, after optional whitespace and ignoring
     * case, with CREATE or ALTER followed by TABLE or VIEW, so "  create table x" matches but
     * "CREATE INDEX i" does not.
     */
    public static Lazy2<RegexMatcher> SchemaChangePattern;

    static
    {
      SchemaChangePattern = new Lazy2<RegexMatcher>(() -> createSchemaChangePattern());
    }

    private static RegexMatcher createSchemaChangePattern()
    {
      return new RegexMatcher("(?i)^\\s*(CREATE|ALTER)\\s+(TABLE|VIEW)");
    }
    
    /**
     * Does not open anything; open must succeed before methods that use the connection.
     */
    public SqliteDatabase2(FileEntry databaseFile, int openFlags)
      {
        super();

        this.companionListener = null;
        this.databaseFile = databaseFile;
        this.openFlags = openFlags;

        this.transactionDepth = 0;

        this.attachedCount = 0;

        this.connection = null;
        this.readOnly = false;

        this.isEnabled = true;

        this.failedCount = 0;
        this.pendingOperations = new Placeholder();
      }

    @Override
    public void Dispose(boolean depMan)
      {
        if (depMan)
          {
            if (this.connection != null)
              {
                this.connection.Dispose();
                this.connection = null;
              }
          }
      }

    /**
     * Does nothing and returns true when already open. On failure the connection is disposed and
     * cleared, so a later call tries again.
     */
    public final boolean open()
      {
        boolean opened;
        if (this.connection == null)
          {
            this.connection = new SqliteConnection();

            int flags = this.openFlags;
            flags |= 0x10000;
            flags |= 0x40;
            // Read-write connections also get flag 4
            if ((flags & 2) == 2) flags |= 4;
            opened = this.connection.open(this.databaseFile, flags);
            if (!opened)
              {
                this.connection.Dispose();
                this.connection = null;
              }
          }
        else
          {
            opened = true;
          }
        return opened;
      }

    /**
     * The result of close is not reported, and the field is cleared in any case.
     */
    public final void close()
      {
        if (this.connection != null)
          {
            this.connection.close();
            this.connection = null;
          }
      }

    /**
     * While failedCount is above zero, every call just increments it and fails. At depth 0 it
     * issues BEGIN IMMEDIATE TRANSACTION when bit 2 of the open flags is set, and plain BEGIN
     * otherwise. Every level then adds SAVEPOINT save. The depth is raised before the savepoint
     * runs, so a savepoint failure returns false with the depth already raised. A failed BEGIN
     * increments failedCount instead.
     */
    public final boolean beginTransaction()
      {
        if (this.failedCount > 0)
          {
            otLogger.Instance().LogError(String.format("Failed to begin transaction; failed count is currently nonzero (%1$d)", this.failedCount));
            this.failedCount++;
            return false;
          }

        boolean ok;

        if (this.transactionDepth == 0)
          {
            this.readOnly = false;

            if ((this.openFlags & 2) == 2)
              {
                ok = this.runStatement("BEGIN IMMEDIATE TRANSACTION", null);
              }
            else
              {
                ok = this.runStatement("BEGIN", null);
              }
          }
        else
          {
            ok = true;
          }

        if (ok)
          {
            this.transactionDepth++;
            ok = this.runStatement("SAVEPOINT save", null);
          }
        else
          {
            this.failedCount++;
          }

        return ok;
      }

    /**
     * While failedCount is above zero, each call decrements it and returns false without touching
     * the depth. For example, a failed begin followed by a nested begin leaves the count at 2, and
     * two commits bring it back to 0. Otherwise it releases the savepoint, lowers the depth, and
     * at depth 0 returns the COMMIT result rather than the RELEASE result.
     */
    public final boolean commitTransaction()
      {
        if (this.failedCount > 0)
          {
            this.failedCount--;
            return false;
          }

        boolean ok = false;
        if (this.transactionDepth > 0)
          {
            ok = this.runStatement("RELEASE SAVEPOINT save", null);
          }

        this.transactionDepth--;
        if (this.transactionDepth == 0)
          {
            ok = this.runStatement("COMMIT", null);
          }

        return ok;
      }

    /**
     * Single quotes in the path are doubled, so "it's.db" becomes 'it''s.db'; the alias is
     * inserted as given. Only successful attaches are counted.
     */
    public final boolean attachDatabase(String databaseFile, String databaseAlias)
      {
        String attachSql = String.format("ATTACH '%1$s' AS '%2$s'", databaseFile.replaceAll("'", "''"), databaseAlias);
        boolean ok = this.runStatement(attachSql, null);
        if (ok)
          {
            this.attachedCount++;
          }
        return ok;
      }

    public final boolean detachDatabase(String databaseAlias)
      {
        String detachSql = String.format("DETACH '%1$s'", databaseAlias);
        boolean ok = this.runStatement(detachSql, null);
        if (ok)
          {
            this.attachedCount--;
          }
        return ok;
      }

    /**
     * Failed levels count as well, so the companion is not given the connection back while begin
     * and commit calls are still unbalanced.
     */
    public final boolean inTransaction()
      {
        return this.transactionDepth > 0 || this.failedCount > 0;
      }

    public final boolean hasAttachedDatabases()
      {
        return this.attachedCount > 0;
      }

    public final boolean execute(String sql)
      {
        return this.executeStatement(sql, (ValueList)null);
      }

    /**
     * Throws for CREATE or ALTER TABLE or VIEW text. Without arguments the text goes to
     * sqlite3_exec. With arguments it goes to runStatement, which prepares the text once and does
     * not follow the statement's tail.
     */
    public final boolean executeStatement(String sql, ValueList sqlArguments)
      {
        boolean result;
        if (SqliteDatabase2.SchemaChangePattern.get().find(sql))
          {
            String exceptionMess = String.format("using CREATE and ALTER statements here can lead to connection inconsistencies. Use the ExecuteSchemaChange API instead. '%1$s'", sql);
            throw new otException(exceptionMess);
          }

        if (sqlArguments == null || sqlArguments.size() == 0)
          {
            result = this.connection.executeSql(sql);
          }
        else
          {
            result = this.runStatement(sql, sqlArguments);
          }

        return result;
      }

    /**
     * Skips the schema-change check, and records readOnly from bit 2 of the open flags.
     */
    public final boolean executeUnchecked(String sql)
      {
        this.readOnly = (this.openFlags & 2) == 2;

        return this.connection.executeSql(sql);
      }

    /**
     * Returns false when there is no connection, when preparing fails, or when stepping does not
     * end with 101. Arguments are bound from index 1, and binding stops once the statement's
     * resultCode is nonzero.
     */
    private boolean runStatement(String sql, ValueList args)
      {
        if (this.connection == null)
          {
            return false;
          }

        boolean runResult = false;

        SqliteStatement statement = this.connection.prepare(sql);
        try
          {
            if (statement.resultCode == 0)
              {
                // Use bond to bind any provided args
                if (args != null)
                  {
                    BindingStatement bond = statement.columns;
                    int index = 0;
                    while (index < args.size())
                      {
                        ComparableObject value = args.getItem(index);
                        SqliteDatabase2.bindValue(bond, index + 1, value);

                        if (statement.resultCode != 0)
                          {
                            break;
                          }

                        index++;
                      }
                  }

                if (statement.resultCode == 0)
                  {
                    while (statement.step())
                      {
                      }
                    runResult = statement.resultCode == 101; // SQLITE_Done
                  }
              }
          }
        finally
          {
            if (statement != null)
              {
                statement.Dispose();
              }
          }
        return runResult;
      }

    /**
     * withConstraint is appended as given, so it must carry its own WHERE keyword. For example,
     * {name: "A", sort: 3} with "WHERE id = ?" and [7] gives "UPDATE t SET name = ?,sort = ? WHERE
     * id = ?", bound to A, 3, 7. Returns the number of rows changed, or -1 when there is no
     * connection, no values, or the prepare or step fails.
     */
    public final long updateRows(String tableName, DefaultValueMap<String, ComparableObject> values, String withConstraint, ValueList constraintArgs)
      {
        if (tableName == null) throw new otArgumentNullException("tableName");
        if (values == null) throw new otArgumentNullException("values");
        if (withConstraint == null) throw new otArgumentNullException("whereClause");

        if (this.connection == null)
          {
            return -1;
          }

        // An UPDATE with an empty SET list is not valid, so -1 is returned before any SQL is
        // built.
        if (values.map.size() <= 0)
          {
            return -1;
          }


        TypedArray2<String> fieldAssignments = new TypedArray2<String>(String.class, values.map.size());
        TypedArray2<ComparableObject> fieldValues = new TypedArray2<ComparableObject>(ComparableObject.class, values.map.size() + ((constraintArgs == null) ? 0 : constraintArgs.size()));

        long fieldCount = 0;
        // Each key and its value are stored in the same pass, so placeholder order always matches
        // value order.
        for (String k : values)
          {
            fieldAssignments.setAt(fieldCount, String.format("%1$s = ?", k));
            fieldValues.setAt(fieldCount, values.get(k));
            fieldCount++;
          }

        // Add any provided constraint params
        if (constraintArgs != null)
          {
            int index = 0;
            while (index < constraintArgs.size())
              {
                fieldValues.setAt(fieldCount, constraintArgs.getItem(index));
                index++;
                fieldCount++;
              }
          }

        String sql = String.format("UPDATE %1$s SET %2$s %3$s",
                                    tableName,
                                    OTString.joinCharSequences(",", fieldAssignments),
                                    withConstraint);

        long changeCount = -1;
        int bindPoint;
        // Read before the statement runs; the difference afterwards is the number of rows this
        // UPDATE changed on this connection.
        long preChanges = this.connection.getTotalChanges();
        SqliteStatement statement = this.connection.prepare(sql);
        try
          {
            if (statement.resultCode == 0)
              {
                BindingStatement columns = statement.columns;

                // Bind the new values
                bindPoint = 1;
                for (ComparableObject value : fieldValues)
                  {
                    SqliteDatabase2.bindValue(columns, bindPoint, value);
                    bindPoint++;
                  }

                if (statement.resultCode == 0)
                  {
                    // A single step is enough, because an UPDATE returns no rows.
                    statement.step();
                    if (statement.resultCode == 101) // SQLITE_Done
                      {
                        long postChanges = this.connection.getTotalChanges();
                        changeCount = postChanges - preChanges;
                      }
                  }
              }
          }
        finally
          {
            if (statement != null)
              {
                statement.Dispose();
              }
          }
        return changeCount;
      }

    /**
     * Returns the new row id, or -1. A null or empty map inserts with DEFAULT VALUES, and any null
     * key makes the call return -1 without running SQL. For example, {name: "A"} gives "INSERT
     * INTO t (name) VALUES(?)".
     */
    public final long insertRow(String tableName, DefaultValueMap<String, ComparableObject> values)
      {
        if (tableName == null) throw new otArgumentNullException("tableName");

        if (this.connection == null)
          {
            return -1;
          }


        TypedArray2<String> fieldAssignments;
        TypedArray2<ComparableObject> fieldValues = new TypedArray2<ComparableObject>(ComparableObject.class, (values == null) ? 0 : values.map.size());

        long fieldCount = 0;
        boolean hasNullKey = false;
        String sql;
        if ((values != null) && values.map.size() > 0)
          {
            fieldAssignments = new TypedArray2<String>(String.class, values.map.size());
            TypedArray2<String> fieldValueParams = new TypedArray2<String>(String.class, values.map.size());

            for (String k : values)
              {
                // Once a null key is seen, no more columns are collected, because the insert is
                // abandoned.
                if (!hasNullKey && k != null)
                  {
                    fieldAssignments.setAt(fieldCount, k);
                    fieldValueParams.setAt(fieldCount, "?");
                    fieldValues.setAt(fieldCount, values.get(k));
                    fieldCount++;
                  }
                else
                  {
                    hasNullKey = true;
                  }
              }

            sql = hasNullKey ? null : String.format("INSERT INTO %1$s (%2$s) VALUES(%3$s)", tableName, OTString.joinCharSequences(",", fieldAssignments), OTString.joinCharSequences(",", fieldValueParams));
          }
        else
          {
            sql = String.format("INSERT INTO %1$s DEFAULT VALUES", tableName);
          }
        if (sql == null)
          {
            return -1;
          }

        long changeCount = -1;
        int bindPoint;
        SqliteStatement statement = this.connection.prepare(sql);
        try
          {
            if (statement.resultCode == 0)
              {
                BindingStatement columns = statement.columns;

                // Bind the new values
                bindPoint = 1;
                for (ComparableObject value : fieldValues)
                  {
                    SqliteDatabase2.bindValue(columns, bindPoint, value);
                    bindPoint++;
                  }

                if (statement.resultCode == 0)
                  {
                    statement.step();
                    if (statement.resultCode == 101) // SQLITE_Done
                      {
                        changeCount = this.connection.getLastInsertRowId();
                      }
                  }
              }
          }
        finally
          {
            if (statement != null)
              {
                statement.Dispose();
              }
          }
        return changeCount;
      }

    public final String getLastError()
      {
        if (this.connection == null)
          {
            return null;
          }

        return this.connection.getErrorMessage();
      }

    /**
     * A text value equal to "null" binds SQL NULL rather than the four-character string; other
     * values go to bind, which also binds NULL for null or unsupported types.
     */
    public static void bindValue(BindingStatement columns, int column, ComparableObject value)
      {
        // Check for special custom NULL object
        TextSequence valueAsString = ComparableObject.asType(value, TextSequence.class);
        if (valueAsString != null && valueAsString.isEqualTo("null", false))
          {
            columns.bindNull(column);
            return;
          }
        columns.bind(column, value);
      }

    /**
     * Told to release this database once a query closes outside any transaction.
     */
    public SqliteDatabase companionListener = null;

    private FileEntry databaseFile;
    private int openFlags;

    private int transactionDepth;

    private int attachedCount;

    protected SqliteConnection connection;

    /**
     * Cleared at the start of each outermost transaction, and set from bit 2 of the open flags by
     * executeUnchecked.
     */
    public boolean readOnly;
    public boolean isEnabled;

    private int failedCount;
    private Placeholder pendingOperations;

    /**
     * Requires both the enabled flag and an open connection.
     */
    public final boolean isAvailable()
      {
        return this.isEnabled && this.connection != null;
      }

    /**
     * Raises the same depth counter used by transactions, so inTransaction stays true while the
     * result is open; the close callback lowers it again.
     */
    public final SqliteQueryResult query(String sql, ValueList args)
      {
        this.transactionDepth++;
        return new SqliteQueryResult(this.connection, sql, args, () -> onQueryClosed());
      }

    /**
     * Hands the connection back to the companion only when no transaction level and no failed
     * level remain.
     */
    private void onQueryClosed()
    {
        this.transactionDepth--;
        if (this.companionListener != null && !this.inTransaction())
        {
            this.companionListener.releaseConnection(this);
        }
    }
  }
