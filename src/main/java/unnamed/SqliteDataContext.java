package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the open connection in database, which is null before Open succeeds and after Close or
 * Dispose. Most instance methods dereference it directly, so they need a successful Open first.
 * The Query overloads, QueryRelationship, AssociateEntities and BeginTransaction check it for
 * null.
 */
public class SqliteDataContext extends DisposableBase implements EntityDatabase
{
    /**
     * Reads column 0 of the first row as a 64-bit integer. A null reader or an empty result gives
     * 0, so a zero value and a missing row look the same.
     */
    public static Func2<EntityDatabase,RowReader,Long> ScalarInt64 =
            (x, c) ->
            {
                if (c != null && c.step())
                {
                    return c.getInt64(0);
                }

                return (long) 0;
            };

    /**
     * Same as ScalarInt64 but narrows to int with a cast, so values outside the int range wrap
     * rather than fail.
     */
    public static Func2<EntityDatabase,RowReader,Integer> ScalarInt32 =
            (x, c) ->
            {
                if (c != null && c.step())
                {
                    return (int) c.getInt64(0);
                }

                return 0;
            };

    /**
     * Returns column 0 of the first row as text, or null when there is no reader or no row.
     */
    public static Func2<EntityDatabase,RowReader,String> ScalarText =
            (x, c) ->
            {
                if (c != null && c.step())
                {
                    return c.getColumnText(0);
                }

                return null;
            };

    /**
     * True when the reader yields at least one row; checking this steps onto that row.
     */
    public static Func2<EntityDatabase,RowReader,Boolean> Any =
            (x, c) -> c != null && c.step();

    /**
     * Connection owned by this context: replaced by Open, closed by Close and disposed by Dispose.
     * It is null whenever no open has succeeded.
     */
    private SqliteConnection database;
    /**
     * Guards every access to rowCache and its nested maps. Queries run outside it, so two threads
     * missing the same row may both query it and the later put wins.
     */
    private Object _rowCacheLock = new Object();
    /**
     * Database file used by Open and compared by Equals.
     */
    private FileEntry file;
    /**
     * Cache keyed by table name, then rowid, then column name. It holds the values GetValue read
     * for a whole row in one query.
     */
    private DefaultValueMap<String, DefaultValueMap<Long, DefaultValueMap<String, SqliteValue>>> rowCache;

    /**
     * Rejects a null file and registers for the LowMemory notification, which HandleNotification
     * answers by emptying the row cache. No connection is opened here.
     */
    public SqliteDataContext(FileEntry file)
    {
        if (file == null)
        {
            throw new otArgumentNullException("file");
        }

        this.file = file;
        this.rowCache = new DefaultValueMap<String, DefaultValueMap<Long, DefaultValueMap<String, SqliteValue>>>(DefaultValueMap.class);

        otNotificationCenter.Instance().Register(this, "LowMemory");
    }

    @Override
    public void Dispose(boolean disposing)
    {
        // Only the explicit disposal path releases the connection. When disposing is false nothing
        // is touched, and the cache and notification registration stay as they are.
        if (disposing)
        {
            if (this.database != null)
            {
                this.database.Dispose();
                this.database = null;
            }
        }
    }

    /**
     * Clears the whole row cache for any notification delivered here, without checking its name;
     * the base handler runs first.
     */
    @Override
    public void HandleNotification(ComparableObject sender, String notification, ComparableObject info)
    {
        super.HandleNotification(sender, notification, info);

        synchronized (_rowCacheLock)
        {
            rowCache.map.clear();
        }
    }

    public int GetCurrentVersion()
    {
        return (int) Query("PRAGMA user_version", (x, c) -> {
            if (c != null && c.step())
            {
                return c.getInt64(0);
            }

            return 0L;
        }).longValue();
    }

    public boolean SetCurrentVersion(int version)
    {
        return this.database.executeSql(String.format("PRAGMA user_version=%1$d", version));
    }

    /**
     * Returns an empty list, so RunMigrations runs no migration step and only writes the expected
     * version. The method is public and non-final, so a subclass can return filters.
     */
    public unnamed.IndexedIterable<unnamed.ConnectionFilter> GetMigrations()
    {
        return new unnamed.TypedArray2<unnamed.ConnectionFilter>(unnamed.ConnectionFilter.class, 0);
    }

    /**
     * Opens a fresh connection with the adjusted mode and installs it. Unless mode bit 1 is set,
     * it then builds the data model and runs migrations. Example: mode 2 becomes 2|4|0x40|0x10000.
     * The result is true only when the open succeeds and, unless skipped, both the model build and
     * the migrations succeed.
     */
    public boolean Open(int mode)
    {
        boolean flag = false;
        // flags 0x10000 and 0x40 are always requested, flag 2 also requests flag 4
        mode |= 0x10000 | 0x40;

        if ((mode & 2) == 2)
        {
            mode |= 4;
        }

        // the connection open so far is released once the new one has been tried
        SqliteConnection previous = this.database;
        final SqliteDataContext self = this;

        try
        {
            SqliteConnection db = new SqliteConnection();

            // On failure the context is left without a connection, and the new object is disposed
            // below because db is still set.
            if (!db.openFile(file, mode))
            {
                otLogger.Instance().LogError(String.format("Could not open data context: %1$s with mode: %2$d", file.getPath(), mode));
                self.database = null;
            }
            else
            {
                self.database = db;

                // The model is read after the connection is installed, since InitDataModel and
                // RunMigrations both work through self.database.
                DataModel model = GetDataModel();
                // with flag 1 set the data model and migrations are skipped
                flag = (mode & 1) == 1 || SqliteDataContext.InitDataModel(self.database, model) && self.RunMigrations();
                // Clearing db hands ownership to the field, so the dispose below only runs for a
                // failed open.
                db = null;
            }

            if (db != null)
            {
                db.Dispose();
            }
        }
        finally
        {
            // The previous connection is disposed even when the new open failed, so after a failed
            // Open the context has no connection at all.
            if (previous != null)
            {
                previous.Dispose();
            }
        }

        return flag;
    }

