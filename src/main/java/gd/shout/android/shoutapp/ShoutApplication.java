/*
 * Application subclass that exposes itself through a static accessor, creates the Google Analytics
 * tracker at startup, and replaces the default uncaught-exception handler with one that reports to
 * that tracker. It also installs a Picasso singleton. When the system asks it to trim memory, it
 * clears the API and entity caches at every level but UI hidden.
 */
package gd.shout.android.shoutapp;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutAPI;

import java.util.ArrayList;
import java.util.List;

public class ShoutApplication extends MultiDexApplication {

    private static ShoutApplication instance;

    public static synchronized ShoutApplication getInstance() {
        return instance;
    }

    public static Context context() {
        return getInstance().getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so context() works for the code below, including getDefaultTracker, which
        // calls it.
        instance = this;

        getDefaultTracker();

        // Picasso singleton without a memory cache
        Picasso.setSingletonInstance(new Picasso.Builder(this).memoryCache(Cache.NONE).build());
    }

    /**
     * Tracker ID for Google Analytics.
     */
    private static final String GOOGLE_ANALYTICS_ID = "UA-XXXXXXXX-X";

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link android.app.Application}.
     *
     * @return tracker
     */
    public synchronized Tracker getDefaultTracker() {
        // Created only once; synchronized so concurrent callers get the same tracker and the
        // exception handler is installed a single time.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            analytics.enableAutoActivityReports(this);
            analytics.setDryRun(false);

            mTracker = analytics.newTracker(GOOGLE_ANALYTICS_ID);
            mTracker.enableAutoActivityTracking(true);

            // Setup the ExceptionReporter.
            List<String> additionalPackages = new ArrayList<>();
            // The entry is passed to AnalyticsExceptionParser as an additional package.
            additionalPackages.add("gd.shout.android.shoutapp");
            // The previous default handler is handed to the reporter, which passes exceptions on
            // to it after reporting.
            ExceptionReporter myHandler = new ExceptionReporter(
                    mTracker,
                    Thread.getDefaultUncaughtExceptionHandler(),
                    ShoutApplication.context());
            myHandler.setExceptionParser(new AnalyticsExceptionParser(ShoutApplication.context(), additionalPackages));
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
        return mTracker;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.d("ShoutApplication", String.format("onTrimMemory: %s", level));

        // TRIM_MEMORY_UI_HIDDEN only signals that the UI went to the background, so caches are
        // kept; other levels such as TRIM_MEMORY_RUNNING_LOW or TRIM_MEMORY_COMPLETE clear them.
        if (level != TRIM_MEMORY_UI_HIDDEN) {
            // Clear our caches on every trim level except UI hidden.
            ShoutAPI.clearCache();
            EntityStore.getInstance().clearCache();
        }
    }
}
