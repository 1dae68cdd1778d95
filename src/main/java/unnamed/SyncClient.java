/*
 * Keeps one local data set, held in a SqliteDatabase, in step with a sync server through a
 * DatabaseConnection. attachDatabase binds the store; each performSync call then pulls server
 * records into the local tables and pushes locally dirty rows in batches of up to five. It records
 * the outcome in the sync log tables and reports progress through SyncManager. Events queue in
 * pendingLogEvents and change notices in pendingNotifications, and at the end of the run the
 * events are written, the notices go to listeners and both are posted through
 * otNotificationCenter. The pull counters and syncLogId carry over between calls, so a run that
 * stops with updates left is resumed by the next call. Throughout, a DataSetDescriptor's
 * lastModified carries the item's syncable id, its revision the sequence number and its serverTime
 * the value stored as the deleted column.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.IStatusLogger;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IStatusLogger so the attached database can report events through LogSyncEvent.
 * attachDatabase registers the instance on a newly initialized database, and both reattachment and
 * finalize unregister it.
 */
public class SyncClient extends ComparableObject implements IStatusLogger {
    /**
     * Counts constructed instances. The constructor pre-increments it, so the first client gets
     * instanceId 1 and the second gets 2; GetHash folds that id into its result.
     */
    public static int instanceCount;
    /**
     * Guards observers. addObserver adds under it, and performSync holds it while handing the
     * collected change notices to each listener.
     */
    Object syncLock;
    /**
     * Current push batch filled by pushLocalChanges. It never holds more than five items because
     * loading stops once the count reaches five. It is allocated on the first push and emptied
     * when a run ends cancelled.
     */
    private DataSetList pendingItems;
    /**
     * Only consulted during a pull. When it is present and not throttled, a referenced local row
     * keeps its own content over the server copy.
     */
    SyncThrottle throttle;
    /**
     * Set to 0 at the start of a run that has a log row, to 1036 after a cancel, or to the
     * connection state when a pull ends with a non-zero state.
     */
    int lastErrorCode;
    /**
     * Events queued by recordSyncEvent during a run. The list is created on the first event,
     * written to __3b_sync_log_info__ at the end of performSync and then set to null.
     */
    private SortableList<SyncTicket> pendingLogEvents;
    /**
     * True only while the queued events are being written. Events raised during that write are
     * still logged, but they are not appended to the list being drained.
     */
    private boolean isFlushingLog;
    /**
     * Number of server updates announced when the current sync began; it is the denominator of
     * pull progress.
     */
    private long initialUpdateCount;
    /**
     * Counts down once per counted pulled record. A non-zero value makes the next performSync
     * continue the same sync and reuse its log row instead of opening a new one.
     */
    long remainingUpdates;
    /**
     * Keeps the push loop in performSync running. pushLocalChanges clears it when no more dirty
     * rows are left, and errors, stop requests and empty batches clear it too.
     */
    private boolean pushLoopActive;
    /**
     * Dirty rows to push in this run, taken from countDirtyItems. It shrinks when a dirty entry
     * turns out to point at a row that no longer loads, and it is the denominator of push
     * progress.
     */
    private long pushTotal;
    /**
     * Change notices for listeners, keyed by managedDataSetName. notifyItemChange builds it during
     * the pull, and it is set to null after delivery.
     */
    private DefaultValueMap<String, TypedList<SyncTaskDescriptor>> pendingNotifications;
    /**
     * Holds "managed_" followed by the data set identifier, e.g. "managed_orders" for a file named
     * orders.sqlite.
     */
    OTString managedDataSetName;
    private int instanceId;
    /**
     * Syncable id of the last server delete seen. A repeated delete record for the same item is
     * counted against remainingUpdates only once.
     */
    private long lastSyncableItemId;
    /**
     * Read in the push loop and at the end of performSync. When set, it ends pushing after the
     * current batch and lets the finish notification go out even with updates pending.
     */
    boolean isStopRequested;
    /**
     * Set when a run ends with its cancel token set, and cleared at the start of each performSync.
     */
    private boolean cancelledFlag;
    // share of the overall progress taken by pulling and by pushing, in percent
    private double pullPercentBase;
    private double pushPercentBase;
    /**
     * Holds -1 when no sync is open and 0 when the database was closed at the start of a sync.
     * Otherwise it is the row id of the __3a_sync_log__ entry that events and the final state are
     * written against.
     */
    private long syncLogId;
    /**
     * Last sequence number stored locally, -1 until loaded. It is sent on attach and compared with
     * the server's number to decide whether pulling has caught up.
     */
    public long lastSequenceNumber;
    /**
     * Optional hook: each pulled record is passed to attach, and each item queued for push is
     * passed to detach.
     */
    public RecordObserver itemListener;
    private Placeholder syncState;
    public SyncTableStore databaseHolder;
    private OTString dataSetIdentifier;
    /**
     * Listeners kept in a WeakList. Delivery walks the snapshot returned by toStrongList.
     */
    WeakList<StatementResultListener> observers;
    /**
     * Prepared statements shared with restoreParentItems during one pull iteration. pullFromServer
     * creates them for each record and disposes them in its finally blocks.
     */
    private IQueryResult pendingOrderingQuery;
    private IQueryResult dependencyQuery;
    private IQueryResult syncableItemQuery;

    public SyncClient() {
        this.syncLock = new Object();
        this.pendingItems = null;
        this.throttle = null;
        this.lastErrorCode = 0;
        this.pendingLogEvents = null;
        this.isFlushingLog = false;
        this.initialUpdateCount = 0L;
        this.remainingUpdates = 0L;
        this.pushLoopActive = false;
        this.pushTotal = 0L;
        this.pendingNotifications = null;
        this.managedDataSetName = null;
        // Pre-increment, so ids start at 1 and each later instance gets the next number.
        this.instanceId = ++SyncClient.instanceCount;
        this.lastSyncableItemId = 0L;
        this.isStopRequested = false;
        this.cancelledFlag = false;
        this.pullPercentBase = 0.0;
        this.pushPercentBase = 0.0;
        this.syncLogId = -1L;
        this.lastSequenceNumber = -1L;
        this.itemListener = null;
        this.syncState = new Placeholder();
        this.databaseHolder = new SyncTableStore();
        this.dataSetIdentifier = null;
        this.observers = new WeakList<StatementResultListener>(StatementResultListener.class);
    }

    /**
     * Unregisters this client as status logger so the database stops calling back into it.
     */
    @Override
    protected void finalize() {
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        if (database != null) {
            database.removeStatusLogger(this);
        }
    }

    /**
     * Binds the client to a database file. A null file returns false; otherwise the result of
     * schema initialization is returned. Any previous database is unregistered first and the names
     * are rebuilt from the file name. Only when initialization succeeds is the stored sequence
     * number reloaded and this client registered as status logger on the new database.
     */
    public final boolean attachDatabase(final FileEntry databaseFile, final int databaseVersion) {
        if (databaseFile == null) {
            return false;
        }
        boolean initializeSchema = false;
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        if (database != null) {
            database.removeStatusLogger(this);
        }
        this.dataSetIdentifier = null;
        // The identifier is assigned inside the argument list, so "orders.sqlite" yields
        // identifier "orders" and managed name "managed_orders" before the schema is touched.
        this.managedDataSetName = OTString.format("managed_%1$s", new Object[] { (this.dataSetIdentifier = getDatabaseName(databaseFile)).value });
        initializeSchema = this.databaseHolder.initializeSchema(databaseFile, databaseVersion);
        if (initializeSchema) {
            this.loadSequenceNumber();
        }
        final SqliteDatabase database2 = this.databaseHolder.getDatabase();
        if (initializeSchema && database2 != null) {
            database2.addStatusLogger(this);
        }
        return initializeSchema;
    }

    public final SqliteDatabase getDatabaseHandle() {
        if (this.databaseHolder != null) {
            return this.databaseHolder.getDatabase();
        }
        return null;
    }

    /**
     * True when databaseHolder has a process ordering for the table, false when there is no
     * holder.
     */
    public final boolean isTableManaged(final String s) {
        return this.databaseHolder != null && this.databaseHolder.hasProcessOrdering(s);
    }