    /**
     * Closes rather than disposes the connection, then forgets it. Before Open or after a previous
     * Close, only the field is cleared.
     */
    public void Close()
    {
        if (this.database != null)
        {
            this.database.close();
        }

        this.database = null;
    }

    public FileEntry GetFile()
    {
        return this.file;
    }

    /**
     * Does not touch the current connection. The new file is used by the next Open, and Equals
     * compares against it at once.
     */
    public void SetFile(FileEntry value)
    {
        this.file = value;
    }

    @Override
    public SqliteConnection GetDatabase()
    {
        return this.database;
    }

    @Override
    public SqliteTransaction BeginTransaction()
    {
        if (this.database != null)
        {
            return database.createSavepoint();
        }

        return null;
    }

    /**
     * Creates every table of the model in one savepoint and commits only if all statements
     * succeeded. The first failure stops the loop, and the savepoint is then disposed uncommitted.
     * A null model counts as success and is checked before db, so a null db with a null model does
     * not throw.
     */
    public static boolean InitDataModel(SqliteConnection db, DataModel model)
    {
        boolean flag = true;

        if (model == null)
        {
            return true;
        }

        if (db == null)
        {
            throw new otArgumentNullException("db");
        }

        SqliteTransaction transaction = db.createSavepoint();

        try
        {
            for (TableDefinition table : model.getTables())
            {
                if (!flag)
                {
                    break;
                }

                // Tables without a full name are skipped. A table that is also Labelled supplies
                // its own SQL text, which runs as is instead of being generated.
                if (table != null && (table.getFullName() != null))
                {
                    Labelled lt = ComparableObject.asType(table, Labelled.class);

                    if (lt != null)
                    {
                        flag &= db.executeSql(lt.getText());
                    }
                    else
                    {
                        flag &= SqliteDataContext.InitTableModel(db, model, table);
                    }
                }
            }

            if (flag)
            {
                transaction.commit();
            }
        }
        finally
        {
            // Disposal runs on success, failure and exceptions alike.
            transaction.Dispose();
        }

        return flag;
    }

    /**
     * Builds one CREATE TABLE statement from the table's columns and relationships, then join
     * tables for reciprocal relationships. Only after those does it run the collected CREATE INDEX
     * statements, so each index finds its table. Every CREATE uses IF NOT EXISTS, so running this
     * on an existing schema adds only what is missing. The result is the AND of all executions.
     */
    public static boolean InitTableModel(SqliteConnection db, DataModel model, TableDefinition table)
    {
        boolean flag = true;
        // Needs a non-null full name; InitDataModel filters out tables without one before calling.
        String fullTableName = table.getFullName().value;

        // Index statements collected while the table text is built. They run at the end, in the
        // collection's iteration order.
        final ObjectSet<String> statements = new ObjectSet<String>(new String[0]);

        // Names the index from the label and the columns joined by underscores. Example: label
        // books with columns author_id and year gives CREATE INDEX IF NOT EXISTS
        // books_on_author_id_year_index ON books (author_id,year); — a non-null filterSql adds a
        // WHERE clause before the semicolon.
        final Action3<String, unnamed.IndexedIterable<String>, String> AddIndex = (label, columns, filterSql) -> {
            MutableString sql = MutableString.format("CREATE INDEX IF NOT EXISTS %1$s_on_%2$s_index ON %1$s (%3$s)",
                    label,
                    OTString.joinCharSequences("_", columns),
                    OTString.joinCharSequences(",", columns));

            if (filterSql != null)
            {
                sql.appendFormat(" WHERE %1$s", new Object[]{filterSql});
            }

            sql.appendString(";");

            statements.add(sql.buffer.toString());
        };

        // Shortcut for an unfiltered index on a single column, named label_on_column_index.
        final Action2<String, String> AddSingle = (label, column) -> AddIndex.invoke(label, unnamed.TypedArray2.of(String.class, new String[]{column}), null);

        // explicit indexes declared on the table; they are created after the tables
        for (unnamed.NamedColumnSet index : table.getIndexes())
        {
            AddIndex.invoke(fullTableName, index.columnNames, index.label);
        }

        // Every table starts with an integer id primary key, and every later column is appended
        // with a leading comma.
        MutableString sql = MutableString.format("CREATE TABLE IF NOT EXISTS %1$s (id INTEGER PRIMARY KEY ", fullTableName);
        PcList<ColumnDefinition> columns = table.getColumns();
		
        if (columns != null)
        {
            for (ColumnDefinition column : columns)
            {
                if (column != null)
                {
                    // Example: column title with SQL type TEXT, not nullable, gives ", title TEXT
                    // NOT NULL ". The extra spaces are only whitespace between SQL tokens.
                    sql.appendFormat(", %1$s %2$s", new Object[]{column.name, column.getSqlType()});

                    if (column.unique)
                    {
                        sql.appendString(" UNIQUE ");
                    }

                    if (!column.nullable)
                    {
                        sql.appendString(" NOT NULL ");
                    }

                    // The getColumnDefinition text is inserted verbatim as the DEFAULT expression.
                    if (column.getColumnDefinition() != null)
                    {
                        sql.appendFormat(" DEFAULT %1$s ", new Object[]{column.getColumnDefinition()});
                    }

                    // Primary-key columns that are not UNIQUE get a plain index. UNIQUE columns
                    // are skipped because SQLite already builds an index for a UNIQUE constraint.
                    if (column.primaryKey && !column.unique)
                    {
                        AddSingle.invoke(fullTableName, column.name);
                    }
                }
            }
        }

        PcList<RelationshipEnd> relationships = table.getRelationships();

        if (relationships != null)
        {
            for (RelationshipEnd relationship : relationships)
            {
                // An unpaired relationship stores the related row's id in a column named from
                // OTString.singularize of that table's name plus _id. For example, a singular of
                // author gives author_id. That column is indexed.
                if (relationship.isUnpaired())
                {
                    String columnName = String.format("%1$s_id", OTString.singularize(relationship.table.getFullName()).value);
                    sql.appendFormat(", %1$s INTEGER ", new Object[]{columnName});
                    AddSingle.invoke(fullTableName, columnName);
                }
            }
        }

        // columns for relationships owned by other tables that point at this one
        for (TableDefinition otherTable : model.getTables())
        {
            // Null entries and the table itself are skipped.
            if (otherTable == null || otherTable == table)
                continue;

            for (RelationshipEnd otherRelationship : otherTable.getRelationships())
            {
                // Only owning relationship ends in other tables that point at this table add a
                // column here.
                if (otherRelationship == null || !otherRelationship.isOwningSide() || otherRelationship.table != table)
                    continue;

                boolean processRelationship = true;

                // The column is left out when this table has its own unpaired relationship to that
                // other table.
                if (relationships != null)
                {
                    for (RelationshipEnd r : relationships)
                    {
                        if (r.isUnpaired() && r.table.getFullName().equalsOther(otherTable.getFullName()))
                        {
                            processRelationship = false;
                            break;
                        }
                    }
                }

                if (processRelationship)
                {
                    // The owning end's order column is added as an integer. With cascade and a
                    // known opposite, a companion column named after the opposite end's order
                    // column plus _sort_index is added, defaulting to 99999.
                    sql.appendFormat(", %1$s INTEGER ", new Object[]{otherRelationship.getOrderColumn().value});

                    if (otherRelationship.cascade && otherRelationship.opposite != null)
                    {
                        OTString column = otherRelationship.opposite.getOrderColumn();
                        sql.appendFormat(", %1$s_sort_index INTEGER DEFAULT 99999 ", new Object[]{column.value});
                    }

                    AddSingle.invoke(fullTableName, otherRelationship.getOrderColumn().value);
                }
            }
        }

        // Closes the column list. The whole statement runs once, and its failure stops the join
        // table loop below.
        sql.appendString(" )");

        flag &= db.executeSql(sql.buffer.toString());

        // join tables for reciprocal relationships
        for (RelationshipEnd relationship : table.getAllRelationships())
        {
            if (!flag)
            {
                break;
            }

            if (relationship == null || !relationship.isReciprocal())
            {
                continue;
            }

            // The join table name comes from computeNames. Example with cascade, leftFirst true,
            // left column a_id and right column b_id: (id INTEGER PRIMARY KEY, a_id INTEGER,
            // b_id_sort_index INTEGER DEFAULT 99999, b_id INTEGER, a_id_sort_index INTEGER DEFAULT
            // 99999).
            String join = relationship.computeNames().value;
            sql = MutableString.format("CREATE TABLE IF NOT EXISTS %1$s (id INTEGER PRIMARY KEY, %2$s INTEGER, ",
                    join,
                    relationship.getLeftIdColumn().value);

            if (relationship.cascade)
                sql.appendFormat("%1$s_sort_index INTEGER DEFAULT 99999, ", new Object[]{(relationship.leftFirst ? relationship.getRightIdColumn() : relationship.getLeftIdColumn()).value});

            sql.appendFormat("%1$s INTEGER", new Object[]{relationship.getRightIdColumn().value});

            if (relationship.cascade)
                sql.appendFormat(", %1$s_sort_index INTEGER DEFAULT 99999", new Object[]{(relationship.leftFirst ? relationship.getLeftIdColumn() : relationship.getRightIdColumn()).value});

            sql.appendString(")");

            flag &= db.executeSql(sql.buffer.toString());

            // Both id columns are indexed only when the join table statement succeeded, so a
            // failed CREATE queues no index for it.
            if (flag)
            {
                AddSingle.invoke(join, relationship.getLeftIdColumn().value);
                AddSingle.invoke(join, relationship.getRightIdColumn().value);
            }
        }

        // Runs even when an earlier step failed; each outcome can only lower flag further.
        for (String statement : statements)
        {
            flag &= db.executeSql(statement);
        }

        return flag;
    }

