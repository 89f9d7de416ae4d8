/*
 * Robolectric test of search and of handing a tapped hashtag over to it. The test posts a shout
 * with a tag made unique by System.nanoTime, types the tag into the search tab and waits for
 * exactly that post. It then taps the tag's link in the result, feeds the resulting intent back to
 * the same activity with newIntent, and finally starts a fresh activity with it. Both times it
 * checks that the activity lands on the search tab with the tag in the box and its result listed.
 */
package gd.shout.android.shoutapp.main;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.feed.ShoutPostView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search lists the matching shouts; a tapped #hashtag opens the search tab with it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Walks the view tree under the results container, so the list size is the number of posts
     * currently shown.
     */
    private static List<ShoutPostView> results(MainActivity activity) {
        return MainTestSupport.find(activity.findViewById(R.id.search_results), ShoutPostView.class);
    }

    @Test
    public void searchAndHashtagHandOff() {
        TestSupport.signIn(5);
        // The nanoTime suffix keeps shouts from other runs or tests out of the results, so exactly
        // one match is expected.
        String tag = "#tag" + System.nanoTime();
        ShoutPost post = TestSupport.await(cb -> ShoutNetworking.getInstance().postShout("Looking for " + tag,
                Collections.<String>emptyList(), cb));
        assertNotNull(post);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabHost tabHost = MainTestSupport.mainFragment(activity).mTabHost;
        tabHost.setCurrentTabByTag("tabSearch");
        EditText box = activity.findViewById(R.id.search_box);
        box.setText(tag);
        // Results arrive after a background search, so the test polls until the single post shows.
        TestSupport.waitUntil(() -> results(activity).size() == 1);
        assertEquals(post.getId(), results(activity).get(0).postID());

        // A tap on the hashtag in a shout brings MainActivity back on the search tab with it.
        TextView message = results(activity).get(0).findViewById(R.id.shout_post_message);
        // Moving to another tab and clearing the box first means the later checks prove that the
        // tap restored both.
        tabHost.setCurrentTabByTag("tabMyProfile");
        box.setText("");
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(tag, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(message);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_SINGLE_TOP lets an activity already on top receive the intent through
        // onNewIntent instead of a second copy being stacked. newIntent below delivers it that
        // way.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(next);
        assertEquals("tabSearch", tabHost.getCurrentTabTag());
        assertEquals(tag, box.getText().toString());
        TestSupport.waitUntil(() -> results(activity).size() == 1);

        // Cold start with the hashtag: set before the search tab is ready.
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Here the intent arrives at creation, before the search tab has been set up, yet the tab
        // and the box must still end up set.
        assertEquals("tabSearch", MainTestSupport.mainFragment(cold).mTabHost.getCurrentTabTag());
        assertEquals(tag, ((EditText) cold.findViewById(R.id.search_box)).getText().toString());
        TestSupport.waitUntil(() -> results(cold).size() == 1);
    }
}
