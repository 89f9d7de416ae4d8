/*
 * Robolectric tests of the my-profile tab inside MainActivity's main fragment. The main test first
 * sets up the account on the server: a name, a handle made unique by nanoTime, one follow and one
 * shout. It then opens the activity and checks the header texts, the list of my shouts, the
 * one-time prompt, and the dialog shown when a refresh runs with no session. The other tests
 * detach and reattach the tab, destroy the activity while server answers are held back, and open
 * the screen with no session. They pass when the tab keeps updating or nothing is thrown.
 */
package gd.shout.android.shoutapp.profile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.MainFragment;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.feed.ShoutPostView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile tab (picture, name, handle, counts, first-use prompt, my shouts, pull to refresh). */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTabTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MyProfileFragment profileTab(MainActivity activity) {
        // The tab is a child fragment of the main fragment, so it is found through the main
        // fragment's tag and then the tab's container id.
        return (MyProfileFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.toString())
                .getChildFragmentManager().findFragmentById(R.id.fragmentMyProfile);
    }

    @Test
    public void myProfileTabShowsMeAndMyShouts() {
        TestSupport.signIn(5);
        // A unique handle avoids clashing with handles saved by other runs.
        String handle = "pat" + System.nanoTime();
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().saveMyProfile("Pat Doe", handle, null, null, cb)));
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().follow("1", cb)));
        assertNotNull(TestSupport.<ShoutPost>await(cb -> ShoutNetworking.getInstance().postShout("Hello from my profile",
                Collections.<String>emptyList(), cb)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the profile load has filled in the name; the other header texts are read
        // after that.
        TestSupport.waitUntil(() -> "Pat Doe".equals(text(activity, R.id.gd_shout_profileContactName)));
        assertEquals("@" + handle, text(activity, R.id.gd_shout_profileShoutHandle));
        // The counts come from the server: the one follow made above, and no one follows a freshly
        // signed-in account.
        assertEquals("1 Following", text(activity, R.id.gd_shout_numFollowing));
        assertEquals("0 Followers", text(activity, R.id.gd_shout_numFollowers));

        // My shouts under the header.
        ProfileListView list = activity.findViewById(R.id.gd_shout_profilelistview);
        // Two items, with the shout at index 1 after the header.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(1) instanceof ShoutPostView);

        // First use: the prompt shows, and its button closes it.
        View prompt = activity.findViewById(R.id.gd_shout_promptLayout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        activity.findViewById(R.id.gd_shout_promptLayoutButton).performClick();
        assertEquals(View.GONE, prompt.getVisibility());

        // Pull to refresh without a session: "User not found".
        MyProfileFragment fragment = profileTab(activity);
        // With the cookies gone, the refresh cannot find the session user and must show "User not
        // found".
        ShoutNetworking.getInstance().cookieStore.removeAll();
        fragment.onRefresh();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User not found", shadowOf(dialog).getMessage().toString());

        // The prompt shows once only.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity keeps the prompt hidden after settling, so the dismissal was
        // remembered beyond the first activity.
        TestSupport.settle();
        assertEquals(View.GONE, again.findViewById(R.id.gd_shout_promptLayout).getVisibility());
    }

    /** The tab detached and attached (as a pager or back stack does): it still follows my follows. */
    @Test
    public void tabViewMadeAgainStillRefreshes() {
        TestSupport.signIn(5);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A separate MyProfileFragment is added to the main container so its view can be torn down
        // and rebuilt on its own.
        MyProfileFragment tab = new MyProfileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainerMainFragment, tab).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        TestSupport.detachAndAttach(activity.getSupportFragmentManager(), tab);
        // Following through the entity rather than a networking call; the rebuilt view must still
        // show the new count, so the tab's link to follow changes has to survive the detach and
        // attach.
        new ShoutEntity("1").follow();
        TestSupport.waitUntil(() -> "1 Following".equals(
                ((TextView) tab.getView().findViewById(R.id.gd_shout_numFollowing)).getText().toString()));
    }

    /** Slow network: the user leaves before my profile and a pull to refresh answer; the answers throw nothing. */
    @Test
    public void answersAfterLeavingAreDropped() {
        TestSupport.signIn(5);
        // withCallsHeld holds back server answers while the activity is built, refreshed and
        // destroyed, so the answers arrive after it is gone. Any exception thrown in the
        // background would show up in the list.
        assertEquals(Collections.emptyList(), TestSupport.thrownInBackground(() -> TestSupport.withCallsHeld(() -> {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            profileTab(main.get()).onRefresh();
            main.pause().stop().destroy();
        })));
    }

    /** The main screen opened once the server has ended my session: the tab has no one to show, and nothing throws. */
    @Test
    public void tabWithoutASession() {
        TestSupport.signIn(5);
        ShoutNetworking.getInstance().cookieStore.removeAll();
        // Only the absence of background exceptions is checked here; the tab's content is not.
        assertEquals(Collections.emptyList(), TestSupport.thrownInBackground(
                () -> Robolectric.buildActivity(MainActivity.class).setup()));
    }
}
