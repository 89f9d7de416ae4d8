/*
 * Inflates the birds illustration layout into this LinearLayout; EndorseEachOtherActivity looks up
 * its two round profile pictures by id.
 */
package gd.shout.android.shoutapp.endorsewheel.endorseeachother;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import gd.shout.android.shoutapp.R;

public class EndorseEachOtherBirdsView extends LinearLayout {

    public EndorseEachOtherBirdsView(Context context) {
        super(context);
        init();
    }

    public EndorseEachOtherBirdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public EndorseEachOtherBirdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so the layout is attached whichever constructor the system or
     * code uses.
     */
    private void init(){
        inflate(getContext(), R.layout.endorse_each_other_layout_birds, this);
    }

}