    /**
     * Looks in the main schema.
     */
    public static boolean TableExists(EntityDatabase self, String tableName)
    {
        return TableExists(self, tableName, null);
    }

    /**
     * A table counts as existing when sqlite_master in the given schema (main when database is
     * null) has a table row with that name. The name is bound as an argument, but the schema name
     * is formatted into the text.
     */
    public static boolean TableExists(EntityDatabase self, String tableName, String database)
    {
        return self.Query(String.format("SELECT * FROM %1$s.sqlite_master WHERE type='table' AND name = ?",
                (database == null ? "main" : database)),
                BindArguments.of(new Object[]{tableName}), (x, c) -> c != null && c.hasRow());
    }

    public static boolean ColumnExists(EntityDatabase self, String tableName, String columnName)
    {
        return ColumnExists(self, tableName, columnName, null);
    }

    public static boolean ColumnExists(EntityDatabase self, String tableName, String columnName, String database)
    {
        return self.Query(String.format("PRAGMA %1$s.table_info(%2$s)",
                database == null ? "main" : database,
                tableName), (x, c) -> {
            if (c != null && c.step())
            {
                // The reference test catches identical string objects, including two nulls;
                // otherwise equalsIgnoreCase decides, so Title matches title.
                while (!(c.getColumnText(1) == columnName || StringUtils.equalsIgnoreCase(c.getColumnText(1), columnName)))
                {
                    if (!c.step())
                    {
                        return false;
                    }
                }

                return true;
            }

            return false;
        });
    }

    /**
     * Brings user_version to GetExpectedVersion. A version already equal returns true at once. A
     * stored version of 0 skips every migration step. Otherwise each filter whose getCount exceeds
     * the stored version runs in list order, stopping after the first failure.
     */
    public boolean RunMigrations()
    {
        int version = this.GetCurrentVersion();
        int expectedVersion = this.GetExpectedVersion();

        if (version == expectedVersion)
        {
            return true;
        }

        final SqliteDataContext self = this;
        boolean flag = true;

        if (version > 0)
        {
            for (unnamed.ConnectionFilter filter : GetMigrations())
            {
                if (flag)
                {
                    // Example: stored version 2 and expected 4 run filters with getCount 3 and 4,
                    // and skip those with 1 or 2.
                    if (filter.getCount() > version)
                    {
                        flag &= filter.accepts(self);
                    }
                }
                else
                {
                    break;
                }
            }
        }

        // The write happens whatever the migration outcome. The result is true only when every
        // step that ran and the write all succeeded.
        flag &= this.SetCurrentVersion(GetExpectedVersion());

        return flag;
    }

