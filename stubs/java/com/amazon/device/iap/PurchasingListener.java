/*
 * Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap, not served by Maven Central).
 * There is no Amazon store here: every request is answered NOT_SUPPORTED, nothing is purchased.
 * Only the members the app calls, written from its callers.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
    void onUserDataResponse(UserDataResponse response);

    void onProductDataResponse(ProductDataResponse response);

    void onPurchaseResponse(PurchaseResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
