package gd.shout.android.shoutapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher activity, as the launcher starts it, against the server stand-in, as far as its first
 * screen (the onboarding slides when there is no session). Saves a PNG of that screen (-Dshot.path, default
 * target/start.png) and prints which activity shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsOnboarding() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("gd.shout.android.shoutapp", OnboardActivity.class.getName());
        final Activity activity = Robolectric.buildActivity(OnboardActivity.class, launch).setup().get();
        // No session: the splash gives way to the slides.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.image_view_splash).getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_view_splash).getVisibility());

        // Let the clock run so that the images Picasso loads after layout arrive before the shot.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot.path"));
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(shot.length() > 0);
        System.out.println("Showing: " + activity.getClass().getName() + " (screenshot " + shot + ")");
    }
}
