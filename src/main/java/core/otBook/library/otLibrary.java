/*
 * Keeps the on-device library of books and audio products in a managed SQLite data set and exposes
 * it as one process-wide instance. Scanned files reach it through FileFound, which creates or
 * updates document rows, file records and category links; account syncs and download notifications
 * change the same rows. Read methods build lists from row-id queries and keep them in fields
 * guarded by mLock. Every change goes through postChangeNotification: for server changes its
 * onLibraryChanged first drops the cached lists that status code affects, then the change is
 * broadcast. Reads and writes wrap their queries in beginTransaction/endTransaction pairs on the
 * data context's database.
 */
package core.otBook.library;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.datasource.otIDataSourceIterator;
import core.otFoundation.datasource.otIDataSourceIteratorListener;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import unnamed.AudioBook;
import unnamed.Product2;
import unnamed.Metadata;
import unnamed.DailyReadingManager;
import unnamed.ConfigSource;
import unnamed.PartSet;
import unnamed.BookPart;
import unnamed.BookSettings;
import unnamed.Book;
import unnamed.ResourceMap;
import unnamed.MemoryBookSource;
import unnamed.EpubPublication;
import unnamed.EpubPackageReader;
import unnamed.HistoryEvent;
import unnamed.HistoryManager;
import unnamed.HistoryRecord;
import unnamed.ProductListSource;
import unnamed.HistoryLookup;
import unnamed.AccountDataMigration;
import unnamed.AccountState;
import unnamed.AccountStateListener;
import unnamed.AccountSynchronizer;
import unnamed.DocumentStore;
import unnamed.ProductFileRecord;
import unnamed.ProductFile;
import unnamed.LibraryAuthor;
import unnamed.CoverImageManager;
import unnamed.LibraryDocument;
import unnamed.DocumentAuthor;
import unnamed.LibraryCategory2;
import unnamed.LibraryChangeBroadcaster;
import unnamed.FavoriteRecord;
import unnamed.LibraryMetaData;
import unnamed.LibraryAllBooks;
import unnamed.Subscription2;
import unnamed.Publisher;
import unnamed.QueuedDownload;
import unnamed.ProductDownloadManager;
import unnamed.Subscription3;
import unnamed.SubscriptionStore;
import unnamed.ExpiryComparator;
import unnamed.ProductRecord;
import unnamed.DownloadableFile;
import unnamed.IgnoredLocation;
import unnamed.RecentAudioLocation;
import unnamed.RecentTextLocation;
import unnamed.LibraryChangeEvent;
import unnamed.DataModel;
import unnamed.FetchPredicate;
import unnamed.RowIdQuery;
import unnamed.ManagedDataObject2;
import unnamed.DataContext;
import unnamed.ManagedDataSet;
import unnamed.ManagedDataStoreManager;
import unnamed.SyncDatabase;
import unnamed.TableDefinition;
import unnamed.ValueDictionary;
import unnamed.SyncTaskDescriptor;
import unnamed.DataSetDescriptor;
import unnamed.ComparableObject;
import unnamed.LoginListener;
import unnamed.FileEntry;
import unnamed.FolderEntry;
import unnamed.StorageItem2;
import unnamed.AppFolders;
import unnamed.Action1;
import unnamed.Func1;
import unnamed.IndexedIterable;
import unnamed.TextSequence;
import unnamed.StringUtil;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.ObjectSet;
import unnamed.LongValue;
import unnamed.Lazy2;
import unnamed.DefaultValueMap;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.Base64Codec;
import unnamed.Hash64;
import unnamed.PcList;
import unnamed.DateValue;
import unnamed.SortableList;
import unnamed.SettingsManager;
import unnamed.WebTextViewSupplier;
import unnamed.WebTextViewSupplierImpl;
import unnamed.ReaderWindow;

/**
 * Serves as the data set itself, as the lookup for history records, books and subscriptions, as
 * the listener for files found by a scan, and as a login listener that resyncs the account.
 */
public class otLibrary extends ManagedDataSet implements otIDataSourceIteratorListener, HistoryLookup, SubscriptionStore, LoginListener {

	/**
	 * The data model is built once, on first use, and every instance shares it through
	 * getSharedDataModel.
	 */
	static Lazy2<DataModel> dataModelHolder = new Lazy2<DataModel>(() -> createDataModel());



	/**
	 * Set by getInstance while holding sInstanceLock; later calls return it without repeating the
	 * setup.
	 */
	static otLibrary sInstance;
	static Object sInstanceLock = new Object();

	@Override
	public DataModel GetDataModel() { return getSharedDataModel(); }

	public static DataModel getSharedDataModel() {
		return dataModelHolder.get();
	}

	/**
	 * Registers the document table with its linked author, publisher, category and subscription
	 * tables, then the other library tables. Last comes the document-author join table, with one
	 * foreign key to documents and one to authors, so a document can have several authors.
	 */
	private static DataModel createDataModel()
	{
		DataModel model = new DataModel();

		TableDefinition tblProd = LibraryDocument.getSchema();

		Subscription2.getSchema();
			tblProd.linkTable( LibraryAuthor.getTableDefinition()										, 1, 1 );
			tblProd.linkTable( Publisher.getSchema()										, 1, 1 );
			tblProd.linkTables( LibraryCategory2.getCategoriesTable(), 1, true					, 1 );
			tblProd.linkTable( Subscription2.getSchema()										, 1, 1 );
		model.addTable( tblProd );
		model.addTable( Subscription2.getSchema() );
		model.addTable( LibraryCategory2.getCategoriesTable() );
		model.addTable( LibraryAuthor.getTableDefinition() );
		model.addTable( Publisher.getSchema() );
		model.addTable( ProductFile.buildSchema() );
		model.addTable( FavoriteRecord.getFavoritesTable() );
		model.addTable( QueuedDownload.getSchema() );
		model.addTable( RecentTextLocation.getTableDefinition() );
		model.addTable( RecentAudioLocation.getTableDefinition() );
		model.addTable( LibraryMetaData.getSchema() );
		model.addTable( IgnoredLocation.getTableDefinition() );

		// a document authored by one or more authors
		TableDefinition linkAuthors = DocumentAuthor.getTable();
			linkAuthors.addForeignKey( LibraryDocument.getSchema(), 1, 2); // document
			linkAuthors.addForeignKey( LibraryAuthor.getTableDefinition(), 1, 2); // author
		model.addTable( linkAuthors );

		return model;
	}


	/**
	 * Maps product ids to loaded documents. getDocumentCached fills it, clearCaches empties it,
	 * and single entries are evicted after FileFound or a status 10 change.
	 */
	protected DefaultValueMap<Long, LibraryDocument> documentCache = new DefaultValueMap<Long, LibraryDocument>(LibraryDocument.class);

	/**
	 * Each list field here stays null until its getter builds it and is reset to null by
	 * onLibraryChanged or clearCaches; these fields are read and written only under mLock.
	 */
	protected PcList<LibraryDocument> downloadableDocuments;
	protected PcList<LibraryDocument> titleSortedDocuments;
	protected PcList<Publisher> cachedCollections;
	protected TypedArray2<ProductListSource> cachedMixedItems;
	protected PcList<LibraryAuthor> cachedStoreItems;
	protected TypedArray2<ProductListSource> cachedShelfItems;
	protected TypedArray2<ProductListSource> cachedFilters;

	/**
	 * Only the first call creates the instance from the IoC graph. The whole setup runs inside
	 * sInstanceLock, so concurrent first callers wait and then get the same object.
	 */
	public static otLibrary getInstance() {
		synchronized (sInstanceLock) {
			if(null != sInstance)
				return sInstance;

			sInstance = IoC.Graph().Library();
			sInstance.InitContextManager(false, false);

			// The integrity flag lives in library metadata. While it is 0 and a data context
			// exists, checkForConflicts decides it, and a true result is stored as 1 so the check
			// is not run again.
			boolean isComplete = LibraryMetaData.getValue( sInstance, "syncable_library_integrity_check_complete" ) != 0L;
				if( !isComplete && sInstance.GetManagedDataContext() != null )
					isComplete = sInstance.GetManagedDataContext().checkForConflicts();
			if( isComplete )
				{
				LibraryMetaData.setValue( sInstance, "syncable_library_integrity_check_complete", 1L );
				// The library registers as syncable only after the integrity check has passed and
				// setting 1310 is true.
				if( SettingsManager.getInstance().getBoolOrDefault(1310, false)) {
					sInstance.RegisterAsSyncable(90000);
					}
				}

			// The login listener is added last, after the instance is fully set up.
			MelvoVioAccountManager.getInstance().addListener(sInstance);
			return sInstance;
		}
	}

	/**
	 * Subscribes to every notification name that HandleNotification dispatches on, and passes
	 * fixed names to the base data set.
	 */
	public otLibrary() {
		super("managed_bookshelf", "Library");
		otNotificationCenter.Instance()
				.Register(this, "ManagedDataUpdatedOnOtherThread", "SyncDidFinishOnOtherThread",
				"DocumentDownloadFinished", "FileDownloadFailed", "ProductDownloadFinished", "ProductsRegistered",
				"SyncManagerFinishedSync", "LowMemory", "SettingsChangeEvent");
	}

