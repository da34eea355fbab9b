// Stand-in for Google Analytics v4's CampaignTrackingReceiver: stores the install referrer as the
// campaign that later tracker hits carry (SharedPreferences "analytics_campaign", key "referrer").
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    static final String PREFS = "analytics_campaign";
    static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_REFERRER, intent.getStringExtra("referrer")).apply();
    }
}
