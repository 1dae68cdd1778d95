package unnamed;

/**
 * Row of annotation_meta_data, with a nullable title column and a nullable value column.
 */
public final class AnnotationMetaData
  extends ManagedDataObject2
{
  
  public final void setTitle(String paramString)
  {
    putStringAtColumnNamed("meta_data_title",new OTString(paramString));
  }
  
  /**
   * Without a manager the row gets a null data context.
   */
  private AnnotationMetaData(long paramLong, AppData paramAnnotationContextManager)
  {
    super(paramLong,getTableDescriptor().getFullName(),paramAnnotationContextManager != null ? paramAnnotationContextManager.GetManagedDataContext() : null);
  }
  
  /**
   * Inserts a new row on every call. Returns null when the manager or its context is missing or
   * the new row id is not positive.
   */
  public static AnnotationMetaData fetchCurrent()
  {
    AppData localAnnotationContextManager = AppData.getInstance();
    AnnotationMetaData localAnnotationMetaData = null;
    if (localAnnotationContextManager != null)
    {
      DataContext localDataContext = localAnnotationContextManager.GetManagedDataContext();
      if (localDataContext != null)
      {
        long rowId = localDataContext.createManagedData(getTableDescriptor().getFullName(),null);
        if (rowId > 0L) {
          localAnnotationMetaData = new AnnotationMetaData(rowId,localAnnotationContextManager);
        }
      }
    }
    return localAnnotationMetaData;
  }
  
  /**
   * Returns the row whose title equals the argument, or null when none does. When several rows
   * share the title, only the first id returned is used.
   */
  public static AnnotationMetaData findByTitle(String paramString)
  {
    AppData localAnnotationContextManager = AppData.getInstance();
    if (localAnnotationContextManager == null) {
      return null;
    }
    RowIdQuery localRowIdQuery = new RowIdQuery(getTableDescriptor().getFullName());
    FetchPredicate localWhereClause = new FetchPredicate();
    localWhereClause.whereEquals("meta_data_title",paramString);
    localRowIdQuery.setWhereClause(localWhereClause);
    PcList<LongValue> localRows = localAnnotationContextManager.PerformFetchRequest(localRowIdQuery);
    AnnotationMetaData localAnnotationMetaData;
    if ((localRows != null) && (localRows.getCount() > 0))
    {
      LongValue localLongValue = localRows.getAt(0L);
      localAnnotationMetaData = new AnnotationMetaData(localLongValue.getValue(),localAnnotationContextManager);
    }
    else
    {
      localAnnotationMetaData = null;
    }
    return localAnnotationMetaData;
  }
  
  @Override
  public final OTString GetTableName()
  {
    // table is set once any instance exists, because the constructor calls getTableDescriptor.
    return table.getFullName();
  }
  
  public static TableDefinition table;
  
  /**
   * Built on first call and cached in table; later calls return the same definition.
   */
  public static TableDefinition getTableDescriptor()
  {
    if (table == null)
    {
      table = new TableDefinition("annotation_meta_data",false);
      ColumnDefinition localObject = new ColumnDefinition();
      localObject.name = "meta_data_title";
      localObject.type = 1;
      localObject.nullable = true;
      localObject.unique = false;
      table.addColumn(localObject);
      localObject = new ColumnDefinition();
      localObject.name = "meta_data_value";
      localObject.type = 2;
      localObject.nullable = true;
      localObject.unique = false;
      table.addColumn(localObject);
    }
    return table;
  }
}
