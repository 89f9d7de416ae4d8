/*
 * Tests the feed tab against the test server: a second account follows me and sends me a shout,
 * then, back as me, the "me" feed must show both notifications and clear its counters, and each
 * row and each shout must start the right screen. row finds a notification row by part of its
 * message text. The last test checks the ordering ShoutNotification gives for sorting.
 */
package gd.shout.android.shoutapp.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutNotification;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.comment.CommentingActivity;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;
import gd.shout.android.shoutapp.feed.ShoutPostView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed tab: the "me" feed of notifications and the feed of shouts; a row opens its target. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** The notification row whose message holds the text. */
    private static View row(LinearLayout list, String text) {
        for (TextView message : MainTestSupport.find(list, TextView.class)) {
            if (message.getId() == R.id.notification_row_message && message.getText().toString().contains(text)) {
                // The clickable row is taken to be the message view's grandparent in the row
                // layout.
                return (View) message.getParent().getParent();
            }
        }
        // null rather than a throw, so waitUntil can keep polling until the row appears.
        return null;
    }

    @Test
    public void feedAndMeFeedOpenTheirTargets() {
        String me = TestSupport.signIn(5);
        String myId = MainTestSupport.me().entityID();
        TestSupport.signIn(5);
        String otherId = MainTestSupport.me().entityID();
        // The second account follows me and posts a shout to me, which gives me a "following you"
        // and a "shouted" notification.
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().follow(myId, cb)));
        ShoutPost post = TestSupport.await(cb -> ShoutNetworking.getInstance().postShout("Feed test shout",
                Collections.singletonList(myId), cb));
        MainTestSupport.logIn(me);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView counter = activity.findViewById(R.id.counter_notification);
        // The counter shows once the unseen notifications have arrived.
        TestSupport.waitUntil(() -> counter.getVisibility() == View.VISIBLE);
        // Tab 1 is the feed tab.
        MainTestSupport.mainFragment(activity).mTabHost.setCurrentTab(1);

        // The "me" feed: one row per notification; seen, the counters go.
        LinearLayout meFeed = activity.findViewById(R.id.feed_list_me);
        TestSupport.waitUntil(() -> row(meFeed, "shouted: Feed test shout") != null && row(meFeed, "following you") != null);
        // Once the notifications have been seen, the notification counter hides, and the messages
        // counter is hidden too.
        TestSupport.waitUntil(() -> counter.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.counter_messages).getVisibility());

        row(meFeed, "shouted: Feed test shout").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(post.getId(), next.getStringExtra("POST_ID"));
        row(meFeed, "following you").performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndorseActivity.class.getName(), next.getComponent().getClassName());
        // A follow notification opens the wheel on the follower, the second account.
        assertEquals(otherId, next.getStringExtra("ENTITY_ID"));

        // The feed of shouts; a tap on a shout opens its comments.
        activity.findViewById(R.id.feed_tab_feed).performClick();
        LinearLayout feed = activity.findViewById(R.id.feed_list_feed);
        TestSupport.waitUntil(() -> !MainTestSupport.find(feed, ShoutPostView.class).isEmpty());
        ShoutPostView shout = MainTestSupport.find(feed, ShoutPostView.class).get(0);
        // The first shout listed must be the one just posted.
        assertEquals(post.getId(), shout.postID());
        assertEquals("Feed test shout", ((TextView) shout.findViewById(R.id.shout_post_message)).getText().toString());
        shout.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(post.getId(), next.getStringExtra("POST_ID"));
    }

    /** Newest first; items of the same time (or one item with itself) compare as equal, as a sort needs. */
    @Test
    public void feedItemsOfTheSameTimeCompareEqual() {
        ShoutNotification a = new ShoutNotification(), b = new ShoutNotification(), older = new ShoutNotification();
        a.setTimestamp(2000);
        b.setTimestamp(2000);
        older.setTimestamp(1000);
        // Equal timestamps give 0, and so does a comparison with itself.
        assertEquals(0, a.compareTo(b));
        assertEquals(0, a.compareTo(a));
        // With 2000 against 1000 the newer compares as smaller, so an ascending sort puts it
        // first.
        assertTrue(a.compareTo(older) < 0 && older.compareTo(a) > 0);
    }
}
