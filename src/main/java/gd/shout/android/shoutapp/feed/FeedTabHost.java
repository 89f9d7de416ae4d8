/*
 * The sub-tab index lives in a static shared by every instance, and the static instance is what
 * getInstance answers. Once inflated, onFinishInflate binds the views and shows the stored
 * sub-tab. A sub-tab click or the view becoming visible then starts load. load asks
 * ShoutNetworking for posts or notifications and builds row views from them. showRows replaces the
 * list's children only if no newer load has started since. Notification rows are built only after
 * every notification has loaded its entity data, and building them resets the new-notification
 * badges and the launcher count to zero.
 */
package gd.shout.android.shoutapp.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.MainFragment;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.ShoutApplication;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.animations.TabIndicatorAnimation;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutNotification;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.notifications.ShoutGcmListenerService;

import java.util.Collections;
import java.util.List;

/**
 * The feed tab's content, with two sub-tabs: 0 the feed of shouts, 1 the "me" feed of
 * notifications. A sub-tab loads each time it is shown. Its children come from the layout
 * (fragment_main); the last one inflated is the instance.
 */
public class FeedTabHost extends LinearLayout implements View.OnClickListener {

    /**
     * Sub-tab indexes, stored in sCurrentTab and passed to setCurrentTab.
     */
    private static final int TAB_FEED = 0;
    private static final int TAB_ME = 1;

    /**
     * The most items asked from the server in one load, for both sub-tabs.
     */
    private static final int FEED_LIMIT = 25;

    /**
     * The attribute constructor sets this, and inflation uses that constructor. So it points at
     * the last inflated view, unless getInstance created a view-less one first.
     */
    private static FeedTabHost sInstance;

    /**
     * Kept across instances, so a tab chosen before the layout is inflated is shown by it.
     */
    private static int sCurrentTab = TAB_FEED;

    /**
     * These views are found in onFinishInflate and stay null before it; a null mTabFeed is how
     * setCurrentTab and onVisibilityChanged recognise the view-less instance.
     */
    private View mTabFeed;
    private View mTabMe;
    private View mUnderlineBar;
    private View mScrollFeed;
    private View mScrollMe;
    private LinearLayout mListFeed;
    private LinearLayout mListMe;

    /**
     * Counts the loads, so an answer to an older load is dropped.
     */
    private int mLoadCount = 0;

    /**
     * Unlike the attribute constructor, this one does not register itself as the instance.
     */
    public FeedTabHost(Context context) {
        super(context);
    }

