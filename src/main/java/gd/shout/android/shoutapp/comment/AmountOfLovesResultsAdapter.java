/*
 * Lists profiles, each with a round picture, name, handle and a follow toggle. The constructor
 * sorts the given list in place by the entities' natural order, so the activity's list is
 * reordered too, and getView reads rows straight from that list. Rows are recycled through a
 * ViewHolder tag. The holder also serves as the click listener for the follow button and acts on
 * whichever profile it currently holds. The follow button is hidden on the current user's own row
 * once EntityStore reports who that user is.
 */
package gd.shout.android.shoutapp.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;

import java.util.Collections;
import java.util.List;

public class AmountOfLovesResultsAdapter extends ArrayAdapter<ShoutEntity> {

    private Context mContext;
    private List<ShoutEntity> mCompleteList;

    public AmountOfLovesResultsAdapter(Context context, int resource,
                                       List<ShoutEntity> completeList) {
        super(context, resource, completeList);
        mContext = context;
        mCompleteList = completeList;
        // Sorting after super is enough, since the adapter and this field share the same list
        // object.
        Collections.sort(mCompleteList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ShoutEntity profile = mCompleteList.get(position);
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout params from the row XML's root are not
            // applied.
            view = vi.inflate(R.layout.amount_of_loves_row, null);

            holder = new ViewHolder();
            holder.pictureWithScore = (RoundProfilePicView) view
                    .findViewById(R.id.round_profile_pic_with_score);
            holder.textViewName = (TextView) view.findViewById(R.id.text_entity_name);
            holder.textViewShoutHandle = (TextView) view.findViewById(R.id.text_entity_shout_name);
            holder.imageButtonFollow = (ImageButton) view.findViewById(R.id.button_follow);
            ImageButton buttonMessage = (ImageButton) view.findViewById(R.id.button_message);
            // The message button is hidden in every row this adapter builds.
            buttonMessage.setVisibility(View.INVISIBLE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row must act on the profile it now shows
        holder.profile = profile;

        // The callback can arrive after the row was recycled for another profile, since it
        // captures this holder and this call's profile; then it leaves the row alone.
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(ShoutEntity result) {
                if (holder.profile != profile) {
                    return;
                }
                if (profile.equals(result)) {
                    holder.imageButtonFollow.setVisibility(View.INVISIBLE);
                } else {
                    holder.imageButtonFollow.setVisibility(View.VISIBLE);
                }
            }
        });
        // Set again on each bind; the holder reads its profile field at click time, so a click
        // follows whatever the recycled row now shows.
        holder.imageButtonFollow.setOnClickListener(holder);
        holder.pictureWithScore.configure(profile);
        holder.textViewName.setText(profile.name());
        // A null or empty handle clears the text, so a recycled row never keeps the previous
        // profile's handle.
        if (profile.shoutHandle() != null && profile.shoutHandle().length() > 0) {
            holder.textViewShoutHandle.setText("@" + profile.shoutHandle());
        } else {
            holder.textViewShoutHandle.setText("");
        }
        // The selected state mirrors profile.following() each time the row is bound.
        holder.imageButtonFollow.setSelected(profile.following());

        return view;
    }

    class ViewHolder implements View.OnClickListener {
        RoundProfilePicView pictureWithScore;
        TextView textViewName;
        TextView textViewShoutHandle;
        ImageButton imageButtonFollow;
        ShoutEntity profile;

        /**
         * Flips the button first and then calls follow or unfollow based on the new state; for
         * example, a selected button becomes unselected and calls unfollow.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_follow:
                    imageButtonFollow.setSelected(!imageButtonFollow.isSelected());
                    if (imageButtonFollow.isSelected()) {
                        profile.follow();
                    } else {
                        profile.unfollow();
                    }
                    break;
            }
        }
    }
}
