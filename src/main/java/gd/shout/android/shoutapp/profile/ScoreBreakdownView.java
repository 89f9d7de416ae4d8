/*
 * Shows the shout score, the breakdown bars, a stats table and three tooltip images that sit over
 * the bars. The bars view calls the set...TooltipVisible methods with a tapped icon's screen Y.
 * Each of these hides the other two tooltips, moves its own tooltip to line up with that Y, sets
 * its visibility and hands it to the hosting context. Tapping any tooltip hides all three. The
 * host context must implement ToolTipContext, because each of those methods casts it.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.ToolTipContext;
import gd.shout.android.shoutapp.api.ScoreBreakdownData;
import gd.shout.android.shoutapp.api.ShoutStats;

import java.util.HashSet;

public class ScoreBreakdownView extends LinearLayout implements View.OnClickListener {

    private StatsTableLayout statsTableLayout;

    /**
     * After any set...TooltipVisible call at most one of these three is visible, because the other
     * two are hidden first.
     */
    private ImageView mImageViewTooltipSocialFootprint;
    private ImageView mImageViewTooltipEndorsements;
    private ImageView mImageViewTooltipShouts;

    public ScoreBreakdownView(Context context) {
        super(context);
        init();
    }

    public ScoreBreakdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreBreakdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_score_breakdown, this);

        mImageViewTooltipSocialFootprint = (ImageView) findViewById(R.id.view_score_breakdown_tooltip_social_footprint);
        // Each tooltip starts at Y 0, the same position the methods below reset to before they
        // measure.
        mImageViewTooltipSocialFootprint.setY(0);
        mImageViewTooltipShouts = (ImageView) findViewById(R.id.view_score_breakdown_tooltip_shouts);
        mImageViewTooltipShouts.setY(0);
        mImageViewTooltipEndorsements = (ImageView) findViewById(R.id.view_score_breakdown_tooltip_endorsements);
        mImageViewTooltipEndorsements.setY(0);

        ScoreBreakdownBarsView scoreBreakdownBarsView = (ScoreBreakdownBarsView) findViewById(R.id.view_score_breakdown_bars_view);
        // Gives the bars view a back reference so its info icons can open these tooltips.
        scoreBreakdownBarsView.setScoreBreakdownView(this);

        // This view listens for clicks on all three tooltips; see onClick.
        mImageViewTooltipSocialFootprint.setOnClickListener(this);
        mImageViewTooltipShouts.setOnClickListener(this);
        mImageViewTooltipEndorsements.setOnClickListener(this);

        statsTableLayout = (StatsTableLayout) findViewById(R.id.view_score_breakdown_stats_table);
    }

    public void setSocialFootprintTooltipVisible(boolean visible, int y) {

        hideOtherTooltips(mImageViewTooltipSocialFootprint);

        int[] location = new int[2];

        // Resetting to Y 0 before measuring makes the screen position the tooltip's base spot
        // rather than where a previous tap left it, so repeated taps don't drift.
        mImageViewTooltipSocialFootprint.setY(0);
        mImageViewTooltipSocialFootprint.getLocationOnScreen(location);

        // The new Y puts the tooltip's bottom edge 70dp below the given screen Y. For example,
        // with y 900, the tooltip's screen top at Y 0 being 300, height 200 and dpToPx returning
        // 210, Y becomes 900 - 300 - 200 + 210 = 610, so its top lands at screen 910 and its
        // bottom at 1110.
        y = y - location[1] - mImageViewTooltipSocialFootprint.getHeight() + ShoutGlobal.dpToPx(70, getContext());
        mImageViewTooltipSocialFootprint.setY(y);

        // The tooltip is then passed to the host through the ToolTipContext cast, which throws
        // ClassCastException if the context does not implement it.
        mImageViewTooltipSocialFootprint.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ((ToolTipContext) getContext()).blockByTooltip(mImageViewTooltipSocialFootprint);
    }

    /**
     * Same steps as the social footprint method, applied to the shouts tooltip.
     */
    public void setShoutsTooltipVisible(boolean visible, int y) {

        hideOtherTooltips(mImageViewTooltipShouts);

        int[] location = new int[2];

        mImageViewTooltipShouts.setY(0);
        mImageViewTooltipShouts.getLocationOnScreen(location);

        y = y - location[1] - mImageViewTooltipShouts.getHeight() + ShoutGlobal.dpToPx(70, getContext());
        mImageViewTooltipShouts.setY(y);

        mImageViewTooltipShouts.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ((ToolTipContext) getContext()).blockByTooltip(mImageViewTooltipShouts);
    }

    /**
     * Same steps again, applied to the endorsements tooltip.
     */
    public void setEndorsementsTooltipVisible(boolean visible, int y) {
        hideOtherTooltips(mImageViewTooltipEndorsements);

        int[] location = new int[2];

        mImageViewTooltipEndorsements.setY(0);
        mImageViewTooltipEndorsements.getLocationOnScreen(location);

        y = y - location[1] - mImageViewTooltipEndorsements.getHeight() + ShoutGlobal.dpToPx(70, getContext());
        mImageViewTooltipEndorsements.setY(y);

        mImageViewTooltipEndorsements.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ((ToolTipContext) getContext()).blockByTooltip(mImageViewTooltipEndorsements);
    }

    /**
     * Collects the three tooltips in a set, removes the one to keep and hides the rest; INVISIBLE
     * keeps their layout space, unlike GONE.
     */
    private void hideOtherTooltips(ImageView imageViewExcluded) {

        HashSet<ImageView> tooltips = new HashSet<>();
        tooltips.add(mImageViewTooltipSocialFootprint);
        tooltips.add(mImageViewTooltipShouts);
        tooltips.add(mImageViewTooltipEndorsements);
        tooltips.remove(imageViewExcluded);

        for (ImageView imageViewTooltipToHide : tooltips) {
            imageViewTooltipToHide.setVisibility(View.INVISIBLE);
        }
    }

    public void setScoreBreakdownData(ScoreBreakdownData scoreBreakdownData) {
        ((ScoreBreakdownBarsView) findViewById(R.id.view_score_breakdown_bars_view)).setScoreBreakdownData(scoreBreakdownData);
    }

    public void setShoutScore(int shoutScore) {

        TextView textViewScore = (TextView) findViewById(R.id.view_score_breakdown_shout_score);

        // A negative score is shown as "?"; zero and above are printed as digits.
        if (shoutScore < 0) {
            textViewScore.setText("?");
        } else {
            textViewScore.setText(Integer.toString(shoutScore));
        }
    }

    public void setShoutStats(ShoutStats shoutStats) {
        // Hands the stats to the stats table found in init.
        statsTableLayout.shoutStats_$eq(shoutStats);
    }

    /**
     * GONE removes the heading and the score label from the layout entirely, so they take no
     * space.
     */
    public void onlyShowBars() {
        findViewById(R.id.view_score_breakdown_social_footprint_heading).setVisibility(GONE);
        findViewById(R.id.view_score_breakdown_shout_score_label).setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // A tap on any tooltip hides all three, whichever one was tapped.
        mImageViewTooltipSocialFootprint.setVisibility(INVISIBLE);
        mImageViewTooltipEndorsements.setVisibility(INVISIBLE);
        mImageViewTooltipShouts.setVisibility(INVISIBLE);
    }
}
