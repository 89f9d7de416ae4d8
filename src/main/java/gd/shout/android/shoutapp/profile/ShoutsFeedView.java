/*
 * Builds a vertical feed of one entity's posts. Setting a non-empty entity ID triggers
 * reloadShouts, which requests the posts, sorts them and creates one view per post. It waits for
 * all those views, then on the UI thread clears the feed and adds them with spacers through
 * addShoutPostsToFeed. The entity ID is the only state shared between the setter and the reload.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.feed.ShoutPostView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ShoutsFeedView extends LinearLayout {

    /**
     * Public, and set by setEntityID; reloadShouts does nothing while it is null or empty.
     */
    public String entityID;

    public ShoutsFeedView(Context context) {
        super(context);
        init();
    }

    public ShoutsFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShoutsFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
    }

    public void setEntityID(String entityID) {

        // Null or empty IDs are ignored, which keeps the previous ID and the current feed.
        if (entityID != null && entityID.length() > 0) {
            this.entityID = entityID;
            reloadShouts();
        }
    }

    // Fetches the entity's posts and rebuilds the feed once every post view has been created.
    public void reloadShouts() {

        if (entityID != null && entityID.length() > 0) {
            // The request passes the entity ID and 10. A null post list in the callback leaves the
            // feed untouched.
            ShoutNetworking.getInstance().getPostsByEntityID(new CompletionListener<List<ShoutPost>>() {
                @Override
                public void complete(List<ShoutPost> posts) {

                    if (posts != null) {
                        // Sorts in place by ShoutPost's natural ordering, which sets the order of
                        // the feed.
                        Collections.sort(posts);

                        final int postCount = posts.size();
                        // Views are stored by index, so the feed keeps the sorted order whatever
                        // order the create callbacks finish in.
                        final ShoutPostView[] shoutPostViews = new ShoutPostView[postCount];
                        // All permits are taken up front, so the second acquire of postCount
                        // blocks until each create callback has released one; with 3 posts, 3
                        // releases are needed. With 0 posts both acquires return at once and the
                        // feed is simply cleared.
                        Semaphore sema = new Semaphore(postCount);

                        sema.acquireUninterruptibly(postCount);

                        for (int i = 0; i < postCount; i++) {

                            // A final copy of i, so each callback writes into its own slot.
                            final int finalIndex = i;

                            ShoutPostView.create(getContext(), new CompletionListener<ShoutPostView>() {
                                        @Override
                                        public void complete(ShoutPostView shoutPostView) {
                                            shoutPostViews[finalIndex] = shoutPostView;
                                            sema.release();
                                        }
                                    },
                                    posts.get(i),
                                    true,
                                    true);
                        }

                        // Wait until every post view has been created
                        sema.acquireUninterruptibly(postCount);

                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The view changes are posted to the UI thread rather than run on
                                // the callback's thread. Clearing first replaces the old feed
                                // instead of adding to it.
                                removeAllViews();
                                addShoutPostsToFeed(Arrays.asList(shoutPostViews));
                            }
                        });
                    }
                }
            }, entityID, 10);
        }
    }

    /**
     * Each post is preceded by a 10dp divider, so the first post also has a gap above it.
     */
    public void addShoutPostsToFeed(List<ShoutPostView> shoutPosts) {

        for (ShoutPostView shoutPostView : shoutPosts) {
            // A little gap between posts
            View divider = new View(getContext());
            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ShoutGlobal.dpToPx(10, getContext()));
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getResources().getColor(R.color.spinner_dropdown_background_color));

            addView(divider);

            // The post
            addView(shoutPostView);
        }


        // The 80dp bottom spacer is added only if the feed has any children, so an empty post list
        // after the clear in reloadShouts adds no spacer. The count includes any views already
        // present, not only these posts.
        if (getChildCount() > 0) {
            // Extra space at the bottom of the feed

            View divider = new View(getContext());
            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ShoutGlobal.dpToPx(80, getContext()));

            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getResources().getColor(R.color.spinner_dropdown_background_color));

            addView(divider);
        }
    }
}
