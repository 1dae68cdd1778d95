package unnamed;

/**
 * Provides access to categories.
 */
public final class CategoriesTable extends DataObject {
    /**
     * The definition is built on first use and then shared.
     */
    public static Lazy2<TableDefinition> table = new Lazy2<>(CategoriesTable::createTable);
 
    private static TableDefinition createTable() {
        TableDefinition result = new TableDefinition("Categories");
        result.column("Title", 0x01);
        result.column("Version", 0x02);
        result.column("Identifier", 0x01);
        result.addIntegerColumn("ResponseCounter", 0x02, 0, 1L);
        return result;
    }

    public static TableDefinition getTable(){
        return table.get();
    }

    public CategoriesTable(EntityDatabase context)
    {
        // A context-only instance uses -1 as its id.
        this(-1L, context);
    }

    public CategoriesTable(long id, EntityDatabase context)
    {
        super(id, context);
    }

    /**
     * Gets the most recent response that is either a refusal or a consent
     * with response contents.
     */
    public final CategoryResponsesTable findLatestConsent() {
        // Format the query to find all relevant responses.
        String order = String.format("%1$s.rowid DESC",
                CategoryResponsesTable.getResponsesTableName());

        // Get the identifiers for all responses that match the context.
        LongBlockData result = mContext.Query(this,
                CategoryResponsesTable.getResponsesTableName(), order);

        // Examine all matching results.
        for (int i = 0; i < result.size(); i++) {
            // Load the answer with the matching id.
            long id = result.getLong(i);
            // Each candidate runs its own receipt query through hasResponseContents, so the cost
            // grows with the number of responses.
            CategoryResponsesTable response = new CategoryResponsesTable(id, mContext);

            // Accept a refusal, or a consent that has response contents.
            if (!response.GetBool("ConsentValue")
                    || (response.GetBool("ConsentValue")
                    && response.hasResponseContents()))
                return response;
        }
        return null;
    }

    /**
     * Gets a reference to the most recent record of consent data.
     */
    public final CategoryResponsesTable getLatestRecord() {
        // Format the query to find all relevant responses.
        String order = String.format("%1$s.rowid DESC",
                CategoryResponsesTable.getResponsesTableName());

        // Get the identifiers for all responses that match the context.
        LongBlockData result = mContext.Query(this,
                CategoryResponsesTable.getResponsesTableName(), order);

        return result.size() > 0 ? new CategoryResponsesTable(result.getLong(0), mContext) : null;
    }

    /**
     * Gets the name used for this table.
     */
    public static String getCategoryTableName() {
        return "Categories";
    }

    @Override
    public final String GetTableName() {
        return "Categories";
    }
}
