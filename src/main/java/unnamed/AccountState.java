package unnamed;

/**
 * AccountState
 * <p>
 * Represents the state of an account including owned products and subscriptions.
 */
public final class AccountState extends ComparableObject
{
	/**
	 * allProductIds is built once, here, as the union of directly owned products and every
	 * subscription's products. Both collections must be non-null, because iterating a null one
	 * throws.
	 */
	public AccountState(ObjectSet<Long> productIds, IndexedIterable<Subscription> subscriptions, long accountId, DateValue generatedDate)
	{
		this.productIds = productIds;
		this.generatedDate = generatedDate;
		this.subscriptions = subscriptions;
		this.accountId = accountId;
		
		this.allProductIds = new ObjectSet<Long>(new Long[0]);
		for (long productId : this.productIds)
			this.allProductIds.add(productId);
		for (Subscription subscription : this.subscriptions)
		{
			for (long productId : subscription.productIds)
				this.allProductIds.add(productId);
		}
	}
	
	ObjectSet<Long> productIds;
	DateValue generatedDate;
	IndexedIterable<Subscription> subscriptions;
	long accountId;

	ObjectSet<Long> allProductIds;
}
