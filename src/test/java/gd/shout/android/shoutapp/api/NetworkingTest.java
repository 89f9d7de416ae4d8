/*
 * Tests ShoutNetworking's failure paths and its session cookie against the test server. The first
 * test checks that calls the server refuses, and calls that cannot reach it, still answer null,
 * false or 0, and do so off the caller's thread. The second test shows the saved cookie surviving
 * a new ShoutNetworking instance until the cookie store is emptied. restart() drops the singleton
 * through reflection, so the next net() builds a fresh one.
 */
package gd.shout.android.shoutapp.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;

import static gd.shout.android.shoutapp.api.ServerRulesTest.net;
import static gd.shout.android.shoutapp.api.ServerRulesTest.newAccount;
import static gd.shout.android.shoutapp.api.ServerRulesTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** ShoutNetworking's own paths the jobs rest on: failed calls, and the session cookie across a restart. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    /** As after a restart of the app: a new ShoutNetworking, which reads the saved cookies. */
    private static void restart() throws Exception {
        // Nulling the static instance field makes getInstance() build a new object, so nothing
        // carries over from the old object's memory.
        Field instance = ShoutNetworking.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void failedCallsAnswerNullFalseOrZeroOffTheCallersThread() throws Exception {
        TestSupport.signIn(5);
        // The server answers, but not 200.
        assertNull(profile("no-such-person"));
        assertNull(TestSupport.<ShoutPost>await(cb -> net().getPost("no-such-post", cb)));
        // httpGet takes a full URL, built here on the test server's base address.
        assertNull(TestSupport.<String>await(cb -> net().httpGet(TestShoutApplication.server.baseUrl() + "sn/1/callback", cb)));

        // The server cannot be reached.
        String unreachable = TestSupport.serverUnreachable();
        // Records which thread runs the callback, to show that the failure is reported off the
        // test thread.
        AtomicReference<Thread> answeredOn = new AtomicReference<>();
        assertNull(TestSupport.<ShoutEntity>await(cb -> net().getProfile("me", e -> {
            answeredOn.set(Thread.currentThread());
            cb.complete(e);
        })));
        assertNotSame(Thread.currentThread(), answeredOn.get());
        assertFalse(TestSupport.<Boolean>await(cb -> net().validateEmail("a@example.com", cb)));
        assertEquals(0, (int) TestSupport.<Integer>await(cb -> net().getNotificationCount(cb)));
        assertNull(TestSupport.<List<String>>await(cb -> net().getTraitList(cb)));
        assertNull(TestSupport.<String>await(cb -> net().httpGet(unreachable + "pics/1.png", cb)));
        // EntityStore's loadContacts hands the same null on to its caller.
        assertNull(TestSupport.<List<ShoutEntity>>await(cb -> EntityStore.getInstance().loadContacts(cb)));
    }

    @Test
    public void sessionCookieOutlivesARestartUntilRemoved() throws Exception {
        String me = newAccount();
        restart();
        assertEquals(me, profile("me").entityID());

        // Emptying the cookie store ends the session: "me" then answers an entity with ID "-1",
        // and loading my entity answers null.
        net().cookieStore.removeAll();
        assertEquals("-1", profile("me").entityID());
        assertNull(TestSupport.<ShoutEntity>await(cb -> EntityStore.getInstance().loadMyEntity(cb)));
        // Calls that need a session answer false / 0.
        assertFalse(TestSupport.<Boolean>await(cb -> net().validateEmail("a@example.com", cb)));
        assertEquals(0, (int) TestSupport.<Integer>await(cb -> net().getPercentile(cb)));
        // The removal still holds after another restart, so the cookies are gone from storage as
        // well as from memory.
        restart();
        assertEquals("-1", profile("me").entityID());
        assertNotNull(TestSupport.<List<String>>await(cb -> net().getTraitList(cb))); // needs none
    }
}
