package unnamed;

public final class ExpiryComparator extends ComparableObject
		implements
			TypedComparator
{
	@Override
	public final int compareItems(Object first, Object second)
	{
		return ExpiryComparator.compareByExpiry((Subscription3) first,
				(Subscription3) second);
	}

	/**
	 * A null subscription, a null date and a time of exactly 0 all count as no expiry. For
	 * example, times 100 and 0 give -1, so the dated subscription sorts first.
	 */
	public static int compareByExpiry(Subscription3 subscription,
			Subscription3 subscription2)
	{
		DateValue d1 = subscription == null ? null : subscription.GetExpires();
		DateValue d2 = subscription2 == null ? null : subscription2.GetExpires();

		long t1 = d1 == null ? 0 : (long) d1.getTime();
		long t2 = d2 == null ? 0 : (long) d2.getTime();

		// if both times don't exist, consider the dates equal (i.e. they're
		// both infinite-length). Otherwise non-existent times take progression
		// to the tail to keep them sorted after the real dates.
		if (t1 == 0L && t2 == 0L)
		{
			return 0;
		}

		if (t1 == 0L)
		{
			return 1;
		}

		if (t2 == 0L)
		{
			return -1;
		}

		return (int) (t1 - t2);
	}
}
