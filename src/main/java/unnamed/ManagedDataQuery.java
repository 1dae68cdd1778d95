package unnamed;

import core.otFoundation.application.otNotificationCenter;

import org.apache.commons.lang3.StringUtils;

/**
 * Rowids of one table's query, grouped into sections. They are cached and reloaded lazily after
 * the query or the table changes.
 */
public class ManagedDataQuery extends ComparableObject implements IKeyedLongSetter {
	private Object lock = new Object();
	protected SortableList<ComparableObject> cachedRows;
	protected boolean dirty;
	private SortableList<SortableList<LongValue>> resultSets;
	private boolean needsReload;
	protected RowIdQuery query;

	/**
	 * 
	 * data context of the data source
	 * 
	 * @property managedDataContext
	 * @type DataContext2
	 */
	protected DataContext managedDataContext;
	/**
	 * supplies the data context.
	 * 
	 * @property dataSource
	 * @type ManagedDataSet
	 */
	protected ManagedDataSet dataSource;

	/**
	 * column whose values group the rows into sections. null for a single
	 * section.
	 * 
	 * @property filterValue
	 * @type ManagedString
	 */
	protected OTString filterValue;

	/**
	 * The section labels.
	 */
	private SortableList<ComparableObject> rowIdCache;
	private boolean needsRefresh;

	/**
	 * A list of rowid ranges that are queried when there is no filter value.
	 * 
	 * @property rowIdRanges
	 * @type ManagedObjectList
	 */
	protected PcList<RowIdRange> rowIdRanges;

	// ------------------------------------------ construction

	public ManagedDataQuery(ManagedDataSet aManagedStringManagedData,
			OTString aTableName) {
		super();


		if (aTableName != null) {
			query = new RowIdQuery();
			query.setTableName(aTableName);
		} else {
			query = null;
		}

		dataSource = aManagedStringManagedData;

		// dataSource must not be null.
		DataContext context = dataSource.GetManagedDataContext();
		managedDataContext = context;

		if ((context != null) && (context.database != null)
				&& (context.database.getDatabase() != null)) {
			// Change notifications arrive through putLongByKey, which marks this dirty when the
			// key mentions our table.
			context.database.getDatabase().addDataListener(this);
		}

		filterValue = null;

		rowIdCache = null;
		needsRefresh = false;
		rowIdRanges = null;

		// HandleNotification checks the table name of each notification.
		otNotificationCenter.Instance().Register(this,
				"CreateNewManagedDataObjectInTable",
				"RemovedManagedDataObjectFromTable");
	}

	public ManagedDataQuery(ManagedDataSet aManagedStringManagedData,
			String aTableName) {
		this(aManagedStringManagedData, OTString.fromString(aTableName));
	}

	/**
	 * 
	 * 
	 * @method setFilterValue
	 * @param aName
	 *            String
	 */
	public final void setFilterValue(String aName) {
		OTString aname = new OTString(aName);

		// markDirty takes the same lock. Java monitors are reentrant, so it is called inside
		// the lock, after the new filter value is stored.
		synchronized (lock) {
			filterValue = null;

			filterValue = new OTString(aname);
			markDirty();
		}
	}

	/**
	 * Number of sections.
	 * 
	 * @method getCount
	 * @return int
	 */
	public int getCount() {
		refresh();

		int sz = 0;

		synchronized (lock) {
			if (resultSets != null) {
				sz = resultSets.size();
			}
		}

		return sz;
	}

	/**
	 * Number of rows in the given section.
	 */
	public int getCountAt(long sectionId) {
		refresh();

		PcList<LongValue> row = getRows(sectionId);

		int sz = 0;

		if (row != null) {
			sz = row.size();
		}

		return sz;
	}

	/**
	 * 
	 * 
	 * @method addWhereClause
	 * @param aWhereClause
	 *            FetchPredicate
	 */
	public final void addWhereClause(FetchPredicate aWhereClause) {
		synchronized (lock) {
			if (query != null) {
				query.setWhereClause(aWhereClause);
			}

			markDirty();
		}
	}

	/**
	 * 
	 * 
	 * @method setQuery
	 * @param aQuery
	 *            Query
	 */
	public final void setQuery(RowIdQuery aQuery) {
		synchronized (lock) {
			query = aQuery;
			markDirty();
		}
	}

	/**
	 * 
	 * 
	 * @method getWhereClause
	 * @return FetchPredicate
	 */
	public final FetchPredicate getWhereClause() {
		FetchPredicate result = null;
		synchronized (lock) {
			result = query.getWhereClause();
		}

		return result;
	}

