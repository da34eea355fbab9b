/*
 * Builds the discount offer screen in code: offer text, the struck-through regular price when
 * AppDataManager.monthlyPrice is known, a buy button and a close button. Buying starts
 * InAppPurchaseHelper with this activity as both host and purchase listener. Leaving by the close
 * button or by back goes through leave. Both listeners are read from static DiscountManager fields
 * and null-checked before use.
 */
package com.aravind.onetimepurchase;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import billing.InAppPurchaseHelper;
import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

/**
 * The one-time discount offer. Bought: the app restarts (RestartListener). Left without buying:
 * a reminder is scheduled (NotificationListener).
 */
public class PremiumOneTime extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Read from DiscountManager.notificationListener and called once each time the screen is left
     * without buying.
     */
    public interface NotificationListener {
        void sendOneTimeNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);

        TextView offer = new TextView(this);
        offer.setText(R.string.premium_discount);
        offer.setTextSize(22);
        layout.addView(offer);

        // The price row appears only when a price is known; the format string takes it as its
        // argument.
        if (AppDataManager.monthlyPrice != null) {
            TextView price = new TextView(this);
            price.setText(getString(R.string.core_onetime_regular_price, AppDataManager.monthlyPrice));
            // ORing keeps the existing paint flags and adds strike-through.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            layout.addView(price);
        }

        Button buy = new Button(this);
        buy.setText(R.string.core_buy);
        buy.setOnClickListener(v -> {
            // Catches only errors thrown while starting the purchase. Failures in the later
            // asynchronous billing steps never reach this block.
            try {
                // Fixed product id; the kind "oneTime" is passed along with it.
                new InAppPurchaseHelper(this, this).launchPurchase("onetime_discount_premium", "oneTime");
            } catch (Exception e) {
                Toast.makeText(this, R.string.core_try_later, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
        layout.addView(buy);

        Button close = new Button(this);
        close.setText(R.string.core_close);
        close.setOnClickListener(v -> leave());
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // Overrides the default so that leaving by back also triggers the reminder; leave finishes
        // the activity itself.
        leave();
    }

    private void leave() {
        // Null when DiscountManager.init has not run, in which case the screen just closes.
        if (DiscountManager.notificationListener != null)
            DiscountManager.notificationListener.sendOneTimeNotification();
        finish();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK code, such as a user cancel, or a null list returns without action, and the
        // screen stays open.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
            return;
        for (Purchase purchase : purchases) {
            // The first PURCHASED entry triggers the restart; pending entries are passed over.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (DiscountManager.restartListener != null)
                    DiscountManager.restartListener.restart(this);
                // Finishes without calling leave, so no reminder is scheduled after a purchase.
                finish();
                return;
            }
        }
    }
}
