package gd.shout.android.shoutapp.event;

/**
 * Event requesting that the user's profile info be reloaded.
 * 
 */
public class PollUserScoreEvent {

}
