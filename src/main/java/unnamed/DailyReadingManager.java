/*
 * Manages daily reading plans stored in a managed, syncable database and the reading session the
 * user is in. A single shared instance restores the last begun assignment at startup. It lazily
 * caches plans, template files and the visible templates derived from them, guarding each cache
 * with mLock and dropping them on template or sync notifications. Template files in the reading
 * plans folder are scanned through an iterator that calls back into FileFound, which imports or
 * copies them. repairPlanAssignments reconciles plans against a newer template database, and
 * navigateToAssignment, accept and DailyReadingButton together move the reader from one assignment
 * to the next.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.datasource.otIDataSourceIterator;
import core.otFoundation.datasource.otIDataSourceIteratorListener;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the iterator listener (FileFound) during template scans and as the button callback
 * (accept) during a reading session. The three cached lists start null, meaning not loaded, and
 * are filled by their getters, which build outside mLock and then publish under it.
 */
public final class DailyReadingManager extends ManagedDataSet implements ItemCallback, otIDataSourceIteratorListener {
    /**
     * Localized name passed to the base data set constructor together with the fixed data set
     * name.
     */
    static String DAILY_READING_TABLE = Localizer.localize("daily_reading");
    /**
     * Data model built on the first buildDataModel call and returned unchanged by every later
     * call.
     */
    static DataModel sharedInstance = null;

    /**
     * Button for the assignment being read; its listener is this manager, so tapping it reaches
     * accept. It is replaced by startBeSession and set to null by stopReadingPlan and accept.
     */
    static DailyReadingButton activeBeInstance = null;
    static DailyReadingManager instance = null;
    static Object instanceLock = new Object();

    /**
     * isSyncingTemplates is true only while rescanTemplates runs, and isScanningTemplates only
     * while forceRescanTemplates runs; FileFound reads both to decide what to do with each file.
     * isCancelled is read by the repair loop in repairPlanAssignments.
     */
    protected boolean isSyncingTemplates;
    protected boolean isImportingTemplates;
    protected boolean isScanningTemplates;
    protected boolean needsRefresh;
    protected boolean isCancelled;

    /**
     * Filled by repairPlanAssignments with the unfinished plans whose template revision was not
     * applied; reset to null at the start of each call.
     */
    protected SortableList<ReadingPlan> staleReadingPlans;
    protected SortableList<ReadingPlan> cachedPlans;
    protected SortableList<ReadingTemplateFileInfo> cachedTemplates;
    protected TypedList<ReadingTemplateInfo> cachedDays;
    protected TemplateAssignment currentAssignment;
    /**
     * Row id of the plan being read, or -1 when no reading session is active.
     */
    protected long currentPlanId;

    /**
     * Stays true until the stored scanned-template version equals GetExpectedVersion; see
     * checkNeedsVersionCheck.
     */
    protected boolean needsVersionCheck;

    /**
     * The first call builds the manager, registers it for syncing and restores the last begun
     * assignment. The restore follows setting 1348 to an assignment record, then to its plan day,
     * the day's plan, the plan's template and the template assignment. A null at any step ends the
     * chain, and no session is restored. Later calls return the stored instance. Every call then
     * asks the template checker for updates.
     */
    public static DailyReadingManager getInstance() {
        synchronized (DailyReadingManager.instanceLock) {
            DailyReadingManager result = DailyReadingManager.instance;
            if (result != null) return result;

            DailyReadingManager manager;
            ReadingPlanAssignment assignment;
            long assignmentId;
            TemplateAssignment current;
            ReadingPlanDay2 day;
            ReadingPlan plan;
            ReadingTemplateInfo template;

            // The instance is stored before the restore runs. The nested getInstance call below
            // then returns this object instead of building a second one, because Java's
            // synchronized lock is reentrant for the same thread.
            DailyReadingManager.instance = new DailyReadingManager();
            manager = DailyReadingManager.instance;
            manager.RegisterAsSyncable(60000);
            // Restore previous reading plan assignments.
            current = null;
            // Setting 1348 holds the id of the assignment record written by navigateToAssignment.
            // stopReadingPlan and accept reset it to 0.
            assignmentId = SettingsManager.getInstance().getIntSetting(1348, 0);

            assignment = ReadingPlanAssignment.find(assignmentId);

            if (assignment == null) day = null;
            else {
                // The column mapping between the assignment and day tables gives the column of the
                // assignment row that stores the id of its day.
                String dayColumn = getInstance().GetMappingTableStringsForTables(
                        ReadingPlanAssignment.getTableNameValue(),
                        ReadingPlanDay2.getStaticTableName()).getLeftTable();
                day = ReadingPlanDay2.loadDay(assignment.getInt64AtColumnNamed(dayColumn), null);
            }

            if (day == null) plan = null;
            else plan = day.getPlan();

            if (plan == null) template = null;
            else template = plan.getTemplate();

            // template can only be non-null when assignment, day and plan were all found, so
            // assignment here and plan at the next step are never null.
            if (template != null) current = template.getDay(
                    assignment.getInt64AtColumnNamed("zz_template_assignment_id"));

            // currentPlanId must be set before notifyAssignmentChanged, because startBeSession
            // fetches the plan by that id to count its days for the button.
            if (current != null) {
                manager.currentPlanId = plan.GetObjectId();
                manager.notifyAssignmentChanged(current);
            }

            DailyReadingTemplateChecker.getInstance().checkForUpdates(false);

            return instance;
        }
    }

    /**
     * Builds empty caches and an idle session, then upgrades older databases. Below version 3 it
     * drops legacy template tables and renames the library metadata table. Below version 4 it
     * removes the queued dirty-item rows of reading_templates. It then registers for the four
     * notifications that HandleNotification handles.
     */
    public DailyReadingManager() {
        super("managed_daily_reading", DAILY_READING_TABLE);

        InitContextManager(true, true);
        isSyncingTemplates = false;
        isImportingTemplates = false;
        isScanningTemplates = false;
        needsRefresh = true;
        isCancelled = false;

        staleReadingPlans = null;
        cachedPlans = null;
        cachedTemplates = null;
        cachedDays = null;
        currentAssignment = null;
        currentPlanId = -1;

        needsVersionCheck = true;

        // Both upgrade blocks test the previous version on their own, so a database at version 2
        // runs the version 3 step and then the version 4 step, in that order.
        if (mPreviousDatabaseVersion < 3 && mManagedDataContext != null) {
            SyncDatabase db = mManagedDataContext.database;

            if (db != null) {
                db.beginTransaction();

                db.deleteTableNamed("DROP TABLE IF EXISTS zz_template_days");
                db.deleteTableNamed("DROP TABLE IF EXISTS zz_template_assignments");
                db.deleteTableNamed("DROP TABLE IF EXISTS zz_assignment_locations");
                db.deleteTableNamed("DROP TABLE IF EXISTS zz_reading_template_file_data");

                // Any existing daily reading metadata table is dropped first, so the rename has no
                // name to clash with.
                if (db.tableExists("zz_library_meta_data")) {
                    db.deleteTableNamed("DROP TABLE IF EXISTS zz_daily_reading_meta_data");
                    db.deleteTableNamed("ALTER TABLE zz_library_meta_data RENAME TO zz_daily_reading_meta_data");
                }

                // VACUUM runs only after the transaction has ended, because SQLite refuses VACUUM
                // inside an open transaction.
                db.endTransaction();
                db.deleteTableNamed("VACUUM");
            }
        }

        if (mPreviousDatabaseVersion < 4 && mManagedDataContext != null) {
            SyncDatabase db = mManagedDataContext.database;

            if (db != null) {
                // Builds "DELETE FROM __1_dirty_items__ WHERE referring_table ==
                // 'reading_templates'" piece by piece.
                MutableString dirtyTable = new MutableString("DELETE FROM ");
                dirtyTable.appendString("__1_dirty_items__");
                dirtyTable.appendString(" WHERE ");
                dirtyTable.appendString("referring_table");
                dirtyTable.appendString(" == 'reading_templates'");

                db.beginTransaction();
                db.deleteTable(dirtyTable.ToOTString());
                db.endTransaction();
            }
        }

        otNotificationCenter.Instance().Register(this,
                "NotifCreatedNewReadingPlan",
                "NotifReadingTemplatesChanged",
                "SyncDidFinishOnOtherThread",
                "DailyReadingTemplateUpdatesAvailable");
    }

