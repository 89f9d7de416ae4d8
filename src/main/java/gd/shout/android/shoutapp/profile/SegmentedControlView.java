/*
 * Switches between a profile tab and a shouts feed with two buttons. The checked tab's button text
 * turns white and the other's grey, one content view is shown while the other is GONE, and an
 * underline bar slides to the left or right half of the screen. Profile data is forwarded to the
 * profile tab and reload requests to the feed. Setup reads the screen width through the context,
 * which must be an Activity, and starts on the profile tab.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ScoreBreakdownData;
import gd.shout.android.shoutapp.api.ShoutStats;

public class SegmentedControlView extends LinearLayout implements View.OnClickListener {

    private Button mProfileButton;
    private Button mShoutButton;
    private View mTabUnderlineBar;

    private ProfileTabView mProfileTabView;
    private ShoutsFeedView mFeedView;

    /**
     * Half the display width in pixels, used as the underline's offset for the shouts tab; a
     * 1080-pixel-wide display gives 540.
     */
    private int halfScreenWidth;

    public SegmentedControlView(Context context) {
        super(context);
        init();
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentedControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View containerView = inflater.inflate(R.layout.view_segmented_control_container, this);

        mProfileTabView = (ProfileTabView) containerView.findViewById(R.id.segmented_control_container_profile_tab_view);
        mFeedView = (ShoutsFeedView) containerView.findViewById(R.id.segmented_control_container_shout_feed_view);

        mProfileButton = (Button) findViewById(R.id.segment_control_profile_button);
        mProfileButton.setOnClickListener(this);

        mShoutButton = (Button) findViewById(R.id.segment_control_shout_button);
        mShoutButton.setOnClickListener(this);

        mTabUnderlineBar = findViewById(R.id.segment_control_tab_underline_bar);

        // Casting the context to Activity throws ClassCastException if the view was created with
        // any other kind of context.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        halfScreenWidth = (screenSize.x / 2);

        //sets the initial state for the profile tab
        setProfileTabChecked();
    }

    /**
     * Refetches the feed's posts; the feed does nothing until it has an entity ID.
     */
    public void reloadShouts() {
        mFeedView.reloadShouts();
    }

    public void setScoreBreakdownData(int shoutScore, ScoreBreakdownData scoreBreakdownData) {
        mProfileTabView.setScoreBreakdownData(shoutScore, scoreBreakdownData);
    }

    public void setScoreHistory(int[] scoreHistory) {
        mProfileTabView.setScoreHistory(scoreHistory);
    }

    public void setArchetypeData(int archetype) {
        mProfileTabView.setArchetypeData(archetype);
    }

    public void setShoutStatsData(ShoutStats shoutStats) {
        mProfileTabView.setShoutStatsData(shoutStats);
    }

    public void setProfileTabChecked() {

        mShoutButton.setTextColor(getResources().getColor(R.color.light_grey));
        mProfileButton.setTextColor(getResources().getColor(R.color.white));
        mProfileTabView.setVisibility(View.VISIBLE);
        mFeedView.setVisibility(View.GONE);

        // Animates the underline back to translation 0, under the profile button.
        mTabUnderlineBar.animate().setDuration(Constants.TAB_UNDERLINE_ANIMATION_DURATION).setInterpolator(Constants.TAB_UNDERLINE_INTERPOLATOR).translationX(0);
    }

    public void setShoutsTabChecked() {

        mShoutButton.setTextColor(getResources().getColor(R.color.white));
        mProfileButton.setTextColor(getResources().getColor(R.color.light_grey));
        mProfileTabView.setVisibility(View.GONE);
        mFeedView.setVisibility(View.VISIBLE);

        // Slides the underline right by half the screen width, under the shouts button.
        mTabUnderlineBar.animate().setDuration(Constants.TAB_UNDERLINE_ANIMATION_DURATION).setInterpolator(Constants.TAB_UNDERLINE_INTERPOLATOR).translationX(halfScreenWidth);
    }

    @Override
    public void onClick(View v) {

        // IDs other than the two buttons match no case and change nothing.
        switch (v.getId()) {
            case R.id.segment_control_profile_button:
                setProfileTabChecked();
                break;
            case R.id.segment_control_shout_button:
                setShoutsTabChecked();
                break;
        }
    }
}
