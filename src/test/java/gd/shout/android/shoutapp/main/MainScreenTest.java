/*
 * Robolectric tests of MainActivity's main screen. The first test uses a second account to give
 * the first account notifications on the server, then logs back in as the first account and starts
 * the activity. It checks the two counters, the feed's starting sub-tab, the five tab icons, the
 * underline's width and slide, and that the endorse tab starts EndorseActivity instead of staying
 * selected. The second test recreates the activity and checks for exactly one main fragment and
 * for EventBus registration moving to the new instance and then being dropped on destroy.
 */
package gd.shout.android.shoutapp.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's five tabs, the underline, the endorse tab and the notification counters. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsUnderlineEndorseTabAndCounters() {
        // signIn returns the id that logIn takes later. myId is read now, while this account's
        // session is current, because the next signIn replaces the session.
        String me = TestSupport.signIn(5);
        String myId = MainTestSupport.me().entityID();
        // Someone else follows me and shouts to me: two new notifications.
        TestSupport.signIn(5);
        // The follow and the shout addressed to myId both come from the second account, which
        // gives the first account exactly two notifications.
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().follow(myId, cb)));
        assertNotNull(TestSupport.<ShoutPost>await(cb -> ShoutNetworking.getInstance().postShout("Hi there",
                Collections.singletonList(myId), cb)));
        // Switches the session back so the activity loads the first account.
        MainTestSupport.logIn(me);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView feedCounter = activity.findViewById(R.id.counter_notification);
        TextView meCounter = activity.findViewById(R.id.counter_messages);
        // The counters fill in after background loads, so the test polls here instead of asserting
        // at once.
        TestSupport.waitUntil(() -> "2".contentEquals(feedCounter.getText()) && feedCounter.getVisibility() == View.VISIBLE);
        assertEquals("2", meCounter.getText().toString());
        assertEquals(View.VISIBLE, meCounter.getVisibility());
        // The feed opens on its "me" sub-tab.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_scroll_me).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.feed_scroll_feed).getVisibility());

        TabHost tabHost = MainTestSupport.mainFragment(activity).mTabHost;
        TabWidget tabs = tabHost.getTabWidget();
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertNotNull(((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tabIconImageView)).getDrawable());
        }

        // The underline is one tab wide and follows the chosen tab.
        View bar = activity.findViewById(R.id.tab_underline_bar);
        // The width must be positive, meaning it was set after layout, and must equal one tab's
        // measured width.
        assertTrue(bar.getLayoutParams().width > 0);
        assertEquals(tabs.getChildTabViewAt(0).getWidth(), bar.getLayoutParams().width);
        tabHost.setCurrentTab(3);
        // Starting the animation at time 0 and sampling it at 10000 ms runs it to its end, so
        // translationX holds the final position. The 0.5 tolerance allows for float rounding.
        bar.getAnimation().setStartTime(0);
        bar.getAnimation().getTransformation(10000, new Transformation());
        assertEquals(tabs.getChildTabViewAt(3).getLeft(), bar.getTranslationX(), 0.5f);

        // The endorse tab opens the endorse screen; the bar stays on the previous tab.
        tabHost.setCurrentTab(2);
        // Selecting tab 2 does not stick: the current tab stays 3, and the next started activity
        // is the endorse screen.
        assertEquals(3, tabHost.getCurrentTab());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndorseActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Re-created (rotation): one main fragment, and only the live activity listens for events; left, none. */
    @Test
    public void recreatedMainScreenHasOneMainFragment() {
        TestSupport.signIn(5);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = controller.get();
        controller.recreate();
        MainActivity after = controller.get();
        TestSupport.settle();
        // Exactly one child in the container shows that recreation did not add a second main
        // fragment next to the restored one.
        assertEquals(1, ((ViewGroup) after.findViewById(R.id.fragmentContainerMainFragment)).getChildCount());
        // The old instance must have unregistered from EventBus when it was destroyed by
        // recreation.
        assertFalse(EventBus.getDefault().isRegistered(before));
        assertTrue(EventBus.getDefault().isRegistered(after));
        // Tearing down the live activity must unregister it as well.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(after));
    }
}
