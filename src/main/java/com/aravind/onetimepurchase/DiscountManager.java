package com.aravind.onetimepurchase;

import android.app.Activity;

// Hands the host's listeners to PremiumOneTime, which is started separately by an Intent.
public class DiscountManager {
    static PremiumOneTime.NotificationListener notificationListener;
    static OneTimeOffer.RestartListener restartListener;

    public void init(String packageName, PremiumOneTime.NotificationListener notificationListener, Activity activity, OneTimeOffer.RestartListener restartListener) {
        DiscountManager.notificationListener = notificationListener;
        DiscountManager.restartListener = restartListener;
    }
}
