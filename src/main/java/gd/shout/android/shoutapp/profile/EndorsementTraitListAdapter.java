/*
 * Shows each Trait as a row with its name, its endorsement count and a horizontal list of endorser
 * pictures. Rows are reused through a ViewHolder stored in the view's tag. The first three rows
 * get a bold name in a highlight colour chosen by position, and later rows are plain white.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.Trait;

import java.util.List;

public class EndorsementTraitListAdapter extends ArrayAdapter<Trait> {

	/**
	 * Indexed by row position 0 to 2; getView reads it only when position < 3, which keeps the
	 * index in range.
	 */
	private static final int highlightColors[] = { R.color.flat_alizarin,
		R.color.flat_orange, R.color.flat_peter_river };

	static class ViewHolder {
		TextView textViewTrait;
		TextView textViewCount;
		RecyclerView recyclerViewPictures;
	}

	public EndorsementTraitListAdapter(Context context, int textViewResourceId,
			List<Trait> objects) {
		// getView inflates list_item_endorsement_trait itself, so the resource id passed here is
		// not what builds the rows.
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Trait endorsement = getItem(position);

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.list_item_endorsement_trait, parent, false);
			// well set up the ViewHolder
			viewHolder = new ViewHolder();
			viewHolder.textViewTrait = (TextView) convertView
					.findViewById(R.id.textViewTrait);
			viewHolder.textViewCount = (TextView) convertView
					.findViewById(R.id.textViewCount);
			viewHolder.recyclerViewPictures = (RecyclerView) convertView
					.findViewById(R.id.recyclerViewPictures);
			// The RecyclerView is set up only when a row is first inflated; recycled rows keep
			// their fixed size and horizontal layout manager.
			viewHolder.recyclerViewPictures.setHasFixedSize(true);
			LinearLayoutManager layoutManager = new LinearLayoutManager(
					getContext());
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			viewHolder.recyclerViewPictures.setLayoutManager(layoutManager);
			// store the holder with the view.
			convertView.setTag(viewHolder);
		} else {
			// we've just avoided calling findViewById() on resource
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textViewTrait.setText(endorsement.traitName());
		// Both branches set the colour and typeface because a recycled row may still carry a
		// highlighted row's style.
		if (position < 3) { // color first 3
			viewHolder.textViewTrait.setTextColor(getContext().getResources()
					.getColor(highlightColors[position]));
			viewHolder.textViewTrait.setTypeface(null, Typeface.BOLD);
		} else {
			viewHolder.textViewTrait.setTextColor(getContext().getResources()
					.getColor(R.color.white));
			viewHolder.textViewTrait.setTypeface(null, Typeface.NORMAL);
		}

		viewHolder.textViewCount.setText(Integer.toString(endorsement.count()));
		// Passing true to swapAdapter removes and recycles the pictures laid out for the previous
		// trait, so a reused row shows none of them.
		viewHolder.recyclerViewPictures.swapAdapter(new EndorserPicturesAdapter(getContext(), endorsement.endorsers()), true);

		return convertView;
	}
}