	/**
	 * 
	 * 
	 * @method addFilterColumns
	 * @param aTextColumn
	 *            String...
	 */
	public final void addFilterColumns(String... aTextColumn) {
		synchronized (lock) {
			if (query != null) {
				query.setOrderColumns(aTextColumn);

			}

			markDirty();
		}
	}

	/**
	 * 
	 * @method onQueryChanged
	 */
	public void onQueryChanged() {
		markDirty();
	}

	/**
	 * marks this array dirty and in need of reload
	 * 
	 * @method markDirty
	 */
	private void markDirty() {
		synchronized (lock) {
			dirty = true;
			needsReload = true;
			needsRefresh = true;
		}
	}

	/**
	 * 
	 * @method getQueryTableName
	 * @return String
	 */
	private String getQueryTableName() {
		String tableName = null;

		synchronized (lock) {
			tableName = query.getTableName();
		}
		;

		return tableName;
	}

	/**
	 * 
	 * @method putLongByKey
	 * @param aKey
	 *            ManagedString
	 */
	@Override
	public void putLongByKey(OTString aKey, long aValue) {
		// marks this as dirty if aKey references our table.
		if ((aKey != null) && aKey.containsOption(getQueryTableName(), true)) {
			markDirty();
		}
	}

	/**
	 * 
	 * @method getRow
	 * @param nsect
	 *            long
	 * @param nrow
	 *            long
	 * @return ObjectReference
	 */
	public LongValue getRow(long nsect, long nrow) {
		PcList<LongValue> row = getRows(nsect);

		LongValue ref = null;
		// A row index past the end returns null.
		if ((row != null) && (nrow < row.size()))
			ref = row.getAt(nrow);

		return ref;
	}

