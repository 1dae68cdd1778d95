/*
 * Binds Java values to the parameters of a prepared SQLite statement, held by its native handle.
 * Each bind picks a SQLite bind call from the value's runtime type and returns true only when that
 * call returns 0. Failures are logged with the value, the index, the statement's SQL text and
 * SQLite's error string.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.logging.otLogger;

  public final class BindingStatement extends ComparableObject
  {
    public BindingStatement(long statement)
      {
        super();

        this.statementHandle = statement;
      }

    /**
     * Parameter indexes are 1-based, as in SQLite, so the first "?" is index 1.
     */
    public final boolean bindInt64(int index, long value)
      {
        int result = Sqlite3.sqlite3_bind_int64(this.statementHandle, index, value);
        logBindError(result, index, () -> formatLong(value));
        return result == 0; // SQLITE_OK
      }

    private static String formatLong(long value)
    {
        return String.format("%1$d", value);
    }

    private boolean bindDouble(int index, double value)
      {
        int result = Sqlite3.sqlite3_bind_double(this.statementHandle, index, value);
        logBindError(result, index, () -> formatDouble(value));
        return result == 0; //SQLITE_OK
      }

    private static String formatDouble(double value) {
        // Sixteen decimal places, so a failure log shows nearly the full double value.
        return String.format("%1$.16f", value);
    }

    public final boolean bindText(int index, String value)
      {
        int result = Sqlite3.sqlite3_bind_text16(this.statementHandle, index, value);
        logBindError(result, index, () -> identity(value));
        return result == 0; //SQLITE_OK
      }

    /**
     * A null blob binds SQL NULL instead of calling sqlite3_bind_blob. The -1 destructor argument
     * makes SQLite copy the bytes, so the caller's buffer may change after the call.
     */
    private boolean bindBlob(int index, ByteBlockData value)
      {
        if (value == null)
          {
            return this.bindNull(index);
          }

        int result = Sqlite3.sqlite3_bind_blob(this.statementHandle, index, value.getData(), value.getLength(), -1L); // SQLITE_TRANSIENT
        logBindError(result, index, () -> blobLabel());
        return result == 0; //SQLITE_OK
      }

    public final boolean bindNull(int index)
      {
        int result = Sqlite3.sqlite3_bind_null(this.statementHandle, index);
        logBindError(result, index, () -> nullLabel());
        return result == 0; //SQLITE_OK
      }

    /**
     * Checks types in order: Long, Integer and IntValue bind as int64; String and TextSequence
     * bind as text; Double, DoubleValue and Float bind as double; ByteBlockData binds as a blob;
     * DateValue binds as text such as "2020-01-02 03:04:05". Any other value, including null or a
     * Boolean, binds SQL NULL.
     */
    public final boolean bind(int index, Object value)
      {
        if (value instanceof Long)
          {
            return this.bindInt64(index, (Long)value);
          }

        if (value instanceof LongValue)
          {
            return this.bindInt64(index, ((LongValue)value).getValue());
          }

        if (value instanceof Integer)
          {
            return this.bindInt64(index, (Integer)value);
          }

        if (value instanceof IntValue)
          {
            return this.bindInt64(index, ((IntValue)value).value);
          }

        if (value instanceof String)
          {
            return this.bindText(index, (String)value);
          }

        if (value instanceof TextSequence)
          {
            return this.bindText(index, ((TextSequence)value).toString2());
          }

        if (value instanceof Double)
          {
            return this.bindDouble(index, (Double)value);
          }

        if (value instanceof DoubleValue)
          {
            return this.bindDouble(index, ((DoubleValue)value).getValue());
          }

        if (value instanceof Float)
          {
            return this.bindDouble(index, (Float)value);
          }

        if (value instanceof ByteBlockData)
          {
            return this.bindBlob(index, (ByteBlockData)value);
          }

        if (value instanceof DateValue)
          {
            String format = "yyyy-MM-dd HH:mm:ss";
            return this.bindText(index, ((DateValue)value).format(format));
          }

        return this.bindNull(index);
      }

    /**
     * Package-visible so that SqliteConnection can count the statement's parameters from the same
     * handle.
     */
    long statementHandle;

    /**
     * The description supplier is invoked only when result is nonzero, so the value is formatted
     * only for the error log.
     */
    private void logBindError(int result, int index, Func0<String> grabValueDescription)
    {
        if (result != 0)
        {
            String message = String.format("otBindings: Failed to bind %1$s at index %2$d to statement:`%3$s`\nResult Code: %4$d\nMessage: `%5$s`", grabValueDescription.invoke(), index, Sqlite3.sqlite3_sql(this.statementHandle), result, Sqlite3.sqlite3_errstr(result));
            otLogger.Instance().LogError(message);
        }
    }

    private static String nullLabel() {
        return "null-value";
    }

    private static String identity(String value) {
        return value;
    }

    private static String blobLabel() {
        return "blob";
    }
  }
