/*
 * Holds its own copy of an SQLite value and converts it to a DateValue: integers and floats pass
 * through as a double, while text is parsed as a timestamp in GMT.
 */
package unnamed;

import core.otData.sql.Sqlite3;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SqliteValue extends ComparableObject {

    public long handle;
    private SqliteValue(long h) {
        // Duplicating lets this object outlive the statement row the value came from; finalize
        // frees the copy.
        handle = Sqlite3.sqlite3_value_dup(h);
    }

    public static SqliteValue of(long h) { return new SqliteValue(h); }

    @Override
    protected void finalize() {
        Sqlite3.sqlite3_value_free(handle);
        handle = 0;
    }

    /**
     * Returns null for blob or null values and for text not matching the pattern below, whose
     * parse error is only logged.
     */
    public final DateValue getValue() {
        DateValue d = null;
        int type = Sqlite3.sqlite3_value_type(handle);
        switch (type) {
            case 1: // SQLITE_INTEGER
            case 2: // SQLITE_FLOAT
                d = new DateValue(Sqlite3.sqlite3_value_double(handle));
                break;

            case 3: // SQLITE_TEXT
                String s = Sqlite3.sqlite3_value_text(handle);
                try {
                    // The pattern is read as GMT, so text without a zone is taken as UTC time.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date = df.parse(s);
                    if (date != null) {
                        d = new DateValue(date, 1);
                    }
                } catch (ParseException e) {
                    Log2.getInstance().printMessage(e.getMessage());
                    Log2.getInstance().printStack();
                }
                break;
        }

        return d;
    }
}
