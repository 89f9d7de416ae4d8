/*
 * Stand-in for com.google.android.gms.analytics.Tracker of Google Play services (Analytics v4;
 * nothing is sent, Google's servers aren't here).
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final String trackingId;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    @Override
    public String toString() {
        return "Tracker " + trackingId + (autoActivityTracking ? " (auto activity tracking)" : "");
    }
}
