/*
 * Reads the current row of a stepped query by column index, and must be disposed after use.
 */
package unnamed;

  public interface RowReader extends Disposable
  {
    int getColumnCount();

    int getColumnType(int index);

    long getInt64(int index);

    String getColumnName(int index);

    SqliteValue getColumn(int index);

    boolean hasRow();

    String getColumnText(int i);

    boolean step();
  }
