/*
 * Stand-in for com.facebook.share.widget.AppInviteDialog of the Facebook Android SDK 4.x (the
 * real dialog is Facebook's web or app UI). It records the invite it was given, readable through
 * getLastShownContent().
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final String TAG = "AppInviteDialog";

    private static AppInviteContent lastShownContent;

    public static void show(Activity activity, AppInviteContent content) {
        record(content);
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        record(content);
    }

    public static synchronized AppInviteContent getLastShownContent() {
        return lastShownContent;
    }

    private static synchronized void record(AppInviteContent content) {
        lastShownContent = content;
        Log.i(TAG, "app invite: " + content.getApplinkUrl() + " preview " + content.getPreviewImageUrl());
    }
}