    /**
     * Inserts one row from the changes map. Column names and values are taken in the same
     * iteration, so position i of the names matches position i of the values. Example: changes
     * {name, age} give INSERT INTO t(name,age) VALUES(?,?). An empty map inserts DEFAULT VALUES.
     * Returns the new rowid, or -1 when execution fails; the row cache is not touched.
     */
    @Override
    public long Insert(TableEntity dto, unnamed.DefaultValueMap<String, ComparableObject> changes)
    {
        if (dto == null)
        {
            throw new otArgumentNullException("entity");
        }

        if (changes == null)
        {
            throw new otArgumentNullException("changes");
        }

        String sql;
        int parameterCount = changes.map.size();
        TypedArray2<Object> parameterValues = new TypedArray2<Object>(Object.class, parameterCount);

        if (parameterCount == 0)
        {
            sql = String.format("INSERT INTO %1$s DEFAULT VALUES", dto.GetTableName());
        }
        else
        {
            TypedArray2<String> parameterNames = new TypedArray2<String>(String.class, parameterCount);
            TypedArray2<String> parameterTokens = new TypedArray2<String>(String.class, parameterCount);
            int num = 0;

            for (String key : changes)
            {
                parameterValues.setAt(num, changes.get(key));
                parameterNames.setAt(num, key);
                parameterTokens.setAt(num, "?");

                num++;
            }

            sql = String.format("INSERT INTO %1$s(%2$s) VALUES(%3$s)",
                    dto.GetTableName(),
                    OTString.joinCharSequences(",", parameterNames),
                    OTString.joinCharSequences(",", parameterTokens));
        }

        // With empty changes an empty array is bound, matching a statement with no placeholders.
        if (database.executeWithArgs(sql, parameterValues))
        {
            return database.getLastInsertRowId();
        }

        return -1;
    }

    @Override
    public boolean Update(TableEntity dto, unnamed.DefaultValueMap<String, ComparableObject> changes)
    {
        if (dto == null)
        {
            throw new otArgumentNullException("entity");
        }

        // The cached row is dropped before the write, so it is gone even when the update fails.
        // Cached values are dropped only here, in PutValue, in ClearRow and in HandleNotification.
        ClearRow(dto.GetTableName(), dto.GetObjectId());
		
        // The where clause matches by rowid, with the entity's object id bound as the only extra
        // argument.
        return Update(dto.GetTableName(), changes, "rowid = ?", BindArguments.of(new Object[]{dto.GetObjectId()}));
    }

    /**
     * Sets each changed column to a placeholder, then appends the caller's where arguments after
     * the values, matching the order of ? in SET before WHERE. Example: changes {a, b}, where
     * rowid = ? and args [5] give UPDATE t SET a = ?, b = ? WHERE rowid = ?, bound to [va, vb, 5].
     * Empty changes return true without touching the database; a null where updates every row.
     */
    public boolean Update(String table, unnamed.DefaultValueMap<String, ComparableObject> changes, String where, TypedArray2 args)
    {
        if (table == null)
        {
            throw new otArgumentNullException("tableName");
        }

        if (changes == null)
        {
            throw new otArgumentNullException("changes");
        }

        boolean flag = false;

        if (changes.map.size() > 0)
        {
            int parameterCount = changes.map.size() + (args == null ? 0 : args.Length());
            TypedArray2<Object> parameterValues = new TypedArray2<Object>(Object.class, parameterCount);
            MutableString sql = MutableString.format("UPDATE %1$s SET ", table);
            int num = 0;

            for (String k : changes)
            {
                sql.appendFormat("%1$s%2$s = ?", new Object[]{(num > 0) ? ", " : "", k});
                parameterValues.setAt(num, changes.get(k));

                num++;
            }

            if (args != null)
            {
                Iterator<Object> iterator = args.iterator();

                while (iterator.hasNext())
                {
                    parameterValues.setAt(num, iterator.next());

                    num++;
                }
            }

            if (where != null)
            {
                sql.appendFormat(" WHERE %1$s", new Object[]{where});
            }

            // Success also requires the connection's total change counter to grow, so a statement
            // that matches no row returns false.
            final long changeCount = database.getTotalChanges();

            flag = database.executeWithArgs(sql.buffer.toString(), parameterValues);

            if (flag)
            {
                flag = database.getTotalChanges() > changeCount;
            }
        }
        else
        {
            flag = true;
        }

        return flag;
    }

    /**
     * Runs SQL with no bound values.
     */
    @Override
    public boolean Execute(String sql)
    {
        return Execute(sql, BindArguments.EMPTY);
    }

    /**
     * Varargs are wrapped with BindArguments.of. A call with only the SQL text resolves to
     * Execute(String), because Java prefers the non-varargs overload.
     */
    public boolean Execute(String sql, Object... args)
    {
        return this.Execute(sql, BindArguments.of(args));
    }

    /**
     * Needs an open connection; args are bound in order.
     */
    public boolean Execute(String sql, TypedArray2 args)
    {
        return this.database.executeWithBindArgs(sql, args);
    }

