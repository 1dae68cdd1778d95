package unnamed;

/**
 * Record of the annotation_location_version_info table, which holds valid product timestamps.
 *
 */
public final class ProductTimestampRecord extends ManagedDataObject2 {
     /**
     * Table info for the model
     */
    public static TableDefinition TABLE_INFO = null;

    /**
     * Constructor
     */
    public ProductTimestampRecord(long objectId, AppData contextManager) {
        // A null context manager hands a null data context to the base class.
        super(
            objectId,
            getTableInfo().getFullName(),
            (contextManager != null) ? contextManager.GetManagedDataContext() : null
        );
    }

    /**
     * Inserts the product timestamp into the table if it isn't there yet; otherwise deletes it when a record
     * for it exists
     * @param contextManager            The context manager that will perform the check
     * @param objectId                  The product typemap ID
     * @param timestamp                 The product timestamp
     * @return                          True on success, false if there is no context manager or data context
                                        or the insert or delete failed
     */
    public static boolean isValidAt(AppData contextManager, long objectId, long timestamp) {
        boolean isValid = true;

        if (contextManager != null) {
            DataContext context = contextManager.GetManagedDataContext();
            if (context != null) {
                // The column for the AnnotationLocation default key is looked up in the data
                // model, so the stored column name follows the model's mapping.
                String colName = contextManager.GetDataModel()
                        .getColumnMapping(
                            getTableInfo().getFullName(),
                            AnnotationLocation.getDefaultKey()
                        )
                        .getColumnName(AnnotationLocation.getDefaultKey());

                ValueDictionary values = new ValueDictionary();
                values.putLong("valid_product_timestamp", timestamp);
                values.putLong(colName, objectId);

                // The record key is derived from both objectId and timestamp.
                long keyObjectId = Hash64.hash(objectId, Hash64.hash(timestamp, 0L));
                if (!context.hasObject(keyObjectId, getTableInfo().getFullName(), true)) {
                    // When the key is absent, the result of the insert is returned directly.
                    return context.insertObject(keyObjectId, getTableInfo().getFullName(), values);
                }
                // If hasObject finds the key but hasRecord does not, nothing is deleted and true
                // is returned.
                if (context.hasRecord(keyObjectId, getTableInfo().getFullName()))
                {
                    isValid = context.deleteObject(keyObjectId, getTableInfo().getFullName());
                }
                return isValid;
            }
        }
        // Reached only when the context manager or its data context is null.
        return false;
    }

    /**
     * Same as isValidAt, using the global context manager
     * @param objectId                  The product typemap ID
     * @param timestamp                 The product timestamp
     * @return                          The result of isValidAt
     */
    public static boolean isValid(long objectId, long timestamp) {
        return isValidAt(AppData.getInstance(), objectId, timestamp);
    }

    @Override
    public final OTString GetTableName() {
        // TABLE_INFO is read directly here. Every constructor call goes through getTableInfo
        // first, so it is set for any instance.
        return TABLE_INFO.getFullName();
    }

    public static OTString getTableName() {
        return getTableInfo().getFullName();
    }

    public static TableDefinition getTableInfo() {
        if (TABLE_INFO == null) {
            // Built on first use. Only valid_product_timestamp is declared here, as a non-null
            // primary key.
            TABLE_INFO = new TableDefinition("annotation_location_version_info");

            ColumnDefinition col = new ColumnDefinition();
            col.name = "valid_product_timestamp";
            col.type = 2;
            col.primaryKey = true;
            col.nullable = false;
            col.unique = false;
            TABLE_INFO.addColumn(col);
        }
        return TABLE_INFO;
    }
}
