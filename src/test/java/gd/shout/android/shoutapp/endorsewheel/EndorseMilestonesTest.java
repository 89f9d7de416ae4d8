/*
 * Drives EndorseActivity with EndorseTestSupport's gestures and checks which milestone screen a
 * swipe or tap starts. EndorseEachOtherActivity opens for a trait the person picked for
 * themselves, EndorsedFiveTimesActivity for a fifth yes to a non-member, and EndorseShareActivity
 * on swipe-count milestones. Setup first endorses the traits ahead of a chosen one on the server,
 * so the wheel opens at that trait. started scans the intents an activity has started and skips
 * other screens. Each milestone screen is then built from the captured intent, and its buttons are
 * clicked to check what they start or change.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;
import gd.shout.android.shoutapp.endorsewheel.endorsedfivetimes.EndorsedFiveTimesActivity;
import gd.shout.android.shoutapp.endorsewheel.endorseeachother.EndorseEachOtherActivity;
import gd.shout.android.shoutapp.endorsewheel.endorsementselections.EndorsementSelectionsActivity;
import gd.shout.android.shoutapp.event.EndorseEvent;

import com.facebook.share.widget.AppInviteDialog;

import static gd.shout.android.shoutapp.endorsewheel.EndorseTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The milestone screens a positive endorsement or a swipe count can open, and the counters they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EndorseMilestonesTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The traits ahead of the given one in the global list; endorsing them all makes the wheel
     * open at that trait. For "Team Player" this gives Funny, Witty, Happy and Optimistic. A trait
     * not in the list gives an index of -1, and subList then throws.
     */
    private static List<String> traitsBefore(String trait) {
        List<String> all = ShoutGlobal.getTraitList();
        return all.subList(0, all.indexOf(trait));
    }

    @Test
    public void endorsingATraitThePersonPickedForThemselvesOpensEndorseEachOther() {
        signInAndLoad();
        // Each earlier trait gets a -1, so Smart is the next trait the wheel asks about.
        endorse("1", -1, traitsBefore("Smart")); // Ada picked Smart for herself
        EndorseActivity wheel = open("1");
        assertEquals("Smart?", frontTrait(wheel));
        // 80 px is more than a fifth of the 320 px screen (64 px), so the drag commits as a yes.
        swipe(wheel, 80);
        Intent intent = started(wheel, EndorseEachOtherActivity.class);
        assertEquals("GREATMINDS", intent.getStringExtra("TRAITTYPE"));
        assertEquals("Smart", intent.getStringExtra("TRAIT"));

        EndorseEachOtherActivity a = Robolectric.buildActivity(EndorseEachOtherActivity.class, intent).setup().get();
        assertEquals("\"Great minds think alike.\"", text(a, R.id.endorse_each_other_text_view));
        assertEquals("You both endorsed each other for being Smart.", text(a, R.id.endorse_each_other_trait_text_view));
        assertNotNull(a.findViewById(R.id.endorse_each_other_great_minds_mine));
        assertNotNull(a.findViewById(R.id.endorse_each_other_great_minds_theirs));
        // The shout button appears only once the person has loaded, so the test waits before
        // clicking.
        TestSupport.waitUntil(() -> a.findViewById(R.id.endorse_each_other_shout_button).isShown());
        click(a, R.id.endorse_each_other_follow_button);
        TestSupport.waitUntil(() -> profile("1").following());
        click(a, R.id.endorse_each_other_shout_button);
        assertArrayEquals(new String[]{"1"}, nextStarted(a).getStringArrayExtra(ComposeShoutActivity.ENTITY_IDS()));
        click(a, R.id.endorse_each_other_close_button);
        assertTrue(a.isFinishing());
    }

    /** Counts the endorsements the server took (the entity posts an EndorseEvent for each). */
    public static class EndorseCounter {
        /**
         * Atomic, because waitUntil reads the count while bus handlers add to it.
         */
        final AtomicInteger count = new AtomicInteger();

        public void onEvent(EndorseEvent event) {
            count.incrementAndGet();
        }
    }

    @Test
    public void oneTapOnPlusOrMinusSendsOneEndorsementAndOpensEndorseEachOtherOnce() {
        signInAndLoad();
        endorse("1", -1, traitsBefore("Smart"));
        EndorseCounter endorsements = new EndorseCounter();
        EventBus.getDefault().register(endorsements);
        EndorseActivity wheel = open("1");
        click(wheel, R.id.plusButton);
        TestSupport.waitUntil(() -> endorsements.count.get() >= 1);
        // started consumes the intent it finds, so a second look returns null unless another
        // screen was started.
        assertNotNull(started(wheel, EndorseEachOtherActivity.class));
        assertNull(started(wheel, EndorseEachOtherActivity.class));
        assertEquals(1, endorsements.count.get());
        click(wheel, R.id.minusButton);
        TestSupport.waitUntil(() -> endorsements.count.get() >= 2);
        // Settles and checks again, so that a late extra endorsement from the minus tap would show
        // up.
        TestSupport.settle();
        assertEquals(2, endorsements.count.get());
    }

    @Test
    public void theFifthYesForANonMemberOpensItsScreenWhichLeadsToInviteTwitterAndSelections() {
        signInAndLoad();
        // Four yeses before Team Player, so the swipe on Team Player makes the fifth.
        endorse("5", 1, traitsBefore("Team Player"));
        EndorseActivity wheel = open("5");
        swipe(wheel, 80);
        Intent intent = started(wheel, EndorsedFiveTimesActivity.class);
        assertEquals("Marie Curie", intent.getStringExtra("username"));
        // The intent lists all five traits in the order they were endorsed.
        assertArrayEquals(new String[]{"Funny", "Witty", "Happy", "Optimistic", "Team Player"}, intent.getStringArrayExtra("traits"));
        assertEquals(profile("5").profilePicURL(), intent.getStringExtra("pic_url"));

        EndorsedFiveTimesActivity a = Robolectric.buildActivity(EndorsedFiveTimesActivity.class, intent).setup().get();
        assertEquals("You endorsed Marie Curie five times!", text(a, R.id.endorsed_five_times_title));
        assertEquals("Funny\nWitty\nHappy\nOptimistic\nTeam Player", text(a, R.id.endorsed_five_times_traits));
        Object before = AppInviteDialog.getLastShownContent();
        click(a, R.id.endorsed_five_times_invite);
        // The invite button shows a new dialog content, compared by identity against the one shown
        // before.
        assertNotSame(before, AppInviteDialog.getLastShownContent());
        click(a, R.id.endorsed_five_times_link_twitter);
        Intent twitter = nextStarted(a);
        assertEquals(LinkTwitterAccountActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals("Marie Curie", twitter.getStringExtra("USER_NAME"));
        assertEquals("5", twitter.getStringExtra("ENTITY_ID"));
        click(a, R.id.endorsed_five_times_selections);
        Intent selections = nextStarted(a);
        assertEquals(EndorsementSelectionsActivity.class.getName(), selections.getComponent().getClassName());
        assertEquals("5", selections.getStringExtra("ENTITY_ID"));
    }

    @Test
    public void afterATwitterLinkFromTheDrawersFifthYesTheWheelShowsTheNewScore() {
        signInAndLoad();
        endorse("5", 1, traitsBefore("Team Player"));
        EndorseActivity wheel = open("5");
        swipe(wheel, 0); // opens the drawer
        // The drawer's check endorses the front trait, which here is the fifth yes.
        click(wheel, R.id.top_check);
        Intent fiveTimes = started(wheel, EndorsedFiveTimesActivity.class);
        int before = profile("5").shoutScore();

        EndorsedFiveTimesActivity five = Robolectric.buildActivity(EndorsedFiveTimesActivity.class, fiveTimes).setup().get();
        click(five, R.id.endorsed_five_times_link_twitter);
        LinkTwitterAccountActivity link = Robolectric.buildActivity(LinkTwitterAccountActivity.class, nextStarted(five)).setup().get();
        ListView list = link.findViewById(R.id.listview_traits);
        // The search for the name finds a single account; clicking it and confirming links that
        // account.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The link raises the person's score on the server; the card and the breakdown then both
        // have to show the new value.
        TestSupport.waitUntil(() -> profile("5").shoutScore() > before);
        String after = String.valueOf(profile("5").shoutScore());
        // The score is the third child of the front card.
        TextView cardScore = (TextView) ((ViewGroup) front(wheel)).getChildAt(2);
        TestSupport.waitUntil(() -> after.equals(cardScore.getText().toString()));
        TestSupport.waitUntil(() -> after.equals(text(wheel, R.id.view_score_breakdown_shout_score)));
    }

    @Test
    public void theHundredthSwipeAsksToShareTheApp() {
        signInAndLoad();
        EndorseActivity wheel = open("8");
        // Set so that the next swipe is the hundredth.
        wheel.swipeCounter = 99;
        swipe(wheel, 80);
        Intent intent = started(wheel, EndorseShareActivity.class);
        assertNotNull(intent);

        EndorseShareActivity a = Robolectric.buildActivity(EndorseShareActivity.class, intent).setup().get();
        click(a, R.id.endorse_share_button);
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hey everyone, join me on Shout!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fiveTimesOnlyAtExactlyFiveForNonMembersAndShareOnlyEveryTwentiethSwipeWhileFewAreLeft() {
        TestSupport.signIn(5);
        TestSupport.signIn(5);
        signInAndLoad(); // two more accounts to endorse: at least ten people are left
        // A member gets four yeses, so the swipe below is a fifth yes but must not open the
        // five-times screen.
        endorse("1", 1, traitsBefore("Team Player")); // a member
        // Five yeses come before Confident, so the swipe below is a sixth yes, and the screen
        // opens only at exactly five.
        endorse("5", 1, traitsBefore("Confident")); // five already
        EndorseActivity member = open("1");
        swipe(member, 80);
        assertNull(started(member, EndorsedFiveTimesActivity.class));
        EndorseActivity sixth = open("5");
        swipe(sixth, 80);
        assertNull(started(sixth, EndorsedFiveTimesActivity.class));

        // With ten or more people left, the twentieth swipe does not ask to share.
        assertTrue(TestSupport.<Integer>await(cb -> ShoutNetworking.getInstance().getEndorsableContactCount(cb)) >= 10);
        // 19 makes the next swipe the twentieth.
        sixth.swipeCounter = 19;
        swipe(sixth, 80);
        assertNull(started(sixth, EndorseShareActivity.class));

        // Over 100 people (a whole suite's accounts) need more than one round to leave three.
        for (List<String> people; (people = TestSupport.await(cb -> ShoutNetworking.getInstance().getRandomContacts(100, cb))).size() > 3; ) {
            for (String id : people.subList(0, people.size() - 3)) {
                ShoutNetworking.getInstance().putIgnore(id);
            }
        }
        // From 18 the first swipe makes 19, with no share; the second makes 20, which shares now
        // that few are left.
        sixth.swipeCounter = 18;
        swipe(sixth, 80);
        assertNull(started(sixth, EndorseShareActivity.class));
        swipe(sixth, 80);
        assertNotNull(started(sixth, EndorseShareActivity.class));
    }
}
