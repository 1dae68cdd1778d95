/*
 * Exercises the SQLite data stack through ItemSet, a managed-data set with one table. Each test
 * opens a new database file and inserts rows with DataContext.createManagedData. It finds them
 * with a query on the name column and reads or updates them through ManagedDataObject2. The first
 * test closes the context and opens a second ItemSet on the same FileEntry, showing that the
 * update and the schema version persist. The second test shows the UNIQUE name column turning a
 * duplicate insert into -1 while leaving a single row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestAppModule;

/**
 * The SQLite data layer through the real stack: Sqlite3 (the stubs/sqlite library) under
 * SqliteConnection, SqliteDatabase and SyncDatabase, driven by DataContext from a TableDefinition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManagedDataTest {

    /**
     * Shared by ItemSet's data model and both tests; its full name is the table every insert,
     * query and object below addresses.
     */
    static final TableDefinition ITEMS = new TableDefinition("items");
    static {
        ITEMS.createColumn("name", 5, 2 | 4); // TEXT NOT NULL UNIQUE
        ITEMS.createColumn("count", 2, 0);
    }

    /** A managed-data set with one table, in the database file items/items.sqlite under a folder. */
    static class ItemSet extends ManagedDataSet {
        ItemSet() { super("managed_items", "Items"); }
        /**
         * The reopen test reads this value back from GetCurrentDatabaseVersion.
         */
        @Override public int GetExpectedVersion() { return 1; }
        @Override public DataModel GetDataModel() {
            DataModel model = new DataModel();
            model.addTable(ITEMS);
            return model;
        }
    }

    private FileEntry file;

    @Before
    public void open() {
        File root = TestAppModule.install();
        // The nanoTime folder gives each test an empty database, so the UNIQUE check never meets a
        // row from another test.
        File db = new File(root, "data-" + System.nanoTime() + "/items.sqlite");
        db.getParentFile().mkdirs();
        file = (FileEntry) AppFolders.getAppData().GetItemFromPath(db.getPath());
    }

    private ItemSet openSet() {
        ItemSet set = new ItemSet();
        // The context manager must be initialised before GetManagedDataContext is used, and every
        // test opens its set through here.
        assertTrue(set.InitContextManager(false, file, false));
        return set;
    }

    private static RowIdQuery byName(String name) {
        FetchPredicate where = new FetchPredicate();
        where.whereEquals("name", name);
        // Passed to PerformFetchRequest, which returns the ids of the matching rows; the first
        // test expects exactly the id of "first".
        RowIdQuery query = new RowIdQuery(ITEMS.getFullName());
        query.setWhereClause(where);
        return query;
    }

    @Test
    public void rowWrittenQueriedUpdatedAndReadAfterReopening() {
        ItemSet set = openSet();
        DataContext context = set.GetManagedDataContext();
        ValueDictionary fields = new ValueDictionary();
        fields.putText("name", "first");
        fields.putLong("count", 3);
        long id = context.createManagedData(ITEMS.getFullName(), fields);
        assertTrue(id > 0);
        ValueDictionary other = new ValueDictionary();
        other.putText("name", "second");
        // This second row, which has no count, shows that the name query returns only the id of
        // "first".
        context.createManagedData(ITEMS.getFullName(), other);

        assertEquals(String.valueOf(id), set.PerformFetchRequest(byName("first")).ToOTString().value);

        ManagedDataObject2 item = new ManagedDataObject2(id, ITEMS.getFullName(), context);
        assertEquals("first", item.getStringAtColumnNamed("name").value);
        item.putInt64AtColumnNamed("count", 4);
        assertTrue(item.Save());
        // Closed after Save, so the reopened set below has to read the new count from the file
        // rather than from this context.
        assertTrue(context.close());

        ItemSet reopened = openSet();
        assertEquals(1, reopened.GetCurrentDatabaseVersion());
        ManagedDataObject2 again = new ManagedDataObject2(id, ITEMS.getFullName(), reopened.GetManagedDataContext());
        // 4, not the inserted 3, so the update made through the object was written.
        assertEquals(4, again.getInt64AtColumnNamed("count"));
        assertEquals("first", again.getStringAtColumnNamed("name").value);
        reopened.GetManagedDataContext().close();
    }

    @Test
    public void uniqueConstraintRefusesTheSecondRow() {
        ItemSet set = openSet();
        DataContext context = set.GetManagedDataContext();
        assertTrue(context.createManagedData(ITEMS.getFullName(), ValueDictionary.ofText("name", "same")) > 0);
        // The duplicate name is refused by a -1 return, not an exception, and the count below
        // shows no second row was stored.
        assertEquals(-1, context.createManagedData(ITEMS.getFullName(), ValueDictionary.ofText("name", "same")));
        assertEquals(1, set.PerformFetchRequest(byName("same")).size());
        // insertObject gets no values at all, not even the required name, and reports the failure
        // as false.
        assertFalse(context.insertObject(7, ITEMS.getFullName(), new ValueDictionary()));
        context.close();
    }
}
