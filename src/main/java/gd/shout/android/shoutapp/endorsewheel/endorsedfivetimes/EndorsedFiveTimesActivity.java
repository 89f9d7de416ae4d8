/*
 * onCreate reads the username and entity id from the starting intent into fields, then fills the
 * picture, title, trait list and message from the extras. onClick routes the four buttons. Two of
 * them start other screens and hand on the stored username and entity id. Close leaves through
 * onBackPressed. The invite and the two screens it starts leave this activity open underneath.
 */
package gd.shout.android.shoutapp.endorsewheel.endorsedfivetimes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.endorsewheel.LinkTwitterAccountActivity;
import gd.shout.android.shoutapp.endorsewheel.endorsementselections.EndorsementSelectionsActivity;
import gd.shout.android.shoutapp.util.FacebookInviteUtil;

/**
 * Shown after the fifth positive endorsement of a person who is not a member yet. Expects the
 * extras "username", "traits" (the five trait names), "pic_url" and "ENTITY_ID". It offers the
 * ways to reach a non-member: a Facebook invite and linking their Twitter account, and the list of
 * my endorsements of them.
 */
public class EndorsedFiveTimesActivity extends Activity implements View.OnClickListener {

    private static final String USERNAME_TAG = "username";
    private static final String TRAITS_TAG = "traits";
    private static final String PIC_URL_TAG = "pic_url";
    /**
     * The same key string is used again in onClick as the extra name for
     * LinkTwitterAccountActivity.
     */
    private static final String ENTITY_ID_TAG = "ENTITY_ID";

    /**
     * Both are set from the starting intent and kept so onClick can pass them on; either is null
     * when its extra is missing.
     */
    private String mUsername;
    private String mEntityID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endorsed_five_times);

        Intent intent = getIntent();
        mUsername = intent.getStringExtra(USERNAME_TAG);
        mEntityID = intent.getStringExtra(ENTITY_ID_TAG);

        RoundProfilePicView picView = (RoundProfilePicView) findViewById(R.id.endorsed_five_times_pic);
        // Only the picture is shown here, with its score turned off.
        picView.setScoreVisible(false);
        picView.setPicture(intent.getStringExtra(PIC_URL_TAG));

        TextView titleTextView = (TextView) findViewById(R.id.endorsed_five_times_title);
        // The username fills the format argument of both the title and the message strings.
        titleTextView.setText(getString(R.string.endorsed_five_times_title, mUsername));
        TextView traitsTextView = (TextView) findViewById(R.id.endorsed_five_times_traits);
        // The traits extra must be present, since join gets the array itself; each name goes on
        // its own line, e.g. {"Kind", "Funny"} shows as "Kind\nFunny".
        traitsTextView.setText(TextUtils.join("\n", intent.getStringArrayExtra(TRAITS_TAG)));
        TextView messageTextView = (TextView) findViewById(R.id.endorsed_five_times_message);
        messageTextView.setText(getString(R.string.endorsed_five_times_message, mUsername));

        ((Button) findViewById(R.id.endorsed_five_times_invite)).setOnClickListener(this);
        ((Button) findViewById(R.id.endorsed_five_times_link_twitter)).setOnClickListener(this);
        ((Button) findViewById(R.id.endorsed_five_times_selections)).setOnClickListener(this);
        ((Button) findViewById(R.id.endorsed_five_times_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endorsed_five_times_invite:
                // The invite is shown with this activity as its context, and this screen stays
                // open under it.
                FacebookInviteUtil.show(this);
                break;
            case R.id.endorsed_five_times_link_twitter:
                Intent twitterIntent = new Intent(this, LinkTwitterAccountActivity.class);
                // The target gets its own key names, USER_NAME and ENTITY_ID, not the "username"
                // key this activity reads.
                twitterIntent.putExtra("USER_NAME", mUsername);
                twitterIntent.putExtra("ENTITY_ID", mEntityID);
                startActivity(twitterIntent);
                break;
            case R.id.endorsed_five_times_selections:
                Intent selectionsIntent = new Intent(this, EndorsementSelectionsActivity.class);
                // The key comes from the target's own constant.
                selectionsIntent.putExtra(EndorsementSelectionsActivity.ENTITY_ID_TAG, mEntityID);
                startActivity(selectionsIntent);
                break;
            case R.id.endorsed_five_times_close:
                // Close acts like the Back key, which by default finishes this activity.
                onBackPressed();
                break;
        }
    }
}
