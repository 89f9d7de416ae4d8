/*
 * Test helpers for the sign-in area that poll through TestSupport.waitUntil until a screen is
 * started or a dialog shows, and that read strings and click views.
 */
package gd.shout.android.shoutapp.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import gd.shout.android.shoutapp.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the sign-in area's tests: screens started, dialogs shown, clicks. */
public final class Screens {

    private Screens() {}

    /** Waits until an activity of that class was started (skipping others) and returns its intent. */
    public static Intent started(final Class<?> activity) {
        // The lambda cannot assign a local, so the matching intent leaves it through this
        // reference.
        final AtomicReference<Intent> found = new AtomicReference<>();
        TestSupport.waitUntil(() -> {
            Intent intent;
            // This drains the application's queue of started activities. Intents of other classes
            // are consumed and dropped, so a later call will not see them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found.set(intent);
                    return true;
                }
            }
            // A false answer makes waitUntil run the looper and poll again, for up to 30 s.
            return false;
        });
        return found.get();
    }

    /** Waits until the latest dialog shows that message. */
    public static AlertDialog dialog(final String message) {
        try {
            TestSupport.waitUntil(() -> message.equals(latestMessage()));
        } catch (AssertionError e) {
            // The message of the latest dialog, if any, is put in the error to show what appeared
            // instead.
            throw new AssertionError("dialog \"" + message + "\" not shown; latest: " + latestMessage(), e);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String latestMessage() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null", so equals never gets a null.
        return latest == null ? null : String.valueOf(shadowOf(latest).getMessage());
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
