package gd.shout.android.shoutapp.signin.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.settings.ShareShoutDialogFragment;

/**
 * Last sign-up step (state 5): offers to share Shout with friends, then opens the main screen.
 */
public class CreateAccountShareActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account_share);

        ((Button) findViewById(R.id.share_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.continue_button)).setOnClickListener(this);
    }

    /**
     * Back leaves the sign-up flow for the home screen, like the other steps.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_button:
                new ShareShoutDialogFragment().show(getSupportFragmentManager(), "share_shout");
                break;
            case R.id.continue_button:
                // Sign-up is done: the main screen starts a new task, so Back does not return to it.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom_with_fade, R.anim.slide_out_top_with_fade);
                break;
        }
    }
}
