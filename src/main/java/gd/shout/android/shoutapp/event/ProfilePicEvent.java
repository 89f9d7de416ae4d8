package gd.shout.android.shoutapp.event;

/**
 * Event telling that something happened to the logged in user's profile picture; the message says
 * what (PIC_UPLOAD: a new picture was uploaded and saved).
 */
public class ProfilePicEvent {

	public static final int PIC_UPLOAD = 1;

	private int message;

	public ProfilePicEvent(int message) {
		this.message = message;
	}

	public int getMessage() {
		return message;
	}
}
