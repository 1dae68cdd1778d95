/*
 * Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap, not served by Maven Central).
 * There is no Amazon store here: every request is answered NOT_SUPPORTED, nothing is purchased.
 * Only the members the app calls, written from its callers.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;

/**
 * Requests are answered later, on the main thread, through the registered listener.
 */
public final class PurchasingService {

    private static PurchasingListener sListener;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private PurchasingService() {}

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        answer(() -> sListener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.NOT_SUPPORTED)));
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        answer(() -> sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED)));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        answer(() -> sListener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.NOT_SUPPORTED, skus)));
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        answer(() -> sListener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.NOT_SUPPORTED)));
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void answer(Runnable response) {
        sHandler.post(() -> {
            if (sListener != null) {
                response.run();
            }
        });
    }
}
