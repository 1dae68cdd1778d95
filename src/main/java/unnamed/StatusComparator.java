/*
 * Orders subscriptions by status. Null subscriptions sort after non-null ones, equal statuses tie,
 * and otherwise a fixed priority list decides.
 */
package unnamed;

public final class StatusComparator extends ComparableObject
		implements
			TypedComparator
{
	@Override
	public final int compareItems(Object first, Object second)
	{
		return StatusComparator.compareByStatus((Subscription3) first,
				(Subscription3) second);
	}

	public static int compareByStatus(Subscription3 subscription,
			Subscription3 subscription2)
	{
		// null-safe setup
		if (subscription == null && subscription2 == null)
		{
			return 0;
		}

		// A null subscription sorts after any non-null one.
		if (subscription == null)
		{
			return 1;
		}

		if (subscription2 == null)
		{
			return -1;
		}

		int status = subscription.GetStatus();
		int status2 = subscription2.GetStatus();

		if (status == status2)
		{
			return 0;
		}

		// statuses are checked in the order 1, 3, 4, 6, 2, 5; the subscription
		// whose status comes first in that order sorts later.
		if (status == 1)
		{
			return 1;
		}

		if (status2 == 1)
		{
			return -1;
		}

		if (status == 3)
		{
			return 1;
		}

		if (status2 == 3)
		{
			return -1;
		}

		if (status == 4)
		{
			return 1;
		}

		if (status2 == 4)
		{
			return -1;
		}

		if (status == 6)
		{
			return 1;
		}

		if (status2 == 6)
		{
			return -1;
		}

		// Example: status 2 against 5 returns 1, so status 2 sorts after 5.
		if (status == 2)
		{
			return 1;
		}

		if (status2 == 2)
		{
			return -1;
		}

		if (status == 5)
		{
			return 1;
		}

		if (status2 == 5)
		{
			return -1;
		}

		// When neither status is in the list, returns 1 whatever the argument order.
		return 1;
	}
}
