package gd.shout.android.shoutapp.feed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps the count of new "me" feed notifications and shows it on the feed tab's and the "me"
 * sub-tab's counter badges (hidden at 0) and as the launcher icon count. Use on the UI thread.
 */
public class ShoutNotificationManager {

    private static final String TAG = "ShoutNotificationManager";

    /**
     * Default preferences key holding the count last set on the launcher icon.
     */
    private static final String LAUNCHER_ICON_COUNT = "LAUNCHER_ICON_COUNT";

    private static int sNewMeFeeds = 0;
    private static TextView sFeedNotificationIcon;
    private static TextView sMeFeedNotificationIcon;

    public static void notifyNewMeFeeds(Integer count) {
        sNewMeFeeds = count;
        updateBadge(sFeedNotificationIcon);
        updateBadge(sMeFeedNotificationIcon);
    }

    /**
     * Stores the count for the launcher; no launcher vendor API is used.
     */
    public static void setCountOnLauncherIcon(Integer count, Context context) {
        Log.d(TAG, "launcher icon count: " + count);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(LAUNCHER_ICON_COUNT, count).apply();
    }

    public static void setFeedNotificationIcon(TextView textView) {
        sFeedNotificationIcon = textView;
        updateBadge(textView);
    }

    public static void setMeFeedNotificationIcon(TextView textView) {
        sMeFeedNotificationIcon = textView;
        updateBadge(textView);
    }

    private static void updateBadge(TextView badge) {
        if (badge == null) {
            return;
        }
        badge.setText(String.valueOf(sNewMeFeeds));
        badge.setVisibility(sNewMeFeeds > 0 ? View.VISIBLE : View.GONE);
    }
}
