/*
 * Facebook sign-in provider, kept as one shared instance whose context and ShoutLogin are replaced
 * on each two-argument getInstance call. ShoutLogin.init must create it with a context before
 * initFacebookSDK runs, because that call starts the SDK and builds the CallbackManager that
 * onActivityResult and the sign-in button depend on. A Facebook result travels from
 * onActivityResult through the CallbackManager into fbCallback. checkForPermissions then either
 * asks again for missing read permissions or exchanges the token with the Shout server and reports
 * the outcome to ShoutLogin. Failures log out, hide the splash and show an error alert.
 */
package gd.shout.android.shoutapp.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;

public class FBLogin extends AbstractLogin {

    public static final String TAG = "FacebookLogin";

    private static FBLogin instance;

    private CallbackManager callbackManager;

    /**
     * On success, loggedIn turns true at once, before the server exchange started by
     * checkForPermissions has finished; loginError later clears it through logout. A cancel only
     * logs and leaves the splash as it was.
     */
    private FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "Logged in using facebook");

            Log.d(TAG, "Access Token: " + loginResult.getAccessToken());

            checkForPermissions();
            loggedIn = true;
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "cancelled");
        }

        @Override
        public void onError(FacebookException e) {
            Log.e(TAG, e.getMessage());
            loginError();
        }
    };

    private FBLogin() {

    }

    public static FBLogin getInstance(Context context, ShoutLogin shoutLogin) {
        if (instance == null) {
            instance = new FBLogin();
        }
        instance.context = context;
        instance.shoutLogin = shoutLogin;
        return instance;
    }

    public static FBLogin getInstance() {
        if (instance == null) {
            instance = new FBLogin();
        }
        return instance;
    }

    public static void initFacebookSDK() {
        // Reads the static instance directly, so the instance must already exist, which
        // ShoutLogin.init ensures by calling getInstance first.
        FacebookSdk.sdkInitialize(instance.context);
        instance.callbackManager = CallbackManager.Factory.create();
    }

    private void loginError() {
        logout();
        shoutLogin.getSplashListener().showSplash(false);
        shoutLogin.getSplashListener().showAlertError();
    }

    @Override
    public void login() {

    }

    /**
     * Loops with the login flow: a permission request comes back through onActivityResult and
     * fbCallback.onSuccess, which call this method again until all read permissions are held. The
     * server reply may arrive on another thread, so it is posted to the main looper before it
     * touches the UI. The token is read again there because it may have been cleared in the
     * meantime.
     */
    public void checkForPermissions() {
        if (!AccessToken.getCurrentAccessToken().getPermissions().containsAll(ShoutGlobal.FACEBOOK_READ_PERMISSIONS)) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, ShoutGlobal.FACEBOOK_READ_PERMISSIONS);
        } else {
            ShoutNetworking.getInstance().loginToApp(AccessToken.getCurrentAccessToken().getToken(), new CompletionListener<Boolean>() {
                @Override
                public void complete(final Boolean success) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (success && AccessToken.getCurrentAccessToken() != null) {
                                Log.i(TAG, "Login succeeded: " + AccessToken.getCurrentAccessToken().getToken());
                                shoutLogin.onLoginSuccess();
                            } else {
                                loginError();
                            }
                        }
                    });
                }
            });
        }
    }

    public boolean hasValidToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            // A positive answer also shows the splash, so it covers the screen while auto-login
            // runs.
            shoutLogin.getSplashListener().showSplash(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void autoLogin() {
        checkLoginState(AccessToken.getCurrentAccessToken());
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The splash covers the screen while the callback manager passes the result on to
        // fbCallback. The return value says whether Facebook consumed the result.
        if (resultCode == Activity.RESULT_OK) {
            shoutLogin.getSplashListener().showSplash(true);
        }

        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null or expired token does nothing and leaves loggedIn unchanged.
     */
    private void checkLoginState(AccessToken newToken) {
        // check if accessToken is not null. user is logged in
        if (newToken != null && !newToken.isExpired()) {
            checkForPermissions();
            loggedIn = true;
        }
    }

    @Override
    public void logout() {
        loggedIn = false;
        LoginManager.getInstance().logOut();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public FacebookCallback<LoginResult> getCallback() {
        return fbCallback;
    }

}