    /**
     * Links two rows through the first relationship from left's table to right's table whose
     * opposite end points back at left's table. A reciprocal pair inserts one join table row and
     * returns at once. Otherwise the row on the owning end gets the other row's id in that end's
     * column. Returns false when closed, without a model, or when either table is not in it.
     */
    @Override
    public boolean AssociateEntities(TableEntity left, TableEntity right)
    {
        if (database == null || left == null || right == null)
        {
            return false;
        }

        // The GetDataModel shown here returns null, so this method returns false unless a subclass
        // supplies a model.
        DataModel model = GetDataModel();

        if (model == null)
        {
            return false;
        }

        OTString leftName = OTString.fromString(left.GetTableName());
        final TableDefinition leftModel = model.getTable(leftName);

        OTString rightName = OTString.fromString(right.GetTableName());
        final TableDefinition rightModel = model.getTable(rightName);

        if (leftModel == null || rightModel == null)
        {
            return false;
        }

        boolean isSuccess = false;

        PcList<RelationshipEnd> models = leftModel.getAllRelationships();

        int modelCount = models.size();
        for (int i = 0; i < modelCount; i++)
        {
            RelationshipEnd e = models.getAt(i);

            if (e == null || e.table == null || !rightName.equalsOther(e.table.getFullName()))
            {
                continue;
            }

            RelationshipEnd opposite = e.opposite;

            if (opposite == null || opposite.table == null || !leftName.equalsOther(opposite.table.getFullName()))
            {
                continue;
            }

            if (opposite.isReciprocal())
            {
                OTString joinTable = e.computeNames();
                long leftId = left.GetObjectId();
                long rightId = right.GetObjectId();
                OTString leftColumn = e.getOrderColumn();
                OTString rightColumn = opposite.getOrderColumn();

                // Ids and columns are ordered by table name, so the pair lands in the same columns
                // whichever entity is passed first. Example: left books and right authors swap the
                // values, because authors sorts below books.
                if (rightName.Compare(leftName) < 0)
                {
                    leftId = right.GetObjectId();
                    rightId = left.GetObjectId();
                    leftColumn = opposite.getOrderColumn();
                    rightColumn = e.getOrderColumn();
                }

                // Ids are formatted into the text as numbers. OR IGNORE skips any row the join
                // table rejects through a constraint.
                return database.executeSql(String.format("INSERT OR IGNORE INTO %1$s(%2$s, %4$s) VALUES(%3$d,%5$d)",
                        joinTable.value,
                        leftColumn.value,
                        leftId,
                        rightColumn.value,
                        rightId));
            }
            else
            {
                TableEntity a, b;

                // a receives the id of b in the owning side's column
                if (e.isOwningSide())
                {
                    a = right;
                    b = left;
                }
                else if (opposite.isOwningSide())
                {
                    a = left;
                    b = right;
                    e = opposite;
                }
                else
                {
                    // Neither end owns the reference, so nothing is written for this relationship.
                    e = null;
                    a = b = null;
                }

                if (e != null)
                {
                    // isSuccess keeps only the outcome of the last such write, and the loop goes
                    // on over the remaining relationships.
                    isSuccess = PutInt64InColumn(a, e.getOrderColumn().value, b.GetObjectId());
                }
            }
        }

        return isSuccess;
    }

    /**
     * The column getters read through the row cache. A rowid below 1, a missing row or a missing
     * column gives null for objects and 0 for numbers.
     */
    @Override
    public String GetStringForColumn(TableEntity dto, String field)
    {
        SqliteValue value = GetValue(dto.GetTableName(), dto.GetObjectId(), field);

        if (value == null)
        {
            return null;
        }

        // Converts the cached value to text through the SQLite value API.
        return Sqlite3.sqlite3_value_text(value.handle);
    }

    /**
     * The column setters all go through PutValue, which drops the cached row before writing.
     */
    public boolean PutStringInColumn(TableEntity dto, String field, String value)
    {
        return PutValue(dto, field, value);
    }

    @Override
    public long GetInt64ForColumn(TableEntity dto, String field)
    {
        SqliteValue value = GetValue(dto.GetTableName(), dto.GetObjectId(), field);

        if (value == null)
        {
            return (long) 0;
        }

        return Sqlite3.sqlite3_value_int64(value.handle);
    }

    public boolean PutInt64InColumn(TableEntity dto, String field, long value)
    {
        return PutValue(dto, field, value);
    }

    @Override
    public double GetDoubleForColumn(TableEntity dto, String field)
    {
        SqliteValue value = GetValue(dto.GetTableName(), dto.GetObjectId(), field);

        if (value == null)
        {
            return (double) 0;
        }

        return Sqlite3.sqlite3_value_double(value.handle);
    }

    public boolean PutDoubleInColumn(TableEntity dto, String field, double value)
    {
        return PutValue(dto, field, value);
    }

    @Override
    public ByteBlockData GetBlobForColumn(TableEntity dto, String field)
    {
        SqliteValue value = GetValue(dto.GetTableName(), dto.GetObjectId(), field);

        if (value == null)
        {
            return null;
        }

        // The byte count comes from the value itself and is passed with the array to ByteBlock.
        int bytes = Sqlite3.sqlite3_value_bytes(value.handle);
        byte[] binary = Sqlite3.sqlite3_value_blob(value.handle);

        return new unnamed.ByteBlock(binary, bytes, true);
    }

    public boolean PutBlobInColumn(TableEntity dto, java.lang.String field, ByteBlockData value)
    {
        return this.PutValue(dto, field, value);
    }

    @Override
    public unnamed.DateValue GetDateForColumn(TableEntity dto, String field)
    {
        SqliteValue value = GetValue(dto.GetTableName(), dto.GetObjectId(), field);

        if (value == null)
        {
            return null;
        }

        // Conversion to a date is left to SqliteValue.getValue.
        return value.getValue();
    }

    public boolean PutDateInColumn(TableEntity dto, java.lang.String field, DateValue value)
    {
        return this.PutValue(dto, field, value);
    }

