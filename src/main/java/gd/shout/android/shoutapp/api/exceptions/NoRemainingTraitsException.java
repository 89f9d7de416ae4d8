package gd.shout.android.shoutapp.api.exceptions;

/**
 * Thrown when a user attempts to send a shout on a trait that they have no more remaining.
 */
public class NoRemainingTraitsException extends Exception {
}
