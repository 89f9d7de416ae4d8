package gd.shout.android.shoutapp.event;

/**
 * Event telling that the logged in user has endorsed a trait of an entity and the server has
 * answered, so the entity's traits can be reloaded.
 */
public class EndorseEvent {

	private String entityId;

	public EndorseEvent(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityId() {
		return entityId;
	}
}
