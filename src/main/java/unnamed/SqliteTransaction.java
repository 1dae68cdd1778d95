/*
 * Scopes work on a database handle in a savepoint named save: construction opens it, commit
 * releases it, and Dispose rolls it back unless commit succeeded.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.exception.otException;

public final class SqliteTransaction extends DisposableBase {

    private long db;
    private boolean committed;
    private Placeholder savepoints;
    public SqliteTransaction(long db) {
        this.db = db;
        this.savepoints = new Placeholder();
        String sql = "SAVEPOINT save";
        int code = Sqlite3.sqlite3_exec(db, sql);
        if (code != 0) {
            throw new otException(String.format("Could not begin transaction: %1$s", Sqlite3.sqlite3_errmsg(db)));
        }
    }

    @Override
    public final void Dispose(boolean disposing) {
        // Uncommitted work is rolled back and the savepoint released, so disposing without commit
        // discards every change made since construction.
        if (!committed) {
            if (db != 0) {
                String sql = "ROLLBACK TO save; RELEASE SAVEPOINT save";
                Sqlite3.sqlite3_exec(db, sql);
            }
        }
        db = 0;
    }

    /**
     * A failed release throws and leaves committed false, so a later Dispose still rolls back; a
     * second commit throws.
     */
    public final boolean commit() {
        if (committed)
            throw new otException("Can't commit a transaction a second time!!");

        String sql = "RELEASE SAVEPOINT save";
        int code = Sqlite3.sqlite3_exec(db, sql);
        if (code != 0) { throw new otException("Could not release transaction"); }
        committed = true;
        return true;
    }
}
