package unnamed;

/**
 * Provides access to responses.
 */
public final class CategoryResponsesTable extends DataObject implements ConsentAnswer {
    public static Lazy2<TableDefinition> tableHolder = new Lazy2<>(CategoryResponsesTable::createTable);
 
    private static TableDefinition createTable() {
        TableDefinition result = new TableDefinition("CategoryResponses");
        result.column("ConsentValue", 0x02);
        result.column("ConsentCounter", 0x02);
        return result;
    }

    public static TableDefinition getTable(){
        return tableHolder.get();
    }
    
    public CategoryResponsesTable(long id, EntityDatabase context)
    {
        super(id, context);
    }

    @Override
    public final boolean isConsented() {
        return this.GetBool("ConsentValue");
    }

    @Override
    public final boolean hasResponseContents() {
        // Format the query to find all relevant responses.
        String order = String.format("%1$s.rowid DESC",
                ReceiptRequest.tableName());

        // Get the identifiers for all responses that match the context.
        LongBlockData result = this.mContext.Query(this,
                ReceiptRequest.tableName(), order);

        // Examine all matching results.
        for (int i = 0; i < result.size(); i++) {
            // Get the answer with the matching id.
            long id = result.getLong(i);
            ReceiptRequest response = new ReceiptRequest(id, mContext);

            // Check whether there's an explanation for the response.
            boolean valid = !OTString.isNullOrEmpty(
                    response.GetString("ResponseContents"));
            if (valid) return valid;
        }
        return false;
    }

    /**
     * Gets the name used for this table.
     */
    public static String getResponsesTableName() {
        return "CategoryResponses";
    }

    @Override
    public final String GetTableName() {
        return "CategoryResponses";
    }
}
