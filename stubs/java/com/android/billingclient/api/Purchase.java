// Stand-in for Play Billing's Purchase: one purchase of one product, made through StandInBilling.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    /**
     * BillingClient.acknowledgePurchase sets this field in place, whereas Play Billing's Purchase
     * is read from fixed purchase data and never changes.
     */
    boolean acknowledged;

    Purchase(String productId, String purchaseToken, long purchaseTime, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
