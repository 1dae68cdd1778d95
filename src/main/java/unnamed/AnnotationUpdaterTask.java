/*
 * Runs a background service loop that repairs annotation locations in the managed database, one
 * queued request per pass. Each request is a pair: its start picks the job (0 full pass, 1
 * per-book relocation, 2 changed or single annotations, 3 reset of invalid_recovery), and its end
 * names a book or annotation, with -1 meaning all of them. enqueue puts a request at the front of
 * requestQueue under queueLock, sets isProcessing and wakes the loop waiting on
 * mServiceLoopBeginCondition. The loop pops the head and runs the job, then clears isProcessing
 * and notifies mServiceLoopDoneCondition so that requestStop and RequestPauseAndWait can return.
 * Long jobs poll cancelSignal, which pause, stop and cancel trip under cancelLock, and each pass
 * replaces it with a fresh token.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

/**
 * Shares mLock, mPaused, mCancelationToken and the two loop condition monitors with ServiceTask,
 * and overrides its pause, resume and cancel calls so they also reach the per-pass token.
 */
public final class AnnotationUpdaterTask extends ServiceTask
{
    protected AppData  storage;
    /**
     * Only disable clears this, and nothing here sets it again; once false, canContinue keeps the
     * loop waiting unless the task itself is cancelled.
     */
    protected boolean                   enabled;
    /**
     * Marks that a pass is wanted or running. enqueue, Resume and the tail of the previous pass
     * set it; the end of each pass clears it, and waiters on mServiceLoopDoneCondition block while
     * it is true.
     */
    protected boolean                   isProcessing;
    protected AnnotationLocator         annotationWriter;
    /**
     * Per-pass token that the long loops poll. Each pass replaces it with a new instance, so a
     * cancel only stops the pass that was running when it fired.
     */
    protected CancelToken               cancelSignal;
    /**
     * The request being serviced, or null between passes; enqueue and RequestPause read it under
     * queueLock.
     */
    protected LongPair                  currentRequest;
    /**
     * Pending requests, newest first: enqueue inserts at index 0 and the loop also takes index 0.
     */
    protected SortableList<LongPair>    requestQueue;
    protected Object                    cancelLock = new Object();
    protected Object                    queueLock = new Object();

    /**
     * Builds the writer over the same storage and starts the task enabled but idle, so the loop
     * waits until the first enqueue or Resume with queued work.
     */
    public AnnotationUpdaterTask(AppData storage)
    {
        this.storage = storage;
        this.isProcessing = false;
        this.annotationWriter = new AnnotationLocator(storage);
        this.cancelSignal = new CancelToken();
        this.currentRequest = null;
        this.requestQueue = new SortableList<LongPair>();

        setServiceSyncronizerPriority(2);
        this.enabled = true;
    }

    public final void disable() { this.enabled = false; }

    @Override
    public final boolean canContinue()
    {
        // Returns true once the task itself is cancelled, which lets the wait loop exit so the
        // outer while can test the token and end.
        if (this.mCancelationToken.cancelled.get()) return true;
        if (!super.canContinue()) return false;
        synchronized(this.mLock)
        {
            // Beyond the base check, a pass needs the task enabled and work signalled through
            // isProcessing.
            return this.enabled && this.isProcessing;
        }
    }

    @Override
    public final void RequestPause()
    {
        // Puts the running request back at the queue front so that Resume replays it. The push
        // happens before the cancel, so the request is already queued by the time the loop sees
        // the token tripped.
        synchronized (this.queueLock)
        {
            if (this.currentRequest != null)
            {
                requestQueue.insertAt(this.currentRequest, 0);
            }
        }
        super.RequestPause();
        synchronized (this.cancelLock)
        {
            if (this.cancelSignal != null)
            {
                // Trips the current pass's token so its long loops stop early rather than
                // finishing the pass.
                this.cancelSignal.cancel();
            }
        }
    }

    @Override
    public final void RequestPauseAndWait()
    {
        this.RequestPause();
        try
        {
            // Blocks until the pass that was running clears isProcessing; an interrupt ends the
            // wait silently.
            synchronized (this.mServiceLoopDoneCondition)
            {
                while (this.isProcessing)
                {
                    this.mServiceLoopDoneCondition.wait();
                }
            }
        }
        catch (InterruptedException ex)
        {

        }
    }

