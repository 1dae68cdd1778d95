/*
 * Wraps one prepared SQLite statement and exposes its rows through IQueryResult. The constructor
 * prepares the query, binds the parameters in order, and drops the statement if preparing or
 * binding fails; after that the readers treat a null statement as having no result. Rows are
 * reached by hasRow, which calls isValid and then steps to the first row, and by canStep for each
 * further row; the typed getters each build a DynamicValue for the current row through readColumn.
 * Column names and count are computed lazily, and Dispose releases the statement and invokes the
 * onDispose callback once.
 */
package unnamed;

import core.otData.sql.Sqlite3;

import org.apache.commons.lang3.StringUtils;

public final class SqliteQueryResult extends DisposableBase
        implements IQueryResult {
    /**
     * Names supplied through setColumnNames; when set, loadColumnNames returns them instead of
     * reading them from the statement.
     */
    private TypedArray2<String> columnNames;
    private boolean disposed;

    /**
     * Invoked from Dispose(true), after the statement has been released.
     */
    private VoidAction onDispose;
    private SqliteConnection database;
    private SqliteStatement statement;
    private ValueList parameters;

    /**
     * Computed on first use through loadColumnNames and queryColumnCount.
     */
    private Lazy2<TypedArray2<String>> lazyColumnNames;
    private Lazy2<Integer> lazyColumnCount;


    public SqliteQueryResult(
            SqliteConnection database,
            String query,
            ValueList parameters,
            VoidAction onDispose
            ) {
        this.onDispose = onDispose;
        this.database = database;
        this.statement = database.prepare(query, new Object[0]);
        this.parameters = parameters;
        lazyColumnNames = new Lazy2<>(() -> this.loadColumnNames());
        lazyColumnCount = new Lazy2<>(() -> this.queryColumnCount());
        if (parameters != null) {
            // Binding only starts when preparation reported SQLITE_OK, and stops at the first bind
            // that leaves a non-zero result code.
            if (this.statement.resultCode == 0 /* SQLITE_OK */) {
                BindingStatement columns;
                columns = this.statement.columns;
                int index;
                // parameters are bound by 1-based position
                for (index = 0; index < parameters.size(); index++) {
                    SqliteDatabase2.bindValue(
                            columns,
                            index + 1,
                            parameters.getItem(index));
                    if (this.statement.resultCode != 0 /* SQLITE_OK */) {
                        break;
                    }
                }
            }
        }
        // A failed prepare or bind disposes the statement and leaves it null, so isValid, hasRow,
        // canStep and getRow then report no result.
        if (this.statement.resultCode != 0 /* SQLITE_OK */) {
            this.statement.Dispose();
            this.statement = null;
        }
    }

    private TypedArray2 loadColumnNames(
    ) {
        if (this.columnNames != null) {
            return this.columnNames;
        }
        TypedArray2<String> names;
        // Sized from getColumnCount, so a null statement yields an empty array.
        names = new TypedArray2<>(String.class, this.getColumnCount());
        int index;
        int count;
        count = this.getColumnCount();
        index = 0;
        while (index < count) {
            names.setAt(index, this.statement.getColumnName(index));
            index += 1;
        }
        return names;
    }

    private Integer queryColumnCount() {

        if (this.statement != null) {
            // Read straight from the native statement handle.
            return Sqlite3.sqlite3_column_count(this.statement.stmtHandle);
        }
        return 0;
    }


    @Override
    public final void setColumnNames(
            TypedArray2<String> columnNames
    ) {
        this.columnNames = columnNames;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final TypedArray2<ResultRow> readAllRows(
    ) {
        TypedList<ResultRow> rows;
        rows = new TypedList<>(ResultRow.class);
        // hasRow moves to the first row, the loop body reads it and canStep advances; e.g. three
        // rows give read, step, read, step, read, step returning false, and an empty result gives
        // an empty array.
        if (hasRow()) {
            do {
                rows.Append(this.getRow());
            } while (canStep());
        }
        return rows.ToArray();
    }

    @Override
    public final void Dispose(
            boolean disposing
    ) {
        // Repeat calls return at once, so the statement is disposed and onDispose invoked at most
        // once.
        if (disposed) {
            return;
        }
        if (disposing) {
            if (statement != null) {
                statement.Dispose();
            }
            if (onDispose != null) {
                onDispose.invoke();
            }
        }
        // Cleared even when disposing is false, in which case the statement is not disposed.
        statement = null;
        disposed = true;
    }

    // name of the column at the given index
    @Override
    public final String getColumnName(
            int columnIndex
    ) {
        return lazyColumnNames.get().GetAt(columnIndex);
    }

    @Override
    public final int getColumnCount(
    ) {
        return lazyColumnCount.get();
    }

    @Override
    public final int getColumnIndex(
            String columnName
    ) {
        int index;
        index = 0;

        // Returns the first name that is the same reference or equal ignoring case, e.g. names
        // ["Id", "name"] searched for "NAME" give 1; -1 when nothing matches.
        for (String item : lazyColumnNames.get()) {
            if ((item == columnName)
                    || StringUtils.equalsIgnoreCase(item, columnName)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    @Override
    public final BindingStatement getBindContext(
    ) {
        // The statement's columns object, the same one the constructor binds parameters into; null
        // once the statement is gone.
        if (statement != null) {
            return statement.columns;
        }
        return null;
    }

    @Override
    public final boolean isValid(
    ) {
        // Validity depends on statement.reset() succeeding, so calling isValid also runs reset on
        // the statement rather than only checking it.
        return (statement != null)
                && statement.reset();
    }

    @Override
    public final boolean hasRow(
    ) {
        // Used before the first row, with canStep alone for the later rows, as readAllRows does.
        return isValid() && (canStep());
    }

    @Override
    public final boolean canStep(
    ) {
        return (statement != null)
                && statement.step();
    }

    @Override
    public final ResultRow getRow(
    ) {
        if (statement == null) {
            return null;
        }
        DynamicValue value;
        // Counts columns from the native handle on each call rather than through the lazy count;
        // each column becomes one DynamicValue entry, in index order.
        int count = Sqlite3.sqlite3_column_count(statement.stmtHandle);
        ResultRow result;
        result = new ResultRow(count);
        for(int i = 0; i < count; i++){
            value = readColumn(i);
            result.addEntry(value);
        }
        return result;
    }

    @Override
    public final boolean isValidColumn(
            int columnIndex
    ) {
        // Valid indexes run from 0 to getColumnCount() - 1.
        return (columnIndex >= 0)
                && (columnIndex < getColumnCount());
    }

    @Override
    public final long getLong(
            int columnIndex
    ) {
        // A missing statement or out-of-range index gives 0 here; otherwise the conversion rules
        // of DynamicValue.getLong apply.
        DynamicValue value = readColumn(columnIndex);
        if (value == null) {
            return 0;
        }
        return value.getLong();
    }

    @Override
    public final double getDouble(
            int columnIndex
    ) {
        DynamicValue value = readColumn(columnIndex);
        if (value == null) {
            return 0;
        }
        return value.getDouble();
    }

    @Override
    public final OTString getOTString(
            int columnIndex
    ) {
        String text = null;
        DynamicValue value = readColumn(columnIndex);
        // text ends up null when there is no statement, the index is out of range, or the column
        // is SQL null, since getText returns null for type 5.
        if(value == null){
            text = null;
        } else
        {
            text = value.getText();
        }
        if(text == null){
          return null;
        }

        return OTString.fromString(text);
    }

    @Override
    public final ByteBuf getBlob(
            int columnIndex
    ) {
        DynamicValue value;
        value = readColumn(columnIndex);
        if (value == null) {
            return null;
        }
        return value.getBlob();
    }

    // type code of the column, 0 when unavailable
    @Override
    public final int getColumnType(
            int columnIndex
    ) {
        int result;
        result = 0;
        if ((statement != null) && isValidColumn(columnIndex)) {
            result = statement.getColumnType(columnIndex);
        }
        return result;
    }

    private DynamicValue readColumn(
            int columnIndex
    ) {
        DynamicValue result;
        // null for a missing statement, a negative index, or an index at or past the column count.
        if (statement == null || columnIndex < 0)  return null;
        int numColumns = Sqlite3.sqlite3_column_count(statement.stmtHandle);
        if(numColumns <= columnIndex) return null;
        result = new DynamicValue();
        result.setColumnName(getColumnName(columnIndex));
        int type;
        // Codes match the ones listed in DynamicValue; any other code falls through the switch and
        // leaves the value at type 0.
        type = statement.getColumnType(columnIndex);

        switch (type) {

            case 1:
                result.setLong(statement.getInt64(columnIndex));
                break;
            case 2:
                result.setDouble(statement.getColumnDouble(columnIndex));
                break;
            case 3:
                String text1 = statement.getColumnText(columnIndex);
                result.setText(text1);
                break;
            case 4:
                ByteBlockData blob = statement.getColumnBlob(columnIndex);
                // A null blob is stored as SQL null rather than as an empty buffer.
                if (blob != null)
                    result.setBlob(new ByteBuf(blob.getData(), blob.getLength()));
                else
                    result.setNull();
                break;

            case 5:
                result.setNull();
                break;
        }
        return result;
    }
}