    /**
     * Queries the database only while the flag is still true; once it has turned false, later
     * calls return false with no query. The row keyed templates_last_scanned_version is read from
     * __7_metadata__. A missing row or a missing database leaves -1. For example, a stored 3
     * against an expected 4 keeps the flag true, so getTemplates rescans the folder.
     */
    private boolean checkNeedsVersionCheck() {
        if (needsVersionCheck) {
            int scannedVersionNo = -1;
            SyncDatabase db = mManagedDataContext.database;
            if (db != null) {
                db.beginTransaction();
                long rtnValue = -1;
                MutableString sql = new MutableString("SELECT ");
                sql.appendString("value");
                sql.appendString(" FROM ");
                sql.appendString("__7_metadata__");
                sql.appendString(" WHERE ");
                sql.appendString("key");
                sql.appendString(" == ?");
                ValueList l = new ValueList();
                l.appendString("templates_last_scanned_version");
                IQueryResult result = db.rawQuery(sql.ToOTString(), l);
                try {
                    // rtnValue stays -1 when the query gives no row; the result is released in the
                    // finally block even if reading it throws.
                    if (result != null && result.hasRow()) rtnValue = result.getLong(0);
                    scannedVersionNo = (int)rtnValue;
                } finally {
                    if (result != null) result.Dispose();
                }
                db.endTransaction();
            }
            needsVersionCheck = (scannedVersionNo != GetExpectedVersion());
        }
        return needsVersionCheck;
    }

    /**
     * Writes the scanned version into __7_metadata__. It first updates the keyed row through
     * insertWithFilter and falls back to a plain insert of key and value. It returns false only
     * when the database is missing or the fallback insert reports -1.
     */
    public final boolean updateScannedVersion(int version) {
        boolean rtnValue = false;
        SyncDatabase db = mManagedDataContext.database;
        if(db != null) {
            long rowsAffectedCount;
            db.beginTransaction();
            ValueDictionary newValues = new ValueDictionary();
            newValues.putLong("value", (long) version);
            MutableString whereClause = new MutableString(" WHERE ");
            whereClause.appendString("key");
            whereClause.appendString(" == ? ");
            ValueList whereClauseArgs = new ValueList();
            whereClauseArgs.appendString("templates_last_scanned_version");
            rowsAffectedCount = db.insertWithFilter("__7_metadata__", newValues,
                                whereClause.ToOTString(), whereClauseArgs);
            rtnValue = true;
            // Any count other than exactly one, such as 0 on the first scan when the key row does
            // not exist yet, leads to inserting the row.
            if (rowsAffectedCount != 1) {
                ValueDictionary row = new ValueDictionary();
                row.putText("key", "templates_last_scanned_version");
                row.putLong("value", (long)version);
                rowsAffectedCount = db.insert("__7_metadata__", row);
                if (rowsAffectedCount == -1) {
                    rtnValue = false;
                }
            }
            db.endTransaction();
        }
        // Storing an older version leaves the flag set, so the next getTemplates still rescans.
        if (rtnValue && version == GetExpectedVersion()) {
            needsVersionCheck = false;
        }
        return rtnValue;
    }

    @Override
    public final void SyncClientDatabaseHandleChanged() {
        // The database is prepared again and every cache is dropped before the base class handles
        // the new handle, so no cached object from the old handle is served afterwards.
        PrepareDatabaseForFirstUse();
        clearCaches();
        super.SyncClientDatabaseHandleChanged();
    }

    /**
     * Returns the cached list when present. Otherwise it loads every plan, newest activity first.
     * NULLIF turns a date_last_read of 0 into NULL, so COALESCE falls back to date_started. For
     * example, plan A with date_last_read 500 and plan B never read but started at 700 sort as B
     * (700) before A (500). It returns null when the fetch returns null, and that null is not
     * cached.
     */
    public final PcList<ReadingPlan> getPlans() {
        SortableList<ReadingPlan> cached;
        SortableList<ReadingPlan> rtnValue;
        synchronized (mLock) {
            cached = cachedPlans;
        }

        if (cached != null) return cached;

        rtnValue = null;
        RowIdQuery query = new RowIdQuery(ReadingPlan.getStaticTableName());
        query.setOrderColumns(new String[] {
                String.format("COALESCE(NULLIF(%1$s, 0), %2$s) DESC",
                        "date_last_read", "date_started")
        });

        PcList<LongValue> ids = PerformFetchRequest(query);

        if (ids == null) return rtnValue;
        rtnValue = new SortableList<>();

        for (LongValue id: ids) {
            if (id != null) rtnValue.add(ReadingPlan.fetchPlan(id.getValue(), this));
        }

        // The lock is not held while the list is built. If another thread cached a list meanwhile,
        // that list is returned instead, so every caller shares one instance.
        synchronized (mLock) {
            if (cachedPlans == null) cachedPlans = rtnValue;
            else rtnValue = cachedPlans;
        }

        return rtnValue;
    }

    /**
     * Counts the plan rows of the given template whose date_completed passes the comparison built
     * from 0 and " > ", by running the query through the data context and taking the size of its
     * result.
     */
    public final int countIncompletePlans(long templateId) {
        RowIdQuery query = new RowIdQuery(ReadingPlan.getStaticTableName());
        FetchPredicate clause = new FetchPredicate();

        clause.addCondition("date_completed", 0L, " > ");
        clause.whereEquals("reading_template_id", templateId);

        query.setWhereClause(clause);

        return mManagedDataContext.queryRows(query, false).size();
    }

    /**
     * Same cache pattern as getPlans. Before querying, it rescans the reading plans folder when
     * the stored scanned version differs from the expected one. Ids that are null or that
     * ReadingTemplateFileInfo.find cannot resolve are skipped.
     */
    private PcList<ReadingTemplateFileInfo> getTemplates() {
        SortableList<ReadingTemplateFileInfo> cached;
        SortableList<ReadingTemplateFileInfo> rtnValue;
        synchronized (mLock) {
            cached = cachedTemplates;
        }

        if (cached != null) return cached;

        if (checkNeedsVersionCheck()) {
            rescanTemplates();
        }

        RowIdQuery query = new RowIdQuery(ReadingTemplateFileInfo.tableName());
        PcList<LongValue> ids = PerformFetchRequest(query);
        rtnValue = null;
        if (ids != null) {
            rtnValue = new SortableList<>();
            for (int i = 0; i < ids.size(); i++) {
                ReadingTemplateFileInfo fileInfo;
                LongValue id = ids.getAt(i);

                if (id != null) {
                    fileInfo = ReadingTemplateFileInfo.find(this, id.getValue());
                    if (fileInfo != null) {
                        rtnValue.add(fileInfo);
                    }
                }
            }
        }

        synchronized (mLock) {
            if (cachedTemplates == null) cachedTemplates = rtnValue;
            else rtnValue = cachedTemplates;
        }

        return rtnValue;
    }

    /**
     * Builds the template list that callers see. Only template files whose visible column is
     * nonzero are kept, each is turned into a ReadingTemplateInfo by
     * ReadingTemplateRecord.fromRow, and the result is sorted by titleAbbrOrder. The result is
     * null when getTemplates returns null, and it is published under mLock like the other caches.
     */
    public final IndexedIterable<ReadingTemplateInfo> getDays() {
        TypedList<ReadingTemplateInfo> cached;
        TypedList<ReadingTemplateInfo> rtnValue;

        synchronized (mLock) {
            cached = cachedDays;
        }

        if (cached != null) return cached;

        PcList<ReadingTemplateFileInfo> templates = getTemplates();

        if (templates != null) {
            rtnValue = new TypedList(ReadingTemplateInfo.class);

            for (int i = 0; i < templates.size(); i++) {
                ReadingTemplateFileInfo template = templates.getAt(i);
                ReadingTemplateInfo day;

                if (!(template != null && template.getInt64AtColumnNamed("visible") != 0)) continue;

                day = ReadingTemplateRecord.fromRow(template);

                if (day != null) rtnValue.Append(day);
            }

            rtnValue.Sort(ReadingTemplateRecord.titleAbbrOrder);
        } else rtnValue = null;

        synchronized (mLock) {
            if (cachedDays == null) cachedDays = rtnValue;
            else rtnValue = cachedDays;
        }

        return rtnValue;
    }

    /**
     * Linear search through getDays by getId; returns null when the list is null, empty or has no
     * match. HandleNotification uses it with a plan's reading_template_id.
     */
    public final ReadingTemplateInfo findDayById(long id) {
        IndexedIterable<ReadingTemplateInfo> days = getDays();
        ReadingTemplateInfo rtnValue = null;

        if (days != null && days.Length() > 0) {
            for (int i = 0; i < days.Length(); i++) {
                ReadingTemplateInfo day = days.GetAt(i);

                if (day.getId() == id) return day;
            }
        }

        return rtnValue;
    }