	/**
	 * Reloads the sections and their rowids from the data context when they
	 * are missing or stale.
	 * 
	 * @method refresh
	 */
	public void refresh() {
		// State is copied under the lock, the queries run outside it, and results are published
		// only if no other refresh already set them.
		boolean doRefresh = false;
		PcList<RowIdRange> querySet = null;
		OTString filter = null;
		RowIdQuery aquery = null;

		synchronized (lock) {
			if ((managedDataContext != null)
					&& ((resultSets == null) || needsReload)) {
				doRefresh = true;

				// The flag is cleared before querying, so a markDirty during the query forces
				// another reload on the next call.
				needsReload = false;
				needsRefresh = false;
				cachedRows = null;

				if (filterValue != null) {
					filter = new OTString(filterValue);
				}

				if (rowIdRanges != null)
					querySet = rowIdRanges.copy();

				// Works on a copy, so query changes made meanwhile do not affect this pass.
				aquery = new RowIdQuery(query);
			}
		}

		if (doRefresh) {
			if (filter != null) {
				synchronized (lock) {
					rowIdCache = null;
					resultSets = null;
				}

				SortableList<SortableList<LongValue>> aresults = new SortableList<SortableList<LongValue>>();
				SortableList<ComparableObject> alabels = new SortableList<ComparableObject>();

				// The rowid is column 0 and the filter value is column 1, which matches
				// getLongAt(0) and getStringAt(1) below.
				final String fullNameFormat = "SELECT rowid, %1$s FROM %2$s";

				OTString boofy = OTString.format(fullNameFormat,
						filter.value, aquery.getTableName());

				aquery.setSourceAndDefault(boofy, null);
				PcList<ResultRow> resultRows = managedDataContext
						.queryManagedData(aquery, false);
				aquery.setSourceAndDefault((OTString) null, (ValueList) null);

				if (resultRows != null) {
					int rsz = resultRows.size();
					String rowid = null;
					OTString tagString = null;
					for (int i = 0; i < rsz; i++) {
						// this segment groups them into resultsets, based on
						// the filter value string.
						ResultRow rowobj = resultRows.getAt(i);
						if (rowobj == null)
							continue;

						rowid = rowobj.getStringAt(1);
						int lsz = alabels.size();
						int j;
						for (j = 0; j < lsz; j++) {
							tagString = asType(
									alabels.getAt(j),
									OTString.class);

							// A null label never matches, so every row with a null filter value
							// starts its own section.
							if ((tagString != null)
									&& tagString.containsOption(rowid, true)) {
								break;
							}
						}

						// a new value starts a new section.
						if (j == alabels.size()) {
							tagString = rowid == null ? null
									: OTString.fromString(rowid);
							alabels.add(tagString);

							SortableList<LongValue> nilset = new SortableList<LongValue>();
							aresults.add(nilset);
						}

						SortableList<LongValue> currentset = aresults
								.getAt(j);
						if (currentset != null) {

							long row_id = rowobj.getLongAt(0);

							// Rowids of 0 or less are dropped, but their section and label remain.
							if (row_id > 0) {
								currentset
										.add(new LongValue(row_id));
							}
						}
					}
				}

				synchronized (lock) {
					// only set if nothing else set them in the meantime.
					if ((rowIdCache == null) && (resultSets == null)) {
						rowIdCache = alabels;
						resultSets = aresults;
					}
				}
			} else if (querySet == null) {
				// use the default table resultset.
				synchronized (lock) {
					rowIdCache = null;
					resultSets = null;
				}

				SortableList<SortableList<LongValue>> aresults = new SortableList<SortableList<LongValue>>();
				SortableList<ComparableObject> alabels = new SortableList<ComparableObject>();

				// With no filter there is one section, labelled with an empty string.
				alabels.add(new OTString(""));

				PcList<ResultRow> resultRows = managedDataContext
						.queryManagedData(aquery, false);

				if (resultRows != null) {
					int rsz = resultRows.size();
					// If the query returns null, aresults stays empty and getCount is 0.
					SortableList<LongValue> rowIds = new SortableList<LongValue>(
							rsz, 10);

					for (int i = 0; i < rsz; i++) {
						ResultRow row = resultRows.getAt(i);
						LongValue ref = new LongValue(
								row.getLongAt(aquery.getPageIndex()));
						rowIds.add(ref);
					}

					aresults.add(rowIds);
				}

				synchronized (lock) {
					if ((resultSets == null) && (rowIdCache == null)) {
						resultSets = aresults;
						rowIdCache = alabels;
					}
				}
			} else {
				// one query per rowid range.

				// flush the current cache
				synchronized (lock) {
					rowIdCache = null;
					// Range queries produce no labels, so the label list is left empty.
					rowIdCache = new SortableList<ComparableObject>();
					resultSets = null;
				}

				SortableList<SortableList<LongValue>> aresults = new SortableList<SortableList<LongValue>>();
				RowIdRange range;
				PcList<LongValue> lines = null;
				FetchPredicate apredicate = null;

				for (int i = 0; i < querySet.size(); i++) {
					range = querySet.getAt(i);

					FetchPredicate originalPredicate = aquery.getWhereClause();
					if (originalPredicate == null) {
						apredicate = new FetchPredicate();
					} else {
						apredicate = originalPredicate.copy();
					}

					// A bound of 0 or less is left open. For example, min 100 and max 0 gives only
					// rowid >= 100.
					if (range.getMin() > 0)
						apredicate.addCondition("rowid", range.getMin(), " >= ");

					if (range.getMax() > 0)
						apredicate.addCondition("rowid", range.getMax(), " <= ");

					aquery.setWhereClause(apredicate);

					lines = managedDataContext.queryRows(aquery, false);
					// Empty ranges add no section, so section indices need not match range
					// indices.
					if ((lines != null) && (lines.size() > 0)) {
						aresults.add(lines.toObjectList());
					}

					// The original clause is restored so that range conditions do not pile up
					// across iterations.
					aquery.setWhereClause(originalPredicate);
				}

				synchronized (lock) {
					if (resultSets == null)
						resultSets = aresults;
				}
			}
		}
	}

	/**
	 * 
	 * @method getRows
	 * @return ManagedObjectList
	 */
	public final PcList<LongValue> getRows(long sectionId) {
		refresh();

		PcList<LongValue> rows = null;

		// Read under the lock, so a concurrent refresh cannot replace the list between the size
		// check and getAt.
		synchronized (lock) {
			if ((resultSets != null) && (sectionId < resultSets.size())) {
				rows = resultSets.getAt(sectionId);
			}
		}

		return rows;
	}

	@Override
	public void HandleNotification(ComparableObject sender, String name, ComparableObject userInfo) {
		// Identity is checked first, and equals covers names built at runtime.
		if (name == "CreateNewManagedDataObjectInTable"
				|| StringUtils.equals(name,
						"CreateNewManagedDataObjectInTable")
				|| name == "RemovedManagedDataObjectFromTable"
				|| StringUtils.equals(name,
						"RemovedManagedDataObjectFromTable")) {

			// See if the table_name of the new queryable object matches ours.
			// If it does, then mark this resultset as dirty.
			OTString ownTableName = asType(userInfo, OTString.class);
			if (ownTableName != null) {
				if (ownTableName.containsOption(getQueryTableName(), true)) {
					markDirty();
				}
			}
		}
	}
}
