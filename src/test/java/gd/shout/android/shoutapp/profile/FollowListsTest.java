/*
 * Robolectric tests of FollowActivity's following and followers lists. open starts the activity
 * for an entity id and a list index; the tests read the following list for index 0 and the
 * followers list for index 1. row finds a row by the person's name and builds its view from the
 * adapter, and myFollowing counts the session's follows on the server. The tests poll with
 * waitUntil because the lists and the follow changes complete in the background.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The following and followers lists, with follow / unfollow, invite and a row opening the wheel. */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    private static FollowActivity open(String entityId, int tab) {
        Intent intent = new Intent().putExtra(FollowActivity.ENTITY_ID, entityId).putExtra(FollowActivity.WHICH_TEXT_VIEW, tab);
        return Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
    }

    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((ShoutEntity) adapter.getItem(i)).name())) {
                // With no recycled view passed in, getView builds a fresh row bound to that item,
                // so clicks on it act for that person.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int myFollowing() {
        return TestSupport.<List<ShoutEntity>>await(cb -> ShoutNetworking.getInstance().getFollowing("me", cb)).size();
    }

    @Test
    public void myFollowingListFollowsUnfollowsInvitesAndOpensTheWheel() {
        TestSupport.signIn(5);
        // Following persons 1 and 5 gives the list two rows; the test expects Ada Lovelace to be a
        // member and Marie Curie not to be.
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().follow("1", cb)));
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().follow("5", cb)));

        FollowActivity activity = open("me", 0);
        ListView following = activity.findViewById(R.id.gd_shout_followListViewFollowing);
        // The adapter may not be set yet when the activity opens, so the test waits for both the
        // adapter and its two rows.
        TestSupport.waitUntil(() -> following.getAdapter() != null && following.getAdapter().getCount() == 2);

        View ada = row(following, "Ada Lovelace");
        assertEquals("@ada", ((TextView) ada.findViewById(R.id.gd_shout_profileFollowRowUserTextView)).getText().toString());
        // A member's row hides the invite button.
        assertEquals(View.INVISIBLE, ada.findViewById(R.id.gd_shout_profileInviteButton).getVisibility());
        // Not a member: the invite button shows.
        assertEquals(View.VISIBLE, row(following, "Marie Curie").findViewById(R.id.gd_shout_profileInviteButton).getVisibility());

        View follow = ada.findViewById(R.id.gd_shout_profileFollowButton);
        // The button is selected for someone already followed. The first click unfollows (2 to 1
        // on the server) and the second follows again (back to 2).
        assertTrue(follow.isSelected());
        follow.performClick();
        TestSupport.waitUntil(() -> myFollowing() == 1);
        follow.performClick();
        TestSupport.waitUntil(() -> myFollowing() == 2);

        // Tapping the row itself opens the endorse wheel for that person's id, "1".
        ada.performClick();
        // peek waits without consuming the intent, which getNextStartedActivity then takes.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndorseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("ENTITY_ID"));
    }

    @Test
    public void aPersonsFollowersListShowsTheirFollowers() {
        TestSupport.signIn(5);
        FollowActivity activity = open("1", 1);
        ListView followers = activity.findViewById(R.id.gd_shout_followListViewFollowers);
        // Seed data: Grace and Alan follow Ada.
        TestSupport.waitUntil(() -> followers.getAdapter() != null && followers.getAdapter().getCount() == 2);
        row(followers, "Grace Hopper");
        row(followers, "Alan Turing");
    }

    /** The current user can't be loaded (the session has ended): a person's lists still open without a crash. */
    @Test
    public void listsOpenWhenTheCurrentUserCannotBeLoaded() {
        TestSupport.signIn(5);
        // Clearing the cookies ends the session on the client, so loading the current user fails.
        ShoutNetworking.getInstance().cookieStore.removeAll();
        // An empty list from thrownInBackground is the pass condition: nothing was thrown while
        // the activity opened.
        assertEquals(Collections.emptyList(), TestSupport.thrownInBackground(() -> open("1", 1)));
    }
}
