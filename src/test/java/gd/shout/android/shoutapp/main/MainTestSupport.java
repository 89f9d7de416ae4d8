package gd.shout.android.shoutapp.main;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.MainFragment;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;

import static org.junit.Assert.assertTrue;

/** Accounts and view look-ups shared by the main-screen tests. */
final class MainTestSupport {

    private MainTestSupport() {}

    /** The entity of the session's account. */
    static ShoutEntity me() {
        return TestSupport.<ShoutEntity>await(cb -> ShoutNetworking.getInstance().getProfile("me", cb));
    }

    /** Opens the session of an account made earlier by TestSupport.signIn. */
    static void logIn(String facebookId) {
        assertTrue(TestSupport.<Boolean>await(cb -> ShoutNetworking.getInstance().loginToApp("fb:" + facebookId, cb)));
    }

    static MainFragment mainFragment(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.toString());
    }

    /** The views of a class under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