    /**
     * Builds three menu sections: an untitled one holding only the recently opened entry, a titled
     * section with the template's listed Bible ids that pass isEligibleForPlan, and an untitled
     * section with every eligible library document. A null template gives an empty array.
     */
    public static IndexedIterable<TitledType<NamedValue>> buildPlanMenu(ReadingTemplateInfo template) {
        if (template == null) {
            return TypedArray2.newArray(TitledType.class, 0);
        }

        otLibrary library = otLibrary.getInstance();
        // Shared with every eligibility check through the lambda. A document already listed as
        // recommended is marked visited and is therefore rejected when the whole library is
        // filtered, so it appears only once.
        ObjectSet<Long> visited = new ObjectSet<Long>(new Long[0]);
        // variables for closure
        boolean isActive = template.isActive();
        // Copied into locals before the lambda so the closure captures plain values instead of
        // calling the template again for each document.
        boolean isSynced = template.isSynced();
        boolean isReadOnly = template.isReadOnly();

        Func1 isEligible = (Func1<LibraryDocument, Boolean>) (document) ->
                isEligibleForPlan(visited, isActive, library, isSynced, isReadOnly, document);

        TitledType<NamedValue> themeDocuments = new TitledType<NamedValue>(NamedValue.class, "");
        themeDocuments.Append(new RecentlyOpenedEntry());

        TitledType<NamedValue> recommended = new TitledType<NamedValue>(NamedValue.class,
                Localizer.localize("plan_recommended"));

        for(Long item: template.getBibleIds()) {
            LibraryDocument document = library.getDocumentCached(item);

            if ((Boolean) isEligible.invoke(document)) {
                recommended.Append(new DocumentEntry(document));
            }
        }

        TitledType<NamedValue> library2 = new TitledType<NamedValue>(NamedValue.class, "");

        // Finally add all eligible documents to the standard library.
        for (Iterator iterator = library.filterDocuments(isEligible).iterator(); iterator.hasNext();) {
            LibraryDocument document = (LibraryDocument) iterator.next();
            library2.Append(new DocumentEntry(document));
        }

        return new TypedList(TitledType.class, new TitledType[] {themeDocuments, recommended, library2});
    }

    /**
     * Rejects null documents and ones already seen, and marks a document visited before any other
     * test, so a document that fails is not tested again. Type 2 documents are handled as
     * audiobooks and are allowed only for active templates. Other types need ready book info,
     * content and no DRM, and take their verse catalog from "main". A synced template then needs a
     * valid catalog, and a read-only template needs a catalog that reports isEmpty.
     */
    private static Boolean isEligibleForPlan(
            ObjectSet<Long> visited, boolean isActive, otLibrary library,
            boolean isSynced, boolean isReadOnly, LibraryDocument document) {
        if (document != null && !visited.contains(document.GetObjectId())) {
            visited.add(Long.valueOf(document.GetObjectId()));
            int documentType = (int) document.getInt64AtColumnNamed("document_type");
            BookNames calculator = null;
            boolean hasContent;

            if (documentType != 2) {
                hasContent = document.isBookInfoReady() && document.hasContent() &&
                        !document.isDrmProtected();
                Book book = document.getBookInfo();
                if (book != null) calculator = book.openCatalog("main");
            } else {
                if (!isActive) return Boolean.FALSE;
                AudioBook audioBook = library.openDocumentReader(document.GetObjectId());
                Audiobook audioBook2 = (audioBook == null) ? null : audioBook.getAudiobook();
                // Audio documents need an audiobook instance.
                hasContent = (audioBook2 != null);
                if (audioBook2 != null) calculator = audioBook2.getCalculator();
            }

            boolean ready = hasContent;
            ready &= (!isSynced || (calculator != null && calculator.isValid()));
            // For example, a read-only template with a text document whose main catalog is present
            // but not empty gives true && !(true && true), which rejects the document.
            ready &= !(isReadOnly && (calculator == null || !calculator.isEmpty()));
            return ready;
        } else return Boolean.FALSE;
    }

    private void clearCachedPlans() {
        synchronized (mLock) {
            cachedPlans = null;
        }
    }

    /**
     * The two rescans differ only in the flag they raise for FileFound. Syncing imports
     * readingtemplate_*.sqlite files, and scanning parses readingtemplate_*.xml files. Each flag
     * is lowered once the scan returns.
     */
    public final void rescanTemplates() {
        isSyncingTemplates = true;
        scanTemplateFiles();
        isSyncingTemplates = false;
    }

    public final void forceRescanTemplates() {
        isScanningTemplates = true;
        scanTemplateFiles();
        isScanningTemplates = false;
    }

