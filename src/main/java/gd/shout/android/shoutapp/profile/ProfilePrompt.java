/*
 * Draws a LinearLayout's border as a box with an upward triangle on its top edge, like a
 * speech-bubble pointer, at an x position set from outside. init pads the content so it clears the
 * triangle, setStartX places the triangle's tip, and onDraw strokes the outline in the prompt line
 * colour.
 */
package gd.shout.android.shoutapp.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;

public class ProfilePrompt extends LinearLayout {


    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startX;

    private Context mContext;
    
    /**
     * Sizes in dp, converted to pixels with ShoutGlobal.dpToPx each time they are used.
     */
    private static int TRIANGLE_WIDTH = 10;
    private static int TRIANGLE_HEIGHT = 10;

    public ProfilePrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout normally skips onDraw, so this flag must be cleared for the outline to be
        // drawn.
        this.setWillNotDraw(false);

        this.mContext = context;
        paint.setColor(context.getResources().getColor(R.color.prompt_line_color));
        // The stroke width is 4 pixels, not dp, so the line looks thinner on denser screens.
        paint.setStrokeWidth(4);   
    }

    public void init(){
        // The padding is 10 + 10 / 2 = 15 dp on every side, so the content sits 5 dp below the 10
        // dp line that forms the box's top edge.
        int px = ShoutGlobal.dpToPx(TRIANGLE_HEIGHT + (TRIANGLE_HEIGHT / 2), mContext);
        setPadding(px, px, px, px);
        
    }
    
    public void setStartX(float startX){
        // The tip sits 20 dp left of the given x; for example, x = 300 px at 2 px per dp gives
        // startX = 260.
        this.startX = startX - ((float) ShoutGlobal.dpToPx(20, mContext));
    }

    /*
     * Draws the prompt border with an upward-pointing triangle at startX.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // midY is the box's top edge, and the triangle rises from there to its tip at y = 0.
        int midY = ShoutGlobal.dpToPx(TRIANGLE_HEIGHT, mContext);

        // top line left of the triangle
        canvas.drawLine(0, midY, startX -
                ShoutGlobal.dpToPx(TRIANGLE_WIDTH, mContext),
                midY, paint);
        // left up pointing line
        canvas.drawLine(startX, 0, startX -
                ShoutGlobal.dpToPx(TRIANGLE_WIDTH, mContext),
                midY, paint);
        // right up pointing line
        canvas.drawLine(startX, 0, startX +
                ShoutGlobal.dpToPx(TRIANGLE_WIDTH, mContext),
                midY, paint);
        // top line right of the triangle
        canvas.drawLine(startX +
                ShoutGlobal.dpToPx(TRIANGLE_WIDTH, mContext), midY,
                getMeasuredWidth(), midY, paint);
        // bottom border
        canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), paint);
        
        // right border
        canvas.drawLine(getMeasuredWidth(), midY, getMeasuredWidth(), getMeasuredHeight(), paint);
        // left border
        canvas.drawLine(0, midY, 0, getMeasuredHeight(), paint);

    }
}
