// Stand-in for Google Analytics v4's Tracker: the service is retired, so each hit is written to the
// log (tag "AnalyticsTracker") with the tracking id and the install campaign that
// ReferralTrackingReceiver stored.
package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AnalyticsTracker {
    private final Context context;
    private final String trackingId;

    AnalyticsTracker(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        String campaign = context.getSharedPreferences(ReferralTrackingReceiver.PREFS, Context.MODE_PRIVATE)
                .getString(ReferralTrackingReceiver.KEY_REFERRER, null);
        Log.i("AnalyticsTracker", trackingId + " campaign=" + campaign + " " + hit);
    }
}
