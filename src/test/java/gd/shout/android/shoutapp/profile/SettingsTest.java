/*
 * Exercises SettingsActivity in a session signed in at signup state 5. Native graphics mode is
 * used so that bitmaps have real pixel sizes. An Events subscriber registered on the default
 * EventBus records the ProfilePicEvent and LogoutEvent posts. The picture test opens settings from
 * MainActivity and answers the picker with a PNG served through the shadow content resolver. It
 * then checks the event, the picture URL in the store and on the server, and the image on the
 * profile tab. The logout test checks the onboarding intent, the cleared cookies and saved id, and
 * that no session remains.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutApplication;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestShoutApplication;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.event.LogoutEvent;
import gd.shout.android.shoutapp.event.ProfilePicEvent;
import gd.shout.android.shoutapp.settings.SettingsActivity;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, change my picture and log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** Collects the events settings posts. */
    public static class Events {
        /**
         * A copy-on-write list lets the test thread poll it while events are added from other
         * threads.
         */
        public final List<Object> seen = new CopyOnWriteArrayList<>();

        /**
         * EventBus finds these handlers by their onEvent name and parameter type once the object
         * is registered.
         */
        public void onEvent(ProfilePicEvent e) {
            seen.add(e);
        }

        public void onEvent(LogoutEvent e) {
            seen.add(e);
        }
    }

    /**
     * Fetches the signed-in entity through EntityStore, blocking until the callback answers.
     */
    private static ShoutEntity me() {
        return TestSupport.await(cb -> EntityStore.getInstance().getMyEntity(cb));
    }

    @Test
    public void changePictureUploadsSavesItAndTheProfileTabShowsIt() throws Exception {
        TestSupport.signIn(5);
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Settings opens from my profile tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings button on the profile tab starts SettingsActivity, and the started intent
        // is reused to build it so that it gets the same extras.
        main.findViewById(R.id.gd_shout_profileSettingsImageButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();

        activity.findViewById(R.id.settings_change_picture_button).performClick();
        // The change-picture button starts a pick for a result; the test answers it with
        // receiveResult below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800 x 400 PNG; the profile tab later shows a bitmap 300 pixels wide made from it.
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Each open of this URI gets a fresh stream over the same PNG bytes.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // The upload completes asynchronously, so the test waits for the first posted event and
        // then checks that it is PIC_UPLOAD.
        TestSupport.waitUntil(() -> !events.seen.isEmpty());
        assertEquals(ProfilePicEvent.PIC_UPLOAD, ((ProfilePicEvent) events.seen.get(0)).getMessage());
        // The URL doubles as the assertion message, so a failure shows what was actually stored.
        String url = me().profilePicURL();
        assertTrue(url, url.startsWith(TestShoutApplication.server.baseUrl() + "pics/"));
        // Saved on the server too: a fresh look-up of my profile has it.
        TestSupport.waitUntil(() -> url.equals(TestSupport.<ShoutEntity>await(
                cb -> ShoutNetworking.getInstance().getProfile("me", cb)).profilePicURL()));
        // The profile tab shows the new picture: the 600 x 300 upload, cut to its round middle.
        ImageView shown = (ImageView) ((ViewGroup) main.findViewById(R.id.gd_shout_profileBigLogo)).getChildAt(0);
        // Polls until the profile image holds a BitmapDrawable 300 pixels wide, advancing the main
        // looper 100 ms on each try.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso hands its results on in batches
            return shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 300;
        });
    }

    @Test
    public void logoutForgetsTheSessionAndGoesBackToOnboarding() {
        TestSupport.signIn(5);
        assertNotNull(me());
        Events events = new Events();
        EventBus.getDefault().register(events);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.settings_logout_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Logout starts OnboardActivity with both NEW_TASK and CLEAR_TASK set; masking with those
        // two flags ignores any others. It also finishes settings.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(activity.isFinishing());
        // The first recorded event must be the LogoutEvent.
        assertTrue(events.seen.get(0) instanceof LogoutEvent);
        // The cookies and the saved MY_ENTITY_ID preference are both gone.
        assertTrue(ShoutNetworking.getInstance().cookieStore.getCookies().isEmpty());
        assertNull(ShoutApplication.context().getSharedPreferences(ShoutGlobal.SHOUT_PREFERENCES,
                Context.MODE_PRIVATE).getString("MY_ENTITY_ID", null));
        // The next start has no session: my profile is not found by cookie.
        assertNull(TestSupport.<ShoutEntity>await(cb -> EntityStore.getInstance().loadMyEntity(false, cb)));
    }
}
