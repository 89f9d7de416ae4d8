/*
 * Sign-in coordinator, held as one shared instance that SignInActivity sets up with itself as the
 * context and splash listener. Auto-login tries the stored session cookie first, then falls back
 * to a valid Facebook token, and otherwise leaves the user on the sign-in screen. Whichever path
 * succeeds calls onLoginSuccess, which calls registerGCM and loads global data. It then either
 * hands over to loadMain or logs out with an error alert. beginCreateAccountProcess maps the
 * server's signup state to the next account-creation screen, or to the main screen once signup is
 * done.
 */
package gd.shout.android.shoutapp.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountAddPhoneNumberActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountConnectSNActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountTopStrengthsActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountYourScoreActivity;

public class ShoutLogin {

    public static final String TAG = "shout.login";
    /**
     * Null until the two-argument getInstance runs. The no-argument getInstance returns this field
     * as it is, so callers before that point get null.
     */
    private static ShoutLogin instance;
    private OnLoginSuccessListener loginSuccessListener;
    private OnSplashScreenListener splashScreenListener;

    /**
     * The provider whose results SignInActivity forwards and which onLoginSuccess logs out on
     * failure. It stays null until a Facebook button click or Facebook auto-login sets it.
     */
    private AbstractLogin loginManager;

    private Context context;
    /**
     * Bound to the main looper so that the loadGlobalData completion, which may come from another
     * thread, updates the UI on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * loading makes a second onLoginSuccess call return without effect while data is still
     * loading. error only holds the last result between the callback and its posted runnable.
     */
    private boolean loading = false;
    private boolean error = false;

    private ShoutLogin() {
    }

    public static ShoutLogin getInstance(Context context, OnSplashScreenListener splashScreenListener) {
        if (instance == null) {
            instance = new ShoutLogin();
        }
        // Each call replaces the context and the splash listener, so the most recent caller
        // receives splash and alert calls.
        instance.context = context;
        instance.splashScreenListener = splashScreenListener;
        return instance;
    }

    public static ShoutLogin getInstance() {
        return instance;
    }

    public boolean isUsingFacebook() {
        return true;
    }

    public LoginInterface getLoginManager() {
        return loginManager;
    }

    public void setLoginManager(AbstractLogin loginManager) {
        this.loginManager = loginManager;
    }

    /**
     * Order matters: both providers must hold this context and coordinator before initFacebookSDK,
     * which reads the Facebook instance's context.
     */
    public void init() {
        FBLogin.getInstance(context, this);
        TwitterLogin.getInstance(context, this);

        FBLogin.initFacebookSDK();
    }

    public void autoLogin(final Activity activity) {
        /*
         * First, check if cookie is still valid. If it is,
         * then login with that. If not, check if there is an available
         * Facebook State
         */
        Log.d(TAG, "try auto login via cookies");
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(ShoutEntity data) {
                // A null entity means the cookie gave no session. If no success listener is
                // registered, neither branch below runs and the splash stays as it is.
                if (data == null) {
                    Log.d(TAG, "login via cookie failed");

                    if (loginSuccessListener != null) {
                        if (FBLogin.getInstance().hasValidToken()) {
                            Log.d(TAG, "try auto-login via Facebook");

                            // Facebook is set as the provider first, so a later logout in
                            // onLoginSuccess's failure path reaches Facebook.
                            loginManager = FBLogin.getInstance();
                            FBLogin.getInstance().autoLogin();
                        } else {
                            Log.d(TAG, "user must manually log in");
                            splashScreenListener.showSplash(false);
                        }
                    }
                } else {

                    // identify which part of auth should be shown after login via cookie
                    ShoutNetworking.getInstance().getSignupState(new CompletionListener<Integer>() {
                        @Override
                        public void complete(Integer data) {
                            // States below SIGNUP_COMPLETE mean account creation is unfinished;
                            // for example, state 2 resumes at the phone-number step through
                            // beginCreateAccountProcess.
                            if (data >= Constants.SIGNUP_COMPLETE) {
                                Log.d(TAG, "login via cookie success");
                                onLoginSuccess();
                            } else {
                                beginCreateAccountProcess(activity);
                            }
                        }
                    });

                }
            }
        });

    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener loginSuccessListener) {
        this.loginSuccessListener = loginSuccessListener;
    }

    public OnSplashScreenListener getSplashListener() {
        return splashScreenListener;
    }

    public void onLoginSuccess() {
        Log.d(TAG, "login success, loading data");

        // While a load is in progress, further calls return at once. Both posted runnables clear
        // loading, so a later attempt can start again.
        if (!loading) {
            loading = true;

            loginSuccessListener.registerGCM();

            ShoutGlobal.loadGlobalData(new CompletionListener<Boolean>() {
                @Override
                public void complete(Boolean success) {
                    error = !success;
                    if (!error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginSuccessListener.loadMain();
                                loading = false;
                                error = false;
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Logout runs only when a provider has been chosen; a session
                                // restored from the cookie alone has none to log out here.
                                if (loginManager != null) {
                                    loginManager.logout();
                                }
                                splashScreenListener.showSplash(false);
                                splashScreenListener.showAlertError();

                                loading = false;
                                error = false;
                            }
                        });
                    }
                }
            });
        }


    }

    public interface OnSplashScreenListener {
        void showSplash(boolean visibility);

        void showAlertError();
    }

    public interface OnLoginSuccessListener {
        void registerGCM();

        void loadMain();
    }

    /**
     * Fetches the signup state again, then starts the matching screen on the UI thread. For
     * example, state 0 opens CreateAccountActivity, state 3 opens the score step, and
     * SIGNUP_COMPLETE or any unknown value opens MainActivity. Because SIGNUP_COMPLETE is a case
     * label, it must be a constant distinct from 0 to 4.
     */
    public static void beginCreateAccountProcess(final Activity activity) {
        ShoutNetworking.getInstance().getSignupState(new CompletionListener<Integer>() {
            @Override
            public void complete(final Integer state) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("state", String.format("state: %d", state));
                        Intent startActivity;

                        switch (state) {
                            case 0:
                                startActivity = new Intent(activity, CreateAccountActivity.class);
                                break;
                            case 1:
                                // The step's connect buttons read the sign-in URLs that CreateAccountActivity
                                // loads; after a restart at this step they are loaded here.
                                ShoutNetworking.getInstance().getSNAuthURLs(new CompletionListener<org.json.JSONObject>() {
                                    @Override
                                    public void complete(org.json.JSONObject urls) {
                                        ShoutGlobal.setSNAuthURLs(urls);
                                    }
                                });
                                // The URL request is not awaited: the activity starts at once, and
                                // the URLs are stored whenever they arrive.
                                startActivity = new Intent(activity, CreateAccountConnectSNActivity.class);
                                break;
                            case 2:
                                startActivity = new Intent(activity, CreateAccountAddPhoneNumberActivity.class);
                                break;
                            case 3:
                                startActivity = new Intent(activity, CreateAccountYourScoreActivity.class);
                                break;
                            case 4:
                                startActivity = new Intent(activity, CreateAccountTopStrengthsActivity.class);
                                break;
                            case Constants.SIGNUP_COMPLETE:
                                startActivity = new Intent(activity, MainActivity.class);
                                break;
                            default:
                                startActivity = new Intent(activity, MainActivity.class);
                                break;
                        }

                        // NEW_TASK with CLEAR_TASK removes the current task's activities, so Back
                        // from the new screen does not return to sign-in.
                        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        activity.startActivity(startActivity);
                        activity.overridePendingTransition(2130968587, 2130968588);
                    }
                });
            }
        });
    }
}
