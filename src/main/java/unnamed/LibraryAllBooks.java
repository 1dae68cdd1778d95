package unnamed;

import core.otBook.library.otLibrary;

/**
 * A book source based on all documents in the library.
 */
public final class LibraryAllBooks extends ComparableObject implements LibraryChangeListener, ProductListSource
{
	// -----------------------------------------------------------------------
	// Constant: Book list type
	// -----------------------------------------------------------------------
	
	/**
	 * Show all books.
	 */
	public static final int ALL_BOOKS = 1;
	
	/**
	 * Synchronization lock. Must not be {@code null}.
	 */
	protected Object mLock = new Object();
	
	/**
	 * Comparison key. Must not be {@code null}.
	 */
	protected OTString mBookSourceKey;
	
	/**
	 * A cached book list.
	 */
	protected PcList<LibraryDocument> mCache;
	
	/**
	 * Counts cache clears, so a list loaded before a clear is not stored. Guarded by mLock.
	 */
	private int mCacheGeneration;
	
	/**
	 * Book list source type.
	 */
	protected int mBookSourceType;
	
	/**
	 * Creates a book list source based on the contents of the user's library.
	 * @param type The type of book to display. If set to {@link #ALL_BOOKS}
	 * or any other value, uses {@link otLibrary#getDownloadableDocuments()}.
	 */
	public LibraryAllBooks(final int type)
	{
		// Listen for ot-library change notifications.
		final LibraryChangeBroadcaster broadcaster = LibraryChangeBroadcaster.getInstance();
		// Registration happens before the fields are set; an event arriving now only clears the
		// cache.
		broadcaster.addListener(this);
		
		// Initialize member variables
		mBookSourceKey = null;
		mCache = null;
		clearCache();
		
		// Default is ALL_BOOKS
		mBookSourceKey = null;
		mBookSourceType = ALL_BOOKS;
		// Every type falls through to ALL_BOOKS, so mBookSourceType is ALL_BOOKS whatever was
		// passed.
		switch (type)
		{
			default:
			case ALL_BOOKS:
				mBookSourceKey = new OTString(Localizer.localize("library_all_books"));
				break;
		}
	}
	
	/**
	 * Drops the cached book list.
	 */
	private void clearCache()
	{
		synchronized (mLock)
		{
			mCache = null;
			mCacheGeneration++;
		}
	}
	
	// -----------------------------------------------------------------------
	// Category: ProductListSource
	// -----------------------------------------------------------------------
	
	/**
	 * Gets a cached book list. If not yet loaded or if invalidated,
	 * queries the library.
	 * @return A list of books. {@code null} if the source type is not known.
	 */
	@Override
	public final PcList<LibraryDocument> getDocuments()
	{
		// The cache is read under the lock, and the library is queried outside mLock so that
		// slow load never holds it.
		PcList<LibraryDocument> result;
		final int generation;
		synchronized (mLock)
		{
			result = mCache;
			generation = mCacheGeneration;
		}
		if (result == null)
		{
			if (mBookSourceType == ALL_BOOKS)
			{
				result = otLibrary.getInstance().getDownloadableDocuments();
			}
			synchronized (mLock)
			{
				// If another thread stored a list meanwhile, that list wins, so all callers end up
				// sharing one list.
				final PcList<LibraryDocument> cached = mCache;
				if (cached == null)
				{
					if (generation == mCacheGeneration)
					{
						mCache = result;
					}
				}
				else
				{
					result = cached;
				}
			}
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final OTString getTitle()
	{
		return mBookSourceKey;
	}
	
	// -----------------------------------------------------------------------
	// Category: LibraryChangeListener
	// -----------------------------------------------------------------------
	
	/**
	 * If library contents changed, destroys cache.
	 * @param ids The library change event.
	 */
	@Override
	public final void OnLibraryChange(final LibraryChangeEvent ids)
	{
		// Only the listed event ids drop the cache; getDocuments reloads on its next call. Other ids
		// leave it as is.
		int eventType = ids.getId();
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
		}
	}
}
