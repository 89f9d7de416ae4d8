package gd.shout.android.shoutapp.settings;

import android.view.View;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.signin.createaccount.CreateAccountConnectSNActivity;

/**
 * Connects and detaches social networks outside sign-up. It is the sign-up step's screen, except
 * that back and continue just close it, so no signup state is recorded.
 */
public class SocialNetworkConnectionsActivity extends CreateAccountConnectSNActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BtnContinue) {
            finish();
        } else {
            super.onClick(v);
        }
    }
}
