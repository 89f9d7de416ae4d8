package gd.shout.android.shoutapp.endorsewheel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.Endorsement;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.RandomEntityManager;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wheel as the endorse tab opens it for a signed-in account, gestures on its front card, and what the server holds. */
final class EndorseTestSupport {

    private EndorseTestSupport() {}

    /** Signs in and loads what the app loads before the tab opens: the trait list and the people to endorse (in queue order). */
    static List<ShoutEntity> signInAndLoad() {
        TestSupport.signIn(5);
        ShoutGlobal.loadGlobalData(result -> { });
        TestSupport.waitUntil(() -> ShoutGlobal.globalDataLoaded && RandomEntityManager.getInstance().queue.size() >= 5);
        return new ArrayList<>(RandomEntityManager.getInstance().queue);
    }

    static EndorseActivity open(String entityId) {
        Intent intent = new Intent();
        if (entityId != null) {
            intent.putExtra("ENTITY_ID", entityId);
        }
        EndorseActivity a = Robolectric.buildActivity(EndorseActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> ((ViewGroup) a.findViewById(R.id.picture_container)).getChildCount() == 2);
        return a;
    }

    static View front(EndorseActivity a) {
        return ((ViewGroup) a.findViewById(R.id.picture_container)).getChildAt(1);
    }

    static String frontName(EndorseActivity a) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.name_container)).getChildAt(1)).getText().toString();
    }

    static String frontTrait(EndorseActivity a) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.inner_trait_container_layout)).getChildAt(1)).getText().toString();
    }

    /** The words on the front card's white overlay. */
    static String overlay(EndorseActivity a) {
        ViewGroup card = (ViewGroup) front(a);
        for (int i = 0; i < card.getChildCount(); i++) {
            View v = card.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && v.getScaleX() > 0) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    /** Puts the finger down on the front card and drags it dx pixels (the screen is 320 px: a swipe needs more than 64). */
    static void drag(EndorseActivity a, float dx) {
        touch(a, MotionEvent.ACTION_DOWN, 0);
        touch(a, MotionEvent.ACTION_MOVE, dx);
    }

    static void release(EndorseActivity a, float dx) {
        touch(a, MotionEvent.ACTION_UP, dx);
        runAnimations();
    }

    static void swipe(EndorseActivity a, float dx) {
        drag(a, dx);
        release(a, dx);
    }

    private static void touch(EndorseActivity a, int action, float dx) {
        long t = SystemClock.uptimeMillis();
        front(a).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100 + dx, 200, 0));
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        runAnimations();
    }

    /** Runs the view animations (an endorsement is sent as the card starts to fly) and waits out the 500 ms input block. */
    static void runAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShoutEntity profile(String entityId) {
        return TestSupport.await(cb -> ShoutNetworking.getInstance().getProfile(entityId, cb));
    }

    /** My endorsement of that person's trait on the server: 1, -1, or 0 for none. */
    static int myEndorsement(String entityId, String trait) {
        for (Endorsement e : profile(entityId).myEndorsements()) {
            if (e.traitName().equals(trait)) {
                return e.state();
            }
        }
        return 0;
    }

    /** Endorses the traits on the server (as another screen of the app would have) and drops the cached copy. */
    static void endorse(String entityId, int state, List<String> traits) {
        for (String trait : traits) {
            TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().endorse(entityId, trait, state, cb));
        }
        EntityStore.getInstance().putEntity(profile(entityId));
    }

    static Intent nextStarted(Activity a) {
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The first screen of that class started from a since the last look (others, e.g. milestones of random people, are skipped), or null. */
    static Intent started(Activity a, Class<?> screen) {
        TestSupport.settle();
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }
}
