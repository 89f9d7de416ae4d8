/*
 * Runs the app's start screen. onCreate shows a full-screen splash image, adds an OnboardFragment
 * and hides it at once, then sets up the ShoutLogin singleton and registers the activity as its
 * login-success listener. ShoutLogin then drives the screen through the listener callbacks below.
 * These switch between the splash and the onboarding slides, start notification registration, hand
 * off to account creation, or show a server error over the slides.
 */
package gd.shout.android.shoutapp.signin.onboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.notifications.RegistrationIntentService;
import gd.shout.android.shoutapp.signin.ShoutLogin;
import gd.shout.android.shoutapp.util.AlertDialogFactory;

/**
 * Start screen. Shows a splash image while the login is initialized, then the
 * onboarding slides with join and login options.
 */
public class OnboardActivity extends FragmentActivity implements
    ShoutLogin.OnLoginSuccessListener, ShoutLogin.OnSplashScreenListener {

    private ImageView mImageViewSplash;
    private OnboardFragment mOnboardFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        
        mImageViewSplash = (ImageView) findViewById(R.id.image_view_splash);
        // fit() resizes the image to the view's measured size, and centerCrop fills the whole
        // view, cropping whatever overflows.
        Picasso.with(this)
            .load(R.drawable.splash_image_intro)
            .fit().centerCrop()
            .into(mImageViewSplash);
        
        // A new fragment is created on every onCreate, and replace swaps out any fragment the
        // container already holds.
        mOnboardFragment = new OnboardFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container_onboard, mOnboardFragment);
        ft.commit();
        
        // The fragment is hidden right away, so only the splash shows until showSplash(false) is
        // called.
        showSplash(true);
        
        // The activity is passed as both arguments. The fragment transaction commits
        // asynchronously, so these calls run before OnboardFragment.onCreateView calls
        // ShoutLogin.getInstance().autoLogin.
        ShoutLogin.getInstance(this, this);
        ShoutLogin.getInstance().init();
        ShoutLogin.getInstance().setOnLoginSuccessListener(this);
    }

    @Override
    public void registerGCM() {
        startService(new Intent(this, RegistrationIntentService.class));
    }

    @Override
    public void loadMain() {
        ShoutLogin.beginCreateAccountProcess(this);
    }
    
    @Override
    public void showSplash(final boolean show) {
        // Fragment transactions and view changes must run on the main thread. Posting here lets
        // the callback come from any thread.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (show) {
                    hideOnboardFragment();
                } else {
                    showOnboardFragment();
                }
            }
        });
    }

    @Override
    public void showAlertError() {
        // The slides are revealed first so the user is not left on the splash behind the dialog.
        // The OK button has a null listener, so it only dismisses the dialog.
        showSplash(false);
        AlertDialogFactory.getErrorDialog(this, R.string.alert_server_error_message)
            .setPositiveButton(getResources().getString(R.string.button_ok), null)
            .show();
        Log.d("OnboardActivity", "Server error");
    }

    private void hideOnboardFragment() {
        mImageViewSplash.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(mOnboardFragment);
        // commitAllowingStateLoss avoids an IllegalStateException when this runs after the
        // activity has saved its state. In that case the hidden state may not survive recreation.
        ft.commitAllowingStateLoss();
    }
    
    private void showOnboardFragment() {
        mImageViewSplash.setVisibility(View.INVISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(mOnboardFragment);
        ft.commitAllowingStateLoss();
    }
}
