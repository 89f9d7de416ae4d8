/*
 * Checks EntityStore's lookup rules and ShoutGlobal.getTimeElapsedText. Entities go into the
 * store's memory cache through putEntity and are made stale by zeroing their private fetchTime by
 * reflection. They are read back through getEntityById, with TestSupport.await blocking on the
 * callback, and misses and refreshes reach the test server after signIn. The last test points the
 * server preference at an unreachable address, which separates the network answer from the disk
 * copy of the signed-in entity.
 */
package gd.shout.android.shoutapp.profile;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import gd.shout.android.shoutapp.ShoutApplication;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules the profile screens rest on: EntityStore's caches and expiry, and the "time ago" texts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * Durations in milliseconds, to match System.currentTimeMillis.
     */
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private static ShoutEntity byId(String id) {
        return TestSupport.await(cb -> EntityStore.getInstance().getEntityById(id, cb));
    }

    /**
     * Builds an in-memory entity with a name. When expired is true, fetchTime is set to 0 by
     * reflection, and the store then treats the entity as stale in the refresh test.
     */
    private static ShoutEntity entity(String id, String name, boolean expired) throws Exception {
        ShoutEntity e = new ShoutEntity(id);
        e.name_$eq(name);
        if (expired) {
            Field fetchTime = ShoutEntity.class.getDeclaredField("fetchTime");
            fetchTime.setAccessible(true);
            fetchTime.setLong(e, 0L);
        }
        return e;
    }

    @Test
    public void timeElapsedTexts() {
        long now = System.currentTimeMillis();
        // A time in the future reads "0 seconds ago". The extra 500 ms keeps each elapsed time
        // clear of a unit boundary while the test runs: MINUTE + 500 ms ago reads "1 minute ago".
        // 47 hours reads "Yesterday", 29 days still reads in days, 30 days switches to "1 month
        // ago", and 364 days reads "12 months ago".
        assertEquals("0 seconds ago", ShoutGlobal.getTimeElapsedText(now + HOUR));
        assertEquals("1 minute ago", ShoutGlobal.getTimeElapsedText(now - MINUTE - 500));
        assertEquals("5 minutes ago", ShoutGlobal.getTimeElapsedText(now - 5 * MINUTE - 500));
        assertEquals("3 hours ago", ShoutGlobal.getTimeElapsedText(now - 3 * HOUR - 500));
        assertEquals("Yesterday", ShoutGlobal.getTimeElapsedText(now - 47 * HOUR));
        assertEquals("29 days ago", ShoutGlobal.getTimeElapsedText(now - 29 * DAY - 500));
        assertEquals("1 month ago", ShoutGlobal.getTimeElapsedText(now - 30 * DAY - 500));
        assertEquals("12 months ago", ShoutGlobal.getTimeElapsedText(now - 364 * DAY));
        assertEquals("2 years ago", ShoutGlobal.getTimeElapsedText(now - 2 * 365 * DAY - 500));
    }

    @Test
    public void freshCachedEntityIsAnsweredFromMemory() throws Exception {
        ShoutEntity cached = entity("2", "Cached Grace", false);
        EntityStore.getInstance().putEntity(cached);
        // A fresh cached entity comes back as the very same instance.
        assertSame(cached, byId("2"));
    }

    @Test
    public void expiredEntityIsAnsweredAtOnceThenRefreshed() throws Exception {
        TestSupport.signIn(5);
        ShoutEntity stale = entity("1", "Old Ada", true);
        EntityStore.getInstance().putEntity(stale);
        // The stale copy is answered at once; the refresh then replaces it, so a later lookup
        // returns the server's name.
        assertSame(stale, byId("1"));
        TestSupport.waitUntil(() -> "Ada Lovelace".equals(byId("1").name()));
    }

    @Test
    public void missGoesToTheServerAndFailuresAreNotCached() {
        TestSupport.signIn(5);
        assertEquals("Alan Turing", byId("3").name());
        // An unknown id returns null on both calls, so the failed lookup leaves nothing in the
        // cache for the second call to return.
        assertNull(byId("no-such-person"));
        assertNull(byId("no-such-person"));
    }

    @Test
    public void myEntityFallsBackToTheDiskCopyOnlyWhenAsked() {
        TestSupport.signIn(5);
        ShoutEntity me = TestSupport.await(cb -> EntityStore.getInstance().loadMyEntity(cb));
        assertNotNull(me);
        // loadMyEntity also makes the entity reachable under the "me" id, so getEntityById("me")
        // returns the same instance.
        assertSame(me, byId("me"));
        // The server cannot be reached.
        PreferenceManager.getDefaultSharedPreferences(ShoutApplication.context()).edit()
                .putString("SERVER_URL", "http://127.0.0.1:1/").commit();
        // With the server unreachable, loadMyEntity(false) yields null, while loadMyEntity(true)
        // falls back to the disk copy with the same entity id.
        assertNull(TestSupport.<ShoutEntity>await(cb -> EntityStore.getInstance().loadMyEntity(false, cb)));
        assertEquals(me.entityID(),
                TestSupport.<ShoutEntity>await(cb -> EntityStore.getInstance().loadMyEntity(true, cb)).entityID());
        // After onLogout, even the disk fallback yields null.
        EntityStore.getInstance().onLogout();
        assertNull(TestSupport.<ShoutEntity>await(cb -> EntityStore.getInstance().loadMyEntity(true, cb)));
    }
}
