/*
 * Stand-in for com.google.android.gms.analytics.ExceptionReporter of Google Play services
 * (Analytics v4). An uncaught exception is described through the exception parser, logged (tag
 * "GAv4") in place of the hit the real reporter sends, then handed to the previous handler.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "GAv4";

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = exceptionParser.getDescription(thread.getName(), throwable);
        Log.e(TAG, "Reporting uncaught exception to " + tracker + ": " + description);
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