    /**
     * Returns one column of one row. On the first miss it loads the whole row with SELECT * and
     * caches every column by name; rowids below 1 return null without a query. Example:
     * GetValue(books, 7, title) on an empty cache creates the books map, queries rowid 7 and
     * caches all its columns, so a later call for author reads the cache.
     */
    @Override
    public SqliteValue GetValue(String table, long rowId, String field)
    {
        if (rowId < 1)
        {
            return null;
        }

        DefaultValueMap<Long, DefaultValueMap<String, SqliteValue>> rowMap;
        DefaultValueMap<String, SqliteValue> row;

        // The lock covers only map lookups and inserts; the query runs unlocked.
        synchronized (_rowCacheLock)
        {
            rowMap = rowCache.get(table);

            if (rowMap == null)
            {
                rowMap = new DefaultValueMap<Long, DefaultValueMap<String, SqliteValue>>(DefaultValueMap.class);
                rowCache.put2(table, rowMap);
            }

            row = rowMap.get(rowId);
        }

        if (row == null)
        {
            row = Query("*",
                    table,
                    "rowid = ?",
                    BindArguments.of(new Object[]{rowId}),
                    (x, c) -> {
                        if (c != null && c.step())
                        {
                            DefaultValueMap<String, SqliteValue> values = new DefaultValueMap<String, SqliteValue>(SqliteValue.class);
                            int count = c.getColumnCount();

                            for (int i = 0; i < count; i++)
                            {
                                values.put2(c.getColumnName(i), c.getColumn(i));
                            }

                            return values;
                        }

                        return null;
                    });

            // The loaded row, or null when no row matched, is stored under its rowid.
            synchronized (_rowCacheLock)
            {
                rowMap.put2(rowId, row);
            }
        }

        if (row == null)
        {
            return null;
        }

        return row.get(field);
    }

    /**
     * Drops one cached row so the next GetValue reloads it; a table never cached is ignored.
     */
    public void ClearRow(String tableName, long objectId)
    {
        synchronized (_rowCacheLock)
        {
            DefaultValueMap<Long, DefaultValueMap<String, SqliteValue>> rowMap = rowCache.get(tableName);

            if (rowMap != null)
            {
                rowMap.remove(objectId);
            }
        }
    }

    /**
     * Writes one column of the entity's row, binding the value and the rowid. The table and field
     * names are formatted into the text. The cached row is cleared first, so it is also gone when
     * the write fails.
     */
    public boolean PutValue(TableEntity dto, String field, Object value)
    {
        String sql = String.format("        UPDATE %1$s SET %2$s = ?         WHERE rowid = ?", dto.GetTableName(), field);

        ClearRow(dto.GetTableName(), dto.GetObjectId());

        return database.executeWithBindArgs(sql, BindArguments.of(new Object[]{value, dto.GetObjectId()}));
    }

    /**
     * Runs SELECT field for the entity's row and hands callback the statement already stepped onto
     * that row; no row gives null. The statement is disposed once callback returns, so callback
     * must copy what it needs.
     */
    public <T> T GetValue(TableEntity dto, String field, unnamed.Func1<SqliteStatement, T> callback)
    {
        String sql = String.format("SELECT %1$s FROM %2$s WHERE rowid = ?", field, dto.GetTableName());

        SqliteStatement statement = database.prepare(sql, dto.GetObjectId());

        try
        {
            if (statement.step())
            {
                return callback.invoke(statement);
            }
        }
        finally
        {
            if (statement != null)
            {
                statement.Dispose();
            }
        }

        return null;
    }

    /**
     * Counts the rows of the related table name that are linked to the entity.
     */
    public long CountRelationship(TableEntity dto, String name)
    {
        return CountRelationship(dto, name, null, null);
    }

    /**
     * Builds COUNT over the related table's rowid through QueryRelationship and reads column 0 of
     * the single result row. A missing relationship gives a null statement and a count of 0.
     */
    public long CountRelationship(TableEntity dto, String name, String where, unnamed.TypedArray2<Object> args)
    {
        long count = 0;
        SqliteStatement c = QueryRelationship(dto, name, String.format("COUNT(%1$s.rowid)", name), where, args, null);

        try
        {
            if (c != null)
            {
                if (c.step())
                {
                    count = c.getInt64(0);
                }
            }
        }
        finally
        {
            if (c != null)
            {
                c.Dispose();
            }
        }

        return count;
    }

    /**
     * Finds the row by rowid and passes its id and this context to callback.
     */
    @Override
    public <T> T GetEntity(String table, long objectId, unnamed.Func2<Long, EntityDatabase, T> callback)
    {
        return this.GetEntity(table, "rowid = ?", BindArguments.of(new Object[]{objectId}), callback);
    }

    public <T> T GetEntity(String table, String where, unnamed.Func2<Long, EntityDatabase, T> callback)
    {
        return GetEntity(table, where, null, callback);
    }

    /**
     * Selects rowid with the given where clause and calls callback only for the first row; no row
     * gives null. Needs an open connection, because the statement is used without a null check.
     */
    @Override
    public <T> T GetEntity(String table, String where, unnamed.TypedArray2<Object> args, unnamed.Func2<Long, EntityDatabase, T> callback)
    {
        T result = null;
        SqliteStatement statement = null;
        String sql = String.format("SELECT rowid FROM %1$s WHERE %2$s", table, where);

        statement = GetDatabase().prepareWithArgs(sql, args);

        try
        {
            if (statement.step())
            {
                result = callback.invoke(statement.getInt64(0), this);
            }
        }
        finally
        {
            statement.Dispose();
        }

        return result;
    }

    @Override
    public <T> T Query(String query, String table, unnamed.Func2<EntityDatabase, ? super SqliteStatement, T> callback)
    {
        return this.Query(query, table, null, null, null, callback);
    }

    @Override
    public <T> T Query(String query, String table, String where, unnamed.TypedArray2<Object> args, unnamed.Func2<EntityDatabase, ? super SqliteStatement, T> callback)
    {
        return this.Query(query, table, where, args, null, callback);
    }

    public <T> T Query(String query, String table, String order, unnamed.Func2<EntityDatabase, ? super SqliteStatement, T> callback)
    {
        return this.Query(query, table, null, null, order, callback);
    }

    /**
     * Assembles SELECT query FROM table, with optional WHERE and ORDER BY inserted as raw text.
     * Example: query *, table books, where year > ? and order title give SELECT * FROM books WHERE
     * year > ? ORDER BY title.
     */
    @Override
    public <T> T Query(String query, String table, String where, unnamed.TypedArray2<Object> args, String order, unnamed.Func2<EntityDatabase, ? super SqliteStatement, T> callback)
    {
        MutableString sql = MutableString.format("SELECT %1$s FROM %2$s", query, table);

        if (where != null)
        {
            sql.appendFormat(" WHERE %1$s", new Object[]{where});
        }

        if (order != null)
        {
            sql.appendFormat(" ORDER BY %1$s", new Object[]{order});
        }

        return Query(sql.buffer.toString(), args, callback);
    }

