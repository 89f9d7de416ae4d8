package gd.shout.android.shoutapp.event;

/**
 * Event requesting that the shouts be reloaded.
 * 
 */
public class ReloadShoutsEvent {

}
