/*
 * Lazily builds one Google Analytics tracker from the global_tracker1 XML configuration and hands
 * the same instance to every caller afterwards.
 */
package com.ixnonor.crafts;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import violin.learning.lessons.beginners.R;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Synchronized, so two threads calling this at the same time cannot each create a tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }
}
