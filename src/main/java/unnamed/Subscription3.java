package unnamed;

/**
 * StatusComparator orders subscriptions by GetStatus. ExpiryComparator orders them by GetExpires
 * and treats a null expiry as having no end.
 */
public interface Subscription3 extends Listener
{
	public String GetName();

	/**
	 * Return whether this subscription is currently active for the user
	 */
	public boolean IsValid();

	/**
	 * Returns whether this subscription will auto-renew upon completion
	 */
	public boolean IsWillRenew();

	/**
	 * Platform the subscription purchase originated from
	 */
	public int GetPlatform();

	/**
	 * The date/time the subscription was purchased.
	 */
	public DateValue GetPurchased();

	/**
	 * Returns the date/time the subscription expires; may be null.
	 */
	public DateValue GetExpires();

	public long GetSubscriptionId();

	/**
	 * StatusComparator's ordering depends on this value.
	 */
	public int GetStatus();

	/**
	 * Return a unique identifier for this specific instance of a subscription.
	 */
	public long GetUniqueId();

	/**
	 * Return a unique identifier for the bill code/record for this subscription.
	 */
	public long GetBillingId();

	public int GetBillPeriod();

	/**
	 * Returns all unique product ids associated with a subscription.
	 */
	public IndexedIterable<Long> GetDocumentProductIds();

	/**
	 * Returns whether the specified productId is associated with this
	 * subscription.
	 */
	public boolean Contains(long productId);
}
