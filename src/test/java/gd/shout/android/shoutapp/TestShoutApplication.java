package gd.shout.android.shoutapp;

import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubs.server.StubServer;

/**
 * The application Robolectric builds for every test (robolectric.properties): one server stand-in per test JVM,
 * the app pointed at it through the SERVER_URL setting, and the app's singletons dropped, since Robolectric keeps
 * static state between tests but builds a new Application for each.
 */
public class TestShoutApplication extends ShoutApplication {

    public static StubServer server;

    private static final String[] SINGLETONS = {
            "gd.shout.android.shoutapp.api.EntityStore", "gd.shout.android.shoutapp.api.ShoutNetworking",
            "gd.shout.android.shoutapp.api.RandomEntityManager", "gd.shout.android.shoutapp.feed.FeedTabHost",
            "gd.shout.android.shoutapp.signin.ShoutLogin", "gd.shout.android.shoutapp.signin.FBLogin",
            "gd.shout.android.shoutapp.signin.TwitterLogin",
            "com.squareup.picasso.Picasso", "de.greenrobot.event.EventBus", "com.facebook.AccessToken"};

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        gd.shout.android.shoutapp.api.ShoutAPI.clearCache();
        ShoutGlobal.globalDataLoaded = false;
        ShoutGlobal.hasBeenPromptedToSyncContacts = false;
        synchronized (TestShoutApplication.class) {
            if (server == null) {
                server = StubServer.start(0);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SERVER_URL", server.baseUrl()).commit();
        super.onCreate();
    }
}
