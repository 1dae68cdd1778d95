/*
 * SQLite data context whose model holds the ReadRange, XrefRecord and ImageUsage tables. It
 * expects schema version 3 and lists two migrations that add the idref and productBuild columns to
 * older files.
 */
package unnamed;

public final class ReadingDatabase extends SqliteDataContext {
    // factory method
    public static Func1<FileEntry, SqliteDataContext> factory =
            (file) -> {
        return ReadingDatabase.create(file);
    };

    /**
     * The constructor is private, so the static factory function is the way to open a file as a
     * ReadingDatabase.
     */
    private static SqliteDataContext create(FileEntry file) {
        return new ReadingDatabase(file);
    }

    private ReadingDatabase(FileEntry source) {
        super(source);
    }

    static Lazy2<DataModel> dataModel = new Lazy2<DataModel>(
            (() -> createDataModel()));

    /**
     * Built once through the Lazy2 holder on the first GetDataModel call, from each record type's
     * own schema.
     */
    private static DataModel createDataModel() {
        DataModel rv = new DataModel();

        rv.addTable(ReadRange.getTableDefinition());
        rv.addTable(XrefRecord.getSchema());
        rv.addTable(ImageUsage.getTableDefinition());
        return rv;
    }

    @Override
    public final IndexedIterable<ConnectionFilter> GetMigrations() {
        TypedList<ConnectionFilter> migrations = new TypedList<ConnectionFilter>(
                ConnectionFilter.class);
        // Appended in this order, idref first; their getCount values are 2 and 3.
        migrations.Append(new AddIdrefColumnMigration());
        migrations.Append(new AddProductBuildColumnMigration());
        return migrations;
    }

    @Override
    public final DataModel GetDataModel() {
        return dataModel.get();
    }

    @Override
    public final int GetExpectedVersion() {
        return 3;
    }

    static final class AddProductBuildColumnMigration extends ComparableObject implements ConnectionFilter {
        @Override
        public final boolean accepts(EntityDatabase db) {
            // One Execute call runs three ALTER statements, adding the TEXT column named by %4$s
            // to read_ranges, image_usage and the XrefRecord table; the result is Execute's
            // boolean.
            return db.Execute(String.format("            ALTER TABLE main.%1$s ADD COLUMN \"%4$s\" TEXT;             ALTER TABLE main.%2$s ADD COLUMN \"%4$s\" TEXT;             ALTER TABLE main.%3$s ADD COLUMN \"%4$s\" TEXT;",
                    ReadRange.tableName(), ImageUsage.tableName(), XrefRecord.tableName(), "productBuild"));
        }

        @Override
        public final int getCount() {
            return 3;
        }
    }

    static final class AddIdrefColumnMigration extends ComparableObject implements ConnectionFilter {
        @Override
        public final boolean accepts(EntityDatabase db) {
            return db.Execute(String.format("ALTER TABLE main.%1$s ADD COLUMN \"%2$s\" VARCHAR;", ImageUsage.tableName(), "idref"));
        }

        @Override
        public final int getCount() {
            return 2;
        }
    }
}
