/*
 * Groups stored history events into sections for a list view, either one section per product (mode
 * 2) or one per local calendar day (mode 1), with an optional source-engine filter. loadData fills
 * the parallel titles and keys lists with one entry per section, and in product mode also a
 * first-position index per leading letter. ensureLoaded then fetches each section's row ids on
 * demand into cachedResults, whose index must match the section index. The count and row accessors
 * call loadData when keys or titles are empty and fill the cache as needed, and setMode or
 * onQueryChanged clear the section lists so the next access reloads.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;

public final class HistoryProductList extends ManagedDataQuery {
    /**
     * Values below 1 are stored as 1 by setMode; loadData stores 1 for any value other than 2 or
     * 3, and mode 3 leaves the section lists empty.
     */
    private long mode;
    /**
     * Only values above zero add a source_engine condition to the queries.
     */
    private long sourceEngineType;
    public SortableList<MutableString> titles;
    private SortableList<LongValue> keys;
    /**
     * Row-id lists per section, kept at the same index as keys; entries are appended or replaced
     * by ensureLoaded.
     */
    private SortableList<PcList<LongValue>> cachedResults;
    /**
     * Leading letters of the product titles, with letterKeys holding the sorted position where
     * each letter first appears.
     */
    private SortableList<MutableString> letters;
    private SortableList<LongValue> letterKeys;

    public HistoryProductList(HistoryManager mgr, long sourceEngineType) {
        super(mgr, HistoryEvent.getStaticTableName());
        this.sourceEngineType = sourceEngineType;
        this.titles = new SortableList<MutableString>();
        this.keys = new SortableList<LongValue>();
        this.cachedResults = new SortableList<PcList<LongValue>>();
        this.letters = new SortableList<MutableString>();
        this.letterKeys = new SortableList<LongValue>();
        // The base constructor may leave query null, so a row-id query on the history table is
        // created here for ensureLoaded to reuse.
        if (query == null) {
            query = new RowIdQuery();
            query.setTableName(HistoryEvent.getStaticTableName());
        }
        // A mode of 0 is stored as 1, so new instances start grouped by day.
        setMode(0L);
    }

    public final void setMode(long mode) {
        // cachedResults is not cleared here; loadData clears it after building new sections.
        titles.clear();
        keys.clear();
        this.mode = mode;
        if (mode <= 0) {
            this.mode = 1;
        }
    }

    public final void loadData() {
        this.titles.clear();
        this.keys.clear();
        this.letters.clear();
        this.letterKeys.clear();
        if (this.mode == 2) {
            // The select is replaced with distinct product ids, newest first, so each product
            // becomes one section.
            MutableString dataColumns = new MutableString("SELECT DISTINCT ");
            dataColumns.appendString("productId");
            dataColumns.appendString(" FROM ");
            dataColumns.appendOtString(HistoryEvent.getStaticTableName());
            this.query.setSourceAndDefault(dataColumns.ToOTString(), null);
            if (this.sourceEngineType > 0) {
                MutableString whereClause = new MutableString();
                whereClause.appendString("source_engine");
                whereClause.appendString(" = ?");
                ValueList args = new ValueList();
                args.appendLong(this.sourceEngineType);
                FetchPredicate predicate = new FetchPredicate(whereClause, args);
                query.setWhereClause(predicate);
            } else {
                query.setWhereClause((FetchPredicate)null);
            }
            this.query.setOrderColumns(new String[] { "timestamp DESC" });
            PcList<LongValue> results = this.managedDataContext.queryRows(query, false);
            if (!(results == null || results.size() == 0)) {
                int cnt = results.size();
                for (int i = 0; i < cnt; i++) {
                    LongValue lv = ComparableObject.asType(results.getAt(i), LongValue.class);
                    // Products whose document is not found in the library cache are dropped, so
                    // keys keeps only ids that have a title.
                    LibraryDocument document = otLibrary.getInstance().getDocumentCached((int)lv.getValue());
                    if (document != null) {
                        MutableString name = new MutableString(document.GetTitle());
                        this.titles.add(name);
                        this.keys.add(lv);
                    }
                }
                // The titles are sorted on a copy, and the keys are then rebuilt in the same
                // order, because sorting titles alone would break the pairing with keys.
                SortableList<MutableString> titlesOrdered = this.titles.toSqList();
                SortableList<LongValue> keysOrdered = new SortableList<LongValue>();
                titlesOrdered.sortNatural();
                IntValue idx = new IntValue();
                char letter = ' ';
                int cnti = titlesOrdered.size();
                // Marks matched original entries so that two products with the same title each map
                // to a different key instead of both taking the first match.
                boolean[] used = new boolean[this.titles.size()];
                for (int i = 0; i < cnti; i++) {
                    MutableString name = titlesOrdered.getAt(i);
                    int cnt2 = this.titles.size();
                    for (int j = 0; j < cnt2; j++) {
                        if (!used[j] && name.equalsText(this.titles.getAt(j))) {
                            keysOrdered.add(this.keys.getAt(j));
                            used[j] = true;
                            break;
                        }
                    }
                    // Record the first position of each new leading letter
                    char first = name.charAt(0);
                    // An entry is added only when the first character is greater than the last
                    // recorded one; for sorted titles "Apple", "Avocado", "Banana" this records A
                    // at 0 and B at 2, and titles whose first character is not above a space add
                    // none.
                    if (first > letter) {
                        MutableString key = new MutableString();
                        key.appendChar(first);
                        LongValue val = new LongValue(i);
                        this.letters.add(key);
                        this.letterKeys.add(val);
                        letter = first;
                    }
                }
                this.titles.clear();
                this.titles.addAll(titlesOrdered);
                this.keys.clear();
                this.keys.addAll(keysOrdered);
                this.cachedResults.clear();
            }
        } else {
            if (this.mode != 3) {
                this.mode = 1;
                // Group events by local calendar day
                MutableString whereClause = new MutableString("SELECT (cast( ");
                whereClause.appendString("timestamp");
                whereClause.appendString(" as integer) + ");
                whereClause.appendInt(otDevice.getInstance().getOffsetSeconds());
                whereClause.appendString(") / 86400 as timegroup, MAX(");
                whereClause.appendString("timestamp");
                whereClause.appendString(") as max_timestamp FROM ");
                whereClause.appendOtString(HistoryEvent.getStaticTableName());
                if (this.sourceEngineType > 0) {
                    whereClause.appendString(" WHERE ");
                    whereClause.appendString("source_engine");
                    whereClause.appendString(" = ");
                    whereClause.appendLong(this.sourceEngineType);
                }
                whereClause.appendString(" GROUP BY timeGroup ORDER BY timegroup DESC");
                this.managedDataContext.database.beginTransaction();
                // Column 0 is the day number used as the section key and column 1 is that day's
                // latest timestamp.
                IQueryResult cursor = this.managedDataContext.database.queryCursor(whereClause.ToOTString());
                if (cursor != null) {
                    try {
                        while (cursor.canStep()) {
                            long timestamp = cursor.getLong(1);
                            long timeGroup = cursor.getLong(0);
                            DateValue date = new DateValue(timestamp);
                            OTString title;
                            if (date.isToday()) {
                                title = new OTString(Localizer.localize("history_today"));
                            } else if (date.isYesterday()) {
                                title = new OTString(Localizer.localize("history_yesterday"));
                            } else {
                                title = otApplication.Instance().GetLocalizedDateStringFromUTCTimestamp(timestamp, true);
                            }
                            // When two day groups produce the same title text, only the first one,
                            // which is the newest, becomes a section.
                            if (!titles.containsEqual(title.getEncoding())) {
                                titles.add(title.getEncoding());
                                keys.add(LongValue.create(timeGroup));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.Dispose();
                        }
                    }
                }
                // The transaction is ended only after the cursor is disposed in the finally block.
                this.managedDataContext.database.endTransaction();
                this.cachedResults.clear();
            }
        }
    }

    public final void ensureLoaded(long groupIdx) {
        if (groupIdx < 0 || groupIdx >= this.keys.size()) {
            return;
        }
        LongValue group = this.keys.getAt(groupIdx);
        if (group == null) {
            return;
        }
        // Clears the distinct-product select set by loadData, so the query goes back to returning
        // event row ids.
        this.query.setSourceAndDefault((OTString)null, (ValueList)null);
        PcList<LongValue> answer = null;
        FetchPredicate predicate;
        if (this.mode == 2) {
            MutableString whereClause = new MutableString();
            if (this.sourceEngineType > 0) {
                whereClause.appendString("source_engine");
                // The parameters are bound in order, so the source-engine value must be appended
                // to args before the product id.
                whereClause.appendString(" = ? AND ");
            }
            whereClause.appendString("productId");
            whereClause.appendString(" = ?");
            ValueList args = new ValueList();
            if (this.sourceEngineType > 0) {
                args.appendLong(this.sourceEngineType);
            }
            args.appendLong(group.getValue());
            predicate = new FetchPredicate(whereClause, args);
            this.query.setWhereClause(predicate);
            this.query.setOrderColumns(new String[] { "timestamp DESC" });
            answer = this.managedDataContext.queryRows(this.query, false);
        } else if (this.mode == 1) {
            MutableString whereClause = new MutableString();
            if (this.sourceEngineType > 0) {
                whereClause.appendString("source_engine");
                whereClause.appendString(" = ? AND ");
            }
            whereClause.appendString("CAST(");
            whereClause.appendString("timestamp");
            // The day number is written into the SQL as a literal, while the UTC offset is bound
            // as a parameter after the optional source-engine value.
            whereClause.appendString(" + ? as integer) / 86400 = ");
            whereClause.appendLong(group.getValue());
            ValueList args = new ValueList();
            if (this.sourceEngineType > 0) {
                args.appendLong(this.sourceEngineType);
            }
            args.appendLong(otDevice.getInstance().getOffsetSeconds());
            predicate = new FetchPredicate(whereClause, args);
            this.query.setWhereClause(predicate);
            this.query.setOrderColumns(new String[] { "timestamp DESC" });
            answer = this.managedDataContext.queryRows(this.query, false);
        }
        if (answer == null) {
            // Mode 3 and a failed query both store an empty list, so the cache slot still
            // advances.
            answer = new PcList<LongValue>();
        }
        // Load all earlier groups first so the cache index matches the group index
        if (this.cachedResults.size() < groupIdx) {
            // The requested group was queried before this loop, so the loop's reuse of the shared
            // query does not change answer. With an empty cache and groupIdx 2, groups 0 and 1 are
            // appended first and group 2 is appended last at index 2.
            for (int i = 0; i < groupIdx; ++i) {
                this.ensureLoaded(i);
            }
        }
        if (this.cachedResults.size() == groupIdx) {
            this.cachedResults.add(answer);
        } else if (this.cachedResults.size() > groupIdx) {
            // Reloading a group that is already cached replaces its list in place.
            this.cachedResults.setAt(answer, groupIdx);
        }
    }

    @Override
    public final int getCount() {
        // An empty result, including mode 3, reruns loadData on every call.
        if (this.titles.size() == 0) {
            loadData();
        }
        return titles.size();
    }

    @Override
    public final int getCountAt(long position) {
        if (position >= 0L) {
            if (this.keys.size() == 0) {
                loadData();
            }
            // A position beyond the loaded sections is dropped by the range check in ensureLoaded,
            // so the method returns 0.
            if (position >= this.cachedResults.size()) {
                ensureLoaded(position);
            }
            if (position < this.cachedResults.size()) {
                return this.cachedResults.getAt(position).size();
            }
            return 0;
        }
        return 0;
    }

    @Override
    public final void onQueryChanged() {
        super.onQueryChanged();
        // Calling setMode with the current mode keeps the mode but empties titles and keys, so the
        // next accessor call reloads.
        this.setMode(this.mode);
    }

    @Override
    public final LongValue getRow(long groupPosition, long childPosition) {
        if (groupPosition < 0L || childPosition < 0L) {
            return null;
        }
        if (keys.size() == 0) {
            loadData();
        }
        if (groupPosition >= cachedResults.size()) {
            ensureLoaded(groupPosition);
        }
        if (groupPosition < cachedResults.size()) {
            // The returned value is an event row id, which getEvent turns into a HistoryEvent.
            final PcList<LongValue> row = cachedResults.getAt(groupPosition);
            if (childPosition < row.size()) {
                return row.getAt(childPosition);
            }
        }
        return null;
    }

    public final HistoryEvent getEvent(long groupPosition, long childPosition) {
        LongValue val = this.getRow(groupPosition, childPosition);
        if (val != null) {
            // The event is created with HistoryManager.getInstance() rather than the manager
            // passed to the constructor.
            return new HistoryEvent(val.getValue(), HistoryManager.getInstance());
        }
        return null;
    }

    public final void setFilterValue(OTString filterValue, long fieldNr) {
        // Passes the raw string to the base filter, then forces the sections to reload.
        super.setFilterValue(filterValue.value);
        onQueryChanged();
    }
}
