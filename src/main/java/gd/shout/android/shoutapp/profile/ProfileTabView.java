/*
 * Builds the profile tab by inflating a container layout and keeping the trend, breakdown and
 * archetype views found in it. Each public setter forwards its data to one of those children. init
 * runs from every constructor, so the three fields are set before any setter can be used. The
 * score and the breakdown data go to the breakdown view together, with the score applied first.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ScoreBreakdownData;
import gd.shout.android.shoutapp.api.ShoutStats;

public class ProfileTabView extends LinearLayout {

    private ScoreTrendView scoreTrendView;
    private ScoreBreakdownView scoreBreakdownView;
    private ArchetypeView archetypeView;

    public ProfileTabView(Context context) {
        super(context);
        init();
    }

    public ProfileTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the container into this view and looks the children up by ID; each cast assumes the
     * layout holds a view of that type at that ID.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_profile_tab_container, this);
        scoreTrendView = (ScoreTrendView) findViewById(R.id.view_profile_tab_container_score_trend_view);
        scoreBreakdownView = (ScoreBreakdownView) findViewById(R.id.view_profile_tab_container_score_breakdown_view);
        archetypeView = (ArchetypeView) findViewById(R.id.view_profile_tab_container_archetype_view);
    }

    public void setScoreBreakdownData(int shoutScore, ScoreBreakdownData scoreBreakdownData) {
        scoreBreakdownView.setShoutScore(shoutScore);
        scoreBreakdownView.setScoreBreakdownData(scoreBreakdownData);
    }

    public void setScoreHistory(int[] scoreHistory) {
        scoreTrendView.setScoreHistory(scoreHistory);
    }

    public void setArchetypeData(int archetype) {
        archetypeView.setData(archetype);
    }

    /**
     * Stats also go to the breakdown view, which passes them on to its stats table.
     */
    public void setShoutStatsData(ShoutStats shoutStats) {
        scoreBreakdownView.setShoutStats(shoutStats);
    }
}
