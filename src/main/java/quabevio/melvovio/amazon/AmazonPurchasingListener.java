/*
 * Receives each Amazon IAP callback and routes it by request status to AmazonIapManager, which
 * keeps the user, product data and purchase-enabled state. Successful user, product and purchase
 * responses update that state or pass receipts on for verification. Failed or unsupported
 * responses clear the user or turn purchases off.
 */
package quabevio.melvovio.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;

public class AmazonPurchasingListener implements PurchasingListener {

    private final AmazonIapManager iapManager;

    public AmazonPurchasingListener(AmazonIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        // Statuses not listed in a switch leave the manager unchanged.
        switch(status){
            case SUCCESSFUL:
                this.iapManager.setUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // Clearing on failure keeps no stale account around after a lost connection.
                this.iapManager.setUser(null,null);
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {

        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                // Add the returned SKUs to the data set
                iapManager.setProductData(response.getProductData());
                iapManager.setUnavailableSkus(response.getUnavailableSkus());
                this.iapManager.enablePurchases();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // Any failed product query turns purchasing off until a later successful query
                // turns it back on.
                this.iapManager.disablePurchases();
                break;
        }

    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                // The user is refreshed first so receipt verification uses the account that made
                // this purchase.
                this.iapManager.setUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                // True fires the purchase action once verification succeeds, unlike restored
                // receipts.
                this.iapManager.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData(), true);
                break;

            case ALREADY_PURCHASED:
                // An already owned item still goes through receipt verification.
                this.iapManager.alreadyPurchasedHandler(response);
                break;

            case INVALID_SKU:
                this.iapManager.invalidPurchaseSkuHandler(response);
                break;

            case FAILED:
            case NOT_SUPPORTED:
                this.iapManager.failedPurchasedHandler(response);
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch(status){

            case SUCCESSFUL:
                // Only the successful case reaches the manager, which walks every receipt in the
                // response.
                this.iapManager.successfulPurchaseUpdateHandler(response);
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // A failed history query turns purchasing off, the same as a failed product query.
                this.iapManager.disablePurchases();
                break;
        }
    }
}
