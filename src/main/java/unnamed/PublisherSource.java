package unnamed;

/**
 * A source for documents belonging to a single publisher.
 */
public final class PublisherSource extends ComparableObject implements LibraryChangeListener, ProductListSource
{
	/**
	 * Synchronization lock. Must not be {@code null}.
	 */
	protected Object lock = new Object();
	
	/**
	 * Comparison key.
	 */
	protected OTString name;
	
	/**
	 * The target publisher. Must not be {@code null}.
	 */
	protected Publisher publisher;
	
	/**
	 * Creates a book list source based on publishers.
	 * @param publisher The publisher source. Must not be {@code null}.
	 */
	public PublisherSource(Publisher publisher)
	{
		// Listen for library change notifications.
		final LibraryChangeBroadcaster libBroadcaster = LibraryChangeBroadcaster.getInstance();
		// Registers before publisher is set; OnLibraryChange only touches name, so an early event
		// is harmless.
		libBroadcaster.addListener(this);
		
		this.name = null;
		this.publisher = publisher;
	}
	
	// -----------------------------------------------------------------------
	// Category: ProductListSource
	// -----------------------------------------------------------------------
	
	/** {@inheritDoc} */
	@Override
	public final PcList<LibraryDocument> getDocuments()
	{
		// This is null when the publisher has no documents.
		return publisher.getDocuments();
	}
	
	/** {@inheritDoc} */
	@Override
	public final OTString getTitle()
	{
		synchronized (lock)
		{
			final OTString result;
			if (name == null)
			{
				// The name is built once from the publisher row and cached under lock.
				final OTString nameString = publisher.getStringAtColumnNamed("name");
				name = new OTString(nameString);
			}
			result = name;
			return result;
		}
	}
	
	// -----------------------------------------------------------------------
	// Category: LibraryChangeListener
	// -----------------------------------------------------------------------
	
	/** {@inheritDoc} */
	@Override
	public final void OnLibraryChange(LibraryChangeEvent ids)
	{
		synchronized (lock)
		{
			// Any library change drops the cached name, and the next getTitle reads it again.
			name = null;
		}
	}
}
