package gd.shout.android.shoutapp.endorsewheel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.invite.SocialNetworkShare;

/**
 * Started by the endorse wheel every 100th swipe, or every 20th while few contacts are left to
 * endorse. It asks the user to share the app (with the app's share text) so more people can be
 * endorsed, and closes either way.
 */
public class EndorseShareActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endorse_share);

        ((Button) findViewById(R.id.endorse_share_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.endorse_share_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endorse_share_button:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, String.format(SocialNetworkShare.SHARE_TEXT(), getString(R.string.share_everyone)));
                startActivity(Intent.createChooser(intent, getString(R.string.endorse_share_via)));
                finish();
                break;
            case R.id.endorse_share_close:
                finish();
                break;
        }
    }
}
