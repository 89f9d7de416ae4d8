/*
 * Tests Facebook sign-in, auto-login at launch by session cookie or by saved Facebook token, the
 * Twitter login page's callback, and which screen each signup state opens. Accounts come from
 * TestSupport.signIn. LoginManager.setStandInAccount chooses the account that a Facebook button
 * click yields, and null makes the sign-in fail. Screens.started consumes started intents until it
 * finds the class it wants.
 */
package gd.shout.android.shoutapp.signin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountAddPhoneNumberActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountConnectSNActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountTopStrengthsActivity;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountYourScoreActivity;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook sign-in, auto-login and the routing by signup state. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void defaultAccount() {
        // The chosen account is static, and Robolectric keeps static state between tests, so it
        // must be reset after each one.
        LoginManager.setStandInAccount(LoginManager.DEFAULT_ACCOUNT);
    }

    /** The launcher runs first (it sets up the login), then Log In opens the sign-in screen. */
    private static SignInActivity openSignIn() {
        Activity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        // The test waits until the splash is hidden, which is when the slides with Log In are
        // shown.
        TestSupport.waitUntil(() -> onboard.findViewById(R.id.image_view_splash).getVisibility() == View.INVISIBLE);
        Screens.click(onboard, R.id.button_login);
        return Robolectric.buildActivity(SignInActivity.class, Screens.started(SignInActivity.class)).setup().get();
    }

    @Test
    public void facebookSignInOfNewAccountOpensCreateAccount() {
        // nanoTime makes the id unique, so the server has no account under it and the sign-in
        // counts as a new account.
        String newAccount = "new_" + System.nanoTime();
        LoginManager.setStandInAccount(newAccount);
        Screens.click(openSignIn(), R.id.facebook_login_button);
        Screens.started(CreateAccountActivity.class);
        // The token is the account id with "fb:" in front, and it must hold every read permission
        // the app asks for.
        assertEquals("fb:" + newAccount, AccessToken.getCurrentAccessToken().getToken());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().containsAll(ShoutGlobal.FACEBOOK_READ_PERMISSIONS));
    }

    @Test
    public void facebookSignInOfFinishedAccountOpensMain() {
        String finished = TestSupport.signIn(5);
        // Dropping the cookies ends the session that signIn opened, so only the Facebook sign-in
        // can lead to the main screen.
        ShoutNetworking.getInstance().cookieStore.removeAll();
        LoginManager.setStandInAccount(finished);
        Screens.click(openSignIn(), R.id.facebook_login_button);
        Screens.started(MainActivity.class);
    }

    @Test
    public void failedFacebookSignInShowsError() {
        LoginManager.setStandInAccount(null);
        SignInActivity signIn = openSignIn();
        Screens.click(signIn, R.id.facebook_login_button);
        // A failed sign-in shows the server error dialog, saves no token, and leaves the splash
        // INVISIBLE.
        Screens.dialog(Screens.string(R.string.server_error_message));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(View.INVISIBLE, signIn.findViewById(R.id.imageview_splash).getVisibility());
    }

    @Test
    public void resultBeforeAnyProviderIsChosenIsIgnored() {
        SignInActivity signIn = openSignIn();
        // This result arrives before any provider button was clicked, and the screen must keep
        // running.
        signIn.onActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void twitterPageOnOwnHostIsFetchedWithoutWaitingOnTheUiThread() {
        TestSupport.signIn(5);
        String base = TestShoutApplication.server.baseUrl();
        TwitterLoginActivity twitter = Robolectric.buildActivity(TwitterLoginActivity.class,
                new Intent().putExtra("URL", base + "sn/1/login")).setup().get();
        WebView webView = (WebView) twitter.findViewById(R.id.web_view);
        // A callback on the server's own host is handled by the app itself, so true is expected.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "sn/1/callback?user=tw"));
        // Because the activity is not yet finishing, the fetch must be running off the UI thread.
        assertFalse(twitter.isFinishing()); // returned before the answer came
        TestSupport.waitUntil(twitter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
    }

    @Test
    public void autoLoginBySessionCookie() {
        // signIn leaves a session cookie, so the launcher should go straight to the main screen.
        TestSupport.signIn(5);
        Robolectric.buildActivity(OnboardActivity.class).setup();
        Screens.started(MainActivity.class);
    }

    @Test
    public void autoLoginBySavedFacebookToken() {
        String facebookId = TestSupport.signIn(3);
        ShoutNetworking.getInstance().cookieStore.removeAll();
        // The SDK is initialised before a token is saved. With no cookie, signup state 3 must
        // route to the score screen.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(new AccessToken("fb:" + facebookId, ShoutGlobal.FACEBOOK_READ_PERMISSIONS));
        Robolectric.buildActivity(OnboardActivity.class).setup();
        Screens.started(CreateAccountYourScoreActivity.class);
    }

    @Test
    public void signupStateChoosesTheScreen() {
        // The index in this array is the signup state, from 0 (CreateAccountActivity) to 5
        // (MainActivity).
        Class<?>[] screens = {CreateAccountActivity.class, CreateAccountConnectSNActivity.class,
                CreateAccountAddPhoneNumberActivity.class, CreateAccountYourScoreActivity.class,
                CreateAccountTopStrengthsActivity.class, MainActivity.class};
        // A plain activity serves only as the context that beginCreateAccountProcess starts from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int state = 0; state < screens.length; state++) {
            // Each pass signs in a fresh account with that state before routing.
            TestSupport.signIn(state);
            ShoutLogin.beginCreateAccountProcess(activity);
            Intent started = Screens.started(screens[state]);
            // The check uses equality, so the flags must be exactly NEW_TASK and CLEAR_TASK, with
            // nothing more.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        }
    }
}