    /**
     * Runs one sync pass and returns whether it succeeded. A pass opens a new sync only when no
     * updates remain from the previous call. It then attaches the connection, checks access and
     * the server flags, pulls, and pushes only once the pull has reached the server's sequence
     * number. Each outcome is written into the sync log row, and every path ends by writing queued
     * events and delivering change notices.
     */
    public final boolean performSync(final DatabaseConnection databaseConnection, final CancelToken requestOptions) {
        this.cancelledFlag = false;
        final otLogger logger = otLogger.Instance();
        boolean success = true;
        logger.LogInfo(OTString.format("Entering sync for managed data set %1$s", new Object[] { this.managedDataSetName.value }));
        boolean isNewSync;
        // A zero remainder means the previous sync finished, so a log row is opened and listeners
        // are told a new sync started. Otherwise this pass continues the earlier sync and reuses
        // its syncLogId.
        if (this.remainingUpdates == 0L) {
            otNotificationCenter.Instance().PostNotification(this, "ManagedDataSyncClientStartedNewSync");
            final SqliteDatabase database = this.databaseHolder.getDatabase();
            if (database.isOpen()) {
                // The inserted row id becomes syncLogId. A closed database leaves it at 0, which
                // skips the attach and ends the pass with the 'Unable to begin database
                // transaction' failure.
                this.syncLogId = database.insertRow("__3a_sync_log__", (DefaultValueMap) null);
            }
            else {
                this.syncLogId = 0L;
            }
            database.checkpointWal();
            isNewSync = true;
        }
        else {
            isNewSync = false;
        }
        // The connection is flushed and closed before attaching only when a log row exists.
        if (this.syncLogId > 0L) {
            this.lastErrorCode = 0;
            databaseConnection.flush();
            databaseConnection.close();
        }
        // Breaking out of syncFailed falls through to setting success to false. Breaking out of
        // syncDone skips that and keeps the success value already computed.
        syncDone: {
            syncFailed: {
                // Attach sends the local sequence number. On failure, the connection state picks
                // the logged message, the row is marked failed and the pull counters are reset, so
                // the next call starts a new sync.
                if (this.syncLogId > 0L && !databaseConnection.attach(this.lastSequenceNumber, false)) {
                    if (databaseConnection.getState() == 22) {
                        this.LogSyncEvent(22L, true, "No Internet Connection.");
                    }
                    else if (databaseConnection.getState() == 10) {
                        this.LogSyncEvent(10L, true, "Cannot Access Sync Server.");
                    }
                    else if (databaseConnection.getState() == 27) {
                        this.LogSyncEvent(27L, true, "Invalid user login credentials.");
                    }
                    else {
                        this.LogSyncEvent(databaseConnection.getState(), true, "Unknown error querying server for status");
                    }
                    this.markSyncLogResult("failed");
                    this.remainingUpdates = 0L;
                    this.initialUpdateCount = 0L;
                }
                else {
                    // A getMode above 4 is logged as an available app update and disables sync.
                    // ManagedDataStoreManager must also allow access before anything is pulled.
                    if (this.syncLogId > 0L && databaseConnection.getMode() <= 4) {
                        if (ManagedDataStoreManager.getInstance().isAccessAllowed(databaseConnection)) {
                            final long serverSequenceNumber = databaseConnection.getTimestamp();
                            if (isNewSync) {
                                // Progress weights are fixed once per sync. With 30 updates and 10
                                // dirty rows the total is 40, giving 75 percent to pulling and 25
                                // to pushing; with nothing to do, both stay 0.
                                this.remainingUpdates = this.initialUpdateCount = databaseConnection.getHandle();
                                final int dirtyCount = (int) this.countDirtyItems();
                                final long updateCount = this.initialUpdateCount;
                                final double total = dirtyCount + updateCount;
                                this.pullPercentBase = 0.0;
                                this.pushPercentBase = 0.0;
                                if (total > 0.0) {
                                    this.pullPercentBase = updateCount / total * 100.0;
                                    this.pushPercentBase = dirtyCount / total * 100.0;
                                }
                            }
                            boolean locked;
                            // These flag values only choose the logged message and whether the
                            // result is recorded as locked. Pulling goes ahead solely for flag
                            // 12289.
                            if (databaseConnection.getFlags() == 12303) {
                                this.LogSyncEvent(12303L, true, "Unknown Sync Server Status");
                                locked = false;
                            }
                            else if (databaseConnection.getFlags() == 12298) {
                                this.LogSyncEvent(12298L, true, "Sync Server Down for Maintenance");
                                locked = false;
                            }
                            else if (databaseConnection.getFlags() == 12299) {
                                this.LogSyncEvent(12299L, true, "Sync In Progress On Another Device");
                                locked = true;
                            }
                            else {
                                locked = false;
                            }
                            String result;
                            // Pulling requires no cancel, flag 12289 and a server sequence number
                            // other than -1.
                            if (!requestOptions.cancelled.get() && databaseConnection.getFlags() == 12289 && serverSequenceNumber != -1L) {
                                if (this.pullFromServer(databaseConnection, requestOptions)) {
                                    // Pushing starts only once the pull has brought
                                    // lastSequenceNumber up to the server's number. Otherwise the
                                    // pass ends successfully with updates still pending, and the
                                    // next call resumes pulling.
                                    if (serverSequenceNumber <= this.lastSequenceNumber) {
                                        // With 0 dirty rows the loop is skipped and pushed equals
                                        // pushTotal, so progress jumps to 100. A -1 from a failed
                                        // count also skips the loop, but it then differs from
                                        // pushed, which is reported as items remaining and fails
                                        // the push.
                                        this.pushLoopActive = (this.pushTotal = this.countDirtyItems()) > 0L;
                                        boolean pushFailed = false;
                                        int pushedCount = 0;
                                        boolean sessionClosed = false;
                                        while (this.pushLoopActive) {
                                            // Each round loads a fresh batch. The round is
                                            // skipped, and the loop ends, once pushing failed, the
                                            // run was cancelled or pushLocalChanges found nothing.
                                            if (!pushFailed && !requestOptions.cancelled.get() && this.pushLocalChanges(requestOptions)) {
                                                final int batchSize = this.pendingItems.getCount();
                                                // Progress at the start of a batch: with bases 75
                                                // and 25, 4 of 10 pushed gives 75 + 0.4 × 25 = 85.
                                                final IntValue batchProgress = new IntValue((int) (this.pullPercentBase + (double) pushedCount / this.pushTotal * this.pushPercentBase));
                                                SyncManager.getInstance().updateProgress(batchProgress, this);
                                                for (int i = 0; !pushFailed && !requestOptions.cancelled.get() && i < batchSize; i++) {
                                                    final DataSetDescriptor localItem = this.pendingItems.getItem(i);
                                                    // The item that would bring the count to pushTotal
                                                    // is marked last when it is handed to findRecord.
                                                    final boolean isLast = pushedCount == this.pushTotal - 1L;
                                                    // An item flagged as deleted (serverTime 1) that
                                                    // still has rows referring to it is sent as not
                                                    // deleted.
                                                    if (localItem.getServerTime() == 1L && !this.hasNoDependents(localItem)) {
                                                        localItem.setServerTime(0L);
                                                    }
                                                    final ComparableObject response = databaseConnection.findRecord(localItem, isLast);
                                                    final DataSetDescriptor serverItem = ComparableObject.asType(response, DataSetDescriptor.class);
                                                    if (serverItem != null) {
                                                        // The server's reply must pass the table-version
                                                        // check, which may upgrade the local table. It must
                                                        // also come with connection state 0, carry a
                                                        // syncable id and have a higher revision than the
                                                        // item sent; only then is it counted and stored.
                                                        if (this.validateTableVersion(databaseConnection, serverItem)) {
                                                            // With state 0 but no syncable id in the reply,
                                                            // neither branch runs, so the item is not counted
                                                            // and pushFailed stays false.
                                                            if (databaseConnection.getState() == 0 && serverItem.getLastModified() != -1L) {
                                                                if (serverItem.getRevision() > localItem.getRevision()) {
                                                                    pushedCount++;
                                                                    final SqliteDatabase database = this.databaseHolder.getDatabase();
                                                                    final boolean open = database.isOpen();
                                                                    // Deleting on the server removes the local syncable
                                                                    // entry and its row. Otherwise the local reference
                                                                    // is released and updateDeleted receives the
                                                                    // server's serverTime. The sequence number is stored
                                                                    // only when it is exactly one past the current
                                                                    // value.
                                                                    if (open && this.processItemConflict(serverItem)) {
                                                                        if (serverItem.getServerTime() == 1L) {
                                                                            this.deleteSyncableItem(serverItem.getLastModified());
                                                                        }
                                                                        else {
                                                                            this.databaseHolder.decrementReference(serverItem.getId(), serverItem.getName());
                                                                            this.databaseHolder.updateDeleted(serverItem.getLastModified(), (int) serverItem.getServerTime(), false);
                                                                        }
                                                                        this.updateSequenceNumber(serverItem.getRevision(), false);
                                                                    }
                                                                    else {
                                                                        if (!open) {
                                                                            this.LogSyncEvent(4111L, true, "Failed to begin transaction");
                                                                        }
                                                                        else {
                                                                            this.LogSyncEvent(4111L, true, "Failed to set item syncId and sequence number");
                                                                        }
                                                                        pushFailed = true;
                                                                    }
                                                                    database.checkpointWal();
                                                                }
                                                                else {
                                                                    this.LogSyncEvent(4101L, true, "Invalid Syncable Encountered");
                                                                    this.pushLoopActive = false;
                                                                    pushFailed = true;
                                                                }
                                                            }
                                                            else if (databaseConnection.getState() != 0) {
                                                                this.reportServerError(databaseConnection.getState());
                                                                this.pushLoopActive = false;
                                                                pushFailed = true;
                                                            }
                                                        }
                                                        else {
                                                            this.LogSyncEvent(4107L, true, "Invalid Sync Table Version. Upgrade Failed.");
                                                            pushFailed = true;
                                                        }
                                                        if (!pushFailed) {
                                                            final IntValue itemProgress = new IntValue((int) (this.pullPercentBase + (double) pushedCount / this.pushTotal * this.pushPercentBase));
                                                            SyncManager.getInstance().updateProgress(itemProgress, this);
                                                        }
                                                        // Checked even after a failure; it only adds a
                                                        // non-error event naming the item.
                                                        if (serverItem.getBooleanFlag("SequenceNumberMismatchException")) {
                                                            this.LogSyncEvent(4110L, false, String.format("Invalid Sequence Number encountered. Fixed in place for item %1$s::%2$d::%3$d.", new Object[] { serverItem.getName(), serverItem.getLastModified(), serverItem.getId() }));
                                                        }
                                                        // Remembers whether the item just sent was marked
                                                        // last.
                                                        sessionClosed = isLast;
                                                    }
                                                    else {
                                                        // A reply that is a MappingPair is logged with its
                                                        // display text, and anything else as an invalid
                                                        // response. Both end the push.
                                                        if (response instanceof MappingPair) {
                                                            this.recordSyncEvent(4103L, true, ((MappingPair) response).toDisplayString());
                                                            this.pushLoopActive = false;
                                                        }
                                                        else {
                                                            this.LogSyncEvent(4102L, true, "Invalid Server Response");
                                                            this.pushLoopActive = false;
                                                        }
                                                        pushFailed = true;
                                                    }
                                                    if (pushFailed) {
                                                        otLogger.Instance().LogWarning(String.format("Sync breaking out of push loop on error - %1$d of %2$d pushed", new Object[] { i, batchSize }));
                                                    }
                                                    else if (requestOptions.cancelled.get()) {
                                                        otLogger.Instance().LogInfo(String.format("Sync breaking out of push loop on cancel - %1$d of %2$d pushed", new Object[] { i, batchSize }));
                                                    }
                                                }
                                                // A stop request lets the current batch finish but
                                                // prevents another one.
                                                if (this.isStopRequested) {
                                                    this.pushLoopActive = false;
                                                }
                                                continue;
                                            }
                                            // Reached when pushing had failed, the run was
                                            // cancelled or no batch could be loaded.
                                            this.pushLoopActive = false;
                                            sessionClosed = databaseConnection.isOpen();
                                        }
                                        if (!pushFailed) {
                                            if (pushedCount > 0) {
                                                final MutableString columnExpression = new MutableString("Successfully pushed ");
                                                columnExpression.appendInt(pushedCount);
                                                if (pushedCount == 1) {
                                                    columnExpression.appendString(" item ");
                                                }
                                                else {
                                                    columnExpression.appendString(" items ");
                                                }
                                                columnExpression.appendString("to the server");
                                                this.recordSyncEvent(45059L, false, columnExpression.ToOTString());
                                            }
                                            else {
                                                this.recordSyncEvent(45059L, false, new OTString("Nothing new to push to the server"));
                                            }
                                            // Every counted item must be pushed. Pushing 10 of 10
                                            // reports 100 percent, while stopping at 7 of 10 logs
                                            // '3 items remain' and turns the run into a failure.
                                            final long pushed = pushedCount;
                                            if (pushed == this.pushTotal) {
                                                final IntValue doneProgress = new IntValue(100);
                                                SyncManager.getInstance().updateProgress(doneProgress, this);
                                            }
                                            else if (!this.pushLoopActive) {
                                                final MutableString columnExpression2 = new MutableString();
                                                final long remainingCount = this.pushTotal - pushed;
                                                columnExpression2.appendLong(remainingCount);
                                                if (remainingCount == 1L) {
                                                    columnExpression2.appendString(" item remains ");
                                                }
                                                else {
                                                    columnExpression2.appendString(" items remain ");
                                                }
                                                columnExpression2.appendString("to be pushed. Something went wrong.");
                                                this.recordSyncEvent(4109L, true, columnExpression2.ToOTString());
                                                pushFailed = true;
                                            }
                                        }
                                        if (pushFailed) {
                                            this.pushLoopActive = false;
                                        }
                                        if (!this.pushLoopActive && !sessionClosed) {
                                            databaseConnection.isOpen();
                                        }
                                        // Reset so the next run recounts from the database.
                                        this.pushTotal = 0L;
                                        success = !pushFailed;
                                    }
                                }
                                else {
                                    success = false;
                                }
                                // A cancel seen after the pull is logged as an error and bypasses
                                // the counter reset, so remainingUpdates keeps its value.
                                if (requestOptions.cancelled.get()) {
                                    this.LogSyncEvent(1036L, true, "Sync Safely Interrupted.");
                                    this.markSyncLogResult("cancelled");
                                    this.lastErrorCode = 1036;
                                    break syncFailed;
                                }
                                // The log row is marked success, and orderings refreshed, only
                                // when no updates remain. A positive remainder leaves the row open
                                // for the next call, and a negative one is only warned about.
                                if (success) {
                                    final long remaining = this.remainingUpdates;
                                    if (remaining == 0L) {
                                        this.markSyncLogResult("success");
                                        this.databaseHolder.refreshOrderingDirty();
                                    }
                                    else if (remaining < 0L) {
                                        otLogger.Instance().LogWarning(String.format("Unexpected number of updates remaining for sync: %d", new Object[] { this.remainingUpdates }));
                                    }
                                    break syncDone;
                                }
                                // A failed pull or push marks the row failed; the counters are
                                // reset below.
                                result = "failed";
                                this.markSyncLogResult(result);
                            }
                            else if (requestOptions.cancelled.get()) {
                                // A cancel before pulling is logged as a non-error event and the
                                // row is marked cancelled.
                                this.LogSyncEvent(1036L, false, "Sync Safely Interrupted.");
                                this.markSyncLogResult("cancelled");
                                this.lastErrorCode = 1036;
                                success = false;
                            }
                            else {
                                // The flag logged as a sync in progress on another device records
                                // 'locked', which getLastSyncStatus reports as 2. Any other flag
                                // records 'failed'.
                                if (locked) {
                                    result = "locked";
                                    success = false;
                                }
                                else {
                                    success = false;
                                    result = "failed";
                                }
                                this.markSyncLogResult(result);
                            }
                            // Every path reaching this point clears the pull counters, so the next
                            // call starts a new sync.
                            this.remainingUpdates = 0L;
                            this.initialUpdateCount = 0L;
                            break syncDone;
                        }
                        // Reached when the store check fails. The failure mark and counter reset
                        // below are shared with the two other pre-pull failures.
                        this.LogSyncEvent(2063L, true, "Invalid Customer Store.");
                    }
                    else if (this.syncLogId <= 0L) {
                        this.LogSyncEvent(4111L, true, "Unable to begin database transaction");
                    }
                    else {
                        this.LogSyncEvent(12304L, true, "App Update Available. Sync Disabled");
                    }
                    this.markSyncLogResult("failed");
                    this.remainingUpdates = 0L;
                    this.initialUpdateCount = 0L;
                }
            }
            success = false;
        }
        // While this flag is set, recordSyncEvent does not queue, so the set of events written
        // here cannot grow.
        this.isFlushingLog = true;
        final SqliteDatabase logDatabase = this.databaseHolder.getDatabase();
        if (logDatabase != null && this.pendingLogEvents != null) {
            boolean logFailed;
            if (logDatabase.isOpen()) {
                logFailed = false;
                // Events are written oldest first and removed only after a successful insert. The
                // first failed insert or null entry stops the loop, and whatever is left is
                // discarded when the list is set to null below.
                while (!logFailed && this.pendingLogEvents.size() > 0) {
                    final SyncTicket ticket = this.pendingLogEvents.get(0L);
                    if (ticket != null) {
                        final ValueDictionary columnValues = new ValueDictionary();
                        columnValues.putLong("sync_log_id", this.syncLogId);
                        columnValues.putLong("event_is_error", ticket.isFlagged() ? 1L : 0L);
                        columnValues.putLong("event_code", ticket.getTimestamp());
                        columnValues.putString("event_message", ticket.getPayload());
                        columnValues.putLong("event_timestamp", ticket.getUniqueId());
                        if (logDatabase.insertRow("__3b_sync_log_info__", columnValues) != -1L) {
                            this.pendingLogEvents.removeAt(0L);
                            continue;
                        }
                    }
                    logFailed = true;
                }
            }
            else if (this.pendingLogEvents.size() > 0) {
                // With the database closed, any queued event makes the write count as failed.
                logFailed = true;
            }
            else {
                logFailed = false;
            }
            logDatabase.checkpointWal();
            if (logFailed) {
                otLogger.Instance().LogWarning(String.format("Failed to log queued sync log messages"));
            }
        }
        this.pendingLogEvents = null;
        this.isFlushingLog = false;
        // A cancelled run also empties the current push batch.
        if (requestOptions.cancelled.get()) {
            this.cancelledFlag = true;
            final DataSetList items = this.pendingItems;
            if (items != null) {
                items.clear();
            }
        }
        otLogger.Instance().LogInfo("Safely leaving Sync");
        // Listeners get the notice map under syncLock, the lock addObserver takes. They may
        // receive null when nothing changed.
        synchronized (this.syncLock) {
            for (final StatementResultListener syncFilter : this.observers.toStrongList()) {
                syncFilter.setResults(this.pendingNotifications);
            }
        }
        // Both notices are posted after every run, failed ones included. The notice map is then
        // dropped.
        final OTString managedString = new OTString(this.dataSetIdentifier);
        otNotificationCenter.Instance().PostNotification(null, "ManagedDataUpdatedOnOtherThread", managedString);
        otNotificationCenter.Instance().PostNotification(null, "SyncDidFinishOnOtherThread", this.pendingNotifications);
        this.pendingNotifications = null;
        // The finished notification and the reset of syncLogId happen only when the sync is over,
        // cancelled or stopped. A pass that leaves updates pending keeps syncLogId for the next
        // call.
        if (this.remainingUpdates == 0L || requestOptions.cancelled.get() || this.isStopRequested) {
            otNotificationCenter.Instance().PostNotification(this, "ManagedDataSyncClientFinishedSync", managedString);
            this.syncLogId = -1L;
        }
        return success;
    }

