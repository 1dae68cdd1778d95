package unnamed;

import core.otFoundation.settings.MelvoVioAccountManager;

/**
 * Checks that a sync server connection serves the account that is signed in on this device. The
 * server's customer id (DatabaseConnection.getFormatter, the user-id of the status reply) must be
 * a positive id equal to the stored customer id, so that one account's data never goes into
 * another account's store.
 */
public final class StoreValidator extends ComparableObject {
    private static StoreValidator instance = null;
    private static final Object instanceLock = new Object();

    public static StoreValidator getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new StoreValidator();
            }
            return instance;
        }
    }

    public final boolean isAccessAllowed(DatabaseConnection connection) {
        if (connection == null) {
            return false;
        }
        OTString serverCustomerId = connection.getFormatter();
        if (serverCustomerId == null || serverCustomerId.value == null) {
            return false;
        }
        long serverId = StringUtil.parseLeadingLong(serverCustomerId.value);
        long localId = MelvoVioAccountManager.getInstance().getCustomerId(false);
        return serverId > 0L && serverId == localId;
    }
}
