/*
 * Fills a RecyclerView with small round endorser pictures. onCreateViewHolder builds each picture
 * view in code, with its size and margins taken from dimension resources. onBindViewHolder asks
 * EntityStore for the entity behind the row's ID. The answer is posted to the main looper and
 * applied only if the holder still shows that same ID.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;

import java.util.List;

/**
 * Small round pictures of the people who endorsed a trait, one per entity ID, each loaded through
 * EntityStore.
 */
public class EndorserPicturesAdapter extends RecyclerView.Adapter<EndorserPicturesAdapter.ViewHolder> {

    /**
     * The holder's item view is the picture view itself, so no layout is inflated for a row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final RoundProfilePicView picture;
        // The ID this row shows now, so a late answer for a recycled row is dropped.
        String entityID;

        ViewHolder(RoundProfilePicView picture) {
            super(picture);
            this.picture = picture;
        }
    }

    private final Context mContext;
    private final List<String> mEntityIDs;
    /**
     * Bound to the main looper, so entity answers reach the picture on the UI thread whatever
     * thread calls complete.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public EndorserPicturesAdapter(Context context, List<String> ids) {
        mContext = context;
        // The list is held as given; getItemCount and binding read it directly.
        mEntityIDs = ids;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RoundProfilePicView picture = new RoundProfilePicView(mContext);
        // One size serves as both width and height, so every picture is square, and the margin is
        // the same on all four sides.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.endorser_picture_size);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.endorser_picture_margin);
        params.setMargins(margin, margin, margin, margin);
        picture.setLayoutParams(params);
        return new ViewHolder(picture);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String entityID = mEntityIDs.get(position);
        // Set before the request starts. If the holder is rebound, say from "a" to "b", before the
        // answer for "a" arrives, the check in run sees "a" against "b" and drops that answer.
        holder.entityID = entityID;
        EntityStore.getInstance().getEntityById(entityID, new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(final ShoutEntity entity) {
                // A null answer leaves the picture as it is.
                if (entity == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (entityID.equals(holder.entityID)) {
                            holder.picture.configure(entity);
                            // The score is turned off after configure, so these small pictures
                            // show no score.
                            holder.picture.setScoreVisible(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mEntityIDs.size();
    }
}
