package unnamed;

import core.otBook.library.otLibrary;

/**
 * Book access with regards to documents and products.
 */
public final class DocumentAccess extends ComparableObject implements AccessHandler
{
	public final int kind;
	
	private LibraryDocument document;
	private otLibrary library;
	private BoolSettingSource subscriptionSource;

	/**
	 * Book access info. Uses library for internal queries.
	 * @param document The document to initialize from. Must not be {@code null}.
	 */
	private DocumentAccess( 
	LibraryDocument document, otLibrary library, BoolSettingSource settings )
	{		
		// Always 14 for this class.
		this.kind = 14;
		
		this.document = document;
		this.library = library;
		this.subscriptionSource = settings;
	}
	
	/**
	 * Book access info. Uses library for internal queries.
	 * @param document The document to initialize from. Must not be {@code null}.
	 */
	public DocumentAccess(LibraryDocument document)
	{
		this(document, otLibrary.getInstance());
	}
	
	/**
	 * Book access info using the given library for lookups.
	 * @param document The document info. Must not be {@code null}.
	 * @param library A library. Must not be {@code null}.
	 */
	public DocumentAccess(LibraryDocument document, otLibrary library)
	{
		this(document, library, SettingsManager.getInstance());
	}
	
	/**
	 * The type of required access for this book.
	 * @return {@code 1} if the product is owned, {@code 2} if subscriptions
	 * exist, otherwise {@code 0}.
	 */
	@Override
	public final int getAccessType()
	{
		// Ownership is checked first, so an owned document reports 1 even when subscriptions
		// exist.
		if (document.isOwnsProduct())
		{
			return 1;
		}
		
		IndexedIterable<Subscription2> subscriptions = getSubscriptions();
		if (subscriptions.Length() > 0)
		{
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * Gets the document's combined subscription status.
	 * @return The status derived from all subscriptions of the document.
	 */
	@Override
	public final int getSubscriptionStatus()
	{
		// The statuses combine by precedence 1 > 3 > 4 > 6 > 2 > 5 > 0, and unlisted statuses are
		// ignored. Example: statuses 5, 2, 4 give 4.
		int result = 0;
		for (Subscription2 s : getSubscriptions())
		{
			final int status = s.GetStatus();
			if (status == 1)
			{
				result = 1;
			}
			else if (status == 3)
			{
				if ( result != 1 )
					result = 3;
			}
			else if ( status == 4 )
			{
				if ( result != 1
					&& result != 3 )
				{
					result = 4;
				}
			}
			else if ( status == 6 )
			{
				if ( result == 2
					|| result == 5
					|| result == 0 )
				{
					result = 6;
				}
			}
			else if ( status == 2 )
			{
				if ( result == 0
					|| result == 5 )
				{
					result = 2;
				}
			}
			else if ( status == 5 )
			{
				if ( result == 0 )
				{
					result = 5;
				}
			}
		}
		return result;
	}
    
	/**
	 * Gets the subscriptions associated with the document.
	 * @return The subscriptions. Never {@code null}.
	 */
    public final IndexedIterable<Subscription2> getSubscriptions()
	{
        TypedList<Subscription2> result = new TypedList<Subscription2>(Subscription2.class);
        // Each associated id is wrapped as a subscription without checking that its row exists.
        PcList<LongValue> iitr1 = library.GetAssociatedObjectIds(document, Subscription2.getTableKey(), 0);
        if (iitr1 == null)
        {
        	return result;
        }
        java.util.Iterator<LongValue> itr = iitr1.iterator();
        while (itr.hasNext())
        {
        	LongValue lv = itr.next();
        	Subscription2 subscr = new Subscription2((long)lv.getValue(), library);
        	result.Append(subscr);
        }
    	return result;
	}
	
	/**
	 * Gets the best subscription to use.
	 * @return The subscription to use. If none are available, returns {@code null}.
	 */
	@Override
	public final Subscription2 getBestSubscription()
	{
		Subscription2 result = null;
		// This keeps the highest subscription under SubscriptionOrder; on a tie, the one found
		// first stays.
		TypedComparator<Subscription2> order = new SubscriptionOrder();
    	IndexedIterable<Subscription2> iitr = getSubscriptions();
    	java.util.Iterator<Subscription2> itr = iitr.iterator();
    	Subscription2 subscr = null;
    	while (itr.hasNext())
    	{
    		subscr = itr.next();
    		if (result != null)
    		{
    			int cmp = order.compareItems(result, subscr);
    			if (cmp >= 0)
    			{
    				continue;
    			}
    		}
    		result = subscr;
    	}
    	// The best subscription is returned only when its status is 1, 3 or 4. Lower-ranked ones
    	// are not tried instead.
    	if (result != null)
    	{
    		int subStatus = result.GetStatus();
    		switch (subStatus)
    		{
    			default:
        			result = null;
        			break;
    			case 1:
    			case 3:
    			case 4:
        			break;
    		}
    	}
		return result;
	}
     
	static final class SubscriptionOrder extends ComparableObject implements TypedComparator
	{
		private StatusComparator statusComparator = new StatusComparator();
		private ExpiryComparator dateComparator = new ExpiryComparator();
		
		/**
		 * Compares the subscriptions by status. If both are the same, compares expiry of each.
		 */
		@Override
		public final int compareItems(Object x, Object y)
		{
			final Subscription2 sx = (Subscription2)x;
			final Subscription2 sy = (Subscription2)y;
			// The same reference compares equal, and null sorts after any subscription.
			if (sx == sy)
			{
				return 0;
			}
			else if (sx == null)
			{
				return 1;
			}
			else if (sy == null)
			{
				return -1;
			}
			
			// Status decides first; expiry only breaks ties.
			int result = StatusComparator.compareByStatus(sx, sy);
			if (result == 0)
			{
				result = ExpiryComparator.compareByExpiry(sx, sy);
			}
			return result;
		}
		
		public SubscriptionOrder()
		{
		}
	}
	
	/**
	 * Gets whether or not this book can be accessed.
	 * @return {@code true} if this book can be accessed. {@code false} for error.
	 */
	@Override
	public final boolean hasAccess()
	{
		if (document.isOwnsProduct())
		{
			return true;
		}
		
		// Setting 1365 decides whether the expiry window below can grant access.
		final boolean showWarning = subscriptionSource.getBool(1365);
		boolean hasAccess = false;
		boolean shouldShowWarning = false;

    	for (final Subscription2 s : getSubscriptions())
    	{
    		final boolean isValid = s.IsValid();
    		if (isValid)
    		{
    			hasAccess = true;
    		}
    		else
    		{
    			final DateValue expiry = s.GetExpires();
    			final DateValue now = DateValue.now();
    			// An invalid subscription with a daysBetween result under 28 marks the warning
    			// case.
    			final long days = now.daysBetween(expiry);
    			if (days < 28)
    			{
    				shouldShowWarning = true;
    			}
    		}
    	}
    	
    	// Access is granted by a valid subscription, or, with the setting on, by an invalid one
    	// inside the 28-day window.
    	final boolean result = hasAccess || (showWarning && shouldShowWarning); 
		return result;
	}

	@Override
	public final int getType()
	{
		return getAccessType();
	}

	@Override
	public final Subscription2 getSubscription()
	{
		return getBestSubscription();
	}

	@Override
	public final boolean isActive()
	{
		return hasAccess();
	}

	@Override
	public final int getCount()
	{
		return getSubscriptionStatus();
	}
}
