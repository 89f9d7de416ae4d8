/*
 * First sign-up screen: it loads the user's own entity and shows editors for name, username and
 * e-mail, pre-filling name and e-mail when an entity exists, and lets the user pick a profile
 * picture. Next checks the fields locally, then runs a chain inside the getMyEntity callback. The
 * chain asks the server to accept the e-mail and the username, uploads the picture, saves the
 * profile, fetches the social-network auth URLs and opens CreateAccountConnectSNActivity. A
 * one-permit Semaphore makes each asynchronous step wait for the previous one. continueTask
 * carries a failure forward, and isSavingProfile blocks a second Next while the chain runs. Back
 * sends the user to the home screen.
 */
package gd.shout.android.shoutapp.signin.createaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.settings.EditProfileItemFragment;
import gd.shout.android.shoutapp.util.ImageUtil;
import gd.shout.android.shoutapp.util.Validator;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CreateAccountActivity extends FragmentActivity implements OnClickListener{

	/**
	 * Request code for the gallery picker, matched again in onActivityResult.
	 */
	private static final int SELECT_PHOTO = 1;
	public static final String TAG = "CreateAccountActivity";
    /**
     * Target size passed to ImageUtil.resizeFromGallery together with PIC_HEIGHT.
     */
    private static final int PIC_WIDTH = 600;
    private static final int PIC_HEIGHT = 600;

	private ImageButton mImageButtonBack; 
	private FrameLayout mImageButtonForward;
    private RoundProfilePicView mRoundProfilePic;
	private ImageButton mImageButtonChangePicture;
	private EditProfileItemFragment mItemName;
	private EditProfileItemFragment mItemUsername;
	private EditProfileItemFragment mItemEmail;
    /**
     * Null until a picture is picked; set on the main thread and read by the save chain, where
     * null means the upload step is skipped.
     */
    private Bitmap mProfileBitmap;

    /**
     * Bound to the main looper so work from background callbacks can be posted back to the UI
     * thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to true on each valid Next tap; any failing server step sets it to false, and every
     * later step checks it before running.
     */
    private AtomicBoolean continueTask = new AtomicBoolean(true);
    /**
     * Volatile because it is set on the UI thread but can be cleared from whichever thread runs
     * the save chain.
     */
    private volatile boolean isSavingProfile = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_1a_activity);


		mImageButtonBack = (ImageButton) findViewById(R.id.top_bar_back_button);
		mImageButtonBack.setOnClickListener(this);
	
		mImageButtonForward = (FrameLayout) findViewById(R.id.top_bar_next_button);
		mImageButtonForward.setOnClickListener(this);
		
		mImageButtonChangePicture = (ImageButton) findViewById(R.id.btnEditPic);
		mImageButtonChangePicture.setOnClickListener(this);

        // Profile pic
        mRoundProfilePic = (RoundProfilePicView) findViewById(R.id.mvwProfilePhoto);

        // Set up our profile info
        EntityStore.getInstance().loadMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(final ShoutEntity myEntity) {
                // The fragment transaction and view updates are posted to the main looper, since
                // the entity callback is not guaranteed to arrive there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With an entity, name and e-mail are pre-filled; the username editor
                        // always starts empty in both branches.
                        if (myEntity != null) {
                            mRoundProfilePic.configure(myEntity);
                            mRoundProfilePic.setScoreBubbleQuestionMark();

                            mItemName = new EditProfileItemFragment();
                            mItemName.setProperty("Name");
                            mItemName.setInputType(InputType.TYPE_CLASS_TEXT);
                            mItemName.setValue(myEntity.name());

                            mItemUsername = new EditProfileItemFragment();
                            mItemUsername.setProperty("Username @");
                            mItemUsername.setInputType(InputType.TYPE_CLASS_TEXT);
                            // The username editor gets an input limit of 15, while Next separately
                            // requires at least 4 characters after trimming.
                            mItemUsername.setInputLimit(15);

                            mItemEmail = new EditProfileItemFragment();
                            mItemEmail.setProperty("e-mail");
                            mItemEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            mItemEmail.setValue(myEntity.email());

                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(R.id.frmLayout1, mItemName);
                            ft.add(R.id.frmLayout2, mItemUsername);
                            ft.add(R.id.frmLayout3, mItemEmail);

                            // The callback can arrive after the activity state was saved, where a
                            // plain commit would throw IllegalStateException.
                            ft.commitAllowingStateLoss();
                        } else {
                            // The same three editors are built without values, so mItemUsername is
                            // non-null after either branch; the Next guard relies on that.
                            mItemName = new EditProfileItemFragment();
                            mItemName.setProperty("Name");
                            mItemName.setInputType(InputType.TYPE_CLASS_TEXT);

                            mItemUsername = new EditProfileItemFragment();
                            mItemUsername.setProperty("Username @");
                            mItemUsername.setInputType(InputType.TYPE_CLASS_TEXT);
                            mItemUsername.setInputLimit(15);

                            mItemEmail = new EditProfileItemFragment();
                            mItemEmail.setProperty("e-mail");
                            mItemEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(R.id.frmLayout1, mItemName);
                            ft.add(R.id.frmLayout2, mItemUsername);
                            ft.add(R.id.frmLayout3, mItemEmail);

                            ft.commitAllowingStateLoss();
                        }
                    }
                });
            }
        });

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SELECT_PHOTO is handled; a cancelled pick leaves the current picture and
        // mProfileBitmap unchanged.
        switch(requestCode) {

            case SELECT_PHOTO:
                if(resultCode == RESULT_OK) {
                    // Decoding and resizing run on a fresh thread to keep the UI responsive; the
                    // bitmap is then handed to the main thread for display.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImageUtil.resizeFromGallery(data.getData(), CreateAccountActivity.this,
                                    PIC_WIDTH, PIC_HEIGHT);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProfileBitmap = bitmap;
                                    mRoundProfilePic.setPicture(bitmap);
                                }
                            });
                        }
                    }).start();
                }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.top_bar_back_button:
			onBackPressed();
			break;
		case R.id.btnEditPic:
			// Opens the gallery picker for external images; the chosen URI comes back in
			// onActivityResult under SELECT_PHOTO.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photoPickerIntent, SELECT_PHOTO);
			break;
		case R.id.top_bar_next_button:
	        // Guards against starting a second save while the chain below is still running, and
	        // against a tap before the fields have been created by the entity load in onCreate.
	        if (!isSavingProfile && mItemUsername != null) {
	            // Cleared so a failure from an earlier attempt does not block this one.
	            continueTask.set(true);
	            
    			// Check if valid stuff

    			final String username = mItemUsername.getValue().toString().trim();
                int usernameLength = username.length();
                final String email = mItemEmail.getValue().toString();
                final String name = mItemName.getValue().toString();
                
                
                // Check if the entered values are all valid
                    if (usernameLength < 4) {
            		// Checks run in order (username length, e-mail format, non-empty name), and
            		// the first failure shows a dialog and returns; e.g. "  bob " trims to "bob",
            		// length 3, and is rejected before the e-mail is looked at.
            		new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.shout_alert_title))
                    .setMessage(getResources().getString(R.string.shout_username_missing_msg))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { 
                        }
                     })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                     .show();
                    isSavingProfile = false;
                    return;
            	} else if (!Validator.isEmail(email)) {
            		new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.shout_alert_title))
                    .setMessage(getResources().getString(R.string.shout_email_invalid_msg))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { 
                        }
                     })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                     .show();
                    isSavingProfile = false;
                    return;
            	} else if (name.isEmpty()) {
            		new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.shout_alert_title))
                    .setMessage(getResources().getString(R.string.shout_name_missing_msg))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { 
                        }
                     })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                     .show();
                    isSavingProfile = false;
                    return;
            	} else {
        			// Username, email and name are valid, go to next page
                    isSavingProfile = true;

            		// All later steps run inside this callback and block on the semaphore between
            		// steps, so the thread that delivers it waits until the chain ends. myEntity
            		// is dereferenced without a null check.
            		EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
                        @Override
                        public void complete(final ShoutEntity myEntity) {

                            // One permit used as a handoff: the chain takes it before each server
                            // call and that call's callback gives it back; e.g. the acquire below
                            // drops it to 0, validateEmail is issued, and the acquire after it
                            // blocks until the callback releases.
                            final Semaphore semaphore = new Semaphore(1);

                            ShoutNetworking.getInstance().setSignupState(1);
                            // Changes to myEntity stay local until saveMyProfile runs at the end
                            // of the chain.
                            myEntity.name_$eq(name);

                            // Validate username & email
                            semaphore.acquireUninterruptibly();

                            ShoutNetworking.getInstance().validateEmail(email, new CompletionListener<Boolean>() {
                                @Override
                                public void complete(Boolean isValid) {
                                    if (isValid) {
                                        myEntity.email_$eq(email);
                                        semaphore.release();
                                    } else {
                                        // The flag is cleared before the release, so the chain
                                        // reads false as soon as it wakes.
                                        continueTask.set(false);
                                        semaphore.release();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(CreateAccountActivity.this)
                                                        .setTitle(getResources().getString(R.string.shout_alert_title))
                                                        .setMessage(getResources().getString(R.string.shout_email_taken_msg, email))
                                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        })
                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                        .show();
                                            }
                                        });
                                    }
                                }
                            });

                            // Blocks until the e-mail callback has released the permit.
                            semaphore.acquireUninterruptibly();
                            final String shoutHandle = username;
                            // If the email check failed, the username check is skipped and the
                            // permit is handed straight on.
                            if (continueTask.get()) {
                                ShoutNetworking.getInstance().validateUsername(shoutHandle, new CompletionListener<Boolean>() {
                                    @Override
                                    public void complete(Boolean isValid) {
                                        if (isValid) {
                                            myEntity.shoutHandle_$eq(shoutHandle);
                                            // The FIRST_TIME flag is stored as soon as the
                                            // username is accepted, before the picture upload and
                                            // profile save.
                                            PreferenceManager.getDefaultSharedPreferences(CreateAccountActivity.this)
                                                    .edit().putBoolean("FIRST_TIME", true).apply();
                                            semaphore.release();
                                        } else {

                                            // Same order as in the e-mail check: flag first, then
                                            // release, then the dialog on the UI thread.
                                            continueTask.set(false);
                                            semaphore.release();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new AlertDialog.Builder(CreateAccountActivity.this)
                                                            .setTitle(getResources().getString(R.string.shout_alert_title))
                                                            .setMessage(getResources().getString(R.string.shout_username_taken_msg, shoutHandle))
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            })
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                semaphore.release();
                            }

                            // Upload the profile pic
                            semaphore.acquireUninterruptibly();

                            // Uploads only when a picture was picked and both checks passed;
                            // otherwise the permit is released at once so the next acquire does
                            // not block.
                            if (mProfileBitmap != null && continueTask.get()) {
                                ShoutNetworking.getInstance().uploadProfilePic(mProfileBitmap, new CompletionListener<String>() {
                                    @Override
                                    public void complete(String result) {
                                        if (result != null) {
                                            // The URL returned by the upload is stored on the
                                            // entity and saved with it below.
                                            myEntity.profilePicURL_$eq(result);
                                            semaphore.release();
                                        } else {
                                            // A failed upload stops the chain, so the profile is
                                            // not saved.
                                            continueTask.set(false);
                                            semaphore.release();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new AlertDialog.Builder(CreateAccountActivity.this)
                                                            .setTitle(getResources().getString(R.string.shout_alert_title))
                                                            .setMessage(getResources().getString(R.string.shout_picture_upload_failed))
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            })
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                semaphore.release();
                            }

                            // Wait for username, email and pic to validate
                            semaphore.acquireUninterruptibly();

                            // After this acquire every step has finished; continueTask is still
                            // true only if none of them failed.
                            if (continueTask.get()) {
                                //Save the profile for the first time
                                CreateAccountActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The profile is saved on the UI thread, then the auth
                                        // URLs are requested.
                                        myEntity.saveMyProfile();

                                        ShoutNetworking.getInstance().getSNAuthURLs(new CompletionListener<JSONObject>() {
                                            @Override
                                            public void complete(final JSONObject urls) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The URLs are stored globally so the next sign-up
                                                        // screen can read them.
                                                        ShoutGlobal.setSNAuthURLs(urls);

                                                        // Hand off to next activity
                                                        Intent i = new Intent(CreateAccountActivity.this, CreateAccountConnectSNActivity.class);
                                                        startActivity(i);
                                                        overridePendingTransition(R.anim.slide_up, R.anim.slide_none);
                                                        // The guard is cleared only after the next screen
                                                        // has been started.
                                                        isSavingProfile = false;
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } else {
                                // After a failed check the guard is cleared so Next works again;
                                // after success it is cleared once the next screen is started.
                                isSavingProfile = false;
                            }
                        }
                    });
                }
			}
			break;
		}
		
	}

    /**
     * Starts the home screen instead of calling super, so this activity is not finished and back
     * never returns to the previous screen; the top-bar back button routes here too.
     */
    @Override
	public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

}