	/**
	 * Runs the base preparation first and returns on failure. When the database reports version 0
	 * and a library.sqlite entry could be created under the customer's library folder, legacy data
	 * is migrated from it, and a failed migration makes the result false.
	 */
	@Override
	public boolean PrepareDatabaseForFirstUse() {
		boolean prepared = super.PrepareDatabaseForFirstUse();
		if( !prepared )
			return prepared;

		FolderEntry libraryFolder = ManagedDataStoreManager.getInstance().getCustomerFolder().createFolder("library");
		FileEntry libraryFile = (libraryFolder == null) ? null : libraryFolder.createFile("library.sqlite");

		// import an existing library database when this one has never been versioned
		if( GetCurrentDatabaseVersion() == 0 && libraryFile != null ) {
			new AccountDataMigration();
			prepared &= AccountDataMigration.migrateLegacyData(this, libraryFile);
		}
		return prepared;
	}

	/**
	 * When the sync database handle changes, the database is prepared again. Only if that succeeds
	 * are all cached lists and documents dropped, so later reads go through the new handle.
	 */
	@Override
	public void SyncClientDatabaseHandleChanged() {
		if( PrepareDatabaseForFirstUse() )
			clearCaches();
		super.SyncClientDatabaseHandleChanged();
	}

	/**
	 * True once setLocalScanComplete(true) has stored 1; deleteAllFileRecords sets it back to 0.
	 */
	private boolean isLocalScanComplete()
	{
		return LibraryMetaData.getValue( this, "local_scan_complete" ) > 0L;
	}

	/**
	 * Returns the stored list when there is one. Otherwise it queries every document row id
	 * ordered by title, ignoring case, resolves each id through getDocumentCached, skips ids with
	 * no document, and stores the result. The query runs outside mLock, so two callers may both
	 * build a list, and the one stored last is kept.
	 */
	public final PcList<LibraryDocument> getDocumentsByTitle()
	{
		synchronized( mLock )
			{
			PcList<LibraryDocument> pResults = titleSortedDocuments; 
			if( pResults != null )
				{
				return pResults;
				}
			}

		RowIdQuery pQuery = new RowIdQuery();
		pQuery.setTableName(LibraryDocument.getSchemaName());
		pQuery.setSourceAndDefault(OTString.format("SELECT rowid FROM %1$s ORDER BY %2$s COLLATE NOCASE", LibraryDocument.getSchemaName().value, "title" ),null );
		
		SortableList<LibraryDocument> pResults = new SortableList<LibraryDocument>();
		mManagedDataContext.database.beginTransaction();

		for(LongValue id : mManagedDataContext.queryRows( pQuery, false ))
			{
			LibraryDocument pProduct = this.getDocumentCached( id.getValue() );
			if(pProduct != null )
				pResults.add(pProduct);
			}

		mManagedDataContext.database.endTransaction();

		synchronized( mLock ) {
			this.titleSortedDocuments = pResults;
			return pResults;
			}
	}


	/**
	 * Applies the predicate to the title-sorted list, so results stay in title order; null entries
	 * are skipped before the predicate is called.
	 */
	public final PcList<LibraryDocument> filterDocuments(Func1<LibraryDocument,Boolean> filter)
	{
		SortableList<LibraryDocument> pResults = new SortableList<LibraryDocument>();

		
		for(LibraryDocument doc : this.getDocumentsByTitle())
		{
			if((doc != null) && filter.invoke(doc).booleanValue())
			{
				pResults.add(doc);
			}
		}

		return pResults;
	}

	/**
	 * Copies the title list into an array under mLock, then keeps only the ids of documents that
	 * have content. An empty list yields an empty array.
	 */
	public final TypedArray2<Long> getDocumentIds()
		{
		PcList<LibraryDocument> documents = this.getDocumentsByTitle();
		if(documents == null)
			return TypedArray2.newArray(Long.class, 0);

		TypedArray2<LibraryDocument> copied;
		synchronized(mLock)
			{
			copied = (documents.size()==0) ? TypedArray2.<LibraryDocument>newArray(LibraryDocument.class,0) : TypedArray2.<LibraryDocument>fromArray(LibraryDocument.class, documents.toArray(), documents.size(), true);
			}
		GetManagedDataContext().database.beginTransaction();

		TypedList<Long> productIds = new TypedList<Long>(Long.class);

		for(LibraryDocument product : copied)
			{
			if ((product != null) && (product.hasContent()))
				productIds.Append(product.GetObjectId());
			}

		GetManagedDataContext().database.endTransaction();

		return productIds.ToArray();
		}

	/**
	 * Documents whose book info is ready, in title order; lookupPreferredDocument uses these as
	 * its last fallback pool.
	 */
	public final PcList<LibraryDocument> getEligibleDocuments()
	{
		return this.filterDocuments((doc) -> isEligible(doc));
	}

	/**
	 * Stored like the title list. Statuses 1, 2, 3, 4, 9, 10, 12, 13, 28 and 29 reset it in
	 * onLibraryChanged.
	 */
	public final PcList<LibraryDocument> getDownloadableDocuments()
	{
		synchronized( mLock )
			{
			PcList<LibraryDocument> pResults = this.downloadableDocuments;
			if( pResults != null )
				{
				return pResults;
				}
			}

		PcList<LibraryDocument> pResults = this.filterDocuments((doc) -> isDownloadableDocument(doc));

		synchronized( mLock )
			{
			this.downloadableDocuments = pResults;
			return pResults;
			}
	}

	private static Boolean isEligible(LibraryDocument doc) {
		return doc.isBookInfoReady();
	}

	/**
	 * A document qualifies when it is listable and either its handler grants access or it already
	 * has content; for example, a listable document with content but no access still counts.
	 */
	private static Boolean isDownloadableDocument(LibraryDocument doc) {
		if(!doc.isListable())
			return Boolean.FALSE;
		if(!doc.createHandler().hasAccess() && !doc.hasContent())
			return Boolean.FALSE;
		return Boolean.TRUE;
	}

	/**
	 * Takes at most 12 documents with a positive last_opened, newest first, and then drops those
	 * that are unlisted, inaccessible or without content, so fewer than 12 may come back.
	 */
	public final PcList<LibraryDocument> getRecentlyOpenedDocuments()
	{
		RowIdQuery pQuery = new RowIdQuery();
		pQuery.setTableName(LibraryDocument.getSchemaName());
		pQuery.setSourceAndDefault(OTString.format("SELECT rowid FROM %1$s WHERE IFNULL(%2$s, 0) > 0", LibraryDocument.getSchemaName().value, "last_opened"),null );
		pQuery.setOrderColumns( new String[] { String.format("%1$s DESC", "last_opened") } );
		pQuery.setLimit(12);

		mManagedDataContext.database.beginTransaction();
		PcList<LongValue> pSrcResults = mManagedDataContext.queryRows( pQuery, false );
		mManagedDataContext.database.endTransaction();

		SortableList<LibraryDocument> pResults = new SortableList<LibraryDocument>();

		if(pSrcResults != null && (pSrcResults.size() > 0))
			for(LongValue id : pSrcResults )
			{
			LibraryDocument pProduct = this.getDocumentCached( id.getValue() );
			if(pProduct != null && pProduct.isListable() && pProduct.createHandler().hasAccess() && pProduct.hasContent() )
				pResults.add(pProduct);
			}
		
		return pResults;
	}

	/**
	 * Stamps last_opened with the current time, which getRecentlyOpenedDocuments ranks by. Status
	 * 18 is posted as a local change, so onLibraryChanged does not run and no cached list is
	 * dropped; listeners still get the event.
	 */
	public final void markDocumentOpened( LibraryDocument doc )
		{
		if( doc == null )
			return;

		doc.putInt64AtColumnNamed( "last_opened", (long) DateValue.now().getTimestamp() );
			doc.Save();

		notifyChanged( 18, false, doc.GetObjectId() );
		}

	/**
	 * Favorite rows use an id hashed from the product id with Hash64, so each product maps to one
	 * fixed row id and no search query is needed. Returns null when the row is absent and
	 * createIfMissing is false.
	 */
	private FavoriteRecord getOrCreateProductLink(long productId, boolean createIfMissing )
		{
		GetManagedDataContext().database.beginTransaction();

		long searchId = Hash64.hash(productId, 0L);
		FavoriteRecord documentLink = null;

		if( GetManagedDataContext().hasObject(searchId, FavoriteRecord.favoritesTableName(), false))
			documentLink = new FavoriteRecord(searchId, this);

		// When hasRecord finds a row that hasObject did not report, that row is deleted and a
		// wrapper for the same id is returned without inserting a new row.
		if (documentLink == null && createIfMissing)
			{
			if(GetManagedDataContext().hasRecord(searchId, FavoriteRecord.favoritesTableName()))
				{
				// remove the existing instance
				GetManagedDataContext().deleteObject(searchId, FavoriteRecord.favoritesTableName());
				documentLink = new FavoriteRecord( searchId, this );
				}
			else // create a new instance
				{
				ValueDictionary vals = new ValueDictionary();

					vals.putLong("product_id", productId);

					{
						// The new entry's sort_order is one more than the first value the
						// descending query returns, or 0 when the favorites table has no rows.
						RowIdQuery findPosition = new RowIdQuery( FavoriteRecord.favoritesTableName() );

					findPosition.setSourceAndDefault(String.format( "SELECT id, %1$s FROM %2$s ORDER BY %1$s DESC LIMIT 1", "sort_order", FavoriteRecord.favoritesTableName().value ), null);
						findPosition.setOffset(0);
						findPosition.setPageIndex(1);

						PcList<LongValue> otr = GetManagedDataContext().queryRows(findPosition, false);
						long sortPos = (otr != null && otr.size() > 0) ? otr.getAt(0L).getValue() + 1L : 0L;
						vals.putLong("sort_order", sortPos);
					}

					vals.putLong("product_id", productId);

					// documentLink stays null when the insert fails, so callers see no link and
					// send no notification.
					if(GetManagedDataContext().insertObject(searchId, FavoriteRecord.favoritesTableName(), vals)){
						documentLink = new FavoriteRecord(searchId, this);
					}
				}
			}

		GetManagedDataContext().database.endTransaction();

		return documentLink;
		}

