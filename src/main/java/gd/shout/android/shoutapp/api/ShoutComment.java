package gd.shout.android.shoutapp.api;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a comment on {@link ShoutMessage}.
 *
 */
public class ShoutComment implements Serializable {
    @JsonProperty("comment_id")
    private String comment_id;

    @JsonProperty("id")
    private String id;

    @JsonProperty("likes")
    private int likes;

    @JsonProperty("likes_list")
    private List<String> likes_list;

    @JsonProperty("message")
    private String message;

    @JsonProperty("source_handle")
    private String source_handle;

    @JsonProperty("source_id")
    private String source_id;

    @JsonProperty("tagged_entities")
    private List<String> tagged_entities;

    @JsonProperty("timestamp")
    private long timestamp;
    
    /**
	 * @return the comment_id
	 */
	public String getCommentID() {
		return comment_id;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the likes
	 */
	public int getLikes() {
		return likes;
	}

	/**
	 * @return the likes_list
	 */
	public List<String> getLikesList() {
		return likes_list;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the source_handle
	 */
	public String getSourceHandle() {
		return source_handle;
	}

	/**
	 * @return the source_id
	 */
	public String getSourceID() {
		return source_id;
	}

    /**
	 * Timestamp of when this comment was created (server time)
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
     * Likes this comment. Calls the like API and adds the current user to the
     * local likes list.
     */
    public void like(final Context context) {
        // The count changes at once; the list is updated only after the current user's entity
        // loads, and a null entity throws there.
        likes += 1;
                
        // The network call and the local change are independent; a server failure does not undo
        // either.
        ShoutNetworking.getInstance().likeComment(comment_id);
        
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity> () {
        	@Override
        	public void complete(ShoutEntity entity) {
        		likes_list.add(entity.entityID());
        	}
        });
    }

    /**
     * Removes the like from this comment. Calls the unlike API and removes the
     * current user from the local likes list.
     */
    public void unLike(final Context context) {
        // Nothing stops this from going below zero or running without an earlier like.
        likes -= 1;
        
        ShoutNetworking.getInstance().unlikeComment(comment_id);
 
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity> () {
        	@Override
        	public void complete(ShoutEntity entity) {
        		likes_list.remove(entity.entityID());
        	}
        });
    }

	public List<String> getTaggedUsers() {
		return tagged_entities;
	}
}
