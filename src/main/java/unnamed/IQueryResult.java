/*
 * Disposable read interface over a query result: column metadata, typed reads from the current
 * row, whole-row and all-row reads, and stepping through rows with hasRow and canStep.
 */
package unnamed;

public interface IQueryResult extends Disposable{
  double getDouble(int columnIndex);
  int getColumnCount();
  int getColumnType(int columnIndex);
  int getColumnIndex(String columnName);
  long getLong(int columnIndex);
  String getColumnName(int columnIndex);
  ResultRow getRow();

  BindingStatement getBindContext();

  ByteBuf getBlob(int index);

  TypedArray2<ResultRow> readAllRows();

  OTString getOTString(int columnIndex);

  void setColumnNames(TypedArray2<String> columnNames);
  boolean isValid();
  boolean isValidColumn(int columnIndex);
  boolean hasRow();
  boolean canStep();




}
