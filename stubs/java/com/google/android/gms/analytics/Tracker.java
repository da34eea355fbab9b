// Stand-in for Google Analytics v4's Tracker: the service is retired, so each hit is written to the
// log (tag "Tracker") with the tracking id and the install campaign that
// CampaignTrackingReceiver stored.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final Context context;
    private final String trackingId;

    Tracker(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        String campaign = context.getSharedPreferences(CampaignTrackingReceiver.PREFS, Context.MODE_PRIVATE)
                .getString(CampaignTrackingReceiver.KEY_REFERRER, null);
        Log.i("Tracker", trackingId + " campaign=" + campaign + " " + hit);
    }
}
