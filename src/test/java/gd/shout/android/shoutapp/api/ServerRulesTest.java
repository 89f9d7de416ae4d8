/*
 * Exercises server rules through ShoutNetworking: handle and e-mail availability, the SMS code
 * that links a phone, how endorsements and top traits are counted, and the percentile. Its static
 * helpers net(), profile() and newAccount() are also imported by CacheTest and NetworkingTest. The
 * tests sign in new accounts with TestSupport.signIn and make values unique with System.nanoTime,
 * so tests sharing the one test server per JVM do not clash.
 */
package gd.shout.android.shoutapp.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The server rules the jobs rest on, through ShoutNetworking: availability, the SMS code, endorsement counting, percentile. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    static ShoutNetworking net() {
        return ShoutNetworking.getInstance();
    }

    /**
     * Blocks until getProfile answers. "me" names the signed-in account, and a failed call gives
     * null.
     */
    static ShoutEntity profile(String id) {
        return TestSupport.await(cb -> net().getProfile(id, cb));
    }

    /** Signs in a new account and answers its entity ID. */
    static String newAccount() {
        // The profile of "me" is asked after signing in, so the answer is the new account's ID.
        TestSupport.signIn(5);
        return profile("me").entityID();
    }

    /**
     * Searches by exact trait name and answers null when the entity has no such trait, which the
     * Funny check at the end relies on.
     */
    static Trait trait(ShoutEntity e, String name) {
        for (Trait t : e.traits()) {
            if (t.traitName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void handleAndEmailAreFreeUnlessAnotherHasThem() {
        long n = System.nanoTime();
        String annFb = TestSupport.signIn(0);
        assertTrue(TestSupport.<Boolean>await(cb -> net().saveMyProfile("Ann", "ann" + n, "ann" + n + "@example.com", null, cb)));
        // My own handle and e-mail stay free for me.
        assertTrue(TestSupport.<Boolean>await(cb -> net().validateUsername("ann" + n, cb)));
        assertTrue(TestSupport.<Boolean>await(cb -> net().validateEmail("ann" + n + "@example.com", cb)));

        TestSupport.signIn(0);
        // The second account sees the handle and the e-mail as taken even in other letter case,
        // e.g. "ANN" + n against "ann" + n.
        assertFalse(TestSupport.<Boolean>await(cb -> net().validateUsername("ANN" + n, cb)));
        assertFalse(TestSupport.<Boolean>await(cb -> net().validateEmail("Ann" + n + "@Example.com", cb)));
        assertTrue(TestSupport.<Boolean>await(cb -> net().validateUsername("bob" + n, cb)));
        assertTrue(TestSupport.<Boolean>await(cb -> net().validateEmail("bob" + n + "@example.com", cb)));
        // A taken handle is refused by the save too, and nothing of it is kept.
        assertFalse(TestSupport.<Boolean>await(cb -> net().saveMyProfile("Bob", "ann" + n, "bob" + n + "@example.com", null, cb)));
        assertEquals("", profile("me").email());
        // Signing back in as the first account confirms that its handle survived the second
        // account's attempt.
        assertTrue(TestSupport.<Boolean>await(cb -> net().loginToApp("fb:" + annFb, cb)));
        assertEquals("ann" + n, profile("me").shoutHandle());
    }

    @Test
    public void smsCodeLinksThePhoneOnceAndOnlyWhenItMatches() {
        TestSupport.signIn(2);
        // Builds the number from nanoTime's last seven digits, e.g. 123456789012 % 10000000 =
        // 6789012, giving "+15556789012", so separate tests are unlikely to reuse a number.
        String phone = "+1555" + System.nanoTime() % 10000000;
        assertFalse(TestSupport.<Boolean>await(cb -> net().smsCheckCode(cb, "1234"))); // none sent yet
        net().smsGetCode(phone);
        // The test server keeps the last code sent to each number. The SMS goes out in the
        // background, so the test waits for it.
        TestSupport.waitUntil(() -> TestShoutApplication.server.lastSms(phone) != null);
        String code = TestShoutApplication.server.lastSms(phone);
        // Picks a code certain to differ from the real one: "1000", or "1001" when the real code
        // is "1000".
        String wrong = code.equals("1000") ? "1001" : "1000";
        assertFalse(TestSupport.<Boolean>await(cb -> net().smsCheckCode(cb, wrong)));
        // The datum under key "6" stays empty after the wrong code and holds the phone after the
        // right one.
        assertTrue(profile("me").getSocialNetworkDatum("6").isEmpty());
        assertTrue(TestSupport.<Boolean>await(cb -> net().smsCheckCode(cb, code)));
        assertEquals(phone, profile("me").getSocialNetworkDatum("6").get().entityID());
        assertFalse(TestSupport.<Boolean>await(cb -> net().smsCheckCode(cb, code))); // used up
    }

    @Test
    public void endorsementsCountOnlyUpsAndTopTraitsCountAsOwn() {
        String x = newAccount();
        Map<String, String> top = new HashMap<>();
        top.put("trait1", "Smart");
        top.put("trait2", "Wise");
        top.put("trait3", "Brave");
        // Choosing top traits counts as the account's own endorsement, so x is then the only
        // endorser of Smart.
        assertTrue(TestSupport.<Boolean>await(cb -> net().sendTopTraits(top, cb)));
        assertEquals(Collections.singletonList(x), trait(profile(x), "Smart").endorsers());

        String y = newAccount();
        // Account y endorses x up on Smart, down on Wise and up on Funny. An unknown trait name is
        // refused.
        assertTrue(TestSupport.<Boolean>await(cb -> net().endorse(x, "Smart", 1, cb)));
        assertTrue(TestSupport.<Boolean>await(cb -> net().endorse(x, "Wise", -1, cb)));
        assertTrue(TestSupport.<Boolean>await(cb -> net().endorse(x, "Funny", 1, cb)));
        assertFalse(TestSupport.<Boolean>await(cb -> net().endorse(x, "No Such Trait", 1, cb)));
        ShoutEntity seen = profile(x);
        // Smart reaches 2 (x's own plus y's), Wise stays at 1 because the down vote adds nothing,
        // and Funny has 1 from y.
        assertEquals(2, trait(seen, "Smart").count());
        assertTrue(trait(seen, "Smart").endorsers().contains(y));
        assertEquals(1, trait(seen, "Wise").count());
        assertEquals(1, trait(seen, "Funny").count());
        // Seen by y, myEndorsements holds all three of y's votes, including the down vote on Wise.
        // endorsementsReceived counts only y's two ups, not x's own top traits.
        assertEquals(3, seen.myEndorsements().size());
        assertTrue(seen.myEndorsements().contains(Endorsement.apply("Wise", -1)));
        assertEquals(2, seen.stats().endorsementsReceived());

        // Turned down again: it no longer counts.
        assertTrue(TestSupport.<Boolean>await(cb -> net().endorse(x, "Funny", -1, cb)));
        // Funny had only y's vote, so turning it down removes the trait from x's profile entirely.
        assertNull(trait(profile(x), "Funny"));
        assertEquals(1, profile(x).stats().endorsementsReceived());
    }

    @Test
    public void percentileFallsAsTheScoreRises() {
        newAccount();
        // Takes a new account's percentile, then the same again after ten shouts.
        int fresh = TestSupport.await(cb -> net().getPercentile(cb));
        for (int i = 0; i < 10; i++) {
            assertNotNull(TestSupport.<ShoutPost>await(cb -> net().postShout("shout", Collections.<String>emptyList(), cb)));
        }
        int busy = TestSupport.await(cb -> net().getPercentile(cb));
        // Posting raises the score, so the percentile must fall while staying within 1 to 100. The
        // message shows both values if the check fails.
        assertTrue(fresh + " then " + busy, busy >= 1 && busy < fresh && fresh <= 100);
    }
}
