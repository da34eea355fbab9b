// Stand-in for the Play Store's side of Play Billing: the only way to buy anything here. Tests call
// purchase/purchasePending to act as the user completing a purchase; nothing else is ever owned.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class StandInBilling {
    static final List<Purchase> owned = new ArrayList<>();
    /** The listener of the most recently built BillingClient. */
    static PurchasesUpdatedListener lastListener;

    private StandInBilling() {
    }

    /** Records an owned, unacknowledged purchase and delivers it to the app as a completed purchase. */
    public static void purchase(String productId) {
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED);
        owned.add(purchase);
        deliver(purchase);
    }

    /** Delivers a purchase still awaiting payment; it is not owned. */
    public static void purchasePending(String productId) {
        deliver(new Purchase(productId, UUID.randomUUID().toString(), System.currentTimeMillis(), Purchase.PurchaseState.PENDING));
    }

    public static void reset() {
        owned.clear();
    }

    private static void deliver(Purchase purchase) {
        PurchasesUpdatedListener listener = lastListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase)));
    }
}