	/**
	 * Reads favorites in sort_order, resolves each returned value through getDocumentCached and
	 * keeps only listable documents.
	 */
	public final PcList<LibraryDocument> getDocumentsInSortOrder() {

		mManagedDataContext.database.beginTransaction();

		RowIdQuery pQuery = new RowIdQuery( FavoriteRecord.favoritesTableName() );
			pQuery.setSourceAndDefault( String.format( "SELECT id, %1$s FROM %2$s", "product_id", FavoriteRecord.favoritesTableName().value), null );
			pQuery.setOffset(0);
			pQuery.setPageIndex(1);
			pQuery.setOrderColumns(new String[] { "sort_order" } );

		PcList<LongValue> documents = GetManagedDataContext().queryRows( pQuery, false );

		SortableList<LibraryDocument> docList = new SortableList<LibraryDocument>();
		for(LongValue docRecordId : documents )
			{
			LibraryDocument doc = this.getDocumentCached( docRecordId.getValue() );
			if(doc != null && (doc.isListable()))
				{
				docList.add( doc );
				}
			}
		mManagedDataContext.database.endTransaction();
		return docList;
	}

	/**
	 * Passes createIfMissing as false, so no favorite row is written.
	 */
	public final boolean hasProductLink( LibraryDocument doc )
	{
		boolean found = false;

		mManagedDataContext.database.beginTransaction();
		found = this.getOrCreateProductLink( doc.GetObjectId(), false ) != null;
		mManagedDataContext.database.endTransaction();

		return found;
	}

	/**
	 * getOrCreateProductLink opens its own transaction inside this one. Status 19 is posted as a
	 * local change, so no cached list is dropped.
	 */
	public final void  addDocumentToShelf( LibraryDocument doc )
	{
		boolean changed = false;
		mManagedDataContext.database.beginTransaction();
		{
			FavoriteRecord record = getOrCreateProductLink( doc.GetObjectId(), true );
			changed = (null != record);
		}
		mManagedDataContext.database.endTransaction();
		if(changed)
			{
			synchronized(mLock)
				{
				notifyChanged(19, false, doc.GetObjectId() );
				}
		}
	}


	/**
	 * Deletes the favorite row only if it exists, and only then posts status 20.
	 */
	public final void removeDocumentFromShelf( LibraryDocument doc )
	{
		boolean changed = false;
		mManagedDataContext.database.beginTransaction();
		{
			FavoriteRecord record = getOrCreateProductLink( doc.GetObjectId(), false );
			if(record != null)
				{
				GetManagedDataContext().handleDelete(record);
				changed = true;
				}
		}
		mManagedDataContext.database.endTransaction();
		if(changed)
			{
			synchronized(mLock)
				{
				notifyChanged(20, false, doc.GetObjectId() );
				}
			}
	}

	/**
	 * Positions are indexes into the list of favorites whose document is listable, not raw
	 * sort_order values. Returns without change when no transaction can be started. After the
	 * move, each favorite in that list is renumbered 0..n-1, while favorites of unlisted documents
	 * keep their old values.
	 */
	public final void reorderShelfItem( long oldPosition, long newPosition )
		{
		if( !mManagedDataContext.database.beginTransaction( ) )
			return;

		TypedList<FavoriteRecord> list = new TypedList<FavoriteRecord>( FavoriteRecord.class );

			{
			RowIdQuery pQuery = new RowIdQuery( FavoriteRecord.favoritesTableName() );
				pQuery.setOrderColumns(new String[] { "sort_order" } );

			PcList<LongValue> favorites = GetManagedDataContext().queryRows( pQuery, false );

			for( LongValue rowid : favorites )
				{
				FavoriteRecord fav = new FavoriteRecord( rowid.getValue( ), this );

				LibraryDocument doc = this.getDocumentCached( fav.getInt64AtColumnNamed( "product_id" ) );
				if( doc != null && (doc.isListable( )) )
					{
					list.Append( fav );
					}

				}
			}

		FavoriteRecord moveObj = list.GetAt( oldPosition );

		// Moving down inserts after the target and then removes the old entry: for [A,B,C,D] with
		// old 1 and new 3, inserting B at 4 gives [A,B,C,D,B], and removing index 1 gives
		// [A,C,D,B]. Moving up removes first: old 3 and new 1 give [A,B,C] and then [A,D,B,C].
		if( newPosition > oldPosition )
			{
			list.Insert( newPosition + 1, moveObj );
			list.RemoveAt( oldPosition );
			}
		else
			{
			list.RemoveAt( oldPosition );
			list.Insert( newPosition, moveObj );
			}

			{
			for( int i = 0; i < list.Length( ); i++ )
				{
				long position = i;
				FavoriteRecord fav = list.GetAt( position );

				fav.putInt64AtColumnNamed( "sort_order", position );
				fav.Save( );
				}
			}

		mManagedDataContext.database.endTransaction();

		// onLibraryChanged has no case for status 6, so no cache is dropped; listeners still get
		// the broadcast.
		this.notifyChanged( 6, true, -1L );
		}

		/**
		 * Builds the list in name order and removes duplicates by subscription id, using a local
		 * map that holds the last appended entry for each id.
		 */
		@Override
		public final IndexedIterable<Subscription3> getSubscriptions()
			{
			DefaultValueMap<Long,Subscription2> cache = new DefaultValueMap<Long,Subscription2>(Subscription2.class);

			RowIdQuery pQuery = new RowIdQuery( Subscription2.getTableKey() );
				pQuery.setOrderColumns( new String[] { String.format( "%1$s COLLATE NOCASE ASC", "name" ) } );

			PcList<LongValue> matchingRows = mManagedDataContext.queryRows( pQuery, false );
			TypedList<Subscription3> output = new TypedList<Subscription3>( Subscription3.class );

			new ExpiryComparator();

			for(LongValue rowid : matchingRows)
				{
				Subscription2 sub = new Subscription2( rowid.getValue(), this );

				Subscription2 dupe = cache.get( sub.GetSubscriptionId());
				// keep an already listed subscription unless it is invalid and the new one is valid or expires later
				boolean conflict = ( dupe != null) 
					&& (dupe.IsValid( ) || ( !sub.IsValid( ) && ExpiryComparator.compareByExpiry( dupe, sub ) >= 0 ) ) && ( !dupe.IsValid( ) || !sub.IsValid( ) );

				// By validity of the listed entry (dupe) and the new one (sub): valid/valid keeps
				// both; valid/invalid skips sub; invalid/valid appends sub and removes dupe;
				// invalid/invalid skips sub when compareByExpiry(dupe, sub) is zero or positive,
				// otherwise replaces dupe with sub.
				if( !conflict )
					{
					output.Append( sub );

					if( dupe != null && !dupe.IsValid( ) )
						output.Remove( dupe );

					cache.put( Long.valueOf(sub.GetSubscriptionId()), sub );
					}
				}

			return output;
			}
				

	/**
	 * True only for a document that exists and has the owns-product flag, which FileFound sets for
	 * authorization type 2.
	 */
	@Override
	public final boolean containsProduct( long id )
		{
		LibraryDocument doc = this.getDocumentCached( id );

		return doc != null && (doc.isOwnsProduct( ));
		}

	/**
	 * Lists authors ordered by last_name, then pdb_value, and keeps only those with at least one
	 * book. The list is stored until status 1, 3, 25 or 28.
	 */
	public final PcList<LibraryAuthor> getStoreProducts()
	{
		synchronized( mLock )
			{
			PcList<LibraryAuthor> pResults = this.cachedStoreItems; 
			if( pResults != null )
				{
				return pResults;
				}
			}

		SortableList<LibraryAuthor> pResults = new SortableList<LibraryAuthor>();
		{
		RowIdQuery pQuery = new RowIdQuery( LibraryAuthor.getAuthorsTableName() );
			pQuery.setOrderColumns( "last_name", "pdb_value" );

		mManagedDataContext.database.beginTransaction();

		for(LongValue id : mManagedDataContext.queryRows( pQuery, false ))
			{
			LibraryAuthor pProduct = LibraryAuthor.loadById( id.getValue() );
			if(pProduct.getBooks() != null && (pProduct.getBooks().size()) > 0)
				pResults.add( pProduct );
			}

		mManagedDataContext.database.endTransaction();
		}

		synchronized( mLock )
			{
			this.cachedStoreItems = pResults;
			return pResults;
			}
	}


