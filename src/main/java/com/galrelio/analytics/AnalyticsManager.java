/*
 * A single-instance enum. Each of its two methods turns its arguments into one info-level log line
 * under the AnalyticsManager tag; nothing is stored or sent anywhere else.
 */
package com.galrelio.analytics;

import android.util.Log;

/**
 * Screen views and events; with no analytics service in the app they go to the log.
 */
public enum AnalyticsManager {
    INSTANCE;

    private static final String TAG = "AnalyticsManager";

    public void sendView(String screenName) {
        Log.i(TAG, "view " + screenName);
    }

    public void sendEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }
}