    /**
     * Status-logger entry point used by the database. It wraps the text, queues the event like any
     * other and always reports true.
     */
    @Override
    public boolean LogSyncEvent(final long n, final boolean b, final String s) {
        this.recordSyncEvent(n, b, new OTString(s));
        return true;
    }

    /**
     * Errors go to LogError and other events to LogInfo. The event is then queued with its code
     * and error flag for the sync log, unless the queue is being written.
     */
    private boolean recordSyncEvent(final long n, final boolean b, final OTString s) {
        if (b) {
            otLogger.Instance().LogError(String.format("Sync error: %d (%s)", new Object[] { n, s.value }));
        }
        else {
            otLogger.Instance().LogInfo(String.format("Sync event: %d (%s)", new Object[] { n, s.value }));
        }
        if (!this.isFlushingLog && s != null) {
            if (this.pendingLogEvents == null) {
                this.pendingLogEvents = new SortableList<SyncTicket>();
            }
            this.pendingLogEvents.add(new SyncTicket(n, b, s));
        }
        return true;
    }

    /**
     * True when the sync_state of the newest __3a_sync_log__ row (highest id) contains 'success'.
     * It is false when there is no database, no row or any other state.
     */
    public final boolean isLastSyncSuccessful() {
        boolean b = false;
        final OTString format = OTString.format("SELECT %1$s FROM %2$s ORDER BY id DESC LIMIT 1", new Object[] { "sync_state", "__3a_sync_log__" });
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        final IQueryResult queryByRef = database != null ? database.queryByRef(format) : null;
        if (queryByRef != null) {
            try {
                if (queryByRef.canStep()) {
                    final OTString ot = queryByRef.getOTString(0);
                    if (ot != null && ot.containsOption("success", true)) {
                        b = true;
                    }
                }
            } finally {
                queryByRef.Dispose();
            }
        }
        return b;
    }

    /**
     * Maps the newest sync_state to a code, checked in order: null or 'unknown' gives 0, 'success'
     * 5, 'locked' 2, 'cancelled' 3, 'failed' 1 and any other text 4. An empty log gives 4 and a
     * failed query gives 0. Unlike isLastSyncSuccessful, it calls the database without a null
     * check, so a database must be attached.
     */
    public final int getLastSyncStatus() {
        int n = 2;
        final OTString format = OTString.format("SELECT %1$s FROM %2$s ORDER BY id DESC LIMIT 1", new Object[] { "sync_state", "__3a_sync_log__" });
        final IQueryResult queryByRef = this.databaseHolder.getDatabase().queryByRef(format);
        if (queryByRef != null) {
            try {
                if (queryByRef.canStep()) {
                    final OTString ot = queryByRef.getOTString(0);
                    if (ot == null || ot.containsOption("unknown", true)) {
                        n = 0;
                    }
                    else if (ot.containsOption("success", true)) {
                        n = 5;
                    }
                    else if (!ot.containsOption("locked", true)) {
                        if (ot.containsOption("cancelled", true)) {
                            n = 3;
                        }
                        else if (ot.containsOption("failed", true)) {
                            n = 1;
                        }
                        else {
                            n = 4;
                        }
                    }
                }
                else {
                    n = 4;
                }
            } finally {
                queryByRef.Dispose();
            }
        }
        else {
            n = 0;
        }
        return n;
    }

