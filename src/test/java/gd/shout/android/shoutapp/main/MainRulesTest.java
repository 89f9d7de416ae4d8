/*
 * Robolectric tests of the text rules that shouts and comments share: StyleUtil's hashtag and
 * mention styling and ProfanityFilter's word check. Each styling test builds a
 * SpannableStringBuilder and styles it in place. It then counts the ForegroundColorSpan and
 * ClickableSpan objects and reads back the text each link covers through spanned. The mention test
 * signs in first so it can fetch a real profile to pass as a known person.
 */
package gd.shout.android.shoutapp.main;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.util.ProfanityFilter;
import gd.shout.android.shoutapp.util.StyleUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the shout and comment jobs rest on: hashtag and mention styling, the word filter. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    /**
     * Returns the exact characters a span covers; for example, a link over the tag in "Go #team
     * and #win2!" gives "#team".
     */
    private static String spanned(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void hashtagsStyledInPlaceClickableOnlyWhenAsked() {
        Context context = RuntimeEnvironment.getApplication();
        SpannableStringBuilder text = new SpannableStringBuilder("Go #team and #win2!");
        // assertSame proves the styling works on the given builder and returns that same object.
        // Passing false asks for colour only, so there are two colour spans and no links.
        assertSame(text, StyleUtil.styleHashtags(context, text, false));
        assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);

        // Styling again replaces the earlier styling.
        StyleUtil.styleHashtags(context, text, true);
        // Still two colour spans after the second pass, so the earlier spans were replaced rather
        // than stacked up to four.
        assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        Set<String> tags = new HashSet<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            tags.add(spanned(text, link));
        }
        // A set compares the linked texts without depending on span order. The expected "#win2"
        // shows that digits belong to a tag and that the "!" after it does not.
        assertEquals(new HashSet<>(Arrays.asList("#team", "#win2")), tags);
    }

    @Test
    public void mentionsOfKnownPeopleAreClickable() {
        TestSupport.signIn(5);
        // Profile "1" is fetched from the server so the mention list holds a real entity; the test
        // expects its handle to be ada.
        ShoutEntity ada = TestSupport.await(cb -> ShoutNetworking.getInstance().getProfile("1", cb));
        Context context = RuntimeEnvironment.getApplication();
        Editable text = new SpannableStringBuilder("Hi @ada and @nobody");

        // With a null list, both mentions get colour but neither gets a link.
        StyleUtil.styleMentions(context, text, null);
        assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);

        // The list holds a null element, which must be tolerated. Only @ada matches a listed
        // person, so there is one link, while @nobody keeps its colour only.
        assertSame(text, StyleUtil.styleMentions(context, text, Arrays.asList(null, ada)));
        assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("@ada", spanned(text, links[0]));
    }

    @Test
    public void wordFilterMatchesListedWholeWordsInAnyCase() {
        // Case is ignored and punctuation ends a word, so "HECK," matches. "checkers" and
        // "darning" contain listed words, but not as whole words, so they do not match.
        assertTrue(ProfanityFilter.containsProfanity("Oh HECK, no"));
        assertTrue(ProfanityFilter.containsProfanity("darn"));
        assertFalse(ProfanityFilter.containsProfanity("checkers and darning"));
        assertFalse(ProfanityFilter.containsProfanity("Have a nice day"));
    }
}
