/*
 * Shows the endorsement traits of one entity, whose id arrives as the ENTITY_ID extra, in a list,
 * or a message inviting the user to endorse them when it has none. onCreate finds and sets up
 * every view before asking EntityStore for the entity, so the callback can use them; the callback
 * posts its view changes to the UI thread. The back button and the system back key both leave with
 * the push-right animations.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;

public class AllTraitsActivity extends Activity implements OnClickListener {

	private ListView mListViewTraits;
	private ImageButton mImageButtonBack;
	public static final String ENTITY_ID_TAG = "ENTITY_ID";
	private EndorsementTraitListAdapter mEndorsementTraitListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is read without a check, so the activity must be started with an ENTITY_ID
		// extra.
		final String entityId = getIntent().getExtras().getString(ENTITY_ID_TAG);
		setContentView(R.layout.activity_all_traits);
		mListViewTraits = (ListView) findViewById(R.id.listViewTraits);
		mListViewTraits.setDivider(new ColorDrawable(getResources()
				.getColor(R.color.shout_blue)));
		mListViewTraits.setDividerHeight(1);

		mImageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mImageButtonBack.setOnClickListener(this);

		EntityStore.getInstance().getEntityById(entityId, new CompletionListener<ShoutEntity>() {
			@Override
			public void complete(final ShoutEntity result) {
				// A null or empty trait list takes the else branch, which reveals the no-traits
				// layout instead of filling the list.
				if (result.traits() != null && result.traits().size() != 0) {
					mEndorsementTraitListAdapter = new EndorsementTraitListAdapter(AllTraitsActivity.this, R.layout.list_item_endorsement_trait,
							result.traits());
					// The adapter is built on the callback's thread, but it is attached on the UI
					// thread because views may only be changed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mListViewTraits.setAdapter(mEndorsementTraitListAdapter);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutNoTraits);
							TextView textViewMessage = (TextView) findViewById(R.id.textViewMessage);
							textViewMessage.setText(result.name()
									+ " has not been endorsed by anyone. But you can be their first. Tap the back button and endorse them for something awesome! :)");
							layout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButtonBack:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The transition is set after super.onBackPressed() finishes the activity, so that exit
		// uses the push-right animations.
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
	}

}
