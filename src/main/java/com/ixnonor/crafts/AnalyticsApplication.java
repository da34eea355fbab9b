package com.ixnonor.crafts;

import android.app.Application;

import analytics.AnalyticsManager;
import analytics.AnalyticsTracker;

import violin.learning.lessons.beginners.R;

public class AnalyticsApplication extends Application {
    private AnalyticsTracker tracker;

    /**
     * Synchronized so that concurrent first calls create a single tracker. Every later call
     * returns that same instance.
     */
    synchronized public AnalyticsTracker getTracker() {
        if (tracker == null) {
            AnalyticsManager analytics = AnalyticsManager.getInstance(this);
            tracker = analytics.createTracker(R.xml.global_tracker1);
        }
        return tracker;
    }
}
