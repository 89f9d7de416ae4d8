/*
 * Horizontally scrolling banner for one archetype. Tapping toggles between an open state, scrolled
 * right by three quarters of the screen width, and a closed state at scroll 0, while an arrow
 * turns 180 degrees to match. init inflates the layout and sizes its parts from the screen width,
 * which sets how far the view can scroll. setData looks up the archetype by index in
 * ShoutGlobal.archetypes and fills the titles, message and image, or hides the view if nothing
 * matches. isOpen is the state shared by open, close and the touch listener.
 */
package gd.shout.android.shoutapp.profile;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.Archetype;

public class ArchetypeView extends HorizontalScrollView {

    private static final String IMAGE_PREFIX = "archetype_";
    private static final float OVERSHOOT_TENSION = 0.5f;
    private ImageView imageViewArrow;
    private ImageView imageViewArchetype;
    private TextView textViewOuterTitle;
    private TextView textViewInnerTitle;
    private TextView textViewMessage;
    /**
     * open and close check this flag, so a repeated call does nothing instead of restarting the
     * scroll and arrow animation.
     */
    private boolean isOpen = false;

    public ArchetypeView(Context context) {
        super(context);
        init();
    }

    public ArchetypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArchetypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_archetype, this);
        imageViewArrow = (ImageView) findViewById(R.id.image_view_archetype_oval_arrow);
        setHorizontalScrollBarEnabled(false);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only lifting the finger toggles. Because the listener returns true for every
                // event, the scroll view never gets the touches, so the user cannot drag it by
                // hand.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isOpen) {
                        close();
                    } else {
                        open();
                    }
                }
                return true;
            }
        });
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.relative_layout_archetype_outer);
        // The context is cast to Activity here and in the other methods, so the view must be
        // created with an Activity context.
        layout.getLayoutParams().width = ShoutGlobal.getScreenWidth((Activity) getContext());
        final View view = findViewById(R.id.view_top_gradient);
        // The gradient's width of 1.75 screens makes the content wider than the view, so scrollX
        // can reach the open position. For example, on a 1080 px screen with the view spanning it,
        // the content is 1890 px, the maximum scroll is 810 px, and open targets 0.75 × 1080 = 810
        // px.
        view.setMinimumWidth((int) (ShoutGlobal.getScreenWidth((Activity) getContext()) * 1.75));
        final View oval = findViewById(R.id.image_view_archetype_oval);
        oval.getLayoutParams().width = (int) (ShoutGlobal.getScreenWidth((Activity) getContext()) * 0.75);

        imageViewArchetype = (ImageView) findViewById(R.id.imageViewArchetype);
        textViewInnerTitle = (TextView) findViewById(R.id.textViewInnerTitle);
        textViewOuterTitle = (TextView) findViewById(R.id.textViewOuterTitle);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
    }

    public void setData(final int archetype) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first archetype with a matching index wins, and the early return skips the
                // GONE below.
                for (Archetype value : ShoutGlobal.archetypes) {
                    if (value.index() == archetype) {
                        setVisibility(View.VISIBLE);
                        textViewOuterTitle.setText(value.name());
                        textViewInnerTitle.setText(value.name());
                        textViewMessage.setText(value.description());
                        setImage(value.name());
                        return;
                    }
                }
                setVisibility(View.GONE);
            }
        });
    }

    public void open() {
        if (!isOpen) {
            smoothScrollTo((int) (ShoutGlobal.getScreenWidth((Activity) getContext()) * 0.75));
            RotateAnimation downAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            downAnimation.setInterpolator(new OvershootInterpolator(OVERSHOOT_TENSION));
            downAnimation.setDuration(100);
            downAnimation.setFillEnabled(true);
            // Fill-after keeps the arrow at its end angle once the 100 ms rotation finishes;
            // without it the arrow would snap back.
            downAnimation.setFillAfter(true);
            imageViewArrow.startAnimation(downAnimation);
            isOpen = true;
        }
    }

    public void close() {
        if (isOpen) {
            smoothScrollTo(0);
            RotateAnimation upAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            upAnimation.setInterpolator(new OvershootInterpolator(OVERSHOOT_TENSION));
            upAnimation.setDuration(100);
            upAnimation.setFillEnabled(true);
            upAnimation.setFillAfter(true);
            imageViewArrow.startAnimation(upAnimation);
            isOpen = false;
        }
    }

    private void smoothScrollTo(int x) {
        // ObjectAnimator drives the view's scrollX property to x over 300 ms, easing in and out.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", x).setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void setImage(String name) {
        String postFix;
        // The image name comes from the second word of the archetype name, lowercased and
        // prefixed: "The Leader" gives archetype_leader. A one-word name loads nothing, and the
        // previous image stays.
        String[] tokens = name.split(" ");
        //If length is greater than 1, get second token to get the image

        if (tokens.length > 1) {
            postFix = tokens[1].toLowerCase();
            postFix = IMAGE_PREFIX.concat(postFix);

            // getIdentifier returns 0 when no drawable has that name, so names without a matching
            // image are skipped.
            int resID = getResources().getIdentifier(postFix, "drawable", getContext().getPackageName());
            if (resID != 0) {
                // 150 dp is converted to pixels so Picasso decodes the image at the size it is
                // shown.
                int pixels = ShoutGlobal.dpToPx(150, getContext());
                Picasso.with(getContext()).load(resID).resize(pixels, pixels).into(imageViewArchetype);
            }
        }
    }
}
