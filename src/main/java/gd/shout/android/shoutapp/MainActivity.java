/*
 * Hosts the one MainFragment, fetches the unread notification count at start and uses it to set
 * badges and pick the feed tab, and serves as the callback target for fragments (keyboard hiding,
 * tooltip overlay, tab positions). It registers on the default EventBus in onCreate and
 * unregisters in onDestroy or when a LogoutEvent arrives, which also finishes it. A LoginEvent is
 * posted on each resume. A hashtag extra reaches MainFragment as an argument on first creation, or
 * through setHashtagSearchTerm when a later intent arrives.
 */
package gd.shout.android.shoutapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.event.LoginEvent;
import gd.shout.android.shoutapp.event.LogoutEvent;
import gd.shout.android.shoutapp.feed.FeedTabHost;
import gd.shout.android.shoutapp.feed.ShoutNotificationManager;
import gd.shout.android.shoutapp.profile.MyProfileFragment;

public class MainActivity extends FragmentActivity implements AbstractFragment.OnInteractionCallbackListener, ToolTipContext, MyProfileFragment.ProfileActivityListener {

    public static final String HASHTAG = MainActivity.class.getCanonicalName() + ".HASHTAG";

    private FrameLayout mTooltipOverlay;

    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTooltipOverlay = (FrameLayout) findViewById(R.id.tooltip_overlay);

        // Load the number of new notifications from the server
        ShoutNetworking.getInstance().getNotificationCount(new CompletionListener<Integer>() {
            @Override
            public void complete(final Integer count) {
                // runOnUiThread hands the badge and tab updates to the main thread; if the
                // callback already runs there they execute at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShoutNotificationManager.notifyNewMeFeeds(count);
                        ShoutNotificationManager.setCountOnLauncherIcon(count, MainActivity.this);
                        // Show the second feed tab if notifications exist, the first one if not
                        FeedTabHost.getInstance().setCurrentTab((count == 0 ? 0 : 1));
                    }
                });
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A re-created activity (rotation, process restore) gets its MainFragment back under the
        // tag; only a fresh start adds one.
        mainFragment = (MainFragment) fm.findFragmentByTag(MainFragment.class.toString());
        if (mainFragment == null) {
            mainFragment = new MainFragment();

            // The hashtag goes in as an argument because the fragment has no views yet;
            // MainFragment reads it at the end of onCreateView.
            if (getIntent().hasExtra(HASHTAG) && mainFragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString(HASHTAG, getIntent().getStringExtra(HASHTAG));
                mainFragment.setArguments(bundle);
            }

            ft.add(R.id.fragmentContainerMainFragment, mainFragment, MainFragment.class.toString());
        }
        // commit only schedules the transaction, so MainFragment builds its views after onCreate
        // returns; with nothing added the transaction is empty.
        ft.commit();

        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The flag is written only while the key is absent, so it becomes true on first launch and
        // an existing value, true or false, is left as it is.
        if (!sp.contains("first_time")) {
            editor.putBoolean("first_time", true);
            editor.apply();
        }

        // Listen for the LogoutEvent (until onDestroy)
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Forwards the hashtag to the existing fragment, which switches to the search tab;
        // getIntent() keeps returning the original intent since setIntent is not called.
        if(intent.hasExtra(HASHTAG) && mainFragment != null) {
            mainFragment.setHashtagSearchTerm(intent.getStringExtra(HASHTAG));
        }
    }

    /**
     * Tear down this Activity immediately whenever the user logs out.
     *
     * @param event The LogoutEvent flag. Nothing specific.
     */
    public void onEventMainThread(LogoutEvent event) {
        // finish() only schedules destruction, so unregistering here stops further events before
        // onDestroy unregisters again.
        EventBus.getDefault().unregister(this);
        finish();
    }

    /**
     * Posts a LoginEvent every time the Activity is resumed.
     **/
    @Override
    protected void onResume() {
        super.onResume();

        // Posted on every resume, including the one right after onCreate, so subscribers receive
        // it repeatedly.
        EventBus.getDefault().post(new LoginEvent());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void hideKeyboard() {
        // Without a focused view there is no window token to close the keyboard against, so
        // nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public float getXOfTab(int index) {
        // Uses the same tag the fragment was added under; MainFragment.getXOfTab throws for an
        // index outside 0 to 3.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.toString());
        return ((MainFragment) fragment).getXOfTab(index);
    }

    @Override
    public void blockByTooltip(final ImageView tooltip) {
        // The overlay blocks all input until the user clicks on it, which hides the tooltip
        mTooltipOverlay.setVisibility(View.VISIBLE);
        mTooltipOverlay.bringToFront();
        // Each call replaces the listener, so a click hides only the tooltip passed most recently.
        mTooltipOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setVisibility(View.INVISIBLE);
                mTooltipOverlay.setVisibility(View.INVISIBLE);
            }
        });
    }
}