    @Override
    public final void Resume()
    {
        boolean newRequests = false;
        // Clears the paused flag first, because the loop tail and enqueue only set isProcessing
        // while mPaused is false.
        synchronized (this.mLock)
        {
            this.mPaused = false;
        }
        synchronized (this.queueLock)
        {
            if (this.requestQueue.size() > 0) newRequests = true;
        }
        // Restarts the loop only when something is queued, including a request pushed back by
        // RequestPause. With an empty queue the loop keeps waiting until the next enqueue.
        if (newRequests) {
            synchronized (this.mServiceLoopBeginCondition)
            {
                this.isProcessing = true;
                this.mServiceLoopBeginCondition.notifyAll();
            }
        }
    }

    @Override
    public final void _doServiceLoop()
    {
        otLogger.Instance().LogInfo(String.format("Background Annotation Updater Started..."));
        
        // Each iteration is one pass over at most one request; the loop ends only when the task's
        // own cancellation token fires.
        while (!this.mCancelationToken.cancelled.get())
        {
            try
            {
                synchronized (this.mServiceLoopBeginCondition)
                {
                    // Waits until canContinue allows a pass; enqueue, Resume and the previous
                    // pass's tail set isProcessing and notify this monitor.
                    while (!canContinue())
                    {
                        this.mServiceLoopBeginCondition.wait();
                    }
                    synchronized (this.cancelLock)
                    {
                        // Gives every pass a fresh token, so a stop aimed at the previous pass
                        // does not cancel this one.
                        this.cancelSignal = null;
                        this.cancelSignal = new CancelToken();
                    }
                }
            }
            catch (InterruptedException ex)
            {
            }
            this.beginServicing();

            synchronized (this.queueLock)
            {
                // Takes the newest request. If the queue is empty, currentRequest stays null and
                // the pass only brackets beginServicing and endServicing.
                if (requestQueue.size() > 0)
                {
                    this.currentRequest = requestQueue.get(0);
                    requestQueue.removeAt(0);
                }
            }

            if (this.currentRequest != null)
            {
                if (this.currentRequest.start == 0)
                {
                    otLogger.Instance().LogInfo(String.format("Annotation Updater Performing Actions..."));
                    // Replaces the token only if it is not already cancelled, so a stop that
                    // arrived since the pass began still ends this pass.
                    synchronized (this.cancelLock)
                    {
                        if (!this.cancelSignal.cancelled.get())
                        {
                            this.cancelSignal = null;
                            this.cancelSignal = new CancelToken();
                        }
                    }

                    // When the stored sequence number is behind, records product timestamps for
                    // each location that has a positive product_id and product_timestamp but no
                    // row in the timestamp tracking table. The tracking column name is resolved
                    // from the data model association between the two tables.
                    if (!this.storage.isSequenceNumberCurrent())
                    {
                        AppData manager = this.storage;
                        DataContext context = manager.GetManagedDataContext();
                        OTString managedTable = AnnotationLocation.getDefaultKey();
                        OTString trackingTable = ProductTimestampRecord.getTableName();
                        String locationTrackingColumn = AppData.createDataModel()
                                .getAssociation(managedTable, trackingTable)
                                .resolveName(managedTable);
                        OTString sql = OTString.format("SELECT id FROM %1$s WHERE %2$s > 0 AND %3$s > 0 AND id NOT IN                                                                  (SELECT %4$s FROM %5$s)",
                            managedTable.value, "product_id", "product_timestamp", locationTrackingColumn, trackingTable.value);
                        RowIdQuery query = new RowIdQuery(managedTable);
                        query.setSourceAndDefault(sql, null);
                        PcList<LongValue> missingLocations = context.queryRows(query, false);
                        if ((missingLocations != null) && (!this.cancelSignal.cancelled.get()))
                        {
                            int missingCount = missingLocations.size();
                            // Checks the token on every row, so a cancel stops midway and leaves
                            // the remaining locations unrecorded.
                            for (int j = 0; (!this.cancelSignal.cancelled.get()) && (j < missingCount); j++)
                            {
                                LongValue row = missingLocations.get(j);
                                if ((row != null) && (row.getValue() > 0))
                                {
                                    AnnotationLocation location = new AnnotationLocation(row.getValue(), manager);
                                    long locationId = location.GetObjectId();
                                    long productTimestamp = location.getInt64AtColumnNamed("product_timestamp");
                                    ProductTimestampRecord.isValidAt(manager, locationId, productTimestamp);
                                }
                            }
                        }
                    }
                    // Runs the one-time fill of missing locations, then marks it done so that
                    // later type 0 passes skip it.
                    if (!AppData.isBcvFixupDone())
                    {
                        fillMissingLocations();
                        AppData.markBcvFixupDone();
                    }

                    DataContext context = this.storage.GetManagedDataContext();
                    // IFNULL treats a missing invalid_recovery as 0, so only unflagged hash-less
                    // locations qualify for deletion.
                    OTString locationQuery = OTString.format("SELECT id FROM %1$s WHERE %2$s IS NULL AND IFNULL(%3$s, 0) = 0 AND annotation_id IN (SELECT DISTINCT annotation_id FROM %1$s WHERE %2$s IS NOT NULL)",
                        AnnotationLocation.getDefaultKey().value, "block_hash", "invalid_recovery");
                    RowIdQuery locQuery = new RowIdQuery(AnnotationLocation.getDefaultKey());
                    locQuery.setSourceAndDefault(locationQuery, null);
                    PcList<LongValue> locationRows = context.queryRows(locQuery, false);
                    for (int k = 0; (locationRows != null) && (k < locationRows.size()); k++)
                    {
                        LongValue row = locationRows.get(k);
                        if ((row) != null)
                        {
                            // Drop hash-less locations of annotations that also have hashed locations
                            otLogger.Instance().LogDebug(String.format("Removing location: %d", Long.valueOf(row.getValue())));
                            context.handleDelete(new AnnotationLocation(row.getValue(), this.storage));
                        }
                    }

                    // The order matters: phrases are fixed and BCV annotations located before
                    // every book is relocated, and only then is the sequence number advanced, so
                    // the next pass's isSequenceNumberCurrent check sees this work as done.
                    fixPhrases();

                    updateBcvAnnotations();
                    this.processAllBooks();
                    this.storage.updateSequenceNumber();

                }
                else if (this.currentRequest.start == 3)
                {
                    // Reset the invalid_recovery flag on all annotations
                    MutableString nullifyQuery = new MutableString();
                    nullifyQuery.appendString("UPDATE ");
                    nullifyQuery.appendString("annotations");
                    nullifyQuery.appendString(" SET ");
                    nullifyQuery.appendString("invalid_recovery");
                    nullifyQuery.appendString(" = NULL");
                    DataContext dc = this.storage.GetManagedDataContext();
                    // Runs the single UPDATE in its own transaction. This path does not poll the
                    // token, and enqueue does not stop a running type 3 request for an incoming
                    // type 0.
                    dc.database.beginTransaction();
                    dc.database.execute(nullifyQuery.ToOTString().value, null);
                    dc.database.endTransaction();
                }
                else if (this.currentRequest.start == 1)
                {
                    //
                    // If the product id is missing (-1), we want to update all books.  Otherwise, just do the one
                    if (this.currentRequest.end == -1)
                    {
                        this.processAllBooks();
                    }
                    else
                    {
                        this.processItem(this.currentRequest.end);
                    }
                }
                else if (this.currentRequest.start == 2)
                {
                    if (this.currentRequest.end == -1)
                    {
                        //
                        // If the annotation id is missing (-1), update every document with annotations changed since the last sequence number
                        //
                        DataContext context = this.storage.GetManagedDataContext();
                        OTString annoTable = Annotation.getAnnotationTableName();
                        long lastSequence = AppData.getSequenceNumber();
                        // Selects the distinct docid of annotations whose syncable item row has a
                        // sequence_number above the bound parameter, whose referring_table names
                        // the annotation table, and whose docid is non-zero and not null.
                        OTString sql = OTString.format("SELECT DISTINCT %1$s.%2$s FROM %3$s,%4$s WHERE                                                                  %5$s.%6$s > ? AND                                                                  %7$s.%8$s == %9$s.id AND                                                                  %10$s.%11$s == \"%12$s\" AND                                                                  (%13$s != 0 AND %14$s IS NOT NULL)",
                                annoTable.value, "docid", annoTable.value, "__0_syncable_items__", "__0_syncable_items__",
                                "sequence_number", annoTable.value, "syncable_item_id", "__0_syncable_items__",
                                "__0_syncable_items__", "referring_table", annoTable.value, "docid", "docid");
                        ValueList list = new ValueList();
                        // The single ? placeholder is bound to the last stored sequence number, so
                        // only annotations changed since then are picked.
                        list.appendLong(lastSequence);
                        RowIdQuery query = new RowIdQuery();
                        query.setSourceAndDefault(sql, list);

                        PcList<LongValue> annotations = context.queryRows(query, false);
                        if ((annotations != null) && (!this.cancelSignal.cancelled.get()))
                        {
                            int size = annotations.size();
                            for (int i = 0; (!cancelSignal.cancelled.get()) && (i < size); i++)
                            {
                                LongValue row = annotations.get(i);
                                if ((row != null) && (row.getValue() > 0))
                                {
                                    // Maps the stored docid to a product id before the library
                                    // lookup; documents without content are skipped.
                                    long docId = BundleProductResolver.resolveProductId(row.getValue());
                                    LibraryDocument doc = otLibrary.getInstance().getDocumentCached(docId);
                                    if ((doc != null) && doc.hasContent()) {
                                        this.processItem(docId);
                                    }
                                }
                            }
                        }
                        // BCV annotations are refreshed even after a cancel, but the sequence
                        // number only advances when the pass was not cancelled, so a cancelled
                        // pass is repeated from the same sequence point.
                        this.updateBcvAnnotations();
                        if (!this.cancelSignal.cancelled.get())
                        {
                            this.storage.updateSequenceNumber();
                        }
                    }
                    else
                    {
                        // A single annotation is relocated in its product's document directly,
                        // without the orphan search that processItem does.
                        long annotationId = this.currentRequest.end;
                        Annotation anno = this.storage.getAnnotation(annotationId);
                        if (anno != null)
                        {
                            long productId = anno.getProductId();
                            otLibrary library = otLibrary.getInstance();
                            LibraryDocument doc = library.getDocumentCached(productId);
                            if (doc != null)
                            {
                                PcList<LongValue> newList = PcList.single(new LongValue(annotationId));
                                updateAnnotations(newList, doc);
                            }
                        }
                    }
                }
                synchronized (this.queueLock)
                {
                    // Cleared under queueLock so that enqueue and RequestPause never see a request
                    // that has already finished.
                    this.currentRequest = null;
                }
            }
            this.endServicing();
            // Wakes requestStop and RequestPauseAndWait, which wait for isProcessing to turn
            // false.
            synchronized (this.mServiceLoopDoneCondition)
            {
                this.isProcessing = false;
                this.mServiceLoopDoneCondition.notifyAll();
            }
            // Requests still queued start the next pass, unless the service is paused (Resume
            // starts them then) or this pass was stopped (the stopping caller's enqueue does).
            boolean morePending;
            synchronized (this.queueLock)
            {
                morePending = this.requestQueue.size() > 0;
            }
            synchronized (this.mServiceLoopBeginCondition)
            {
                synchronized (this.mLock)
                {
                    // Takes the begin condition and then mLock, the same nesting order enqueue
                    // uses.
                    if (morePending && !this.mPaused && !this.cancelSignal.cancelled.get()) this.isProcessing = true;
                }
            }
        }
    }

