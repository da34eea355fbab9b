// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: receives BillingClient.acknowledgePurchase results.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
