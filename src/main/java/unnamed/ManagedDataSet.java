/*
 * Holds one named local data store and decides when to sync it in the background.
 * InitContextManager opens the store, runs the upgrade hooks around initDataManager and records
 * the schema version in a metadata table. RegisterAsSyncable creates a BackgroundSyncLoop and adds
 * this set to the SyncManager's clients. After that, change reports through ManagedDataNeedsSync,
 * sync holds and the priority window decide what ShouldSyncNow returns. Other helpers read and
 * write link rows between two table objects through the mapping tables described by the DataModel.
 * Most mutable state is guarded by mLock; the wait and cancel calls copy the loop reference under
 * the lock and call it after releasing the lock.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

public abstract class ManagedDataSet extends ComparableObject implements DatabaseChangeListener, ManagedDataSyncListener {

    /**
     * Codes returned by GetStatusCodeFromString and GetLastSyncStatusCode; unknown also covers a
     * missing context, no log row or a null state string.
     */
    public static final int SYNC_UNKNOWN_STATUS_CODE =      -1;
    public static final int SYNC_FAILED_STATUS_CODE =       0;
    public static final int SYNC_CANCELLED_STATUS_CODE =    -2;
    public static final int SYNC_SUCCESS_STATUS_CODE =      1;

    /**
     * Values for the sortOrder argument of GetAssociatedObjectIds; only MANAGED_DATA_SORT_ASC
     * gives ascending order, and any other non-zero value gives descending.
     */
    public static final int MANAGED_DATA_IGNORE_SORT =      0;
    public static final int MANAGED_DATA_SORT_ASC =         1;
    public static final int MANAGED_DATA_SORT_DESC =        -1;

    protected static final String METADATA_MANAGED_DATA_VERSION_KEY_WCHAR =
            "data_version";

    /**
     * Priorities are quiet periods that ShouldSyncNow compares with the time since the last
     * change, so larger values sync later; HIGH works out to 30000 and MEDIUM to 60000.
     */
    public static final int SYNC_PRIORITY_VERY_HIGH =       10000;
    public static final int SYNC_PRIORITY_HIGH =            SYNC_PRIORITY_VERY_HIGH * 3;
    public static final int SYNC_PRIORITY_MEDIUM =          SYNC_PRIORITY_HIGH * 2;
    public static final int SYNC_PRIORITY_LOW =             90000;
    public static final int SYNC_PRIORITY_VERY_LOW =        300000;

    /**
     * Monitor guarding the fields below; Java monitors are reentrant, so locked methods can call
     * each other, for example GetCurrentDatabaseVersion calling SetCurrentDatabaseVersion.
     */
    protected Object mLock = new Object();

    protected OTString mManagedDataSetName;
    protected OTString mManagedDataSetNameForUI;
    protected OTString mDatabaseName;
    protected boolean mNeedsSync;
    protected DataContext mManagedDataContext;
    /**
     * Set once by RegisterAsSyncable; the database-handle callbacks only rebuild or stop the loop
     * while it is true.
     */
    protected boolean mRegisteredAsSyncable;
    protected BackgroundSyncLoop mBackgroundSyncThread;
    protected boolean mForceNextSync;
    /**
     * Nesting count from ObtainSyncHold and ReleaseSyncHold; any value above zero makes
     * ShouldSyncNow return false.
     */
    protected int mSyncHoldCount;
    /**
     * Clock reading of the most recent ManagedDataNeedsSync call, used as the start of the quiet
     * period.
     */
    protected long mLastModifiedTimeStamp;
    protected int mPreviousDatabaseVersion;
    /**
     * mDefaultBackgroundSyncPriority is the value restored when an override is not positive, and
     * mBackgroundSyncPriority is the window in effect.
     */
    protected int mDefaultBackgroundSyncPriority;
    protected int mBackgroundSyncPriority;

    public ManagedDataSet(String name, String nameForUI) {
        mManagedDataContext = null;
        mBackgroundSyncThread = null;
        // Both priorities start at MEDIUM (60000) until RegisterAsSyncable or an override changes
        // them.
        mDefaultBackgroundSyncPriority = SYNC_PRIORITY_MEDIUM;
        mBackgroundSyncPriority = mDefaultBackgroundSyncPriority;

        mManagedDataSetName = new OTString(name);
        mManagedDataSetNameForUI = new OTString(nameForUI);

        mForceNextSync = false;
        mSyncHoldCount = 0;
        // The database name is derived from the data set name via substring2, from offset 8 up to
        // the full length, so the name passed in must be longer than that offset.
        mDatabaseName = new OTString(mManagedDataSetName.substring2(8, mManagedDataSetName.value.length()));
        mNeedsSync = false;

        mRegisteredAsSyncable = false;
        mLastModifiedTimeStamp = 0;
        mPreviousDatabaseVersion = 0;
    }

    @Override
    protected void finalize() {
        // Cleanup at collection: removes this set as a context listener and, if the loop is still
        // running, cancels it and waits up to 1000 for it to end.
        if (mManagedDataContext != null) {
            DataContext.removeListener(this);
        }
        if (mBackgroundSyncThread != null && mBackgroundSyncThread.IsRunning()) {
            mBackgroundSyncThread.RequestCancelAndWait(1000);
        }
    }

    public boolean InitContextManager(boolean persistent, boolean automaticCreation) {
        // Delegates with a null system path, so the store is opened in the context's default
        // location.
        return InitContextManager(persistent, null, automaticCreation);
    }

    /**
     * Returns true only when the store opens and all three setup steps succeed; reset is not read
     * in this body.
     */
    public boolean InitContextManager(boolean reset, FileEntry systemPath, boolean automaticCreation) {
        boolean success = true;
        synchronized (mLock) {
            // A new context is created on each call and replaces any earlier one.
            mManagedDataContext = new DataContext(automaticCreation);
            success = mManagedDataContext.openStore(mDatabaseName, null, systemPath);
            if (success) {
                // Perform necessary upgrades - if any
                boolean preupgradeSuccess = performUpgradePreDataManager();
                // Each step's result is stored before they are combined, so all three steps run
                // even when an earlier one fails, and the log records yes or no for each.
                boolean initSuccess = initDataManager();
                boolean postupgradeSuccess = performUpgradePostDataManager();
                success = (preupgradeSuccess && initSuccess && postupgradeSuccess);
                if (!success) {
                    otLogger.Instance().LogError(String.format("Failed data manager upgrades for '%s': %s %s %s", mDatabaseName.value,
                            preupgradeSuccess ? "yes" : "no", initSuccess ? "yes" : "no", postupgradeSuccess ? "yes" : "no"));
                }
            } else {
                otLogger.Instance().LogError(String.format("Failed to init manager with persistent store '%s'", mDatabaseName.value));
            }
        }
        return success;
    }

    /**
     * Hook that runs before initDataManager; the base version does nothing and reports success.
     */
    public boolean performUpgradePreDataManager() {
        return true;
    }

    /**
     * Hook that runs after initDataManager; the base version does nothing and reports success.
     */
    public boolean performUpgradePostDataManager() {
        return true;
    }

    /**
     * The base version returns null; the association helpers call methods on the model, so a
     * subclass that uses them must return one.
     */
    public DataModel GetDataModel() {
        return null;
    }

    public abstract int GetExpectedVersion();

    /**
     * Refuses to open a store whose recorded version is newer than GetExpectedVersion. For
     * example, expected 3 and stored 5 posts the notification and returns false. Expected 5 and
     * stored 3 installs the model, creates the missing tables and writes 5.
     */
    public boolean initDataManager() {
        synchronized (mLock) {
            boolean success = false;
            mPreviousDatabaseVersion = GetCurrentDatabaseVersion();
            if (GetExpectedVersion() >= mPreviousDatabaseVersion) {
                DataModel dataModel = GetDataModel();
                // The context's schema is replaced only when it is a different object from the
                // model.
                if (dataModel != mManagedDataContext.schema) {
                    mManagedDataContext.schema = null;
                    mManagedDataContext.schema = dataModel;
                }

                // The version is written only if table creation succeeds, so a failed preparation
                // leaves the old version in place for the next attempt.
                if (PrepareDatabaseForFirstUse() && SetCurrentDatabaseVersion(GetExpectedVersion())) {
                    success = true;
                }
                // The listener is added whenever the version check passes, even if preparation or
                // the version write failed.
                DataContext.addListener(this);
            } else {
                otNotificationCenter.Instance().PostNotification(this,
                        "ManagedDataCreatedByNewerVersion");
            }
            return success;
        }
    }

    /**
     * Returns -1 when there is no database. When the version row is missing, the method writes 0
     * and returns 0, or returns -1 if that write fails, so a new store reads as version 0.
     */
    public int GetCurrentDatabaseVersion() {
        synchronized (mLock) {
            SyncDatabase db = mManagedDataContext.database;
            if (db == null) {
                return -1;
            }

            int ret = -1;
            db.beginTransaction();
            MutableString query = new MutableString("SELECT ");
            query.appendString("value");
            query.appendString(" FROM ");
            query.appendString("__7_metadata__");
            query.appendString(" WHERE ");
            query.appendString("key");
            query.appendString(" == ?");

            ValueList bindParams = new ValueList();
            bindParams.appendString(METADATA_MANAGED_DATA_VERSION_KEY_WCHAR);
            // The key is bound as a parameter instead of being placed in the SQL text.
            IQueryResult result = db.rawQuery(query.ToOTString(), bindParams);

            try {
                if (result != null && result.hasRow()) {
                    // The stored value is read as a long and narrowed to int.
                    ret = (int) result.getLong(0);
                } else {
                    if (SetCurrentDatabaseVersion(0)) {
                        ret = 0;
                    }
                }
            } finally {
                // The result is disposed in finally so the cursor is released even if reading the
                // row throws; the transaction is ended afterwards.
                if (result != null) { result.Dispose(); }
            }
            db.endTransaction();
            return ret;
        }
    }

    /**
     * Returns false when there is no database. Otherwise it first tries insertWithFilter keyed on
     * the version key, and only a result of exactly 1 counts as done.
     */
    public boolean SetCurrentDatabaseVersion(long version) {
        synchronized (mLock) {
            boolean success = false;
            SyncDatabase db = mManagedDataContext.database;
            if (db != null) {
                db.beginTransaction();

                ValueDictionary vals = new ValueDictionary();
                vals.putLong("value", version);
                MutableString whereClause = new MutableString(" WHERE ");
                whereClause.appendString("key");
                whereClause.appendString(" == ? ");
                ValueList whereParams = new ValueList();
                whereParams.appendString(METADATA_MANAGED_DATA_VERSION_KEY_WCHAR);
                long result = db.insertWithFilter("__7_metadata__", vals, whereClause.ToOTString(), whereParams);
                // For any other result, a complete key and value row is inserted, and only -1 from
                // that insert counts as failure.
                if (result != 1) {
                    vals = new ValueDictionary();
                    vals.putText("key", METADATA_MANAGED_DATA_VERSION_KEY_WCHAR);
                    vals.putLong("value", version);
                    result = db.insert("__7_metadata__", vals);

                    if (result != -1) {
                        success = true;
                    }
                } else {
                    success = true;
                }
                db.endTransaction();
            }
            return success;
        }
    }

    /**
     * Returns null when no context exists yet, meaning InitContextManager has not run.
     */
    public PcList<LongValue> PerformFetchRequest(RowIdQuery request) {
        synchronized (mLock) {
            PcList<LongValue> dataList = null;
            if (mManagedDataContext != null) {
                dataList = mManagedDataContext.queryRows(request, false);
            }

            return dataList;
        }
    }

    public OTString GetManagedDataSetName() {
        synchronized (mLock) {
            return mManagedDataSetName;
        }
    }

    public OTString GetManagedDataSetNameForUI() {
        synchronized (mLock) {
            return mManagedDataSetNameForUI;
        }
    }

    public OTString GetDatabaseName() {
        synchronized (mLock) {
            return mDatabaseName;
        }
    }

    /**
     * Expects mManagedDataContext and its database to be set; table creation runs inside one
     * transaction, and the result reports whether it succeeded.
     */
    public boolean PrepareDatabaseForFirstUse() {
        synchronized (mLock) {
            mManagedDataContext.database.beginTransaction();
            boolean created = mManagedDataContext.createMissingTables();

            mManagedDataContext.database.endTransaction();
            return created;
        }
    }

    public DataContext GetManagedDataContext() {
        synchronized (mLock) {
            return mManagedDataContext;
        }
    }

    @Override
    public void SyncClientDatabaseHandleChanged() {
        synchronized (mLock) {
            if (mRegisteredAsSyncable) {
                mBackgroundSyncThread = null;
                mBackgroundSyncThread = new BackgroundSyncLoop(mDatabaseName);
                mBackgroundSyncThread.setSyncFilter(GetManagedDataContext());
                mBackgroundSyncThread.StartServiceLoop();
            }
        }
    }

    @Override
    public void SyncClientDatabaseHandleWillChange() {
        synchronized (mLock) {
            if (mRegisteredAsSyncable) {
                mBackgroundSyncThread.setSyncFilter((StatementResultListener) null);
                mBackgroundSyncThread.RequestCancelAndWait(300);
                mBackgroundSyncThread = null;
            }
        }
    }

    public BackgroundSyncLoop GetSyncServiceTask() {
        synchronized (mLock) {
            return mBackgroundSyncThread;
        }
    }

    /**
     * Asks the loop for a sync if one exists, then clears the force and needs-sync flags even when
     * there is no loop; enqueue is not read.
     */
    public void SyncInBackgroundThread(boolean enqueue) {
        synchronized (mLock) {
            if (mBackgroundSyncThread != null) {
                mBackgroundSyncThread.requestSync(true);
            }

            mForceNextSync = false;
            mNeedsSync = false;
        }
    }

    public void OverrideDefaultBackgroundSyncPriority(int priority) {
        synchronized (mLock) {
            // Zero or a negative value restores the default, so
            // OverrideDefaultBackgroundSyncPriority(0) undoes an earlier override.
            if (priority > 0) {
                mBackgroundSyncPriority = priority;
            } else {
                mBackgroundSyncPriority = mDefaultBackgroundSyncPriority;
            }
        }
    }

    /**
     * True only while the loop's syncRequested flag is set; false when there is no loop.
     */
    public boolean SyncInProgress() {
        synchronized (mLock) {
            boolean ret = false;
            if (mBackgroundSyncThread != null) {
                ret = mBackgroundSyncThread.syncRequested;
            }
            return ret;
        }
    }

    /**
     * The loop reference is copied under mLock and the wait runs after the lock is released, so
     * other locked methods are not blocked for the length of the wait.
     */
    public void BlockWhileSyncInProgress(int milis) {
        BackgroundSyncLoop task;
        synchronized (mLock) {
            task = mBackgroundSyncThread;
        }

        if (task != null) {
            task.waitForServicing(milis);
        }
    }

    /**
     * pauseOnly pauses the loop; otherwise pending work is cancelled. Nothing happens when there
     * is no loop.
     */
    public void StopCurrentSyncInProgress(boolean pauseOnly) {
        synchronized (mLock) {
            if (mBackgroundSyncThread != null) {
                if (pauseOnly) {
                    mBackgroundSyncThread.setPaused(true);
                } else {
                    mBackgroundSyncThread.cancelPending();
                }
            }
        }
    }

    /**
     * Reads the newest sync log row by timestamp and maps its state text through
     * GetStatusCodeFromString.
     */
    public int GetLastSyncStatusCode(boolean ignoreLocked) {
        MutableString sql = new MutableString("SELECT ");
        sql.appendString("sync_state");
        sql.appendString(" FROM ");
        sql.appendString("__3a_sync_log__");

        // With ignoreLocked, rows whose state is exactly 'locked' are skipped, so the newest state
        // that is not locked is reported instead.
        if (ignoreLocked) {
            sql.appendString(" WHERE ");
            sql.appendString("sync_state");
            sql.appendString(" <> '");
            sql.appendString("locked");
            sql.appendString("'");
        }

        sql.appendString(" ORDER BY ");
        sql.appendString("timestamp");
        sql.appendString(" DESC LIMIT 1 ");

        DataContext context = GetManagedDataContext();
        // Stays SYNC_UNKNOWN_STATUS_CODE when there is no context, no row or a null state string.
        int statusCode = SYNC_UNKNOWN_STATUS_CODE;
        if (context != null) {
            SyncDatabase db = context.database;
            db.beginTransaction();
            IQueryResult result = db.queryCursor(sql.ToOTString());

            try {
                if (result != null && result.hasRow()) {
                    OTString statusStr = result.getOTString(0);
                    // Extract status category from status string
                    if (statusStr != null) {
                        statusCode = GetStatusCodeFromString(statusStr);
                    }
                }
            } finally {
                if (result != null) { result.Dispose(); }
            }
            db.endTransaction();
        }
        return statusCode;
    }

    /**
     * Returns the timestamp of the newest log row, by id, whose state is failed or locked; returns
     * -1 when there is no context, no database handle or no such row.
     */
    public long GetLastFailedSyncTimestamp() {
        OTString q = OTString.format("SELECT %1$s FROM %2$s WHERE %3$s='%4$s' OR %3$s='%5$s' ORDER BY id DESC LIMIT 1",
                "timestamp",
                "__3a_sync_log__", "sync_state",
                "failed",
                "locked"
        );

        DataContext dataContext = GetManagedDataContext();
        if (dataContext == null) {
            return -1;
        }
        long ret = -1;
        // Reads through the sync session's own database handle, without the transaction that
        // GetLastSyncStatusCode opens.
        SqliteDatabase database = dataContext.syncSession.getDatabaseHandle();
        if (database != null) {
            IQueryResult reader = database.queryByRef(q);
            try {
                if (reader != null && reader.canStep()) {
                    ret = reader.getLong(0);
                }
            } finally {
                if (reader != null) { reader.Dispose(); }
            }
        }
        return ret;
    }

    /**
     * Same as GetLastSyncStatusCode(false), so locked rows are included.
     */
    public int GetLastSyncStatusCode() {
        return GetLastSyncStatusCode(false);
    }

    // Status codes: 1 == success; 0 == failed; -2 == cancelled; -1 == unknown
    public static int GetStatusCodeFromString(OTString syncStatus) {
        // The checks run in order success, failed, cancelled. A string that matches more than one
        // gets the first match, and a string that matches none stays -1.
        int statusCode = SYNC_UNKNOWN_STATUS_CODE;

        if (syncStatus != null) {
            if (syncStatus.containsOption("success", true)) {
                statusCode = SYNC_SUCCESS_STATUS_CODE;
            } else if (syncStatus.containsOption("failed", true)) {
                statusCode = SYNC_FAILED_STATUS_CODE;
            } else if (syncStatus.containsOption("cancelled", true)) {
                statusCode = SYNC_CANCELLED_STATUS_CODE;
            }
        }
        return statusCode;
    }

    /**
     * Returns null when no loop exists, meaning the set is not registered or the handle is
     * changing.
     */
    public SyncClient GetSyncClient() {
        synchronized (mLock) {
            SyncClient clientPtr = null;
            if (mBackgroundSyncThread != null) {
                clientPtr = mBackgroundSyncThread.getSyncClient();
            }

            return clientPtr;
        }
    }

    /**
     * The session is read under the lock, its lastSequenceNumber is read after the lock is
     * released, and -1 is returned when there is no session.
     */
    public long GetCachedSequenceNumber() {
        SyncClient clientPtr;
        synchronized (mLock) {
            clientPtr = mManagedDataContext.syncSession;
        }

        if (clientPtr != null) {
            return clientPtr.lastSequenceNumber;
        }
        return -1;
    }

    /**
     * Like BlockWhileSyncInProgress, the cancel and wait run outside mLock and only when the loop
     * is running.
     */
    public void CancelSyncServiceTaskRequested(int milis) {
        BackgroundSyncLoop task;
        synchronized (mLock) {
            task = mBackgroundSyncThread;
        }

        if (task != null && task.IsRunning()) {
            task.RequestCancelAndWait(milis);
        }
    }

    /**
     * Returns true only with no holds, an existing loop and no sync already requested. Then either
     * a forced sync is pending, or syncing is allowed and the quiet period has passed. For
     * example, a change at 1,000,000 with priority 60000 becomes due once the clock passes
     * 1,060,000.
     */
    public boolean ShouldSyncNow() {
        synchronized (mLock) {
            boolean shouldSync = false;
            if (mSyncHoldCount == 0) {
                if (mBackgroundSyncThread != null && mBackgroundSyncThread.syncRequested == false) {

                    if (mForceNextSync) {
                        shouldSync = true;
                    } else {
                        shouldSync = (SyncManager.getInstance().isSyncAllowed() &&
                                (otDevice.getInstance().getCurrentTimeMillis() - mLastModifiedTimeStamp) > mBackgroundSyncPriority);
                    }
                }
            }

            if (!shouldSync) {
                // Reads the device clock even when no sync is due
                otDevice.getInstance().getCurrentTimeMillis();
            }
            return shouldSync;
        }
    }

    /**
     * Looks up the mapping description for the pair of tables in the current DataModel.
     */
    public TableNames GetMappingTableStringsForTables(OTString firstNameKey, OTString secondNameKey) {
        return GetDataModel().getAssociation(firstNameKey, secondNameKey);
    }

    /**
     * Null objects give false. A pair that is not linked gives true without a write, so unlinking
     * twice still succeeds.
     */
    public boolean DeassociateManagedDataObjects(ManagedDataObject2 first, ManagedDataObject2 second) {
        if (first == null || second == null) {
            return false;
        }

        if (!IsObjectMappedToObjectInTable(first, second.GetObjectId(), second.GetTableName())) {
            return true;
        }

        synchronized (mLock) {
            return mManagedDataContext.unlinkObjects(first, second);
        }
    }

    /**
     * A pair that is already linked gives true without a second link row; the link itself is
     * written outside mLock with a copied context reference.
     */
    public boolean AssociateManagedDataObjects(ManagedDataObject2 first, ManagedDataObject2 second) {
        if (first == null || second == null) {
            return false;
        }

        if (IsObjectMappedToObjectInTable(first, second.GetObjectId(), second.GetTableName())) {
            return true;
        }

        DataContext context;
        synchronized (mLock) {
            context = mManagedDataContext;
        }

        return context.linkObjects(first, second);
    }

    /**
     * Returns true when the mapping table has a row joining the two ids, and false for null input,
     * a missing context or no row.
     */
    public boolean IsObjectMappedToObjectInTable(ManagedDataObject2 first, long secondObjectId, OTString secondTableName) {
        boolean isAssociated = false;

        if (first != null && secondTableName != null) {
            TableNames tableNames = GetMappingTableStringsForTables(first.GetTableName(), secondTableName);
            // Left-owned mappings have one column for each side, named by resolving each table
            // name.
            if (tableNames.isLeftOwned()) {
                String firstColumn = tableNames.resolveName(first.GetTableName());
                String secondColumn = tableNames.resolveName(secondTableName);

                RowIdQuery query = new RowIdQuery();
                query.setTableName(tableNames.getMappingTableName());
                MutableString where = new MutableString(firstColumn);
                where.appendString(" = ? AND ");
                where.appendString(secondColumn);
                where.appendString(" = ?");
                ValueList params =
                        new ValueList();
                params.appendLong(first.GetObjectId());
                params.appendLong(secondObjectId);
                query.setWhereClause(new FetchPredicate(where, params));

                if (mManagedDataContext != null) {
                    PcList<LongValue> results;
                    synchronized (mLock) {
                        results = mManagedDataContext.queryRows(query, false);
                        if (results != null && results.size() > 0) {
                            isAssociated = true;
                        }
                    }
                }
            } else {
                // Other mappings match the mapping row's id against one object and the left id
                // column against the other; mappedSecondIdColumn holds the left table name.
                String mappedFirstIdColumn = tableNames.getLeftIdColumn();
                String mappedSecondIdColumn = tableNames.getLeftTableName();

                long mappedFirstId = first.GetObjectId();
                long mappedSecondId = secondObjectId;
                // When the second table name matches the left table, the ids swap. Without the
                // swap the filter is id = secondObjectId and left id = first's id; with it the
                // filter is id = first's id and left id = secondObjectId.
                if (secondTableName.containsOption(mappedSecondIdColumn, true)) {
                    mappedFirstId = secondObjectId;
                    mappedSecondId = first.GetObjectId();
                }

                RowIdQuery query = new RowIdQuery();
                query.setTableName(tableNames.getMappingTableName());
                MutableString where = new MutableString();
                where.appendString("id = ? AND ");
                where.appendString(mappedFirstIdColumn);
                where.appendString(" = ?");
                ValueList params = new ValueList();
                params.appendLong(mappedSecondId);
                params.appendLong(mappedFirstId);
                query.setWhereClause(new FetchPredicate(where, params));

                if (mManagedDataContext != null) {
                    PcList<LongValue> results;
                    synchronized (mLock) {
                        results = mManagedDataContext.queryRows(query, false);
                        if (results != null && results.size() > 0) {
                            isAssociated = true;
                        }
                    }
                }
            }
        }
        return isAssociated;
    }

    /**
     * Returns null when there is no context, an argument is null or no valid id is found.
     * Otherwise it returns the associated ids in query order, which follows the sort columns when
     * a sort is requested.
     */
    public PcList<LongValue> GetAssociatedObjectIds(ManagedDataObject2 object, OTString associatedTableName, int sortOrder) {
        DataContext context = null;
        synchronized (mLock) {
            context = mManagedDataContext;
        }

        if (context == null) {
            return null;
        }
        SortableList<LongValue> sorter = null;

        // Find mapping and construct query args
        if (object != null && associatedTableName != null) {
            TableNames tableNames = GetMappingTableStringsForTables(object.GetTableName(), associatedTableName);
            // The mapping rows are selected by BuildFetchRequestForAssociatedObjects, and
            // SetSortDescriptorsForFetchRequest adds ordering when sortOrder is not
            // MANAGED_DATA_IGNORE_SORT.
            RowIdQuery query = BuildFetchRequestForAssociatedObjects(object, tableNames);
            if (sortOrder != ManagedDataSet.MANAGED_DATA_IGNORE_SORT) {
                SetSortDescriptorsForFetchRequest(query, object.GetTableName(), tableNames,
                        (sortOrder == ManagedDataSet.MANAGED_DATA_SORT_ASC));
            }

            if (context != null) {
                PcList<LongValue> results = context.queryRows(query, false);
                if (results != null) {
                    int count = results.size();
                    for (int i = 0; i < count; ++i) {
                        LongValue val = results.getAt(i);
                        if (val != null) {
                            // Each row id is loaded as an object from the mapping table so that
                            // the associated id can be read from a named column.
                            ManagedDataObject2 resultObj = context.getManagedData(val.getValue(), OTString.fromString(tableNames.getMappingTableName()), this);
                            if (resultObj != null) {
                                // Determine the proper column and use it
                                boolean objectOnLeft = object.GetTableName().containsOption(tableNames.getLeftTableName(), true);
                                String columnName = "id";
                                // The resolved associated column is used for left-owned mappings,
                                // for right-owned mappings with the object on the left, and for
                                // cascading mappings with the object on the right; every other
                                // case reads the row's own id.
                                if (tableNames.isLeftOwned() || (objectOnLeft && tableNames.isRightOwned()) ||
                                        (!objectOnLeft && tableNames.isCascading())) {
                                    columnName = tableNames.resolveName(associatedTableName);
                                }
                                // Ids whose object no longer exists in the associated table are
                                // skipped, so broken links do not appear in the result.
                                long objectId = resultObj.getInt64AtColumnNamed(columnName);

                                // Make sure that the associated object exists in it's table
                                if (context.hasObject(objectId, associatedTableName, false)) {
                                    // This object is proper
                                    if (sorter == null) {
                                        // The list is created on the first valid id, which is why
                                        // no valid id means null rather than an empty list.
                                        sorter = new SortableList<LongValue>();
                                    }
                                    sorter.add(new LongValue(objectId));
                                }
                            }
                        }
                    }
                }
            }
        }
        return sorter;
    }

    /**
     * Builds the query over the mapping table that selects rows related to the object, filtered by
     * its id.
     */
    public RowIdQuery BuildFetchRequestForAssociatedObjects(ManagedDataObject2 object, TableNames tableNames) {
        RowIdQuery query = new RowIdQuery();
        query.setTableName(tableNames.getMappingTableName());

        // The flag comes from isRightOwned when the object's table matches the left table, and
        // from isCascading otherwise.
        boolean cascadingDelete = (object.GetTableName().containsOption(tableNames.getLeftTableName(), true)) ?
                tableNames.isRightOwned() : tableNames.isCascading();
        boolean mappingTableIdAffected = cascadingDelete;
        // When the flag is false, the object's id is matched in its resolved column; when it is
        // true, the id is matched against the mapping row's own id.
        if (!mappingTableIdAffected) {
            String column = tableNames.resolveName(object.GetTableName());
            MutableString where = new MutableString(column);
            where.appendString(" = ? ");
            ValueList params = new ValueList();
            params.appendLong(object.GetObjectId());
            query.setWhereClause(new FetchPredicate(where, params));
        } else {
            OTString where = new OTString("id = ? ");
            ValueList params = new ValueList();
            params.appendLong(object.GetObjectId());
            query.setWhereClause(new FetchPredicate(where, params));
        }

        return query;
    }

    /**
     * The table name passed in is the source object's table. When it matches the left table, the
     * right sort column is used; otherwise the left one is used. With no sort column on that side
     * the query is left unordered. For example, a right sort column named rank with ascending
     * false gives "rank DESC".
     */
    public void SetSortDescriptorsForFetchRequest(RowIdQuery query, OTString associatedTableName, TableNames tableNames, boolean ascending) {
        String sortString = null;
        boolean isRightTablePassed = associatedTableName.containsOption(tableNames.getLeftTableName(), true);
        if (isRightTablePassed) {
            if (tableNames.isRightSorted()) {
                sortString = OTString.joinStrings(" ", new String[]{
                        tableNames.getRightSortColumn(),
                        (ascending) ? "ASC" : "DESC"
                });
            }
        } else {
            if (tableNames.isLeftSorted()) {
                sortString = OTString.joinStrings(" ", new String[]{
                        tableNames.getLeftSortColumn(),
                        (ascending) ? "ASC" : "DESC"
                });
            }
        }

        if (sortString != null) {
            query.setOrderColumns(new String[]{sortString});
        }
    }

    // Sort orders
    public boolean SetSortIndexForMappedColumn(ManagedDataObject2 first, ManagedDataObject2 second, long sortIndexValue) {
        // Writes sortIndexValue into the sort column of the mapping row that links the two
        // objects. It returns false for null input, a missing row or a failed update.
        boolean success = false;
        if (first != null && second != null)
        {
            OTString firstTableName = first.GetTableName();

            // Figure out mapping tables
            TableNames tableNames = GetMappingTableStringsForTables(firstTableName, second.GetTableName());

            String sortColumn;
            boolean objectOnLeft = firstTableName.containsOption(tableNames.getLeftTableName(), true);
            boolean isRightTableUsedToSort = (objectOnLeft && tableNames.isRightSorted());
            boolean isLeftTableUsedToSort = (!objectOnLeft && tableNames.isLeftSorted());

            // A sort column exists only for these ownership and side combinations, and every other
            // case throws otException instead of returning false.
            boolean ownedRight = (tableNames.isLeftOwned() && (isRightTableUsedToSort || isLeftTableUsedToSort));
            boolean ownedLeft = (tableNames.isCascading() && isRightTableUsedToSort);
            boolean ownedEither = (tableNames.isRightOwned() && isLeftTableUsedToSort);
            boolean columnExists = ownedRight || ownedLeft || ownedEither;

            if (!columnExists) {
                throw new otException();
            } else {
                String whereColumn1;
                long whereColumnId1;
                String whereColumn2;
                long whereColumnId2;

                // With first on the left, the left id column takes first's id and the second
                // column takes second's id, in "id" for cascading mappings. On the right side the
                // roles reverse, and "id" is used for right-owned mappings.
                if (objectOnLeft) {
                    whereColumn1 = tableNames.getLeftIdColumn();
                    whereColumnId1 = first.GetObjectId();
                    whereColumn2 = tableNames.isCascading() ? "id" : tableNames.getRightIdColumn();
                    whereColumnId2 = second.GetObjectId();
                } else {
                    whereColumn2 = tableNames.getRightIdColumn();
                    whereColumnId2 = first.GetObjectId();
                    whereColumn1 = tableNames.isRightOwned() ? "id" : tableNames.getLeftIdColumn();
                    whereColumnId1 = second.GetObjectId();
                }

                if (isRightTableUsedToSort) {
                    sortColumn = tableNames.getRightSortColumn();
                } else {
                    sortColumn = tableNames.getLeftSortColumn();
                }

                RowIdQuery query = new RowIdQuery(tableNames.getMappingTableName());
                FetchPredicate clause = new FetchPredicate();
                clause.whereEquals(whereColumn1, whereColumnId1);
                clause.whereEquals(whereColumn2, whereColumnId2);
                query.setWhereClause(clause);

                // Fetch
                PcList<LongValue> results;
                synchronized (mLock) {
                    results = mManagedDataContext.queryRows(query, false);
                    if (results != null && results.size() > 0) {
                        // Only the first matching mapping row is updated.
                        LongValue mappedObj = asType(results.getAt(0L), LongValue.class);
                        if (mappedObj != null) {
                            success = mManagedDataContext.database.updateColumnNamed(tableNames.getMappingTableName(), mappedObj.getValue(),
                                    sortColumn, sortIndexValue);
                        }
                    }
                }
            }
        }
        return success;
    }


    /**
     * Lets the next ShouldSyncNow skip the allowed and quiet-period checks; SyncInBackgroundThread
     * clears the flag.
     */
    public void ForceNextSync() {
        synchronized (mLock) {
            mForceNextSync = true;
        }
    }

    public boolean NeedsSync() {
        synchronized (mLock) {
            return mNeedsSync;
        }
    }

    @Override
    public void ManagedDataNeedsSync(boolean force) {
        boolean schedule = false;
        synchronized (mLock) {
            mLastModifiedTimeStamp = otDevice.getInstance().getCurrentTimeMillis();
            if (!mNeedsSync || force) {
                schedule = true;
            }
        }

        // mLock is released before manager.stateLock is taken, so this method never holds both
        // locks at once.
        if (schedule) {
            SyncManager manager = SyncManager.getInstance();
            if (SyncManager.getInstance().isSyncAllowed()) {
                synchronized (manager.stateLock) {
                    manager.syncQueue.addPendingSet(this);
                }
            }
        }

        // mNeedsSync is set even when syncing was not allowed, so later calls without force do not
        // queue the set again until SyncInBackgroundThread clears the flag.
        synchronized (mLock) {
            mNeedsSync = true;
        }
    }

    /**
     * Queues with force when the loop's client reports dirty items, so changes made before
     * registration still get synced.
     */
    public void QueueForSyncIfNeeded() {
        SyncClient clientPtr = GetSyncClient();
        if (clientPtr != null && clientPtr.countDirtyItems() > 0) {
            ManagedDataNeedsSync(true);
        }
    }


    /**
     * Runs only once per instance; later calls are ignored and do not change the priority.
     */
    public void RegisterAsSyncable(int priority) {
        synchronized (mLock) {
            if (!mRegisteredAsSyncable) {
                mBackgroundSyncThread = null;
                mBackgroundSyncThread = new BackgroundSyncLoop(mDatabaseName);
                mBackgroundSyncThread.setSyncFilter(GetManagedDataContext());

                // The given priority becomes both the default and the active window.
                mDefaultBackgroundSyncPriority = priority;
                mBackgroundSyncPriority = priority;

                mManagedDataContext.database.registerDataSet(this);

                SyncManager manager = SyncManager.getInstance();
                synchronized (manager.stateLock) {
                    manager.syncClients.addUnique(this);
                    // The update count is recorded with the cached sequence number, which is -1 if
                    // the context has no sync session.
                    manager.dataSetUpdater.recordUpdateCount(GetManagedDataSetName(), GetCachedSequenceNumber());
                }

                mRegisteredAsSyncable = true;

                BackgroundSyncLoop syncloop = mBackgroundSyncThread;
                syncloop.getSyncClient();
                syncloop.StartServiceLoop();

                // Runs while mLock is still held, so the queue check happens with the new loop
                // already started.
                QueueForSyncIfNeeded();
            }
        }
    }

    /**
     * Ignored when no loop exists, so it should be called after RegisterAsSyncable.
     */
    public void SetConflictDelegate(SyncThrottle delegate) {
        synchronized (mLock) {
            if (mBackgroundSyncThread != null) {
                mBackgroundSyncThread.setSyncListener(delegate);
            }
        }
    }

    /**
     * Holds nest: two calls to ObtainSyncHold and one release leave the count at 1, and syncing
     * stays blocked.
     */
    public void ObtainSyncHold() {
        synchronized (mLock) {
            mSyncHoldCount++;
        }
    }

    public void ReleaseSyncHold() {
        synchronized (mLock) {
            mSyncHoldCount--;
            // Extra releases are clamped at zero so that a later hold still blocks syncing.
            if (mSyncHoldCount < 0) {
                mSyncHoldCount = 0;
            }
        }
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notificationName, ComparableObject data) {
    }

    /**
     * Builds "SELECT rowid FROM query", adding WHERE and ORDER BY clauses only for non-null
     * arguments. The text is placed into the SQL as given, with no bound parameters, and each
     * rowid is passed to mappingFunction to build the elements.
     */
    public <T> TypedArray2<T> QueryRows(Class type, String query, String whereClause, String orderBy, Func1<Long, T> mappingFunction) {
        synchronized (mLock) {
            MutableString sql = MutableString.format("SELECT rowid FROM %1$s", query);
            if (whereClause != null) sql.appendFormat(" WHERE %1$s", whereClause);
            if (orderBy != null) sql.appendFormat(" ORDER BY %1$s", orderBy);
            return mManagedDataContext.database.queryList(type, sql.buffer.toString(), null,
                    (cursor) -> mappingFunction.invoke(cursor.getLong(0)));
        }
    }

    /**
     * Reads the column names from the live database under mLock; it needs an initialized context.
     */
    public PcList<OTString> GetColumnNamesForTable(OTString tableName) {
        synchronized (mLock) {
            return mManagedDataContext.database.getColumnNames(tableName);
        }
    }
}
