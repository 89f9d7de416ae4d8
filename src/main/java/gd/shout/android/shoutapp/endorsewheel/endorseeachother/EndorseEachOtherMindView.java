/*
 * Inflates the great-minds illustration layout into this RelativeLayout; EndorseEachOtherActivity
 * looks up its two round profile pictures by id.
 */
package gd.shout.android.shoutapp.endorsewheel.endorseeachother;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import gd.shout.android.shoutapp.R;

public class EndorseEachOtherMindView extends RelativeLayout {

    public EndorseEachOtherMindView(Context context) {
        super(context);
        init();
    }

    public EndorseEachOtherMindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public EndorseEachOtherMindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so the layout is attached whichever constructor the system or
     * code uses.
     */
    private void init(){
        inflate(getContext(), R.layout.endorse_each_other_layout_great_minds, this);
    }

}
