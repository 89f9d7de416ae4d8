/*
 * Binds each EndorsementSelectionItem to a list row that shows its trait and one of two image
 * buttons, and lets the user flip that item's polarity from the row. Rows are recycled through a
 * ViewHolder kept in the view's tag, so the three child views are looked up only when a row is
 * first inflated. Each tap updates the buttons, writes the new polarity back into the item, and
 * sends the trait with the matching endorse constant to the item's ShoutEntity.
 */
package gd.shout.android.shoutapp.endorsewheel.endorsementselections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ShoutEntity;

import java.util.List;

public class EndorsementSelectionAdapter extends ArrayAdapter<EndorsementSelectionItem> {

	public EndorsementSelectionAdapter(Context context, int resource,
			List<EndorsementSelectionItem> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if(convertView == null){

			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.listview_item_endorsement_selection, parent, false);
			holder = new ViewHolder();

			holder.textViewTrait = (TextView) convertView.findViewById(R.id.textview_trait_name);
			holder.imageButtonPlus = (ImageButton) convertView.findViewById(R.id.imagebutton_plus);
			holder.imageButtonSkip = (ImageButton) convertView.findViewById(R.id.imageButtonSkip);
			
			// The holder is stored as the tag so that a recycled convertView hands back its child
			// views without another findViewById.
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final EndorsementSelectionItem endorseItem = getItem(position);
		final ShoutEntity entity = endorseItem.getEntity();
		
		holder.textViewTrait.setText(endorseItem.getTrait());
		// Exactly one button is visible at a time: polarity true shows the plus button and false
		// shows the skip button.
		holder.imageButtonPlus.setVisibility(endorseItem.getPolarity() ? View.VISIBLE : View.INVISIBLE);
		holder.imageButtonSkip.setVisibility(endorseItem.getPolarity() ? View.INVISIBLE : View.VISIBLE);
		
		// Listeners are set on every call, not only on inflate, because a recycled row must act on
		// the item now at this position; each closure captures that item and its entity.
		holder.imageButtonPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.imageButtonPlus.setVisibility(View.INVISIBLE);
				holder.imageButtonSkip.setVisibility(View.VISIBLE);
				// Tapping plus sets the item's polarity to false and sends ENDORSE_NEG, and skip
				// does the reverse with ENDORSE_POS; the list is not re-sorted after a tap.
				endorseItem.setPolarity(false);
				// The trait is read back from the text view, which holds the item's trait set
				// above.
				entity.endorse(holder.textViewTrait.getText().toString(),Constants.ENDORSE_NEG);
			}
		});
		holder.imageButtonSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.imageButtonPlus.setVisibility(View.VISIBLE);
				holder.imageButtonSkip.setVisibility(View.INVISIBLE);
				endorseItem.setPolarity(true);
				entity.endorse(holder.textViewTrait.getText().toString(), Constants.ENDORSE_POS);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		
		TextView textViewTrait;
		ImageButton imageButtonPlus;
		ImageButton imageButtonSkip;
	}
}
