/*
 * Checks EndorsementSelectionsActivity and LinkTwitterAccountActivity against the test server. For
 * the first screen it covers the order of the rows and flipping a row, and the follow, shout and
 * invite controls and its empty message. It also shows that follow and shout taps made before the
 * person has loaded do nothing. For the second it covers searching as you type and confirming a
 * link. Holding the TestShoutApplication.server monitor delays server answers until after the
 * taps. ScoreListener records the PollUserScoreEvent that a confirmed link posts.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.TwitterSearchResult;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;
import gd.shout.android.shoutapp.endorsewheel.endorseeachother.EndorseEachOtherActivity;
import gd.shout.android.shoutapp.endorsewheel.endorsementselections.EndorsementSelectionItem;
import gd.shout.android.shoutapp.endorsewheel.endorsementselections.EndorsementSelectionsActivity;
import gd.shout.android.shoutapp.event.PollUserScoreEvent;

import static gd.shout.android.shoutapp.endorsewheel.EndorseTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My endorsements of a person, and linking a Twitter account to a person. */
@RunWith(RobolectricTestRunner.class)
public class EndorseScreensTest {

    public static class ScoreListener {
        /**
         * Volatile, because a bus handler sets it while waitUntil reads it.
         */
        volatile boolean heard;

        public void onEvent(PollUserScoreEvent event) {
            heard = true;
        }
    }

    private static EndorsementSelectionsActivity selections(String entityId) {
        Intent intent = new Intent().putExtra(EndorsementSelectionsActivity.ENTITY_ID_TAG, entityId);
        return Robolectric.buildActivity(EndorsementSelectionsActivity.class, intent).setup().get();
    }

    @Test
    public void myEndorsementsPositiveFirstFlipOnATapWithFollowShoutAndInvite() {
        TestSupport.signIn(5);
        // The person is followed and has two yeses and one no before the screen opens.
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().follow("1", cb)));
        endorse("1", 1, Arrays.asList("Smart", "Brave"));
        endorse("1", -1, Collections.singletonList("Funny"));

        EndorsementSelectionsActivity a = selections("1");
        ListView list = a.findViewById(R.id.listview_endorsement_selections);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String[] order = new String[3];
        for (int i = 0; i < 3; i++) {
            order[i] = ((EndorsementSelectionItem) list.getAdapter().getItem(i)).getTrait();
        }
        // Yeses come before noes, with Brave listed ahead of Smart.
        assertArrayEquals(new String[]{"Brave", "Smart", "Funny"}, order);

        View smart = list.getAdapter().getView(1, null, list);
        // The skip button stays hidden until the row's plus is tapped; tapping plus on a yes shows
        // it and flips the endorsement to -1.
        assertEquals(View.INVISIBLE, smart.findViewById(R.id.imageButtonSkip).getVisibility());
        smart.findViewById(R.id.imagebutton_plus).performClick();
        assertEquals(View.VISIBLE, smart.findViewById(R.id.imageButtonSkip).getVisibility());
        // Skip on the Funny row, which was a no, leaves it at 1 on the server.
        list.getAdapter().getView(2, null, list).findViewById(R.id.imageButtonSkip).performClick();
        TestSupport.waitUntil(() -> myEndorsement("1", "Smart") == -1 && myEndorsement("1", "Funny") == 1);

        TestSupport.waitUntil(() -> "Ada Lovelace".equals(((TextView) a.findViewById(R.id.textview_shoutee_name)).getText().toString()));
        // The invite button is hidden for this person.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imagebutton_invite_shoutee).getVisibility());
        View follow = a.findViewById(R.id.imagebutton_shoutee_follow);
        // Selected because the person is followed; tapping it unfollows on the server.
        assertTrue(follow.isSelected());
        click(a, R.id.imagebutton_shoutee_follow);
        TestSupport.waitUntil(() -> !profile("1").following());
        click(a, R.id.imagebutton_shout_to);
        assertArrayEquals(new String[]{"1"}, nextStarted(a).getStringArrayExtra(ComposeShoutActivity.ENTITY_IDS()));

        EndorsementSelectionsActivity none = selections("8");
        TestSupport.waitUntil(() -> ((TextView) none.findViewById(R.id.textview_no_endorsements_message)).getText().toString()
                .startsWith("You have not endorsed Carl Sagan"));
        // With no endorsements, the list is hidden and the message names the person.
        assertEquals(View.INVISIBLE, none.findViewById(R.id.listview_endorsement_selections).getVisibility());
    }

    @Test
    public void followAndShoutTapsBeforeThePersonHasLoadedAreIgnored() {
        TestSupport.signIn(5);
        Intent intent = new Intent().putExtra("ENTITY_ID", "1").putExtra("TRAIT", "Smart").putExtra("TRAITTYPE", "GREATMINDS");
        EndorseEachOtherActivity each;
        EndorsementSelectionsActivity mine;
        // The server answers only after the monitor is released, so every tap inside this block
        // comes before the person has loaded.
        synchronized (TestShoutApplication.server) { // the server answers only after the taps
            each = Robolectric.buildActivity(EndorseEachOtherActivity.class, intent).setup().get();
            each.findViewById(R.id.endorse_each_other_follow_button).performClick();
            mine = selections("2");
            mine.findViewById(R.id.imagebutton_shoutee_follow).performClick();
            mine.findViewById(R.id.imagebutton_shout_to).performClick();
        }
        // The early shout tap did not finish the screen.
        assertFalse(mine.isFinishing());
        TestSupport.waitUntil(() -> each.findViewById(R.id.endorse_each_other_shout_button).isShown()
                && "Grace Hopper".equals(((TextView) mine.findViewById(R.id.textview_shoutee_name)).getText().toString()));
        // The same taps, once the person has loaded, follow on the server.
        click(each, R.id.endorse_each_other_follow_button);
        click(mine, R.id.imagebutton_shoutee_follow);
        TestSupport.waitUntil(() -> profile("1").following() && profile("2").following());
    }

    @Test
    public void searchAsYouTypeThenConfirmLinksTheTwitterAccount() {
        TestSupport.signIn(5);
        ScoreListener listener = new ScoreListener();
        EventBus.getDefault().register(listener);
        Intent intent = new Intent().putExtra("USER_NAME", "Marie Curie").putExtra("ENTITY_ID", "5");
        LinkTwitterAccountActivity a = Robolectric.buildActivity(LinkTwitterAccountActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview_traits);
        // The first search uses the passed user name and finds one account.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("marie_curie", ((TwitterSearchResult) list.getAdapter().getItem(0)).getScreenName());

        ((EditText) a.findViewById(R.id.editer_search_box)).setText("tesla");
        TestSupport.waitUntil(() -> "nikola_tesla".equals(((TwitterSearchResult) list.getAdapter().getItem(0)).getScreenName()));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("nikola_tesla", ((TextView) row.findViewById(R.id.statement)).getText().toString());

        list.performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the screen and posts PollUserScoreEvent.
        TestSupport.waitUntil(() -> a.isFinishing() && listener.heard);
        // The linked account's screen name is stored as social network datum "1" on the person.
        assertEquals("nikola_tesla", profile("5").getSocialNetworkDatum("1").get().entityID());
    }
}