	/**
	 * Builds the category list in title order, skipping row id 2147483647 and categories that
	 * report empty. It stores an array copy in cachedFilters but returns the list it built; later
	 * calls return the stored array.
	 */
	private IndexedIterable<ProductListSource> getBookFilters(boolean bMixed)
	{
		synchronized( mLock )
			{
			TypedArray2<ProductListSource> pResults = this.cachedFilters;
			if( pResults != null )
				return pResults;
			}

		TypedList<ProductListSource> pResults = new TypedList<ProductListSource>(ProductListSource.class);

		{
		
		RowIdQuery pQuery = new RowIdQuery();
		pQuery.setTableName(LibraryCategory2.tableNameStatic());
			pQuery.setOrderColumns( new String[] { "title" } );



			mManagedDataContext.database.beginTransaction();
			PcList<LongValue> categorySet = mManagedDataContext.queryRows(pQuery, false);

		for(LongValue id : categorySet )
			{
			if(id.getValue() == 2147483647L)
				continue;

			LibraryCategory2 pCategoryProduct = LibraryCategory2.getById( id.getValue() );
			if( !pCategoryProduct.isEmpty( false ) )
				pResults.Append( pCategoryProduct );
			}

		mManagedDataContext.database.endTransaction();
		}

		synchronized( mLock )
			{
			this.cachedFilters = pResults.ToArray();
			return pResults;
			}

		
	}

	/**
	 * Shelf items come in this order: one LibraryAllBooks entry, every subscription row in query
	 * order, then the category filters from getBookFilters. The list is stored until status 1, 3,
	 * 5, 23, 27 or 28.
	 */
	public final IndexedIterable<ProductListSource> getShelfItems() {
		synchronized( mLock )
			{
			TypedArray2<ProductListSource> pResults = this.cachedShelfItems; 
			if( pResults != null )
				return pResults;
			}

		TypedList<ProductListSource> pResults = new TypedList<ProductListSource>(ProductListSource.class);
		IndexedIterable<ProductListSource> pShelfItems = this.getBookFilters( false );

			mManagedDataContext.database.beginTransaction();
			{
			pResults.Append( new LibraryAllBooks(1) );

			RowIdQuery powers = new RowIdQuery( Subscription2.getTableKey() );

			PcList<LongValue> powersList = mManagedDataContext.queryRows( powers, false );
			for(LongValue pwrId : powersList)
				pResults.Append( new Subscription2( pwrId.getValue(), this ) );

			if( pShelfItems != null)
				for(ProductListSource source : pShelfItems )
					pResults.Append( source );

			}
			mManagedDataContext.database.endTransaction() ;

		synchronized( mLock )
			{
			this.cachedShelfItems = pResults.ToArray();
			return pResults;
			}
	}



	/**
	 * Publishers ordered by name that have at least one document; the list is stored until status
	 * 1, 3, 22 or 28.
	 */
	public final PcList<Publisher> getCollections()
	{
		synchronized( mLock )
			{
			PcList<Publisher> pResults = this.cachedCollections; 
			if( pResults != null )
				{
				return pResults;
				}
			}

		SortableList<Publisher> pResults = new SortableList<Publisher>();
		{
		RowIdQuery pQuery = new RowIdQuery( Publisher.getTableKey() );
		pQuery.setOrderColumns( new String[] { "name" } );	

		mManagedDataContext.database.beginTransaction();

		for(LongValue id : mManagedDataContext.queryRows( pQuery, false ))
			{
			Publisher pProduct = Publisher.find(this, id.getValue());
			if(pProduct != null && (pProduct.getDocuments() != null) && (pProduct.getDocuments().size()) > 0)
				pResults.add( pProduct );
			}

		mManagedDataContext.database.endTransaction();
		}

		synchronized( mLock )
			{
			this.cachedCollections = pResults;
			return pResults;
			}
	}

	/**
	 * Deleting all file records also marks the local scan incomplete, so rescanAndRefresh runs a
	 * full file scan instead of skipping it.
	 */
	public final void refreshLibrary()
		{
		deleteAllFileRecords();
		rescanAndRefresh();
		}

	/**
	 * The steps run in order: a scan, run only when none is recorded, fills documents before the
	 * account sync and the download queue read them. Status 1 then clears every cache, so the next
	 * reads rebuild from the updated rows.
	 */
	public final void rescanAndRefresh()
		{
		if( !isLocalScanComplete() )
			scanForFiles();

		syncAccount( false, null, null );
		updateDocumentFlags();
		CoverImageManager.getInstance().queueMissingCovers();
		notifyChanged( 1, true, -1L );
		}

	/**
	 * Caches are dropped before scanning, so FileFound reads fresh rows. The library listens only
	 * around FindFilesInKnownPaths, so only files reported during that call reach FileFound. The
	 * scan is then recorded as complete, and DRM manifests are refreshed.
	 */
	private void scanForFiles()
	{
		clearCaches();

		otIDataSourceIterator pIterator = otIDataSourceIterator.CreateInstance();
		if(pIterator != null)
		{
			pIterator.AddListener(this);
			pIterator.FindFilesInKnownPaths();
			pIterator.RemoveListener(this);
		}

		setLocalScanComplete(true);

		updateDrmKeys();
	}

	/**
	 * Uses getDocumentIds, so only documents that have content are passed to the DRM manager.
	 */
	public final void updateDrmKeys() {
		TypedArray2<Long> mProdIds = this.getDocumentIds();

		DRMManager.getInstance().refreshManifestForProducts(mProdIds, null);
	}

