/*
 * Checks ShoutEntity against the test server reached through ServerRulesTest's helpers. Follow,
 * unfollow and endorse change the local entity at once, and the matching FollowEvent or
 * EndorseEvent arrives later on the default EventBus, where the Events collector picks it up. The
 * tests poll with TestSupport.waitUntil for those events. They fetch a fresh copy with profile to
 * confirm what the server stored. The last test endorses every trait in the list and checks that
 * the server stops offering a person once all traits are done or once the person is ignored.
 */
package gd.shout.android.shoutapp.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.exceptions.NoRemainingTraitsException;
import gd.shout.android.shoutapp.event.EndorseEvent;
import gd.shout.android.shoutapp.event.FollowEvent;

import static gd.shout.android.shoutapp.api.ServerRulesTest.net;
import static gd.shout.android.shoutapp.api.ServerRulesTest.newAccount;
import static gd.shout.android.shoutapp.api.ServerRulesTest.profile;
import static gd.shout.android.shoutapp.api.ServerRulesTest.trait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** ShoutEntity's rules: follow and endorse tell the server and post their events; the traits left to endorse. */
@RunWith(RobolectricTestRunner.class)
public class ShoutEntityTest {

    /** Collects the events ShoutEntity posts. */
    public static class Events {
        /**
         * A concurrent list, because waitUntil reads its size while the bus adds events.
         */
        public final List<Object> seen = new CopyOnWriteArrayList<>();

        /**
         * The bus picks handlers named onEvent by their parameter type, so each event class needs
         * its own overload.
         */
        public void onEvent(FollowEvent e) {
            seen.add(e);
        }

        public void onEvent(EndorseEvent e) {
            seen.add(e);
        }
    }

    /**
     * Registered before the action under test, so the first event is not missed.
     */
    private static Events events() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    @Test
    public void followAndUnfollowTellTheServerThenPostFollowEvent() {
        newAccount();
        Events events = events();
        ShoutEntity ada = profile("1");
        // following() turns true right after follow(), before the event arrives; the local state
        // changes first.
        ada.follow();
        assertTrue(ada.following());
        TestSupport.waitUntil(() -> events.seen.size() == 1);
        FollowEvent followed = (FollowEvent) events.seen.get(0);
        assertEquals("1", followed.getEntityId());
        assertTrue(followed.isFollowing());
        // A freshly fetched profile shows that the server recorded the follow.
        assertTrue(profile("1").following());

        ada.unfollow();
        assertFalse(ada.following());
        TestSupport.waitUntil(() -> events.seen.size() == 2);
        assertFalse(((FollowEvent) events.seen.get(1)).isFollowing());
        assertFalse(profile("1").following());
    }

    @Test
    public void endorseRecordsAtOnceThenTakesTheServersCountAndPostsEndorseEvent() {
        // The later account is the one acting, as the endorsers check against me shows.
        String other = newAccount();
        String me = newAccount();
        Events events = events();
        ShoutEntity e = profile(other);
        int before = e.shoutScore();
        e.endorse("Funny", 1);
        // The endorsement shows in myEndorsements at once, before the server answers.
        assertEquals(Arrays.asList(Endorsement.apply("Funny", 1)), e.myEndorsements());
        TestSupport.waitUntil(() -> events.seen.size() == 1);
        assertEquals(other, ((EndorseEvent) events.seen.get(0)).getEntityId());
        assertTrue(trait(e, "Funny").endorsers().contains(me));
        // The score rises only after the server's count has been taken into the entity.
        assertTrue(e.shoutScore() > before);

        // Turned down: replaced, not added.
        e.endorse("Funny", -1);
        // A second endorse of the same trait replaces the first, so the list still has one entry.
        assertEquals(Arrays.asList(Endorsement.apply("Funny", -1)), e.myEndorsements());
        // A -1 leaves no Funny trait on the entity once the second event has arrived.
        TestSupport.waitUntil(() -> events.seen.size() == 2 && trait(e, "Funny") == null);
    }

    @Test
    public void traitsLeftToEndorseRunOutOnBothSides() throws Exception {
        // With no trait list loaded, an entity has nothing to endorse.
        ShoutGlobal.setTraitList(null);
        ShoutEntity nobody = new ShoutEntity("x");
        assertFalse(nobody.hasEndorsableTraits());

        String other = newAccount();
        String me = newAccount();
        List<String> traits = TestSupport.await(cb -> net().getTraitList(cb));
        ShoutGlobal.setTraitList(traits);
        int endorsable = TestSupport.await(cb -> net().getEndorsableContactCount(cb));
        // The large count is meant to return every person on offer, so contains can be checked.
        List<String> offered = TestSupport.await(cb -> net().getRandomContacts(10000, cb));
        assertTrue(offered.contains(other));
        // Your own account is never offered to you.
        assertFalse(offered.contains(me));

        ShoutEntity e = profile(other);
        // A -1 also uses up a trait, so getTrait moves on to the second one.
        e.endorse(traits.get(0), -1);
        assertEquals(traits.get(1), e.getTrait());
        for (int i = 0; e.hasEndorsableTraits(); i++) {
            // Alternates yes and no (i = 0 gives +1) to show that both states use up traits.
            e.endorse(e.getTrait(), i % 2 == 0 ? 1 : -1);
        }
        // One endorsement per trait, with no duplicates.
        assertEquals(traits.size(), e.myEndorsements().size());
        try {
            e.getTrait();
            fail("a trait was left");
        } catch (NoRemainingTraitsException expected) {
        }
        // The server sees the same: all done, so no longer offered.
        TestSupport.waitUntil(() -> TestSupport.<Integer>await(cb -> net().getEndorsableContactCount(cb)) == endorsable - 1);
        assertFalse(TestSupport.<List<String>>await(cb -> net().getRandomContacts(10000, cb)).contains(other));
        assertFalse(profile(other).hasEndorsableTraits());

        // Ignoring a person stops the offers too.
        net().putIgnore("1");
        // Ignoring a person lowers the count by one more and removes that id from the offers.
        TestSupport.waitUntil(() -> TestSupport.<Integer>await(cb -> net().getEndorsableContactCount(cb)) == endorsable - 2);
        assertFalse(TestSupport.<List<String>>await(cb -> net().getRandomContacts(10000, cb)).contains("1"));
    }
}
