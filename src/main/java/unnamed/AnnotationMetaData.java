/*
 * Maps rows of an "annotation_meta_data" table, which has a title column and a value column, onto
 * managed data objects. getTableDescriptor builds the table definition once and caches it in the
 * static table field. The constructor, both factories and GetTableName all read that field.
 * fetchCurrent makes a new row in the app's managed data context, and findByTitle runs a row-id
 * query on the title column. Each factory returns null when the app, its context or a row is
 * missing.
 */
package unnamed;

public final class AnnotationMetaData
  extends ManagedDataObject2
{
  
  public final void setTitle(String title)
  {
    putStringAtColumnNamed("meta_data_title",new OTString(title));
  }
  
  /**
   * Passes a null context when appData is null. Calling getTableDescriptor here means table is
   * built for every instance.
   */
  private AnnotationMetaData(long rowId, AppData appData)
  {
    super(rowId,getTableDescriptor().getFullName(),appData != null ? appData.GetManagedDataContext() : null);
  }
  
  public static AnnotationMetaData fetchCurrent()
  {
    AppData appData = AppData.getInstance();
    AnnotationMetaData result = null;
    if (appData != null)
    {
      DataContext dataContext = appData.GetManagedDataContext();
      if (dataContext != null)
      {
        // Creates a fresh row rather than reading an existing one. A row id of zero or less counts
        // as failure and yields null.
        long rowId = dataContext.createManagedData(getTableDescriptor().getFullName(),null);
        if (rowId > 0L) {
          result = new AnnotationMetaData(rowId,appData);
        }
      }
    }
    return result;
  }
  
  public static AnnotationMetaData findByTitle(String title)
  {
    AppData appData = AppData.getInstance();
    if (appData == null) {
      return null;
    }
    RowIdQuery query = new RowIdQuery(getTableDescriptor().getFullName());
    FetchPredicate whereClause = new FetchPredicate();
    whereClause.whereEquals("meta_data_title",title);
    query.setWhereClause(whereClause);
    PcList<LongValue> rows = appData.PerformFetchRequest(query);
    AnnotationMetaData result;
    if ((rows != null) && (rows.getCount() > 0))
    {
      // When several rows share the title, only the first one the fetch returns is used.
      LongValue firstRow = rows.getAt(0L);
      result = new AnnotationMetaData(firstRow.getValue(),appData);
    }
    else
    {
      result = null;
    }
    return result;
  }
  
  @Override
  public final OTString GetTableName()
  {
    // Reads the cached field directly. table is already set here because every constructor call
    // ran getTableDescriptor.
    return table.getFullName();
  }
  
  public static TableDefinition table;
  
  public static TableDefinition getTableDescriptor()
  {
    // The first caller builds the definition and later calls get the same instance back. Both
    // columns are nullable and not unique.
    if (table == null)
    {
      table = new TableDefinition("annotation_meta_data",false);
      ColumnDefinition column = new ColumnDefinition();
      column.name = "meta_data_title";
      column.type = 1;
      column.nullable = true;
      column.unique = false;
      table.addColumn(column);
      column = new ColumnDefinition();
      column.name = "meta_data_value";
      column.type = 2;
      column.nullable = true;
      column.unique = false;
      table.addColumn(column);
    }
    return table;
  }
}
