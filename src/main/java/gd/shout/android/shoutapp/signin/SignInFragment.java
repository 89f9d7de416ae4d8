/*
 * Sign-in page shown in two modes, join and log in. The host intent's "type" extra picks the mode,
 * and the switch button toggles it, with the button's tag recording the current mode. The Facebook
 * button is wired to FBLogin's callback manager and callback, and a click on it makes FBLogin the
 * provider that SignInActivity forwards results to. printKeyHash logs the app's
 * signing-certificate hashes each time the view is built. The back button returns to the
 * onboarding activity.
 */
package gd.shout.android.shoutapp.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.signin.onboard.OnboardActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignInFragment extends Fragment implements View.OnClickListener {

    public final static String LOGIN = "LOGIN";
    public final static String JOIN = "JOIN";
    public static final String TAG = "SignInV2Fragment";

    public ShoutLogin mShoutLogin;
    private LoginButton mFacebookLoginButton;
    private Button mButtonSwitch;
    private ImageView mImageViewBanner;
    private TextView mTextViewTitle;
    private TextView mTextViewMessage;
    private ImageButton mImageButtonBack;

    /**
     * Hashes each signing certificate with SHA, Base64-encodes the digest and logs every result;
     * only the last hash is returned. Any exception is logged and leaves key as it was, which is
     * null if no signature was processed.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();

            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Log.i("Package Name", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());

                key = new String(Base64.encode(md.digest(), 0));

                Log.i("Key Hash", "---------------------------------------------------");
                Log.i("Key Hash", key);
                Log.i("Key Hash", "---------------------------------------------------");
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return key;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(2130903113, container, false);

        // Relies on ShoutLogin already existing, since the no-argument getInstance never creates
        // it.
        mShoutLogin = ShoutLogin.getInstance();

        final int dp20 = ShoutGlobal.dpToPx(20, getActivity());
        final int dp10 = ShoutGlobal.dpToPx(10, getActivity());

        mFacebookLoginButton = (LoginButton) view.findViewById(R.id.facebook_login_button);
        // Registering FBLogin's callback manager needs initFacebookSDK to have run first;
        // otherwise a null manager is passed. Results come back through
        // SignInActivity.onActivityResult and FBLogin.onActivityResult to the callback manager and
        // on to fbCallback.
        mFacebookLoginButton.setReadPermissions(ShoutGlobal.FACEBOOK_READ_PERMISSIONS);
        mFacebookLoginButton
                .registerCallback(FBLogin.getInstance().getCallbackManager(), FBLogin.getInstance().getCallback());
        // onClick records FBLogin as the provider, so the activity forwards the coming result to
        // it.
        mFacebookLoginButton.setOnClickListener(this);

        // 20 dp of horizontal and 10 dp of vertical padding, converted to pixels for the current
        // screen density.
        mFacebookLoginButton.setPadding(dp20, dp10, dp20, dp10);

        ImageView imageViewBg = (ImageView) view.findViewById(R.id.imageview_background);
        Picasso.with(getActivity()).load(R.drawable.onboard_background_blurred).fit().into(imageViewBg);

        mTextViewTitle = (TextView) view.findViewById(R.id.textview_title);
        mTextViewMessage = (TextView) view.findViewById(R.id.textview_message);
        mImageButtonBack = (ImageButton) view.findViewById(R.id.imagebutton_back);
        mImageButtonBack.setOnClickListener(this);

        mButtonSwitch = (Button) view.findViewById(R.id.button_switch);
        mButtonSwitch.setOnClickListener(this);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The button spans 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        mFacebookLoginButton.getLayoutParams().width = (int) (screenWidth * 0.8);

        mImageViewBanner = (ImageView)view.findViewById(R.id.imageview_banner);

        Bundle extras = getActivity().getIntent().getExtras();
        // With no extras or no "type" extra, the layout's own texts stay and the switch tag
        // remains unset. The first switch click then goes to the join screen, because an unset tag
        // is not JOIN.
        if(extras != null){

            String view_type_signin = extras.getString("type");
            if(view_type_signin != null){
                // Any type other than JOIN, not only LOGIN, selects the log-in screen.
                if(view_type_signin.equals(JOIN)){
                    mImageViewBanner.setImageDrawable(getResources().getDrawable(R.drawable.welcome_banner));
                    mButtonSwitch.setTag(JOIN);
                    makeItAJoinNowScreen();
                }else{
                    mImageViewBanner.setImageDrawable(getResources().getDrawable(R.drawable.hooray_banner));
                    mButtonSwitch.setTag(LOGIN);
                    makeItALogInScreen();
                }
            }

        }

        RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams)mImageViewBanner.getLayoutParams();
        // A third of the screen height, in pixels as the margin is, e.g. 640 px on a 1920 px screen.
        ivLayoutParams.topMargin = screenHeight/3;

        printKeyHash(getActivity());

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.facebook_login_button:
                mShoutLogin.setLoginManager(FBLogin.getInstance());
                break;
            case R.id.button_switch:
                // Toggles the mode: a JOIN tag switches to log in and anything else switches to
                // join. Each make method updates the tag to match.
                if(mButtonSwitch.getTag() == JOIN){
                    makeItALogInScreen();
                }else{
                    makeItAJoinNowScreen();
                }
                break;
            case R.id.imagebutton_back:
                Intent backScreen = new Intent(getActivity(), OnboardActivity.class);
                // CLEAR_TOP finishes the activities above an existing OnboardActivity instead of
                // stacking a new copy.
                backScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(backScreen);
            default:
                break;
        }
    }

    /**
     * Join mode: a title, a three-word message with each word followed by a large, bold, colored
     * period rendered from HTML, and a switch link to log in.
     */
    private void makeItAJoinNowScreen(){
        mImageViewBanner.setImageDrawable(getResources().getDrawable(R.drawable.welcome_banner));
        mTextViewTitle.setText("Join Now");

        //append period to text view
        String periodString = "<font color=\"#e85d40\"><big><b>.</b></big></font>";
        mTextViewMessage.setText(Html.fromHtml("Ready"+periodString+"  Set"+periodString+"  Shout"+periodString));
        // setTextSize with a single argument takes scaled pixels, so this is 28 sp.
        mTextViewMessage.setTextSize(28);

        mButtonSwitch.setText(Html.fromHtml("Already signed up? <u>"+"Log In</u>"));

        mButtonSwitch.setTag(JOIN);
    }

    /**
     * Log-in mode: a title, a message from string resources and a switch link to join; the tag
     * becomes LOGIN.
     */
    private void makeItALogInScreen(){
        mImageViewBanner.setImageDrawable(getResources().getDrawable(R.drawable.hooray_banner));
        mTextViewTitle.setText("Log In");
        mTextViewMessage.setText(getResources().getString(R.string.login_back));
        mButtonSwitch.setText(Html.fromHtml("New to Shout? <u>"+"Join Now</u>"));
        mButtonSwitch.setTag(LOGIN);
    }
}
