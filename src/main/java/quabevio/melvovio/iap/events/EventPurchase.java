/*
 * Wraps a Google Play Purchase so it can be posted as an event.
 */
package quabevio.melvovio.iap.events;

import com.android.billingclient.api.Purchase;

public class EventPurchase {

	private Purchase purchase;
	
	public EventPurchase(Purchase purchase) {
		this.purchase = purchase;
	}
	
	public Purchase getPurchase() {
		return purchase;
	}
}
