/*
 * Binds ShoutEntity profiles to list rows that show a picture, a name, a handle, a follow button
 * and an invite button. getView inflates a row only when no recycled view is given and keeps its
 * child views in a ViewHolder stored as the view's tag. That holder is also the click listener for
 * both buttons, and it records which profile the row currently shows, so a click or a late
 * callback acts on the right entity. The follow button's selected state mirrors the profile's
 * following flag and is flipped on each tap, and profiles without a handle show the invite button
 * instead.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;
import gd.shout.android.shoutapp.util.FacebookInviteUtil;

import java.util.List;

public class FollowProfileListAdapter extends ArrayAdapter<ShoutEntity> {

	private Context mContext;
    /**
     * The same list handed to the ArrayAdapter superclass; getView reads each position from it
     * directly.
     */
    private List<ShoutEntity> mProfiles;

    /**
     * Create a new adapter for a list of profiles
     * 
     * @param context
     *            The Context where the list will appear
     * @param textViewResourceId
     * @param profiles
     *            The list of profiles to populate the list
     */
    public FollowProfileListAdapter(Context context, int textViewResourceId,
            List<ShoutEntity> profiles) {
        
        // The superclass gets the row layout id, but getView always inflates and fills its own
        // rows, so ArrayAdapter's default text binding is not used.
        super(context, textViewResourceId, profiles);
        mProfiles = profiles;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShoutEntity profile = this.mProfiles.get(position);
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.gd_shout_profilefollow_row, null);
            
            holder = new ViewHolder();

            holder.pictureWithScore = (RoundProfilePicView) v
                    .findViewById(R.id.gd_shout_profileFollowScoreWithPic);
            holder.textViewName = (TextView) v
                    .findViewById(R.id.gd_shout_profileFollowRowTitleTextView);
            holder.textViewShoutHandle = (TextView) v
                    .findViewById(R.id.gd_shout_profileFollowRowUserTextView);
            
            holder.imageButtonFollow = (ImageButton) v.findViewById(R.id.gd_shout_profileFollowButton);
            // Both button listeners are bound once per inflated row and read holder.profile when
            // clicked, so they stay correct when the row is recycled.
            holder.imageButtonFollow.setOnClickListener(holder);

            holder.layoutUserInfo = (LinearLayout) v.findViewById(R.id.gd_shout_profileFollowRowUserInfo);
            holder.imageButtonInvite = (ImageButton) v.findViewById(R.id.gd_shout_profileInviteButton);
            holder.imageButtonInvite.setOnClickListener(holder);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }
        // This must be set on every bind, before the asynchronous check below compares against it.
        holder.profile = profile;
        

        // initialize the view
        holder.pictureWithScore.configure(profile);

        holder.textViewName.setText(profile.name());

        // Both branches set the handle text and the invite visibility, so a recycled row never
        // keeps the previous profile's state. A null or empty handle clears the text and shows the
        // invite button.
        if (profile.shoutHandle() != null && profile.shoutHandle().length() > 0) {
            holder.textViewShoutHandle.setText("@" + profile.shoutHandle());
            holder.imageButtonInvite.setVisibility(View.INVISIBLE);
        } else {
            holder.textViewShoutHandle.setText("");
            holder.imageButtonInvite.setVisibility(View.VISIBLE);
        }
        
        // Selected means this profile is currently followed; ViewHolder.onClick uses that state to
        // choose between unfollow and follow.
        holder.imageButtonFollow.setSelected(profile.following());
        
        final ViewHolder viewHolder = holder;
        // The follow button is hidden on the current user's own row. The lookup is asynchronous,
        // so on a recycled row the result may land after the row shows another profile; it is
        // then dropped. The context must be an Activity for the cast below.
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(final ShoutEntity data) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(viewHolder.profile != profile) {
                            return;
                        }
                        if(profile.equals(data)) {
                            viewHolder.imageButtonFollow.setVisibility(View.INVISIBLE);
                        }
                        else {
                            viewHolder.imageButtonFollow.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // A fresh listener is attached on each bind so it captures this position's profile and
        // opens EndorseActivity with that entity's id.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EndorseActivity.startWithEntity(getContext(), profile.entityID());
            }
        });

        return v;
    }
    
    class ViewHolder implements View.OnClickListener {
        ShoutEntity profile;
        
        RoundProfilePicView pictureWithScore;
        TextView textViewName;
        TextView textViewShoutHandle;
        ImageButton imageButtonFollow;
        LinearLayout layoutUserInfo;
        ImageButton imageButtonInvite;
        
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.gd_shout_profileFollowButton: {
                    // The button's selected state is used as the truth: when selected, a tap calls
                    // unfollow and then clears the selection, and when not selected it calls
                    // follow and then selects.
                    if(imageButtonFollow.isSelected()) {
                        profile.unfollow();
                    }
                    else {
                        profile.follow();
                    }
                    imageButtonFollow.setSelected(!imageButtonFollow.isSelected());
                    
                    break;
                }
                case R.id.gd_shout_profileInviteButton: {
                    // mContext is the context given to the constructor, and it must be an Activity
                    // for this cast.
                    FacebookInviteUtil.show((Activity) mContext);
                    
                    break;
                }
            }
        }
    }
}
