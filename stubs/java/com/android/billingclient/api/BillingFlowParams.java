/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served by Maven Central).
 * Billing is always unavailable here: nothing is purchased, queries answer "billing unavailable".
 * Only the members the app calls, written from its callers.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static final class ProrationMode {
        public static final int IMMEDIATE_WITH_TIME_PRORATION = 1;
        public static final int IMMEDIATE_AND_CHARGE_PRORATED_PRICE = 2;

        private ProrationMode() {}
    }

    private final SkuDetails skuDetails;
    private final String oldSku;
    private final String oldSkuPurchaseToken;
    private final int replaceSkusProrationMode;

    private BillingFlowParams(Builder builder) {
        this.skuDetails = builder.skuDetails;
        this.oldSku = builder.oldSku;
        this.oldSkuPurchaseToken = builder.oldSkuPurchaseToken;
        this.replaceSkusProrationMode = builder.replaceSkusProrationMode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String oldSku;
        private String oldSkuPurchaseToken;
        private int replaceSkusProrationMode;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            this.oldSku = oldSku;
            this.oldSkuPurchaseToken = purchaseToken;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int mode) {
            this.replaceSkusProrationMode = mode;
            return this;
        }

        /**
         * In this stub, build only stores the values: nothing reads them, and the stub's
         * launchBillingFlow returns BILLING_UNAVAILABLE whatever they hold, whereas Play Billing
         * starts a purchase flow from them.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
