/*
 * Caches store prices and owned products for in-app items, fetched from Amazon on Amazon devices
 * and from Google Play billing otherwise. lookupPricesForProductIds starts a fetch. Google results
 * arrive in skuDetailsResponseListener and Amazon results through updatePrices. Both fill the
 * shared price map, keyed by bare product id, and post an IapPriceUpdateEvent holding only that
 * response's prices. Callers read the cache back through lookupPrice, getSkuDetails and the
 * ownership checks, which also consult the app's document library. The single instance comes from
 * getInstance and needs the main activity to exist when it is first created.
 */
package quabevio.melvovio.iap;

import android.content.res.Configuration;
import android.content.res.Resources;

import quabevio.melvovio.amazon.AmazonIapManager;
import quabevio.melvovio.amazon.util.AmazonUtil;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.iap.events.EventBusIap;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.util.ActivityManager;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.LibraryDocument;
import unnamed.PcList;

public class AmazonAndGooglePlayPriceTracker {

    private static AmazonAndGooglePlayPriceTracker mInstance = null;
    /**
     * Static, so prices live as long as the class; keys are product ids with any Amazon prefix
     * stripped, and values are the store's formatted price strings.
     */
    private static Map<String, String> mMapPrice = new HashMap<String, String>();
    /**
     * Latest SkuDetails per Google sku, replaced whenever a newer response names the same sku.
     */
    private static Map<String, SkuDetails> mMapSkuDetails = new HashMap<String, SkuDetails>();
    private static AmazonIapManager amazonIapManager;

    /**
     * Owned skus; the Google listener rebuilds this set in lowercase on each response, dropping
     * anything added earlier through updateOwnedProduct.
     */
    private HashSet<String> owned_products = new HashSet<String>();
    private String packagename, amz, currency = "";

    /**
     * Called once per query, so a lookup that issues both the in-app and the subscription query
     * gets two calls, each posting its own event.
     */
    private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
            Map<String, String> map = new HashMap<String, String>();

            if (details != null) {
                for (SkuDetails detail: details) {
                    if (mMapSkuDetails.get(detail.getSku()) != null) {
                        mMapSkuDetails.remove(detail.getSku());
                    }
                    mMapSkuDetails.put(detail.getSku(), detail);

                    String price = detail.getPrice();
                    map.put(detail.getSku(), price);
                    if (mMapPrice.get(detail.getSku()) != null) {
                        mMapPrice.remove(detail.getSku());
                    }
                    mMapPrice.put(detail.getSku(), price);
                }
            }

            // Ownership is reread from the billing manager on every response and replaces the set
            // rather than merging into it.
            List<String> purchases = GooglePlayBillingManager.INSTANCE.ownedSkus();
            owned_products = new HashSet<>();
            for (String sku : purchases) {
                owned_products.add(sku.toLowerCase());
            }

