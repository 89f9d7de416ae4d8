package gd.shout.android.shoutapp.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ShoutNotificationType;
import gd.shout.android.shoutapp.comment.CommentingActivity;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

public class ShoutGcmListenerService extends GcmListenerService {

	private static final String TAG = "ShoutGcmListenerService";
	/**
	 * Static counter, so each notification gets a new id and none replaces an earlier one while
	 * the process lives; it resets when the process dies.
	 */
	private static int notificationID = 0;

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
    	Log.d(TAG, "onMessageReceived()");

        //Check to see if our app is the current activity
        // Our process is in the foreground only while one of its screens is in front; then the
        // message is dropped with no notification.
        ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcess);
        //If the app is in the foreground, show no notification
        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return;
        }

    	// A missing or non-numeric "type" stays 0, which matches no branch, so the intent stays
    	// null.
    	int type = 0;
		try {
			type = Integer.parseInt(data.getString("type"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		Intent intent = intentFor(this, type, data.getString("source"), data.getString("shout_id"));
        
    	// Always posts, even for unknown types; setNotification falls back to the onboard screen
    	// when the intent is null.
    	setNotification(this, "Shout", data.getString("message"), intent);
	}

	/**
	 * The screen a notification of this type opens (also from the "me" feed); null for other types.
	 */
	public static Intent intentFor(Context context, int type, String sourceID, String shoutID) {
		Intent intent = null;
		// Types 1 and 2 open the endorse screen for the "source" entity; type 3 opens it with no
		// entity; types 4 to 6 open the comments for "shout_id".
		if (type == ShoutNotificationType.SHOUT_NOTIFICATION_ME_SCORE_UPDATE) {
			intent = new Intent(context, EndorseActivity.class);
		} else if (type == ShoutNotificationType.SHOUT_NOTIFICATION_ME_ENDORSE || type == ShoutNotificationType.SHOUT_NOTIFICATION_ME_FOLLOW) { //endorse
			intent = new Intent(context, EndorseActivity.class);
            intent.putExtra("ENTITY_ID", sourceID);
		} else if (type == ShoutNotificationType.SHOUT_NOTIFICATION_ME_SHOUT || type == ShoutNotificationType.SHOUT_NOTIFICATION_ME_COMMENT || type == ShoutNotificationType.SHOUT_NOTIFICATION_ME_SHOUT_LIKE) {
			intent = new Intent(context, CommentingActivity.class);
			intent.putExtra("POST_ID", shoutID);
		}
		return intent;
	}

	/**
	 * Builds and posts a notification that auto-cancels when tapped; a null intent makes a tap
	 * open OnboardActivity.
	 */
	public static void setNotification(Context context, String title, String message, Intent intent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.shout_smile_icon)
                .setContentTitle(title)
                .setContentText(message);

		// setColor exists only from API 21, so older devices keep the default color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(context.getResources().getColor(R.color.flat_wet_asphalt));
        }
 	
        PendingIntent pendingIntent;
        if (intent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the target's parent stack, so Back from the opened screen goes up through the
			// app and does not exit.
			stackBuilder.addNextIntentWithParentStack(intent);
			// The notification's id as request code gives each notification its own PendingIntent,
			// so a newer one's extras don't replace those of earlier ones still showing.
			pendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent startActivityIntent = new Intent(context, OnboardActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, 0);
        }
        builder.setContentIntent(pendingIntent);

		Notification notification = builder.build();
        // hide the notification after its selected
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(notificationID++, notification);
	}
}