    /**
     * Adds a request and wakes the loop. Example: with the queue [(1,5),(2,-1)], enqueue (1,5)
     * removes the queued copy and reinserts it at the front, giving [(1,5),(2,-1)]. A request
     * equal to the running one is not queued again, but the loop is still notified, and type 0
     * requests skip the duplicate removal.
     */
    public final void enqueue(LongPair request)
    {
        //
        // A type 0 request stops the current work, unless a type 3 request is running
        //
        if (request.start == 0)
        {
            boolean stopped = false;
            synchronized (this.queueLock)
            {
                if (this.currentRequest != null)
                {
                    stopped = this.currentRequest.start == 3;
                }
            }
            // requestStop blocks this caller until the running pass has ended, so the type 0
            // request is queued only after that.
            if (!stopped) this.requestStop(true);
        }
        
        synchronized (this.queueLock)
        {
            if ((this.currentRequest == null) || (!this.currentRequest.IsEqual(request)))
            {
                if (request.start != 0)
                {
                    //
                    // If we have this task in the queue, remove every copy of it
                    if (this.requestQueue.containsEqual(request))
                    {
                        boolean removed = true;
                        // Restarts the scan after each removal, because removing an item shifts
                        // the indexes of the items after it.
                        while (removed)
                        {
                            removed = false;
                            for (int i = 0; i < this.requestQueue.items.size(); i++)
                            {
                                ComparableObject item = this.requestQueue.items.get(i);
                                if (item.IsEqual(request))
                                {
                                    this.requestQueue.items.remove(item);
                                    removed = true;
                                    break;
                                }
                            }
                        }
                    }
                    //
                    // A request of type -1 replaces all queued requests of the same type
                    else if (request.start == -1L)
                    {
                        // Walks backwards so that removeAt does not shift entries not yet checked;
                        // this is reached only when no equal copy is queued.
                        int idx = this.requestQueue.size();
                        while (idx > 0)
                        {
                            LongPair r = this.requestQueue.get(idx-1);
                            if (request.start == r.start)
                            {
                                this.requestQueue.removeAt(idx-1);
                            }
                            idx--;
                        }
                    }
                }

                // Newest first, so the most recent request is serviced before older ones.
                this.requestQueue.insertAt(request, 0);
            }
        }

        synchronized (this.mServiceLoopBeginCondition)
        {
            // Set before notifying so that canContinue returns true for the waiting loop. While
            // paused it is left for Resume to set.
            synchronized (this.mLock)
            {
                if (!this.mPaused) this.isProcessing = true;
            }
            this.mServiceLoopBeginCondition.notifyAll();
        }
    }

