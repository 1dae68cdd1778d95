package unnamed;

import core.otBook.library.otLibrary;

/**
 * A manufacturer/publisher of documents and products.
 * Also a data source for a product list.
 */
public class Publisher extends ManagedDataObject2 implements LibraryChangeListener
{
	/**
	 * Publisher table definition.
	 */
	public static TableDefinition schema;
	
	/**
	 * Document list cache.
	 */
	private SortableList<LibraryDocument> cachedDocuments;
	
	/**
	 * otLibrary instance.
	 */
	private otLibrary library;
	
	/**
	 * Creates an empty publisher object.
	 */
	public Publisher()
	{
        // Register for library changes.
        register();
	}

	/**
	 * Creates a publisher.
	 * 
	 * @param rowId The row id in the publisher table.
	 * @param library The library. May be {@code null}.
	 */
	public Publisher(long rowId, otLibrary library)
	{
		// A null library gives the row a null data context; getDocuments needs a non-null library.
		super(rowId, Publisher.getSchema().getFullName(), library != null ? library.GetManagedDataContext() : null);
								
		this.library = library;

        // Register for library changes.
        register();
	}

	/**
     * Register for library changes.
	 */
	private void register()
    {
        // Every instance, including the no-argument one, registers for library changes and starts
        // with no cached documents.
        this.cachedDocuments = null;
		final LibraryChangeBroadcaster libBroadcaster = LibraryChangeBroadcaster.getInstance();

		libBroadcaster.addListener(this);
    }
    
    /**
     *
     * @param library The library. May be {@code null}.
     * @param rowId The row id from the publisher db table.
     * @param name The publisher's name from the db table.
     * @param createEntry Not used.
     *
     * @return A new publisher entry; {@code null} if creation fails.
     */
    public static Publisher create(final otLibrary library, final long rowId, final OTString name, final boolean createEntry)
    {
    	Publisher theInstance;

		final DataContext dataContext = library != null ? library.GetManagedDataContext() : null;
		// rowId must be positive and name non-empty; createEntry is never read.
		final boolean isInvalidPublisher = (rowId <= 0) || (name == null) || (name.value.length() == 0);
		if ((dataContext == null) || isInvalidPublisher) {
            return null;
        }

		final ValueDictionary data = new ValueDictionary();
        data.putString("name", name);

  		// The row is inserted under the caller's id with only the name column set. The result is
  		// null when the insert fails.
  		if (dataContext.insertObject(rowId, Publisher.getSchema().getFullName(), data)) {
            theInstance = new Publisher(rowId, library);
		} else {
            theInstance = null;
        }

		return theInstance;
    }
    
    /**
     *
     * @param library The library. May be {@code null}.
     * @param rowId The row id from the publisher db table.
     * 
     * @return A publisher object for the given row; {@code null} if not found.
     */
    public static Publisher find(final otLibrary library, final long rowId)
    {
    	Publisher theInstance;

		final DataContext dataContext = library != null ? library.GetManagedDataContext() : null;
		// A null library or data context counts as not found.
		final boolean doesObjectExist = dataContext != null ? dataContext.hasObject(rowId, getSchema().getFullName(), false) : false;
		if (doesObjectExist)
		{
			theInstance = new Publisher(rowId, library);
		}
		else
		{
			theInstance = null;
		}

		return theInstance;
	}

	/**
	 * @return The database table name. Never {@code null}.
	 */
    @Override
	public OTString GetTableName()
	{
		// Goes through getSchema, which builds the definition on first call.
		return getSchema().getFullName();
	}
	
    /**
     *
     * @return The database table name. Never {@code null}.
     */
    public static OTString getTableKey() {
    	return Publisher.getSchema().getFullName();
    }

    /**
     * Gets the database table definition.
     *
     * @return The definition of the database table. Never {@code null}.
     */
    public static TableDefinition getSchema() {
		// Built on first call. All three columns are nullable and not unique.
		if (schema == null) {
    		schema = new TableDefinition("publishers", false);

    		ColumnDefinition clmnNm = new ColumnDefinition();
    		{
    			clmnNm.name = "name";
    			clmnNm.type = 1;
    			clmnNm.nullable = true;
    			clmnNm.unique = false;
    		}
    		schema.addColumn(clmnNm);     
			
            ColumnDefinition clmnWebsite = new ColumnDefinition();
    		{
    			clmnWebsite.name = "website";
    			clmnWebsite.type = 1;
    			clmnWebsite.nullable = true;
    			clmnWebsite.unique = false;
    		}
    		schema.addColumn(clmnWebsite);
			
            ColumnDefinition clmnPublisherId  = new ColumnDefinition();
    		{
    			clmnPublisherId.name = "publisher_id";
    			clmnPublisherId.type = 2;
    			clmnPublisherId.nullable = true;
    			clmnPublisherId.unique = false;
    		}
    		schema.addColumn(clmnPublisherId);                   
    	}

    	return schema;
    }

    // -----------------------------------------------------------------------
    // Category: Documents
    // -----------------------------------------------------------------------
	
	/**
	 * Gets the cached, sorted list of listable and accessible documents of this publisher.
	 * @return The documents, or {@code null} if the publisher has none.
	 */
	public final PcList<LibraryDocument> getDocuments()
	{
		// The cache is checked without the lock and the list is built unlocked; the first list
		// stored wins.
		SortableList<LibraryDocument> result = cachedDocuments;
		if (result == null) {
			final PcList<LongValue> docIds = library.GetAssociatedObjectIds(this, LibraryDocument.getSchemaName(), 0);
			// With no associated ids the result is null and nothing is cached, so the lookup runs
			// again on every call.
			if ((docIds != null) && (docIds.size() > 0)) {
				result = new SortableList<>();
				for (int i = 0, l = docIds.size(); i < l; ++i)
				{
					final LongValue value = docIds.getAt(i);
					if (value != null)
					{
						final long rowId = value.getValue();
						final LibraryDocument doc = otLibrary.getInstance().getDocumentCached(rowId);
						// Missing, unlisted and inaccessible documents are left out.
						if ((doc != null) && doc.isListable() && doc.createHandler().hasAccess())
						{
							result.add(doc);
						}
					}
				}
			}
			
			if (result != null)
			{
				// Sorted before publishing, so no caller ever sees an unsorted cached list.
				result.sortNatural();
				synchronized (mLock)
				{
					final SortableList<LibraryDocument> stored = cachedDocuments;
					if (stored == null)
					{
						cachedDocuments = result;
					}
					else
					{
						result = stored;
					}
				}
			}
		}
		return result;
	}
	
    private void clearCache()
    {
		synchronized (mLock)
		{
			cachedDocuments = null;
		}
    }
    
    /** {@inheritDoc} */
    @Override
    public void OnLibraryChange(final LibraryChangeEvent ids)
    {
    	final int eventType = ids.getId();
    	// The listed ids always clear the cache; 26 clears it only when its ids include this
    	// publisher.
    	switch (eventType)
    	{
    		case 1:
    		case 3:
    		case 9:
    		case 10:
    		case 12:
    		case 13:
    		case 14:
    		case 28:
    		case 29:
    			clearCache();
    			break;
    		case 26:
    			if (ids.contains(GetObjectId()))
    			{
    				clearCache();
    			}
    			break;
    		default:
    			break;
    	}
    }
}
