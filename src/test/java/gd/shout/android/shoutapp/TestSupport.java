package gd.shout.android.shoutapp;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: waiting on the app's background work, and a signed-in account on the server stand-in. */
public final class TestSupport {

    private static int accounts;

    private TestSupport() {}

    /** Runs the main looper until the condition holds (answers come on background threads, then hop to the UI). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in 30 s");
    }

    /** Lets the main looper and the background threads run for a while (for "nothing happens" checks). */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the job, lets the app's calls and answers finish, and answers what background threads threw meanwhile
     *  (on a device, each would end the app). */
    public static List<Throwable> thrownInBackground(Runnable job) {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            job.run();
            settle();
            // Calls run one at a time: once this one answers, those made before it have answered too.
            await((Call<List<String>>) cb -> ShoutNetworking.getInstance().getTraitList(cb));
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        return thrown;
    }

    /** Runs the job while the app's calls wait, as on a slow network, then lets them go. */
    public static void withCallsHeld(Runnable job) {
        synchronized (TestShoutApplication.server) { // the server stand-in answers each call under its lock
            job.run();
        }
    }

    /** Points the app at a port where nothing listens, as when the server can't be reached; answers that address. */
    public static String serverUnreachable() {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        String url = "http://127.0.0.1:" + port + "/";
        PreferenceManager.getDefaultSharedPreferences(ShoutApplication.context()).edit().putString("SERVER_URL", url).commit();
        return url;
    }

    /** Detaches the fragment and attaches it again, so its view (and its children's) is made again. */
    public static void detachAndAttach(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().detach(fragment).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragment).commit();
        fm.executePendingTransactions();
    }

    /** Waits for the value that a callback-style call hands on. */
    public static <T> T await(Call<T> call) {
        final AtomicReference<T> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        call.run(new CompletionListener<T>() {
            @Override
            public void complete(T value) {
                result.set(value);
                latch.countDown();
            }
        });
        try {
            assertTrue("no answer in 30 s", latch.await(30, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return result.get();
    }

    public interface Call<T> {
        void run(CompletionListener<T> callback);
    }

    /** Opens a session for a new Facebook account on the server stand-in and sets its signup state; returns its Facebook id. */
    public static String signIn(int signupState) {
        final String facebookId = "test" + (++accounts) + "_" + System.nanoTime();
        assertTrue(await(new Call<Boolean>() {
            public void run(CompletionListener<Boolean> cb) {
                ShoutNetworking.getInstance().loginToApp("fb:" + facebookId, cb);
            }
        }));
        ShoutNetworking.getInstance().setSignupState(signupState);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return await(new Call<Integer>() {
                    public void run(CompletionListener<Integer> cb) {
                        ShoutNetworking.getInstance().getSignupState(cb);
                    }
                }) == signupState;
            }
        });
        return facebookId;
    }
}
