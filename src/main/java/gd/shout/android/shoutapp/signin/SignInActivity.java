/*
 * Hosts the sign-in screen and serves as ShoutLogin's splash and success listener. It forwards
 * activity results to the chosen provider and starts push registration when login succeeds. On
 * loadMain it lets beginCreateAccountProcess pick the next screen from the signup state.
 */
package gd.shout.android.shoutapp.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.notifications.RegistrationIntentService;
import gd.shout.android.shoutapp.util.AlertDialogFactory;

public class SignInActivity extends FragmentActivity
        implements ShoutLogin.OnLoginSuccessListener, ShoutLogin.OnSplashScreenListener{

    private static final String TAG = "SignInV2Activity";
    private ImageView mImageViewSplash;

    /**
     * The request code that TwitterLogin.onActivityResult matches; results with any other code are
     * ignored there.
     */
    public static final int TWITTER_LOGIN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130903092);

        mImageViewSplash = (ImageView) findViewById(R.id.imageview_splash);
        Picasso.with(this)
                .load(R.drawable.splash_image_intro)
                .fit()
                .centerCrop()
                .into(mImageViewSplash);

        // Must come before the no-argument getInstance on the next line, which returns null until
        // this call has created the instance.
        ShoutLogin.getInstance(this, this);
        ShoutLogin.getInstance().setOnLoginSuccessListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the provider chosen on click; the provider is null until one
        // has been set, and such a result is dropped.
        if (ShoutLogin.getInstance().getLoginManager() != null) {
            ShoutLogin.getInstance().getLoginManager().onActivityResult(requestCode, resultCode, data);
        }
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
    public void showSplash(boolean visibility) {
        // INVISIBLE rather than GONE keeps the image's space in the layout.
        if (visibility) {
            mImageViewSplash.setVisibility(View.VISIBLE);
        } else {
            mImageViewSplash.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAlertError() {
        showSplash(false);
        // A null listener on the positive button means a tap only dismisses the dialog.
        AlertDialogFactory.getErrorDialog(this, 2131099835)
                .setPositiveButton(getResources().getString(2131099811), null).show();
    }

}
