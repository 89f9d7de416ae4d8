/*
 * Checks the SMS code the user typed for the phone number passed in the launching Intent's "phone"
 * extra. onClick sends the verify button to ShoutNetworking.smsCheckCode, and the result is
 * handled on the UI thread. A true result stores signup state 3 and opens the score screen, while
 * anything else shows an error dialog. The resend button requests a new code for the same number.
 */
package gd.shout.android.shoutapp.signin.createaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;

public class CreateAccountVerifyPhoneActivity extends Activity implements View.OnClickListener {
    public static final int STAGE = 4;

    private EditText mEditTextVerificationCode;
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account_verify_phone);

        // Used only for resending; getStringExtra gives null if the extra is absent.
        mPhoneNumber = getIntent().getStringExtra("phone");

        ((ImageButton)findViewById(R.id.back_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_verify_code)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_resend_code)).setOnClickListener(this);

        mEditTextVerificationCode = (EditText) findViewById(R.id.et_verify_code);
    }


    /**
     * Reopens the phone number screen with a leftward slide, then super.onBackPressed finishes
     * this activity. The user therefore goes back to entering the number instead of returning
     * here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CreateAccountAddPhoneNumberActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_fade_100, R.anim.slide_out_right_fade_100);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_code:
                // The listener is passed first and the typed code second. The result is applied
                // inside runOnUiThread because it starts an activity or shows a dialog.
                ShoutNetworking.getInstance().smsCheckCode(new CompletionListener<Boolean>() {
                    @Override
                    public void complete(final Boolean verified) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (verified) {
                                    ShoutNetworking.getInstance().setSignupState(3);
                                    Intent intent = new Intent(CreateAccountVerifyPhoneActivity.this, CreateAccountYourScoreActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom_with_fade, R.anim.slide_out_top_with_fade);
                                } else {
                                    new AlertDialog.Builder(CreateAccountVerifyPhoneActivity.this)
                                            .setTitle("Incorrect code")
                                            .setMessage("Please enter the correct verification code.")
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                // The handler is empty, so the OK button only
                                                // dismisses the dialog.
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            }});
                    }
                }, mEditTextVerificationCode.getText().toString());
                break;
            case R.id.back_button:
                this.onBackPressed();
                break;
            case R.id.btn_resend_code:
                // smsGetCode takes no listener, so the confirmation dialog appears at once,
                // whether or not the request succeeds.
                ShoutNetworking.getInstance().smsGetCode(mPhoneNumber);
                new AlertDialog.Builder(this)
                        .setTitle("Resend code")
                        .setMessage("Code will be sent to your phone now.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
                break;
        }
    }
}
