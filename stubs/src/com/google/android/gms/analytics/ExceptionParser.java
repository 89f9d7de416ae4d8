/*
 * Stand-in for com.google.android.gms.analytics.ExceptionParser of Google Play services
 * (Analytics v4): turns an exception into the description that is reported.
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable t);
}
