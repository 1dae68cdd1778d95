/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served by Maven Central).
 * Billing is always unavailable here: nothing is purchased, queries answer "billing unavailable".
 * Only the members the app calls, written from its callers.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
