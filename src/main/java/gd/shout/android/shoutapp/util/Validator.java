package gd.shout.android.shoutapp.util;

import android.util.Patterns;

/**
 * Format checks for what the user types in.
 */
public class Validator {

    /**
     * True when the text has the form of an e-mail address, e.g. "ann@example.com".
     */
    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the text has the form of a phone number, e.g. "+1 (555) 123-4567".
     */
    public static boolean isPhoneNumber(CharSequence phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }
}
