package gd.shout.android.shoutapp.event;

/**
 * Event telling that the user has logged in.
 * 
 */
public class LoginEvent {

}
