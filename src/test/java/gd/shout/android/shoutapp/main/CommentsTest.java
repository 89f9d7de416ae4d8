/*
 * Tests the comments screen against the test server: rejected and accepted comments, styled
 * mentions and hashtags, loving and unloving a comment, the strip of who loved a shout, and a
 * comment whose author's profile can't be loaded. open builds CommentingActivity for a post and
 * waits until the shout and its love strip show. Checks read the screen's views, while serverLikes
 * and likes read the server to confirm what each tap changed. Several tests switch accounts with
 * signIn and return with logIn, so which account is current decides who posts, comments or loves.
 */
package gd.shout.android.shoutapp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutComment;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.comment.AmountOfLovesActivity;
import gd.shout.android.shoutapp.comment.CommentView;
import gd.shout.android.shoutapp.comment.CommentingActivity;
import gd.shout.android.shoutapp.comment.LoveInfoStripView;
import gd.shout.android.shoutapp.feed.ShoutPostView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments screen (add, warn, love and unlove a comment, styling) and who loved a shout. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private static CommentingActivity open(String postID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentingActivity.class).putExtra("POST_ID", postID);
        CommentingActivity activity = Robolectric.buildActivity(CommentingActivity.class, intent).setup().get();
        // The shout view and at least one LoveInfoStripView must both be in place before a test
        // touches the screen.
        TestSupport.waitUntil(() -> shout(activity) != null
                && !MainTestSupport.find(activity.findViewById(R.id.layout_comments), LoveInfoStripView.class).isEmpty());
        return activity;
    }

    private static ShoutPostView shout(Activity activity) {
        List<ShoutPostView> views = MainTestSupport.find(activity.findViewById(R.id.layout_shout), ShoutPostView.class);
        // The first ShoutPostView under layout_shout, or null while none is shown yet.
        return views.isEmpty() ? null : views.get(0);
    }

    private static List<CommentView> comments(Activity activity) {
        return MainTestSupport.find(activity.findViewById(R.id.layout_comments), CommentView.class);
    }

    private static void send(CommentingActivity activity, String text) {
        EditText box = activity.findViewById(R.id.etxt_comment_view);
        box.setText(text);
        // The comment is sent through the editor's send action, as the keyboard's send key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static int serverLikes(String postID) {
        // Up to 25 comments are fetched and only the first is read, so the post must already have
        // a comment or get(0) throws.
        List<ShoutComment> list = TestSupport.await(cb -> ShoutNetworking.getInstance().getCommentsForPost(postID, 25, cb));
        return list.get(0).getLikes();
    }

    /** Loves of the newest shout of a person (read past the post cache). */
    private static int likes(String entityID) {
        // Asks the server for only the newest post of that entity, so the count doesn't come from
        // the screen's views.
        List<ShoutPost> posts = TestSupport.await(cb -> ShoutNetworking.getInstance().getPostsByEntityID(cb, entityID, 1));
        return posts.get(0).getLikes();
    }

    @Test
    public void addLoveAndUnloveComments() {
        TestSupport.signIn(5);
        ShoutPost post = TestSupport.await(cb -> ShoutNetworking.getInstance().postShout("Comment on me",
                Collections.<String>emptyList(), cb));
        CommentingActivity activity = open(post.getId());

        // Empty: not sent. A listed word: the warning, not sent.
        send(activity, "   ");
        send(activity, "what the HECK");
        // The latest AlertDialog must carry the warning for the listed word.
        assertEquals("Your comment contains words that are not allowed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // settle lets any pending send run, so the empty list and the zero count show that neither
        // comment went out.
        TestSupport.settle();
        assertTrue(comments(activity).isEmpty());
        assertEquals(0, shout(activity).numComments());

        // Styled while typed; sent, it is listed with its mention and hashtag clickable.
        EditText box = activity.findViewById(R.id.etxt_comment_view);
        box.setText("Nice one @ada #great");
        // Two color spans while typing: one for @ada and one for #great.
        assertEquals(2, box.getText().getSpans(0, box.length(), ForegroundColorSpan.class).length);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The count reads "1 comment" right after the send, before the comment itself is listed.
        assertEquals("1 comment", ((TextView) shout(activity).findViewById(R.id.shout_post_comments)).getText().toString());
        TestSupport.waitUntil(() -> comments(activity).size() == 1);
        TextView message = comments(activity).get(0).findViewById(R.id.message);
        // The two clickable spans are waited for because the listed comment gets them only after
        // it is shown.
        TestSupport.waitUntil(() -> message.getText() instanceof Spanned
                && ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class).length == 2);

        // Love it; reopened, the comment shows as loved (from its likes list); unlove it.
        comments(activity).get(0).findViewById(R.id.buttonLikeComment).performClick();
        // The love count changes at the tap; the server's count is then waited for separately.
        assertEquals("1 love", ((TextView) comments(activity).get(0).findViewById(R.id.likes)).getText().toString());
        TestSupport.waitUntil(() -> serverLikes(post.getId()) == 1);
        // A second screen on the same post must show the comment as loved from what the server
        // returns.
        CommentingActivity again = open(post.getId());
        TestSupport.waitUntil(() -> comments(again).size() == 1
                && comments(again).get(0).findViewById(R.id.buttonLikeComment).isSelected());
        comments(again).get(0).findViewById(R.id.buttonLikeComment).performClick();
        assertFalse(comments(again).get(0).findViewById(R.id.buttonLikeComment).isSelected());
        assertEquals("0 loves", ((TextView) comments(again).get(0).findViewById(R.id.likes)).getText().toString());
        TestSupport.waitUntil(() -> serverLikes(post.getId()) == 0);
    }

    @Test
    public void lovesListWhoLovedAShout() {
        // The first account's sign-in result is kept so logIn can return to it after a second
        // account is made.
        String me = TestSupport.signIn(5);
        String myId = MainTestSupport.me().entityID();
        TestSupport.signIn(5);
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().saveMyProfile("Bea Lover",
                "bea" + System.nanoTime(), null, null, cb)));
        String beaId = MainTestSupport.me().entityID();
        ShoutPost post = TestSupport.await(cb -> ShoutNetworking.getInstance().postShout("Love me",
                Collections.<String>emptyList(), cb));
        // likePost takes no callback here, so the server count is polled until it reaches 1.
        ShoutNetworking.getInstance().likePost(post.getId());
        TestSupport.waitUntil(() -> likes(beaId) == 1);
        MainTestSupport.logIn(me);

        CommentingActivity activity = open(post.getId());
        LoveInfoStripView strip = MainTestSupport.find(activity.findViewById(R.id.layout_comments), LoveInfoStripView.class).get(0);
        assertEquals("1 person loves this", ((TextView) strip.findViewById(R.id.txtLovesText)).getText().toString());
        strip.performClick();
        // Tapping the strip starts the loves list with the lovers' ids; here only Bea's.
        Intent lovers = shadowOf(activity).getNextStartedActivity();
        assertEquals(Collections.singletonList(beaId), lovers.getStringArrayListExtra(AmountOfLovesActivity.LOVE_LIST));

        // The list shows her; follow her from it.
        AmountOfLovesActivity loves = Robolectric.buildActivity(AmountOfLovesActivity.class, lovers).setup().get();
        ListView list = loves.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Bea Lover", ((TextView) list.getChildAt(0).findViewById(R.id.text_entity_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.button_follow).performClick();
        // await runs inside the polled condition, so the server is asked afresh on each try.
        TestSupport.waitUntil(() -> {
            List<ShoutEntity> following = TestSupport.await(cb -> ShoutNetworking.getInstance().getFollowing("me", cb));
            return following.size() == 1 && following.get(0).entityID().equals(beaId);
        });

        // My love on the shout counts and puts me in the list.
        ShoutPostView shout = shout(activity);
        shout.findViewById(R.id.shout_post_love_button).performClick();
        assertTrue(shout.findViewById(R.id.shout_post_love_button).isSelected());
        // Two loves: Bea's and now mine.
        assertEquals(2, shout.numLoves());
        shout.startAmountOfLovesActivity(activity);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringArrayListExtra(AmountOfLovesActivity.LOVE_LIST).contains(myId));
        TestSupport.waitUntil(() -> likes(beaId) == 2);
    }

    /** A lover whose account is gone is left out of the loves list. */
    @Test
    public void lovesListLeavesOutAnAccountThatIsGone() {
        TestSupport.signIn(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmountOfLovesActivity.class)
                .putStringArrayListExtra(AmountOfLovesActivity.LOVE_LIST, new ArrayList<>(Arrays.asList("1", "gone")));
        ListView list = Robolectric.buildActivity(AmountOfLovesActivity.class, intent).setup().get().findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
    }

    /** The network goes after the comments came, before their author's profile: the comment still lists. */
    @Test
    public void commentWhoseAuthorCannotBeLoaded() throws Exception {
        TestSupport.signIn(5);
        ShoutPost post = TestSupport.await(cb -> ShoutNetworking.getInstance().postShout("Comment on me",
                Collections.<String>emptyList(), cb));
        TestSupport.signIn(5);
        String author = MainTestSupport.me().entityID();
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().addComment(post.getId(), "Hello", cb)));
        TestSupport.signIn(5);
        ShoutNetworking.getInstance().putIgnore(author); // so the endorse queue doesn't load the author early
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentingActivity.class).putExtra("POST_ID", post.getId());
        ActivityController<CommentingActivity> controller = Robolectric.buildActivity(CommentingActivity.class, intent);
        // The screen is set up with calls held, so its requests don't run until the loop below
        // lets main-thread work go.
        TestSupport.withCallsHeld(controller::setup);
        CommentingActivity activity = controller.get();
        // Main-thread tasks one at a time until the shout shows: then its comments are asked for, not yet listed.
        for (int i = 0; i < 3000 && shout(activity) == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Calls run one at a time: once this one answers, the comments (asked for before it) are in.
        TestSupport.<List<String>>await(cb -> ShoutNetworking.getInstance().getTraitList(cb));
        // From here the server can't be reached, so the author's profile load fails after the
        // comments have arrived.
        TestSupport.serverUnreachable();
        TestSupport.waitUntil(() -> comments(activity).size() == 1);
        // settle lets the failed load finish before the comment's text is read.
        TestSupport.settle();
        assertEquals("Hello", ((TextView) comments(activity).get(0).findViewById(R.id.message)).getText().toString());
    }
}
