/*
 * Represents one reading template stored in its own template database, reading each column lazily
 * on first use and caching it under a shared lock. Instances come from a table row, from a
 * template file row resolved through the reading plans folder, or from an id. Each instance
 * registers for the template-install notification when it is constructed. When that notification
 * carries this template's id, the handler reopens the database and clears every cache, so later
 * getters read fresh values. Query-style methods (day grouping, book ranges, anchors, bibles and
 * sessions) run SQL against the current database on every call and dispose their results in
 * finally blocks.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

import org.apache.commons.lang3.StringUtils;

public final class ReadingTemplateRecord extends ComparableObject implements ReadingTemplateInfo
{
	/**
	 * Shared comparator that orders templates by title abbreviation; CompareToObject delegates to
	 * it.
	 */
	public static TypedComparator<ReadingTemplateInfo> titleAbbrOrder = new ReadingTemplateRecord.TitleAbbrComparer();

	/**
	 * Guards the cached column values and the store, because HandleNotification can replace them
	 * while getters are running.
	 */
	protected Object lock;
	protected ReadingTemplateDb store;
	
	/**
	 * -1 means not loaded; getRevision also reloads whenever the cached count is zero.
	 */
	protected int dayCount;
	/**
	 * Day records ordered by day number, built on the first getSessions call; null until then, and
	 * also when the id query returns null.
	 */
	protected TypedList<TemplateDay> days;
	
	protected long id;
	protected OTString title;
	protected OTString titleAbbr;
	protected long cachedAbbrId;
	protected OTString description;
	protected OTString author;
	protected OTString notes;
	protected OTString copyright;
	protected OTString language;
	protected long sortOrder;
	protected OTString templateType;
	protected long cachedStart;
	protected long cachedEnd;
	protected long cachedSpan;
	protected long revisionNumber;
	protected long productId;
	/**
	 * Taken from whether the store indexes product ids; it gates the product_id lookup and the day
	 * grouping query in getDayCount.
	 */
	protected boolean hasProducts;
	
	/**
	 * Every cached column starts unset (null or -1, product id 0), so each getter reads from the
	 * store on its first call.
	 */
	private ReadingTemplateRecord(long rowid, ReadingTemplateDb templateDb)
	{
		lock = new Object();
		
		store = templateDb;
		
		dayCount = -1;
		days = null;
		
		id = rowid;
		title = null;
		titleAbbr = null;
		cachedAbbrId = -1;
		description = null;
		author = null;
		notes = null;
		copyright = null;
		language = null;
		sortOrder = -1;
		templateType = null;
		cachedStart = -1;
		cachedEnd = -1;
		cachedSpan = -1;
		revisionNumber = -1;
		productId = 0;
		hasProducts = templateDb.isProductIdIndexed();
		
		// Every instance registers itself, so each live record hears about every install and
		// filters by its own id in HandleNotification.
		otNotificationCenter.Instance().Register(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION");
	}
	
	/**
	 * Builds a record from the id column of a reading_templates row; all other columns are read
	 * later on demand.
	 */
	public static ReadingTemplateInfo fromReader(ValueDictionary tableRow, ReadingTemplateDb containingDb)
	{
		containingDb.exists(tableRow, "reading_templates");
		long id = tableRow.getLong("id");
		return new ReadingTemplateRecord(id, containingDb);
	}
	
	/**
	 * Looks up the template file row by id and resolves it through fromRow, so it returns null in
	 * the same cases.
	 */
	public static ReadingTemplateInfo findById(long readingPlanId)
	{
		ReadingTemplateFileInfo row = ReadingTemplateFileInfo.get(readingPlanId);
        return fromRow(row);
	}
	
	public static ReadingTemplateInfo fromRow(ReadingTemplateFileInfo readingPlanFileRow)
	{
		// Returns null when the row is null, when its file_name is not found in the reading plans
		// folder, or when the file cannot be wrapped as a template database.
		if(readingPlanFileRow != null)
		{
			FileEntry templateFile = AppFolders.getReadingPlansFolder().findFile(readingPlanFileRow.getStringAtColumnNamed("file_name").value);
			if(templateFile != null)
			{
				long readingPlanId = readingPlanFileRow.GetObjectId();
				ReadingTemplateDb templateDb = ReadingTemplateDb.wrap(templateFile);
				if(templateDb != null)
				{
					return new ReadingTemplateRecord(readingPlanId, templateDb);
				}
			}
		}
		
		return null;
	}
	
	public static OTString table()
	{
		return OTString.fromString("reading_templates");
	}

	@Override
	public final long getId() {
		return id;
	}

	@Override
	public final int getRevision() {
		synchronized(lock)
		{
			// Counts every row in the template day table of this store. A count of zero is not
			// cached, so an empty table is queried again on each call.
			if(dayCount <= 0)
			{
				OTString queryText = OTString.format("SELECT COUNT(*) FROM %1$s", TemplateDayRecord.table().value);
				IQueryResult results = store.selectRowSql(queryText);
				try
				{
					if(results != null && results.canStep())
					{
						dayCount = (int)results.getLong(0);
					}
				}
				finally
				{
					if(results != null)
					{
						results.Dispose();
					}
				}
			}
			
			return dayCount;
		}
	}

	@Override
	public final IndexedIterable<TemplateDay> getSessions() {
		synchronized(lock)
		{
			// If queryIds returns null, days stays null and the next call queries again; null id
			// entries are skipped.
			if(days == null)
			{
				RowIdQuery daysQuery = new RowIdQuery(TemplateDayRecord.table());
				daysQuery.setOrderColumns(new String[] {
					"day_number"
				});
				
				PcList<LongValue> dayIds = store.queryIds(daysQuery);
			    if(dayIds != null)
			    {
			        days = new TypedList<TemplateDay>(TemplateDay.class);
			        for(int index = 0; index < dayIds.size(); index++)
			        {
			            LongValue dayIdRow = dayIds.getAt(index);
			            if(dayIdRow != null)
			            {
			                TemplateDayRecord dayRecord = new TemplateDayRecord(dayIdRow.getValue(), store);
			                days.Append(dayRecord);
			            }
			        }
			    }

			}
			
			return days;
		}
	}

	@Override
	public final TemplateDay getTemplateSession(long dayId) {
		ReadingTemplateDb templateDb = getDatabase();
		// Returns null when dayId has no row in template_days.
		if(templateDb.findRow(dayId, "template_days"))
		{
		    return new TemplateDayRecord(dayId, templateDb);
		}
		
		return null;
	}

	@Override
	public final TemplateAssignment getDay(long dayId) {
		ReadingTemplateDb dataDb = getDatabase();
		// The id is checked against template_assignments, and an assignment record is returned;
		// the result is null when no row matches.
		if(dataDb.findRow(dayId, "template_assignments"))
		{
		    return new TemplateAssignmentRecord(dayId, dataDb);
		}
		
		return null;
	}

	@Override
	public final TypedArray2<TemplateSession> getLocations() {
		TypedList<TemplateSession> sessionRecords = new TypedList<TemplateSession>(TemplateSession.class);
		
		ReadingTemplateDb templateDb = getDatabase();
		// Returns an empty array when the store does not index sessions; otherwise it returns one
		// session per template_sessions row, in query order.
		if(templateDb.isSessionsIndexed())
		{
			// Get all the sessions for this template.
			String sqlText = "SELECT rowid FROM %1$s";
			IQueryResult results = templateDb.selectRowSql(OTString.format(sqlText, "template_sessions"));
			try
			{
				while(results != null && results.canStep())
				{
					long recordId = results.getLong(0);
					TemplateSession sessionRecord = new TemplateSession(recordId, templateDb);
					sessionRecords.Append(sessionRecord);
				}
			}
			finally
			{
				if(results != null)
				{
					results.Dispose();
				}
			}
		}
		return sessionRecords.ToArray();
	}

	@Override
	public final long getRowId() {
		return id;
	}

	@Override
	public final OTString getSqlName() {
		synchronized(lock)
		{
			// Caches the title column from reading_templates; a null lookup result is not kept and
			// is retried on the next call.
			if(title == null)
			{
				title = store.lookupColumn("title", id, "reading_templates");
			}
			
			return title;
		}
	}

	@Override
	public final OTString getTitleAbbreviation() {
		synchronized(lock)
		{
			if(titleAbbr == null)
			{
				titleAbbr = store.lookupColumn("title_abbr", id, "reading_templates");
			}
			
			return titleAbbr;
		}
	}

	@Override
	public final OTString getTitle() {
		synchronized(lock)
		{
			// Returns the description column, not the title column, cached the same lazy way.
			if(description == null)
			{
				description = store.lookupColumn("description", id, "reading_templates");
			}
			
			return description;
		}
	}

	@Override
	public final OTString getDescription() {
		synchronized(lock)
		{
			// Returns the author column, cached lazily.
			if(author == null)
			{
				author = store.lookupColumn("author", id, "reading_templates");
			}
			
			return author;
		}
	}

	@Override
	public final OTString getKey() {
		synchronized(lock)
		{
			// Returns the template_type column, cached lazily.
			if(templateType == null)
			{
				templateType = store.lookupColumn("template_type", id, "reading_templates");
			}
			
			return templateType;
		}
	}

	@Override
	public final long getVersion() {
		synchronized(lock)
		{
			// A negative stored revision cannot be told apart from not loaded, so it is looked up
			// again on each call.
			if(revisionNumber < 0)
			{
				revisionNumber = store.lookupLong("revision_number", id, "reading_templates");
			}
			
			return revisionNumber;
		}
	}

	@Override
	public final long getModifiedDate() {
		synchronized(lock)
		{
			// Reads product_id only when the store indexes it; otherwise 0 is returned. A stored
			// value of zero or less keeps being looked up on every call.
			if(productId <= 0 && hasProducts)
			{
				productId = store.lookupLong("product_id", id, "reading_templates");
			}

			return productId;
		}
	}

	@Override
	public final int getDayCount() {
		// Defaults to 1 when product ids are not indexed or when the query returns no row.
		int templatePlanDayCount = 1;

		if(hasProducts)
		{
			// Groups this template's days by month and day_of_month, skipping nulls, and sorts the
			// groups by size so the first row holds the largest one. Example: if three days fall
			// on month 1 day 1 and two fall on month 2 day 5, the first row's count is 3, and the
			// method returns 3.
			String queryText = "SELECT %1$s, %2$s, count(*)                                                        FROM %3$s WHERE %4$s = %5$d AND %1$s IS NOT NULL AND %2$s IS NOT NULL                                                        GROUP BY %1$s, %2$s ORDER BY count(*) DESC";
			OTString sqlText = OTString.format(queryText,
											"month",
											"day_of_month",
											TemplateDayRecord.table().value,
											"reading_template_id",
											id);

			ReadingTemplateDb templateDb = getDatabase();
			IQueryResult results = templateDb.selectRowSql(sqlText);
			try
			{
				if(results != null && results.hasRow())
				{
					// The third column is the count of records with the most common
				    // combination of day and month.
					long largestTemplateDayYears = results.getLong(2);
					// The long count is narrowed to int.
					templatePlanDayCount = (int)largestTemplateDayYears;
				}		
			}
			finally
			{
				if(results != null)
				{
					results.Dispose();
				}
			}
		}

		return templatePlanDayCount;
	}

	// Checks whether any assignment location has a book, chapter or verse set.
	@Override
	public final boolean isDeleted() {
		ReadingTemplateDb templateDb = getDatabase();
		if(templateDb == null)
		{
			return false;
		}
		
		// One row is enough, because only the first step is checked: a single location with a
		// non-zero book, chapter or verse makes this true. The method returns false when there is
		// no database.
		String sqlQueryText = String.format(
	            "         SELECT rowid         FROM %1$s         WHERE %2$s != 0 OR %3$s != 0 OR %4$s != 0     ",
	            "assignment_locations",
	            "book",
	            "chapter",
	            "verse");

		IQueryResult results = templateDb.selectRow(sqlQueryText);
		try
		{
			if(results != null && results.canStep())
			{
				return true;
			}
		}
		finally
		{
			if(results != null)
			{
				results.Dispose();
			}
		}
		
		return false;
	}

	// True when the anchor column is missing or no assignment location has an anchor set.
	@Override
	public final boolean isActive() {
		ReadingTemplateDb planDb = getDatabase();
		if(planDb == null)
		{
			return false;
		}
		
		boolean hasAnchors = false;
		// Without an anchor column the answer is true at once. Below, IFNULL makes null and empty
		// anchors both count as unset.
		if(!planDb.isAnchorIndexed())
		{
			return true;
		}
		else
		{
			String activePlanSql = String.format(
	    		"         SELECT rowid         FROM %1$s         WHERE IFNULL(%2$s, '') != ''     ",
	            "assignment_locations",
	            "anchor");
			
			IQueryResult activePlanSqlResult = planDb.selectRow(activePlanSql);
			try
			{
				hasAnchors = activePlanSqlResult != null && activePlanSqlResult.canStep();
			}
			finally
			{
				if(activePlanSqlResult != null)
				{
					activePlanSqlResult.Dispose();
				}		
			}
		}
		
		return !hasAnchors;
	}

	@Override
	public final boolean isReadOnly() {
		// True when any assignment location has a book number from 40 to 66 inclusive.
		return hasBooksInRange(40, 66);
	}

	@Override
	public final boolean isSynced() {
		// True when any assignment location has a book number from 1 to 39 inclusive.
		return hasBooksInRange(1, 39);
	}
	
	/**
	 * Both bounds are inclusive; returns false when there is no database or no row matches.
	 */
	private boolean hasBooksInRange(int startBook, int endBook)
	{
		boolean hasBooks = false;
		ReadingTemplateDb planDb = getDatabase();
		if(planDb == null)
		{
			return hasBooks;
		}
		
		String planLocationQuery = String.format("SELECT id FROM %1$s WHERE %2$s >= %3$d AND %2$s <= %4$d",
			AssignmentLocation.tableName().value,
			"book",
			startBook,
			endBook);

		IQueryResult planLocationQueryResults = planDb.selectRow(planLocationQuery);
		try
		{
			hasBooks = planLocationQueryResults != null && planLocationQueryResults.canStep();
		}
		finally
		{
			if(planLocationQueryResults != null)
			{
				planLocationQueryResults.Dispose();
			}
		}
		
		return hasBooks;
	}

	@Override
	public final IndexedIterable<Long> getBibleIds() {
		ReadingTemplateDb planDb = getDatabase();
		// Collects product_id values from template_bibles rows whose template_id equals this
		// record's id. Returns an empty array when the database is missing or bibles are not
		// indexed.
		if(planDb != null && planDb.isBiblesIndexed())
		{
			String bibleSql = String.format("SELECT %1$s FROM %2$s WHERE %3$s = %4$d",
				"product_id",
				"template_bibles",
				"template_id",
				id);

			TypedList<Long> bibleProducts = new TypedList<Long>(Long.class);
			IQueryResult bibleQueryResult = planDb.selectRow(bibleSql);
			try
			{
				while(bibleQueryResult != null && bibleQueryResult.canStep())
				{
					long plannedBibleId = bibleQueryResult.getLong(0);
					bibleProducts.Append(plannedBibleId);
				}
			}
			finally
			{
				if(bibleQueryResult != null)
				{
					bibleQueryResult.Dispose();
				}
			}
			
			return bibleProducts.ToArray();
		}
		
		return TypedArray2.newArray(Long.class, 0);

	}

	@Override
	public final long CompareToObject(Matchable rhs) {
		// Anything that is not a ReadingTemplateInfo compares as smaller than this record (result
		// 1).
		ReadingTemplateInfo rhsInfo = ComparableObject.asType(rhs, ReadingTemplateInfo.class);
		if(rhsInfo == null)
		{
			return 1L;
		}

		return titleAbbrOrder.compareItems(this, rhsInfo);
	}

	@Override
	public final ReadingTemplateDb getDatabase() {
		// Reads store under the lock because HandleNotification may swap it; callers then use the
		// returned database outside the lock.
		synchronized(lock)
		{
			return store;
		}
	}

	@Override
	public final void HandleNotification(ComparableObject sender, String name, ComparableObject param) {
		// Matches the notification name by reference or by value; all other names are ignored.
		if(name == "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION" || StringUtils.equals(name, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION"))
		{
			LongValue news = ComparableObject.asType(param, LongValue.class);
			// param must be a LongValue holding this template's id; installs of other templates
			// leave this record untouched.
			if(news != null && news.getValue() == id)
			{
				// Reopen the template database and clear the cached values now that
				// the template has been installed.
				synchronized(lock)
				{
					store = null;
					// The database is reopened by id. hasProducts is recomputed from the reopened
					// store rather than kept from the old one.
					store = ReadingTemplateDb.open(id);
					dayCount = -1;
					days = null;
					templateType = null;
					cachedStart = -1;
					cachedEnd = -1;
					title = null;
					titleAbbr = null;
					cachedAbbrId = -1;
					description = null;
					author = null;
					notes = null;
					copyright = null;
					language = null;
					sortOrder = -1;
					cachedSpan = -1;
					revisionNumber = -1;
					productId = 0;
					hasProducts = store.isProductIdIndexed();

				}
			}
		}
	}

	
	/**
	 * A null record or a null abbreviation sorts before any non-null one, and two nulls compare
	 * equal. Two non-null values are compared by Base64Codec.compare.
	 */
	static final class TitleAbbrComparer extends ComparableObject implements TypedComparator
	{
		@Override
		public final int compareItems(Object lhs, Object rhs) {
		    // The casts are unchecked, so both arguments must be ReadingTemplateInfo or null.
		    ReadingTemplateInfo leftPlanInfo = (ReadingTemplateInfo)lhs;
		    ReadingTemplateInfo rightPlanInfo = (ReadingTemplateInfo)rhs;
		
		    OTString lhsTitle = (leftPlanInfo == null) ? null : leftPlanInfo.getTitleAbbreviation();
		    OTString rhsTitle = (rightPlanInfo == null) ? null : rightPlanInfo.getTitleAbbreviation();
		
		    if(lhsTitle == null && rhsTitle == null)
		    {
		        return 0;
		    }
		    else if(lhsTitle != null && rhsTitle == null)
		    {
		        return 1;
		    }
		    else if(lhsTitle == null && rhsTitle != null)
		    {
		        return -1;
		    }

		    return Base64Codec.compare(lhsTitle, rhsTitle);
		}
	};
}
