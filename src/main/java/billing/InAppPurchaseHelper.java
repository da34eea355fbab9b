/*
 * Runs a Play Billing purchase for one in-app product as a chain of asynchronous steps: build a
 * client, connect, query the product's details, then open the billing flow on the activity.
 * Purchase updates go through an inner listener that handles acknowledgement and then hands the
 * same result and list to the caller's listener. Each launchPurchase call builds a fresh client
 * into the shared field. A failed connection or query returns silently, so the caller hears
 * nothing unless a purchase update arrives.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Starts the Play purchase flow for one in-app product; the result goes to the given listener.
 * A completed purchase is acknowledged first (Play refunds one left unacknowledged).
 */
public class InAppPurchaseHelper {
    /**
     * Used twice: to build the billing client and to host the billing flow screen.
     */
    private final Activity activity;
    private final PurchasesUpdatedListener listener;
    /**
     * Replaced on every launchPurchase call. The callbacks read this field rather than a local
     * copy, so they use whichever client was built most recently.
     */
    private BillingClient billingClient;

    public InAppPurchaseHelper(Activity activity, PurchasesUpdatedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Returns at once. The connection, query and flow launch all finish later on billing
     * callbacks.
     */
    public void launchPurchase(String productId, String purchaseKind) {
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener((result, purchases) -> {
                    // Only items in PURCHASED state that are not yet acknowledged get
                    // acknowledged; pending purchases wait for a later update. The acknowledgement
                    // result is ignored. A null list, for example after a cancel, skips the loop.
                    if (purchases != null) for (Purchase purchase : purchases)
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> { });
                    // Every update reaches the caller, including cancellations and errors, with
                    // the original result and list.
                    listener.onPurchasesUpdated(result, purchases);
                })
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup ends the chain with no callback to the listener.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;

                // Asks for exactly one product, of type INAPP.
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();

                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        // An error or an empty or null list stops here, and no flow is shown.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty())
                            return;

                        // Uses the first details entry, which is the only product requested.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(list.get(0))
                                        .build()))
                                .build();
                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                });
            }

            // A disconnect is ignored; nothing reconnects.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
