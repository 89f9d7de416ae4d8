/*
 * Robolectric tests of push registration and incoming push messages. Registration is checked end
 * to end: a signed-in launch of OnboardActivity starts RegistrationIntentService, which the test
 * runs by hand. It then gets the install token from InstanceID and polls the test server's private
 * fields until that token appears. Messages are fed straight into ShoutGcmListenerService as
 * intents carrying a type, a text and one id extra. appInFront sets the process importance that
 * decides whether a notification is made, and target reads which activity tapping a notification
 * would open.
 */
package gd.shout.android.shoutapp.notifications;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.comment.CommentingActivity;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The install's token reaches the server; a message makes a notification only when no screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void registrationSendsTheInstallToken() throws Exception {
        // A finished account signs in at the start: the launcher starts the registration.
        TestSupport.signIn(5);
        Robolectric.buildActivity(OnboardActivity.class).setup();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the service intent it polled for, because a
        // lambda cannot assign to a local variable.
        TestSupport.waitUntil(() -> (started[0] = shadowOf((Application) app()).getNextStartedService()) != null);
        assertEquals(RegistrationIntentService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric records started services without running them, so the test creates the
        // service and handles its intent here.
        Robolectric.buildIntentService(RegistrationIntentService.class, started[0]).create().handleIntent();
        // This is the same token the service fetched, so it is the value expected on the server.
        String token = InstanceID.getInstance(app()).getToken("x", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        TestSupport.waitUntil(() -> gcmTokensOnServer().contains(token));
    }

    /** Every token the server stand-in holds (it has no reader for them). */
    private static Set<String> gcmTokensOnServer() throws Exception {
        // Reads the server's private people map by reflection, then each person's gcm collection.
        // The reads are synchronized on the server object, so they don't overlap other code that
        // locks that object.
        Field people = TestShoutApplication.server.getClass().getDeclaredField("people");
        people.setAccessible(true);
        Set<String> tokens = new java.util.HashSet<>();
        synchronized (TestShoutApplication.server) {
            for (Object person : ((Map<?, ?>) people.get(TestShoutApplication.server)).values()) {
                Field gcm = person.getClass().getDeclaredField("gcm");
                gcm.setAccessible(true);
                tokens.addAll((Collection<String>) gcm.get(person));
            }
        }
        // Tokens from all people are merged, so the registration check doesn't depend on which
        // person holds the token.
        return tokens;
    }

    private static void appInFront(boolean inFront) {
        // The process list holds this single entry, for this package and pid, marked with
        // FOREGROUND importance when in front and SERVICE importance otherwise.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        me.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
    }

    private static void deliver(String type, String key, String value) {
        // The message text is "message " plus the type, so the shown helper can tell notifications
        // apart. The key and value add the one id extra that the type needs.
        Intent message = new Intent().putExtra("from", "sender").putExtra("type", type)
                .putExtra("message", "message " + type).putExtra(key, value);
        // startCommand hands the message intent to the service's onStartCommand with no flags and
        // start id 1.
        Robolectric.buildService(ShoutGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Matches on EXTRA_TEXT. String.valueOf turns a missing text into "null" instead of throwing.
     */
    private static Notification shown(String text) {
        for (Notification notification : notifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** The screen a tap on the notification opens: the last intent of its stack. */
    private static Intent target(Notification notification) {
        // A notification may open a stack of activities; the saved intents are in stack order, so
        // the last one is the screen shown on top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void messageMakesNotificationOnlyWhenAppNotInFront() {
        appInFront(true);
        deliver("2", "source", "42");
        // With the app in front, the message must not produce a notification.
        assertEquals(0, notifications().size());

        appInFront(false);
        deliver("2", "source", "42");
        deliver("6", "shout_id", "p7");
        deliver("22", "source", "1");
        // Types 2, 6 and 22 map to the endorse wheel with source as ENTITY_ID, to comments with
        // shout_id as POST_ID, and to the onboard screen.
        assertEquals(3, notifications().size());
        Intent endorse = target(shown("message 2"));
        assertEquals(EndorseActivity.class.getName(), endorse.getComponent().getClassName());
        assertEquals("42", endorse.getStringExtra("ENTITY_ID"));
        Intent comments = target(shown("message 6"));
        assertEquals(CommentingActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("p7", comments.getStringExtra("POST_ID"));
        assertEquals(OnboardActivity.class.getName(), target(shown("message 22")).getComponent().getClassName());
        // Auto-cancel removes a notification once it is tapped.
        assertTrue((shown("message 2").flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void eachNotificationOpensItsOwnPersonEvenAfterLaterOnes() {
        TestSupport.signIn(5);
        Robolectric.buildActivity(OnboardActivity.class).setup();
        appInFront(false);
        // Two type-1 messages for different people. The set must hold both "7" and "8", so the
        // second notification must not overwrite the first one's extras.
        deliver("1", "source", "7");
        deliver("1", "source", "8");
        // A type-3 message with a null source. Its wheel intent must carry no ENTITY_ID at all,
        // which shows up as the null in the expected set and in the hasExtra check.
        deliver("3", "source", null);
        Set<String> people = new java.util.HashSet<>();
        for (Notification notification : notifications()) {
            people.add(target(notification).getStringExtra("ENTITY_ID"));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("7", "8", null)), people);
        Intent wheel = target(shown("message 3"));
        assertEquals(EndorseActivity.class.getName(), wheel.getComponent().getClassName());
        assertFalse(wheel.hasExtra("ENTITY_ID"));
    }
}
