/*
 * Composes shouts against the test server, once from the main screen with no recipient and once
 * with a recipient given in the Intent, and checks which entities' lists then hold them. Reloads
 * counts the ReloadShoutsEvents posted on the default EventBus while the test runs. send builds
 * the compose screen from an Intent, types the message and taps send; each new send builds a new
 * screen.
 */
package gd.shout.android.shoutapp.main;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.greenrobot.event.EventBus;
import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;
import gd.shout.android.shoutapp.event.ReloadShoutsEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Compose a shout from my profile (no recipients) and with a recipient preset; it shows in both lists. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /** Counts the ReloadShoutsEvents posted. */
    public static class Reloads {
        /**
         * public, with an onEvent method, so EventBus can deliver ReloadShoutsEvent to it.
         */
        public int count;

        public void onEvent(ReloadShoutsEvent event) {
            count++;
        }
    }

    private static boolean listHolds(String entityID, String message) {
        // Only the 10 newest posts of the entity are searched for the message.
        List<ShoutPost> posts = TestSupport.await(cb -> ShoutNetworking.getInstance().getPostsByEntityID(cb, entityID, 10));
        for (ShoutPost post : posts) {
            if (post.getMessage().equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static ComposeShoutActivity send(Intent intent, String message) {
        ComposeShoutActivity compose = Robolectric.buildActivity(ComposeShoutActivity.class, intent).setup().get();
        ((EditText) compose.findViewById(R.id.compose_message)).setText(message);
        compose.findViewById(R.id.compose_send).performClick();
        return compose;
    }

    @Test
    public void composeFromProfileAndToAPerson() {
        TestSupport.signIn(5);
        Reloads reloads = new Reloads();
        EventBus.getDefault().register(reloads);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gd_shout_compose_shout).performClick();
        Intent fromProfile = shadowOf(main).getNextStartedActivity();
        assertEquals(ComposeShoutActivity.class.getName(), fromProfile.getComponent().getClassName());
        // No ENTITY_IDS extra, so the screen shows "To: no one".
        assertNull(fromProfile.getStringArrayExtra(ComposeShoutActivity.ENTITY_IDS()));

        // An empty shout is not sent.
        ComposeShoutActivity compose = send(fromProfile, "  ");
        assertEquals("To: no one", ((TextView) compose.findViewById(R.id.compose_recipients)).getText().toString());
        TestSupport.settle();
        // After settle the blank shout's screen is still open, so nothing was sent.
        assertFalse(compose.isFinishing());

        // nanoTime keeps the message unique, so listHolds can't match a shout from an earlier run.
        String mine = "Just me " + System.nanoTime();
        ComposeShoutActivity sent = send(fromProfile, mine);
        TestSupport.waitUntil(sent::isFinishing);
        // Exactly one reload: the blank attempt posted none.
        assertEquals(1, reloads.count);
        assertTrue(listHolds("me", mine));

        // From the wheel: the recipient is preset.
        Intent toAda = new Intent(RuntimeEnvironment.getApplication(), ComposeShoutActivity.class)
                .putExtra(ComposeShoutActivity.ENTITY_IDS(), new String[]{"1"});
        ComposeShoutActivity compose2 = Robolectric.buildActivity(ComposeShoutActivity.class, toAda).setup().get();
        TextView recipients = compose2.findViewById(R.id.compose_recipients);
        // Id "1" is shown as its name only once it is loaded, hence the wait.
        TestSupport.waitUntil(() -> "To: Ada Lovelace".equals(recipients.getText().toString()));
        String toHer = "For Ada " + System.nanoTime();
        ((EditText) compose2.findViewById(R.id.compose_message)).setText(toHer);
        compose2.findViewById(R.id.compose_send).performClick();
        TestSupport.waitUntil(compose2::isFinishing);
        // A shout sent to someone shows both in the recipient's list and in my own.
        assertTrue(listHolds("1", toHer));
        assertTrue(listHolds("me", toHer));
    }
}
