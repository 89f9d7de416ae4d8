/*
 * Drives the share and connect flows against the test server: the share dialog's channels, the
 * network share screen, the social network connections screen, and the way into it from the
 * endorse wheel. Each test taps a view, reads the Intent that was started through waitForStarted,
 * and builds that activity itself from the Intent, because Robolectric records started activities
 * rather than launching them. link makes the same server callback a network's sign-in page would,
 * so an account becomes linked without a browser.
 */
package gd.shout.android.shoutapp.invite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;
import gd.shout.android.shoutapp.settings.SocialNetworkAuthenticationActivity;
import gd.shout.android.shoutapp.settings.SocialNetworkConnectionsActivity;
import gd.shout.android.shoutapp.signin.ShoutLogin;

import static gd.shout.android.shoutapp.invite.InviteTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the app through the channels dialog, and the social network connections screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndConnectTest {

    private static Intent waitForStarted() {
        // After the wait, getNextStartedActivity removes the Intent from the queue, so each start
        // is read once and the next call sees the next one.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Links network k to my account as its sign-in page's link would. */
    private static void link(int k, String user) {
        // The URL is baseUrl + "sn/" + k + "/callback?user=" + user; for k=3 and "me_on_instagram"
        // that is sn/3/callback?user=me_on_instagram. await returns only when cb answers.
        TestSupport.await((CompletionListener<String> cb) -> ShoutNetworking.getInstance().httpGet(
                TestShoutApplication.server.baseUrl() + "sn/" + k + "/callback?user=" + user, cb));
    }

    private static ShadowAlertDialog openShareDialog(MainActivity main, InviteFragment invite) {
        // settle lets the dialog fragment be added; it lives in the main fragment's child manager
        // under the tag "share_shout".
        invite.getView().findViewById(R.id.shareButton).performClick();
        TestSupport.settle();
        DialogFragment share = (DialogFragment) mainFragment(main).getChildFragmentManager().findFragmentByTag("share_shout");
        return shadowOf((AlertDialog) share.getDialog());
    }

    /** Twitter says it is not linked, then posts once linked; Google+ opens the share intent. */
    @Test
    public void shareTheApp() {
        MainActivity main = mainScreen();
        InviteFragment invite = openInviteTab(main);
        ShadowAlertDialog channels = openShareDialog(main, invite);
        // The item order fixes the indexes used below: 0 is Twitter and 2 is Google+.
        assertEquals(Arrays.asList("Twitter", "Facebook", "Google+"), Arrays.asList((Object[]) channels.getItems()));
        channels.clickOnItem(0);
        Intent intent = waitForStarted();
        assertEquals(SocialNetworkShareActivity.class.getName(), intent.getComponent().getClassName());
        // Twitter travels as network type "1", the same key sharedTo is read with further on.
        assertEquals("1", intent.getStringExtra(SocialNetworkShareActivity.SOCIAL_NETWORK_TYPE()));

        final SocialNetworkShareActivity share = Robolectric.buildActivity(SocialNetworkShareActivity.class, intent).setup().get();
        EditText text = (EditText) share.findViewById(R.id.shareEditText);
        assertEquals("Hey everyone, join me on Shout!", text.getText().toString());
        text.setText("Shout is here");
        final TextView status = (TextView) share.findViewById(R.id.shareStatusText);
        share.findViewById(R.id.shareSendButton).performClick();
        // The first send happens before any link: the status text reports the missing link and the
        // screen stays open.
        TestSupport.waitUntil(() -> status.getText().toString().equals("Your Twitter account is not linked. Connect it first."));
        assertFalse(share.isFinishing());

        // Once network 1 is linked, the same send button finishes the screen.
        link(1, "me_on_twitter");
        share.findViewById(R.id.shareSendButton).performClick();
        TestSupport.waitUntil(share::isFinishing);
        // sharedTo is keyed by entity id, so my id is fetched through the "me" profile first.
        String me = TestSupport.await((CompletionListener<ShoutEntity> cb) -> ShoutNetworking.getInstance().getProfile("me", cb)).entityID();
        List<String> shared = TestShoutApplication.server.sharedTo(me, "1");
        // Only the newest shared entry is checked, and only its ending, so anything the server
        // puts before the text doesn't matter.
        assertTrue(shared.get(shared.size() - 1).endsWith("Shout is here"));

        // A fresh dialog is opened for Google+; what starts is a chooser whose EXTRA_INTENT holds
        // the ACTION_SEND with the default text.
        openShareDialog(main, invite).clickOnItem(2);
        Intent chooser = waitForStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hey everyone, join me on Shout!", send.getStringExtra(Intent.EXTRA_TEXT));

        // Inviting a person by name through a network (SocialNetworkShareActivity with ENTITY_ID)
        Intent person = new Intent(RuntimeEnvironment.getApplication(), SocialNetworkShareActivity.class)
                .putExtra(SocialNetworkShareActivity.ENTITY_ID(), "5").putExtra(SocialNetworkShareActivity.SOCIAL_NETWORK_TYPE(), "2");
        // With ENTITY_ID "5" the prefilled text names that person; it is waited for because the
        // name appears only after the screen is set up.
        final SocialNetworkShareActivity invite5 = Robolectric.buildActivity(SocialNetworkShareActivity.class, person).setup().get();
        TestSupport.waitUntil(() -> ((EditText) invite5.findViewById(R.id.shareEditText)).getText().toString()
                .equals("Hey Marie Curie, join me on Shout!"));
    }

    /** CONNECT tapped on a slow network, then the main screen is left: the late answer throws nothing. */
    @Test
    public void connectAnswerAfterLeavingIsDropped() {
        TestSupport.signIn(5);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openInviteTab(controller.get());
        // The test passes only if thrownInBackground returns an empty list for a block, run inside
        // withCallsHeld, that taps CONNECT on the prompt and then pauses, stops and destroys the
        // main screen.
        assertEquals(Collections.emptyList(), TestSupport.thrownInBackground(() -> TestSupport.withCallsHeld(() -> {
            dialog(controller.get().getString(R.string.see_more_friends_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            controller.pause().stop().destroy();
        })));
    }

    /** From the invite prompt: connect a network, see it linked, detach it, close. */
    @Test
    public void connectionsFromInvitePrompt() {
        MainActivity main = mainScreen();
        ShoutLogin.getInstance(main, null); // made at the app's start (onboarding) in a real run
        openInviteTab(main);
        // The positive button of the "see more friends" prompt is what starts the connections
        // screen.
        dialog(main.getString(R.string.see_more_friends_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = waitForStarted();
        assertEquals(SocialNetworkConnectionsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SocialNetworkConnectionsActivity> controller =
                Robolectric.buildActivity(SocialNetworkConnectionsActivity.class, intent).setup();
        final SocialNetworkConnectionsActivity screen = controller.get();
        final View status = screen.findViewById(R.id.ImageViewInstagramStatus);
        // A visible connect button marks the loaded screen; a hidden status icon then means
        // Instagram is not linked yet.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.BtnConnectInstagram).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, status.getVisibility());

        screen.findViewById(R.id.BtnConnectInstagram).performClick();
        Intent auth = waitForStarted();
        assertEquals(SocialNetworkAuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        // Instagram is network 3 here: its sign-in page is sn/3/login and link(3, ...) links it.
        assertEquals(TestShoutApplication.server.baseUrl() + "sn/3/login", auth.getStringExtra("URL"));
        link(3, "me_on_instagram");
        // Pausing and resuming stands for coming back from the sign-in page; the status icon must
        // then show the link.
        controller.pause().resume();
        TestSupport.waitUntil(() -> status.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.BtnCloseInstagram).performClick();
        TestSupport.waitUntil(() -> status.getVisibility() != View.VISIBLE);

        // Continue finishes the screen without starting another, and afterwards the server reports
        // signup state 5.
        screen.findViewById(R.id.BtnContinue).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(Integer.valueOf(5), TestSupport.await((CompletionListener<Integer> cb) -> ShoutNetworking.getInstance().getSignupState(cb)));

        // A second screen from the same Intent checks that Back also just finishes.
        SocialNetworkConnectionsActivity again = Robolectric.buildActivity(SocialNetworkConnectionsActivity.class, intent).setup().get();
        again.findViewById(R.id.BtnBack).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Connections from the wheel's empty page. */
    @Test
    public void connectionsFromWheelEmptyPage() {
        TestSupport.signIn(5);
        EndorseActivity wheel = Robolectric.buildActivity(EndorseActivity.class).setup().get();
        // The connect button on the wheel's empty page opens the same connections screen.
        wheel.findViewById(R.id.endorse_no_content_connect_social_network).performClick();
        assertEquals(SocialNetworkConnectionsActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }
}