    /**
     * Cancels the current work and blocks until the service loop has finished its pass.
     */
    public final void requestStop(boolean removeOutstanding)
    {
        otLogger.Instance().LogInfo(String.format("Annotation Updater Stop Requested"));
        // Trips the token so the running pass's polling loops exit early. The wait below then
        // lasts until the pass's tail clears isProcessing, and it returns at once if isProcessing
        // is already false.
        synchronized (this.cancelLock)
        {
            if (this.cancelSignal != null)
            {
                this.cancelSignal.cancel();
            }
        }

        try
        {
            synchronized (this.mServiceLoopDoneCondition)
            {
                while (isProcessing)
                {
                    this.mServiceLoopDoneCondition.wait();
                }
            }
        }
        catch (InterruptedException ex)
        {
        }

    }

    /**
     * Attempt to fix up the start_phrase/end_phrase values in the annotation locations and in the annotations.
     */
    private void fixPhrases()
    {
        // Both cursors are disposed in finally blocks, so an exception while stepping still
        // releases them.
        DataContext context = this.storage.GetManagedDataContext();
        // First pass: locations missing a start or end phrase but having both word indexes and a
        // block_hash. Locations flagged in invalid_recovery (above 0) are left out.
        OTString sqlFix = OTString.format("SELECT id FROM %1$s WHERE (%2$s IS NULL OR %3$s IS NULL) AND %4$s IS NOT NULL AND %5$s IS NOT NULL AND %6$s IS NOT NULL AND (%7$s IS NULL OR %8$s = 0)",
                AnnotationLocation.getDefaultKey().value, "start_phrase", "end_phrase", "word_index_begin", "word_index_end", "block_hash",
                "invalid_recovery", "invalid_recovery");
        IQueryResult cursor = context.database.queryCursor(sqlFix);
        try
        {
            while ((cursor != null) && cursor.canStep())
            {
                long locationId = cursor.getLong(0);
                // Passes false to updatePhrases for each location; a failure is logged and the
                // scan moves on to the next location.
                if (AnnotationLocation.updatePhrases(locationId, false) == false)
                {
                    otLogger.Instance().LogError(OTString.format("Failed to set phrase start/end on annotation location %1$d", Long.valueOf(locationId)));
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.Dispose();
            }
        }

        // Second pass: annotations still missing a phrase, whose locations now carry both phrases
        // after the first pass, are refreshed from those locations.
        OTString sql = OTString.format("SELECT id FROM %1$s WHERE (%2$s IS NULL OR %3$s IS NULL) AND id IN (SELECT annotation_id FROM %4$s WHERE %5$s IS NOT NULL AND %6$s IS NOT NULL)",
                Annotation.getAnnotationTableName().value, "start_phrase", "end_phrase", AnnotationLocation.getDefaultKey().value,
                "start_phrase", "end_phrase");
        cursor = context.database.queryCursor(sql);
        try
        {
            while ((cursor != null) && cursor.canStep())
            {
                long annotationId = cursor.getLong(0);
                Annotation annotation = new Annotation(annotationId, this.storage);
                annotation.refreshLocation();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.Dispose();
            }
        }
    }

    /**
     * Refreshes annotations that have neither a document id nor a book_begin value while one of their locations
     * still has a book_begin value.
     */
    private void fillMissingLocations()
    {
        AppData manager = this.storage;
        DataContext context = manager.GetManagedDataContext();
        // Resolves the column of the location table that holds the annotation id; the EXISTS
        // subquery joins on it.
        String targetColumn = manager.GetDataModel().getAssociation(Annotation.getAnnotationTableName(),
                AnnotationLocation.getDefaultKey()).resolveName(Annotation.getAnnotationTableName());

        OTString sql = OTString.format("SELECT id FROM %1$s WHERE %2$s IS NULL AND %3$s IS NULL AND EXISTS (SELECT id FROM %4$s WHERE %5$s = %6$s.id AND %7$s IS NOT NULL)",
                Annotation.getAnnotationTableName().value, "docid", "book_begin", AnnotationLocation.getDefaultKey().value,
                targetColumn, Annotation.getAnnotationTableName().value, "book_begin");
        IQueryResult cursor = context.database.queryCursor(sql);
        try
        {
            while ((cursor != null) && cursor.canStep())
            {
                long annotationId = cursor.getLong(0);
                // Only ids for which the context's hasRecord check returns false are refreshed.
                if (context.hasRecord(annotationId, Annotation.getAnnotationTableName()) == false)
                {
                    Annotation anno = new Annotation(annotationId, manager);
                    anno.refreshLocation();
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.Dispose();
            }
        }
    }

    /**
     * Update the annotation locations of every document in the library.
     */
    private boolean processAllBooks()
    {
        // Hands each library document id to processItem. Cancellation is seen only inside
        // updateAnnotations, which returns at once once the token is set, and the result is always
        // true.
        otLibrary library = otLibrary.getInstance();
        for (Long id : library.getDocumentIds())
        {
            this.processItem(id.longValue());
        }
        return true;
    }

    /** Update the BCV-based annotations
     */
    private boolean updateBcvAnnotations()
    {
        // Returns false if any annotation's location could not be created, saved or associated; a
        // cancel stops the loop without counting as an error.
        boolean hadError = false;
        AppData context = this.storage;
        PcList<LongValue> needUpdate = AnnotationLocator.findUnlocatedAnnotations();
        if ((needUpdate != null) && (!this.cancelSignal.cancelled.get()))
        {
            int count = needUpdate.size();
            for (int i = 0; i < count && ((!this.cancelSignal.cancelled.get())); i++)
            {
                LongValue row = needUpdate.get(i);
                if (row != null)
                {
                    Annotation annotation = context.getAnnotation(row.getValue());
                    if (annotation != null)
                    {
                        // Hashes the annotation id with its begin and end book, chapter and verse,
                        // so the same reference maps to the same location id. An existing location
                        // is looked up first, and getAnnotationLocation is asked for one
                        // otherwise.
                        long locationId = AnnotationLocation.combineHash(annotation.GetObjectId(),
                                annotation.getInt64AtColumnNamed("book_begin"),
                                annotation.getInt64AtColumnNamed("chapter_begin"),
                                annotation.getInt64AtColumnNamed("verse_begin"),
                                annotation.getInt64AtColumnNamed("book_end"),
                                annotation.getInt64AtColumnNamed("chapter_end"),
                                annotation.getInt64AtColumnNamed("verse_end"));
                        boolean locationFailed = false;
                        AnnotationLocation location = context.findAnnotationLocation(locationId);
                        if (location == null)
                        {
                            location = context.getAnnotationLocation(locationId);
                        }
                        if (location != null)
                        {
                            location.putInt64AtColumnNamed("book_begin", annotation.getInt64AtColumnNamed("book_begin"));
                            location.putInt64AtColumnNamed("chapter_begin", annotation.getInt64AtColumnNamed("chapter_begin"));
                            location.putInt64AtColumnNamed("verse_begin", annotation.getInt64AtColumnNamed("verse_begin"));
                            // A book_end of 0 or less means a single-point reference. Example:
                            // book 1, chapter 3, verse 16 with book_end 0 stores an end of 1, 3,
                            // 16.
                            if (annotation.getInt64AtColumnNamed("book_end") > 0)
                            {
                                location.putInt64AtColumnNamed("book_end", annotation.getInt64AtColumnNamed("book_end"));
                                location.putInt64AtColumnNamed("chapter_end", annotation.getInt64AtColumnNamed("chapter_end"));
                                location.putInt64AtColumnNamed("verse_end", annotation.getInt64AtColumnNamed("verse_end"));
                            }
                            else
                            {
                                // Make end = beginning
                                location.putInt64AtColumnNamed("book_end", annotation.getInt64AtColumnNamed("book_begin"));
                                location.putInt64AtColumnNamed("chapter_end", annotation.getInt64AtColumnNamed("chapter_begin"));
                                location.putInt64AtColumnNamed("verse_end", annotation.getInt64AtColumnNamed("verse_begin"));
                            }
                            if ((!location.Save()) || (!context.AssociateManagedDataObjects(annotation, location)))
                            {
                                hadError = locationFailed = true;
                            }
                        }
                        else
                        {
                            otLogger.Instance().LogError("otAnnotationUpdaterTask::updateOutdatedBCVAnnotations - Failed to create an annotation location");
                            hadError = locationFailed = true;
                        }
                        // Only locations that were saved and associated post AddedAnnotationData.
                        if (!locationFailed)
                        {
                            otNotificationCenter.Instance().PostNotification(this, "AddedAnnotationData", annotation);
                        }
                    }
                }
            }
        }
        return !hadError;
    }

    private boolean processItem(long productId)
    {
        // Relocates the product's orphaned annotations only when the document, its book info and
        // at least one orphan exist; otherwise it does nothing and still returns true.
        otLibrary library = otLibrary.getInstance();
        LibraryDocument doc = library.getDocumentCached(productId);
        Book epub = doc == null ? null : doc.getBookInfo();
        PcList<LongValue> annotations = AnnotationLocator.findOrphanedAnnotations(productId);
        if ((annotations != null) && (annotations.size() > 0) && (epub != null))
        {
            epub.getSidePart();
            updateAnnotations(annotations, doc);
        }
        return true;
    }

    private boolean needsRefresh(Annotation annotation)
    {
        // A null annotation returns false. No locations, a null first location, or no book for the
        // first location's product_id return true.
        if (annotation == null) return false;
        PcList<AnnotationLocation> locations = annotation.getLocations(false, false);

        if ((locations != null) && (locations.size() > 0))
        {
            AnnotationLocation loc = locations.get(0);
            if (loc == null) return true;
            otLibrary library = otLibrary.getInstance();
            long documentId = loc.getInt64AtColumnNamed("product_id");
            // The book is taken from the first location's product_id and used for every location's
            // hash check.
            Book epub = library.getEpubByProductId(documentId);
            if (epub == null) return true;
            BlockRepository part = epub.getSidePart();
            for (int j = 0; j < locations.size(); j++)
            {
                AnnotationLocation location = locations.get(j);
                if (location != null)
                {
                    // A location whose hash is still found in the book is current
                    OTString string = location.getStringAtColumnNamed("block_hash");
                    if ((string != null) && (part.getByHash(string.value) != null))
                    {
                        // A location whose block_hash is still found records its product timestamp
                        // against the book length, announces the change and ends the check with
                        // false.
                        ProductTimestampRecord.isValid(location.GetObjectId(), epub.getLength());
                        otNotificationCenter.Instance().PostNotification(this, "ChangedManagedDataObject", annotation);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Relocate the given annotations within the document.
     *
     * @return true if every annotation was updated and none failed
     */
    private boolean updateAnnotations(PcList<LongValue> positions, LibraryDocument document)
    {
        // Starts as failed, so a null list or an already cancelled token makes the method return
        // false.
        boolean hadError = true;
        if ((positions != null) && (!cancelSignal.cancelled.get()))
        {
            AppData context = this.storage;
            int count = positions.size();
            int relocated = 0;
            int errored = 0;
            SortableList<Annotation> needsUpdate = new SortableList<Annotation>();
            for (int i = 0; (!cancelSignal.cancelled.get()) && (i < count); i++)
            {
                LongValue row = positions.get(i);
                if (row != null)
                {
                    Annotation annotation = context.getAnnotation(row.getValue());
                    if ((annotation) != null)
                    {
                        if (needsRefresh(annotation))
                        {

                            // Annotations with a non-zero docid and a positive record_begin are
                            // batched for the writer. Others get a word location built only from
                            // the document id, applied as both start and end, and count as errors.
                            if ((annotation.getInt64AtColumnNamed("docid") != 0) && (annotation.getInt64AtColumnNamed("record_begin") > 0))
                            {
                                needsUpdate.add(annotation);
                            }
                            else
                            {
                                otEPubWordLocation location = new otEPubWordLocation(document.GetObjectId());
                                context.apply(annotation, location, location);
                                errored += 1;
                            }
                        }
                        else
                        {
                            // Still current: counts as relocated without being rewritten.
                            relocated++;
                        }
                    }
                }
            }

            if ((!cancelSignal.cancelled.get()) && (needsUpdate.size() > 0))
            {
                annotationWriter.updateAnnotations(needsUpdate, document, this.cancelSignal);
                // The whole batch counts as relocated once the writer call returns.
                relocated += needsUpdate.size();
            }

            // Example: 10 positions, 6 current, 3 batched and 1 errored give relocated 9 and
            // errored 1, so the result is false. A null row or an unknown annotation also keeps
            // relocated below the size.
            if ((positions.size() == relocated) && (errored == 0))
            {
                hadError = false;
            }
            else
            {
                hadError = true;
            }

            otLogger.Instance().LogInfo(String.format("Annotation Updater updated %1$d annotations successfully", Integer.valueOf(relocated)));

            if (errored > 0) {
                otLogger.Instance().LogWarning(String.format("Annotation failed to update %1$d annotations.", Integer.valueOf(errored)));
            }
        }

        return !hadError;
    }

    @Override
    public final void RequestCancel()
    {
        synchronized(this.cancelLock)
        {
            // Trips the pass token before the base cancel, so the running pass stops along with
            // the service loop.
            if (this.cancelSignal != null)
            {
                this.cancelSignal.cancel();
            }
        }
        super.RequestCancel();
    }

    @Override
    public final void RequestCancelAndWait(int millis)
    {
        synchronized(this.cancelLock)
        {
            // Trips the pass token first so that the base wait is not held up by a long pass.
            if (this.cancelSignal != null)
            {
                this.cancelSignal.cancel();
            }
        }
        super.RequestCancelAndWait(millis);
    }

    @Override
    public final String TaskName()
    {
        return "com.melvovio.biblestudy.annotations.annotationUpdaterTask";
    }
}
