/*
 * Robolectric tests drive EndorseActivity, the endorse wheel, against a signed-in session whose
 * people come from the RandomEntityManager queue and the test server behind ShoutNetworking. Each
 * test loads a queue with the EndorseTestSupport helpers (signInAndLoad, open, drag, release,
 * swipe, click), acts on the front card or its drawer, then reads back the stored endorsement, the
 * next front name, the started intent or the dialog shown. The queue, the ShoutGlobal values and
 * the server are singletons shared across activities. A test that empties or trims the queue
 * therefore first waits for refills asked for by wheels it already opened.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.RandomEntityManager;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;
import gd.shout.android.shoutapp.profile.FollowActivity;
import gd.shout.android.shoutapp.profile.ShoutsFeedView;
import gd.shout.android.shoutapp.settings.SocialNetworkConnectionsActivity;

import com.facebook.share.widget.AppInviteDialog;

import static gd.shout.android.shoutapp.endorsewheel.EndorseTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wheel, each case from the endorse tab (or a given person) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EndorseWheelTest {

    /**
     * Reads a TextView's current text by id as a plain String; a cast failure is thrown if the id
     * names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnARandomPersonWithTheTutorialOnceAndAnEmptyPageWhenNobodyIsLeft() {
        // The returned list is in the order the wheel deals people, so its first entry must be the
        // first front card.
        List<ShoutEntity> queue = signInAndLoad();
        EndorseActivity a = open(null);
        assertEquals(queue.get(0).name(), frontName(a));
        assertEquals("Funny?", frontTrait(a));
        Point screen = new Point();
        // The top layout must fill the screen minus the title bar, status bar and navigation bar:
        // a 1920-pixel-high screen with bars of 100, 50 and 120 gives 1650.
        a.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals(screen.y - a.findViewById(R.id.main_title_bar_layout).getHeight() - a.getStatusBarHeight()
                - a.getNavigationBarHeight(), a.findViewById(R.id.top_layout).getLayoutParams().height);
        assertEquals(View.VISIBLE, a.findViewById(R.id.endorse_tutorial_container).getVisibility());
        click(a, R.id.endorse_tutorial_got_it);
        // After "got it" the tutorial view is taken out of the hierarchy, not just hidden, so the
        // lookup returns null; a later wheel keeps it GONE, so the seen state outlives the
        // activity.
        assertNull(a.findViewById(R.id.endorse_tutorial_container));
        assertEquals(View.GONE, open(null).findViewById(R.id.endorse_tutorial_container).getVisibility());

        // The wheels above asked for refills: empty the queue once they have all come in.
        for (int size = -1; size != RandomEntityManager.getInstance().queue.size(); TestSupport.settle()) {
            size = RandomEntityManager.getInstance().queue.size();
        }
        RandomEntityManager.getInstance().queue.clear();
        // Built directly with no ENTITY_ID extra, so the wheel can draw only on the now empty
        // queue.
        EndorseActivity empty = Robolectric.buildActivity(EndorseActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.endorse_no_content).getVisibility());
        click(empty, R.id.endorse_no_content_connect_social_network);
        assertEquals(SocialNetworkConnectionsActivity.class.getName(), nextStarted(empty).getComponent().getClassName());
        assertEquals(4, ShoutGlobal.getSNAuthURLS().size());
    }

    @Test
    public void swipesAndButtonsEndorseTheTraitAndBringTheNextPerson() {
        List<ShoutEntity> q = signInAndLoad();
        EndorseActivity a = open(null);

        // An 80-pixel drag right shows the YES! overlay; releasing there stores +1 for the current
        // trait and deals the next person. Left gives -1.
        drag(a, 80);
        assertEquals("YES!", overlay(a));
        release(a, 80);
        assertEquals(1, myEndorsement(q.get(0).entityID(), "Funny"));
        assertEquals(q.get(1).name(), frontName(a));

        drag(a, -80);
        assertEquals("We've just met", overlay(a));
        release(a, -80);
        assertEquals(-1, myEndorsement(q.get(1).entityID(), "Funny"));
        assertEquals(q.get(2).name(), frontName(a));

        // A 30-pixel swipe stays under the commit distance: the card springs back to within half a
        // pixel of zero and nothing is stored.
        swipe(a, 30);
        assertEquals(q.get(2).name(), frontName(a));
        assertEquals(0f, front(a).getTranslationX(), 0.5f);
        assertEquals(0, myEndorsement(q.get(2).entityID(), "Funny"));

        // The plus and minus buttons act like full swipes, each stores a vote and deals a new
        // person, so q2 gets +1, q3 gets -1 and q4 comes to the front.
        click(a, R.id.plusButton);
        assertEquals(1, myEndorsement(q.get(2).entityID(), "Funny"));
        click(a, R.id.minusButton);
        assertEquals(-1, myEndorsement(q.get(3).entityID(), "Funny"));
        assertEquals(q.get(4).name(), frontName(a));
    }

    @Test
    public void theDrawerShowsTheWholeProfileAndEndorsesTraitByTrait() {
        signInAndLoad();
        ShoutEntity ada = profile("1");
        EndorseActivity a = open("1");
        // A swipe of zero distance counts as a tap and opens the card's drawer.
        swipe(a, 0); // a tap on the card
        assertEquals(View.VISIBLE, a.findViewById(R.id.drawer_layout).getVisibility());
        // The follow counts load after the drawer opens, so the check waits for their row to
        // appear before reading the texts.
        TestSupport.waitUntil(() -> a.findViewById(R.id.linearLayoutFollows).getVisibility() == View.VISIBLE);
        assertEquals(ada.numFollowingText() + " Following", text(a, R.id.numFollowingTextView));
        assertEquals(ada.numFollowersText() + " Followers", text(a, R.id.numFollowersTextView));
        assertEquals("1", ((ShoutsFeedView) a.findViewById(R.id.segmented_control_container_shout_feed_view)).entityID);

        // The info button shows a tooltip overlay; a tap on the overlay hides it as INVISIBLE, not
        // GONE.
        click(a, R.id.view_score_breakdown_bars_tooltip_info_top);
        View overlay = a.findViewById(R.id.endorse_tooltip);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        click(a, R.id.endorse_tooltip);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // In the drawer each answer moves to the next trait of the same person: Funny gets +1,
        // then Witty gets -1, and Ada stays at the front.
        click(a, R.id.top_check);
        assertEquals(1, myEndorsement("1", "Funny"));
        assertEquals("Witty?", frontTrait(a));
        click(a, R.id.top_minus);
        assertEquals(-1, myEndorsement("1", "Witty"));
        assertEquals("Ada Lovelace", frontName(a));

        click(a, R.id.numFollowersTextView);
        Intent followers = nextStarted(a);
        assertEquals(FollowActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals("1", followers.getStringExtra(FollowActivity.ENTITY_ID));
        // A tap on the followers count starts FollowActivity with this person's id and 1 as the
        // WHICH_TEXT_VIEW extra.
        assertEquals(1, followers.getIntExtra(FollowActivity.WHICH_TEXT_VIEW, -1));

        click(a, R.id.imageButtonGoUp);
        assertEquals(View.GONE, a.findViewById(R.id.drawer_layout).getVisibility());
    }

    @Test
    public void startWithEntityOpensTheWheelOnThatPersonButNotOnMe() {
        signInAndLoad();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startWithEntity starts EndorseActivity with the id under the "ENTITY_ID" extra, which
        // opening the wheel with that extra turns into that person's card.
        EndorseActivity.startWithEntity(from, "5");
        Intent intent = nextStarted(from);
        assertEquals(EndorseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Marie Curie", frontName(open(intent.getStringExtra("ENTITY_ID"))));

        // For the signed-in user's own id no activity is started, even after pending work has run.
        EndorseActivity.startWithEntity(from, profile("me").entityID());
        TestSupport.settle();
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void beforeTheGivenPersonHasLoadedTheWheelsButtonsAndASwipeUpDoNothing() throws Exception {
        TestSupport.signIn(5);
        // Person "8" waits in the queue so the wheel has someone to deal after the given person.
        RandomEntityManager.getInstance().queue.add(profile("8"));
        EndorseActivity a;
        // Holding the server's monitor delays its answers until the block ends, so every tap and
        // move below reaches the wheel before person "1" has loaded.
        synchronized (TestShoutApplication.server) { // the server answers only after the taps
            a = Robolectric.buildActivity(EndorseActivity.class, new Intent().putExtra("ENTITY_ID", "1")).setup().get();
            for (int id : new int[]{R.id.followButton, R.id.shoutButton, R.id.plusButton, R.id.minusButton,
                    R.id.imageButtonGoUp, R.id.topButtonRemovePerson}) {
                a.findViewById(id).performClick();
            }
            // Sends ACTION_MOVE at y 300 and then y 100, pausing 110 ms after each, so the motion
            // runs upward over time; the loop ends when y reaches -100.
            for (int y = 300; y > 0; y -= 200) { // a swipe up: two moves 110 ms apart
                long t = SystemClock.uptimeMillis();
                a.findViewById(R.id.endorse_scroll_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
                Thread.sleep(110);
            }
        }
        // Waits for the picture container to hold two child views before any check, so the asserts
        // run only after loading completes.
        TestSupport.waitUntil(() -> ((ViewGroup) a.findViewById(R.id.picture_container)).getChildCount() == 2);
        assertEquals("Ada Lovelace", frontName(a));
        // None of the early taps took effect: the drawer stayed shut, no remove dialog appeared
        // and nothing was started.
        assertEquals(View.GONE, a.findViewById(R.id.drawer_layout).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aRemovedPersonIsNotOfferedAgainAndTheQueueHoldsEachPersonOnce() {
        signInAndLoad();
        List<String> keep = Arrays.asList("2", "3", "4", "6", "7", "8");
        // Every random contact outside the six kept ids is marked ignored on the server, so a
        // reloaded queue can draw only on those six.
        for (String id : TestSupport.<List<String>>await(cb -> ShoutNetworking.getInstance().getRandomContacts(1000, cb))) {
            if (!keep.contains(id)) {
                ShoutNetworking.getInstance().putIgnore(id);
            }
        }
        TestSupport.settle();
        RandomEntityManager.getInstance().queue.clear();
        RandomEntityManager.getInstance().loadQueue();
        // At least five of the six must be queued before the wheel opens, so three removals still
        // leave people to deal.
        TestSupport.waitUntil(() -> RandomEntityManager.getInstance().queue.size() >= 5);
        EndorseActivity a = open(null);
        List<String> removed = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            removed.add(frontName(a));
            click(a, R.id.topButtonRemovePerson);
            // Item 0 of the remove dialog is the option that removes the person; the animations
            // and pending work are then run so the next card is at the front.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            runAnimations();
            TestSupport.settle();
            assertFalse(removed.contains(frontName(a)));
        }
        List<ShoutEntity> queue = new ArrayList<>(RandomEntityManager.getInstance().queue);
        // Equal list and set sizes mean no person appears twice in the queue, and the loop below
        // checks that no removed person waits in it again.
        assertEquals(queue.size(), new HashSet<>(queue).size());
        for (ShoutEntity waiting : queue) {
            assertFalse(removed.contains(waiting.name()));
        }
    }

    @Test
    public void followRemoveInviteAndShoutToThePerson() {
        signInAndLoad();
        EndorseActivity a = open("1");
        View follow = a.findViewById(R.id.followButton);
        assertFalse(follow.isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.inviteButton).getVisibility());
        click(a, R.id.followButton);
        // Following completes through the server, so the test waits for the button to turn
        // selected and then checks the stored profile.
        TestSupport.waitUntil(follow::isSelected);
        assertTrue(profile("1").following());

        click(a, R.id.shoutButton);
        Intent shout = nextStarted(a);
        assertEquals(ComposeShoutActivity.class.getName(), shout.getComponent().getClassName());
        // The shout composer receives exactly this one person's id in its ENTITY_IDS array.
        assertArrayEquals(new String[]{"1"}, shout.getStringArrayExtra(ComposeShoutActivity.ENTITY_IDS()));

        click(a, R.id.topButtonRemovePerson);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The remove dialog offers three choices; item 0 removes Ada from the wheel and from the
        // server's random contacts, as the 100-contact fetch shows.
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(0);
        runAnimations();
        assertFalse("Ada Lovelace".equals(frontName(a)));
        List<String> endorsable = TestSupport.await(cb -> ShoutNetworking.getInstance().getRandomContacts(100, cb));
        assertFalse(endorsable.contains("1"));

        EndorseActivity marie = open("5");
        // The invite button shows for person 5 but is GONE for Ada, so the wheel toggles it per
        // person.
        assertEquals(View.VISIBLE, marie.findViewById(R.id.inviteButton).getVisibility());
        Object before = AppInviteDialog.getLastShownContent();
        click(marie, R.id.inviteButton);
        // assertNotSame compares references, so the invite click must have shown new content, and
        // that content carries the app link.
        assertNotSame(before, AppInviteDialog.getLastShownContent());
        assertEquals(ShoutGlobal.APP_LINK_URL, AppInviteDialog.getLastShownContent().getApplinkUrl());
    }
}