            EventBusIap.getDefault().post(new IapPriceUpdateEvent(map));
        }
    };

    /**
     * Null until a Google response has included this sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        SkuDetails ret = mMapSkuDetails.get(sku);
        return ret;
    }

    /******* returns the owned product ids, all lowercased ***/
    public List<String> getOwnedProducts() {
        List<String> productSkus = new ArrayList<>(owned_products.size());
        for (String sku : owned_products) {
            productSkus.add(sku.toLowerCase());
        }

        return productSkus;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Removes from the caller's list every id found among the owned skus. It returns true if
     * nothing is left or if every remaining id is a listable library document. For example, ids
     * [5, 7] with owned {"5"} and listable {7, 9} leaves [7], finds 1 of 1 and returns true.
     */
    public boolean ownesProducts(ArrayList<Long> ids) {

            List<String> skus = getOwnedProducts();

            if (skus != null) {
                for (int ix = 0; ix < ids.size(); ix++) {
                    Long id = ids.get(ix);
                    if (skus.contains(String.valueOf(id))) {
                        // Removes by the Long object, not by index; ix-- keeps the element that
                        // shifts into this slot from being skipped.
                        ids.remove(id);
                        ix--;
                    }
                }
            }

        if (ids.size() == 0)
            return true;

        PcList<LibraryDocument> products = new PcList<>();
        // If the library query throws, products stays empty, so any remaining id counts as not
        // found and the result is false.
        try {
            products = otLibrary.getInstance().filterDocuments(x -> x.isListable());
        } catch (Throwable ex) {
            CrashlyticsDelegate.Companion.logException(ex);
        }
        ArrayList<Long> appIds = new ArrayList<>(products.size());
        for (int ix = 0; ix < products.size(); ix++)
            appIds.add(products.getAt(ix).GetObjectId());

        // Sorted so binarySearch can be used below, where a negative result means the id is
        // absent.
        Collections.sort(appIds);

        int found = 0;
        long payedId = 0;
        for (int ix = 0; ix < ids.size(); ix++) {
            payedId = ids.get(ix).longValue();

            if (Collections.binarySearch(appIds, Long.valueOf(payedId)) < 0)
                continue;
            found++;
        }
        return found >= ids.size();
    }

    /**
     * Exact match with no case folding, while ids from the Google listener are stored lowercased.
     */
    public boolean ownesProduct(String product) {
        return owned_products.contains(product);
    }

    /**
     * Parses the id as a decimal long, so a non-numeric string throws NumberFormatException; it
     * then compares by value against every document id in the library.
     */
    public boolean isInstalled(String applicationId) {
        long appId = Long.valueOf(applicationId);

        for (Long id : otLibrary.getInstance().getDocumentIds()) {
            if (id == appId)
                return true;
        }

        return false;
    }

    /**
     * Lazily creates the one instance on the first call.
     */
    public static AmazonAndGooglePlayPriceTracker getInstance() {
        if (mInstance == null) {
            mInstance = new AmazonAndGooglePlayPriceTracker();
        }
        return mInstance;
    }

    /**
     * Derives the Amazon sku prefix from the package name and the currency from the device locale.
     */
    private AmazonAndGooglePlayPriceTracker() {
        amazonIapManager = AmazonIapManager.getInstance();
        packagename = ActivityManager.Instance().GetAsQuabeVioMainActivity().getPackageName();
        amz = "amz." + packagename + ".";

        Resources systemResources = ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources();
        Configuration config = systemResources.getConfiguration();
        currency = getCurrencyCode(config.locale);
    }

    /**
     * Falls back to "Unknown" when the locale has no supported country, in which case
     * Currency.getInstance throws IllegalArgumentException.
     */
    private String getCurrencyCode(Locale locale) {
        String currency = "Unknown";
        try {
            currency = Currency.getInstance(locale).getCurrencyCode();
        } catch ( IllegalArgumentException e ) {}
        return currency;
    }

    /**
     * Null until a price for this id has arrived from either store.
     */
    public String lookupPrice(String package_name) {

        String ret = mMapPrice.get(package_name);
        return ret;
    }

    /**
     * On Amazon devices a null or empty list is ignored. On Google, only when billing is
     * available, the list is queried twice on the UI thread, once as in-app skus and once as
     * subscription skus, and results arrive asynchronously in the listener.
     */
    public void lookupPricesForProductIds(final List<String> productIds) {
        if (AmazonUtil.getInstance().deviceAmazon()) {
            if (null != productIds && productIds.size() > 0)
                AmazonIapManager.getProductData(productIds);
        } else {
            if (productIds.size() > 0 && GooglePlayBillingManager.INSTANCE.isGooglePlayBillingAvailable() ) {
                final BillingClient billingClient = GooglePlayBillingManager.INSTANCE.getBillingClient();
                ActivityManager.Instance().GetAsQuabeVioMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SkuDetailsParams params = SkuDetailsParams
                                .newBuilder()
                                .setSkusList(productIds)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);

                        SkuDetailsParams params2 = SkuDetailsParams
                                .newBuilder()
                                .setSkusList(productIds)
                                .setType(BillingClient.SkuType.SUBS)
                                .build();
                        billingClient.querySkuDetailsAsync(params2, skuDetailsResponseListener);
                    }
                });
            }
        }
    }

    /**
     * Only ever adds; a false value leaves the set unchanged.
     */
    public void updateOwnedProduct(String productId, Boolean owned) {
        if (owned)
            owned_products.add(productId);
    }

    /**
     * Handles Amazon product data. It strips the "amz.<package>." prefix from each key, so with
     * package p the key "amz.p.42" is stored as "42", then posts the stripped prices.
     */
    public void updatePrices(Map<String, Product> map) {

	        String packagename = ActivityManager.Instance().GetAsQuabeVioMainActivity().getPackageName();
	        String amz = "amz." + packagename + ".";

            Map<String, String> priceMap = new HashMap<String, String>();

    		for (Map.Entry<String, Product> item : map.entrySet()) {
    			String key = item.getKey();
    			Product it = item.getValue();
    			String price = it.getPrice();
    			String product_name = key.replace(amz, "");

    			priceMap.put(product_name, price);

    			if (mMapPrice.get(product_name) != null)
    				mMapPrice.remove(product_name);
    			mMapPrice.put(product_name, price);
    		}
            EventBusIap.getDefault().post(new IapPriceUpdateEvent(priceMap));


    }
}
