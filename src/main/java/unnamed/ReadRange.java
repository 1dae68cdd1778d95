/*
 * Record type for read_ranges, built like ImageUsage but with completed, windowId, start and end
 * columns and a filtered index.
 */
package unnamed;

public class ReadRange extends TimestampedRecord {
    public ReadRange(EntityDatabase ds) {
        super(ds);
    }

    public ReadRange(long rowId, EntityDatabase db) {
        super(rowId, db);
    }

    // Lazy loaders
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<TableDefinition>(
            () -> createTableDefinition());

    private static TableDefinition createTableDefinition() {
        // The numeric arguments are passed as given; date defaults to CURRENT_TIMESTAMP and both
        // booleans default to false.
        TableDefinition retval = new TableDefinition("read_ranges");
        retval.addTextColumn("date", 5, 0, "CURRENT_TIMESTAMP");
        retval.createColumn("uid", 1, 2);
        retval.addBooleanColumn("posted", 2, 0, false);
        retval.addBooleanColumn("completed", 2, 0, false);
        retval.createColumn("customer", 2, 2);
        retval.createColumn("subscriptions", 1, 2);
        retval.createColumn("productId", 2, 2);
        retval.createColumn("productBuild", 5, 2);
        retval.createColumn("windowId", 2, 2);
        retval.createColumn("start", 2, 2);
        retval.createColumn("end", 2, 2);

        // The format yields "NOT posted AND NOT completed", so the index covers only rows that are
        // neither posted nor completed. It is keyed by customer, productId, windowId, start and
        // end, in that order.
        String where = String.format("NOT %1$s AND NOT %2$s",
                new Object[]{"posted", "completed"});
        NamedColumnSet index = new NamedColumnSet(where, "customer", "productId", "windowId",
                "start", "end");
        retval.addIndexDefinition(index);
        return retval;
    }

    public static TableDefinition getTableDefinition() {
        return tableDefinition.get();
    }

    public static String tableName() {
        return "read_ranges";
    }

    @Override
    public String GetTableName() {
        return "read_ranges";
    }
}
