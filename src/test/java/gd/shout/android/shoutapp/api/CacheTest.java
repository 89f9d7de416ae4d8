/*
 * Checks the caches against the test server. It covers SqlDiskCache answering a missing, stored or
 * replaced key and a newer version, and how EntityStore and the post cache choose between a kept
 * copy and a fresh fetch. The helpers turn callback calls into blocking ones through
 * TestSupport.await. expire() makes an entity look stale by zeroing its fetch time through
 * reflection.
 */
package gd.shout.android.shoutapp.api;

import android.content.ComponentCallbacks2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.cache.SqlDiskCache;

import static gd.shout.android.shoutapp.api.ServerRulesTest.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The caches: SqlDiskCache's hit and miss, EntityStore's expired disk copy and my entity, the post cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Setting the private fetchTime to 0 makes isExpired() treat the entity as fetched long ago,
     * with no waiting.
     */
    private static void expire(ShoutEntity e) throws Exception {
        Field fetchTime = ShoutEntity.class.getDeclaredField("fetchTime");
        fetchTime.setAccessible(true);
        fetchTime.setLong(e, 0L);
    }

    private static ShoutEntity byId(String id) {
        return TestSupport.await(cb -> EntityStore.getInstance().getEntityById(id, cb));
    }

    private static ShoutPost post(String id) {
        return TestSupport.await(cb -> net().getPost(id, cb));
    }

    @Test
    public void diskCacheMissHitReplaceAndNewVersion() {
        SqlDiskCache<String> cache = new SqlDiskCache<String>("ApiTestCache.db", 1);
        AtomicReference<Thread> answeredOn = new AtomicReference<>();
        // A miss answers null, and the callback runs on a thread other than the test's, so the
        // answer is awaited and its thread recorded.
        assertNull(TestSupport.<String>await(cb -> cache.get("k", v -> {
            answeredOn.set(Thread.currentThread());
            cb.complete(v);
        })));
        assertNotSame(Thread.currentThread(), answeredOn.get());
        cache.put("k", "one");
        assertEquals("one", TestSupport.<String>await(cb -> cache.get("k", cb)));
        // Putting under the same key again replaces the value rather than keeping the first one.
        cache.put("k", "two");
        assertEquals("two", TestSupport.<String>await(cb -> cache.get("k", cb)));
        assertNull(TestSupport.<String>await(cb -> cache.get("other", cb)));
        // A new version drops what was stored.
        SqlDiskCache<String> next = new SqlDiskCache<String>("ApiTestCache.db", 2);
        assertNull(TestSupport.<String>await(cb -> next.get("k", cb)));
    }

    @Test
    public void expiredDiskCopyIsAnsweredThenRefreshed() throws Exception {
        TestSupport.signIn(5);
        ShoutEntity stale = new ShoutEntity("4");
        stale.name_$eq("Old Frida");
        expire(stale);
        // The expired copy is stored and the memory cache is then cleared, so the next lookup must
        // come from disk.
        EntityStore.getInstance().putEntity(stale);
        EntityStore.getInstance().clearCache();
        // The stale disk copy is answered at once. The refreshed one from the server only shows up
        // in a later lookup, which is why the test waits for it.
        ShoutEntity first = byId("4");
        assertEquals("Old Frida", first.name());
        assertTrue(first.isExpired());
        TestSupport.waitUntil(() -> "Frida Kahlo".equals(byId("4").name()));
        // The fresh copy went to disk too.
        EntityStore.getInstance().clearCache();
        assertFalse(byId("4").isExpired());
    }

    @Test
    public void myEntityIsKeptUntilItExpires() throws Exception {
        TestSupport.signIn(5);
        ShoutEntity me = TestSupport.await(cb -> EntityStore.getInstance().getMyEntity(cb));
        // While the entity is fresh, a second request answers the very same object. After expire()
        // the store fetches a new object with the same ID.
        assertSame(me, TestSupport.<ShoutEntity>await(cb -> EntityStore.getInstance().getMyEntity(cb)));
        expire(me);
        ShoutEntity again = TestSupport.await(cb -> EntityStore.getInstance().getMyEntity(cb));
        assertNotSame(me, again);
        assertEquals(me.entityID(), again.entityID());
        assertFalse(again.isExpired());
    }

    @Test
    public void postsAreCachedUntilLovedOrMemoryIsTrimmed() {
        TestSupport.signIn(5);
        String id = TestSupport.<ShoutPost>await(cb -> net().postShout("cache me", Collections.<String>emptyList(), cb)).getId();
        ShoutPost first = post(id);
        // Repeated fetches give the same object, so the post is cached. Liking it makes the next
        // fetch come back with one like, and that copy is then cached in turn.
        assertSame(first, post(id));
        net().likePost(id);
        ShoutPost loved = post(id);
        assertEquals(1, loved.getLikes());
        assertSame(loved, post(id));
        // Trimming memory empties the post cache, so the following fetch builds a new object.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNotSame(loved, post(id));
    }
}