	/**
	 * Handles one file reported by a scan. Names not ending in .otpub or _otPub are either license
	 * manifests, saved with the DRM manager, or loose .hcAudio files, which are moved to the
	 * common folder and recorded as type 2 documents with a type 6 file; other files are ignored.
	 * Packaged files are opened as a Book and recorded as type 1 documents. otException is logged,
	 * and on normal completion the product's cache entry is evicted.
	 */
	@Override
	public void FileFound(StorageItem2 pFile, int nAuthorizationType)	{
		StorageItem2 impliedFile = pFile;
		OTString name = OTString.fromString(pFile.getName8());

		long nFileProductId = 0L;

		try {
			if(!name.endsWithWithCase(".otpub", false) && !name.endsWithWithCase("_otPub", false)) {
				if(name.containsOption("manifest.xml", true) || name.containsOption("manifest.json", true)) {
					DRMManager.getInstance().saveLicensePurchase(ComparableObject.asType(pFile, FileEntry.class), -1L);
					return;
				}

				if(!name.endsWithWithCase(".hcAudio", false))
					return;

				// add loose audio
				FolderEntry audioFolder = AppFolders.getCommonFolder();
				FileEntry otPubFile = ComparableObject.asType(pFile, FileEntry.class);
				// After the move, a new handle is taken from the common folder, and that handle
				// feeds the product and the file record.
				otPubFile.moveTo(audioFolder, otPubFile.getName8(), true);

				FileEntry pProdFile = audioFolder.createFile( otPubFile.getName8());
				if(pProdFile == null)
					return;

				Product2 newPubRef = new Product2(pProdFile);
				// Dispose runs in the finally block even when the early return below fires, but
				// that return also skips the notifications and the cache eviction at the end.
				try {
					newPubRef.Open(1);

					nFileProductId = newPubRef.getProductId();

					LibraryDocument doc = this.getDocumentCached(nFileProductId);
					if(doc == null)
						doc = LibraryDocument.create(this, nFileProductId);
					if(doc == null)
						return;
					doc.setDocumentType(2);
						doc.Save();

					// The BuildDate metadata is written to the file record's build_timestamp
					// column.
					getOrCreateFileRecord(pProdFile, doc, 6, Metadata.getInt64(newPubRef, "BuildDate"));
				} finally {
					newPubRef.Dispose();
				}

					notifyChanged(21, true, nFileProductId);
					notifyChanged(23, true, nFileProductId);
			} else {
				// packaged publications
				if(name.endsWithWithCase(".otpub", false)) {
					// The product id is parsed from the leading digits of the name once .otpub is
					// removed, so 123.otpub gives 123. A document the user hid is not restored by
					// a scan with a nonzero authorization type.
					MutableString buf = name.getEncoding();
					buf.replaceRegex(".otpub", "", false);

					long nPubId = StringUtil.parseLeadingLong(buf.buffer);

					LibraryDocument fileDoc = getDocumentCached(nPubId);
					if(fileDoc != null && fileDoc.isUserHidden() && (nAuthorizationType != 0))
						return;
				}

				name = OTString.fromString(pFile.getName8());

				otLogger.Instance().LogInfo( String.format( "%1$s", pFile.getName8() ) );

				FileEntry pAssociatedEtc = ComparableObject.asType(pFile, FileEntry.class);
				if((pAssociatedEtc != null) && name.endsWithWithCase(".otpub", false) ) { // update our internal packaged publications
					EpubPublication bookRef = EpubPackageReader.readPublication(new MemoryBookSource(pAssociatedEtc));
					BookSettings settings = (bookRef == null) ? null : bookRef.getMetadata();

					if( (settings != null) ) {
						// Compares getSize of the package metadata with getLength of the installed
						// book. An older package is still processed when the installed book's
						// style reports enabled.
						long otPubVersion = settings.getSize();

						Book existing = this.getEpubByProductId(settings.getCreatedAt());
						long lastLocalPubVersion = (existing == null) ? 0L : existing.getLength();

						BookSettings existingSettings = (existing == null) ? null : existing.getStyle();
						boolean sameFileSettings = (existingSettings != null) && existingSettings.isEnabled();

						// an older package does not replace a newer installed one
						if((lastLocalPubVersion > otPubVersion) && !sameFileSettings)
							return;

						// copy the package into the common folder
						FolderEntry commonFolder = AppFolders.getCommonFolder();
						FolderEntry otPubFolder = pAssociatedEtc.getParentFolder();

						// A package stored elsewhere is copied, not moved, into the common folder,
						// and the rest of the method works on the copy.
						if((otPubFolder.getPath() != commonFolder.getPath()) && (!StringUtils.equals(otPubFolder.getPath(), commonFolder.getPath())))
							{
							pAssociatedEtc.copyTo( commonFolder, pAssociatedEtc.getName8(), true );
							impliedFile = commonFolder.createFile( pAssociatedEtc.getName8() );
							}
					}
				}

				if( impliedFile != null) {

					// A book id of 0 stops processing here. After this, the document row, its
					// categories, authors and file record are written in one transaction.
					Book bookRef =  Book.open( impliedFile );
					long nPubId = bookRef.getBookId();
					if( nPubId == 0L )
						return;

					OTString tmpName = bookRef.getTitle();
					long newSize = bookRef.getLength();

					mManagedDataContext.database.beginTransaction();

					LibraryDocument doc = this.getDocumentCached( nPubId );

					// isUpdated starts true for authorization type 0. It is also set true for a
					// new document, for an existing one without content, or when the stored
					// build_timestamp differs from the book's length, which is the value
					// getOrCreateFileRecord wrote last time.
					boolean isUpdated = (nAuthorizationType == 0);
					if(doc == null) {
						long nNewProductId = bookRef.getBookId();
						// A non-positive id raises otException, which the catch at the end of the
						// method logs.
						if( nNewProductId <= 0L )
							throw new otException("ePub has a bad Product Id!");

						doc = LibraryDocument.create(this, nNewProductId);

						// A failed create is only reported to telemetry; with a null document the
						// writes below are skipped, and the method returns after the transaction.
						if( doc == null )
							{
							String fileName = (impliedFile == null) ? "file is null" : impliedFile.getName8();
							String message = String.format( Locale.getDefault(), "doc is null, productId=%d, %s", Long.valueOf(nNewProductId), (fileName == null) ? "name is null" : fileName );
							otTelemetry.LogException(new otException(message));
							}

						isUpdated = true;
					} else {
						ProductFile existingFile = doc.getPrimaryFile();

						if( doc.hasContent() ) {
							if(existingFile != null && existingFile.getInt64AtColumnNamed("build_timestamp") != newSize)
								isUpdated = true;
						}
						else
							isUpdated = true;

						// Finding the file again makes a hidden document visible.
						doc.applyUserHidden( false );
					}

					if( doc != null )
					{
						doc.setDocumentType(1);

						// Authorization type 2 marks the product as owned, which containsProduct
						// reports.
						if(nAuthorizationType == 2) {
							doc.setOwnsProduct(true);
						}

						doc.Save();
					}

					boolean abbreviatedTitleSet = false;
					// Title, categories, authors and the file record are refreshed only when
					// isUpdated is true; an unchanged book keeps its stored values.
					if( isUpdated && (doc != null) ) {
						doc.setTitle(tmpName);

						OTString abbrTitle = bookRef.getAuthor();
						if(abbrTitle != null) {
							doc.setAbbreviatedTitle(abbrTitle);
							abbreviatedTitleSet = true;
						}

					long documentFlags = bookRef.getFeatureFlags(); 
					// The book's feature flags are stored as user_categories and mapped to
					// category objects, then compared with the categories the document is linked
					// to now.
					doc.putInt64AtColumnNamed( "user_categories", documentFlags );

					PcList<LibraryCategory2> bucketsRefs = LibraryCategory2.fromCategoryFlags(documentFlags);
					PcList<LongValue> intersection = doc.library.GetAssociatedObjectIds(doc, LibraryCategory2.tableNameStatic(), 1);

					SortableList<LibraryCategory2> prevBucketRefs = null;
					if(intersection != null) {
						prevBucketRefs = new SortableList<LibraryCategory2>();
						int len = intersection.size();
							for(int i = 0; i < len; i++) {
							LongValue prev = intersection.getAt(i);
							if(prev != null)
								prevBucketRefs.add(new LibraryCategory2(prev.getValue(), doc.library));
						}
					}

					// For example, with linked {A,B} and new {B,C}, the document is removed from A
					// unless A's id is 2^32 or more, and added to B and C.
					if (prevBucketRefs != null) // remove from old buckets
						{
						for (LibraryCategory2 bucket : prevBucketRefs) {
							if(!bucketsRefs.containsEqual(bucket) && (bucket.GetObjectId() < 0x100000000L))
								bucket.removeObject(doc);
							}
						}

					for (LibraryCategory2 bucket : bucketsRefs)	{
						bucket.addObject(doc);
						}

					BookSettings bookSettings = bookRef.getStyle();
					IndexedIterable<ResourceMap> resources = (bookSettings != null) ? bookSettings.getChapters() : null;

					doc.setAuthors( resources );

					// File type 5 marks the book file. Its build_timestamp gets the book length,
					// which the change check above compares on the next scan.
					getOrCreateFileRecord(impliedFile, doc, 5, bookRef.getLength());

					doc.clearCaches();

					// Marks that local file info has been applied to this document.
					doc.putInt64AtColumnNamed( "local_file_info_set", 1L );

					doc.Save();
					}

					mManagedDataContext.database.endTransaction();

					// Returns here when creation failed, which also skips the cache eviction at
					// the end.
					if( doc == null )
						return;

					if(abbreviatedTitleSet)
						notifyChanged(21, true, doc.GetObjectId());

					// Read again through the cache. getBookInfo supplies the reading template
					// handed to DailyReadingManager; when there is no book, both ids are logged
					// instead.
					LibraryDocument storedDoc = this.getDocumentCached(doc.GetObjectId());

					Book storedBook = storedDoc.getBookInfo();
					FileEntry document;
					if(storedBook != null) {
						document = storedBook.getReadingTemplate();
					}
					else {
						EventLogger.logExceptionWithMessage(String.format(Locale.getDefault(), "productId=%d, doc.GetProductId()=%d", Long.valueOf(nPubId), Long.valueOf(storedDoc.GetObjectId())) );
						EventLogger.logException(new otException("Null ePub file"));
						document = null;
					}

					if(document != null)
						DailyReadingManager.getInstance().installTemplateFile(document);

					// A changed book posts status 23 for authorization type 0 and 27 otherwise;
					// both drop the shelf-item lists.
					if(isUpdated)
						this.notifyChanged(nAuthorizationType == 0 ? 23 : 27, true, nPubId);

					nFileProductId = storedDoc.GetObjectId();
				}
			}

		}catch (otException x) {
			otLogger.Instance().LogException("otLibrary::FileFound", x);
			otLogger.Instance().LogInfo( String.format( "%1$s", x.GetErrorMessage( ) ) );
		}


		// Evicting the entry makes the next getDocumentCached load the rows just written.
		if(nFileProductId > 0L) {
		synchronized(mLock)
			{
			documentCache.remove( nFileProductId );
			}
			}
	}

	/**
	 * Looks for the document's file with the same product_id, a url containing the artifact name,
	 * and a file_type equal to nFileStatus, and creates one if there is none. Either way
	 * build_timestamp is overwritten with nSizeInBytes and saved. Returns null when the file or
	 * the document is null.
	 */
	private static ProductFile getOrCreateFileRecord(
		StorageItem2    artifactFile
		, LibraryDocument		parentRecord
		, int			nFileStatus
		, long			nSizeInBytes
	) {
		ProductFile fileRef = null;

		if((artifactFile != null) && (parentRecord != null)) {

			PcList<ProductFile> files = parentRecord.getFiles();

			if(files != null)
				for(int i = 0; i < files.size(); i++) {
				ProductFile test = files.getAt(i);
				if(test != null) {
					OTString name = test.getStringAtColumnNamed("url");

					if((test.getInt64AtColumnNamed("product_id") == parentRecord.GetObjectId()) && (name != null) && name.containsOption(artifactFile.getName8(), true) && ((int)(test.getInt64AtColumnNamed("file_type")) == nFileStatus) ) {
						fileRef = test;
						break;
					}
				}
			}

			if(fileRef == null) {
				fileRef = ProductFile.create();
				fileRef.putInt64AtColumnNamed("product_id", parentRecord.GetObjectId());
					fileRef.setUrl(artifactFile.getName8());
					fileRef.setFileType(nFileStatus);
				fileRef.Save();
			}

			fileRef.putInt64AtColumnNamed("build_timestamp", nSizeInBytes);
			fileRef.Save();
		}

		return fileRef;
	}


	/**
	 * Wraps the ids in an ObjectSet; callers pass -1L when a change is not tied to one product.
	 */
	public final void notifyChanged(int status, boolean isServerNotification, long ...productId) {
		this.postChangeNotification(status, isServerNotification, new ObjectSet<Long>(ArrayUtils.toObject(productId)));
	}

	/**
	 * Always sends the change as a server notification, so onLibraryChanged drops the matching
	 * caches.
	 */
	public final void notifyChangedIds(int status, long ...productId) { notifyChanged(status, true, productId); }

