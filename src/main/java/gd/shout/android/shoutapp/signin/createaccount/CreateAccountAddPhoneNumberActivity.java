/*
 * Optional phone step of sign-up. Skip goes straight to CreateAccountYourScoreActivity. Submit
 * checks the number with Validator.isPhoneNumber, asks the server to send an SMS code and opens
 * CreateAccountVerifyPhoneActivity with the number in the "phone" extra. Both back paths go to the
 * home screen instead of the previous screen.
 */
package gd.shout.android.shoutapp.signin.createaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.util.Validator;

public class CreateAccountAddPhoneNumberActivity extends Activity implements OnClickListener {
	public static final int STAGE = 3;
	private EditText mEditTextPhoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.create_account_add_phone_number_activity);
		
		ImageButton imgBtnBack = (ImageButton) findViewById(R.id.topBarBackBtn);
		imgBtnBack.setOnClickListener(this);
		
		Button btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(this);
		
		Button btnSubmit = (Button) findViewById(R.id.btnSubmitPhoneNumber);
		btnSubmit.setOnClickListener(this);
		
		mEditTextPhoneNumber = (EditText) findViewById(R.id.edittextPhoneNumber);
	}
	
	@Override
	public void onBackPressed() {
		// Go to the home screen instead of back
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-bar button shares the home-screen behaviour of system back.
		case R.id.topBarBackBtn:
			onBackPressed();
			break;
		case R.id.btnSkip:
			// Skipping makes no network call and sends no phone number on.
			startActivity(new Intent(this, CreateAccountYourScoreActivity.class));
			overridePendingTransition(R.anim.slide_up, R.anim.slide_none);
			break;
		case R.id.btnSubmitPhoneNumber:
			CharSequence inputText = mEditTextPhoneNumber.getText();
			
			// An invalid number only shows a dialog; nothing is sent and the screen stays open.
			if (!Validator.isPhoneNumber(inputText)) {
				new AlertDialog.Builder(this)
			    .setTitle(getResources().getString(R.string.shout_alert_title))
			    .setMessage("Phone number must be in a valid format.")
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        }
			     })
			    .setIcon(android.R.drawable.ic_dialog_alert)
			     .show();
				return;
			}
			
			// The SMS request is started without a callback, so the verify screen opens at once
			// without waiting for the request to succeed.
			ShoutNetworking.getInstance().smsGetCode(inputText.toString());
			Intent i = new Intent(this, CreateAccountVerifyPhoneActivity.class);
			// The number is passed under the "phone" extra key, as entered, without trimming.
			i.putExtra("phone", inputText.toString());
			startActivity(i);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_none);
			break;
		}
	}
}
