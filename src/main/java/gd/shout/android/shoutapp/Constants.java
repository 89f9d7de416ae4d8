/*
 * Holds app-wide constants: endorsement values, Facebook permission lists, negative rating codes,
 * a signup step count, intent keys, tab-underline animation settings and cache sizes. Every member
 * is static and final and carries no behaviour beyond its initial value.
 */
package gd.shout.android.shoutapp;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Constants {
    /**
     * Tags used for logging/debugging
     */
    public static final String TAG_PREFIX = "gd.shout";

    /**
     * Endorsement values
     */
    public static final int ENDORSE_NEG = -1;

    public static final int ENDORSE_POS = 1;

    /**
     * Permissions
     */
    public static final List<String> FACEBOOK_WRITE_PERMISSIONS = Collections.singletonList("publish_actions");
    /**
     * Arrays.asList gives a fixed-size list and singletonList an immutable one, so neither
     * permission list can grow at runtime.
     */
    public static final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends", "user_status");

    /**
     * Shoutiness Rating system constants
     */
    public static final int SHS_UPDATING = -3;
    public static final int SHS_INSUFFICIENT_DATA = -2;
    public static final int SHS_NULL = -1;

    /**
     * Signup process
     */
    public static final int SIGNUP_COMPLETE = 5;

    /**
     * Keys
     */
    public static final String URL_KEY = "URL_KEY";
    public static final String FAILED_LOGIN_ENTITY_ID = "-1";

    /**
     * Animation
     */
    public static final int TAB_UNDERLINE_ANIMATION_DURATION = 200;
    /**
     * A single shared instance; MainFragment sets it on every tab-underline animation.
     */
    public static final Interpolator TAB_UNDERLINE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Memory and Disk cache threshold.
     */
    private static final int MiB = 1024 * 1024;
    /**
     * 64 * 1,048,576 = 67,108,864 bytes, computed in int, which it fits.
     */
    public static final int MEM_CACHE_SIZE = 64 * MiB;
    /**
     * 256 * 1,048,576 = 268,435,456 bytes, multiplied as int and then widened to long; it stays
     * below Integer.MAX_VALUE.
     */
    public static final long DISK_CACHE_SIZE = 256 * MiB;
}
