/*
 * Handles the settings screen's three buttons in onClick: close, pick a new profile picture, or
 * log out. A gallery pick comes back in onActivityResult. There a worker thread fits the image
 * within 600x600, uploads it, and savePicture writes the returned URL onto my entity, saves the
 * profile and posts ProfilePicEvent. A null bitmap, URL or entity ends in onPictureFailed, which
 * shows a dialog on the UI thread. logout clears the login, entity, cache and cookies before
 * restarting onboarding in a cleared task.
 */
package gd.shout.android.shoutapp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutAPI;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.event.LogoutEvent;
import gd.shout.android.shoutapp.event.ProfilePicEvent;
import gd.shout.android.shoutapp.signin.FBLogin;
import gd.shout.android.shoutapp.signin.LoginInterface;
import gd.shout.android.shoutapp.signin.ShoutLogin;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;
import gd.shout.android.shoutapp.util.ImageUtil;

/**
 * Settings reached from the profile tab: change my profile picture, or log out.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * Request code sent with the gallery pick and matched in onActivityResult.
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * The bounds the picture must fit in, keeping its proportions. A 1200x800 image stays at
     * sample size 1 because 800/2 is below 600, then scales by min(0.5, 0.75) to 600x400.
     */
    private static final int PIC_WIDTH = 600;
    private static final int PIC_HEIGHT = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.settings_close_button).setOnClickListener(this);
        findViewById(R.id.settings_change_picture_button).setOnClickListener(this);
        findViewById(R.id.settings_logout_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_close_button:
                // Closing goes through onBackPressed, so it gets the same slide-down transition as
                // Back.
                onBackPressed();
                break;
            case R.id.settings_change_picture_button:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                break;
            case R.id.settings_logout_button:
                logout();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super finishes the activity, so the exit plays the slide-down animation.
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled pick are ignored.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
            // Decoding, resizing and uploading run off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // data is final so the worker thread can read its URI.
                    Bitmap bitmap = ImageUtil.resizeFromGallery(data.getData(), SettingsActivity.this,
                            PIC_WIDTH, PIC_HEIGHT);
                    if (bitmap == null) {
                        onPictureFailed();
                        return;
                    }
                    // The URL handed back by the upload is what savePicture stores on the entity.
                    ShoutNetworking.getInstance().uploadProfilePic(bitmap, new CompletionListener<String>() {
                        @Override
                        public void complete(final String url) {
                            if (url == null) {
                                onPictureFailed();
                                return;
                            }
                            savePicture(url);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Puts the uploaded picture's URL on my entity, saves the profile and tells the profile tab.
     */
    private void savePicture(final String url) {
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(ShoutEntity myEntity) {
                if (myEntity == null) {
                    onPictureFailed();
                    return;
                }
                myEntity.profilePicURL_$eq(url);
                myEntity.saveMyProfile();
                EventBus.getDefault().post(new ProfilePicEvent(ProfilePicEvent.PIC_UPLOAD));
            }
        });
    }

    private void onPictureFailed() {
        // Failures are reported from the worker thread and from callbacks, so the dialog is moved
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.shout_alert_title)
                        .setMessage(R.string.shout_picture_upload_failed)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Signs out of the login provider, forgets my entity and the session cookie, tells the
     * screens waiting for LogoutEvent, and goes back to onboarding as a new task.
     */
    private void logout() {
        ShoutLogin shoutLogin = ShoutLogin.getInstance();
        // Guards against a missing ShoutLogin instance as well as a missing provider.
        LoginInterface loginManager = shoutLogin == null ? null : shoutLogin.getLoginManager();
        // No provider is set after a sign-in by cookie; Facebook is the app's sign-in then.
        if (loginManager == null) {
            loginManager = FBLogin.getInstance();
        }
        loginManager.logout();

        // Local state is cleared before LogoutEvent goes out, so its handlers run against a
        // signed-out store.
        EntityStore.getInstance().onLogout();
        ShoutAPI.clearCache();
        ShoutNetworking.getInstance().cookieStore.removeAll();
        EventBus.getDefault().post(new LogoutEvent());

        Intent intent = new Intent(this, OnboardActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
        // return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
