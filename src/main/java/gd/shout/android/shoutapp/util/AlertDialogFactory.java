package gd.shout.android.shoutapp.util;

import android.app.Activity;
import android.app.AlertDialog;

import gd.shout.android.shoutapp.R;

/**
 * Builds the app's error dialogs; callers add their own buttons and show them.
 */
public class AlertDialogFactory {

    /**
     * An error dialog holding the message with the given string id.
     */
    public static AlertDialog.Builder getErrorDialog(Activity activity, int messageId) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_alert);
    }
}
