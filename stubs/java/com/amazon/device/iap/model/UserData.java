/*
 * Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap, not served by Maven Central).
 * There is no Amazon store here: every request is answered NOT_SUPPORTED, nothing is purchased.
 * Only the members the app calls, written from its callers.
 */
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;
    private final String marketplace;

    UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
