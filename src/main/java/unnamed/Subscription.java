/*
 * Holds one subscription parsed from the account state: its ids, name, dates, renewal flag,
 * product ids and the integer codes the parser assigns for platform, status and billing period.
 * The synchronizer writes these fields into a Subscription2 row.
 */
package unnamed;

public class Subscription extends ComparableObject
{
	public Subscription(ObjectSet<Long> productIds, String name,
						  long recordId, long subscriptionProductId, long billingId,
						  DateValue purchaseDate, DateValue expiresDate, boolean willRenew,
						  int platform, int status, int billingPeriod)
	{
		this.productIds = productIds;
		this.expiresDate = expiresDate;
		this.purchaseDate = purchaseDate;

		this.name = name;
		
		this.subscriptionProductId = subscriptionProductId;
		this.recordId = recordId;
		this.billingId = billingId;
		this.willRenew = willRenew;
		this.platform = platform;
		this.status = status;
		this.billingPeriod = billingPeriod;
	}
	
	/**
	 * Used by the synchronizer as the Subscription2 row id and as the key for deleting rows no
	 * longer present.
	 */
	long recordId;
	long subscriptionProductId, billingId;
	
	String name;
	
	DateValue purchaseDate, expiresDate;
	
	ObjectSet<Long> productIds;
	
	boolean willRenew;
	
	int platform, status, billingPeriod;
}