    @Override
    public <T> T Query(String query, unnamed.Func2<EntityDatabase, ? super SqliteStatement, T> callback)
    {
        return Query(query, (unnamed.TypedArray2<Object>) null, callback);
    }

    /**
     * Returns null without calling callback when no connection is open. Otherwise callback gets
     * the statement before any step. The statement is disposed once callback returns or throws, so
     * callback must not keep it.
     */
    @Override
    public <T> T Query(String query, unnamed.TypedArray2<Object> args, Func2<EntityDatabase, ? super SqliteStatement, T> callback)
    {
        SqliteConnection db = GetDatabase();
        if (db == null)
        {
            return null;
        }

        SqliteStatement statement = db.prepareWithArgs(query, args);

        try
        {
            return callback.invoke(this, statement);
        }
        finally
        {
            statement.Dispose();
        }
    }

    public void Query(String fields, String table, unnamed.Action2<EntityDatabase, ? super SqliteStatement> callback)
    {
        Query(fields, table, null, null, null, callback);
    }

    @Override
    public void Query(String fields, String table, String where, unnamed.TypedArray2<Object> args, unnamed.Action2<EntityDatabase, ? super SqliteStatement> callback)
    {
        Query(fields, table, where, args, null, callback);
    }

    @Override
    public void Query(String fields, String table, String order, unnamed.Action2<EntityDatabase, ? super SqliteStatement> callback)
    {
        Query(fields, table, null, null, order, callback);
    }

    /**
     * Builds the same SELECT text as the value-returning overload, but the callback returns
     * nothing.
     */
    public void Query(String fields, String table, String where, unnamed.TypedArray2<Object> args, String order, unnamed.Action2<EntityDatabase, ? super SqliteStatement> callback)
    {
        MutableString sql = MutableString.format("SELECT %1$s FROM %2$s", fields, table);

        if (where != null)
        {
            sql.appendFormat(" WHERE %1$s", new Object[]{where});
        }

        if (order != null)
        {
            sql.appendFormat(" ORDER BY %1$s", new Object[]{order});
        }

        Query(sql.buffer.toString(), args, callback);
    }

    @Override
    public void Query(String query, unnamed.Action2<EntityDatabase, ? super SqliteStatement> callback)
    {
        Query(query, (unnamed.TypedArray2<Object>) null, callback);
    }

    /**
     * Skips callback entirely when closed, so a caller cannot tell a closed context from a
     * callback that did nothing.
     */
    @Override
    public void Query(String query, unnamed.TypedArray2<Object> args, unnamed.Action2<EntityDatabase, ? super SqliteStatement> callback)
    {
        SqliteConnection db = GetDatabase();

        if (db == null)
        {
            return;
        }

        SqliteStatement statement = db.prepareWithArgs(query, args);

        try
        {
            callback.invoke(this, statement);
        }
        finally
        {
            statement.Dispose();
        }
    }

    /**
     * Maps each rowid through callback into an array of the same length and order. A null result
     * from callback stays null at that index.
     */
    @Override
    public <T> unnamed.TypedArray2<T> GetEntities(Class tClass, LongBlockData rowIds, unnamed.Func2<EntityDatabase, Long, T> callback)
    {
        int length = rowIds.size();
        unnamed.TypedArray2<T> array = new unnamed.TypedArray2<T>(tClass, length);

        for (int i = 0; i < length; i++)
        {
            array.setAt(i, callback.invoke(this, rowIds.getLong(i)));
        }

        return array;
    }

    /**
     * Lists every rowid of the table, with no filter or ordering.
     */
    public LongBlockData Query(String table)
    {
        return Query(table, (String) null, (TypedArray2) null, (String) null);
    }

    @Override
    public LongBlockData Query(String table, String where, unnamed.TypedArray2<Object> args)
    {
        return this.Query(table, where, args, null);
    }

    @Override
    public LongBlockData Query(String table, String order)
    {
        return this.Query(table, null, null, order);
    }

    /**
     * Collects the rowid of every matching row into a LongBlock; a closed context gives an empty
     * block. Example: table books with order title runs SELECT rowid FROM books ORDER BY title.
     */
    @Override
    public LongBlockData Query(String table, String where, unnamed.TypedArray2<Object> args, String order)
    {
        MutableString sql = MutableString.format("SELECT rowid FROM %1$s", table);

        if (where != null)
        {
            sql.appendFormat(" WHERE %1$s", new Object[]{where});
        }

        if (order != null)
        {
            sql.appendFormat(" ORDER BY %1$s", new Object[]{order});
        }

        TypedList<Long> list = new TypedList<Long>(Long.class);

        SqliteConnection db = GetDatabase();
        SqliteStatement statement = null;

        if (db != null)
        {
            statement = db.prepareWithArgs(sql.buffer.toString(), args);
        }

        try
        {
            while (statement != null && statement.step())
            {
                list.Append(statement.getInt64(0));
            }
        }
        finally
        {
            if (statement != null)
            {
                statement.Dispose();
            }
        }

        return new unnamed.LongBlock(list);
    }

    @Override
    public long CountAssociated(unnamed.TableEntity dto, java.lang.String name)
    {
        return CountAssociated(dto, name, null, null);
    }

    /**
     * Same as CountRelationship apart from the spelling of count in the SQL text.
     */
    public long CountAssociated(TableEntity dto, String name, String where, unnamed.TypedArray2<Object> args)
    {
        long count = 0;
        SqliteStatement c = QueryRelationship(dto, name, String.format("count(%1$s.rowid)", name), where, args, null);

        try
        {
            if (c != null)
            {
                if (c.step())
                {
                    count = c.getInt64(0);
                }
            }
        }
        finally
        {
            if (c != null)
            {
                c.Dispose();
            }
        }

        return count;
    }

    @Override
    public LongBlockData Query(TableEntity dto, String name)
    {
        return this.Query(dto, name, null, null, null);
    }

