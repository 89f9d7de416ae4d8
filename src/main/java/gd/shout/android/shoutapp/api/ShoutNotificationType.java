package gd.shout.android.shoutapp.api;

/**
 * Notification type codes; values for one's own activity run from 1 to 6 and for friends' activity
 * from 21 to 25, so they are not contiguous and must not be used as array indexes.
 */
public class ShoutNotificationType {

    // Me follow me
    public static final int SHOUT_NOTIFICATION_ME_FOLLOW = 1;

    // Me receive endorsement
    public static final int SHOUT_NOTIFICATION_ME_ENDORSE = 2;

    // Me receive new score
    public static final int SHOUT_NOTIFICATION_ME_SCORE_UPDATE = 3;

    // Me receive shout
    public static final int SHOUT_NOTIFICATION_ME_SHOUT = 4;

    // Me receive like on my shout
    public static final int SHOUT_NOTIFICATION_ME_SHOUT_LIKE = 5;

    // Me commented on my shout
    public static final int SHOUT_NOTIFICATION_ME_COMMENT = 6;

    // Friend follow someone
    public static final int SHOUT_NOTIFICATION_FRIEND_FOLLOW = 23;

    // Friend receive shout
    public static final int SHOUT_NOTIFICATION_FRIEND_RECEIVE_SHOUT = 25;

    // Friend receive new score
    public static final int SHOUT_NOTIFICATION_FRIEND_SCORE_UPDATE = 22;

    // Friend send shout
    public static final int SHOUT_NOTIFICATION_FRIEND_SEND_SHOUT = 24;

    // Friend's top trait changed
    public static final int SHOUT_NOTIFICATION_FRIEND_TOP_TRAIT = 21;

}
