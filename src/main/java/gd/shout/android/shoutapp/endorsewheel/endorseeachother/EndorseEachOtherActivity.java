/*
 * Shows a screen announcing that the user and another person endorsed each other for a trait,
 * built from three intent extras: the trait text, a trait type and the other person's entity id.
 * The trait type picks one of five illustration views and sets a matching quoted caption. The
 * chosen view is added to the container and searched for its two round profile pictures. The
 * user's own entity and the other person's entity are then fetched through EntityStore. The second
 * fetch sets mEntity, the other picture, the shout button's visibility and the follow button's
 * state, and onClick relies on mEntity for following and for composing a shout to that person.
 */
package gd.shout.android.shoutapp.endorsewheel.endorseeachother;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;

public class EndorseEachOtherActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys this activity reads: the other person's entity id, the trait text and the
     * trait type.
     */
    public static final String ENTITY_ID_TAG = "ENTITY_ID";
    public static final String TRAIT_TAG = "TRAIT";
    public static final String TRAITTYPE_TAG = "TRAITTYPE";
    /**
     * Accepted values for the TRAITTYPE extra; each one selects an illustration and a caption in
     * onCreate.
     */
    public static final String TRAITTYPE_HOOT = "HOOT";
    public static final String TRAITTYPE_BIRDS = "BIRDS";
    public static final String TRAITTYPE_GREATMINDS = "GREATMINDS";
    public static final String TRAITTYPE_TWOOFAKIND = "TWOOFAKIND";
    public static final String TRAITTYPE_PEAS = "PEAS";
    /**
     * Five trait names grouped under each trait type, in the same order as the type constants
     * above.
     */
    public static final String[] TRAITSET_HOOT = {"Funny", "Witty", "Happy", "Optimistic", "Team Player"};
    public static final String[] TRAITSET_BIRDS = {"Confident", "Loving", "Charismatic", "Friendly", "Easy Going"};
    public static final String[] TRAITSET_GREATMINDS = {"Smart", "Wise", "Imaginative", "Insightful", "Innovative"};
    public static final String[] TRAITSET_TWOOFAKIND = {"Responsible", "Respectful", "Disciplined", "Forgiving", "Curious"};
    public static final String[] TRAITSET_PEAS = {"Inspiring", "Influential", "Generous", "Giving", "Creative"};

    /**
     * The other person's entity, which is null until the getEntityById callback runs; the follow
     * handler ignores taps while it is null.
     */
    private ShoutEntity mEntity;
    private ImageButton mImageButtonFollow;
    private ImageButton mImageButtonShout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endorse_each_other);

        FrameLayout container = (FrameLayout) findViewById(R.id.endorse_each_other_containter);
        // Both stay null if the trait type matches none of the five values, and in that case no
        // illustration is added.
        RoundProfilePicView endorseEachOtherMyPicView = null;
        RoundProfilePicView endorseEachOtherTheirPicView = null;
        final TextView endorseEachOtherTextView = (TextView) findViewById(R.id.endorse_each_other_text_view);
        TextView endorseEachOtherTraitTextView = (TextView) findViewById(R.id.endorse_each_other_trait_text_view);

        mImageButtonFollow = (ImageButton) findViewById(R.id.endorse_each_other_follow_button);
        mImageButtonFollow.setOnClickListener(this);
        mImageButtonShout = (ImageButton) findViewById(R.id.endorse_each_other_shout_button);
        mImageButtonShout.setOnClickListener(this);
        ImageButton imageButtonClose = (ImageButton) findViewById(R.id.endorse_each_other_close_button);
        imageButtonClose.setOnClickListener(this);

        String traitText = getIntent().getStringExtra(TRAIT_TAG);
        String traitTypeText = getIntent().getStringExtra(TRAITTYPE_TAG);
        // The trait text is inserted as given, so a missing extra shows as the word null.
        endorseEachOtherTraitTextView.setText("You both endorsed each other for being " + traitText + ".");

        // The TRAITTYPE extra must be present, since equals is called on it; a value matching none
        // of the branches leaves the container empty.
        if(traitTypeText.equals(TRAITTYPE_HOOT)) {
            endorseEachOtherTextView.setText("\"You're a hoot.\"");
            EndorseEachOtherHootView view = new EndorseEachOtherHootView(this);
            // Each illustration view has its own pair of picture ids, so a new type needs its own
            // view class, layout ids and branch.
            endorseEachOtherMyPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_hoot_mine);
            endorseEachOtherTheirPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_hoot_theirs);
            container.addView(view);

        } else if(traitTypeText.equals(TRAITTYPE_BIRDS)) {
            endorseEachOtherTextView.setText("\"Birds of a feather.\"");
            EndorseEachOtherBirdsView view = new EndorseEachOtherBirdsView(this);
            endorseEachOtherMyPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_birds_mine);
            endorseEachOtherTheirPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_birds_theirs);
            container.addView(view);
        } else if(traitTypeText.equals(TRAITTYPE_GREATMINDS)){
            endorseEachOtherTextView.setText("\"Great minds think alike.\"");
            EndorseEachOtherMindView view = new EndorseEachOtherMindView(this);
            endorseEachOtherMyPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_great_minds_mine);
            endorseEachOtherTheirPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_great_minds_theirs);
            container.addView(view);
        }
        else if(traitTypeText.equals(TRAITTYPE_TWOOFAKIND)){
            endorseEachOtherTextView.setText("\"Two of a kind.\"");
            EndorseEachOtherKindView view = new EndorseEachOtherKindView(this);
            endorseEachOtherMyPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_two_of_a_kind_mine);
            endorseEachOtherTheirPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_two_of_a_kind_theirs);
            container.addView(view);
        }
        else if(traitTypeText.equals(TRAITTYPE_PEAS)){
            endorseEachOtherTextView.setText("\"Two peas in a pod.\"");
            EndorseEachOtherPodView view = new EndorseEachOtherPodView(this);
            endorseEachOtherMyPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_two_peas_mine);
            endorseEachOtherTheirPicView = (RoundProfilePicView) view.findViewById(R.id.endorse_each_other_two_peas_theirs);
            container.addView(view);
        }

        // Skipped when no illustration matched; otherwise the callback configures the user's own
        // picture with the loaded entity.
        if(endorseEachOtherMyPicView != null) {
            final RoundProfilePicView finalPicView1 = endorseEachOtherMyPicView;
            EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
                @Override
                public void complete(ShoutEntity entity) {
                    finalPicView1.configure(entity);
                }
            });
        }

        // Copied into a final local so the anonymous callback can read it; it may be null, hence
        // the check inside the callback.
        final RoundProfilePicView finalPicView2 = endorseEachOtherTheirPicView;
        EntityStore.getInstance().getEntityById(getIntent().getStringExtra(ENTITY_ID_TAG), new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(final ShoutEntity entity) {
                // The result is applied inside runOnUiThread because it changes views and mEntity,
                // which the click handler reads.
                EndorseEachOtherActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEntity = entity;
                        if(finalPicView2 != null){
                            finalPicView2.configure(entity);
                        }

                        String shoutHandle = entity.shoutHandle();
                        // The shout button is shown only for a non-null, non-empty handle;
                        // INVISIBLE keeps the button's space in the layout.
                        mImageButtonShout.setVisibility(shoutHandle != null && !shoutHandle.equals("") ? View.VISIBLE : View.INVISIBLE);
                        // The follow button's selected state mirrors whether the person is already
                        // followed, and the follow handler later flips it.
                        mImageButtonFollow.setSelected(entity.following());
                    }
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.end_fade_in, R.anim.end_fade_out);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, because the three buttons share this listener from onCreate.
        switch (v.getId()) {
            case R.id.endorse_each_other_close_button:
                onBackPressed();
                break;
            case R.id.endorse_each_other_follow_button:
                // A tap before the person has loaded is ignored. The selected state is flipped
                // first and then read back, so it is the source of truth for following.
                if (mEntity == null) {
                    break;
                }
                mImageButtonFollow.setSelected(! mImageButtonFollow.isSelected());
                if(mImageButtonFollow.isSelected()){
                    mEntity.follow();
                } else {
                    mEntity.unfollow();
                }
                break;
            case R.id.endorse_each_other_shout_button:
                // Opens the compose screen addressed to this person, passing the id as a
                // one-element array under the key from ComposeShoutActivity.ENTITY_IDS().
                Intent intent = new Intent(this, ComposeShoutActivity.class);
                intent.putExtra(ComposeShoutActivity.ENTITY_IDS(), new String[] { mEntity.entityID()});
                startActivity(intent);
                overridePendingTransition(R.anim.start_fade_in, R.anim.start_fade_out);
                break;
        }
    }
}
