/*
 * Holds the string codes for the social networks, with ALL as a catch-all code. The names array
 * lines up with the codes by position, so code "1" matches index 1, "Twitter".
 */
package gd.shout.android.shoutapp.api;

public class SocialNetworkType {

    // All Networks
    public static final String ALL = "0";

    // Twitter
    public static final String TWITTER = "1";

    // Facebook
    public static final String FACEBOOK = "2";

    // Instagram
    public static final String INSTAGRAM = "3";

    // Google
    public static final String GOOGLE = "4";

    // LinkedIn
    public static final String LINKEDIN = "5";

    // SMS
    public static final String SMS = "6";

    // Email
    public static final String EMAIL = "7";

    public static final String[] names = new String[] {
            "All",
            "Twitter",
            "Facebook",
            "Instagram",
            "Google",
            "LinkedIn",
            "SMS",
            "Email"
    };
}
