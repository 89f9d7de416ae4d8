package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.feed.ShoutPostView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The current user's own shouts, newest first, one ShoutPostView each, below a header view.
 * reload() may be called from any thread; the list is only changed on the UI thread.
 */
public class ProfileListView extends ListView {

    private static final int POST_LIMIT = 10;

    private final List<ShoutPostView> shoutPostViews = new ArrayList<ShoutPostView>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shoutPostViews.size();
        }

        @Override
        public Object getItem(int position) {
            return shoutPostViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Each row is its own ready-made view, so convertView is not reused.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return shoutPostViews.get(position);
        }
    };

    public ProfileListView(Context context) {
        super(context);
    }

    public ProfileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts the header above the shouts and loads them.
     */
    public void setup(View header) {
        addHeaderView(header, null, false);
        setAdapter(adapter);
        reload();
    }

    /**
     * Fetches my latest shouts and replaces the list once every post view has been created.
     */
    public void reload() {
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(ShoutEntity myEntity) {
                if (myEntity == null) {
                    return;
                }
                ShoutNetworking.getInstance().getPostsByEntityID(new CompletionListener<List<ShoutPost>>() {
                    @Override
                    public void complete(List<ShoutPost> posts) {
                        if (posts != null) {
                            showPosts(posts);
                        }
                    }
                }, myEntity.entityID(), POST_LIMIT);
            }
        });
    }

    private void showPosts(List<ShoutPost> posts) {
        // Newest first (FeedItem's natural order).
        Collections.sort(posts);
        ShoutPostView.createAll(getContext(), new CompletionListener<ShoutPostView[]>() {
            @Override
            public void complete(ShoutPostView[] views) {
                shoutPostViews.clear();
                Collections.addAll(shoutPostViews, views);
                adapter.notifyDataSetChanged();
            }
        }, posts);
    }
}
