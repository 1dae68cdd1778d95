/*
 * Carries the outcome of handling a purchase. A success holds the upgrade flag, subscription and
 * products to download, while an error holds only the purchase and an error code.
 */
package quabevio.melvovio.iap.events;

import com.android.billingclient.api.Purchase;

import unnamed.IndexedIterable;
import unnamed.Subscription2;

public class EventPostPurchaseEvent {

	/**
	 * Error code values a caller may pass to the error constructor and compare against error().
	 */
	public static String ERROR_INVALID_PURCHASE = "invalid_purchase";
	public static String ERROR_INVALID_REQUEST = "invalid_request";
	public static String ERROR_INVALID_ACCOUNT = "invalid_account";
	public static String ERROR_FAILDED_REGISTRATION = "failed_registration";
	public static String ERROR_FAILDED_CUSTOMER_REGISTRATION = "failed_customer_registration";

	private String error = null;
	private Purchase purchase;
	private Subscription2 subscription;
	private IndexedIterable<Long> productsToDownload;
	private Boolean upgrade;

	public EventPostPurchaseEvent(Purchase purchase, Boolean upgrade, Subscription2 subscription, IndexedIterable<Long> productsToDownload) {
		this.purchase = purchase;
		this.upgrade = upgrade;
		this.subscription = subscription;
		this.productsToDownload = productsToDownload;
	}

	/**
	 * Leaves upgrade, subscription and productsToDownload null, so readers should check hasError
	 * first.
	 */
	public EventPostPurchaseEvent(Purchase purchase, String error) {
		this.purchase = purchase;
		this.error = error;
	}
	
	public Purchase getPurchase() {
		return purchase;
	}
	
	public Subscription2 getSubscription() {
		return subscription;
	}
	
	public IndexedIterable<Long> getProductsToDownload() {
		return  productsToDownload;
	}
	
	public String error() {
		return this.error;
    }
    
    /**
     * True only for events built with a non-null error string.
     */
    public boolean hasError() {
		return this.error != null;
	}

	public Boolean getUpgrade() {
		return upgrade;
	}
}
