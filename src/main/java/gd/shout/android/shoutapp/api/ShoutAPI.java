package gd.shout.android.shoutapp.api;

import android.util.LruCache;

/**
 * In-memory cache of server data other than entities (those live in {@link EntityStore}): the
 * posts {@link ShoutNetworking#getPost} has fetched, kept with their loaded entity data.
 */
public class ShoutAPI {

    /**
     * Holds at most 200 posts; each counts as one.
     */
    private static final LruCache<String, ShoutPost> postCache = new LruCache<String, ShoutPost>(200);

    private ShoutAPI() {}

    static ShoutPost getCachedPost(String postID) {
        return postCache.get(postID);
    }

    static void putPost(String postID, ShoutPost post) {
        postCache.put(postID, post);
    }

    /**
     * Drops a post whose server state has changed (a love or a comment), so the next getPost
     * fetches it again.
     */
    static void removePost(String postID) {
        postCache.remove(postID);
    }

    /**
     * Empties the in-memory caches.
     */
    public static void clearCache() {
        postCache.evictAll();
    }
}
