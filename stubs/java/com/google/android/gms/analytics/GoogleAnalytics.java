// Stand-in for Google Analytics v4's GoogleAnalytics: the service is retired, so trackers only log
// their hits on the device (see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One manager per application (a test run may create several applications in one process). */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new GoogleAnalytics(app);
        return instance;
    }

    /** A tracker for the tracking id given by the string "ga_trackingId" in the XML resource. */
    public Tracker newTracker(int xmlRes) {
        String trackingId = null;
        try (XmlResourceParser xml = context.getResources().getXml(xmlRes)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(xml.getName())
                        && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                    trackingId = xml.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read tracker configuration", e);
        }
        return new Tracker(context, trackingId);
    }
}
