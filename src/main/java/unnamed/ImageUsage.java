/*
 * Record type for the image_usage table: the constructors pass through to TimestampedRecord, and
 * the schema is built on demand through the static Lazy2 holder that getTableDefinition reads.
 */
package unnamed;

public class ImageUsage extends TimestampedRecord {
    public ImageUsage(EntityDatabase ds) {
        super(ds);
    }

    public ImageUsage(long rowId, EntityDatabase db) {
        super(rowId, db);
    }

    // Lazy loaders
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<TableDefinition>(
            () -> createTableDefinition());

    /**
     * Columns are date, uid, posted, customer, subscriptions, productId, productBuild and idref;
     * ReadingDatabase's migrations add productBuild and idref to older files, so those names must
     * stay in step.
     */
    private static TableDefinition createTableDefinition() {
        TableDefinition tableDefinition = new TableDefinition("image_usage");
        tableDefinition.addTextColumn("date", 5, 0, "CURRENT_TIMESTAMP");
        tableDefinition.createColumn("uid", 1, 2);
        tableDefinition.addBooleanColumn("posted", 2, 0, false);
        tableDefinition.createColumn("customer", 2, 2);
        tableDefinition.createColumn("subscriptions", 1, 2);
        tableDefinition.createColumn("productId", 2, 2);
        tableDefinition.createColumn("productBuild", 5, 2);
        tableDefinition.createColumn("idref", 1, 2);
        return tableDefinition;
    }

    public static TableDefinition getTableDefinition() {
        return tableDefinition.get();
    }

    public static String tableName() {
        return "image_usage";
    }

    @Override
    public String GetTableName() {
        return "image_usage";
    }
}