    public FeedTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        sInstance = this;
    }

    /**
     * Before the feed tab is inflated this answers a stand-in without views that only keeps the
     * chosen sub-tab.
     */
    public static FeedTabHost getInstance() {
        if (sInstance == null) {
            sInstance = new FeedTabHost(ShoutApplication.context());
        }
        return sInstance;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTabFeed = findViewById(R.id.feed_tab_feed);
        mTabMe = findViewById(R.id.feed_tab_me);
        mUnderlineBar = findViewById(R.id.feed_tab_underline_bar);
        mScrollFeed = findViewById(R.id.feed_scroll_feed);
        mScrollMe = findViewById(R.id.feed_scroll_me);
        mListFeed = (LinearLayout) findViewById(R.id.feed_list_feed);
        mListMe = (LinearLayout) findViewById(R.id.feed_list_me);
        mTabFeed.setOnClickListener(this);
        mTabMe.setOnClickListener(this);
        // This applies a sub-tab chosen before inflation. The underline bar is placed later by
        // prepareTabUnderlineBar, because it needs laid-out tab positions.
        showTab();
    }

    public void setCurrentTab(int index) {
        sCurrentTab = index;
        // On the view-less instance only the choice is recorded; an inflated view picks it up in
        // onFinishInflate.
        if (mTabFeed == null) {
            return;
        }
        showTab();
        moveUnderlineBar(true);
        // If the view is hidden now, onVisibilityChanged loads once it is shown.
        if (isShown()) {
            load();
        }
    }

    /**
     * Sizes the underline bar like the main tabs' one and puts it under the current sub-tab.
     */
    public void prepareTabUnderlineBar() {
        if (mUnderlineBar == null) {
            return;
        }
        // The width comes from MainFragment's static value, so that value must already be set
        // before this is called.
        ViewGroup.LayoutParams lp = mUnderlineBar.getLayoutParams();
        lp.width = MainFragment.sTabUnderLineBarWidth;
        mUnderlineBar.setLayoutParams(lp);
        moveUnderlineBar(false);
    }

    /**
     * Loads the current sub-tab whenever the feed tab is shown.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also needs every ancestor to be visible, since the change reported may be an
        // ancestor's.
        if (mTabFeed != null && visibility == View.VISIBLE && isShown()) {
            load();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the sub-tab that is already current still reloads it, because setCurrentTab
        // loads whenever the view is shown.
        if (v == mTabFeed) {
            setCurrentTab(TAB_FEED);
        } else if (v == mTabMe) {
            setCurrentTab(TAB_ME);
        }
    }

    private void showTab() {
        mTabFeed.setSelected(sCurrentTab == TAB_FEED);
        mTabMe.setSelected(sCurrentTab == TAB_ME);
        mScrollFeed.setVisibility(sCurrentTab == TAB_FEED ? View.VISIBLE : View.GONE);
        mScrollMe.setVisibility(sCurrentTab == TAB_ME ? View.VISIBLE : View.GONE);
    }

    private void moveUnderlineBar(boolean animate) {
        View tab = sCurrentTab == TAB_FEED ? mTabFeed : mTabMe;
        // This centres the bar under the tab: with left 100, tab width 200 and bar width 80, to =
        // 100 + 60 = 160. Before layout, left and width are 0.
        final float to = tab.getLeft() + (tab.getWidth() - mUnderlineBar.getLayoutParams().width) / 2f;
        if (!animate) {
            mUnderlineBar.setTranslationX(to);
            return;
        }
        // The animation starts from the bar's current translation; the translation is then set to
        // the target at once.
        TabIndicatorAnimation animation = new TabIndicatorAnimation(mUnderlineBar, mUnderlineBar.getTranslationX(), to);
        animation.setDuration(Constants.TAB_UNDERLINE_ANIMATION_DURATION);
        animation.setInterpolator(Constants.TAB_UNDERLINE_INTERPOLATOR);
        mUnderlineBar.startAnimation(animation);
        mUnderlineBar.setTranslationX(to);
    }

    private void load() {
        // Both sub-tabs share one counter. If load 3 is still waiting when a tab switch starts
        // load 4, load 3's answer reaches showRows with 3 != 4 and is dropped.
        final int load = ++mLoadCount;
        if (sCurrentTab == TAB_FEED) {
            ShoutNetworking.getInstance().getFeed(FEED_LIMIT, new CompletionListener<List<ShoutPost>>() {
                @Override
                public void complete(List<ShoutPost> posts) {
                    // A null answer leaves the current rows as they are.
                    if (posts != null) {
                        showPosts(load, posts);
                    }
                }
            });
        } else {
            ShoutNetworking.getInstance().getNotifications(FEED_LIMIT, new CompletionListener<List<ShoutNotification>>() {
                @Override
                public void complete(List<ShoutNotification> notifications) {
                    if (notifications != null) {
                        showNotifications(load, notifications);
                    }
                }
            });
        }
    }

    private void showPosts(final int load, List<ShoutPost> posts) {
        // The list is sorted in place by ShoutPost's natural order before any views are built.
        Collections.sort(posts);
        ShoutPostView.createAll(getContext(), new CompletionListener<ShoutPostView[]>() {
            @Override
            public void complete(ShoutPostView[] views) {
                showRows(load, mListFeed, views);
            }
        }, posts);
    }

    private void showNotifications(final int load, final List<ShoutNotification> notifications) {
        Collections.sort(notifications);
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                showNotificationRows(load, notifications);
            }
        };
        // The one-element array lets the callbacks share the count, and the lock makes each
        // decrement and test one step.
        final int[] left = {notifications.size()};
        // With no notifications no callback would ever fire, so the list is cleared directly.
        if (left[0] == 0) {
            post(show);
        }
        for (ShoutNotification notification : notifications) {
            notification.loadEntityData(new CompletionListener<Boolean>() {
                @Override
                public void complete(Boolean result) {
                    synchronized (left) {
                        // Only the callback that brings the count to 0 goes on. With 3
                        // notifications, the first two reach 2 and 1 and return; the result is
                        // ignored, so failed entity loads count too.
                        if (--left[0] > 0) {
                            return;
                        }
                    }
                    // View.post runs the row building on the UI thread.
                    post(show);
                }
            });
        }
    }

    private void showNotificationRows(int load, List<ShoutNotification> notifications) {
        View[] rows = new View[notifications.size()];
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < rows.length; i++) {
            final ShoutNotification notification = notifications.get(i);
            View row = inflater.inflate(R.layout.feed_notification_row, mListMe, false);
            RoundProfilePicView pic = (RoundProfilePicView) row.findViewById(R.id.notification_row_pic);
            // Without a source entity the picture is left unconfigured.
            if (notification.sourceEntity() != null) {
                pic.configure(notification.sourceEntity());
            }
            ((TextView) row.findViewById(R.id.notification_row_message)).setText(notification.getMessage());
            ((TextView) row.findViewById(R.id.notification_row_time)).setText(
                    ShoutGlobal.getTimeElapsedText(notification.getTimestamp()));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotification(notification);
                }
            });
            rows[i] = row;
        }
        // The counts below are reset even when showRows drops these rows as stale.
        showRows(load, mListMe, rows);
        // The server marks the notifications read when it lists them
        ShoutNotificationManager.notifyNewMeFeeds(0);
        ShoutNotificationManager.setCountOnLauncherIcon(0, getContext());
    }

    private void showRows(int load, LinearLayout list, View[] rows) {
        // Only the newest load may draw.
        if (load != mLoadCount) {
            return;
        }
        // Every row is preceded by a 10dp divider, so n rows add 2n children and the list starts
        // with a divider.
        list.removeAllViews();
        for (View row : rows) {
            View divider = new View(getContext());
            divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ShoutGlobal.dpToPx(10, getContext())));
            divider.setBackgroundColor(getResources().getColor(R.color.spinner_dropdown_background_color));
            list.addView(divider);
            list.addView(row);
        }
    }

    /**
     * Opens what the notification's type names, as a push notification of that type does.
     */
    private void openNotification(ShoutNotification notification) {
        // When intentFor gives null, the click opens nothing.
        Intent intent = ShoutGcmListenerService.intentFor(getContext(), notification.getType(),
                notification.getSourceID(), notification.getShoutID());
        if (intent != null) {
            // The cast requires this view to have been inflated with an Activity as its context.
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
