/*
 * Builds one of two screens in code, chosen by the "changePrefs" extra. One has three level
 * buttons that store a plan key and finish; the other is the premium offer with a buy button.
 * Buying goes through InAppPurchaseHelper with this activity as listener. onPurchasesUpdated
 * unlocks premium in preferences and in AppDataManager when a purchased item carries productId.
 * Both screens share a close button that finishes without storing anything.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.SharedPreferences;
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
 * The premium offer (product AppDataManager.premiumProductId at AppDataManager.monthlyPrice); with
 * the "changePrefs" extra, the level choice stored as pref "prefsPlan" instead.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Parallel to PLAN_LABELS by index, so both arrays must keep the same length and order.
     */
    private static final String[] PLANS = {"beginner", "intermediate", "advanced"};
    private static final int[] PLAN_LABELS = {R.string.core_level_beginner, R.string.core_level_intermediate, R.string.core_level_advanced};

    private SharedPreferences prefs;
    /**
     * Set only on the premium path; on the level screen it stays null.
     */
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is MODE_PRIVATE, on the package-named preferences file.
        prefs = getSharedPreferences(getPackageName(), 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setTextSize(22);
        layout.addView(title);

        // Any value of the extra, even an empty string, selects the level screen; only a missing
        // extra shows the offer.
        if (getIntent().getStringExtra("changePrefs") != null) {
            title.setText(R.string.core_prefs_title);
            for (int i = 0; i < PLANS.length; i++) {
                // A per-iteration local, so each button's listener stores its own plan.
                String plan = PLANS[i];
                Button choice = new Button(this);
                choice.setText(PLAN_LABELS[i]);
                choice.setOnClickListener(v -> {
                    prefs.edit().putString("prefsPlan", plan).apply();
                    finish();
                });
                layout.addView(choice);
            }
        } else {
            // Takes the id loaded into AppDataManager first, then the saved "lifeTime_premiumId",
            // then the built-in default.
            productId = AppDataManager.premiumProductId != null
                    ? AppDataManager.premiumProductId
                    : prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");
            title.setText(R.string.core_premium_title);
            TextView text = new TextView(this);
            text.setText(R.string.core_premium_text);
            layout.addView(text);
            if (AppDataManager.monthlyPrice != null) {
                TextView price = new TextView(this);
                price.setText(AppDataManager.monthlyPrice);
                price.setTextSize(20);
                layout.addView(price);
            }
            Button buy = new Button(this);
            buy.setText(R.string.core_buy);
            buy.setOnClickListener(v -> {
                try {
                    // Only errors thrown while starting the purchase are caught here; asynchronous
                    // billing failures end silently.
                    new InAppPurchaseHelper(this, this).launchPurchase(productId, "premium");
                } catch (Exception e) {
                    Toast.makeText(this, R.string.core_try_later, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
            layout.addView(buy);
        }

        Button close = new Button(this);
        close.setText(R.string.core_close);
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, an error or a null list leaves the screen open and changes nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
            return;
        for (Purchase purchase : purchases) {
            // Only the lifetime product bought here unlocks premium for good (not, e.g., the 7-day pass).
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(productId)) {
                // Both flags are written in one edit; apply updates the in-memory preferences at
                // once and saves to disk in the background.
                prefs.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
                // Lets already running code see premium without rereading preferences.
                AppDataManager.premiumUnlocked = true;
                finish();
                return;
            }
        }
    }
}
