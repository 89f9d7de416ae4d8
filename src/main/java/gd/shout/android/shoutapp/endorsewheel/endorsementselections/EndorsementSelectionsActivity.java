/*
 * Shows the current user's own endorsements of one entity, whose id arrives as an intent extra,
 * with header buttons to go back, shout to, invite or follow it. onCreate wires the buttons and an
 * empty list shared with the adapter, then asks the EntityStore for the entity. The callback
 * stores the entity, fills the header on the UI thread, and then either shows a no-endorsements
 * message or fills, sorts and attaches the list. onClick dispatches on the tapped view's id, and
 * the shout and follow actions need the entity loaded first.
 */
package gd.shout.android.shoutapp.endorsewheel.endorsementselections;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.Endorsement;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;
import gd.shout.android.shoutapp.util.FacebookInviteUtil;

import java.util.ArrayList;
import java.util.Collections;

public class EndorsementSelectionsActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Intent extra key whose string value is the id looked up in the EntityStore.
	 */
	public static final String ENTITY_ID_TAG = "ENTITY_ID";
	
	private ShoutEntity mEntity;
	
	private ImageButton mImageButtonFollow;
	
	private EndorsementSelectionAdapter mEndorsementSelectionAdapter;
	/**
	 * This is the same list instance the adapter was built with, so the items added in the
	 * callback are what the adapter shows once it is set on the ListView.
	 */
	private ArrayList<EndorsementSelectionItem> mEndorsementList;
	private ListView listView;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_endorsement_selections);
		
		// Header Event Listeners
		ImageButton imageButtonBack = (ImageButton)findViewById(R.id.imagebutton_back);
		imageButtonBack.setOnClickListener(this);
		
		final TextView nameTextView = (TextView)findViewById(R.id.textview_shoutee_name);
		mImageButtonFollow = (ImageButton)findViewById(R.id.imagebutton_shoutee_follow);
		mImageButtonFollow.setOnClickListener(this);
		
		ImageButton shoutButton = (ImageButton)findViewById(R.id.imagebutton_shout_to);
		shoutButton.setOnClickListener(this);
		
		final ImageButton inviteButton = (ImageButton)findViewById(R.id.imagebutton_invite_shoutee);
		inviteButton.setOnClickListener(this);
		
		final RoundProfilePicView profilePicView = (RoundProfilePicView)findViewById(R.id.roundprofilepic_shoutee);
		
		// other view holders
		listView = (ListView) findViewById(R.id.listview_endorsement_selections);
		
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.Grey)));
		// setDivider resets the divider height from the drawable, so the one-pixel height has to
		// be set after it.
		listView.setDividerHeight(1);
		
		mEndorsementList = new ArrayList<EndorsementSelectionItem>();
		mEndorsementSelectionAdapter = new EndorsementSelectionAdapter(this,R.layout.listview_item_endorsement_selection,mEndorsementList);
		
		String entityId = getIntent().getStringExtra(ENTITY_ID_TAG); 
		// mEntity stays null until this callback runs, and a tap on shout or follow before then
		// is ignored.
		EntityStore.getInstance().getEntityById(entityId, new CompletionListener<ShoutEntity>() {
			@Override
			public void complete(final ShoutEntity entity) {
				mEntity = entity;
				
				// runOnUiThread runs the header updates on the UI thread, whatever thread delivers
				// the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						nameTextView.setText(entity.name());
						profilePicView.configure(entity);
						
						String handle = entity.shoutHandle();
						// An entity with a non-empty handle cannot be invited, so the invite
						// button is hidden and the follow button is shown as selected when the
						// user is following.
						if (handle != null && !handle.equals("")) {
							inviteButton.setVisibility(View.INVISIBLE);
							mImageButtonFollow.setSelected(entity.following());
						}
					}
				});
				
				// With no endorsements, the title and list are hidden and a message naming the
				// entity is shown instead, and the adapter is never attached.
				if(entity.myEndorsements().size() == 0){
					TextView titleTextView = (TextView) findViewById(R.id.textview_endorsements_title);
					titleTextView.setVisibility(View.INVISIBLE);
					
					TextView message = (TextView) findViewById(R.id.textview_no_endorsements_message);
					message.setText("You have not endorsed " + entity.name() + " for any traits yet. Be a pal, tap the back button and start endorsing them!");
					
					listView.setVisibility(View.INVISIBLE);
				} else {
					for(Endorsement endorsement: entity.myEndorsements()){
						// Only a state equal to ENDORSE_POS gives polarity true; any other state
						// becomes false.
						boolean polarity = endorsement.state() == Constants.ENDORSE_POS;
						EndorsementSelectionItem item = new EndorsementSelectionItem(entity, endorsement.traitName(), polarity);
						mEndorsementList.add(item);
					}
					// Sorting uses EndorsementSelectionItem.compareTo, which puts polarity-true
					// items first and then orders by trait name.
					Collections.sort(mEndorsementList);
					// The adapter is attached only after the list has been filled and sorted.
					listView.setAdapter(mEndorsementSelectionAdapter);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so that the closing transition uses these animations.
		overridePendingTransition(R.anim.no_motion, R.anim.animation_hold_long);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.imagebutton_back:
			onBackPressed();
			break;

		case R.id.imagebutton_shout_to:
			if (mEntity == null) {
				break;
			}
			Intent intent = new Intent(this, ComposeShoutActivity.class);
			// ComposeShoutActivity takes an array of ids; here the array holds only this entity's
			// id.
			intent.putExtra(ComposeShoutActivity.ENTITY_IDS(), new String[]{mEntity.entityID()});
			startActivity(intent);
			overridePendingTransition(R.anim.top_in, R.anim.hold);
			// finish removes this screen, so backing out of the compose screen does not return
			// here.
			finish();
			break;
			
		case R.id.imagebutton_invite_shoutee:
			// Invite works without the entity loaded, unlike shout and follow.
			FacebookInviteUtil.show(this);
			break;
		case R.id.imagebutton_shoutee_follow:
			if (mEntity == null) {
				break;
			}
			// The selected state is flipped first and the branch reads the new value: an
			// unselected button becomes selected and calls follow, and a selected one becomes
			// unselected and calls unfollow.
			mImageButtonFollow.setSelected(!mImageButtonFollow.isSelected());
			if (mImageButtonFollow.isSelected())
				mEntity.follow();
			else
				mEntity.unfollow();
			break;
		}
	}
}
