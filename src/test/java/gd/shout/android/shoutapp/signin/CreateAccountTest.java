/*
 * Walks the create-account screens in signup-state order against the test server. Each test signs
 * in at the state its screen expects and builds the activity under Robolectric. It then taps
 * through the Screens helpers and checks dialogs, started activities and the state the server
 * reports, which waitForState polls for. Form fields sit in three frame layouts filled by fill,
 * and picked pictures are PNGs served through the shadow content resolver by picture. Handles,
 * emails and phone numbers take a System.nanoTime remainder, so runs do not collide with accounts
 * already saved on the server.
 */
package gd.shout.android.shoutapp.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.settings.SocialNetworkAuthenticationActivity;
import gd.shout.android.shoutapp.signin.createaccount.*;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The create-account steps, in signup-state order, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    private static ShoutNetworking net() {
        return ShoutNetworking.getInstance();
    }

    /**
     * Asks the server for the current signup state, blocking until the callback answers.
     */
    private static int signupState() {
        return TestSupport.await(cb -> net().getSignupState(cb));
    }

    /**
     * Polls the server until it reports the given state, since each step saves its state
     * asynchronously.
     */
    private static void waitForState(int state) {
        TestSupport.waitUntil(() -> signupState() == state);
    }

    /** A PNG of that size behind a content URI, as the gallery hands it over. */
    private static Uri picture(int width, int height) {
        // Encodes a blank bitmap of the given size as PNG and registers it behind a content URI
        // that ends in the width.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + width);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /**
     * Writes the name, username and email into the value field of the first, second and third
     * frames in turn. Each frame must already hold its inflated fragment.
     */
    private static void fill(Activity activity, String name, String username, String email) {
        String[] values = {name, username, email};
        int[] frames = {R.id.frmLayout1, R.id.frmLayout2, R.id.frmLayout3};
        for (int i = 0; i < 3; i++) {
            ViewGroup frame = (ViewGroup) activity.findViewById(frames[i]);
            ((EditText) frame.findViewById(R.id.edit_profile_item_value)).setText(values[i]);
        }
    }

    /**
     * Taps Next and expects a dialog with this message.
     */
    private static void next(Activity activity, String message) {
        Screens.click(activity, R.id.top_bar_next_button);
        Screens.dialog(message);
    }

    @Test
    public void createAccountChecksFieldsThenSavesProfile() {
        // n has at most six digits, so "bob" + n stays at ten characters or fewer.
        long n = System.nanoTime() % 1000000; // handles are at most 15 characters
        TestSupport.signIn(0);
        // Saves an account with Ann's handle and email first, so the form below can hit the
        // taken-email and taken-handle errors. It then signs in again at state 0 for the form.
        assertTrue(TestSupport.<Boolean>await(cb -> net().saveMyProfile("Ann", "ann" + n, "ann" + n + "@example.com", null, cb)));
        TestSupport.signIn(0);

        final CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // Waits until the third field's fragment is attached and inflated; before that, fill would
        // find no EditText in it.
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frmLayout3) != null
                && ((ViewGroup) activity.findViewById(R.id.frmLayout3)).getChildCount() > 0);
        assertEquals("e-mail", ((TextView) activity.findViewById(R.id.frmLayout3)
                .findViewById(R.id.edit_profile_item_property)).getText().toString());

        // Each invalid form gives one dialog: the short handle "bo", the email "bob@", an empty
        // name, Ann's email and Ann's handle.
        fill(activity, "Bob", "bo", "bob" + n + "@example.com");
        next(activity, Screens.string(R.string.shout_username_missing_msg));
        fill(activity, "Bob", "bob" + n, "bob@");
        next(activity, Screens.string(R.string.shout_email_invalid_msg));
        fill(activity, "", "bob" + n, "bob" + n + "@example.com");
        next(activity, Screens.string(R.string.shout_name_missing_msg));
        fill(activity, "Bob", "bob" + n, "ann" + n + "@example.com");
        next(activity, Screens.string(R.string.shout_email_taken_msg, "ann" + n + "@example.com"));
        fill(activity, "Bob", "ann" + n, "bob" + n + "@example.com");
        next(activity, Screens.string(R.string.shout_username_taken_msg, "ann" + n));

        // A picked picture, then a valid form: the profile is saved and the social network step opens.
        Screens.click(activity, R.id.btnEditPic);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 1200 x 800 picture scaled to fit 600 x 600 keeps its 3:2 ratio: a factor of 0.5 gives
        // 600 x 400.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(1200, 800)));
        // The picked bitmap arrives asynchronously in the private field mProfileBitmap, which is
        // read here by reflection.
        TestSupport.waitUntil(() -> ReflectionHelpers.getField(activity, "mProfileBitmap") != null);
        Bitmap picked = ReflectionHelpers.getField(activity, "mProfileBitmap");
        assertEquals(600, picked.getWidth()); // scaled to fit 600 x 600
        assertEquals(400, picked.getHeight());
        fill(activity, "Bob Builder", "bob" + n, "bob" + n + "@example.com");
        Screens.click(activity, R.id.top_bar_next_button);
        Screens.started(CreateAccountConnectSNActivity.class);
        // Once the social network step opens, ShoutGlobal holds a sign-in URL under key "1".
        assertNotNull(ShoutGlobal.getSNAuthURLS().get("1"));
        // Polls the server's "me" profile until it has the new handle, the new name and a
        // non-empty picture URL.
        TestSupport.waitUntil(() -> {
            ShoutEntity me = TestSupport.await(cb -> net().getProfile("me", cb));
            return ("bob" + n).equals(me.shoutHandle()) && "Bob Builder".equals(me.name()) && !me.profilePicURL().isEmpty();
        });
    }

    @Test
    public void nextBeforeTheFieldsAreLoadedIsIgnored() {
        TestSupport.signIn(0);
        // Only create() runs, so the fields are not loaded yet; tapping Next must not raise any
        // dialog.
        Screens.click(Robolectric.buildActivity(CreateAccountActivity.class).create().get(), R.id.top_bar_next_button);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nextTappedTwiceOpensTheNextStepOnce() {
        long n = System.nanoTime() % 1000000;
        TestSupport.signIn(0);
        final CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        TestSupport.waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.frmLayout3)).getChildCount() > 0);
        fill(activity, "Cy", "cy" + n, "cy" + n + "@example.com");
        // Two quick Next taps give one started step. After settling, no second activity is queued.
        Screens.click(activity, R.id.top_bar_next_button);
        Screens.click(activity, R.id.top_bar_next_button);
        Screens.started(CreateAccountConnectSNActivity.class);
        TestSupport.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void connectSocialNetworks() {
        // Resumed at state 1 from the launcher, which loads the sign-in URLs that the step before would have loaded.
        ShoutGlobal.getSNAuthURLS().clear();
        TestSupport.signIn(1);
        // At state 1 the launcher goes straight to the connect step and reloads the sign-in URLs
        // that the test cleared.
        Robolectric.buildActivity(OnboardActivity.class).setup();
        Intent step = Screens.started(CreateAccountConnectSNActivity.class);
        TestSupport.waitUntil(() -> ShoutGlobal.getSNAuthURLS().get("1") != null);
        final CreateAccountConnectSNActivity activity = Robolectric.buildActivity(CreateAccountConnectSNActivity.class, step).setup().get();
        // The first network's button layout is hidden on this screen.
        assertFalse(activity.findViewById(R.id.LayoutFacebookButton).isShown());

        // Twitter through the web sign-in screen: its page links to the server's callback.
        Screens.click(activity, R.id.BtnConnectTwitter);
        // The web sign-in screen gets the server's sn/1/login address as its URL extra.
        Intent web = Screens.started(SocialNetworkAuthenticationActivity.class);
        assertEquals(TestShoutApplication.server.baseUrl() + "sn/1/login", web.getStringExtra("URL"));
        SocialNetworkAuthenticationActivity auth = Robolectric.buildActivity(SocialNetworkAuthenticationActivity.class, web).setup().get();
        android.webkit.WebView webView = (android.webkit.WebView) auth.findViewById(R.id.web_view);
        // The server's callback URL is intercepted, so shouldOverrideUrlLoading returns true. The
        // sign-in screen then finishes, and the connect screen shows that network as connected
        // with a close button.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                TestShoutApplication.server.baseUrl() + "sn/1/callback?user=twitter_user"));
        TestSupport.waitUntil(auth::isFinishing);
        TestSupport.waitUntil(() -> shown(activity, R.id.ImageViewTwitterStatus) && shown(activity, R.id.BtnCloseTwitter));
        assertFalse(shown(activity, R.id.BtnConnectTwitter));

        // Google+ through the Google stand-in, then Twitter detached again.
        Screens.click(activity, R.id.BtnConnectGooglePlus);
        // The second network connects without a web screen. Closing the first network then
        // restores its connect button and hides its status.
        TestSupport.waitUntil(() -> shown(activity, R.id.ImageViewGooglePlusStatus));
        Screens.click(activity, R.id.BtnCloseTwitter);
        TestSupport.waitUntil(() -> shown(activity, R.id.BtnConnectTwitter) && !shown(activity, R.id.ImageViewTwitterStatus));

        // Not all connected: the prompt, and "Continue anyway" goes on to the phone step.
        Screens.click(activity, R.id.BtnContinue);
        // With not every network connected, Continue shows a prompt. Its negative button goes on
        // to the phone step and moves the server to state 2.
        AlertDialog prompt = Screens.dialog(Screens.string(R.string.create_account_social_networks_prompt_2));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.started(CreateAccountAddPhoneNumberActivity.class);
        waitForState(2);
    }

    @Test
    public void googleAnswerBeforeTheClientIsConnectedDoesNotCrash() {
        TestSupport.signIn(1);
        // onActivityResult is protected, so request 1 with RESULT_OK and no data is delivered by
        // reflection.
        Activity activity = Robolectric.buildActivity(CreateAccountConnectSNActivity.class).setup().get();
        // The Google account screen's answer (request 1) reaching a rebuilt screen whose client is not connected.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        // settle lets any follow-up work run before the log is checked.
        TestSupport.settle();
        assertTrue(ShadowLog.getLogsForTag("GAv4").isEmpty()); // the app's crash reporter saw nothing
    }

    @Test
    public void phoneNumberAndCode() {
        TestSupport.signIn(2);
        Activity add = Robolectric.buildActivity(CreateAccountAddPhoneNumberActivity.class).setup().get();
        EditText number = (EditText) add.findViewById(R.id.edittextPhoneNumber);
        // "call me" fails the format check. The valid number adds the nanoTime remainder to
        // 1000000, so each run uses a different number.
        number.setText("call me");
        Screens.click(add, R.id.btnSubmitPhoneNumber);
        Screens.dialog("Phone number must be in a valid format.");
        String phone = "+1 555 " + (1000000 + System.nanoTime() % 1000000);
        number.setText(phone);
        Screens.click(add, R.id.btnSubmitPhoneNumber);
        Intent verify = Screens.started(CreateAccountVerifyPhoneActivity.class);
        assertEquals(phone, verify.getStringExtra("phone"));
        // The code SMS reaches the test server asynchronously, and the server keeps the last
        // message for each phone.
        TestSupport.waitUntil(() -> TestShoutApplication.server.lastSms(phone) != null);
        // Skip on the add screen goes straight to the score step.
        Screens.click(add, R.id.btnSkip);
        Screens.started(CreateAccountYourScoreActivity.class);

        Activity check = Robolectric.buildActivity(CreateAccountVerifyPhoneActivity.class, verify).setup().get();
        String first = TestShoutApplication.server.lastSms(phone);
        Screens.click(check, R.id.btn_resend_code);
        Screens.dialog("Code will be sent to your phone now.");
        // != compares references, so any newly stored message counts as a new code, even one with
        // the same text.
        TestSupport.waitUntil(() -> TestShoutApplication.server.lastSms(phone) != first); // a new code was sent
        EditText code = (EditText) check.findViewById(R.id.et_verify_code);
        // "0" is refused with a dialog; the text of the last SMS, entered as the code, verifies
        // and moves the server to state 3.
        code.setText("0");
        Screens.click(check, R.id.btn_verify_code);
        Screens.dialog("Please enter the correct verification code.");
        code.setText(TestShoutApplication.server.lastSms(phone));
        Screens.click(check, R.id.btn_verify_code);
        Screens.started(CreateAccountYourScoreActivity.class);
        waitForState(3);
    }

    @Test
    public void yourScore() {
        TestSupport.signIn(3);
        // The name saved here gives the greeting "Hi Ann!" from "Ann Lee".
        assertTrue(TestSupport.<Boolean>await(cb -> net().saveMyProfile("Ann Lee", null, null, null, cb)));
        final Activity activity = Robolectric.buildActivity(CreateAccountYourScoreActivity.class).setup().get();
        final TextView message = (TextView) activity.findViewById(R.id.message);
        // The message is filled in once the score loads, and it must name the percentile the
        // server reports.
        TestSupport.waitUntil(() -> message.getText().toString().startsWith("Your Shout Score of "));
        assertEquals("Hi Ann!", ((TextView) activity.findViewById(R.id.greetings)).getText().toString());
        int percentile = TestSupport.await(cb -> net().getPercentile(cb));
        assertTrue(message.getText().toString().contains(" puts you in the top " + percentile + "%"));

        // The info icon opens an overlay and the endorsements tooltip; a tap on the overlay hides
        // both.
        Screens.click(activity, R.id.view_score_breakdown_bars_tooltip_info_top);
        assertTrue(shown(activity, R.id.tooltip_overlay));
        assertTrue(shown(activity, R.id.view_score_breakdown_tooltip_endorsements));
        Screens.click(activity, R.id.tooltip_overlay);
        assertFalse(shown(activity, R.id.tooltip_overlay));
        assertFalse(shown(activity, R.id.view_score_breakdown_tooltip_endorsements));

        Screens.click(activity, R.id.forward_button);
        Screens.started(CreateAccountTopStrengthsActivity.class);
        waitForState(4);
    }

    @Test
    public void topStrengthsThenShare() {
        TestSupport.signIn(4);
        final Activity activity = Robolectric.buildActivity(CreateAccountTopStrengthsActivity.class).setup().get();
        final ViewGroup flow = (ViewGroup) activity.findViewById(R.id.trait_flow_layout);
        // More than six children means the chips have loaded. Child 0 is a spacer, so the chips
        // start at index 1.
        TestSupport.waitUntil(() -> flow.getChildCount() > 6);
        TextView[] chips = new TextView[4];
        for (int i = 0; i < 4; i++) {
            chips[i] = (TextView) flow.getChildAt(i + 1); // after the top spacer
            chips[i].performClick();
        }
        // There are three slots, so the fourth tap is refused and slot three holds the third chip.
        // Clearing slot two hides the forward button until the fourth chip fills the gap.
        String[] slots = {slot(activity, R.id.trait_1), slot(activity, R.id.trait_2), slot(activity, R.id.trait_3)};
        assertEquals(chips[2].getText().toString(), slots[2]); // the fourth was refused
        assertTrue(shown(activity, R.id.forward_button));
        Screens.click(activity, R.id.trait_2_cancel);
        assertEquals("", slot(activity, R.id.trait_2));
        assertFalse(shown(activity, R.id.forward_button));
        chips[3].performClick();
        assertEquals(chips[3].getText().toString(), slot(activity, R.id.trait_2));

        Screens.click(activity, R.id.forward_button);
        Screens.started(CreateAccountShareActivity.class);
        waitForState(5);

        // Share adds a fragment tagged share_shout. Continue starts MainActivity with exactly
        // NEW_TASK | CLEAR_TASK, since the flags are compared unmasked.
        CreateAccountShareActivity share = Robolectric.buildActivity(CreateAccountShareActivity.class).setup().get();
        Screens.click(share, R.id.share_button);
        TestSupport.settle();
        assertNotNull(share.getSupportFragmentManager().findFragmentByTag("share_shout"));
        Screens.click(share, R.id.continue_button);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, Screens.started(MainActivity.class).getFlags());
    }

    /**
     * Returns a trait slot's text, which is empty once the slot has been cancelled.
     */
    private static String slot(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
