package gd.shout.android.shoutapp.util;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutApplication;

import java.util.Locale;

/**
 * Checks text against the word list R.array.profanity_words.
 */
public class ProfanityFilter {

    /**
     * @return true when the text holds one of the listed words (whole words, any case).
     */
    public static boolean containsProfanity(String text) {
        String[] words = ShoutApplication.context().getResources().getStringArray(R.array.profanity_words);
        String[] tokens = text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+");
        for (String token : tokens) {
            for (String word : words) {
                if (token.equals(word.toLowerCase(Locale.US))) {
                    return true;
                }
            }
        }
        return false;
    }
}