	/**
	 * For server notifications, onLibraryChanged first drops the affected caches once per id, so
	 * listeners reacting to the broadcast rebuild from fresh lists. The event carries the inverted
	 * flag. Status 28 also queues every listed product that canAutoDownload accepts. Finally, the
	 * event is posted as LibraryChangedEvent.
	 */
	public final void postChangeNotification(int status, boolean isServerNotification, ObjectSet<Long> productId)
		{
		if( isServerNotification )
			for( Long objectId : productId )
				this.onLibraryChanged( status, objectId.longValue( ) );

		LibraryChangeEvent idsForEvent = new LibraryChangeEvent(status, productId, !isServerNotification);
		LibraryChangeBroadcaster.getInstance().notifyChange(idsForEvent);

		if(status == 28) {
			TypedList<Long> prodIds = new TypedList<Long>(Long.class);

			for( Long localId : productId) {
				long id = localId;
				LibraryDocument doc = this.getDocumentCached(id);
				ProductDownloadManager.getInstance();
				if(ProductDownloadManager.canAutoDownload(doc))
					prodIds.Append(id);
			}

			ProductDownloadManager.getInstance().enqueueProducts(prodIds.ToArray(), false, false );
		}
		
		otNotificationCenter.Instance().PostNotification(this, "LibraryChangedEvent", idsForEvent);
	}

	/**
	 * Queues every library document that may now be downloaded automatically.
	 */
	public final void downloadDependencies() {
		// Unlike updateDocumentFlags, this walks every document in title order, not only
		// downloadable ones, and queues getProductId values.
		TypedList<Long> prodIds = new TypedList<Long>(Long.class);
		for(LibraryDocument doc : this.getDocumentsByTitle())
			if(ProductDownloadManager.canAutoDownload(doc))
				prodIds.Append(doc.getProductId());
		ProductDownloadManager.getInstance().enqueueProducts(prodIds.ToArray(), false, false);
	}

	/**
	 * Any Throwable during the lookup is swallowed and gives null, the same result as an unknown
	 * id.
	 */
	public final Book getEpubByProductId(long nProductId) {
		try {
			LibraryDocument doc = this.getDocumentCached(nProductId);

			if(doc != null)
				return doc.getBookInfo();

		} catch (Throwable ignored) {}

		return null;
	}

	/**
	 * Walks documents in title order and returns the book info of the first whose abbreviated
	 * title, or else whose title, equals the text ignoring case. Null or empty text returns null,
	 * as do failures.
	 */
	private Book filterEpubByName(TextSequence filterString) {

		LibraryDocument doc = null;

		try {

		if((filterString == null) || (filterString.length() == 0))
			return null;

			this.mManagedDataContext.database.beginTransaction();
			for(LibraryDocument product : this.getDocumentsByTitle())
			{
				if(product == null)
					continue;
				
				String nameCheck = product.getAbbreviatedTitle();
				if(nameCheck != null && ((nameCheck == filterString.toString2()) || StringUtils.equalsIgnoreCase(nameCheck, filterString.toString2())))
				{
					doc = product;
					break;
				} 

				nameCheck = product.GetTitle();
				if(nameCheck != null && ((nameCheck == filterString.toString2()) || StringUtils.equalsIgnoreCase(nameCheck, filterString.toString2())))
				{
					doc = product;
					break;
				}
			}
			this.mManagedDataContext.database.endTransaction();

			if(doc != null)
				return doc.getBookInfo();

		} catch (Throwable ignored) {}

		return null;
	}

	/**
	 * Opens only documents of type 2: the first type 6 file whose handle resolves to a FileEntry
	 * becomes the returned product, opened with Open(1). Returns null for other documents or when
	 * no such file exists.
	 */
	public final AudioBook openDocumentReader(long nProductId) {
		LibraryDocument product = this.getDocumentCached(nProductId);
		Product2 pub = null;
		if((product == null) || ((int)(product.getInt64AtColumnNamed("document_type")) != 2))
			return pub;

		for(ProductFile pFile : product.getFiles()) {

			if((pFile != null) && ((int)(pFile.getInt64AtColumnNamed("file_type")) == 6)) {
				FileEntry audioPubFile = ComparableObject.asType(pFile.openFile(), FileEntry.class);
				if(audioPubFile == null)
					continue;

				pub = new Product2(audioPubFile);
				pub.Open(1);
				return pub;
			}
		}

		return pub;
	}

	/**
	 * History records are the library documents themselves, looked up through the cache.
	 */
	@Override
	public final HistoryRecord getHistoryRecord(long recordId) {
		return this.getDocumentCached(recordId);
	}

	/**
	 * Both lookups by id return the document's book info through getEpubByProductId.
	 */
	@Override
	public final ConfigSource getItemById(long objId) {
		return this.getEpubByProductId(objId);
	}
	@Override
	public final ConfigSource getItemByName(String displayName) {
		return filterEpubByName(OTString.fromString(displayName));
	}
	@Override
	public final BookPart getItemForId(long objId) {
		return this.getEpubByProductId(objId);
	}

	/**
	 * Looks up under mLock, loads from the database outside it, then checks again under the lock.
	 * If another thread stored an entry in the meantime, that entry is returned and the new load
	 * is discarded. A null load is not stored, so each later call queries again.
	 */
	public final LibraryDocument getDocumentCached(long productId) {
		LibraryDocument result = null;

		synchronized(mLock) {
			result = documentCache.get( productId );
		}

		if(result == null) {

			LibraryDocument pubRef = LibraryDocument.findExisting(this, productId);
			synchronized(mLock) {

				result = documentCache.get( productId );

				if((pubRef != null) && (result == null))
					documentCache.put(Long.valueOf(productId), result = pubRef);
				}
			}

		return result;
	}

	/**
	 * Matches file records whose lowercased url ends with the path. One leading slash or backslash
	 * is stripped and the rest lowercased, so /Books/A.otpub becomes the pattern %books/a.otpub.
	 * When several files match, the document of the last row returned wins.
	 */
	public final LibraryDocument findDocumentByPath(OTString path)
	{
		RowIdQuery pQuery = new RowIdQuery(ProductFile.tableName());

			MutableString nsEncoding = new MutableString(path.value.replaceAll("^[\\\\/]",""));
			nsEncoding.toLowerCaseInPlace();
		// double any quote so the path stays inside the quoted pattern
		String whereClause = String.format("lower(%1$s) LIKE \"%%%2$s\"", "url", nsEncoding.buffer.toString().replace("\"", "\"\""));
		LibraryDocument pResult = null;
		pQuery.setWhereClauseForColumn(whereClause, null);

		mManagedDataContext.database.beginTransaction();
		for(LongValue id : GetManagedDataContext().queryRows(pQuery, false))
		{
			ProductFile file = this.getFileRecord(id.getValue() );
			if(file != null)
				pResult = getDocumentCached( file.getInt64AtColumnNamed( "product_id" ) );	
		}

		mManagedDataContext.database.endTransaction();

		return pResult;
		}

	/**
	 * Uses the preferred-document lookup and, when that finds nothing, the first listable type 1
	 * document with content, in title order.
	 */
	public final LibraryDocument findDefaultDocument(long nProductRecordId) {
		return this.findPreferredDocument(WebTextViewSupplierImpl.getInstance());
	}

	private LibraryDocument findPreferredDocument(WebTextViewSupplier wv) {
		LibraryDocument doc = this.lookupPreferredDocument(wv, false);
		if(doc != null)
			return doc;

		PcList<LibraryDocument> docsList = filterDocuments((ev) -> isBookDocument(ev));
		if(docsList.size() > 0)
			return docsList.getAt( 0L );
		return null;
	}

	private static Boolean isBookDocument(LibraryDocument ev) {
		return ((ev.isListable())
							&& ev.hasContent()
							&& ((int)(ev.getInt64AtColumnNamed("document_type")) == 1)
		);
	}

	// Clears recently open, favorites, etc associated with the book.
	public final void deleteDocument(LibraryDocument doc) {

		// Hides the document, takes it off the shelf, deletes its audio and text reading locations
		// and then the document row, all in one transaction. Status 10 then evicts it from the
		// cache and the title list.
		if(doc == null || mManagedDataContext == null){ return; }

		mManagedDataContext.database.beginTransaction();
		doc.hideDocument();
		// Remove the document from the shelf
		removeDocumentFromShelf(doc);

		RecentAudioLocation audioLocationRef = RecentAudioLocation.find(this, doc.GetObjectId());
		if (audioLocationRef != null) {
			mManagedDataContext.handleDelete(audioLocationRef);
		}

		RowIdQuery query = new RowIdQuery(RecentTextLocation.getTableName());
		FetchPredicate whereClause = new FetchPredicate();
		whereClause.whereEquals("product_id", doc.GetObjectId());
		query.setWhereClause(whereClause);

		for(LongValue id : mManagedDataContext.queryRows(query, false)) {
			RecentTextLocation txtLocRef = new RecentTextLocation(id.getValue(), this);
			mManagedDataContext.handleDelete(txtLocRef);
		}

		mManagedDataContext.handleDelete(doc);

		mManagedDataContext.database.endTransaction();

		notifyChanged(10, true, doc.GetObjectId() );
	}

/**
 * Returns the productId of the newest history event whose source_engine_type is 1 or 2, or 0 when
 * there is no such event.
 */
public static long getSourceProductId() {

	HistoryEvent pLatestEvent = HistoryManager.getInstance().getLatestEvent( OTString.format( "%1$s IN (%2$d, %3$d)", "source_engine_type", Integer.valueOf(1), Integer.valueOf(2)) );

	return (pLatestEvent == null) ? 0L : pLatestEvent.getInt64AtColumnNamed("productId");
}

public final LibraryDocument getFirstDocument() {
	return this.getPreferredDocument(false);
	}

