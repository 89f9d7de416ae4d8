/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK 4.x.
 * Signing in takes the stand-in's current account (setStandInAccount; "10001" unless a test
 * chooses another): the token "fb:<facebookUserId>" holding the requested permissions becomes
 * the current access token and the registered callback gets onSuccess, posted to the main thread
 * as the SDK's own answer would be. With no account (null) the callback gets onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    public static final String DEFAULT_ACCOUNT = "10001";

    private static LoginManager instance;
    private static String standInAccount = DEFAULT_ACCOUNT;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Chooses the Facebook user the next sign-in is for; null makes sign-in fail.
     */
    public static synchronized void setStandInAccount(String facebookUserId) {
        standInAccount = facebookUserId;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String account;
        synchronized (LoginManager.class) {
            account = standInAccount;
        }
        final AccessToken token = account == null ? null : new AccessToken("fb:" + account, permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                }
                if (callback == null) {
                    return;
                }
                if (token != null) {
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onError(new FacebookException("Facebook sign-in failed"));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
