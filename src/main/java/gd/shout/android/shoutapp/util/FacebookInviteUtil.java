/*
 * Opens Facebook's app-invite dialog from either an Activity or a support Fragment. Both overloads
 * use getInviteContent, so the link and the preview image are set in one place.
 */
package gd.shout.android.shoutapp.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import gd.shout.android.shoutapp.ShoutGlobal;

/**
 * Opens Facebook's app-invite dialog for the app's link and preview image.
 */
public class FacebookInviteUtil {

    public static void show(Activity activity) {
        AppInviteDialog.show(activity, getInviteContent());
    }

    public static void show(Fragment fragment) {
        AppInviteDialog.show(fragment, getInviteContent());
    }

    /**
     * Built anew on each call from ShoutGlobal's two constants.
     */
    private static AppInviteContent getInviteContent() {
        return new AppInviteContent.Builder()
                .setApplinkUrl(ShoutGlobal.APP_LINK_URL)
                .setPreviewImageUrl(ShoutGlobal.PREVIEW_IMAGE_URL)
                .build();
    }
}
