package gd.shout.android.shoutapp.event;

/**
 * Event telling that the logged in user has followed or unfollowed an entity.
 * 
 */
public class FollowEvent {

	/**
	 * The flag and id are set once in the constructor; there are no setters.
	 */
	private boolean isFollowing; // true if following, false if unfollowing
	private String entityId;

	public FollowEvent(String entityId, boolean isFollowing) {
		this.entityId = entityId;
		this.isFollowing = isFollowing;
	}

	public String getEntityId() {
		return entityId;
	}

	public boolean isFollowing() {
		return isFollowing;
	}
}
