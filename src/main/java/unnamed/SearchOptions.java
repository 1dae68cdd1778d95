/*
 * Keeps the search-related records of one managed database: saved search events, search filters
 * ordered by a user_priority column that own book ranges, and one default options set with id 0.
 * getInstance hands out a shared instance whose InitContextManager seeds twelve built-in filters,
 * a book filter and the default set. saveSearch reads the default set and the newest event of a
 * product, then refreshes that event, hides it or inserts a new one, copying a negative-priority
 * default filter into a fresh filter when needed. Every priority change goes through
 * moveFilterPriority, which shifts the filters between the old and new position by one step and
 * posts "SearchRangesChanged". On upgrade, performUpgradePreDataManager stores the old event rows
 * in pendingRows and drops the table, and performUpgradePostDataManager re-inserts them after the
 * data manager has rebuilt it.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

public class SearchOptions extends ManagedDataSet {
	/**
	 * Holds the factory create(); getInstance returns instance.get(), so callers share the object
	 * that supplier produced.
	 */
	static Lazy2<SearchOptions> instance = new Lazy2<>(() -> create() );
	/**
	 * Both fields and the data context start null; the methods that guard on mManagedDataContext
	 * return null or do nothing until it is set.
	 */
	public SearchOptions() {
		super("managed_search_options", "Search Options");
		mManagedDataContext = null;
		database = null;
		pendingRows = null;
	}

	/**
	 * Builds the shared instance and runs InitContextManager with create false, so the default
	 * filters and options set are seeded before getInstance hands it out.
	 */
	private static SearchOptions create() {
		SearchOptions item = new SearchOptions();
		item.InitContextManager(false, false);
		return item;
	}

	static public SearchOptions getInstance() {
		return instance.get();
	}

	
	/**
	 * Filled by performUpgradePreDataManager with the rows of the old event table, then consumed
	 * and reset to null by performUpgradePostDataManager; it is non-null only between a read and
	 * the re-insert.
	 */
	protected TypedArray2<ResultRow> pendingRows;

	
	/**
	 * Returns a SearchEvent wrapper only when a row with this id exists in the event table; null
	 * when it is missing or no context is set.
	 */
	final public SearchEvent getSearchRecord(long inID)
	{
		return (this.mManagedDataContext != null && this.mManagedDataContext.recordExists(inID, SearchEvent.tableName(), false)) ? (new SearchEvent(inID, this)) : (null);
	}

	
	/**
	 * Records a search for one product. With no default options set (id 0) the checks below are
	 * skipped and a plain row with the strings, timestamp and product id is inserted. Otherwise an
	 * empty string hides the newest event, a product id below 1 saves nothing, and an event equal
	 * to the newest one in strings, sort, database_type and filter only gets its timestamp
	 * refreshed and is unhidden.
	 */
	final public void saveSearch(OTString inSearchString, OTString inDisplayString, double inTimestamp, long inProductID)
	{
		if (this.mManagedDataContext != null) {
			// Only the options set with id 0 is read; its sort, database_type and filter feed both
			// the duplicate check and the new row.
			SearchOptionsSet defaults = this.loadDefaults(0L);
			if (defaults != null) {
				SearchFilter filter = defaults.getFilter();
				// The newest event of this product by timestamp; it is the only event compared
				// against and the one hidden on empty input.
				SearchEvent last = this.findRecentSearch(inProductID);
				// An empty search or display string saves nothing; it hides the newest search for
				// this product instead, if there is one.
				if (inSearchString.value.length() == 0 || inDisplayString.value.length() == 0) {
					if (last != null) {
						last.setHidden(true);
						last.Save();
					}
					return;
				}
				// Product ids of 0 or less are rejected only after the empty-string case, so an
				// empty search can still hide an event found for such an id.
				if (inProductID < 1) {
					return;
				}
				
				// an identical search already exists: only refresh it
				if (last != null && inSearchString.equalsOther((TextSequence) last.getStringAtColumnNamed("search_string")) && inDisplayString.equalsOther((TextSequence) last.getStringAtColumnNamed("display_string")) && last.<Long>getInt64AtColumnNamed("sort") == defaults.<Long>getInt64AtColumnNamed("sort") && last.<Long>getInt64AtColumnNamed("database_type") == defaults.<Long>getInt64AtColumnNamed("database_type") && (filter == null && last.<Long>getInt64AtColumnNamed("filter_id") == 0 || filter != null && filter.hasSameRanges(last.getFilter()))) {
					// Refreshing instead of inserting keeps one event per identical search; the
					// filter part matches when both sides have no filter (filter_id 0) or when the
					// default filter has the same ranges as the event's filter.
					last.putDoubleAtColumnNamed("timestamp", inTimestamp);
					last.setHidden(false);
					last.Save();
					return;
				}
			}
			// New event row: the strings, timestamp and product id always, plus sort,
			// database_type and filter_id copied from the defaults when they exist.
			ValueDictionary search = new ValueDictionary();
			search.putString("search_string", inSearchString);
			search.putString("display_string", inDisplayString);
			search.put2("timestamp", new DoubleValue(inTimestamp));
			search.putLong("product_id", inProductID);
			if (defaults != null) {
				search.putLong("sort", defaults.<Long>getInt64AtColumnNamed("sort"));
				search.putLong("database_type", defaults.<Long>getInt64AtColumnNamed("database_type"));
				SearchFilter filter = defaults.getFilter();
				if (filter != null) {
					// A negative user_priority puts a filter outside the positive ordering, as
					// with the seeded book filter or filters hidden by removeFilter; such a filter
					// is copied for the event instead of being referenced.
					if (filter.<Long>getInt64AtColumnNamed("user_priority") < 0) {
						// With a null title createFilter names the copy with
						// SearchFilter.bookFilterName, links one range per value of getRangeVerses
						// and moves it to priority 1; it returns null when that list is empty or
						// missing, and then no filter_id is stored.
						SearchFilter customFilter = this.createFilter(null, filter.getRangeVerses());
						if (customFilter != null) {
							// Worked through with filters at 1..12: createFilter left the copy at
							// 1 and the others at 2..13; moving it to 1000000 shifts them back to
							// 1..12, and the copy is then given -1879048192 so it leaves the
							// positive ordering again.
							this.moveFilterPriority(customFilter.<Long>getInt64AtColumnNamed("user_priority"), 1000000);
							customFilter.putInt64AtColumnNamed("user_priority", -1879048192);
							customFilter.Save();
							search.putLong("filter_id", customFilter.GetObjectId());
						}
						
					}
					else
					{
						// A filter with priority 0 or above is referenced directly by its object
						// id.
						search.putLong("filter_id", filter.GetObjectId());
					}
					
				}
			}
			this.mManagedDataContext.insertRecord(SearchEvent.tableName(), search);
			
		}
		
	}

	/**
	 * Builds "product_id = ?" with the id as a bound argument and returns the event of the first
	 * row id; null when no context is set or the product has no event.
	 */
	final public SearchEvent findRecentSearch(long inProductID) {
		if (this.mManagedDataContext != null) {
			RowIdQuery recentQuery = new RowIdQuery();
			recentQuery.setTableName(SearchEvent.tableName());
			MutableString ce = new MutableString();
			ce.appendString("product_id");
			ce.appendString(" = ?");
			ValueList productArg = new ValueList();
			productArg.appendLong(inProductID);
			recentQuery.setWhereClause(new FetchPredicate(ce, productArg));
			// String.format yields "timestamp DESC", so the newest event comes first.
			recentQuery.setOrderColumns(new String[] {String.format("%1$s DESC", "timestamp")});
			PcList<LongValue> results = this.mManagedDataContext.runQuery(recentQuery, false);
			if (results != null && results.size() > 0) {
				// Rows come back as LongValue row ids; going through getSearchRecord re-checks
				// that the row still exists.
				long objId = ComparableObject.asType(results.getAt(0), LongValue.class).getValue();
				return this.getSearchRecord(objId);
			}
			
		}
		
		return null;
	}

	
	/**
	 * Same existence check as getSearchRecord, against the filter table; the priority and title
	 * lookups and the shifting loop in moveFilterPriority all resolve ids through it.
	 */
	final public SearchFilter getFilter(long inID)
	{
		return (this.mManagedDataContext != null && this.mManagedDataContext.recordExists(inID, SearchFilter.tableName(), false)) ? (new SearchFilter(inID, this)) : (null);
	}

	
	/**
	 * Wraps a row of the book range table, or null if it is missing or no context is set.
	 */
	final public SearchRangeFilter getBookRange(long inID)
	{
		return (this.mManagedDataContext != null && this.mManagedDataContext.recordExists(inID, SearchRangeFilter.tableName(), false)) ? (new SearchRangeFilter(inID, this)) : (null);
	}

	
	/**
	 * Creates a filter, links one single-book range per entry of inVerseRanges and makes it the
	 * first filter. It needs a non-empty title or at least one range; otherwise it returns null
	 * without posting anything. With no context it still posts SearchRangesChanged but returns
	 * null.
	 */
	final public SearchFilter createFilter(MutableString inTitle, PcList<IntValue> inVerseRanges)
	{
		if ((inTitle != null && inTitle.buffer.length() != 0) || (inVerseRanges != null && inVerseRanges.size() != 0)) {
			SearchFilter filter = null;
			if (this.mManagedDataContext != null) {
				ValueDictionary fields = new ValueDictionary();
				// A title that is present but empty is stored as is when ranges were given; only a
				// null title falls back to SearchFilter.bookFilterName.
				if (inTitle != null) {
					fields.putText("filter_title", inTitle.buffer.toString());
				}
				else
				{
					fields.putText("filter_title", SearchFilter.bookFilterName);
				}
				
				// The row starts at priority 1000000, so the move below treats it as coming from
				// the end of the ordering.
				fields.putLong("user_priority", 1000000);
				long objID = this.mManagedDataContext.insertRecord(SearchFilter.tableName(), fields);
				if (objID > 0) {
					filter = new SearchFilter(objID, this);
					// Each entry's value is passed to linkBookToFilter as a book number, giving a
					// range with equal start_book and end_book; each call posts its own
					// notification.
					if (inVerseRanges != null) {
						for (int i = 0; i < inVerseRanges.size(); i++) {
							int verse = inVerseRanges.getAt(i).value;
							linkBookToFilter(verse, filter);
						}
					}
					
					// Example with filters at 1..3: the shifted range is 1..999999, so those
					// become 2..4 and the new filter takes 1. This runs only when the insert
					// returned an id above 0.
					moveFilterPriority(1000000, 1);
				}
				
			}
			
			// Posted even when no row was inserted.
			otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
			return filter;
		}
		else
		{
			return null;
		}
		
	}

	
	/**
	 * Moves the filter to priority 1000000, closing the gap it leaves in the ordering, then hides
	 * or deletes it depending on whether any saved event still points to it.
	 */
	final public void removeFilter(SearchFilter inFilter)
	{
		// Example with filters at 1..5, removing the one at 3: filters 4 and 5 become 3 and 4 and
		// the removed one is saved at 1000000 before the branch below.
		this.moveFilterPriority(inFilter.<Long>getInt64AtColumnNamed("user_priority"), 1000000);
		RowIdQuery filterFetch = new RowIdQuery();
		filterFetch.setTableName(SearchEvent.tableName());
		FetchPredicate where = new FetchPredicate();
		where.whereEquals("filter_id", inFilter.GetObjectId());
		filterFetch.setWhereClause(where);
		// Only the row ids of events whose filter_id equals this filter's object id are fetched,
		// to see whether any exist.
		PcList<LongValue> searchesWithFilter = mManagedDataContext.runQuery(filterFetch, false);
		// a filter still used by saved searches is hidden instead of deleted
		if (searchesWithFilter != null && searchesWithFilter.size() > 0) {
			// Hiding reuses the value the book filter is seeded with, so the filter leaves the
			// positive ordering while saved events keep a valid filter_id.
			inFilter.putInt64AtColumnNamed("user_priority", -1879048192);
			inFilter.Save();
		}
		else
		{
			this.mManagedDataContext.deleteObject(inFilter);
		}
		
		otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
	}

	/**
	 * Returns the first filter whose user_priority equals inPriority, or null; no order is set, so
	 * with duplicate priorities the one returned follows the query's row order.
	 */
	final private SearchFilter findFilterByPriority(long inPriority) {
		RowIdQuery filterFindQ = new RowIdQuery();
		filterFindQ.setTableName(SearchFilter.tableName());
		MutableString ce = new MutableString();
		ce.appendString("user_priority");
		ce.appendString(" = ?");
		ValueList pArg = new ValueList();
		pArg.appendLong(inPriority);
		filterFindQ.setWhereClause(new FetchPredicate(ce, pArg));
		PcList<LongValue> filters = mManagedDataContext.runQuery(filterFindQ, false);

		return (filters != null && filters.size() > 0) ? (getFilter(ComparableObject.asType(filters.getAt(0), LongValue.class).getValue())) : (null);
	}

	
	/**
	 * Exact match on filter_title with the title bound as an argument; returns the first matching
	 * filter or null. inTitle must not be null.
	 */
	final public SearchFilter findFilterByTitle(MutableString inTitle)
	{
		RowIdQuery q = new RowIdQuery();
		q.setTableName(SearchFilter.tableName());
		MutableString ce = new MutableString();
		ce.appendString("filter_title");
		ce.appendString(" = ?");
		ValueList qarg = new ValueList();
		qarg.appendOTString(inTitle.ToOTString());
		FetchPredicate whereEqualsName = new FetchPredicate(ce, qarg);
		q.setWhereClause(whereEqualsName);
		PcList<LongValue> results = mManagedDataContext.runQuery(q, false);
		return (results != null && results.size() > 0) ? (getFilter(ComparableObject.asType(results.getAt(0), LongValue.class).getValue())) : (null);
	}

	/**
	 * Moves one filter to toPriority and shifts every filter between the two positions one step
	 * toward the gap: down by one when moving up, up by one when moving down. A filter must exist
	 * at fromPriority. Equal priorities return early without a notification.
	 */
	final private void moveFilterPriority(long fromPriority, long toPriority) {
		if (fromPriority == toPriority) {
			return;
		}
		
		SearchFilter target = this.findFilterByPriority(fromPriority);
		// This value is only set in memory and overwritten before the save at the end; the range
		// query reads stored rows, where the target still has fromPriority, which the bounds below
		// exclude.
		target.putInt64AtColumnNamed("user_priority", 1000000);
		boolean increasing = toPriority > fromPriority;
		// Bounds exclude fromPriority and include toPriority: moving 2 to 5 selects 3..5 and
		// shifts them down, moving 5 to 2 selects 2..4 and shifts them up.
		long minRange = increasing ? (fromPriority + 1) : (toPriority);
		long maxRange = increasing ? (toPriority) : (fromPriority - 1);
		RowIdQuery rangeQuery = new RowIdQuery();
		rangeQuery.setTableName(SearchFilter.tableName());
		FetchPredicate range = new FetchPredicate();
		range.addCondition("user_priority", minRange, " >= ");
		range.addCondition("user_priority", maxRange, " <= ");
		rangeQuery.setWhereClause(range);
		// Ascending order fixes the order of the saves; the result is the same either way, since
		// every row moves by the same step.
		rangeQuery.setOrderColumns(new String[] {"user_priority"});
		PcList<LongValue> sequentialFilters = mManagedDataContext.runQuery(rangeQuery, false);
		// shift every filter between the old and the new position by one
		for (int i = 0; i < sequentialFilters.size(); i++) {
			long followerId = ComparableObject.asType(sequentialFilters.getAt(i), LongValue.class).getValue();
			SearchFilter follower = this.getFilter(followerId);
			if (follower != null) {
				if (increasing) {
					follower.putInt64AtColumnNamed("user_priority", follower.<Long>getInt64AtColumnNamed("user_priority") - 1);
				}
				else
				{
					follower.putInt64AtColumnNamed("user_priority", follower.<Long>getInt64AtColumnNamed("user_priority") + 1);
				}
				
				follower.Save();
			}
			
		}
		
		target.putInt64AtColumnNamed("user_priority", toPriority);
		target.Save();
		// One SearchRangesChanged per move, after the shifted rows and the target are saved.
		otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
	}

	/**
	 * Looks up the options set with id 0 only; returns null with no context or no such row.
	 */
	private SearchOptionsSet loadDefaults(long inDefaultID) {
		if(mManagedDataContext == null) {
			return null;
		}
		if(mManagedDataContext.recordExists(0, SearchOptionsSet.tableName(), false)) {
			return new SearchOptionsSet(0L, this);
		}
		else {
			return null;
		}

	}

	
	/**
	 * The default options set seeded by InitContextManager, or null.
	 */
	final public SearchOptionsSet getDefaults()
	{
		return this.loadDefaults(0);
	}

	/**
	 * Every instance returns the same model object cached in the static dataModel.
	 */
	@Override
	public DataModel GetDataModel() {
	        return buildDataModel();
		}
		

	/**
	 * Built on first use by buildDataModel and then reused for the life of the class.
	 */
	static DataModel dataModel = null;
		
	/**
	 * Declares four tables, one per record type used here, and links them with two relationships.
	 * In each relationship the end added to a table holds the other table in its table field and
	 * points to the other end through opposite. In both, the end added to the SearchFilter table
	 * is the one with isParent true. The event table is added without any relationship.
	 */
	public static DataModel buildDataModel() {
		if(dataModel == null) {
			dataModel = new DataModel();
			TableDefinition events = SearchEvent.buildSchema();
			TableDefinition ranges = SearchRangeFilter.buildSchema();
			TableDefinition queries = SearchFilter.buildSchema();
			TableDefinition options = SearchOptionsSet.buildSchema();

			RelationshipEnd qrParent = new RelationshipEnd(queries);
			RelationshipEnd qrChild = new RelationshipEnd(ranges);
			qrParent.isParent = true;
			qrChild.isParent = false;
			qrParent.opposite = qrChild;
			qrChild.opposite = qrParent;
			qrParent.table = ranges;
			qrChild.table = queries;
			qrParent.position = 2;
			qrChild.position = 1;
			queries.addRelationship(qrParent);
			ranges.addRelationship(qrChild);

			RelationshipEnd oqParent = new RelationshipEnd(options);
			RelationshipEnd oqChild = new RelationshipEnd(queries);
			oqParent.isParent = false;
			oqChild.isParent = true;
			oqParent.opposite = oqChild;
			oqChild.opposite = oqParent;
			oqParent.table = queries;
			oqChild.table = options;
			oqParent.position = 0;
			oqChild.position = 1;
			options.addRelationship(oqParent);
			queries.addRelationship(oqChild);
			dataModel.addTable(events);
			dataModel.addTable(ranges);
			dataModel.addTable(queries);
			dataModel.addTable(options);
		}

		return dataModel;
	}

	/**
	 * Runs before the data manager opens the store. For a stored version below 2 it copies all
	 * event rows into pendingRows, drops the event table and removes that table's entries from
	 * "__1_dirty_items__", all in one transaction, then closes the database. It returns true
	 * whether or not anything was done.
	 */
	@Override
	public boolean performUpgradePreDataManager() {
		final String __legacyFTS3_DIRTY_TABLENAME = "__1_dirty_items__";
		// GetExpectedVersion returns 2, so this branch runs for stores written before that
		// version.
		if(this.GetCurrentDatabaseVersion() < 2) {
			OTString sqlLoadRows = OTString.format("SELECT * FROM %1$s", SearchEvent.tableName().value);
			OTString sqlRemoveTracking = OTString.format("DELETE FROM %1$s WHERE %2$s = '%3$s'", __legacyFTS3_DIRTY_TABLENAME, "referring_table", SearchEvent.tableName().value);
			OTString sqlDropTable = OTString.format("DROP TABLE IF EXISTS %1$s", SearchEvent.tableName().value);
			this.mManagedDataContext.database.beginTransaction();

			// keep the old rows so they can be re-inserted after the table is rebuilt
			IQueryResult result = this.mManagedDataContext.database.queryCursor(OTString.format("SELECT * FROM sqlite_master WHERE name = '%1$s'", SearchEvent.tableName().value));
			// The sqlite_master lookup tells whether the event table exists; rows are read only
			// then, so a store without it just gets the drop and the cleanup.
			if (result != null) {
				// Both cursors are disposed in finally blocks, so they are released even if
				// reading throws.
				try {
					if (result.hasRow()) {
						IQueryResult rowData = this.mManagedDataContext.database.queryCursor(sqlLoadRows);
						try {
							pendingRows = null;
							pendingRows = rowData.readAllRows();
						} finally {
							if (rowData != null) {
								rowData.Dispose();
							}
						}

					}
				} finally {
					result.Dispose();
				}

			}

			this.mManagedDataContext.database.deleteTable(sqlDropTable);
			this.mManagedDataContext.database.deleteTable(sqlRemoveTracking);
			this.mManagedDataContext.database.endTransaction();
			// The dropped table is forgotten, so the data manager makes it again.
			this.mManagedDataContext.database.close();
		}
		
		
		return true;
	}

	/**
	 * Re-inserts the rows saved by performUpgradePreDataManager into the rebuilt event table in
	 * one transaction, keeping each row's id. Column 0 is taken as the row id and every later
	 * column is copied as text under its own column name. Does nothing when pendingRows is null.
	 */
	@Override
	public boolean performUpgradePostDataManager() {
		if (pendingRows != null) {
			int numRows = pendingRows.Length();
			this.mManagedDataContext.database.beginTransaction();
			int j;
			for (j = 0; j < numRows; j++) {
				ResultRow row = pendingRows.GetAt(j);
				if (row != null) {
					// Rows with an id of 0 or less are read but not inserted.
					long recordId = row.getLongAt(0);
					ValueDictionary updates = new ValueDictionary();
					int numColumns = row.size();
					// Example: a row (7, search_string "abc", doc_id 42) becomes insertWithId(7,
					// {search_string: "abc", product_id: the id resolved from 42}); columns with
					// no name or a null value are left out.
					for (int q = 1; q < numColumns; q++) {
						DynamicValue currentValue = row.getEntry(q);
						String colName = (currentValue != null) ? (currentValue.getColumnName()) : (null);
						OTString fieldName = (colName != null) ? (OTString.fromString(colName)) : (null);
						String newValue = row.getStringAt(q);
						// old document ids are replaced by product ids
						if (fieldName != null && fieldName.containsOption("doc_id", true)) {
							// The doc_id column is read as a number here, while the other columns
							// go through getStringAt.
							long oldId = row.getLongAt(q);
							fieldName = OTString.fromString("product_id");
							long productId = BundleProductResolver.resolveProductId(oldId);
							newValue = String.format("%1$d", productId);
						}
						
						if ((fieldName != null) && (fieldName.value.length() > 0) && (newValue != null)) {
							updates.putTextByOTKey(fieldName, newValue);
						}
						
					}
					
					if (recordId > 0) {
						this.mManagedDataContext.insertWithId(recordId, SearchEvent.tableName(), updates);
					}
					
				}
				
			}
			
			this.mManagedDataContext.database.endTransaction();
			// Cleared so a later call does nothing and the rows are not inserted twice.
			pendingRows = null;
		}
		
		return true;
	}

	/**
	 * Compared with GetCurrentDatabaseVersion in performUpgradePreDataManager.
	 */
	@Override
	public int GetExpectedVersion() {
		return 2;
	}

	/**
	 * Calls the superclass with create forced to false, then seeds missing rows by fixed id:
	 * filters 1..12, each with user_priority equal to its id and one or more start_book/end_book
	 * ranges, the book filter at id and priority -1879048192, and options set 0 with a localized
	 * title. Filter -1 is deleted if present. Rows are seeded only when their id is missing, so
	 * existing filters keep their current priority and ranges.
	 */
	@Override
	public boolean InitContextManager(boolean create, boolean expectFTS)
	{
		boolean result = true;
		if (super.InitContextManager(false, expectFTS)) {
			boolean MISSING_RANGE = false;
			if (!mManagedDataContext.recordExists(1L, SearchFilter.tableName(), false)) {
				ValueDictionary oldTestamentRange = new ValueDictionary();
				oldTestamentRange.putText("filter_title", SearchFilter.oldTestamentRangeName);
				oldTestamentRange.putLong("user_priority", 1);
				// insertWithId keeps the fixed id, which the recordExists check above relies on to
				// skip seeding on the next start.
				boolean inserted = mManagedDataContext.insertWithId(1L, SearchFilter.tableName(), oldTestamentRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(1L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 1);
					rangeValues.putLong("end_book", 39);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					// Relational operators bind tighter than |, so this ORs in whether the insert
					// failed.
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 67);
					rangeValues.putLong("end_book", 93);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filter 2: priority 2, one range from 40 to 66.
			if (!mManagedDataContext.recordExists(2L, SearchFilter.tableName(), false)) {
				ValueDictionary newTestamentRange = new ValueDictionary();
				newTestamentRange.putText("filter_title", SearchFilter.newTestamentRangeName);
				newTestamentRange.putLong("user_priority", 2);
				boolean inserted = mManagedDataContext.insertWithId(2L, SearchFilter.tableName(), newTestamentRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(2L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 40);
					rangeValues.putLong("end_book", 66);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filter 3: priority 3, one range from 1 to 5.
			if (!mManagedDataContext.recordExists(3L, SearchFilter.tableName(), false)) {
				ValueDictionary lawRange = new ValueDictionary();
				lawRange.putText("filter_title", SearchFilter.lawRangeName);
				lawRange.putLong("user_priority", 3);
				boolean inserted = mManagedDataContext.insertWithId(3L, SearchFilter.tableName(), lawRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(3L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 1);
					rangeValues.putLong("end_book", 5);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filter 4 gets the most ranges of the seeded filters, six: 6..17, 67..68, 77..79,
			// 82..84, 88..89 and 91..91.
			if (!mManagedDataContext.recordExists(4L, SearchFilter.tableName(), false)) {
				ValueDictionary historyRange = new ValueDictionary();
				historyRange.putText("filter_title", SearchFilter.historyRangeName);
				historyRange.putLong("user_priority", 4);
				boolean inserted = mManagedDataContext.insertWithId(4L, SearchFilter.tableName(), historyRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(4L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 6);
					rangeValues.putLong("end_book", 17);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 67);
					rangeValues.putLong("end_book", 68);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 77);
					rangeValues.putLong("end_book", 79);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 82);
					rangeValues.putLong("end_book", 84);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 88);
					rangeValues.putLong("end_book", 89);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 91);
					rangeValues.putLong("end_book", 91);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filter 5: priority 5, the single book 19.
			if (!mManagedDataContext.recordExists(5L, SearchFilter.tableName(), false)) {
				ValueDictionary psalmsRange = new ValueDictionary();
				psalmsRange.putText("filter_title", SearchFilter.psalmsRangeName);
				psalmsRange.putLong("user_priority", 5);
				boolean inserted = mManagedDataContext.insertWithId(5L, SearchFilter.tableName(), psalmsRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(5L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 19);
					rangeValues.putLong("end_book", 19);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filter 6: three ranges, 18..22, 70..71 and 86..87.
			if (!mManagedDataContext.recordExists(6L, SearchFilter.tableName(), false)) {
				ValueDictionary wisdomRange = new ValueDictionary();
				wisdomRange.putText("filter_title", SearchFilter.wisdomRangeName);
				wisdomRange.putLong("user_priority", 6);
				boolean inserted = mManagedDataContext.insertWithId(6L, SearchFilter.tableName(), wisdomRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(6L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 18);
					rangeValues.putLong("end_book", 22);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 70);
					rangeValues.putLong("end_book", 71);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 86);
					rangeValues.putLong("end_book", 87);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filter 7: five ranges, 23..39, 72..73, 75..76, 90..90 and 92..93.
			if (!mManagedDataContext.recordExists(7L, SearchFilter.tableName(), false)) {
				ValueDictionary prophetRange = new ValueDictionary();
				prophetRange.putText("filter_title", SearchFilter.prophetsRangeName);
				prophetRange.putLong("user_priority", 7);
				boolean inserted = mManagedDataContext.insertWithId(7L, SearchFilter.tableName(), prophetRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(7L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 23);
					rangeValues.putLong("end_book", 39);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 72);
					rangeValues.putLong("end_book", 73);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 75);
					rangeValues.putLong("end_book", 76);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 90);
					rangeValues.putLong("end_book", 90);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
					rangeValues = new ValueDictionary();
					rangeValues.putLong("start_book", 92);
					rangeValues.putLong("end_book", 93);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filters 8 to 12 each get one range: 40..43, 44..44, 45..65, 45..57 and 66..66.
			if (!mManagedDataContext.recordExists(8L, SearchFilter.tableName(), false)) {
				ValueDictionary gospelRange = new ValueDictionary();
				gospelRange.putText("filter_title", SearchFilter.gospelsRangeName);
				gospelRange.putLong("user_priority", 8);
				boolean inserted = mManagedDataContext.insertWithId(8L, SearchFilter.tableName(), gospelRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(8L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 40);
					rangeValues.putLong("end_book", 43);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			if (!mManagedDataContext.recordExists(9L, SearchFilter.tableName(), false)) {
				ValueDictionary actRange = new ValueDictionary();
				actRange.putText("filter_title", SearchFilter.actsRangeName);
				actRange.putLong("user_priority", 9);
				boolean inserted = mManagedDataContext.insertWithId(9L, SearchFilter.tableName(), actRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(9L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 44);
					rangeValues.putLong("end_book", 44);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			if (!mManagedDataContext.recordExists(10L, SearchFilter.tableName(), false)) {
				ValueDictionary allEpistlesRange = new ValueDictionary();
				allEpistlesRange.putText("filter_title", SearchFilter.allEpistlesRangeName);
				allEpistlesRange.putLong("user_priority", 10);
				boolean inserted = mManagedDataContext.insertWithId(10L, SearchFilter.tableName(), allEpistlesRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(10L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 45);
					rangeValues.putLong("end_book", 65);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			if (!mManagedDataContext.recordExists(11L, SearchFilter.tableName(), false)) {
				ValueDictionary paulineRange = new ValueDictionary();
				paulineRange.putText("filter_title", SearchFilter.paulineEpistlesRangeName);
				paulineRange.putLong("user_priority", 11);
				boolean inserted = mManagedDataContext.insertWithId(11L, SearchFilter.tableName(), paulineRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(11L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 45);
					rangeValues.putLong("end_book", 57);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			if (!mManagedDataContext.recordExists(12L, SearchFilter.tableName(), false)) {
				ValueDictionary revelationRange = new ValueDictionary();
				revelationRange.putText("filter_title", SearchFilter.revelationRangeName);
				revelationRange.putLong("user_priority", 12);
				boolean inserted = mManagedDataContext.insertWithId(12L, SearchFilter.tableName(), revelationRange);
				if (inserted) {
					SearchFilter filter = new SearchFilter(12L, this);
					ValueDictionary rangeValues = new ValueDictionary();
					long rangeID = 0;
					rangeValues.putLong("start_book", 66);
					rangeValues.putLong("end_book", 66);
					rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
					MISSING_RANGE = MISSING_RANGE | rangeID <= 0;
					if (rangeID > 0) {
						SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
						MISSING_RANGE = MISSING_RANGE || !this.mManagedDataContext.linkFilterToRange(filter, newRange);
					}
					
				}
				else
				{
					MISSING_RANGE = true;
				}
				
			}
			
			// Filter -1 is removed on every start if it exists; no range rows are touched here.
			if (mManagedDataContext.recordExists(-1, SearchFilter.tableName(), false)) {
				SearchFilter toDelete = new SearchFilter(-1L, this);
				this.mManagedDataContext.deleteObject(toDelete);
			}
			
			// The book filter gets no ranges here; createFilter uses its title for untitled
			// filters and saveSearch and removeFilter reuse its priority value for filters outside
			// the ordering.
			if (!mManagedDataContext.recordExists(-1879048192L, SearchFilter.tableName(), false)) {
				ValueDictionary allEpistlesRange = new ValueDictionary();
				allEpistlesRange.putText("filter_title", SearchFilter.bookFilterName);
				allEpistlesRange.putLong("user_priority", -1879048192);
				if (!mManagedDataContext.insertWithId(-1879048192L, SearchFilter.tableName(), allEpistlesRange)) {
					MISSING_RANGE = true;
				}
			}
			
			// Options set 0 is the only one loadDefaults and getDefaults read.
			if (!mManagedDataContext.recordExists(0, SearchOptionsSet.tableName(), false)) {
				ValueDictionary allEpistlesRange = new ValueDictionary();
				allEpistlesRange.putText("title", Localizer.localize("search_my_default_options"));
				if (!mManagedDataContext.insertWithId(0, SearchOptionsSet.tableName(), allEpistlesRange)) {
					MISSING_RANGE = true;
				}
			}
			
			// True only when every attempted insert and link in this run succeeded; rows that
			// already existed count as success.
			result = !MISSING_RANGE;
		}
		else
		{
			// A failing superclass initialisation skips all seeding.
			result = false;
		}
		
		return result;
	}
	
	protected DatabaseConnection database;

	/**
	 * Adds a one-book range (start_book and end_book both inBookNumber) and links it to inFilter.
	 * With no context nothing is inserted or posted; a failed insert still posts
	 * SearchRangesChanged.
	 */
	final public void linkBookToFilter(int inBookNumber, SearchFilter inFilter) {
		if (this.mManagedDataContext != null) {
			ValueDictionary rangeValues = new ValueDictionary();
			rangeValues.putLong("start_book", inBookNumber);
			rangeValues.putLong("end_book", inBookNumber);
			long rangeID = 0;
			rangeID = this.mManagedDataContext.insertRecord(SearchRangeFilter.tableName(), rangeValues);
			if (rangeID > 0) {
				SearchRangeFilter newRange = new SearchRangeFilter(rangeID, this);
				this.mManagedDataContext.linkFilterToRange(inFilter, newRange);
			}
			
			otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
		}
		
	}

	/**
	 * Deletes the given range row; SearchRangesChanged is posted even when no context is set and
	 * nothing was deleted.
	 */
	final public void removeBookRange(SearchRangeFilter inRange) {
		if (this.mManagedDataContext != null) {
			this.mManagedDataContext.deleteObject(inRange);
		}
		
		otNotificationCenter.Instance().PostNotification(this, "SearchRangesChanged");
	}

}
