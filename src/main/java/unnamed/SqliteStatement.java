/*
 * Wraps one prepared SQLite statement as a RowReader: the constructor compiles the SQL, step
 * advances through rows, and the column getters read the current row by index. resultCode keeps
 * the latest code from prepare, step or reset, and stmtHandle is shared by every call until
 * Dispose finalizes it.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.logging.otLogger;

public final class SqliteStatement extends DisposableBase implements RowReader {

    private long db;
    public BindingStatement columns;
    public int resultCode;
    public long stmtHandle;
    String tail;

    public SqliteStatement(long db, String sql) {

        this.db = db;
        long[] hStmt = new long[1];
        String[] tail = new String[1];

        // The out arrays receive the statement handle and the unparsed remainder of sql, since
        // only its first statement is compiled.
        this.resultCode = Sqlite3.sqlite3_prepare16_v2(db, sql, hStmt, tail);
        this.tail = tail[0];
        stmtHandle = hStmt[0];

        // A failed prepare is logged as fatal but not thrown, so the object is still built and
        // later calls use whatever handle the prepare left.
        if (resultCode != 0) {
            String errMsg = Sqlite3.sqlite3_errmsg(db);
            otLogger.Instance().LogFatal(String.format("SQLITE ERROR: '%1$s' -->> '%2$s'", sql, errMsg));
        }

        columns = new BindingStatement(stmtHandle);
    }

    @Override
    public final int getColumnCount() {
        return Sqlite3.sqlite3_column_count(stmtHandle);
    }

    @Override
    public final long getInt64(int i) {
        return Sqlite3.sqlite3_column_int64(stmtHandle, i);
    }

    public final double getColumnDouble(int i) {
        return Sqlite3.sqlite3_column_double(stmtHandle, i);
    }

    /**
     * Text of column i in the current row; callers read values through this.
     */
    @Override
    public final String getColumnText(int i) {
        return Sqlite3.sqlite3_column_text16(stmtHandle, i);
    }

    @Override
    public final int getColumnType(int i) {
        return Sqlite3.sqlite3_column_type(stmtHandle, i);
    }

    @Override
    public final SqliteValue getColumn(int i) {
        return SqliteValue.of (Sqlite3.sqlite3_column_value(stmtHandle, i));
    }

    @Override
    public final boolean step() {
        // Only SQLITE_ROW yields true; SQLITE_DONE yields false quietly, and any other code is
        // logged with the SQL text and message before yielding false.
        resultCode = Sqlite3.sqlite3_step(stmtHandle);
        boolean stepped = true;

        switch (resultCode) {
            case 100: // SQLITE_ROW
            case 101: // SQLITE_DONE
                stepped = resultCode == 100;
                break;

            default: {
                stepped = false;
                otLogger.Instance().LogError(OTString.format("STATEMENT:\nFailed to step statement: `%1$s`\nResult Code: %2$d\nMessage: `%3$s`", Sqlite3.sqlite3_sql(stmtHandle), resultCode, Sqlite3.sqlite3_errmsg(db)));
                break;
            }
        }

        return stepped;
    }

    public final boolean reset() {
        // Rewinds the statement so the next step starts again at its first row; a nonzero code is
        // logged and yields false.
        int e = Sqlite3.sqlite3_reset(stmtHandle);
        resultCode = e;
        if (e != 0) {
            otLogger.Instance().LogError(OTString.format("STATEMENT:\nReset statement failure: `%1$s`\nResult code: %2$d\nMessage: `%3$s`", Sqlite3.sqlite3_sql(stmtHandle), e, Sqlite3.sqlite3_errmsg(db)));
        }
        return e == 0;
    }

    public final ByteBlockData getColumnBlob(int i) {
        // Null is returned when SQLite reports no blob data for the column, otherwise the bytes
        // are wrapped with the length SQLite reports.
        ByteBlockData ret = null;
        byte[] data = Sqlite3.sqlite3_column_blob(stmtHandle, i);
        if (data != null) {
            int length = Sqlite3.sqlite3_column_bytes(stmtHandle, i);
            ret = new ByteBlock(data, length, true);
        }

        return ret;
    }

    @Override
    public final void Dispose(boolean disposing) {
        if (stmtHandle != 0) {
            // The SQL text is read before finalizing because the handle is invalid afterwards;
            // zeroing it makes later Dispose calls do nothing.
            String sql = Sqlite3.sqlite3_sql(stmtHandle);
            int code = Sqlite3.sqlite3_finalize(stmtHandle);
            stmtHandle = 0;

            if (code != 0) {
                otLogger.Instance().LogError(OTString.format("STATEMENT:\nFailed to finalize statement: `%1$s`\nResult code: %2$d\nMessage: `%3$s`", sql, code, Sqlite3.sqlite3_errmsg(db)));
            }
        }
    }

    @Override
    public final boolean hasRow() {
        // Reports whether the query yields at least one row, leaving the reader on it; a failed
        // reset skips the step.
        return reset() && step();
    }

    /**
     * Name of column col, as the result rows and column lists key their values.
     */
    @Override
    public final String getColumnName(int col) {
        return Sqlite3.sqlite3_column_name16(this.stmtHandle, col);
    }

}
