package gd.shout.android.shoutapp.event;

/**
 * Event carrying the id of the user's profile once it is available.
 * 
 */
public class UpdateUserEvent {

	/**
	 * The id is stored as given, with no check for null.
	 */
	String profileId;

	public UpdateUserEvent(String profileId) {
		this.profileId = profileId;
	}

	public String getProfileId() {
		return profileId;
	}

}
