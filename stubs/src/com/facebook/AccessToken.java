/*
 * Stand-in for com.facebook.AccessToken of the Facebook Android SDK 4.x.
 * The stand-in issues "fb:<facebookUserId>" tokens holding the permissions that were asked
 * for; they never expire. The current token is saved in SharedPreferences, so it outlives a
 * restart of the app until LoginManager.logOut().
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";

    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        // Unlike the SDK, which throws before sdkInitialize has run, the stub then keeps the token
        // in memory only and saves nothing.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if (accessToken == null) {
                editor.clear();
            } else {
                editor.putString(KEY_TOKEN, accessToken.token).putStringSet(KEY_PERMISSIONS, accessToken.permissions);
            }
            editor.apply();
        }
    }

    static synchronized void loadCurrentAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        currentAccessToken = token == null ? null
                : new AccessToken(token, prefs.getStringSet(KEY_PERMISSIONS, Collections.<String>emptySet()));
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * Always false here, whereas the SDK compares the token's expiry time with the current time.
     */
    public boolean isExpired() {
        return false;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " permissions:" + permissions + "}";
    }
}
