// Stand-in for Google Analytics v4 (GoogleAnalytics, under the name the app uses): the service is
// retired, so trackers only log their hits on the device (see AnalyticsTracker).
package analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public final class AnalyticsManager {
    private static AnalyticsManager instance;
    private final Context context;

    private AnalyticsManager(Context context) {
        this.context = context;
    }

    /** One manager per application (a test run may create several applications in one process). */
    public static synchronized AnalyticsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new AnalyticsManager(app);
        return instance;
    }

    /** A tracker for the tracking id given by the string "ga_trackingId" in the XML resource. */
    public AnalyticsTracker createTracker(int xmlRes) {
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
        return new AnalyticsTracker(context, trackingId);
    }
}
