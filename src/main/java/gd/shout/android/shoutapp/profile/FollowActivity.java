/*
 * Shows two tabs, Following and Followers, for one entity whose id comes in the launching Intent,
 * and fills each tab's list from EntityStore and ShoutNetworking callbacks. onCreate builds both
 * tabs directly. The entity lookup's callback requests the following list and, after a
 * current-user lookup, possibly the followers list. Each result is posted to the UI thread, where
 * applyFollowing or applyFollowers binds an adapter and rewrites that tab's title with a count. An
 * underline bar under the tab row is sized to the first tab once layout is done, and it slides to
 * the selected tab's left edge on every tab change. Following must stay at tab index 0 and
 * Followers at index 1, because the Intent extra, the tab-change handler and both apply methods
 * all rely on that order.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.animations.TabIndicatorAnimation;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;

import java.util.List;

public class FollowActivity extends FragmentActivity implements View.OnClickListener,
        TabHost.OnTabChangeListener {
    
    /**
     * Intent extra key for the id passed to the entity lookup and to both list requests;
     * MyProfileFragment passes "me" here.
     */
    public static final String ENTITY_ID = "gd.shout.android.shoutapp.profile.ENTITY_ID";
    /**
     * Intent extra key for the int index of the tab to open first: 0 selects Following, 1 selects
     * Followers, and a missing extra gives 0.
     */
    public static final String WHICH_TEXT_VIEW = "gd.shout.android.shoutapp.profile.WHICH_TEXT_VIEW";

    public static final String TAG = "gd.shout.follow";
    
    private ListView mListViewFollowing;
    private ListView mListViewFollowers;
    private TabHost tabHost;
    private View mViewTabUnderlineBar;
    private ImageButton mImageButtonBack;
    /**
     * The list last bound to each tab; these are assigned in the apply methods and not read back
     * in this class.
     */
    List<ShoutEntity> mFollowerProfiles;
    List<ShoutEntity> mFollowingProfiles;
    FollowProfileListAdapter adapterFollowing;
    FollowProfileListAdapter adapterFollowers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Resources r = this.getResources();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gd_shout_follow);
        Intent intent = getIntent();
        final String entityId = intent.getStringExtra(ENTITY_ID);
        
        mListViewFollowing = (ListView) this.findViewById(R.id.gd_shout_followListViewFollowing);
        mListViewFollowers = (ListView) this.findViewById(R.id.gd_shout_followListViewFollowers);
        mImageButtonBack = (ImageButton) this.findViewById(R.id.gd_shout_followBack);
        mImageButtonBack.setOnClickListener(this);
        mViewTabUnderlineBar = (View) findViewById(R.id.gd_shout_followTabUnderlineBar);
        
        tabHost = (TabHost) findViewById(R.id.gd_shout_followTabHost);
          // A TabHost found by id must be set up before any addTab call; both tabs are added
          // further down in this method.
          tabHost.setup();
        
        
        // Both list requests depend on this lookup. If the entity comes back null, neither tab
        // gets a list or a count, and both titles keep their plain labels.
        EntityStore.getInstance().getEntityById(entityId, new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(final ShoutEntity entity) {
                if(entity != null) {
                    Log.d(TAG, "target entity: " + entity);
                    
                    // following tab
                    ShoutNetworking.getInstance().getFollowing(entityId,
                            new CompletionListener<List<ShoutEntity>>() {
                                @Override
                                public void complete(final List<ShoutEntity> data) {
                                    // The result is posted to the UI thread because applyFollowing
                                    // replaces an adapter and changes a tab title.
                                    FollowActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            applyFollowing(data);
                                        }
                                    });
                                }
                            });
                    
                    // The current user is fetched only to decide whether the followers list may be
                    // requested.
                    EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
                        @Override
                        public void complete(ShoutEntity data) {
                            // A failed lookup of the current user leaves no handle.
                            String myHandle = data == null ? null : data.shoutHandle();
                            // entity is the outer callback's final parameter, already checked as
                            // non-null above.
                            String targetHandle = entity.shoutHandle();
                            
                            // The followers of these accounts are only visible to each other
                            if(targetHandle != null) {
                                // For these two handles the followers list is fetched only when
                                // the viewer is one of the same two accounts. Otherwise the
                                // Followers tab stays empty; a viewer with no handle is neither.
                                if((targetHandle.equals("handle_one") || targetHandle.equals("handle_two"))
                                        && !"handle_one".equals(myHandle) && !"handle_two".equals(myHandle)) {
                                    
                                    // Returning here skips the followers request, so that tab
                                    // keeps no adapter and its plain "Followers" title.
                                    return;
                                }
                            }
                            
                            // followers tab
                            ShoutNetworking.getInstance().getFollowers(entityId,
                                    new CompletionListener<List<ShoutEntity>>() {

                                        @Override
                                        public void complete(final List<ShoutEntity> data) {
                                        	// Posted to the UI thread for the same reason as the
                                        	// following result.
                                        	FollowActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													applyFollowers(data);
												}
											});
                                        }
                                    });
                        }
                    });
                    
                }
            }
        });
        
        
        // The tag "tabFollowing" is matched by string in onTabChanged, and the content id names
        // the layout shown under this tab.
        TabHost.TabSpec tabSpecFollowing = tabHost.newTabSpec("tabFollowing");
          tabSpecFollowing.setContent(R.id.gd_shout_followTabLayoutFollowing);
          tabSpecFollowing.setIndicator("Following");
          tabHost.addTab(tabSpecFollowing);
          // With the indicator background removed, the title colour and the underline bar are what
          // mark the selected tab.
          tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(null);
          TextView tvFollowing = (TextView) tabHost.getTabWidget()
                  .getChildAt(0).findViewById(android.R.id.title);
          tvFollowing.setAllCaps(false);
  		  // White marks the selected tab and tan the unselected one, which matches the state right
  		  // after the first addTab makes Following current.
  		  tvFollowing.setTextColor(getResources().getColor(R.color.white));
  		  // getDimension already returns pixels, so the size is applied in PX units to avoid
  		  // scaling it twice.
  		  tvFollowing.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.tab_nav_text_size));
  		  tvFollowing.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

          
          
        TabHost.TabSpec tabSpecFollowers = tabHost.newTabSpec("tabFollowers");
          tabSpecFollowers.setContent(R.id.gd_shout_followTabLayoutFollowers);
          tabSpecFollowers.setIndicator("Followers");
          tabHost.addTab(tabSpecFollowers);
          tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(null);
          TextView tvFollowers = (TextView) tabHost.getTabWidget()
                  .getChildAt(1).findViewById(android.R.id.title);
          tvFollowers.setAllCaps(false);
          tvFollowers.setTextColor(r.getColor(R.color.waypoint_tan));
          tvFollowers.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.tab_nav_text_size));
          tvFollowers.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

          
          
        // The listener is registered before setCurrentTab. Opening on Followers (index 1) changes
        // the tab, so onTabChanged fires and swaps the colours. Opening on Following changes
        // nothing and fires nothing, which is why the starting colours above already fit that
        // case.
        tabHost.setOnTabChangedListener(this);
        
        final int clickedWhichFollowTextView = intent.getIntExtra(FollowActivity.WHICH_TEXT_VIEW,
                0);
        tabHost.setCurrentTab(clickedWhichFollowTextView);
        final TabWidget widget = tabHost.getTabWidget();
        
        // Tab widths and left positions are zero until layout, so sizing and placing the bar waits
        // for the first global layout. The listener then removes itself so that it runs once.
        widget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {
            @Override
            public void onGlobalLayout() 
            {
                ViewGroup.LayoutParams params = mViewTabUnderlineBar.getLayoutParams();
                // Resize the underline bar to the width of the first tab
                int newWidth = widget.getChildAt(0).getMeasuredWidth();
                // The first tab's width is used for the bar whatever tab is selected.
                params.width = newWidth;
                mViewTabUnderlineBar.setLayoutParams(params);
                
                TabWidget tabwidget = tabHost.getTabWidget();
                // For example, index 1 in a row of two 540 px tabs gives left 540, so the bar
                // animates from its current translation, 0 at start, to 540.
                int leftClickedTabX = tabwidget.getChildAt(clickedWhichFollowTextView).getLeft();
                
                float currentUnderlineBarPos = mViewTabUnderlineBar.getTranslationX();
                
                animateUnderlineBar(currentUnderlineBarPos, leftClickedTabX);
                
                // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older releases
                // offer only the deprecated spelling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // new implementation
                    tabwidget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } 
                else
                {
                    // deprecated
                    tabwidget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this activity as its click listener.
        switch(v.getId()) {
            case R.id.gd_shout_followBack: {
                this.onBackPressed();
                break;
            }
        }
    }
    
    @Override
    public void onTabChanged(String tag) 
    {
        TabWidget tabwidget = tabHost.getTabWidget();

        View targetTab = null;
        
        // The title views are looked up again on each change instead of being kept in fields.
        TextView tvFollowing = (TextView) tabHost.getTabWidget()
                .getChildAt(0).findViewById(android.R.id.title);
        TextView tvFollowers = (TextView) tabHost.getTabWidget()
                .getChildAt(1).findViewById(android.R.id.title);

        
        // Any other tag leaves targetTab null, so the colours and the bar stay as they are.
        if (tag.equals("tabFollowing")) 
        {
            targetTab = tabwidget.getChildAt(0);
            tvFollowing.setTextColor(getResources().getColor(R.color.white));
            tvFollowers.setTextColor(getResources().getColor(R.color.waypoint_tan));
        } 
        else if (tag.equals("tabFollowers")) 
        {
            targetTab = tabwidget.getChildAt(1);
            tvFollowing.setTextColor(getResources().getColor(R.color.waypoint_tan));
            tvFollowers.setTextColor(getResources().getColor(R.color.white));
        }
        
        if (targetTab != null) 
        {
            int targetPos = targetTab.getLeft();
            float currentUnderlineBarPos = mViewTabUnderlineBar.getTranslationX();
    
            animateUnderlineBar(currentUnderlineBarPos, targetPos);
        }
    }
    
    private void animateUnderlineBar(final float startPos, final int endPos) {
        TabIndicatorAnimation animation = new TabIndicatorAnimation(mViewTabUnderlineBar, startPos, endPos);
        animation.setDuration(Constants.TAB_UNDERLINE_ANIMATION_DURATION);
        animation.setInterpolator(Constants.TAB_UNDERLINE_INTERPOLATOR);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation is written only here, at the end. getTranslationX reads this
                // value as the starting point of the next slide.
                mViewTabUnderlineBar.setTranslationX(endPos);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        mViewTabUnderlineBar.startAnimation(animation);
    }
    
    private void applyFollowing(List<ShoutEntity> data) {
    	// A null list leaves the tab's adapter and title as they were.
    	if(data == null) return;
    	
        adapterFollowing = 
                new FollowProfileListAdapter(FollowActivity.this,
                        R.layout.gd_shout_profilefollow_row, data);
        mFollowingProfiles = data;
        mListViewFollowing.setAdapter(adapterFollowing);
        
        // Counts of 1000 or more are shown in thousands using integer division, for example 999
        // gives "999", 1000 gives "1k" and 2500 gives "2k".
        int size = data.size();
        String displaySize = "";
        if(size < 1000) {
            displaySize = Integer.toString(size);
        }
        else {
            displaySize = Integer.toString(size / 1000) + "k";
        }
        
        final String s = displaySize + " Following";
        
        // Apply the # of following to the tab title
        TextView followingTitle = (TextView) tabHost.getTabWidget()
                .getChildTabViewAt(0).findViewById(android.R.id.title);
        // This replaces the "Following" indicator text set in onCreate, for example with "2k
        // Following".
        followingTitle.setText(s);
    }
    
    private void applyFollowers(List<ShoutEntity> data) {
    	// A null list leaves the tab's adapter and title as they were.
    	if(data == null) return;
    	
        adapterFollowers = 
                new FollowProfileListAdapter(FollowActivity.this,
                        R.layout.gd_shout_profilefollow_row, data);
        mFollowerProfiles = data;
        mListViewFollowers.setAdapter(adapterFollowers);

        int size = data.size();
        String displaySize = "";
        if(size < 1000) {
            displaySize = Integer.toString(size);
        }
        else {
            // Same truncation as the following count, for example 1999 followers gives "1k".
            displaySize = Integer.toString(size / 1000) + "k";
        }
        
        final String s = displaySize + " Followers";
        // Apply the # of followers to the tab title
        TextView followersTitle = (TextView) tabHost.getTabWidget()
                .getChildTabViewAt(1).findViewById(android.R.id.title);
        followersTitle.setText(s);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        // Set right after the back press finishes the activity, so the exit slides down, mirroring
        // the slide-up that MyProfileFragment uses to open it.
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }
}
