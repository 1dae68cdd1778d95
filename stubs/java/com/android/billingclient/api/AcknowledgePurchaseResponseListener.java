/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served by Maven Central).
 * Billing is always unavailable here: nothing is purchased, queries answer "billing unavailable".
 * Only the members the app calls, written from its callers.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
