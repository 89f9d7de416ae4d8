/*
 * Strip view showing how many people love a shout; every constructor inflates the same layout into
 * itself and keeps its text view for setNumLoves.
 */
package gd.shout.android.shoutapp.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;

public class LoveInfoStripView extends RelativeLayout {
  private TextView mTextViewNumLovesText;

  public LoveInfoStripView(Context context) {
    super(context);
    init();
  }

  public LoveInfoStripView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LoveInfoStripView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_love_info_strip, this);
    mTextViewNumLovesText = (TextView) findViewById(R.id.txtLovesText);
  }

  /**
   * Negative counts are clamped to 0, and exactly 1 uses the singular text, so 0 shows "0 people
   * love this" and 3 shows "3 people love this".
   */
  public void setNumLoves(int numLoves) {
    if (numLoves < 0) {
      numLoves = 0;
    }

    if (numLoves == 1) {
      mTextViewNumLovesText.setText("1 person loves this");
    } else {
      mTextViewNumLovesText.setText(String.valueOf(numLoves) + " people love this");
    }
  }
}
