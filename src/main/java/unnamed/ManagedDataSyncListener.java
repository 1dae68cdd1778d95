/*
 * Callbacks fired before and after the sync client's database handle changes.
 */
package unnamed;

public interface ManagedDataSyncListener {
    void SyncClientDatabaseHandleWillChange();
    void SyncClientDatabaseHandleChanged();
}
