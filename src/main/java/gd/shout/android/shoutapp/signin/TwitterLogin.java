/*
 * Twitter sign-in provider kept as one shared instance, like FBLogin. Its sign-in results arrive
 * as activity results with the TWITTER_LOGIN code, and success hands straight to
 * ShoutLogin.onLoginSuccess. Logout clears the stored cookies.
 */
package gd.shout.android.shoutapp.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import gd.shout.android.shoutapp.api.ShoutNetworking;

public class TwitterLogin extends AbstractLogin {

    private static TwitterLogin instance;

    public static TwitterLogin getInstance(Context context, ShoutLogin shoutLogin) {
        if (instance == null) {
            instance = new TwitterLogin();
        }

        instance.context = context;
        instance.shoutLogin = shoutLogin;
        return instance;
    }

    public static TwitterLogin getInstance() {
        if (instance == null) {
            instance = new TwitterLogin();
        }
        return instance;
    }

    @Override
    public void login() {

    }

    @Override
    public void autoLogin() {
        // Calls onLoginSuccess with no token or cookie check of its own.
        shoutLogin.onLoginSuccess();
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only TWITTER_LOGIN with RESULT_OK is consumed and returns true. Other codes or a
        // cancelled result return false and have no effect.
        if (requestCode == SignInActivity.TWITTER_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                shoutLogin.getSplashListener().showSplash(true);
                shoutLogin.onLoginSuccess();

                return true;
            }
        }

        return false;
    }

    @Override
    public void logout() {
        ShoutNetworking.getInstance().cookieStore.removeAll();
        // Removes the saved Twitter cookie preference; apply writes the change to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("TWITTER_COOKIE").apply();
        loggedIn = false;
    }

}