    public LongBlockData Query(TableEntity dto, String name, String where, TypedArray2<Object> args)
    {
        return this.Query(dto, name, where, args, null);
    }

    @Override
    public LongBlockData Query(TableEntity dto, String name, String order)
    {
        return this.Query(dto, name, null, null, order);
    }

    /**
     * Returns the rowids of the related rows for the entity, in the optional order. A missing
     * relationship or a closed context gives an empty block.
     */
    public LongBlockData Query(TableEntity dto, String name, String where, TypedArray2<Object> args, String order)
    {
        TypedList<Long> list = new TypedList<Long>(java.lang.Long.class);
        SqliteStatement c = QueryRelationship(dto, name, String.format("%1$s.rowid", name), where, args, order);

        try
        {
            while (c != null && c.step())
            {
                list.Append(c.getInt64(0));
            }
        }
        finally
        {
            if (c != null)
            {
                c.Dispose();
            }
        }

        return new unnamed.LongBlock(list);
    }

    /**
     * Restricts the relationship join to the entity's own row. It wraps the caller's where in
     * parentheses, so an OR inside it cannot escape the AND. Example: entity authors with id 7 and
     * where books.year > ? give authors.rowid = 7 AND (books.year > ?).
     */
    public SqliteStatement QueryRelationship(TableEntity dto, String name, String fields, String where, unnamed.TypedArray2<Object> args, String order)
    {
        MutableString sql = MutableString.format("%1$s.rowid = %2$d", dto.GetTableName(), dto.GetObjectId());

        if (where != null)
        {
            sql.appendFormat(" AND (%1$s)", new Object[]{where});
        }

        return QueryRelationship(dto.GetTableName(), name, fields, sql.buffer.toString(), args, order);
    }

    /**
     * Returns a prepared, unstepped statement that the caller must dispose. It returns null when
     * no join text could be built or no connection is open. The where text is always placed after
     * the generated JOINs.
     */
    public SqliteStatement QueryRelationship(String primary, String secondary, String fields, String where, unnamed.TypedArray2<Object> args, String order)
    {
        DataModel model = GetDataModel();
        String sql = SqliteDataContext.GenerateSelect(fields, primary, secondary, model);

        SqliteStatement statement = null;

        if (sql == null)
        {
            return null;
        }

        MutableString builder = new MutableString(sql);

        if (where != null)
        {
            builder.appendFormat(" WHERE %1$s", new Object[]{where});
        }

        if (order != null)
        {
            builder.appendFormat(" ORDER BY %1$s", new Object[]{order});
        }

        SqliteConnection db = GetDatabase();

        if (db != null)
        {
            statement = db.prepareWithArgs(builder.buffer.toString(), args);
        }

        return statement;
    }

    /**
     * Finds the first relationship from the primary table to the secondary table in the model and
     * returns its SELECT with JOINs but no WHERE. Null inputs, empty names or no matching
     * relationship give null. The model must contain the primary table, since its relationships
     * are read without a null check.
     */
    public static String GenerateSelect(String fields, String primary, String secondary, DataModel model)
    {
        if (fields == null || primary == null || secondary == null || model == null || fields.length() == 0 || primary.length() == 0 || secondary.length() == 0)
        {
            return null;
        }

        OTString left = OTString.fromString(primary);
        OTString right = OTString.fromString(secondary);
        PcList<RelationshipEnd> models = model.getTable(left).getAllRelationships();

        int modelCount = models.size();
        for (int i = 0; i < modelCount; i++)
        {
            RelationshipEnd e = models.getAt(i);

            if (e == null || e.table == null || !e.table.getFullName().equalsOther(right))
            {
                continue;
            }

            // A reciprocal relationship goes through the join table. Example with join J and order
            // columns lc and rc: SELECT f FROM secondary JOIN J ON rc = secondary.rowid JOIN
            // primary ON lc = primary.rowid.
            if (e.isReciprocal())
            {
                RelationshipEnd opposite = e.opposite;
                String tableName = opposite.computeNames().value;
                String leftColumn = e.getOrderColumn().value;
                String rightColumn = opposite.getOrderColumn().value;

                return String.format("                SELECT %1$s                 FROM %2$s                     JOIN %3$s ON %4$s = %2$s.rowid                     JOIN %5$s ON %6$s = %5$s.rowid",
                        fields,
                        secondary,
                        tableName,
                        rightColumn,
                        primary,
                        leftColumn);
            }

            // A referenced end is replaced by its opposite, and the table names swap with it, so
            // the join uses that end's order column. The shape is SELECT f FROM primary JOIN
            // secondary ON column = primary.rowid.
            if (e.isOwningSide() || e.isReferencedSide())
            {
                if (e.isReferencedSide())
                {
                    e = e.opposite;

                    String t = secondary;
                    secondary = primary;
                    primary = t;
                }

                String primaryId = e.getOrderColumn().value;

                return String.format("                SELECT %1$s                 FROM %2$s                     JOIN %3$s ON %4$s = %2$s.rowid             ",
                        fields,
                        primary,
                        secondary,
                        primaryId);
            }

            if (e.isUnpaired())
            {
                throw new otException("TODO");
            }
        }

        return null;
    }

    /**
     * Two contexts are equal when they are the same object or their files report equal paths; the
     * reference test also covers two null paths. Any other EntityDatabase type is unequal.
     */
    @Override
    public boolean Equals(EntityDatabase other)
    {
        if (other == this)
        {
            return true;
        }

        final SqliteDataContext otherSelf = ComparableObject.asType(other, SqliteDataContext.class);

        if (otherSelf != null)
        {
            return this.file.getPath() == otherSelf.file.getPath() || StringUtils.equals(this.file.getPath(), otherSelf.file.getPath());
        }

        return false;
    }

    /**
     * Returns no model, so Open builds no tables, AssociateEntities returns false and relationship
     * queries yield nothing. A subclass can override it to supply one.
     */
    public DataModel GetDataModel()
    {
        return null;
    }

    /**
     * The version RunMigrations writes into user_version. With 1, a file at version 0 goes
     * straight to 1 without running any migration step.
     */
    public int GetExpectedVersion()
    {
        return 1;
    }
}
