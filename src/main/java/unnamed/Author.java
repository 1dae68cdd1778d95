package unnamed;

/**
 * A row of the Authors table. Its name comes from the text Name column.
 */
public final class Author extends DataObject implements Named {
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<>(() -> createTableDefinition());

    private static TableDefinition createTableDefinition() {
        TableDefinition t = new TableDefinition("Authors");
        t.createColumn("Name", 1/*text*/, 0);
        return t;
    }

    public static TableDefinition getSchema() { return tableDefinition.get(); }

    // Creates a new object with the given id using the given DataContext
    public Author(long id,  EntityDatabase context) {
        super(id, context);
    }

    //========= Public Properties
    @Override
    public final String getName() {
        return GetString("Name");
    }

    // Protected Properties
    public static String tableName() { return "Authors"; }
    /**
     * Must stay equal to the name passed to TableDefinition above.
     */
    @Override
    public final String GetTableName() {
        return tableName();
    }
}
