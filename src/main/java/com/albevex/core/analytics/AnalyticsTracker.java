/*
 * One shared tracker that writes each event to the Android log at info level.
 */
package com.albevex.core.analytics;

import android.util.Log;

/** Stand-in for the analytics service: events are only written to the log, nothing is sent. */
public final class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label) {
        // The parts are joined with " / "; a null part appears as "null".
        Log.i("AnalyticsTracker", category + " / " + action + " / " + label);
    }
}