    /**
     * In its first pass it collects unfinished plans whose template is found and whose stored
     * template_revision_number differs from the template's version. When plans exist and meta
     * record 103 holds 1, it collects every unfinished plan with a template. The second pass
     * repairs each collected plan against the template database attached as templateDB. It returns
     * true when no plan was stale or every repair succeeded, and it clears the needs-updating flag
     * in either case.
     */
    public final boolean repairPlanAssignments() {
        PcList<ReadingPlan> plans = getPlans();
        boolean rtnValue = false;
        boolean succeeded = true;
        staleReadingPlans = null;

        if (plans != null) {
            boolean needsUpdate = false;
            int query;

            PcList<ReadingPlan> _plans = getPlans();
            DailyReadingMetaData meta;
            // Record 103 is the one setReadingPlansNeedUpdating writes, and FileFound sets it to 1
            // when a newer template file replaces an installed one.
            if (_plans != null && _plans.size() > 0) {
                meta = getMetaDataRecord(103L);

                if (meta != null && meta.getInt64AtColumnNamed("meta_data_value") == 1) {
                    needsUpdate = true;
                }
            }

            // Search for plans whose template revision has not been applied.
            for (query = 0; query < plans.size(); query++) {
                ReadingPlan plan = plans.getAt(query);

                if (plan != null && !plan.isCompleted()) {
                    ReadingTemplateInfo template = ReadingTemplateRecord.findById(
                            plan.getInt64AtColumnNamed("reading_template_id"));

                    if (template != null && (needsUpdate ||
                            template.getVersion() !=
                                    plan.getInt64AtColumnNamed("template_revision_number"))) {
                        if (staleReadingPlans == null) {
                            staleReadingPlans = new SortableList<>();
                        }

                        staleReadingPlans.add(plan);
                        rtnValue = true;
                    }
                }
            }
        }

        // Once isCancelled is true the loop stops; plans not yet reached do not change succeeded.
        if (rtnValue) {
            // Attempt to update all stale reading plans.
            for (int i = 0; !isCancelled && i < staleReadingPlans.size(); i++) {
                ReadingPlan plan = staleReadingPlans.getAt(i);
                boolean updated = false;

                if (plan != null) {
                    // Runs at most once, because the break at the end always leaves it; the loop
                    // only gives the repair steps an early exit when the template is null.
                    while (plan.hasTemplate()) {
                        ReadingTemplateInfo template = plan.getTemplate();

                        if (template == null) break;
                        final String dbName = "templateDB";
                        OTString databasePath = template.getDatabase().getCreateSql();
                        DailyReadingManager attachManager = getInstance();
                        attachManager.hasTemplateDatabase(databasePath);
                        DailyReadingManager manager = getInstance();
                        TableNames tables = manager.GetMappingTableStringsForTables(
                                ReadingPlan.getStaticTableName(),
                                ReadingPlanAssignment.getTableNameValue());
                        // Selects the assignment rows of this plan whose zz_template_assignment_id
                        // is not a rowid of the template assignment table in templateDB. For
                        // example, if the template has assignment rowids 1 to 3, a row of plan 7
                        // that refers to template assignment 5 is selected for deletion.
                        OTString queryText = OTString.format("        SELECT rowid         FROM %1$s         WHERE %2$s NOT IN (SELECT rowid FROM %3$s.%4$s)              AND %5$s = '%6$d'", ReadingPlanAssignment.getTableNameValue().value, "zz_template_assignment_id", dbName, TemplateAssignmentRecord.table().value, tables.resolveName(ReadingPlan.getStaticTableName()), plan.GetObjectId());
                        PcList<LongValue> rows;
                        int rtnValue2;
                        int deletedCount;
                        int j;
                        long rowId;
                        ReadingPlanAssignment current;

                        // First delete assignments whose template assignment no longer exists.
                        RowIdQuery idQuery = new RowIdQuery(ReadingPlanAssignment.getTableNameValue());
                        idQuery.setSourceAndDefault(queryText, null);
                        rows = manager.PerformFetchRequest(idQuery);
                        rtnValue2 = 0;

                        if (rows != null) {
                            for (j = 0; j < rows.size(); j++) {
                                rowId = rows.getAt(j).getValue();

                                // Row id 0 is skipped. The first delete that fails sets rtnValue2
                                // and ends the loop, and that also skips the duplicate and day
                                // repairs below.
                                if (rowId != 0) {
                                    otLogger.Instance().LogInfo(String.format("Deleting assignment %d", rowId));
                                    current = ReadingPlanAssignment.find(rowId);

                                    if (current != null && !manager.deleteManagedObject(current)) {
                                        rtnValue2 = 1;
                                        break;
                                    }
                                }
                            }
                        }

                        // Next delete duplicate assignment records of this plan.
                        if (rtnValue2 == 0) {
                            // Loads every assignment row that the plan mapping column ties to this
                            // plan, to look for duplicates.
                            FetchPredicate whereClause = new FetchPredicate();
                            whereClause.whereEquals(
                                tables.resolveName(ReadingPlan.getStaticTableName()),
                                plan.GetObjectId());

                            RowIdQuery rowsQuery = new RowIdQuery();
                            rowsQuery.setTableName(ReadingPlanAssignment.getTableNameValue());
                            rowsQuery.setWhereClause(whereClause);

                            rows = manager.PerformFetchRequest(rowsQuery);
                            deletedCount = 0;

                            if (rows != null) {
                                for (j = 0; j < rows.size(); j++) {
                                    LongValue entry = rows.getAt(j);

                                    if (entry != null) {
                                        rowId = entry.getValue();
                                        current = ReadingPlanAssignment.find(rowId);

                                        if (current != null) {
                                            // buildId gives the canonical record id for this plan
                                            // and template assignment. A row whose id differs from
                                            // it is deleted only when the canonical row exists, so
                                            // a lone copy stored under another id is kept.
                                            long id = current.getInt64AtColumnNamed("zz_template_assignment_id");
                                            long correct = ReadingPlanAssignment.buildId(
                                                    plan.GetObjectId(), id);
                                            ReadingPlanAssignment correctRecord =
                                                    ReadingPlanAssignment.find(correct);

                                            if (correct != rowId && correctRecord != null) {
                                                if (!manager.deleteManagedObject(current)) {
                                                    rtnValue2 = 1;
                                                    break;
                                                } else {
                                                    otLogger.Instance().LogInfo(String.format(
                                                            "Deleted a duplicate reading assignment (ID %1$d) for template assignment %2$d",
                                                            rowId, id));
                                                    deletedCount++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (rtnValue2 == 0) {
                                otLogger.Instance().LogInfo(OTString.format("Deleted %1$d duplicate reading plan assignment(s)", deletedCount));
                            } else {
                                otLogger.Instance().LogWarning(OTString.format("Deleted %1$d duplicate reading plan assignment(s) and then failed", deletedCount));
                            }
                        }

                        // Reached only when no deletion above failed. The same NOT IN query as for
                        // assignments finds the plan days whose zz_template_day_id no longer
                        // exists in the template's day table.
                        if (rtnValue2 == 0) {
                            // Delete plan days whose template day no longer exists and move
                            // their assignments to the day they belong to.
                            manager = getInstance();
                            tables = manager.GetMappingTableStringsForTables(ReadingPlan.getStaticTableName(),
                                    ReadingPlanDay2.getStaticTableName());
                            queryText = OTString.format("        SELECT rowid         FROM %1$s         WHERE %2$s NOT IN (SELECT rowid FROM %3$s.%4$s)              AND %5$s = '%6$d'", ReadingPlanDay2.getStaticTableName().value, "zz_template_day_id", dbName, TemplateDayRecord.table().value, tables.resolveName(ReadingPlan.getStaticTableName()), plan.GetObjectId());

                            RowIdQuery query2 = new RowIdQuery(ReadingPlanDay2.getStaticTableName());
                            query2.setSourceAndDefault(queryText, null);
                            rows = manager.PerformFetchRequest(query2);

                            if (rows != null && rows.size() > 0) {
                                for (j = 0; j < rows.size(); j++) {
                                    rowId = rows.getAt(j).getValue();

                                    if (rowId != 0) {
                                        otLogger.Instance().LogInfo(String.format("Deleting day %d", rowId));
                                        // The day is opened as a plain managed object, because its
                                        // template day no longer exists; number keeps the template
                                        // day id it referred to.
                                        ManagedDataObject2 day = new ManagedDataObject2(rowId,
                                                ReadingPlanDay2.getStaticTableName(),
                                                manager.GetManagedDataContext());
                                        long number = day.getInt64AtColumnNamed("zz_template_day_id");
                                        PcList<LongValue> assignments = manager.GetAssociatedObjectIds(day,
                                                ReadingPlanAssignment.getTableNameValue(), 0);
                                        ReadingTemplateInfo info = plan.getTemplate();

                                        // Now fix the invalid assignments.
                                        if (assignments != null && assignments.size() > 0 && info != null) {
                                            // Each assignment is detached from the day being
                                            // removed. If the template now places its template
                                            // assignment on a different day, it is attached to the
                                            // plan's day for that template day, which is created
                                            // if needed, and that day's completion is recomputed.
                                            // When no day is found, or the found day has the same
                                            // row id as number, the assignment is only detached.
                                            for (LongValue entry : assignments) {
                                                long id = entry.getValue();
                                                otLogger.Instance().LogInfo(String.format("Deassociating assignment %d", id));
                                                ManagedDataObject2 assignment = new ManagedDataObject2(id,
                                                        ReadingPlanAssignment.getTableNameValue(),
                                                        manager.GetManagedDataContext());
                                                manager.DeassociateManagedDataObjects(assignment, day);
                                                TemplateAssignment location = info.getDay(
                                                        assignment.getInt64AtColumnNamed("zz_template_assignment_id"));
                                                TemplateDay location2;

                                                if (location == null) location2 = null;
                                                else location2 = location.getDay();

                                                if (location2 != null && location2.getRowId() != number) {
                                                    otLogger.Instance().LogInfo(String.format(
                                                            "Moving assignment %d from day %d to day %d", id, number, location2.getRowId()));
                                                    ReadingPlanDay2 correct = ReadingPlanDay2.findDay(plan.GetObjectId(), location2);

                                                    if (correct == null) {
                                                        correct = ReadingPlanDay2.createForPlan(plan, location2);
                                                    }

                                                    if (correct != null) {
                                                        manager.AssociateManagedDataObjects(correct, assignment);
                                                        correct.updateCompletion();
                                                    }
                                                }
                                            }
                                        }

                                        // The day is deleted after its assignments are handled;
                                        // the result of this delete does not change updated.
                                        manager.deleteManagedObject(day);
                                    }
                                }
                            }

                            // Set only after all three steps passed without a failed delete; a
                            // failure leaves updated false and the plan keeps its old revision
                            // number.
                            updated = true;
                        }

                        attachManager.hasTemplateDatabaseAttached();
                        break;
                    }

                    // recordReading runs only for repaired plans, because && stops at a false
                    // updated.
                    updated = updated && plan.recordReading();

                    if (updated) {
                        // Storing the template's version means the next repair run no longer sees
                        // this plan as stale, unless the needs-updating flag is set again.
                        plan.putInt64AtColumnNamed("template_revision_number", plan.getTemplate().getVersion());
                        plan.Save();
                    }
                }

                succeeded &= updated;
            }
        }

        // Cleared even when some plan failed to update.
        setReadingPlansNeedUpdating(false);
        return succeeded;
    }

    /**
     * Makes this manager the iterator's listener, so each file found in the reading plans folder
     * reaches FileFound, and removes it afterwards. The scanned version is then recorded as the
     * expected version whatever the scan found.
     */
    private void scanTemplateFiles() {
        FolderEntry readingPlansFolder = AppFolders.getReadingPlansFolder();
        otIDataSourceIterator iterator = otIDataSourceIterator.CreateInstance();

        if(iterator != null) {
            iterator.AddListener(this);
            iterator.FindFilesInPath(readingPlansFolder);
            iterator.RemoveListener(this);
        }
        updateScannedVersion(GetExpectedVersion());
    }

    public final boolean hasTemplateDatabase(OTString path) {
        // Another template's database held under templateDB is detached first, so this one is
        // attached in its place.
        if (!GetManagedDataContext().database.getAttachments().isAttached(path.value, "templateDB")) {
            GetManagedDataContext().database.getDatabase().detachDatabase("templateDB");
        }
        return GetManagedDataContext().database.getAttachments().isAttached(path.value, "templateDB");
    }

    /**
     * Starts a transaction on the managed database and returns its result.
     */
    public final boolean beginTransaction() {
        return GetManagedDataContext().database.beginTransaction();
    }

    public final boolean hasTemplateDatabaseAttached() {
        return GetManagedDataContext().database.getAttachments().isAttached("templateDB");
    }

    public final void setNeedsRefresh(boolean value) {
        needsRefresh = value;
    }

    /**
     * Meta record 101 stores the default plan id; a missing record reads as 0.
     */
    public final long getDefaultPlanId() {
        long rtnValue;
        DailyReadingMetaData meta;

        meta = getMetaDataRecord(101L);

        if (meta == null) {
            rtnValue = 0;
        }
        else {
            rtnValue = meta.getInt64AtColumnNamed("meta_data_value");
        }

        return rtnValue;
    }

    /**
     * Creates record 101, titled default_plan, on first use, then stores and saves the id.
     */
    public final void setDefaultPlanId(long value) {
        DailyReadingMetaData meta;

        meta = getMetaDataRecord(101L);
        if (meta == null) {
            meta = createMetaDataRecord(101L, "default_plan");
        }

        meta.putInt64AtColumnNamed("meta_data_value", value);
        meta.Save();
    }

    /**
     * Stores 1 or 0 in record 103, creating it on first use. repairPlanAssignments reads it as a
     * flag to treat every unfinished plan as stale.
     */
    public final void setReadingPlansNeedUpdating(boolean value) {
        DailyReadingMetaData meta = getMetaDataRecord(103L);
        if (meta == null) {
            meta = createMetaDataRecord(103L, "reading_plans_need_updating");
        }

        meta.putInt64AtColumnNamed("meta_data_value", value ? 1L : 0L);
        meta.Save();
    }

    /**
     * A wrapper is built only when the row exists, so callers can tell a missing record (null)
     * from one that has a value.
     */
    private DailyReadingMetaData getMetaDataRecord(long id) {
        if (GetManagedDataContext().hasObject(id, DailyReadingMetaData.getTableNameText(), false)) {
            return new DailyReadingMetaData(id, this);
        }
        else {
            return null;
        }
    }

    /**
     * Inserts a row with the given id that has only a title set; returns null when the insert
     * fails.
     */
    private DailyReadingMetaData createMetaDataRecord(long id, String defaultTitle) {
        DailyReadingMetaData rtnValue = null;
        DataContext context;
        ValueDictionary _values;

        context = GetManagedDataContext();
        _values = new ValueDictionary();
        _values.putText("meta_data_title", defaultTitle);

        if (context.insertObject(id, DailyReadingMetaData.getTableNameText(), _values)) {
            rtnValue = new DailyReadingMetaData(id, this);
        }

        return rtnValue;
    }

    /**
     * Deletes through the data context. For plans it also drops the cached plan list, even if the
     * delete failed, and ends the reading session when the deleted plan is the current one.
     */
    public final boolean deleteManagedObject(ManagedDataObject2 obj) {
        boolean success;
        DataContext context = GetManagedDataContext();

        success = context.handleDelete(obj);
        if (obj instanceof ReadingPlan) {
            clearCachedPlans();

            if (obj.GetObjectId() == currentPlanId) {
                stopReadingPlan(WebTextViewSupplierImpl.getInstance());
            }
        }

        return success;
    }

    /**
     * beginAssignment ignores a null assignment. It sets currentPlanId first, because
     * navigateToAssignment uses that id to find the completion record and the plan's preferred
     * document.
     */
    public final void startAssignment(long planId, TemplateAssignment assignment) {
        beginAssignment(WebTextViewSupplierImpl.getInstance(), planId, assignment);
    }

    private void beginAssignment(WebTextViewSupplier viewProvider,
                               long planId, TemplateAssignment assignment) {
        if (assignment != null) {
            currentPlanId = planId;
            navigateToAssignment(viewProvider, assignment);
        }
    }

    public final boolean startPlanFromId(long planId) {
        return startPlanById(WebTextViewSupplierImpl.getInstance(), planId);
    }

    /**
     * The current assignment is cleared first, so a failed start leaves no assignment current. The
     * plan's next template day supplies its next incomplete assignment; it returns false when the
     * plan, the day or the assignment is missing.
     */
    private boolean startPlanById(WebTextViewSupplier viewProvider, long planId) {
        TemplateAssignment assignment = null;

        setCurrentAssignment(null);

        ReadingPlan plan = ReadingPlan.fetchPlan(planId, this);
        if (plan == null) return false;

        TemplateDay day = plan.findNextTemplateDay();
        if (day != null) assignment = day.findNextIncomplete(planId);

        if (assignment != null) {
            beginAssignment(viewProvider, planId, assignment);
            return true;
        } else return false;
    }

    /**
     * Returns a copy of the assignment's start verse, pointed at the document to show. Locations
     * that are not verse locations come back unchanged. The document is the first usable one in
     * this order: the current plan's preferred product, the reader view's document, the document
     * of the latest history event for the view's window (window 1 when there is no view), and the
     * library's preferred document.
     */
    public final Location buildLocationForAssignment(
            WebTextViewSupplier viewProvider, TemplateAssignment assignment) {
        long preferredProductId;
        LibraryDocument document = null;
        ReaderWindow webTextView;
        long productId;
        HistoryEvent event;
        long windowId;
        Book info;
        Location rtnValue = Location.copyLocation(assignment.getStartVerse());
        otVerseLocation verse = ComparableObject.asType(rtnValue, otVerseLocation.class);

        if (verse == null) return rtnValue;
        ReadingPlan plan = ReadingPlan.fetchPlan(currentPlanId, this);

        if (plan != null) {
            preferredProductId = plan.getInt64AtColumnNamed("preferred_product_id");
            document = otLibrary.getInstance().getDocumentCached(preferredProductId);

            // A preferred product without ready book info and content is dropped here, so the next
            // source is tried.
            if (document != null && !(document.isBookInfoReady() && document.hasContent())) {
                document = null;
            }
        }

        webTextView = viewProvider.getWebTextView();
        if (document == null) document = (webTextView != null) ?
                webTextView.GetDocument() : null;

        if (document == null) {
            // Find the most recent history event for this view.
            windowId = (webTextView != null) ?
                webTextView.GetWindowId() : 1;
            // With no history event the product id is 0, and whatever getDocumentCached returns
            // for it is checked against the same readiness test below.
            event = HistoryManager.getInstance().getLatestEvent(windowId);
            productId = (event == null) ? 0 :
                event.getInt64AtColumnNamed("productId");
            document = otLibrary.getInstance().getDocumentCached(productId);
        }

        if (document == null || !(document.isBookInfoReady() && document.hasContent())) {
            document = otLibrary.getInstance().getPreferredDocument(false);
        }

        // The location is moved to the chosen document only when one was found; otherwise it keeps
        // the id copied from the start verse.
        if (document != null) {
            // Point the location at the chosen document.
            rtnValue.setId(document.GetObjectId());
            if (verse != null) {
                info = (document == null) ? null : document.getBookInfo();
                EPubVerseIndex index = (info == null) ? null : info.getHeaderPart();

                // When the document's verse index has no entry for the start verse, the resolver
                // moves the verse forward until the index has it or moveNext reports there is no
                // next verse.
                if (index != null && !index.hasNext(verse)) {
                    VerseResolver resolver = VerseResolver.getInstance();
                    for (boolean more = true; more && !index.hasNext(verse); ) {
                        more = resolver.moveNext(verse);
                    }
                }
            }
        }

        return rtnValue;
    }

    /**
     * Does nothing without a reader view. The order matters: notifyAssignmentChanged sets the
     * current assignment and builds the new button before the page script injects that button. The
     * completion record's id is stored in setting 1348 last, so getInstance can restore this
     * assignment at the next start.
     */
    private void navigateToAssignment(WebTextViewSupplier viewProvider, TemplateAssignment assignment) {
        ReaderWindow webTextView = viewProvider.getWebTextView();
        ReadingPlanAssignment record;
        Location start;

        if (webTextView == null) return;

        notifyAssignmentChanged(assignment);
        start = buildLocationForAssignment(viewProvider, assignment);
        webTextView.ChangeLocation(start);

        webTextView.RunJavascriptOnPage(WebTextViewScripts.addDailyReadingButton(activeBeInstance));

        otNotificationCenter.Instance().PostNotification(this, "NotifReadingAssignmentBegan",
                ComparableObject.asType(assignment, ComparableObject.class));

        record = assignment.getCompletion(currentPlanId);

        if (record != null) {
            SettingsManager.getInstance().setIntSetting(
                    1348,
                    record.GetObjectId(),
                    false);
        }
    }

    /**
     * Ends the session: button, plan id, current assignment and setting 1348 are reset, any daily
     * reading buttons are removed from the page, and NotifReadingStopped is posted.
     */
    private void stopReadingPlan(WebTextViewSupplier viewProvider) {
        activeBeInstance = null;
        currentPlanId = -1;
        setCurrentAssignment(null);

        ReaderWindow webTextView = viewProvider.getWebTextView();
        if (webTextView != null) {
            webTextView.RunJavascriptOnPage(WebTextViewScripts.removeDailyReadingButtons());
        }

        SettingsManager.getInstance().setIntSetting(1348, 0L, false);
        otNotificationCenter.Instance().PostNotification(this, "NotifReadingStopped", null);
    }

    /**
     * Compares references under mLock and replaces the assignment only when a different object is
     * passed.
     */
    private void setCurrentAssignment(TemplateAssignment assignment) {
        synchronized (mLock) {
            if (assignment != currentAssignment) {
                currentAssignment = null;
                currentAssignment = assignment;
            }
        }
    }

    /**
     * Forwards to startBeSession.
     */
    private void notifyAssignmentChanged(TemplateAssignment assignment) {
        WebTextViewSupplierImpl.getInstance();
        startBeSession(assignment);
    }

    /**
     * A null assignment changes nothing. Otherwise the assignment becomes current and a new button
     * is built from its day, its order within that day and the current plan's total days, which is
     * 0 when the plan cannot be fetched. This manager is set as the button's listener.
     */
    private void startBeSession(TemplateAssignment assignment) {
        ReadingPlan plan;
        TemplateDay day;
        int order;
        int count;

        if (assignment == null) return;

        setCurrentAssignment(assignment);

        activeBeInstance = null;
        order = (int) assignment.getAssignmentOrder();
        day = assignment.getDay();
        plan = ReadingPlan.fetchPlan(currentPlanId, this);
        count = (plan == null) ? 0: plan.getTotalDays();
        activeBeInstance = new DailyReadingButton(day, count, order);
        activeBeInstance.setListener(this);
    }

    /**
     * Builds the audio section for a plan's assignments. It returns null when the plan or the list
     * is missing or empty, or when the preferred product gives no audiobook or no timing
     * calculator. The title is the localized reading_number format filled with the first
     * assignment's day number. Each assignment whose start and end are verse locations and whose
     * time spans are not empty becomes one playable action.
     */
    public final DailyBreakdown buildPlanSelectionMenu(
            ReadingPlan plan, IndexedIterable<TemplateAssignment> assignments) {
        String format;
        Section rtnValue;
        long audiobookId;
        AudioBook audioBook;
        Audiobook audioBook2;
        AudioTimingCalculator calculator;

        if (plan == null || assignments == null || assignments.Length() == 0) return null;

        audiobookId = plan.getInt64AtColumnNamed("preferred_product_id");
        audioBook = otLibrary.getInstance().openDocumentReader(audiobookId);
        audioBook2 = (audioBook == null) ? null : audioBook.getAudiobook();
        if (audioBook2 == null) return null;

        calculator = audioBook2.getCalculator();
        if (calculator == null) return null;

        PlanSelectionCallback callback = new PlanSelectionCallback(this, plan);
        TemplateDay day = assignments.GetAt(0L).getDay();
        format = Localizer.localize("reading_number");

        format = String.format(format, (int) day.getDayNumber());
        rtnValue = new Section(audioBook, plan.getStringAtColumnNamed("name").value, format, callback);

        for (TemplateAssignment next : assignments) {
            otVerseLocation start = ComparableObject.asType(next.getStartVerse(), otVerseLocation.class);
            otVerseLocation end = ComparableObject.asType(next.getEndVerse(), otVerseLocation.class);

            if (start != null && end != null) {
                IndexedIterable<TimeSpan> spans = calculator.getSpans(start, end);

                if (spans != null && spans.Length() != 0) {
                    ReadingAssignmentAction action = new ReadingAssignmentAction(plan, next, spans);
                    rtnValue.addItem(action);
                }
            }
        }

        return rtnValue;
    }

    public static DailyReadingButton getActiveBeSession() {
        return activeBeInstance;
    }

    public final long getCurrentPlanId() {
        return currentPlanId;
    }

    public final TemplateAssignment getCurrentAssignment() {
        synchronized (mLock) {
            return currentAssignment;
        }
    }

    /**
     * Runs when a button reports a tap and acts only for the active button. It marks the current
     * assignment complete and moves to the assignment at the next index of the same day, for
     * example index 0 to 1. When the day has no more assignments and a next reading was requested,
     * the plan's next incomplete assignment is started; otherwise, or when that fails, the session
     * ends. The button is cleared first, so navigateToAssignment builds a fresh one.
     */
    @Override
    public final void accept(DailyReadingButton session) {
        long currentDay;
        ReadingPlan plan;
        long planId;
        boolean next;
        AttributeMap _telemetry;
        TemplateAssignment assignment;
        boolean startNew = true;
        WebTextViewSupplier provider = WebTextViewSupplierImpl.getInstance();

        if (session == activeBeInstance && session != null) {
            currentDay = activeBeInstance.getDayIndex();
            currentDay += 1;
            next = activeBeInstance.isNextRequested();
            activeBeInstance = null;
            plan = ReadingPlan.fetchPlan(currentPlanId, this);
            currentAssignment.markComplete(plan, true);
            _telemetry = new AttributeMap(10);
            _telemetry.put("ReadingPlanCompleted", BooleanValue.of(plan.isCompleted()));
            _telemetry.put("TemplateId", LongValue.create(plan.
                    getInt64AtColumnNamed("reading_template_id")));
            _telemetry.put("PreferredProductId", LongValue.create(plan.
                    getInt64AtColumnNamed("preferred_product_id")));
            _telemetry.put("HasGoal", BooleanValue.of(plan.getGoalType() == 2));
            // The cached plans are dropped after marking the assignment complete, so the next
            // getPlans reads the plan rows again.
            clearCachedPlans();

            // Assumes a current assignment with a day; getAssignmentAt returning null means the
            // day has no assignment at that index, which the telemetry records as
            // PlanDayCompleted.
            assignment = currentAssignment.getDay().getAssignmentAt(currentDay);
            _telemetry.put("PlanDayCompleted", BooleanValue.of(assignment == null));
            planId = currentPlanId;

            if (assignment != null) {
                navigateToAssignment(provider, assignment);
                EventLogger.logEvent("Daily Reading - Tapped Next Assignment TE Button");
            } else if (next == false || startPlanFromId(planId) == false) {
                SettingsManager.getInstance().setIntSetting(1348, 0L, false);
                currentPlanId = -1;
                setCurrentAssignment(null);
                EventLogger.logEvent("Daily Reading - Tapped Done TE Button");
                startNew = false;
            }

            // The telemetry event is logged with the keys added so far; StartedNextReading and
            // ReadingPlanId are added afterwards and so appear only in the posted notification.
            otTelemetry.Instance().LogEvent("Daily Reading - Button Pressed", _telemetry);
            _telemetry.put("StartedNextReading", BooleanValue.of(startNew));
            _telemetry.put("ReadingPlanId", LongValue.create(planId));
            otNotificationCenter notifCenter = otNotificationCenter.Instance();
            notifCenter.PostNotification(this, "NotifReadingDayCompleted", _telemetry);
        }
    }

    // region SyncableManagedData

    @Override
    public final DataModel GetDataModel() {
        // Returns the shared model, which is built on the first call.
        return DailyReadingManager.buildDataModel();
    }

    /**
     * Builds the model once and stores it before filling it. Four parent-to-child links are set
     * up: plans to days, plans to assignments, days to assignments and plans to reminders. In each
     * pair, the parent end is marked isParent with position 2, the child end has position 0, and
     * the two ends point at each other through opposite. Six tables are then added, including the
     * metadata and template-file tables, which have no relationships here.
     */
    public static DataModel buildDataModel() {
        DataModel rtnValue;
        TableDefinition rPlans, rDays, rAssigns, meta, rads, reminders;
        RelationshipEnd days;
        RelationshipEnd plans;
        RelationshipEnd assignments;

        if (DailyReadingManager.sharedInstance == null) {
            rtnValue = new DataModel();
            DailyReadingManager.sharedInstance = rtnValue;

            rPlans = ReadingPlan.getSchema();
            rDays = ReadingPlanDay2.getSchema();
            rAssigns = ReadingPlanAssignment.getTableDefinition();
            meta = DailyReadingMetaData.getMetaTable();
            rads = ReadingTemplateFileInfo.getSchema();
            reminders = ReadingPlanReminder.getSchema();

            // Plans to days.
            plans = new RelationshipEnd(rPlans);

            days = new RelationshipEnd(rDays);

            plans.isParent = true;
            days.isParent = false;

            plans.opposite = days;
            days.opposite = plans;

            // Each end's table field holds the table at the other end of the link, while the
            // constructor argument is the table that owns the end.
            plans.table = rDays;
            days.table = rPlans;

            plans.position = 2;
            days.position = 0;

            rPlans.addRelationship(plans);
            rDays.addRelationship(days);

            // Plans to assignments.
            plans = new RelationshipEnd(rPlans);

            assignments = new RelationshipEnd(rAssigns);

            plans.isParent = true;
            assignments.isParent = false;

            plans.opposite = assignments;
            assignments.opposite = plans;

            plans.table = rAssigns;
            assignments.table = rPlans;

            plans.position = 2;
            assignments.position = 0;

            rPlans.addRelationship(plans);
            rAssigns.addRelationship(assignments);

            // Days to assignments.
            days = new RelationshipEnd(rDays);

            assignments = new RelationshipEnd(rAssigns);

            days.isParent = true;
            assignments.isParent = false;

            days.opposite = assignments;
            assignments.opposite = days;

            days.table = rAssigns;
            assignments.table = rDays;

            days.position = 2;
            assignments.position = 0;

            rDays.addRelationship(days);
            rAssigns.addRelationship(assignments);

            // Plans to reminders.
            plans = new RelationshipEnd(rPlans);

            RelationshipEnd reminds = new RelationshipEnd(reminders);

            plans.isParent = true;
            reminds.isParent = false;

            plans.opposite = reminds;
            reminds.opposite = plans;

            plans.table = reminders;
            reminds.table = rPlans;

            plans.position = 2;
            reminds.position = 0;

            rPlans.addRelationship(plans);
            reminders.addRelationship(reminds);
            // Add tables to shared instance.
            rtnValue.addTable(rPlans);
            rtnValue.addTable(rDays);
            rtnValue.addTable(rAssigns);
            rtnValue.addTable(meta);
            rtnValue.addTable(rads);
            rtnValue.addTable(reminders);
        }
        else {
            rtnValue = DailyReadingManager.sharedInstance;
        }

        return rtnValue;
    }

    // endregion SyncableManagedData interface

    public final boolean deleteReadingPlan(ReadingPlan target) {
        // The default plan id is reset to 0 before deleting, when it pointed at this plan.
        // NotifDeletedReadingPlan is posted only when the delete succeeds.
        if (getDefaultPlanId() == target.GetObjectId()) {
            setDefaultPlanId(0);
        }

        if (deleteManagedObject(target)) {
            otNotificationCenter notifCenter = otNotificationCenter.Instance();
            notifCenter.PostNotification(this, "NotifDeletedReadingPlan");
            return true;
        }

        return false;
    }

    /**
     * Called when a file is discovered by the iterator.
     *
     * @param file The file that was discovered.
     * @param pos  The current position in the list.
     */
    @Override
    public final void FileFound(StorageItem2 file, int pos) {
        // Only file entries are handled. During a forced scan, readingtemplate_*.xml files are
        // handed to the web template parser and nothing else happens to them.
        ReadingTemplateDb db;
        boolean needsUpdate = false;
        FileEntry target = ComparableObject.asType(file, FileEntry.class);
        if (target == null) return;

        OTString name = new OTString(target.getName8());

        if (isScanningTemplates && name.startsWithIgnoreCase("readingtemplate_", false) && name.endsWithIgnoreCase(".xml")) {
            WebReadingTemplateParser parser = new WebReadingTemplateParser();

            parser.load(target);
            return;
        }

        // Either copy the template file into the reading plans folder or register it.
        if (isSyncingTemplates && isTemplateFileName(name)) {
            // During a sync scan, .sqlite template files are either copied into the reading plans
            // folder, in import mode, or registered in place with events suppressed.
            if (isImportingTemplates) {
                FileEntry conflict;
                String _name = target.getName8();
                long revision = 0;
                long templateId = templateIdFromName(OTString.fromString(_name));
                FolderEntry dest = AppFolders.getReadingPlansFolder();

                // The file of the same name in the reading plans folder is the installed copy; a
                // null result means none is installed, so the found file is copied.
                conflict = dest.createFile(_name);
                if (conflict == null) needsUpdate = true;
                else {
                    // Lookup the template revision in the installed file.
                    db = ReadingTemplateDb.wrap(conflict);
                    long installedRevision = db.lookupLong("revision_number", templateId, "reading_templates");

                    db.close();

                    // Lookup the template revision in the found file.
                    db = ReadingTemplateDb.wrap(target);
                    if (db != null) {
                        revision = db.lookupLong("revision_number", templateId, "reading_templates");

                        db.close();
                    }

                    // Only a strictly newer revision replaces the installed file. For example, an
                    // installed revision of 3 and a found revision of 4 delete the old copy, set
                    // the needs-updating flag so repairPlanAssignments reprocesses unfinished
                    // plans, and copy the new file; 4 against 4 changes nothing.
                    if (revision > installedRevision) {
                        conflict.delete();
                        DailyReadingManager.getInstance().setReadingPlansNeedUpdating(true);
                        needsUpdate = true;
                    }
                }

                if (needsUpdate) {
                    target.copyTo(dest, target.getName8(), true);
                }
                return;
            }

            importTemplateFile(target, true);
        }
    }

    /**
     * Case-insensitive prefix and suffix test, so "ReadingTemplate_12.SQLITE" matches.
     */
    public static boolean isTemplateFileName(OTString name) {
        return name.startsWithIgnoreCase("readingtemplate_", false) &&
                name.endsWithIgnoreCase(".sqlite");
    }

    /**
     * A file outside the reading plans folder is first copied in, and the copy is imported. Import
     * runs with events on, so the caches are cleared and the install notifications are posted.
     */
    public final boolean installTemplateFile(FileEntry file) {
        FileEntry data;
        FolderEntry templatesFolder = AppFolders.getReadingPlansFolder();
        String templatesDir = templatesFolder.getPath();

        if (!file.getPath().startsWith(templatesDir)) {
            file.copyTo(templatesFolder, file.getName8(), true);
            data = templatesFolder.createFile(file.getName8());
        } else data = file;

        return importTemplateFile(data, false);
    }

    /**
     * Looks up the template record by the id in the file name. An existing record gets its file
     * name updated, and it is made visible unless events are suppressed. Otherwise findByFileName
     * supplies a record. The product id is copied from the file when the file indexes it. The
     * result is true only when the record came from findByFileName.
     */
    private boolean importTemplateFile(FileEntry file, boolean suppressEvents) {
        ReadingTemplateDb db;
        long productId;
        ReadingTemplateFileInfo tf;
        boolean hasTf;

        hasTf = false;
        if (file == null) return false;
        OTString name = OTString.fromString(file.getName8());
        long templateId = templateIdFromName(name);
        tf = ReadingTemplateFileInfo.find(this, templateId);

        if (tf != null) {
            if (suppressEvents == false) {
                // Mark the pre-existing template as visible.
                tf.putInt64AtColumnNamed("visible", 1L);
            }

            // Update the file name.
            tf.putStringAtColumnNamed("file_name", name);
        } else {
            // Register a new template file record.
            tf = ReadingTemplateFileInfo.findByFileName(this, templateId, name);
            hasTf = (tf != null);
        }

        if (tf != null) {
            db = ReadingTemplateDb.wrap(file);

            if (db.isProductIdIndexed()) {
                productId = db.lookupLong("product_id", templateId, "reading_templates");
                tf.putInt64AtColumnNamed("product_id", productId);
            }

            db.close();

            // Update the record.
            tf.Save();
        }

        // Clear cached days and templates, unless we are silently updating the template info.
        if (suppressEvents == false) {
            // Dropping the templates and days together keeps getDays from rebuilding from a stale
            // template list.
            synchronized (mLock) {
                cachedDays = null;
                cachedTemplates = null;
            }

            otNotificationCenter center = otNotificationCenter.Instance();
            center.PostNotification(this, "TEMPLATE_LIST_UPDATED_NOTIFICATION");
            center.PostNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION",
                    LongValue.create(templateId));
        }

        return hasTf;
    }


    /**
     * Takes the text between the fixed prefix and ".sqlite" and parses its leading number, for
     * example "readingtemplate_42.sqlite" gives "42" and then 42. The name is expected to carry
     * both the prefix and the suffix.
     */
    private static long templateIdFromName(OTString fileName) {
        OTString id = new OTString("readingtemplate_");
        OTString str = fileName.substring2(id.value.length(), fileName.indexOfFrom(0, ".sqlite"));
        return StringUtil.parseLeadingLong(str.value);
    }

    // region INotifiable

    /**
     * Delegate method that responds to notifications.
     *
     * @param from         The object that sent the notification.
     * @param notification A string representing the name of the notification that was received.
     * @param args         The arguments (or payload) being passed with the notification from
     *                     'from.'
     */
    @Override
    public final void HandleNotification(ComparableObject from, String notification, ComparableObject args) {
        // Each check tries reference equality first and falls back to StringUtils.equals, which
        // compares contents and accepts nulls. A new plan is added at the front of the cached list
        // only when that list is loaded; otherwise the next getPlans loads it from the database
        // anyway.
        if (notification == "NotifCreatedNewReadingPlan"
                || StringUtils.equals(notification, "NotifCreatedNewReadingPlan")) {
            ReadingPlan plan = ComparableObject.asType(args, ReadingPlan.class);

            if (plan == null) return;

            synchronized (mLock) {
                if (cachedPlans == null) return;

                if (cachedPlans.size() > 0) {
                    cachedPlans.insertAt(plan, 0L);
                } else {
                    cachedPlans.add(plan);
                }
            }
        } else if (notification == "NotifReadingTemplatesChanged"
                || StringUtils.equals(notification, "NotifReadingTemplatesChanged")) {
            clearCaches();
        } else if (notification == "SyncDidFinishOnOtherThread"
                || StringUtils.equals(notification, "SyncDidFinishOnOtherThread")) {
            // After a sync, the caches are cleared, and then the tasks listed under this data
            // set's name are examined. Day tasks, except those with priority 102, reload the day
            // with its template session and recompute its completion. Plan tasks with priority 103
            // request the template download when the template is not known locally and
            // template_product_id is 0.
            clearCaches();
            DefaultValueMap infoMap = ComparableObject.asType(args, DefaultValueMap.class);

            if (infoMap == null) return;

            TypedList<SyncTaskDescriptor> tasks = (TypedList<SyncTaskDescriptor>) infoMap.get(
                    GetManagedDataSetName().value);

            if (tasks == null) return;

            for (SyncTaskDescriptor task: tasks) {
                DataSetDescriptor dset = task.getTarget();
                if (dset == null) continue;

                String targetTable = dset.getDataSetName();

                if (targetTable == null) continue;

                if (targetTable == ReadingPlanDay2.getStaticTableName().value || StringUtils.equals(
                        targetTable, ReadingPlanDay2.getStaticTableName().value)) {
                    if (task.getPriority() == 102) {
                        continue;
                    }

                    ReadingPlan plan;
                    long targetId = dset.getId();
                    ManagedDataObject2 day2 = new ManagedDataObject2(targetId,
                            ReadingPlanDay2.getStaticTableName(),
                            GetManagedDataContext());
                    // The plan id is read from the day row through the plan-to-day mapping column.
                    plan = ReadingPlan.fetchPlan(day2.getInt64AtColumnNamed(GetMappingTableStringsForTables(
                            ReadingPlan.getStaticTableName(),
                            ReadingPlanDay2.getStaticTableName()).getLeftTable()), this);
                    ReadingPlanDay2 day = null;

                    ReadingTemplateInfo template =
                            (plan == null) ? null : plan.getTemplate();

                    TemplateDay session = (template == null) ? null :
                            template.getTemplateSession(day2.getInt64AtColumnNamed(
                                    "zz_template_day_id"));

                    if (session != null) day = ReadingPlanDay2.loadDay(targetId, session);
                    if (day != null) day.updateCompletion();
                } else if (targetTable == ReadingPlan.getStaticTableName().value ||
                        StringUtils.equals(targetTable, ReadingPlan.getStaticTableName().value)) {
                    if (task.getPriority() == 103) {
                        ReadingPlan plan = ReadingPlan.fetchPlan(dset.getId(), this);
                        if (plan != null) {
                            long templateId = plan.getInt64AtColumnNamed("reading_template_id");
                            ReadingTemplateInfo info = findDayById(templateId);

                            if (info == null && plan.
                                    getInt64AtColumnNamed("template_product_id") == 0) {
                                TemplateDownloadNotifier notifier = TemplateDownloadNotifier.advanceQueue();
                                notifier.requestDownload(templateId);
                            }
                        }
                    }
                }
            }
        } else if (notification == "DailyReadingTemplateUpdatesAvailable"
                || StringUtils.equals(notification, "DailyReadingTemplateUpdatesAvailable")) {
            // Pending ids from the template checker are queued as download requests; null entries
            // become 0 and, like any id that is not positive, are skipped.
            TypedArray2<Long> ids = DailyReadingTemplateChecker.getInstance().getPendingIds();
            SortableList<LongValue> list = new SortableList<>();

            for (Long dayId : ids) {
                list.add(LongValue.create(dayId.longValue()));
            }

            TemplateDownloadNotifier notifier = TemplateDownloadNotifier.advanceQueue();

            if (list.size() != 0) {
                int numTemplates = list.size();
                for (int i = 0; i < numTemplates; i++) {
                    LongValue templateId = list.getAt(i);
                    long id = (templateId != null) ? templateId.getValue() : 0;

                    if (id > 0) {
                        TemplateDownloadRequest request = new TemplateDownloadRequest(id, true, false);
                        notifier.enqueueDefinition(request);
                    }
                }
            }
        }
    }

    // endregion INotifiable interface

    private void clearCaches() {
        synchronized (mLock) {
            cachedPlans = null;
            cachedTemplates = null;
            cachedDays = null;
        }
    }

    /**
     * Target value for the stored scanned-template version in checkNeedsVersionCheck,
     * updateScannedVersion and scanTemplateFiles.
     */
    @Override
    public final int GetExpectedVersion() { return 4; }

    /**
     * Menu entry for one library document: offset is the document's id and count is its document
     * type. A null document is rejected in the constructor.
     */
    static final class DocumentEntry extends ComparableObject implements NamedValue {
        private LibraryDocument document;

        public DocumentEntry(LibraryDocument document) {
            if (document == null) throw new otArgumentNullException("document");
            this.document = document;
        }

        @Override
        public final long getOffset() { return document.GetObjectId(); }

        @Override
        public final String getTitle() {
            return document.GetTitle();
        }

        @Override
        public final int getCount() {
            return (int) document.getInt64AtColumnNamed("document_type");
        }
    }

    /**
     * Fixed first menu entry with a localized title and 0 for both offset and count.
     */
    static final class RecentlyOpenedEntry extends ComparableObject implements NamedValue {
        @Override
        public final String getTitle() { return Localizer.localize("recently_opened_bible"); }

        @Override
        public final int getCount() { return 0; }

        @Override
        public final long getOffset() { return 0; }
    }

    /**
     * Holds the manager and plan given to the Section that buildPlanSelectionMenu creates.
     */
    static final class PlanSelectionCallback extends ComparableObject implements Category2 {
        private DailyReadingManager manager;
        private ReadingPlan plan;
        public PlanSelectionCallback(DailyReadingManager manager, ReadingPlan plan){
            this.manager = manager;
            this.plan = plan;
        }
    }

    /**
     * One audio-playable assignment of a plan. Both titles are computed once in the constructor.
     * The field named manager holds the plan, and markComplete passes it on. The verse range
     * exists only when both ends are verse locations, and it names verses through the audiobook's
     * calculator for type 2 products, through the book header otherwise, and through the shared
     * VerseResolver when neither is available.
     */
    static final class ReadingAssignmentAction extends ComparableObject implements DaySegment {
        private ReadingPlan manager;
        private TemplateAssignment assignment;
        private IndexedIterable<TimeSpan> clips;
        private String title;
        private String title2;
        private VerseRange range;

        public ReadingAssignmentAction(ReadingPlan manager,
                                       TemplateAssignment assignment,
                                       IndexedIterable<TimeSpan> clips) {
            LibraryDocument product;
            long productId;
            otVerseLocation start;
            otVerseLocation end;
            BookNames verses;
            Book info;
            if (manager == null) throw new otArgumentNullException("manager");
            if (assignment == null) throw new otArgumentNullException("assignment");
            if (clips == null) throw new otArgumentNullException("clips");
            this.manager = manager;
            this.assignment = assignment;
            this.clips = clips;
            title = assignment.getDisplayTitle(true);
            title2 = assignment.getDisplayTitle(false);
            Location startLoc = this.assignment.getStartVerse();
            Location endLoc = this.assignment.getEndVerse();
            start = (startLoc == null) ? null : startLoc.getVerseLocation();
            end = (endLoc == null) ? null : endLoc.getVerseLocation();
            productId = manager.getInt64AtColumnNamed("preferred_product_id");
            product = otLibrary.getInstance().getDocumentCached(productId);
            verses = null;

            if (product != null && (int) product.getInt64AtColumnNamed("document_type") == 2) {
                AudioBook audioBook = otLibrary.getInstance().openDocumentReader(
                        manager.getInt64AtColumnNamed("preferred_product_id"));
                Audiobook book = (audioBook == null) ? null : audioBook.getAudiobook();

                if (book != null) verses = book.getCalculator();
            } else if (product != null) {
                info = product.getBookInfo();
                if (info != null) verses = info.getHeaderPart();
            }

            if (verses == null) {
                verses = VerseResolver.getInstance();
            }

            if (start != null && end != null) {
                range = new VerseRange(start, end, verses);
            }
        }

        @Override
        public final void markComplete() {
            // Marks the wrapped assignment complete for the stored plan with the same true flag
            // that accept uses.
            assignment.markComplete(manager, true);
        }

        @Override
        public final String getTitle() {
            return title;
        }

        @Override
        public final IndexedIterable<TimeSpan> getSegments() { return clips; }
    }
}
