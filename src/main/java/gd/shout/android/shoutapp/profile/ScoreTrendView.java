/*
 * Shows three monthly score values in an inflated layout; setScoreHistory writes the first three
 * array entries into its three text fields in order.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;

public class ScoreTrendView extends LinearLayout {

    public ScoreTrendView(Context context) {
        super(context);
        init();
    }

    public ScoreTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreTrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_score_trend, this);
    }

    public void setScoreHistory(int[] scoreHistory) {

        // A null history leaves the fields unchanged. A non-null array needs at least three
        // entries, since indexes 0, 1 and 2 are read.
        if (scoreHistory == null) {
            return;
        }

        // Index 0 goes to the first-month field, 1 to the second and 2 to the third.
        TextView textView = (TextView) findViewById(R.id.view_score_trend_first_month_value);
        textView.setText(String.valueOf(scoreHistory[0]));

        textView = (TextView) findViewById(R.id.view_score_trend_second_month_value);
        textView.setText(String.valueOf(scoreHistory[1]));

        textView = (TextView) findViewById(R.id.view_score_trend_third_month_value);
        textView.setText(String.valueOf(scoreHistory[2]));
    }
}
