/*
 * Sizes three pairs of filled and unfilled bars with layout weights taken from the breakdown
 * percentages, and wires three info icons to tooltips. The tooltips are not held here: tapping an
 * icon reads the icon's screen Y and asks the linked ScoreBreakdownView to show the matching
 * tooltip at that height. ScoreBreakdownView links itself through setScoreBreakdownView during its
 * own setup, and that link must exist before any icon is tapped.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ScoreBreakdownData;

public class ScoreBreakdownBarsView extends LinearLayout {

    /**
     * Null until setScoreBreakdownView runs; all three icon listeners call through it.
     */
    private ScoreBreakdownView mScoreBreakdownView;

    public ScoreBreakdownBarsView(Context context) {
        super(context);
        init();
    }

    public ScoreBreakdownBarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreBreakdownBarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_score_breakdown_bars, this);

        final ImageView imageViewTooltipTop = (ImageView) findViewById(R.id.view_score_breakdown_bars_tooltip_info_top);
        imageViewTooltipTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLocationOnScreen fills the array with x then y; only the y is passed, so the
                // tooltip can line up vertically with the tapped icon.
                int[] location = new int[2];
                imageViewTooltipTop.getLocationOnScreen(location);
                mScoreBreakdownView.setEndorsementsTooltipVisible(true, location[1]);
            }
        });
        // Icon position and tooltip kind are paired by these IDs: top opens endorsements, bottom
        // opens social footprint, middle opens shouts.
        final ImageView imageViewTooltipBottom = (ImageView) findViewById(R.id.view_score_breakdown_bars_tooltip_info_bottom);
        imageViewTooltipBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                imageViewTooltipBottom.getLocationOnScreen(location);
                mScoreBreakdownView.setSocialFootprintTooltipVisible(true, location[1]);
            }
        });
        final ImageView imageViewTooltipMiddle = (ImageView) findViewById(R.id.view_score_breakdown_bars_tooltip_info_middle);
        imageViewTooltipMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                imageViewTooltipMiddle.getLocationOnScreen(location);
                mScoreBreakdownView.setShoutsTooltipVisible(true, location[1]);
            }
        });
    }

    public void setScoreBreakdownView(ScoreBreakdownView scoreBreakdownView) {
        this.mScoreBreakdownView = scoreBreakdownView;
    }

    public void setScoreBreakdownData(ScoreBreakdownData scoreBreakdownData) {

        // Null data leaves the bars as they were.
        if (scoreBreakdownData == null) {
            return;
        }

        View topPaidView = findViewById(R.id.view_score_breakdown_bars_top_bar_paid);
        // A width of 0 with a weight lets the row share out its width by weight; the two weights
        // add to 100, so a social value of 30 gives the filled part 30 units and the unfilled part
        // 70.
        topPaidView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, scoreBreakdownData.social()));
        View topUnPaidView = findViewById(R.id.view_score_breakdown_bars_top_bar_unpaid);
        topUnPaidView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 100.0F - scoreBreakdownData.social()));

        View topViewPaid = findViewById(R.id.view_score_breakdown_bars_top_views_bar_paid);
        // The second pair uses endorsements and the third pair uses shouts, split the same way
        // against 100.
        topViewPaid.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, scoreBreakdownData.endorsements()));
        View topViewUnPaid = findViewById(R.id.view_score_breakdown_bars_top_views_bar_unpaid);
        topViewUnPaid.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 100.0F - scoreBreakdownData.endorsements()));

        View bottomPaidView = findViewById(R.id.view_score_breakdown_bars_bottom_bar_paid);
        bottomPaidView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, scoreBreakdownData.shouts()));
        View bottomUnPaidView = findViewById(R.id.view_score_breakdown_bars_bottom_bar_unpaid);
        bottomUnPaidView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 100.0F - scoreBreakdownData.shouts()));
    }
}