	/**
	 * Looks up with setting 1252 and the shared web text view supplier.
	 */
	public final LibraryDocument getPreferredDocument(boolean bAllowAnyIfMissing)
		{
		return lookupPreferredDocument(WebTextViewSupplierImpl.getInstance(), false);
		}

		/**
		 * Tries, in order: the reader's open document when no positive product is pinned, if its
		 * book info is ready, it has content and is not DRM-protected; then the product pinned by
		 * setting 1308 or 1252; then the product of the latest history event.
		 */
		private LibraryDocument lookupPreferredDocument(WebTextViewSupplier wv, boolean bAlternateSetting) {
			long nPinnedProductId = SettingsManager.getInstance().getInt(bAlternateSetting ? 1308 : 1252, 0);
			LibraryDocument firstAny = null;
			LibraryDocument doc = null;

			if(nPinnedProductId <= 0L) {
				ReaderWindow reader = wv.getWebTextView();
				doc = (reader == null) ? null : reader.GetDocument();
				if((doc == null) || !doc.isBookInfoReady() || !doc.hasContent() || doc.isDrmProtected())
					doc = null;
			}

		// A negative pinned id lets the reader step run first and is then tried here if the reader
		// gave nothing.
		if((doc == null) && (nPinnedProductId != 0L))
			doc = this.getDocumentCached(nPinnedProductId);

		// after visible view and pinned, try the most recent library product

		if(doc == null) {
			long lastViewProduct = getSourceProductId();

			if(lastViewProduct > 0L) {
				doc = this.getDocumentCached(lastViewProduct);
			}
		}

					// Whatever was chosen above is dropped if it has no content or is
					// DRM-protected, and the fallback runs instead.
					if((doc == null) || (!doc.hasContent()) || doc.isDrmProtected())	{
							// The fallback collects eligible documents that have content and are
							// listable, and remembers the first in title order. It then picks the
							// first id from the fixed list below that is in that set; otherwise it
							// uses the first collected document, or null if none was collected.
							ObjectSet<Long> library = new ObjectSet<Long>( new Long[0] );

							PcList<LibraryDocument> docs = this.getEligibleDocuments();

							for(LibraryDocument dr : docs) {
								if( dr.hasContent() && (dr.isListable()) ) {
									library.add( Long.valueOf(dr.GetObjectId( )) );
							if(firstAny == null)
								firstAny = dr;
							}
						}

						TypedArray2<Long> sortOrder = new TypedArray2<Long>( Long.class,
								new Long[] { Long.valueOf(16583L), Long.valueOf(16633L), Long.valueOf(16642L), Long.valueOf(17562L),
								Long.valueOf(16703L), Long.valueOf(16604L), Long.valueOf(17422L), Long.valueOf(16631L),
								Long.valueOf(16615L), Long.valueOf(16554L) } );

			for( Long productId : sortOrder ) {
				long product = productId.longValue( );
				if( library.contains( product ) ) {
					doc = this.getDocumentCached( product );
					if( doc != null )
						break;
				}
			}

		if(doc == null)
			doc = firstAny;
	}

	return doc;
}

	/**
	 * Rows with file_type 5, the type FileFound writes for books, are wrapped as
	 * ProductFileRecord, and other rows as ProductFile. Returns null when no managed row has the
	 * id.
	 */
	public final ProductFile getFileRecord( long nProductFileId ) {

		ProductFile newFileRef = null;

		DataContext ds = this.GetManagedDataContext( );
		ds.database.beginTransaction( );
		ManagedDataObject2 record = ds.getManagedData( nProductFileId, ProductFile.tableName(), this);
		if( record != null ) {
			if(record.getInt64AtColumnNamed("file_type") == 5L)
				newFileRef = new ProductFileRecord( record.GetObjectId(), this );
			else
				newFileRef = new ProductFile( record.GetObjectId( ), this );
		}
		ds.database.endTransaction( );

		return newFileRef;
	}

	// clear the store-info flag on documents that still carry the placeholder title
	public final void resetFetchingInfo() {

		// Loads every document row through the cache in one transaction and saves only those still
		// marked store-info-set whose title is exactly the placeholder.
		RowIdQuery pQuery = new RowIdQuery(LibraryDocument.getSchemaName());

		mManagedDataContext.database.beginTransaction();
		for(LongValue docId : mManagedDataContext.queryRows(pQuery, false)) {

			LibraryDocument doc = this.getDocumentCached(docId.getValue());
			String test = (doc == null) ? null : doc.GetTitle();
			if((test != null) && doc.isStoreInfoSet() && ((test == "Fetching info...") || StringUtils.equals(test, "Fetching info...")) ) {
				doc.setStoreInfoSet(false);
				doc.Save();
			}

		}
		mManagedDataContext.database.endTransaction();
	}

	/**
	 * Does nothing until a local scan has completed. Then it queues each downloadable document
	 * that canAutoDownload accepts, passing false for both enqueue flags.
	 */
	public final void updateDocumentFlags() {
		if(!isLocalScanComplete())
			return;

		TypedList<Long> prodIds = new TypedList<Long>(Long.class);

			for( LibraryDocument doc : this.getDownloadableDocuments()) {
					ProductDownloadManager.getInstance();
					if(ProductDownloadManager.canAutoDownload(doc))
						prodIds.Append(doc.GetObjectId());
			}

		ProductDownloadManager.getInstance().enqueueProducts(prodIds.ToArray(), false, false);
		}

	/**
	 * Builds a DELETE FROM statement for the file table and passes it to deleteTableNamed. Only
	 * when that reports success is the local scan marked incomplete, so the next rescanAndRefresh
	 * scans files again.
	 */
	private void deleteAllFileRecords() {
		mManagedDataContext.database.beginTransaction();
		MutableString whereClause = new MutableString();
		whereClause.appendString("DELETE FROM ");
		whereClause.appendOtString(ProductFile.tableName());
		if(mManagedDataContext != null && (mManagedDataContext.database != null)){
			SyncDatabase database = mManagedDataContext.database;
			database.beginTransaction();
			if(database.deleteTableNamed(whereClause.ToOTString().value)) {
				setLocalScanComplete(false);
			}
			database.endTransaction();
		}
		mManagedDataContext.database.endTransaction();
	}

	/**
	 * LibraryScanComplete is posted only when the flag is set, not when it is cleared.
	 */
	private void setLocalScanComplete(boolean complete){
		mManagedDataContext.database.beginTransaction();
		LibraryMetaData.setValue( this, "local_scan_complete", complete ? 1L : 0L );
		if(complete){
			otNotificationCenter.Instance().PostNotification(this, "LibraryScanComplete");
		}
		mManagedDataContext.database.endTransaction();
	}

	/**
	 * Drops every stored list and every cached document; getters rebuild them on their next call.
	 */
	private void clearCaches() {
		synchronized(mLock) {
			cachedShelfItems = null;
			cachedMixedItems = null;
			cachedFilters = null;
			cachedStoreItems = null;

			documentCache.map.clear();
			cachedCollections = null;
			downloadableDocuments = null;
			titleSortedDocuments = null;
			}
		}

