package gd.shout.android.shoutapp.event;

/**
 * Event telling that the logged in user has logged out.
 * 
 */
public class LogoutEvent {

}
