/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK 4.x (the real SDK signs in
 * through Facebook's app or web dialog, which can't run here).
 * Initialising reads back the current access token saved by an earlier run, as the SDK does.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(applicationContext);
    }

    static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
