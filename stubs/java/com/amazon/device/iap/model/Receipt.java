/*
 * Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap, not served by Maven Central).
 * There is no Amazon store here: every request is answered NOT_SUPPORTED, nothing is purchased.
 * Only the members the app calls, written from its callers.
 */
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final boolean canceled;

    Receipt(String receiptId, String sku, ProductType productType, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
