/*
 * Wraps Amazon In-App Purchasing as a single shared instance. Building it registers
 * AmazonPurchasingListener and asks for user data; the listener's callbacks then feed setUser,
 * setProductData, handleReceipt and the enable and disable switches. Short SKUs are qualified as
 * "amz." plus package name plus "." before they reach PurchasingService. Entitled receipts that
 * are not canceled are checked by a VerifyReceiptTask on a pooled executor. The static calls need
 * ActivityManager's main activity to exist for the package name.
 */
package quabevio.melvovio.amazon;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.amazon.data.iReceiptData;
import quabevio.melvovio.amazon.data.iUserData;
import quabevio.melvovio.amazon.tasks.VerifyReceiptTask;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.PlatformTaskExecutor;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class AmazonIapManager {
    /**
     * Created eagerly, so the listener is registered and user data requested on first use of this
     * class.
     */
    private static final AmazonIapManager ourInstance = new AmazonIapManager();
    private Map<String, Product> mProductData;
    private Set<String> mUnavailableSkus;
    private iUserData mUser;
    private boolean canPurchase;
    private Executor threadPoolExecutor;

    private AmazonIapManager() {
        PlatformTaskExecutor.Instance();
        this.threadPoolExecutor = PlatformTaskExecutor.get();
        // The listener is given this instance so its callbacks can update the state below.
        PurchasingService.registerListener(QuabeVioApplication.getInstance(), new AmazonPurchasingListener(this));
        PurchasingService.getUserData();
    }

    public static AmazonIapManager getInstance() {
        return ourInstance;
    }

    /**
     * A null ID clears the user. The same ID keeps the existing object even if the marketplace
     * differs, and only a new ID builds a replacement.
     */
    public void setUser(String userId, String mktplace){
        if (userId == null){
            this.mUser = null;
        }
        else if (this.mUser == null || !userId.equals(this.mUser.getId())){
            this.mUser = new iUserData(userId, mktplace);
        }
    }

    public void setProductData(Map<String, Product> data){
        this.mProductData = data;
        // The same map also goes to the price tracker, so shown prices follow each successful
        // product query.
        AmazonAndGooglePlayPriceTracker.getInstance().updatePrices(data);
    }
    public void setUnavailableSkus(Set<String> mUnavailableSkus) { this.mUnavailableSkus = mUnavailableSkus; }
    public void handleReceipt(String requestId, Receipt receipt, UserData user, boolean firePurchaseAction){

        // Only ENTITLED receipts are verified; consumables and any other type fall through to a
        // no-op.
        switch (receipt.getProductType()){
            case ENTITLED:
                this.verifyPurchase(receipt, user, firePurchaseAction);
                break;
            case CONSUMABLE:
                // consumable receipts are not handled
            default:
                break;
        }
    }

    private void verifyPurchase(Receipt receipt, UserData user, boolean firePurchaseAction){
        // Null or canceled receipts are skipped, so revoked entitlements are never re-verified
        // here.
        if (receipt != null && !receipt.isCanceled()){
            verifyReceipt(receipt, user, firePurchaseAction);
        }
    }

    private void verifyReceipt(Receipt receipt, UserData user, boolean firePurchaseAction){
        iReceiptData data = new iReceiptData(receipt, user);
        // The shared pool lets several verifications run at once instead of queueing on a serial
        // executor.
        new VerifyReceiptTask(data, firePurchaseAction).executeOnExecutor(this.threadPoolExecutor);
    }

    public void alreadyPurchasedHandler(PurchaseResponse response){
        // An already owned item is verified with the purchase action enabled, the same as a new
        // purchase.
        this.verifyPurchase(response.getReceipt(), response.getUserData(), true);
    }

    public void invalidPurchaseSkuHandler(PurchaseResponse response){
    }

    public void failedPurchasedHandler(PurchaseResponse response){
    }

    public void successfulPurchaseUpdateHandler(PurchaseUpdatesResponse response){
        PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status){
            case SUCCESSFUL:
                String packageName = ActivityManager.Instance().GetAsQuabeVioMainActivity().getPackageName();
                StringBuilder skuboolstem = new StringBuilder(AMAZON_SKU_PREFIX);
                skuboolstem.append(packageName).append(".");
                // The user is set before the receipts, so any verification runs against the
                // current account.
                this.setUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                for (Receipt receipt : response.getReceipts()){

                    // The false flag means restored receipts are verified without firing the
                    // purchase action.
                    this.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData(), false);
                }
                break;
            case NOT_SUPPORTED:
            case FAILED:
                this.disablePurchases();
                break;
        }
    }

    public void disablePurchases(){
        this.canPurchase = false;
    }

    public void enablePurchases(){
        this.canPurchase = true;
    }

    private static final String AMAZON_SKU_PREFIX = "amz.";
    public static void purchase(String sku){
        String skuprefix = AMAZON_SKU_PREFIX;
        // For sku "pro" and package p, the request uses "amz.p.pro".
        sku = skuprefix + ActivityManager.Instance().GetAsQuabeVioMainActivity().getPackageName() + "." + sku;
        PurchasingService.purchase(sku);
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result){
        PurchasingService.notifyFulfillment(receiptId, result);
    }

    public static void onResume(){
        PurchasingService.getUserData();
        // Passing true asks for the full purchase history rather than only changes since the last
        // call.
        PurchasingService.getPurchaseUpdates(true);
    }

    public static RequestId getProductData(List<String> skus){

        String packageName = ActivityManager.Instance().GetAsQuabeVioMainActivity().getPackageName();

        String skuprefix = AMAZON_SKU_PREFIX;
        List<String> qualifiedskus = new ArrayList<>();
        for (String sku : skus){
            qualifiedskus.add(skuprefix + packageName + "." + sku);
        }
        // The set drops duplicate SKUs; results arrive later in onProductDataResponse, and the
        // returned RequestId identifies them.
        Set<String> skuset = new HashSet<>(qualifiedskus);
        return PurchasingService.getProductData(skuset); // async call
    }
}
