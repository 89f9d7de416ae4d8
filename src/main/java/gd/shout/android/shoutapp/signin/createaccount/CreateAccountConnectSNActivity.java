/*
 * Runs the sign-up step where a new user links social network accounts before going on to add a
 * phone number. Facebook, Twitter and Instagram buttons open an authentication screen with that
 * network's URL. The Google+ button connects a Plus API client, and its onConnected fetches a
 * one-time server auth code on a background thread and passes it to ShoutNetworking. Close buttons
 * pass the network id to ShoutNetworking.detachSN. After these actions, and on create and resume,
 * refreshSNConnectionStatus polls the server for access tokens, stores them in accessTokens and
 * redraws each network's row on the UI thread. Continue goes straight on when every network except
 * the login one is linked, and otherwise asks first.
 */
package gd.shout.android.shoutapp.signin.createaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.SocialNetworkType;
import gd.shout.android.shoutapp.settings.SocialNetworkAuthenticationActivity;
import gd.shout.android.shoutapp.signin.ShoutLogin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateAccountConnectSNActivity extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Keyed by SocialNetworkType ids and replaced in onCreate by ShoutGlobal.getSNAuthURLS(), so
     * this empty map is only seen before onCreate runs.
     */
    private Map<String, String> SNAuthURLs = new HashMap<>();

    private ImageButton
            mBtnAddFacebook,
            mBtnCloseFacebook,
            mBtnConnectTwitter,
            mBtnCloseTwitter,
            mBtnConnectInstagram,
            mBtnCloseInstagram,
            mBtnConnectGooglePlus,
            mBtnCloseGooglePlus;

    private ImageView
            mImageViewFacebookConnected,
            mImageViewTwitterConnected,
            mImageViewInstagramConnected,
            mImageViewGooglePlusConnected;

    // Google+ API client and sign-in progress flags

    private GoogleApiClient mGoogleApiClient;

    /**
     * True while a resolution started by onConnectionFailed is on screen; it stops a second one
     * from being started, and onActivityResult clears it for RC_SIGN_IN.
     */
    private boolean mIntentInProgress;

    /**
     * Set only by a tap on the Google+ connect button, so a failed connection shows a resolution
     * only for a user-started attempt; cleared on success or when the resolution is cancelled.
     */
    private boolean mSignInClicked;

    /**
     * Request codes that onActivityResult uses to tell a connection resolution from an auth-code
     * recovery, so the two must differ.
     */
    private static final int RC_SIGN_IN = 0;

    private static final int AUTH_CODE_REQUEST_CODE = 1;

    /**
     * Last non-null token map from the server, written from the networking callback and read on
     * the UI thread; while it is null every network reads as not connected.
     */
    private Map<String, JSONArray> accessTokens;

    /**
     * Counts auth-code retries after an IOException; reset in onConnected and shared by the chain
     * of threads that sendGoogleCodeToServer starts.
     */
    private int numRetries = 0;

    /**
     * default number of retries in case of connection failure
     */
    private static final int MAX_RETRIES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account_connect_sn);

        SNAuthURLs = ShoutGlobal.getSNAuthURLS();

        ImageButton btnBack = (ImageButton)findViewById(R.id.BtnBack);
        btnBack.setOnClickListener(this);

        // Facebook

        mBtnAddFacebook = (ImageButton)findViewById(R.id.BtnAddFacebook);
        mBtnAddFacebook.setOnClickListener(this);

        mBtnCloseFacebook = (ImageButton)findViewById(R.id.BtnCloseFacebook);
        mBtnCloseFacebook.setOnClickListener(this);

        mImageViewFacebookConnected = (ImageView)findViewById(R.id.ImageViewFacebookStatus);

        // Twitter
        mBtnConnectTwitter = (ImageButton)findViewById(R.id.BtnConnectTwitter);
        mBtnConnectTwitter.setOnClickListener(this);

        mBtnCloseTwitter = (ImageButton)findViewById(R.id.BtnCloseTwitter);
        mBtnCloseTwitter.setOnClickListener(this);

        mImageViewTwitterConnected = (ImageView)findViewById(R.id.ImageViewTwitterStatus);

        // Instagram
        mBtnConnectInstagram = (ImageButton)findViewById(R.id.BtnConnectInstagram);
        mBtnConnectInstagram.setOnClickListener(this);

        mBtnCloseInstagram = (ImageButton)findViewById(R.id.BtnCloseInstagram);
        mBtnCloseInstagram.setOnClickListener(this);

        mImageViewInstagramConnected = (ImageView)findViewById(R.id.ImageViewInstagramStatus);

        // Google+
        mBtnConnectGooglePlus = (ImageButton)findViewById(R.id.BtnConnectGooglePlus);
        mBtnConnectGooglePlus.setOnClickListener(this);

        mBtnCloseGooglePlus = (ImageButton)findViewById(R.id.BtnCloseGooglePlus);
        mBtnCloseGooglePlus.setOnClickListener(this);

        mImageViewGooglePlusConnected = (ImageView)findViewById(R.id.ImageViewGooglePlusStatus);

        ImageButton btnContinue = (ImageButton)findViewById(R.id.BtnContinue);
        btnContinue.setOnClickListener(this);

        // The client must exist before any click, because the Google+ case in onClick and the
        // Google callbacks use it without a null check.
        initializeGoogleApiClient();

        refreshSNConnectionStatus();

        // Show only the login button for the service the user didn't use for login; a process
        // restarted on this step has no login yet, and Facebook is the only one used.
        if (ShoutLogin.getInstance() == null || ShoutLogin.getInstance().isUsingFacebook()) {

            // Kept in step with the lists in areAllSNConnected, so Continue never waits for a
            // network whose row is hidden.
            findViewById(R.id.LayoutFacebookButton).setVisibility(View.GONE);

        } else {

            findViewById(R.id.LayoutTwitterButton).setVisibility(View.GONE);

        }

    }

    /**
     * Also runs on return from SocialNetworkAuthenticationActivity, which is how a link made in
     * that screen reaches these views.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSNConnectionStatus();// Refresh all sn connection status
    }

    /**
     * Initialize Google API's client to connect on Google+ when the user taps the Google+ button
     */
    private void initializeGoogleApiClient() {
        // Initializing google plus api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    /**
     * Starts the home screen as a new task instead of finishing, so this activity stays where it
     * is; the layout's back button comes here too.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onClick(View v) {

        // setSNConnected removes the listener from whichever of a network's connect and close
        // buttons is hidden, so only the button on show for each network reaches this switch.
        switch (v.getId()) {

            case R.id.BtnBack:
                onBackPressed();

                break;

            case R.id.BtnAddFacebook:

                Intent i = new Intent(this, SocialNetworkAuthenticationActivity.class);
                // The "URL" extra is the network's auth URL from SNAuthURLs; an id missing from
                // the map sends null.
                i.putExtra("URL", SNAuthURLs.get(SocialNetworkType.FACEBOOK));
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;

            case R.id.BtnConnectTwitter:

                i = new Intent(this, SocialNetworkAuthenticationActivity.class);
                i.putExtra("URL", SNAuthURLs.get(SocialNetworkType.TWITTER));
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;

            case R.id.BtnConnectInstagram:

                i = new Intent(this, SocialNetworkAuthenticationActivity.class);
                i.putExtra("URL", SNAuthURLs.get(SocialNetworkType.INSTAGRAM));
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;

            // Google+
            case R.id.BtnConnectGooglePlus:
                mSignInClicked = true;
                // Disconnecting first forces a fresh connection, so onConnected fires again and a
                // new one-time code is sent even when the client was already connected.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient.connect();
                break;

            case R.id.BtnContinue:
                // Judged from the last polled accessTokens, so a link made moments ago counts only
                // once a poll has returned it.
                if (areAllSNConnected()) {
                    // sn connections have succeeded. Show adding phone number activity
                    showCreateAccountAddPhoneNumberActivity();
                } else {
                    // Show prompt to inform the user that it's better to add all services
                    showPrompt();
                }
                break;

            case R.id.BtnCloseFacebook:
                detachSN(SocialNetworkType.FACEBOOK);
                break;

            case R.id.BtnCloseTwitter:
                detachSN(SocialNetworkType.TWITTER);
                break;

            case R.id.BtnCloseInstagram:
                detachSN(SocialNetworkType.INSTAGRAM);
                break;

            case R.id.BtnCloseGooglePlus:
                detachSN(SocialNetworkType.GOOGLE);
                break;

            default:
                break;

        }

    }

    /**
     * Asks the server to unlink network snId; only a true result triggers a refresh, and false
     * leaves the views as they are.
     */
    private void detachSN(String snId) {
        ShoutNetworking.getInstance().detachSN(new CompletionListener<Boolean>() {

            @Override
            public void complete(Boolean result) {
                if (result) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            refreshSNConnectionStatus();// Refresh all sn connection status
                        }
                    });
                }
            }
        }, snId);
    }

    private void showCreateAccountAddPhoneNumberActivity() {
        // Records sign-up state 2 before opening the phone number screen; both Continue paths,
        // direct and through the prompt, come through here.
        ShoutNetworking.getInstance().setSignupState(2);
        startActivity(new Intent(CreateAccountConnectSNActivity.this,
                CreateAccountAddPhoneNumberActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shows an AlertDialog asking the user whether to add more social networks or to continue
     * without connecting all of them
     */
    private void showPrompt() {
        // "Add more" only dismisses, leaving the user here; "Continue anyway" moves on. Being
        // cancelable, back or an outside tap acts like "Add more".
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.info_alert_title_2))
                .setMessage(getResources().getString(R.string.create_account_social_networks_prompt_2))
                .setCancelable(true)
                .setPositiveButton("Add more", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Continue anyway", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCreateAccountAddPhoneNumberActivity();
                    }
                }).show();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Each successful connection sends a new one-time code to the server, with fresh retries.
        numRetries = 0;
        sendGoogleCodeToServer();
        // Cleared after the code thread has started, so later failures that no tap started stay
        // silent.
        mSignInClicked = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; a successful reconnect calls onConnected, which sends another code.
        mGoogleApiClient.connect();
    }

    /**
     * Retrieve the authentication code for the current user and send it to the server (Shout
     * Server)
     */
    private void sendGoogleCodeToServer() {
        // Start the retrieval process for a server-side auth code.

        new Thread() {
            public void run() {
                String code = null;
                try {
                    Bundle appActivities = new Bundle();
                    // In this form the scope string asks GoogleAuthUtil for a one-time code the
                    // server can exchange itself, limited to the Plus login scope, rather than an
                    // access token for the app.
                    String scopes = "oauth2:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com:api_scope:https://www.googleapis.com/auth/plus.login";
                    // getToken blocks on the network, which is why this runs on its own thread;
                    // the account name comes from the connected client.
                    code = GoogleAuthUtil.getToken(CreateAccountConnectSNActivity.this,
                            Plus.AccountApi.getAccountName(mGoogleApiClient), scopes,
                            appActivities);

                } catch (IOException ex) {
                    // Network or server error: retry after a short pause, a limited number of
                    // times.
                    if (numRetries < MAX_RETRIES) {
                        // Example: the first attempt fails, numRetries goes 0 to 1, and after one
                        // second a new thread tries again; after failures at 1, 2 and 3 the fourth
                        // failure finds 3 < 3 false, so there are at most four attempts before it
                        // gives up silently.
                        numRetries++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        sendGoogleCodeToServer();
                    }

                    // This thread ends here either way; a retry, if any, runs on the new thread.
                    return;
                } catch (UserRecoverableAuthException e) {
                    // Recover
                    Intent recover = e.getIntent();
                    // The recovery screen's result comes back as AUTH_CODE_REQUEST_CODE, and
                    // onActivityResult then fetches the code again whatever the result code is.
                    startActivityForResult(recover, AUTH_CODE_REQUEST_CODE);
                    return;
                } catch (GoogleAuthException authEx) {
                    // Failure. The call is not retried.
                    return;
                } catch (Exception e) {
                    // Any other exception, e.g. from a disconnected client, ends this attempt like
                    // the failure above. The connection status is not refreshed.
                    return;
                }

                // Code is a one time auth code. Send this code to the server
                ShoutNetworking.getInstance().authGoogle(
                        new CompletionListener<Boolean>() {

                            // Refreshes whether or not the server accepted the code, so the views
                            // follow whatever the server now holds.
                            @Override
                            public void complete(Boolean result) {
                                // Refresh the views according to the new state
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        refreshSNConnectionStatus();
                                    }
                                });
                            }
                        }, code);
            };

        }.start();
    }

    /**
     * Connected hides the connect button and drops its listener, and shows the status icon and
     * close button with a listener; not connected does the reverse. Example: (TWITTER, true) makes
     * the Twitter connect button GONE and its icon and close button VISIBLE. An id matching no
     * case changes nothing.
     */
    public void setSNConnected(String snType, boolean connected) {
        switch (snType) {
            case SocialNetworkType.FACEBOOK:
                mBtnAddFacebook.setVisibility(connected ? View.GONE : View.VISIBLE);
                mBtnAddFacebook.setOnClickListener(connected ? null : this);
                mImageViewFacebookConnected.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseFacebook.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseFacebook.setOnClickListener(connected ? this : null);
                break;
            case SocialNetworkType.TWITTER:
                mBtnConnectTwitter.setVisibility(connected ? View.GONE : View.VISIBLE);
                mBtnConnectTwitter.setOnClickListener(connected ? null : this);
                mImageViewTwitterConnected.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseTwitter.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseTwitter.setOnClickListener(connected ? this : null);
                break;
            case SocialNetworkType.INSTAGRAM:
                mBtnConnectInstagram.setVisibility(connected ? View.GONE : View.VISIBLE);
                mBtnConnectInstagram.setOnClickListener(connected ? null : this);
                mImageViewInstagramConnected.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseInstagram.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseInstagram.setOnClickListener(connected ? this : null);
                break;
            case SocialNetworkType.GOOGLE:
                mBtnConnectGooglePlus.setVisibility(connected ? View.GONE : View.VISIBLE);
                mBtnConnectGooglePlus.setOnClickListener(connected ? null : this);
                mImageViewGooglePlusConnected.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseGooglePlus.setVisibility(connected ? View.VISIBLE : View.GONE);
                mBtnCloseGooglePlus.setOnClickListener(connected ? this : null);
                break;
        }
    }

    /**
     * Checks the same split as onCreate: a Facebook login, or none, needs Twitter, Instagram and
     * Google; any other login needs Facebook, Instagram and Google. Example: after a Facebook
     * login with Twitter and Instagram linked but not Google, the loop stops at GOOGLE and returns
     * false.
     */
    public boolean areAllSNConnected() {
        boolean allConnected = true;
        String[] elements = null;
        if (ShoutLogin.getInstance() == null || ShoutLogin.getInstance().isUsingFacebook()) {
            elements = new String[] {
                SocialNetworkType.TWITTER, SocialNetworkType.INSTAGRAM,
                SocialNetworkType.GOOGLE
            };
        } else {
            elements = new String[] {
                SocialNetworkType.FACEBOOK, SocialNetworkType.INSTAGRAM,
                SocialNetworkType.GOOGLE
            };
        }
        for (String snId : elements) {
            if (!isSNConnected(snId)) {
                allConnected = false;
                break;
            }
        }
        return allConnected;
    }

    /**
     * Redraws all four rows, the hidden one included, from accessTokens; it touches views, so
     * callers run it on the UI thread.
     */
    public void setSNConnectionStatusVisually() {
        Log.d("", "setSNConnectionStatusVisually");
        // Refresh the views according to the new state
        setSNConnected(SocialNetworkType.TWITTER, isSNConnected(SocialNetworkType.TWITTER));
        setSNConnected(SocialNetworkType.INSTAGRAM, isSNConnected(SocialNetworkType.INSTAGRAM));
        setSNConnected(SocialNetworkType.GOOGLE,
                isSNConnected(SocialNetworkType.GOOGLE));
        setSNConnected(SocialNetworkType.FACEBOOK,
                isSNConnected(SocialNetworkType.FACEBOOK));
    }

    /**
     * Connected means the map has an entry for snId whose first element is a non-empty string.
     * Example: an entry of [""] gives false, and an empty array makes getString(0) throw
     * JSONException, which is caught and also gives false.
     */
    private boolean isSNConnected(String snId) {
        boolean isConnected = false;

        try {
            isConnected = accessTokens != null
                    && accessTokens.containsKey(snId)
                    && accessTokens.get(snId).getString(0).length() > 0;
        } catch (JSONException e) {
        }

        return isConnected;
    }

    /**
     * Polls the server for the access tokens in the background and refreshes the views
     */
    private void refreshSNConnectionStatus() {

        // Polls the server in the background so a link finished on the server shortly afterwards
        // still appears; each non-null result replaces accessTokens and redraws, and a null result
        // keeps the previous map. Every call starts its own thread, so polls from close calls can
        // overlap.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Ten polls 500 ms apart give about five seconds of polling after each trigger.
                for (int i = 0; i < 10; i++) {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ShoutNetworking.getInstance().getAccessTokens(
                            new CompletionListener<Map<String, JSONArray>>() {

                                @Override
                                public void complete(Map<String, JSONArray> result) {
                                    if (result != null) {
                                        accessTokens = result;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setSNConnectionStatusVisually();// Refresh sn status
                                                                                // visually
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent) {

        // A cancelled resolution clears mSignInClicked so no further prompts appear; any result
        // clears mIntentInProgress, and reconnecting leads to either onConnected or another
        // onConnectionFailed.
        if (requestCode == RC_SIGN_IN) {
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.reconnect();
            }
        } else if (requestCode == AUTH_CODE_REQUEST_CODE) {
            // Retry retrieving the auth code after the user resolved the error
            sendGoogleCodeToServer();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A resolution is started only when none is on screen, the user tapped Google+, and the
        // failure has one; any other failure is ignored.
        if (!mIntentInProgress) {
            if (mSignInClicked && connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    // Set only after the resolution has started; if sending it fails, the flag
                    // stays false and the client simply tries to connect again.
                    mIntentInProgress = true;
                } catch (IntentSender.SendIntentException e) {
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        }
    }
}