		/**
		 * Maps a status to the caches it drops: 1 and 3 clear everything; 2, 4, 12 and 13 drop the
		 * title and downloadable lists; 5 drops filters and shelf items; 22 drops collections; 23
		 * and 27 drop shelf items; 25 drops authors; 29 drops the downloadable list. Statuses
		 * without a case, such as 6, change nothing.
		 */
		private void onLibraryChanged( int modelVersionId, long objId ) {
			switch(modelVersionId) {
				case 1:
				case 3:
					this.clearCaches();
					return;

				case 2:
				case 4:
				case 12:
				case 13:
					synchronized(mLock) {
						this.titleSortedDocuments = null;
						this.downloadableDocuments = null;
					}
					return;

				case 5:
					synchronized(mLock) {
						this.cachedMixedItems = null;
						this.cachedFilters = null;
						this.cachedShelfItems = null;
					}
					return;

				case 22:
					synchronized(mLock) {
						this.cachedCollections = null;
					}
					return;

				case 23:
				case 27:
					synchronized(mLock) {
						this.cachedMixedItems = null;
						this.cachedShelfItems = null;
					}
					return;

				case 25:
					synchronized(mLock) {
						this.cachedStoreItems = null;
					}
					return;

				case 29:
					synchronized(mLock) {
						this.downloadableDocuments = null;
					}
					return;

				// Statuses 9, 10 and 28 continue to the per-document handling below. All three
				// drop the downloadable list, and 28 also drops every list except the title list
				// and the document cache.
				case 9:
				case 10:
				case 28:
					break;

				default:
					return;
			}

			synchronized(mLock) {
				this.downloadableDocuments = null;
				if(modelVersionId == 28) {
					this.cachedCollections = null;
					this.cachedStoreItems = null;
					this.cachedMixedItems = null;
					this.cachedShelfItems = null;
					this.cachedFilters = null;
				}
			}

			// For status 10 the document is evicted and, for a positive id, the title list is
			// rebuilt without it.
			if(modelVersionId == 10) {
				synchronized(mLock) {
					documentCache.remove(objId);

					if((objId > 0L) && this.titleSortedDocuments != null) {
						SortableList<LibraryDocument> list = new SortableList<LibraryDocument>();
						for(LibraryDocument elem : this.titleSortedDocuments)
							if(elem.GetObjectId() != objId)
								list.add(elem);

						this.titleSortedDocuments = list;
					}
				}
				return;
			}

			// insert the document into the title sorted list at its sorted position
			LibraryDocument product = this.getDocumentCached(objId);

			// For 9 and 28 the document moves before the first entry whose title compares greater
			// or equal under Base64Codec.compare, and its old place is removed. For entries e0,
			// e1, e2 where only e0 compares lower, the result is e0, doc, e1, e2. No title list
			// means nothing to update.
			synchronized(mLock) {
				if((product != null) && (this.titleSortedDocuments != null)) {
					OTString test = product.getStringAtColumnNamed("title");

					SortableList<LibraryDocument> list = new SortableList<LibraryDocument>();
					boolean added = false;
					for(LibraryDocument elem : this.titleSortedDocuments) {
						if((!added) && (Base64Codec.compare(elem.getStringAtColumnNamed("title"), test) >= 0)) {
							list.add(product);
							added = true;
						}
						if(elem.GetObjectId() != product.GetObjectId())
							list.add(elem);
					}
					if( !added )
						list.add(product);
					this.titleSortedDocuments = list;
				} else if((product == null) && (objId > 0L))
					otLogger.Instance().LogWarning(String.format( "Added null document %d to title sorted", Long.valueOf(objId) ) );
			}
		}

		/**
		 * Notification names are matched by reference first and then by value.
		 */
		@Override
		public void HandleNotification(ComparableObject sender, String name, ComparableObject data) {
			if(name == "ManagedDataUpdatedOnOtherThread" || StringUtils.equals(name,"ManagedDataUpdatedOnOtherThread")) {
				// Only updates to this library's own database post status 2.
				if((data instanceof OTString) && ComparableObject.asType(data, OTString.class).equalsOther(this.GetDatabaseName())) {
					notifyChanged(2, true, -1L);
				}

			} else if (name == "DocumentDownloadFinished" || StringUtils.equals(name,"DocumentDownloadFinished") || name == "ProductDownloadFinished" || StringUtils.equals(name,"ProductDownloadFinished")) {

				// A finished document download marks the queue entry of the containing product
				// done; a finished product download marks the entry of the primary product.
				ProductRecord download = ComparableObject.asType(data, ProductRecord.class);
				if(download != null)
				{
					long queryId;
					if(name != "DocumentDownloadFinished" && !StringUtils.equals(name,"DocumentDownloadFinished"))
						queryId = download.primaryProductId;
						else
						queryId = download.containingProductId;

					QueuedDownload document = QueuedDownload.find( this, queryId );
					if(null != document)
						{
						document.putInt64AtColumnNamed( "download_done", 1L );
						document.Save( );
						}
				}
			} else if ((name == "FileDownloadFailed" || StringUtils.equals(name,"FileDownloadFailed")) && data != null) {
				// A failed file turns off automatic downloading for its primary product and marks
				// that product's queue entry done.
				DownloadableFile failedDownload = ComparableObject.asType(data, DownloadableFile.class);
				if(failedDownload != null) {
					final long id = failedDownload.getPrimaryProductId();
					LibraryDocument document = this.getDocumentCached(id);
					if(document != null) {
						document.putInt64AtColumnNamed("can_auto_download",0L);
						document.Save();
					}
					
					QueuedDownload download = QueuedDownload.find(this, id);
					if(download != null) {
						download.putInt64AtColumnNamed("download_done", 1L);
						download.Save();
					}
				}
			} else if (name == "SyncDidFinishOnOtherThread" || StringUtils.equals(name,"SyncDidFinishOnOtherThread")) {
				// Sync results are keyed by data set name. For text reading locations with task
				// priority 101 or 103 written by another device, the last one is kept for
				// SyncManagerFinishedSync to announce. Status 4 then drops the title and
				// downloadable lists.
				DefaultValueMap<String, TypedList<SyncTaskDescriptor>> syncResults = ComparableObject.asType(data, DefaultValueMap.class);
				if(syncResults != null) {
					TypedList<SyncTaskDescriptor> tasks = syncResults.get(this.GetManagedDataSetName().value);
					if(tasks != null) {
						for( SyncTaskDescriptor task : tasks) {
							DataSetDescriptor dataSetId = task.getTarget();
							if((dataSetId != null) && OTString.fromString(dataSetId.getName()).equalsOther(RecentTextLocation.getTableName())) {

								int tmp = task.getPriority();
								if((tmp == 101) || (tmp == 103)) {
									long objectId = dataSetId.getId();
									RecentTextLocation txtLoc = new RecentTextLocation(objectId, this);

									String devId = otDevice.getInstance().getDeviceId();
									MutableString testName = new MutableString(devId);
									// remember locations written by another device
									if(!testName.equalsText(txtLoc.getStringAtColumnNamed("device_id"))) {
									lastReadLocation = null;
									lastReadLocation = txtLoc;
									}
								}
							}
						}
						this.notifyChanged(4, true, -1L );
					}
				}
				}

				else if(name == "SyncManagerFinishedSync" || StringUtils.equals(name,"SyncManagerFinishedSync"))
					{
					// Each pending item is posted once and then cleared, so the same location or
					// prompt is not announced twice.
					if(promptAutoDownloads) {
						otNotificationCenter.Instance().PostNotification(this, "PromptUserToTurnOnAutomaticDownloads");
						promptAutoDownloads = false;
					}

					if( lastReadLocation != null ) {
						otNotificationCenter.Instance().PostNotification(this, "LastReadLocationUpdatedOnAnotherDevice", lastReadLocation);
						lastReadLocation = null;
						}
					}
		else if(name == "LowMemory" || StringUtils.equals(name,"LowMemory"))
			{
			// nothing is released here
			}
		else if(name == "SettingsChangeEvent" || StringUtils.equals(name,"SettingsChangeEvent"))
			{
				// If key 1365 is among the changed settings, status 29 is posted, which drops only
				// the downloadable list.
				PcList<LongValue> keys = ComparableObject.asType(data, PcList.class);
					if(keys != null) {
					for(LongValue key : keys)
						if(key.getValue() == 1365L) {
							this.notifyChanged(29, true, -1L);
							break;
						}
					}
					}
				else if(name == "ProductsRegistered" || StringUtils.equals(name,"ProductsRegistered"))
					{
					// Newly registered products start an account sync that treats the user as
					// already logged in.
					syncAccount( true, null, null );
				}
			
			// Every notification, handled here or not, is also passed to the base data set.
			super.HandleNotification(sender, name, data);
			}

	public final void refreshAccount( boolean bUserAlreadyLoggedIn ) { this.syncAccount( bUserAlreadyLoggedIn, null, null ); }

	/**
	 * Shared by every syncAccount call; it takes the refresh requests and invokes the completion
	 * callback.
	 */
	protected AccountSynchronizer accountSyncer = new AccountSynchronizer( this );

	/**
	 * Anonymous accounts never sync. Each call creates a DocumentStore for this library and
	 * schedules a refresh in the folder named after this database under the customer folder.
	 */
	public final void syncAccount( boolean bUserAlreadyLoggedIn, AccountStateListener pListener, Action1<Boolean> pResult ) {

		if(MelvoVioAccountManager.getInstance().isAnonymousAccount())
			return;

		final AccountStateListener syncIntoListener = new DocumentStore( this );

		FolderEntry commonFolder = ManagedDataStoreManager.getInstance().getCustomerFolder().createFolder(this.GetDatabaseName().value);
		accountSyncer.scheduleRefresh( bUserAlreadyLoggedIn, commonFolder, MelvoVioAccountManager.getInstance().getCustomerId(false), ( account, bSuccessful ) -> onAccountSynced( syncIntoListener, pResult, account, bSuccessful ) );
	}

	/**
	 * The account state is forwarded only when it is not null, but pResult, when given, is always
	 * called with the success flag.
	 */
	private static void onAccountSynced( AccountStateListener listener, Action1<Boolean> pResult, AccountState account, Boolean bSuccessful ) {
		if( null != account )
			listener.HandleAccount( account );

		if(pResult != null)
			pResult.invoke( bSuccessful );
	}

	/**
	 * Set while handling SyncDidFinishOnOtherThread and cleared once SyncManagerFinishedSync has
	 * announced it.
	 */
	protected RecentTextLocation lastReadLocation;
	/**
	 * When true, the next SyncManagerFinishedSync posts PromptUserToTurnOnAutomaticDownloads and
	 * resets it.
	 */
	protected boolean promptAutoDownloads;

	/**
	 * Any login change resyncs the account without assuming a logged-in user.
	 */
	@Override
	public void MelvoVioLoginHasChanged(long nOldId, long nNewId) {
		syncAccount( false, null, null );
	}

	@Override
	public int GetExpectedVersion() {
		return 1;
	}
}