    /**
     * Largest timestamp in the sync log, or 0 when there is no database, the query can't run or no
     * row comes back.
     */
    public final long getLastSyncTimestamp() {
        long lastTimestamp = 0L;
        final OTString format = OTString.format("        SELECT MAX(%1$s)         FROM %2$s     ", new Object[] { "timestamp", "__3a_sync_log__" });
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        final IQueryResult queryByRef = database != null ? database.queryByRef(format) : null;
        if (queryByRef != null) {
            try {
                if (queryByRef.canStep()) {
                    lastTimestamp = queryByRef.getLong(0);
                }
            } finally {
                queryByRef.Dispose();
            }
        }
        return lastTimestamp;
    }

    /**
     * Reloads the local sequence number, then has a separate ManagedDataSyncClient2 for this data
     * set attach with -1. True only when both steps succeed and the two numbers are equal; false
     * when no local number is stored.
     */
    public final boolean isInSync() {
        final boolean loaded = this.loadSequenceNumber();
        boolean b = false;
        if (loaded && this.lastSequenceNumber != -1L) {
            final ManagedDataSyncClient2 serverStatus = new ManagedDataSyncClient2(this.dataSetIdentifier);
            if (serverStatus.attach(-1L, true) && serverStatus.sequenceNumber == this.lastSequenceNumber) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Null listeners are ignored, and duplicates are not checked here.
     */
    public final void addObserver(final StatementResultListener syncFilter) {
        if (syncFilter == null) {
            return;
        }
        synchronized (this.syncLock) {
            this.observers.add(syncFilter);
        }
    }

    /**
     * Counts rows of __1_dirty_items__ whose dirty value is above 0. Returns -1 when the query
     * can't be run or yields no row.
     */
    public final long countDirtyItems() {
        final OTString format = OTString.format("        SELECT COUNT(id)         FROM %1$s         WHERE %2$s > 0     ", new Object[] { "__1_dirty_items__", "dirty" });
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        database.isOpen();
        final IQueryResult queryByRef = database.queryByRef(format.ToOTString());
        long count;
        if (queryByRef != null) {
            try {
                if (queryByRef.canStep()) {
                    count = queryByRef.getLong(0);
                }
                else {
                    count = -1L;
                }
            } finally {
                queryByRef.Dispose();
            }
        }
        else {
            count = -1L;
        }
        database.checkpointWal();
        return count;
    }

    /**
     * Folds instanceId into the data set identifier's hash. Before attachDatabase, it hashes the
     * decimal text of instanceId instead, e.g. "3".
     */
    @Override
    public long GetHash() {
        long hash;
        if (this.dataSetIdentifier != null) {
            hash = this.dataSetIdentifier.GetHash(this.instanceId);
        }
        else {
            final MutableString columnExpression = new MutableString();
            columnExpression.appendLong((long) this.instanceId);
            hash = columnExpression.GetHash();
        }
        return hash;
    }

    /**
     * Queues a change notice under managedDataSetName. The item is reloaded from its table so the
     * notice holds the stored row. Items with a negative id or no name are skipped, as are rows
     * that no longer load. The pull uses 100 before updating a row, 101 after, 102 before deleting
     * and 103 after inserting.
     */
    private void notifyItemChange(final DataSetDescriptor dataSetDescriptor, final int n) {
        if (dataSetDescriptor == null) {
            throw new otArgumentNullException("item");
        }
        final long id = dataSetDescriptor.getId();
        final String key = dataSetDescriptor.getName();
        if (id >= 0L && key != null) {
            if (this.pendingNotifications == null) {
                this.pendingNotifications = new DefaultValueMap<String, TypedList<SyncTaskDescriptor>>(TypedList.class);
            }
            TypedList<SyncTaskDescriptor> sublist = this.pendingNotifications.get(this.managedDataSetName.value);
            if (sublist == null) {
                sublist = new TypedList<SyncTaskDescriptor>(SyncTaskDescriptor.class);
                this.pendingNotifications.put2(this.managedDataSetName.value, sublist);
            }
            final DataSetDescriptor loadItem = this.loadItem(id, key);
            if (loadItem != null) {
                sublist.Append(new SyncTaskDescriptor(n, loadItem));
            }
        }
    }

    /**
     * Applies server records to the local tables. Returns false on any failed step or a non-zero
     * connection state. When hasHandle reports nothing beyond lastSequenceNumber, it only stores
     * the server timestamp as the sequence number. Otherwise records are read until the connection
     * returns null, the run is cancelled or a step fails, and each counted record lowers
     * remainingUpdates and advances progress.
     */
    private boolean pullFromServer(final DatabaseConnection databaseConnection, final CancelToken requestOptions) {
        int pulledCount;
        boolean failed;
        if (databaseConnection.hasHandle(this.lastSequenceNumber)) {
            final SqliteDatabase database = this.databaseHolder.getDatabase();
            final boolean open = database.isOpen();
            if (!open) {
                this.LogSyncEvent(4111L, true, "Unable to begin database transaction");
                failed = true;
            }
            else {
                failed = false;
            }
            pulledCount = 0;
            boolean linked = false;
            while (!requestOptions.cancelled.get() && !failed) {
                final ComparableObject record = databaseConnection.getRecord();
                if (record == null) {
                    break;
                }
                final DataSetDescriptor serverItem = ComparableObject.asType(record, DataSetDescriptor.class);
                if (serverItem == null) {
                    final MappingPair mappingPair = ComparableObject.asType(record, MappingPair.class);
                    if (mappingPair != null) {
                        this.recordSyncEvent(4103L, true, mappingPair.toDisplayString());
                    }
                    else {
                        this.LogSyncEvent(4102L, true, "Invalid Server Item Encountered");
                    }
                    failed = true;
                    continue;
                }
                // Three statements are prepared for each record and parked in fields, so
                // restoreParentItems can bind and reuse them. The nested finally blocks dispose
                // them even on continue, and restoreParentItems checks isValid before using them.
                final IQueryResult orderingQuery = database.rawQuery(String.format("SELECT rowid FROM %1$s WHERE %2$s = ?", new Object[] { "__4_process_orderings__", "table_name" }), null);
                this.pendingOrderingQuery = orderingQuery;
                try {
                    final IQueryResult dependencies = database.queryByRef(OTString.format("        SELECT %1$s, %2$s         FROM %3$s         WHERE %4$s = ?     ", new Object[] { "child_table_name", "parent_referring_column_name", "__5_table_to_table_dependencies__", "process_ordering_id" }));
                    this.dependencyQuery = dependencies;
                    try {
                        final IQueryResult deletedQuery = database.rawQuery(String.format("SELECT %1$s FROM %2$s WHERE rowid = ?", new Object[] { "deleted", "__0_syncable_items__" }), null);
                        this.syncableItemQuery = deletedQuery;
                        try {
                            if (!open || !this.validateTableVersion(databaseConnection, serverItem)) {
                                this.LogSyncEvent(4107L, true, "Invalid Sync Table Version. Upgrade Failed.");
                                failed = true;
                            }
                            else {
                                // The listener sees each record before any of the checks below.
                                if (this.itemListener != null) {
                                    this.itemListener.attach(serverItem);
                                }
                                // Records without ids are logged and skipped without being
                                // counted, so remainingUpdates stays above the number of items
                                // applied.
                                if (serverItem.getLastModified() == -1L || serverItem.getRevision() == -1L) {
                                    this.LogSyncEvent(4101L, true, "Invalid sync unique ID or sequence number encountered");
                                    continue;
                                }
                                boolean counted;
                                // Each record is a delete, an update of an existing local row
                                // found by rowExists on its id, or an insert.
                                if (serverItem.getServerTime() == 1L) {
                                    // deleted on the server
                                    counted = this.lastSyncableItemId != serverItem.getLastModified();
                                    this.lastSyncableItemId = serverItem.getLastModified();
                                    final DataSetDescriptor existingItem = this.loadItemBySyncableId(serverItem.getLastModified(), serverItem.getName());
                                    if (existingItem != null) {
                                        // The local row is deleted only when no rows refer to it.
                                        // Otherwise it stays, updateDeleted is called for its
                                        // syncable id and the server's ids are recorded through
                                        // processItemConflict.
                                        if (this.hasNoDependents(existingItem)) {
                                            this.notifyItemChange(existingItem, 102);
                                            if (!this.deleteSyncableItem(existingItem.getLastModified())) {
                                                failed = true;
                                            }
                                        }
                                        else {
                                            this.databaseHolder.updateDeleted(serverItem.getLastModified(), -1L, true);
                                            this.processItemConflict(serverItem);
                                        }
                                    }
                                }
                                else if (this.databaseHolder.rowExists(serverItem.getId(), serverItem.getName())) {
                                    // A row not yet tied to a syncable id is linked first. linked
                                    // then makes fillContentValues write syncable_item_id as well.
                                    if (!this.databaseHolder.isLinked(serverItem.getLastModified(), serverItem.getId(), serverItem.getName())) {
                                        if (this.insertSyncableItem(serverItem)) {
                                            linked = true;
                                        }
                                        else {
                                            failed = true;
                                        }
                                    }
                                    boolean releaseReference = false;
                                    // For a referenced row, server content replaces the local copy
                                    // unless a LOCAL_WINS override applies or an unthrottled
                                    // throttle is set. The reference is released after the update
                                    // when both copies were equivalent or the server copy won.
                                    if (this.databaseHolder.hasReference(serverItem.getId(), serverItem.getName())) {
                                        final DataSetDescriptor localItem = this.loadItem(serverItem.getId(), serverItem.getName());
                                        if (localItem != null && localItem.isEquivalentTo(serverItem)) {
                                            releaseReference = true;
                                        }
                                        else if (this.hasLocalOverride(serverItem.getId(), serverItem.getName())
                                                || (this.throttle != null && !this.throttle.isThrottled())) {
                                            // the local content wins, only the server's ids are kept
                                            final long revision = serverItem.getRevision();
                                            final long lastModified = serverItem.getLastModified();
                                            serverItem.copyFrom(localItem);
                                            serverItem.setRevision(revision);
                                            serverItem.setLastModified(lastModified);
                                        }
                                        else {
                                            releaseReference = true;
                                        }
                                        if (this.databaseHolder.getCachedRowHash(serverItem.getId(), serverItem.getName()) != 0L) {
                                            this.databaseHolder.updateDeleted(serverItem.getLastModified(), 0L, false);
                                        }
                                    }
                                    if (!failed) {
                                        boolean updated;
                                        // The row write must report exactly one affected row,
                                        // after which the syncable entry's sequence number is
                                        // updated.
                                        if (this.databaseHolder.tableExists(serverItem.getName())) {
                                            this.notifyItemChange(serverItem, 100);
                                            final ValueDictionary columnValues = new ValueDictionary();
                                            this.fillContentValues(columnValues, serverItem, linked);
                                            final ValueList bindArgs = new ValueList();
                                            bindArgs.appendLong(serverItem.getId());
                                            final MutableString columnExpression = new MutableString(" WHERE ");
                                            columnExpression.appendString("id");
                                            columnExpression.appendString("=? ");
                                            if (this.databaseHolder.getDatabase().insertRowWithStatement(serverItem.getName(), columnValues, columnExpression.ToOTString(), bindArgs) == 1L) {
                                                updated = this.updateItemRecord(serverItem);
                                                this.notifyItemChange(serverItem, 101);
                                            }
                                            else {
                                                updated = false;
                                            }
                                        }
                                        else {
                                            updated = false;
                                        }
                                        if (releaseReference) {
                                            this.databaseHolder.decrementReference(serverItem.getId(), serverItem.getName());
                                        }
                                        if (!updated) {
                                            failed = true;
                                        }
                                    }
                                    counted = true;
                                }
                                else {
                                    // A syncable id already tied to another local row has that row
                                    // cleared first and logged, so the new row can take the id.
                                    final long rowIdForItem = this.databaseHolder.getRowIdForItem(serverItem.getLastModified(), serverItem.getName());
                                    if (rowIdForItem != -1L) {
                                        this.deleteSyncableItem(serverItem.getLastModified());
                                        final MutableString columnExpression = new MutableString(256);
                                        columnExpression.appendString("Removed Item with IUID ");
                                        columnExpression.appendLong(rowIdForItem);
                                        columnExpression.appendString(" to make room for item with SUID ");
                                        columnExpression.appendLong(serverItem.getLastModified());
                                        columnExpression.appendString(" and new IUID ");
                                        columnExpression.appendLong(serverItem.getId());
                                        this.recordSyncEvent(40976L, true, columnExpression.ToOTString());
                                    }
                                    // The insert needs restored parents, no failed duplicate
                                    // removal and an existing table. The row is written with the
                                    // server's id and its syncable id, then the syncable entry is
                                    // created.
                                    final boolean parentsRestored = this.restoreParentItems(serverItem);
                                    boolean inserted;
                                    if (parentsRestored && (this.removeDuplicateMapping(serverItem) && this.databaseHolder.tableExists(serverItem.getName()))) {
                                        final ValueDictionary columnValues = new ValueDictionary();
                                        columnValues.putLong("id", serverItem.getId());
                                        this.fillContentValues(columnValues, serverItem, true);
                                        if (this.databaseHolder.getDatabase().insertRow(serverItem.getName(), columnValues) != -1L) {
                                            this.notifyItemChange(serverItem, 103);
                                            inserted = true;
                                        }
                                        else {
                                            inserted = false;
                                        }
                                    }
                                    else {
                                        inserted = false;
                                    }
                                    if (!inserted || !this.insertSyncableItem(serverItem)) {
                                        failed = true;
                                    }
                                    counted = true;
                                }
                                // The sequence number is stored unconditionally, so it follows
                                // each applied record.
                                if (!failed && !this.updateSequenceNumber(serverItem.getRevision(), true)) {
                                    failed = true;
                                }
                                serverItem.clear();
                                if (counted) {
                                    pulledCount++;
                                    this.remainingUpdates -= 1L;
                                }
                            }
                            if (!failed) {
                                // Example: with 30 updates announced and 15 left, progress is (1 −
                                // 15/30) × 75 = 37 after truncation. A remainder of 0 counts as
                                // complete and avoids dividing by a zero initialUpdateCount.
                                final long remaining = this.remainingUpdates;
                                double fraction = 1.0;
                                if (remaining != 0L) {
                                    fraction = 1.0 - (double) remaining / this.initialUpdateCount;
                                }
                                final IntValue progress = new IntValue((int) (fraction * this.pullPercentBase));
                                SyncManager.getInstance().updateProgress(progress, this);
                            }
                            this.syncableItemQuery = null;
                            this.dependencyQuery = null;
                            this.pendingOrderingQuery = null;
                        } finally {
                            if (deletedQuery != null) {
                                deletedQuery.Dispose();
                            }
                        }
                    } finally {
                        if (dependencies != null) {
                            dependencies.Dispose();
                        }
                    }
                } finally {
                    if (orderingQuery != null) {
                        orderingQuery.Dispose();
                    }
                }
            }
            database.checkpointWal();
            databaseConnection.isDirty();
        }
        else {
            // Nothing to pull: a valid server timestamp is stored directly as the sequence number.
            if (databaseConnection.getState() == 0) {
                final long timestamp = databaseConnection.getTimestamp();
                if (timestamp != -1L) {
                    this.updateSequenceNumber(timestamp, true);
                }
            }
            failed = false;
            pulledCount = 0;
        }
        // The summary event is added when something was pulled or the pull did not fail.
        if (pulledCount > 0) {
            final MutableString columnExpression = new MutableString("Successfully pulled ");
            columnExpression.appendInt(pulledCount);
            if (pulledCount == 1) {
                columnExpression.appendString(" item ");
            }
            else {
                columnExpression.appendString(" items ");
            }
            columnExpression.appendString("from the server");
            this.recordSyncEvent(45058L, false, columnExpression.ToOTString());
        }
        else if (!failed) {
            this.recordSyncEvent(45058L, false, new OTString("Nothing new to pull from the server"));
        }
        // A non-zero connection state fails the pull even after every record was applied, and is
        // kept in lastErrorCode.
        if (databaseConnection.getState() != 0) {
            this.reportServerError(databaseConnection.getState());
            this.lastErrorCode = databaseConnection.getState();
            failed = true;
        }
        return !failed;
    }

    /**
     * True when __8_overrides__ has a row for this row id and table whose action contains
     * LOCAL_WINS; such a match is logged at info level. Only the first matching row is examined.
     */
    private boolean hasLocalOverride(final long n, final String s) {
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        boolean b = false;
        if (database != null) {
            database.isOpen();
            final ValueList bindArgs = new ValueList();
            bindArgs.appendLong(n);
            bindArgs.appendString(s);
            final IQueryResult queryStatement = database.queryStatement(OTString.format("                                      SELECT %1$s                                      FROM %2$s                                       WHERE %3$s = ? AND                                       %4$s = ?                                       ", new Object[] { "action", "__8_overrides__", "iuid_pk", "referring_table" }), bindArgs);
            if (queryStatement != null) {
                try {
                    if (queryStatement.canStep() && queryStatement.isValidColumn(0)) {
                        final OTString ot = queryStatement.getOTString(0);
                        if (ot != null && ot.containsOption("LOCAL_WINS", true)) {
                            final OTString format = OTString.format("Local Item Overrides Sync Item for item in table %1$s with ID: %2$d", new Object[] { s, n });
                            otLogger.Instance().LogInfo(format);
                            b = true;
                        }
                    }
                } finally {
                    queryStatement.Dispose();
                }
            }
            database.checkpointWal();
        }
        return b;
    }

    /**
     * Stores an override action for one row of a table. The key is a 64-bit hash of the table name
     * seeded with the hash of the row id, so marking the same row and table again updates the
     * existing entry. Returns true when one row was updated or the insert succeeded and logs a
     * warning otherwise; without a database it returns false silently.
     */
    public final boolean markLocalOverride(final long lng, final String s, final String s2) {
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        boolean b2 = false;
        if (database != null) {
            final long hash = Hash64.hash(s, Hash64.hash(lng, 0L));
            if (database.isOpen()) {
                final ValueList bindArgs = new ValueList();
                bindArgs.appendLong(hash);
                final IQueryResult queryStatement = database.queryStatement(OTString.format("                                      SELECT *                                      FROM %1$s                                       WHERE %2$s = ?                                       ", new Object[] { "__8_overrides__", "id" }), bindArgs);
                try {
                    if (queryStatement != null && queryStatement.canStep()) {
                        final ValueDictionary columnValues = new ValueDictionary();
                        columnValues.putLong("iuid_pk", lng);
                        columnValues.putText("referring_table", s);
                        columnValues.putText("action", s2);
                        final MutableString columnExpression = new MutableString(" WHERE ");
                        columnExpression.appendString("id");
                        columnExpression.appendString(" = ? ");
                        b2 = database.insertRowWithStatement("__8_overrides__", columnValues, columnExpression.ToOTString(), bindArgs) == 1L;
                    }
                    else {
                        final ValueDictionary columnValues2 = new ValueDictionary();
                        columnValues2.putLong("id", hash);
                        columnValues2.putLong("iuid_pk", lng);
                        columnValues2.putText("referring_table", s);
                        columnValues2.putText("action", s2);
                        b2 = database.insertRow("__8_overrides__", columnValues2) != -1L;
                    }
                }
                finally {
                    if (queryStatement != null) {
                        queryStatement.Dispose();
                    }
                }
            }
            else {
                b2 = false;
            }
            database.checkpointWal();
            if (!b2) {
                otLogger.Instance().LogWarning(String.format("Failed to mark item %d in table '%s' as local override action '%s'", new Object[] { lng, s, s2 }));
            }
        }
        return b2;
    }

    /**
     * True when at least one override row names this table.
     */
    public final boolean hasOverrides(final String s) {
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        boolean b = false;
        if (database != null) {
            database.isOpen();
            final ValueList bindArgs = new ValueList();
            bindArgs.appendString(s);
            final IQueryResult queryStatement = database.queryStatement(OTString.format("                                      SELECT *                                      FROM %1$s                                       WHERE %2$s = ?                                       ", new Object[] { "__8_overrides__", "referring_table" }), bindArgs);
            if (queryStatement != null) {
                try {
                    if (queryStatement.canStep()) {
                        b = true;
                    }
                } finally {
                    queryStatement.Dispose();
                }
            }
            database.checkpointWal();
        }
        return b;
    }

    /**
     * Fills pendingItems with the next batch of dirty rows and returns whether any was loaded.
     * Tables are visited in rowid order of __4_process_orderings__. Each dirty row is loaded from
     * its table, given getRowHash's value as serverTime, passed to itemListener.detach and queued.
     * Each call re-runs the queries from the first table.
     */
    private boolean pushLocalChanges(final CancelToken requestOptions) {
        final DataSetList items = this.pendingItems;
        if (items == null) {
            this.pendingItems = new DataSetList();
        }
        else {
            items.clear();
        }
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        final boolean open = database.isOpen();
        boolean found = false;
        if (!open) {
            database.checkpointWal();
            return false;
        }
        final IQueryResult queryByRef = database.queryByRef(OTString.format("        SELECT %1$s         FROM %2$s         ORDER BY rowid     ", new Object[] { "table_name", "__4_process_orderings__" }));
        if (queryByRef != null) {
            boolean batchFull = false;
            boolean moreDirtyRows = false;
            try {
                while (!batchFull && !requestOptions.cancelled.get() && queryByRef.canStep()) {
                    final OTString tableName = queryByRef.getOTString(0);
                    if (tableName != null) {
                        final ValueList bindArgs = new ValueList();
                        bindArgs.appendOTString(tableName);
                        final IQueryResult queryStatement = database.queryStatement(OTString.format("        SELECT *         FROM %1$s         WHERE %2$s > 0 AND %3$s = ?    ", new Object[] { "__1_dirty_items__", "dirty", "referring_table" }), bindArgs);
                        if (queryStatement != null) {
                            try {
                                // Column 1 holds the row id, column 3 the table name and column 0
                                // the dirty entry's own id.
                                if (queryStatement.isValidColumn(1) && queryStatement.isValidColumn(3)) {
                                    while (!batchFull && queryStatement.canStep()) {
                                        final long itemId = queryStatement.getLong(1);
                                        final OTString referringTable = queryStatement.getOTString(3);
                                        final DataSetDescriptor loadItem = this.loadItem(itemId, referringTable.value);
                                        if (loadItem != null) {
                                            loadItem.setServerTime(this.databaseHolder.getRowHash(itemId, referringTable));
                                            if (this.itemListener != null) {
                                                this.itemListener.detach(loadItem);
                                            }
                                            this.pendingItems.add(loadItem);
                                            found = true;
                                        }
                                        else {
                                            // the item no longer exists, drop its dirty entry
                                            final MutableString columnExpression = new MutableString(1024);
                                            columnExpression.appendString("DELETE FROM ");
                                            columnExpression.appendString("__1_dirty_items__");
                                            columnExpression.appendString(" WHERE ");
                                            columnExpression.appendString("id");
                                            columnExpression.appendString(" == ?");
                                            final ValueList bindArgs2 = new ValueList();
                                            bindArgs2.appendLong(queryStatement.getLong(0));
                                            if (database.executeStatement(columnExpression.ToOTString(), bindArgs2)) {
                                                // A dropped entry no longer counts toward pushTotal,
                                                // so pushed can still equal pushTotal at the end.
                                                this.pushTotal -= 1L;
                                            }
                                        }
                                        // The cap is checked after each row, so a batch never
                                        // exceeds five items.
                                        if (this.pendingItems.getCount() >= 5) {
                                            batchFull = true;
                                        }
                                    }
                                    // When the batch filled, one more step shows whether this
                                    // table still has dirty rows.
                                    if (batchFull) {
                                        moreDirtyRows = queryStatement.canStep();
                                    }
                                }
                            }
                            finally {
                                queryStatement.Dispose();
                            }
                        }
                    }
                }
                // Pushing ends when no table is left and the last batch either was not full or had
                // no rows after it. With tables left, the loop stays active even if those tables
                // hold nothing.
                if (!queryByRef.canStep() && (!batchFull || !moreDirtyRows)) {
                    this.pushLoopActive = false;
                }
            } finally {
                queryByRef.Dispose();
            }
        }
        database.checkpointWal();
        return found;
    }

    /**
     * Picks the message for a connection state and logs it as an error; unlisted states get a
     * generic text.
     */
    private void reportServerError(final int n) {
        if (n == 27) {
            this.LogSyncEvent(n, true, "Invalid Authentication");
        }
        else if (n == 4099) {
            this.LogSyncEvent(n, true, "Server response appears invalid.");
        }
        else if (n == 22) {
            this.LogSyncEvent(n, true, "No Network connection.");
        }
        else if (n == 23) {
            this.LogSyncEvent(n, true, "Sync Server Down.");
        }
        else if (n == 28) {
            this.LogSyncEvent(n, true, "Internal Error With Sync Server: 500.");
        }
        else {
            this.LogSyncEvent(n, true, "Sync Update failed.");
        }
    }

    /**
     * Writes the result text into the sync_state of the syncLogId row; getLastSyncStatus and
     * isLastSyncSuccessful read these strings back. A failed write, including zero rows updated,
     * is only logged.
     */
    private void markSyncLogResult(final String s) {
        final ValueDictionary columnValues = new ValueDictionary();
        columnValues.putText("sync_state", s);
        final MutableString columnExpression = new MutableString(" WHERE ");
        columnExpression.appendString("id");
        columnExpression.appendString(" == ?");
        final ValueList bindArgs = new ValueList();
        bindArgs.appendLong(this.syncLogId);
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        if (!database.isOpen() || database.insertRowWithStatement("__3a_sync_log__", columnValues, columnExpression.ToOTString(), bindArgs) <= 0L) {
            otLogger.Instance().LogError(String.format("Unable to mark sync log with result: '%1$s'", s));
        }
        database.checkpointWal();
    }

    /**
     * Stores n as the sequence number in the row with id 1 of __0_syncable_items__. Unless forced
     * by b, only the next number is written: with 41 stored, 42 is saved, while 44 is ignored and
     * still returns true. lastSequenceNumber changes only when exactly one row was updated;
     * anything else returns false, with an error logged for a negative count.
     */
    private boolean updateSequenceNumber(final long n, boolean b) {
        boolean b2 = false;
        if (b || n == this.lastSequenceNumber + 1L) {
            final ValueDictionary columnValues = new ValueDictionary();
            columnValues.putLong("sequence_number", n);
            final ValueList bindArgs = new ValueList();
            bindArgs.appendLong(1L);
            final MutableString columnExpression = new MutableString(" WHERE ");
            columnExpression.appendString("id");
            columnExpression.appendString("=? ");
            long n2 = -1L;
            final SqliteDatabase database = this.databaseHolder.getDatabase();
            if (database.isOpen()) {
                n2 = database.insertRowWithStatement("__0_syncable_items__", columnValues, columnExpression.ToOTString(), bindArgs);
            }
            database.checkpointWal();
            if (n2 != 1L) {
                if (n2 < 0L) {
                    otLogger.Instance().LogError(String.format("Failed to update cached sequence number to %d", new Object[] { n }));
                }
                return b2;
            }
            this.lastSequenceNumber = n;
        }
        return true;
    }

    /**
     * Reads column 1 of the first row from SyncSqlQueries.syncableItemsQuery into
     * lastSequenceNumber. A false result leaves the cached value unchanged.
     */
    private boolean loadSequenceNumber() {
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        final boolean open = database.isOpen();
        boolean b = false;
        if (open) {
            final IQueryResult queryByRef = database.queryByRef(SyncSqlQueries.syncableItemsQuery());
            if (queryByRef != null) {
                try {
                    if (queryByRef.canStep() && queryByRef.isValidColumn(1)) {
                        this.lastSequenceNumber = queryByRef.getLong(1);
                        b = true;
                    }
                } finally {
                    queryByRef.Dispose();
                }
            }
        }
        database.checkpointWal();
        return b;
    }

    /**
     * Sets the sequence number on the syncable entry whose rowid is the item's syncable id. True
     * only when exactly one row is updated.
     */
    private boolean updateItemRecord(final DataSetDescriptor dataSetDescriptor) {
        final ValueDictionary columnValues = new ValueDictionary();
        columnValues.putLong("sequence_number", dataSetDescriptor.getRevision());
        final ValueList bindArgs = new ValueList();
        bindArgs.appendLong(dataSetDescriptor.getLastModified());
        return this.databaseHolder.getDatabase().insertRowWithTableAndClause("__0_syncable_items__", columnValues, " WHERE rowid = ?", bindArgs) == 1L;
    }

    /**
     * Copies each non-null field as text into columnValues when its name is a column of the item's
     * table and does not match 'id'. With b set, the item's syncable id is added as
     * syncable_item_id. Nothing is added when the table's columns can't be read.
     */
    private void fillContentValues(final ValueDictionary columnValues, final DataSetDescriptor dataSetDescriptor, final boolean b) {
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        PcList<OTString> tableColumns;
        if (database != null) {
            tableColumns = database.getTableColumns(dataSetDescriptor.getName());
        }
        else {
            tableColumns = null;
        }
        if (tableColumns != null) {
            final int fieldCount = dataSetDescriptor.getFieldCount();
            for (int i = 0; i < fieldCount; ++i) {
                final CopyableSyncRecord field = dataSetDescriptor.getField(i);
                if (field != null && !field.isNull()) {
                    final OTString fromString = OTString.fromString(field.getColumnName());
                    if (!fromString.containsOption("id", true) && tableColumns.containsEqual(fromString)) {
                        columnValues.putTextByOTKey(fromString, field.getText());
                    }
                }
            }
            if (b) {
                columnValues.putLong("syncable_item_id", dataSetDescriptor.getLastModified());
            }
        }
    }

    /**
     * Finds the syncable entry linked to the item's row by joining __0_syncable_items__ to the
     * item's table on syncable_item_id. Its id and sequence number go into lastModified and
     * revision. When no linked entry is found, both become -1, which later checks reject as
     * invalid ids.
     */
    private boolean resolveItemIds(final DataSetDescriptor dataSetDescriptor) {
        boolean b = false;
        final IQueryResult rawQuery = this.databaseHolder.getDatabase().rawQuery(String.format("        SELECT %1$s.%2$s, %1$s.%3$s         FROM %1$s, %4$s ON %1$s.%2$s = %4$s.%5$s         WHERE %4$s.%6$s = ?     ", new Object[] { "__0_syncable_items__", "id", "sequence_number", dataSetDescriptor.getName(), "syncable_item_id", "id" }), null);
        if (rawQuery != null) {
            try {
                if (rawQuery.getBindContext().bindInt64(1, dataSetDescriptor.getId()) && rawQuery.canStep() && rawQuery.getColumnCount() == 2) {
                    final long itemId = rawQuery.getLong(0);
                    final long sequenceNumber = rawQuery.getLong(1);
                    dataSetDescriptor.setLastModified(itemId);
                    dataSetDescriptor.setRevision(sequenceNumber);
                    b = true;
                }
            } finally {
                rawQuery.Dispose();
            }
        }
        if (!b) {
            dataSetDescriptor.setLastModified(-1L);
            dataSetDescriptor.setRevision(-1L);
        }
        return b;
    }

    /**
     * Records the server's syncable id and sequence number locally. The existing syncable entry is
     * updated when linked; otherwise one is created and linked. Invalid ids fail with a warning.
     */
    private boolean processItemConflict(final DataSetDescriptor dataSetDescriptor) {
        boolean b = true;
        if (dataSetDescriptor.getLastModified() == -1L || dataSetDescriptor.getRevision() == -1L) {
            b = false;
            otLogger.Instance().LogWarning(String.format("Sync encountered invalid item IDs - unique ID %1$d, sequence number %2$d", new Object[] { dataSetDescriptor.getLastModified(), dataSetDescriptor.getRevision() }));
        }
        else if (this.databaseHolder.isLinked(dataSetDescriptor.getLastModified(), dataSetDescriptor.getId(), dataSetDescriptor.getName())) {
            b = this.updateItemRecord(dataSetDescriptor);
        }
        else if (!this.insertSyncableItem(dataSetDescriptor)) {
            b = false;
        }
        return b;
    }

    /**
     * Creates the __0_syncable_items__ row for an item and writes its id back into the item's
     * syncable_item_id. True only when the insert succeeds and the link update touches exactly one
     * row. Items without a name, row id or syncable id are rejected.
     */
    private boolean insertSyncableItem(final DataSetDescriptor dataSetDescriptor) {
        boolean b = false;
        if (dataSetDescriptor != null && dataSetDescriptor.getName() != null && dataSetDescriptor.getId() != -1L && dataSetDescriptor.getLastModified() != -1L) {
            final ValueDictionary columnValues = new ValueDictionary();
            columnValues.putLong("id", dataSetDescriptor.getLastModified());
            columnValues.putLong("sequence_number", dataSetDescriptor.getRevision());
            columnValues.putText("referring_table", dataSetDescriptor.getName());
            columnValues.putLong("deleted", dataSetDescriptor.getServerTime());
            final SqliteDatabase database = this.databaseHolder.getDatabase();
            if (database.insertRow("__0_syncable_items__", columnValues) != -1L) {
                final ValueDictionary columnValues2 = new ValueDictionary();
                columnValues2.putLong("syncable_item_id", dataSetDescriptor.getLastModified());
                final OTString managedString = new OTString(" WHERE id = ? ");
                final ValueList bindArgs = new ValueList();
                bindArgs.appendLong(dataSetDescriptor.getId());
                if (database.insertRowWithStatement(dataSetDescriptor.getName(), columnValues2, managedString, bindArgs) == 1L) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * Loads a row by rowid into a descriptor named after the table, with id set from n. Every
     * column except id and syncable_item_id becomes a field, and ids are resolved only when the
     * table has more than one column. Returns null for a null table name or a missing row; a row
     * without a linked syncable entry still comes back, with ids of -1.
     */
    private DataSetDescriptor loadItem(final long n, final String s) {
        if (s == null) {
            return null;
        }
        final IQueryResult rawQuery = this.databaseHolder.getDatabase().rawQuery(String.format("SELECT * FROM %1$s WHERE rowid = ?", new Object[] { s }), null);
        if (rawQuery != null) {
            try {
                if (rawQuery.getBindContext().bindInt64(1, n) && rawQuery.canStep()) {
                    final DataSetDescriptor dataSetDescriptor = new DataSetDescriptor();
                    dataSetDescriptor.setName(s);
                    dataSetDescriptor.putLong("id", n);
                    final long columnCount = rawQuery.getColumnCount();
                    if (columnCount > 1L) {
                        for (int i = 0; i < columnCount; ++i) {
                            final String string = rawQuery.getColumnName(i);
                            // The == tests only catch the very same string instance;
                            // StringUtils.equals does the real comparison for names read from the
                            // cursor.
                            if (string != null && string != "id" && !StringUtils.equals(string, "id") && string != "syncable_item_id" && !StringUtils.equals(string, "syncable_item_id")) {
                                copyColumn(i, string, dataSetDescriptor, rawQuery);
                            }
                        }
                        this.resolveItemIds(dataSetDescriptor);
                    }
                    return dataSetDescriptor;
                }
            } finally {
                rawQuery.Dispose();
            }
        }
        return null;
    }

    /**
     * Like loadItem, but finds the row by its syncable_item_id. Here the id column is copied as an
     * ordinary field, and only syncable_item_id is left out.
     */
    private DataSetDescriptor loadItemBySyncableId(final long n, final String s) {
        if (s == null) {
            return null;
        }
        final IQueryResult rawQuery = this.databaseHolder.getDatabase().rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s = ?", new Object[] { s, "syncable_item_id" }), null);
        if (rawQuery != null) {
            try {
                if (rawQuery.getBindContext().bindInt64(1, n) && rawQuery.canStep()) {
                    final DataSetDescriptor dataSetDescriptor = new DataSetDescriptor();
                    dataSetDescriptor.setName(s);
                    final long columnCount = rawQuery.getColumnCount();
                    if (columnCount > 1L) {
                        for (int i = 0; i < columnCount; ++i) {
                            final String string = rawQuery.getColumnName(i);
                            if (string != null && string != "syncable_item_id" && !StringUtils.equals(string, "syncable_item_id")) {
                                copyColumn(i, string, dataSetDescriptor, rawQuery);
                            }
                        }
                        this.resolveItemIds(dataSetDescriptor);
                    }
                    return dataSetDescriptor;
                }
            } finally {
                rawQuery.Dispose();
            }
        }
        return null;
    }

    /**
     * Copies one column by its type code: 1 as long, 2 as double, 3 as string and 5 as null. Any
     * other code adds nothing.
     */
    private static void copyColumn(final int n, final String s, final IParameterSetter parameterSetter, final IQueryResult cursor2) {
        switch (cursor2.getColumnType(n)) {
            case 1: {
                parameterSetter.putLong(s, cursor2.getLong(n));
                break;
            }
            case 2: {
                parameterSetter.putDouble(s, cursor2.getDouble(n));
                break;
            }
            case 3: {
                parameterSetter.putString(s, cursor2.getOTString(n).value);
                break;
            }
            case 5: {
                parameterSetter.putNull(s);
                break;
            }
        }
    }

    /**
     * Finds the dependency whose child_table_name is the item's table. It then counts rows in that
     * ordering's table whose referring column equals the item's local row id. True when the count
     * is 0 or can't be read, and when no dependency is recorded; false only when at least one
     * referring row exists.
     */
    private boolean hasNoDependents(final DataSetDescriptor dataSetDescriptor) {
        final ValueList bindArgs = new ValueList();
        bindArgs.appendString(dataSetDescriptor.getName());
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        boolean noReferences = false;
        boolean b = true;
        final IQueryResult queryStatement = database.queryStatement(OTString.format("        SELECT %1$s, %2$s         FROM %3$s         WHERE rowid = (SELECT %4$s                        FROM %5$s                        WHERE %6$s = ?                         )     ", new Object[] { "id", "table_name", "__4_process_orderings__", "process_ordering_id", "__5_table_to_table_dependencies__", "child_table_name" }), bindArgs);
        if (queryStatement != null) {
            try {
                if (queryStatement.canStep()) {
                    final long orderingId = queryStatement.getLong(0);
                    final OTString tableName = queryStatement.getOTString(1);
                    final ValueList bindArgs2 = new ValueList();
                    bindArgs2.appendLong(orderingId);
                    bindArgs2.appendString(dataSetDescriptor.getName());
                    final IQueryResult queryStatement2 = database.queryStatement(OTString.format("        SELECT %1$s         FROM %2$s         WHERE %3$s = ? AND %4$s = ?     ", new Object[] { "parent_referring_column_name", "__5_table_to_table_dependencies__", "process_ordering_id", "child_table_name" }), bindArgs2);
                    if (queryStatement2 != null) {
                        try {
                            if (queryStatement2.canStep()) {
                                final OTString referringColumnName = queryStatement2.getOTString(0);
                                final MutableString columnExpression = new MutableString();
                                columnExpression.appendString("SELECT COUNT(*) FROM ");
                                columnExpression.appendOtString(tableName);
                                columnExpression.appendString(" WHERE ");
                                columnExpression.appendOtString(referringColumnName);
                                columnExpression.appendString(" = ? ");
                                final ValueList bindArgs3 = new ValueList();
                                bindArgs3.appendLong(this.databaseHolder.getRowIdForItem(dataSetDescriptor.getLastModified(), dataSetDescriptor.getName()));
                                final IQueryResult queryStatement3 = database.queryStatement(columnExpression.ToOTString(), bindArgs3);
                                if (queryStatement3 != null) {
                                    try {
                                        if (!queryStatement3.canStep() || queryStatement3.getLong(0) <= 0L) {
                                            noReferences = true;
                                        }
                                    } finally {
                                        queryStatement3.Dispose();
                                    }
                                }
                                else {
                                    noReferences = true;
                                }
                                b = noReferences;
                            }
                        } finally {
                            queryStatement2.Dispose();
                        }
                    }
                }
            } finally {
                queryStatement.Dispose();
            }
        }
        return b;
    }

    /**
     * Runs before a new row is inserted and walks the dependencies of the row's table through the
     * statements pullFromServer prepared. For each referring column present on the row, it finds
     * the referenced row in child_table_name. If that row's syncable entry is marked deleted (1),
     * it is undeleted and its reference released. Returns false only when such a restore fails;
     * missing statements, orderings, columns or rows are passed over.
     */
    private boolean restoreParentItems(final DataSetDescriptor dataSetDescriptor) {
        final IQueryResult orderingQuery = this.pendingOrderingQuery;
        if (orderingQuery == null || !orderingQuery.isValid()) {
            return true;
        }
        this.pendingOrderingQuery.getBindContext().bindText(1, dataSetDescriptor.getName());
        if (!this.pendingOrderingQuery.canStep()) {
            return true;
        }
        final long orderingId = this.pendingOrderingQuery.getLong(0);
        final IQueryResult dependencies = this.dependencyQuery;
        if (dependencies == null || !dependencies.isValid()) {
            return true;
        }
        this.dependencyQuery.getBindContext().bindInt64(1, orderingId);
        boolean b = true;
        while (this.dependencyQuery.canStep()) {
            final OTString childTableName = this.dependencyQuery.getOTString(0);
            final OTString referringColumnName = this.dependencyQuery.getOTString(1);
            if (childTableName == null || referringColumnName == null) {
                continue;
            }
            final CopyableSyncRecord field = dataSetDescriptor.findField(referringColumnName.value);
            if (field == null) {
                continue;
            }
            // The field value is used as the rowid of the referenced row.
            final long parentId = field.getLong();
            final String s = String.format("SELECT %1$s FROM %2$s WHERE rowid = ?", new Object[] { "syncable_item_id", childTableName.value });
            final SqliteDatabase database = this.databaseHolder.getDatabase();
            final IQueryResult rawQuery = database.rawQuery(s, null);
            if (rawQuery == null) {
                continue;
            }
            try {
                if (rawQuery.getBindContext().bindInt64(1, parentId) && rawQuery.canStep()) {
                    final IQueryResult deletedQuery = this.syncableItemQuery;
                    if (deletedQuery != null && deletedQuery.isValid()) {
                        final long syncableId = rawQuery.getLong(0);
                        this.syncableItemQuery.getBindContext().bindInt64(1, syncableId);
                        // a parent marked as deleted is brought back
                        if (this.syncableItemQuery.canStep() && this.syncableItemQuery.getLong(0) == 1L
                                && (database.insertRowWithTableAndClause("__0_syncable_items__", ValueDictionary.ofLong("deleted", 0L), " WHERE rowid = ? ", ValueList.fromLong(syncableId)) != 1L
                                || !this.databaseHolder.decrementReference(parentId, childTableName.value))) {
                            b = false;
                        }
                    }
                }
            }
            finally {
                rawQuery.Dispose();
            }
        }
        return b;
    }

    /**
     * Applies only to tables listed in __2_mapping_tables__. If the incoming row has exactly two
     * non-id text fields that are real columns, an existing row with the same pair is deleted
     * along with its dirty entries, so the insert does not duplicate it. Example: a row arriving
     * with a=5 and b=9 removes a local row holding a=5 and b=9. Returns false only when that
     * delete fails; no match returns true.
     */
    private boolean removeDuplicateMapping(final DataSetDescriptor dataSetDescriptor) {
        final ValueList bindArgs = new ValueList();
        bindArgs.appendString(dataSetDescriptor.getName());
        final SqliteDatabase database = this.databaseHolder.getDatabase();
        final IQueryResult queryStatement = database.queryStatement(OTString.format("        SELECT *         FROM %1$s         WHERE %2$s = ?     ", new Object[] { "__2_mapping_tables__", "table_name" }), bindArgs);
        boolean b;
        if (queryStatement != null) {
            try {
                if (queryStatement.canStep()) {
                    final MutableString columnExpression = new MutableString("SELECT rowid FROM ");
                    columnExpression.appendString(dataSetDescriptor.getName());
                    columnExpression.appendString(" WHERE ");
                    final PcList<OTString> tableColumns = database.getTableColumns(dataSetDescriptor.getName());
                    final ValueList selectArgs = new ValueList();
                    boolean unknownColumn = false;
                    final int fieldCount = dataSetDescriptor.getFieldCount();
                    int n = 0;
                    for (int i = 0; i < fieldCount; i++) {
                        final CopyableSyncRecord field = dataSetDescriptor.getField(i);
                        if (field != null && field.getColumnName() != null && field.getText() != null && field.getColumnName() != "id"
                                && !StringUtils.equals(field.getColumnName(), "id")) {
                            if (tableColumns == null || !tableColumns.containsEqual(OTString.fromString(field.getColumnName()))) {
                                unknownColumn = true;
                            }
                            if (n > 0) {
                                columnExpression.appendString(" AND ");
                            }
                            columnExpression.appendString(field.getColumnName());
                            columnExpression.appendString(" = ?");
                            selectArgs.appendString(field.getText());
                            n++;
                        }
                    }
                    // With any other number of fields, or a field name that isn't a column, no
                    // lookup is done.
                    if (n == 2 && !unknownColumn) {
                        final IQueryResult queryByRef = database.queryStatement(columnExpression.ToOTString(), selectArgs);
                        if (queryByRef != null) {
                            try {
                                if (queryByRef.canStep() && queryByRef.isValidColumn(0)) {
                                    final long rowId = queryByRef.getLong(0);
                                    final MutableString columnExpression2 = new MutableString("DELETE FROM ");
                                    columnExpression2.appendString(dataSetDescriptor.getName());
                                    columnExpression2.appendString(" WHERE rowid = ?");
                                    final ValueList bindArgs2 = new ValueList();
                                    bindArgs2.appendLong(rowId);
                                    b = !database.executeStatement(columnExpression2.ToOTString(), bindArgs2);
                                    if (!b) {
                                        final MutableString columnExpression3 = new MutableString("DELETE FROM ");
                                        columnExpression3.appendString("__1_dirty_items__");
                                        columnExpression3.appendString(" WHERE ");
                                        columnExpression3.appendString("iuid_fk");
                                        columnExpression3.appendString(" == ? AND ");
                                        columnExpression3.appendString("referring_table");
                                        columnExpression3.appendString(" == ? ");
                                        final ValueList bindArgs3 = new ValueList();
                                        bindArgs3.appendLong(rowId);
                                        bindArgs3.appendString(dataSetDescriptor.getName());
                                        database.executeStatement(columnExpression3.ToOTString(), bindArgs3);
                                    }
                                }
                                else {
                                    b = false;
                                }
                            } finally {
                                queryByRef.Dispose();
                            }
                        }
                        else {
                            b = false;
                        }
                    }
                    else {
                        b = false;
                    }
                }
                else {
                    b = false;
                }
            } finally {
                queryStatement.Dispose();
            }
        }
        else {
            b = false;
        }
        return !b;
    }

    /**
     * Accepts the item when the local table exists at the version carried in getStatus. When the
     * local version is lower or the table is missing, the server's upgrade scripts from that
     * version are applied in order. Each script is split on ';' and every part is run; the version
     * moves to the script's rank only when all parts ran. Example: local 2, item 4, scripts ranked
     * 3 and 4 are accepted after the second. A higher local version fails, and every failure logs
     * 4104.
     */
    private boolean validateTableVersion(final DatabaseConnection databaseConnection, final DataSetDescriptor dataSetDescriptor) {
        boolean b = false;
        if (dataSetDescriptor != null && dataSetDescriptor.getName() != null) {
            final int tableVersion = this.databaseHolder.getTableVersion(dataSetDescriptor.getName());
            if (tableVersion == dataSetDescriptor.getStatus() && this.databaseHolder.tableExists(dataSetDescriptor.getName())) {
                b = true;
            }
            else if (tableVersion < dataSetDescriptor.getStatus() || !this.databaseHolder.tableExists(dataSetDescriptor.getName())) {
                // apply the upgrade scripts the server offers for this table
                final IndexedIterable<RankedText> query = databaseConnection.query(dataSetDescriptor.getName(), tableVersion);
                if (query.Length() > 0) {
                    final int length = query.Length();
                    b = false;
                    for (int k = 0; k < length; k++) {
                        final RankedText entry = query.GetAt(k);
                        if (entry != null) {
                            final OTString text = entry.getText();
                            if (text != null) {
                                final PcList<OTString> statements = text.getEncoding().splitByChar(';');
                                final int statementCount = statements.size();
                                boolean statementFailed = false;
                                for (int l = 0; l < statementCount; l++) {
                                    final OTString statement = statements.getAt(l);
                                    final SqliteDatabase database = this.databaseHolder.getDatabase();
                                    if (statement == null || !database.clearStatement(statement)) {
                                        statementFailed = true;
                                    }
                                }
                                if (!statementFailed) {
                                    this.databaseHolder.setTableVersion(dataSetDescriptor.getName(), entry.getRank());
                                    if (this.databaseHolder.tableExists(dataSetDescriptor.getName()) && dataSetDescriptor.getStatus() == this.databaseHolder.getTableVersion(dataSetDescriptor.getName())) {
                                        b = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!b) {
            final MutableString columnExpression = new MutableString("Invalid Sync Table Encountered: ");
            columnExpression.appendString(dataSetDescriptor.getName());
            columnExpression.appendString(" ");
            columnExpression.appendLong((long) dataSetDescriptor.getStatus());
            this.recordSyncEvent(4104L, true, columnExpression.ToOTString());
        }
        return b;
    }

    /**
     * Deletes only the syncable entry with this id; the item's own row is handled by the caller.
     */
    private boolean purgeItem(final long lng) {
        final ValueList bindArgs = new ValueList();
        bindArgs.appendLong(lng);
        return this.databaseHolder.getDatabase().executeStatement(OTString.format("        DELETE FROM %1$s         WHERE %2$s = ?     ", new Object[] { "__0_syncable_items__", "id" }), bindArgs);
    }

    /**
     * Looks up the table and row behind a syncable id, removes the syncable entry and then the
     * row. The steps short-circuit, so a failed lookup deletes nothing and a failed purge keeps
     * the row.
     */
    private boolean deleteSyncableItem(final long n) {
        final MutableString columnExpression = new MutableString();
        final LongValue objectReference = new LongValue();
        return this.databaseHolder.getReferringTable(n, columnExpression, objectReference) && this.purgeItem(n) && this.databaseHolder.deleteRow(objectReference.getValue(), columnExpression.buffer.toString());
    }

    /**
     * Drops a trailing '.sqlite' of seven characters: 'orders.sqlite' gives 'orders', while
     * 'orders.db' is kept whole. A null file throws.
     */
    private static OTString getDatabaseName(final FileEntry storeCallback) {
        if (storeCallback == null) {
            throw new otArgumentNullException("databaseFile");
        }
        OTString managedString;
        if ((managedString = OTString.fromString(storeCallback.getName())).endsWith(".sqlite")) {
            managedString = managedString.substring(0, managedString.value.length() - 7);
        }
        return new OTString(managedString);
    }
}
