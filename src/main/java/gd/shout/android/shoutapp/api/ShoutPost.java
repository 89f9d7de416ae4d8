/*
 * Holds one shout as read from JSON by Jackson, plus the profile entities it refers to, which
 * @JsonIgnore keeps out of the JSON. Plain getters expose the JSON fields. loadEntityData fills
 * the source, target and tagged entity fields by looking up ids through EntityStore on the shared
 * thread pool, and getSourceEntity, getTargetEntities and getTaggedEntities read what it stored.
 * getIsLiked answers from the server's liked flag when it is present, and otherwise checks the
 * current user's id against likes_list. Both async methods report through a CompletionListener
 * rather than a return value.
 */
package gd.shout.android.shoutapp.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import gd.shout.android.shoutapp.GlobalThreadPool;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ShoutPost extends FeedItem implements Serializable {

    public static final int NEW = 1;
    public static final int OLD = 0;

    @JsonProperty("state")
    public int state;

    @JsonProperty("targets")
    private List<String> targets;
    @JsonProperty("tagged")
    private List<String> tagged;
    @JsonProperty("tagged_entities")
    private List<String> tagged_entities;

    @JsonProperty("source_handle")
    private String source_handle;

    @JsonProperty("source_id")
    private String source_id;

    @JsonProperty("comments")
    private int comments;

    @JsonProperty("comments_list")
    private ShoutComment[] comments_list;

    @JsonProperty("media")
    private String[] media;

    @JsonProperty("likes")
    private int likes;

    @JsonProperty("likes_list")
    private List<String> likes_list;

    @JsonProperty("timestamp")
    private long timestamp;

    @JsonProperty("liked")
    private Boolean liked;

    @JsonProperty("message")
    private String message;

    @JsonIgnore
    private ShoutEntity[] targetEntities;

    @JsonIgnore
    private ShoutEntity sourceEntity;

    @JsonIgnore
    private ShoutEntity[] taggedEntities;

    public int getNumComments() {
        return comments;
    }

    public ShoutComment[] getCommentsList() {
        return comments_list;
    }

    public String getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public List<String> getLikesList() {
        return likes_list;
    }

    public String[] getMedia() {
        return media;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceHandle() {
        return source_handle;
    }

    /**
     * Prefers tagged_entities whenever it is non-null, even if empty, and falls back to tagged;
     * loadEntityData resolves whichever list this returns.
     */
    public List<String> getTagged() {
        if (tagged_entities != null) {
            return tagged_entities;
        }
        return tagged;
    }


    /**
     * Calls back at once with the liked flag when the JSON carried one. Otherwise it waits for the
     * current user's entity and reports whether that id is in likes_list, so the callback may come
     * later.
     */
    public void getIsLiked(final CompletionListener<Boolean> callback) {
        if (liked != null) {
            callback.complete(liked);
        } else {
            EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
                @Override
                public void complete(ShoutEntity result) {
                    callback.complete(likes_list.contains(result.entityID()));
                }
            });
        }
    }

    public String getSourceID() {
        return source_id;
    }

    public List<String> getTargets() {
        return targets;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void loadEntityData(final CompletionListener<Boolean> listener) {
        GlobalThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int needsEntity = 0;
                if (sourceEntity == null) {
                    if (source_id != null) {
                        needsEntity++;
                    }
                }

                int needsTargets = 0;
                if (targetEntities == null) {
                    if (getTargets() != null) {
                        needsTargets = getTargets().size();
                    }
                    // Allocated before any lookup so the callbacks below can write by index; with
                    // no targets it is an empty array, not null.
                    targetEntities = new ShoutEntity[needsTargets];
                }

                int needsTagged = 0;
                if (taggedEntities == null) {
                    if (getTagged() != null) {
                        needsTagged = getTagged().size();
                    }
                    taggedEntities = new ShoutEntity[needsTagged];
                }

                // One count per lookup: a source plus 2 targets plus 1 tag gives 4. With a count
                // of zero, await returns straight away.
                final CountDownLatch latch = new CountDownLatch(needsEntity + needsTargets + needsTagged);

                if (needsEntity > 0) {
                    EntityStore.getInstance().getEntityById(source_id, new CompletionListener<ShoutEntity>() {
                        @Override
                        public void complete(ShoutEntity result) {
                            sourceEntity = result;
                            latch.countDown();
                        }
                    });
                }

                for (int i = 0; i < needsTargets; i++) {
                    // Each callback writes to its own slot, so the array keeps the order of the id
                    // list whatever order the results arrive in.
                    final int finalI = i;
                    EntityStore.getInstance().getEntityById(getTargets().get(i), new CompletionListener<ShoutEntity>() {
                        @Override
                        public void complete(ShoutEntity result) {
                            targetEntities[finalI] = result;
                            latch.countDown();
                        }
                    });
                }

                for (int i = 0; i < needsTagged; i++) {
                    final int finalI = i;
                    EntityStore.getInstance().getEntityById(getTagged().get(i), new CompletionListener<ShoutEntity>() {
                        @Override
                        public void complete(ShoutEntity result) {
                            taggedEntities[finalI] = result;
                            latch.countDown();
                        }
                    });
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                listener.complete(true);
            }
        });
    }

    public ShoutEntity getSourceEntity() {
        return sourceEntity;
    }

    /**
     * The array is null until loadEntityData has run its setup, and slots can still be null while
     * its lookups are pending.
     */
    public List<ShoutEntity> getTargetEntities() {
        return Arrays.asList(targetEntities);
    }

    public List<ShoutEntity> getTaggedEntities() {
        return Arrays.asList(taggedEntities);
    }

    @Override
    public String toString() {
        // Integer division drops the remainder, so a timestamp of 12345 prints as 12.
        return String.valueOf(timestamp / 1000) + " " + getMessage();
    }
}
