/*
 * Covers the start of the app under Robolectric: the default uncaught-exception handler in place
 * at launch, the hand-off from splash to slides, the page dots and the skip and join buttons, the
 * title toggle on the sign-in screen it opens, and the slides after recreation. Each test builds
 * OnboardActivity itself and waits through TestSupport.waitUntil, which keeps running the main
 * looper, because the splash is hidden only after queued work has run.
 */
package gd.shout.android.shoutapp.signin;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.ExceptionReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;


import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class OnboardTest {

    @Test
    public void startSetsUpReporterAndShowsSplashThenSlides() {
        // The app's reporter describes a crash through its parser and logs it.
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        // This is checked before any activity is built, so the handler must already be set when
        // the application starts.
        assertTrue(reporter instanceof ExceptionReporter);
        IllegalStateException crash = new IllegalStateException("boom");
        // The handler is called directly instead of throwing, so the test thread lives on and the
        // logged text can be read back.
        reporter.uncaughtException(Thread.currentThread(), crash);
        // The expected text ends with the exception, then the test class, method and line where
        // the crash object was made, read from getStackTrace()[0]. After that comes the thread
        // name in braces. get(0) assumes this is the first GAv4 entry logged in the test.
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.endsWith(
                "IllegalStateException: boom (@OnboardTest:startSetsUpReporterAndShowsSplashThenSlides:"
                        + crash.getStackTrace()[0].getLineNumber() + ") {" + Thread.currentThread().getName() + "}"));

        // Only create() runs here, so the splash can be seen as VISIBLE before the later lifecycle
        // steps hide it.
        ActivityController<OnboardActivity> controller = Robolectric.buildActivity(OnboardActivity.class).create();
        final OnboardActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view_splash).getVisibility());
        controller.start().resume().visible();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.image_view_splash).getVisibility() == View.INVISIBLE);
        assertTrue(activity.findViewById(R.id.view_pager_onboard).isShown());
    }

    @Test
    public void slidesSkipJoinAndSwitch() {
        // setup() runs create, start, resume and visible in one go.
        final OnboardActivity activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.image_view_splash).getVisibility() == View.INVISIBLE);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_onboard);
        // dot() compares resource ids, so a checked dot means its drawable came from
        // onboard_page_indicator_checked.
        assertEquals(R.drawable.onboard_page_indicator_checked, dot(activity, R.id.image_view_page_indicator_1));
        // The assertions right after setCurrentItem expect the dots to update at once, without
        // running the looper.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.onboard_page_indicator, dot(activity, R.id.image_view_page_indicator_1));
        assertEquals(R.drawable.onboard_page_indicator_checked, dot(activity, R.id.image_view_page_indicator_2));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_layout_bottom_buttons).getVisibility());

        // Skip jumps to index 4, the fifth and last slide. There the bottom buttons show and skip
        // itself is hidden.
        Screens.click(activity, R.id.button_skip);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(R.drawable.onboard_page_indicator_checked, dot(activity, R.id.image_view_page_indicator_5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_bottom_buttons).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_skip).getVisibility());

        // Join must both start SignInActivity with type "JOIN" and finish the onboarding screen.
        Screens.click(activity, R.id.button_join);
        Intent join = Screens.started(SignInActivity.class);
        assertEquals("JOIN", join.getStringExtra("type"));
        assertTrue(activity.isFinishing());

        // The sign-in screen is built from the very intent that Join started. Each switch click
        // flips its title between "Join Now" and "Log In".
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, join).setup().get();
        TextView title = (TextView) signIn.findViewById(R.id.textview_title);
        assertEquals("Join Now", title.getText().toString());
        Screens.click(signIn, R.id.button_switch);
        assertEquals("Log In", title.getText().toString());
        Screens.click(signIn, R.id.button_switch);
        assertEquals("Join Now", title.getText().toString());
    }

    @Test
    public void slidesShowAgainAfterRecreation() {
        ActivityController<OnboardActivity> controller = Robolectric.buildActivity(OnboardActivity.class).setup();
        TestSupport.waitUntil(() -> controller.get().findViewById(R.id.image_view_splash).getVisibility() == View.INVISIBLE);
        // recreate() destroys and rebuilds the activity, so the splash shows again and the test
        // waits for it once more.
        controller.recreate();
        TestSupport.waitUntil(() -> controller.get().findViewById(R.id.image_view_splash).getVisibility() == View.INVISIBLE);
        assertTrue(controller.get().findViewById(R.id.image_view_logo_slide1).isShown());
    }

    /**
     * Answers the resource id that the indicator's current drawable was made from.
     */
    private static int dot(OnboardActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
