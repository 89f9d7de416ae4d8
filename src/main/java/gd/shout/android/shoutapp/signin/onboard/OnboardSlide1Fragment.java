/*
 * Builds the first onboarding slide: a logo plus fourteen bubble images, sized and placed as
 * fractions of the screen width. Each bubble starts at scale 0, so it is invisible. Bubbles are
 * scheduled to pop in one by one through delayed Handler posts, starting 2 s after the view is
 * created. BubbleAnimation scales a bubble from zero to its target scale and leaves it there.
 */
package gd.shout.android.shoutapp.signin.onboard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import gd.shout.android.shoutapp.R;

public class OnboardSlide1Fragment extends Fragment {

    public OnboardSlide1Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_onboard_slide1, container, false);

        ImageView imageViewLogo = (ImageView) view
                .findViewById(R.id.image_view_logo_slide1);
        
        Picasso.with(getActivity()).load(R.drawable.splash_shout_logo)
            .fit().centerInside()
            .into(imageViewLogo);

        // Every bubble size and position is a fraction of the screen width in pixels, so the
        // layout scales with the device.
        int width = getResources().getDisplayMetrics().widthPixels;

        ImageView imageViewOnboardPicture1 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_1);
        ImageView imageViewOnboardPicture2 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_2);
        ImageView imageViewOnboardPicture3 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_3);
        ImageView imageViewOnboardPicture4 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_4);
        ImageView imageViewOnboardPicture5 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_5);
        ImageView imageViewOnboardPicture6 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_6);
        ImageView imageViewOnboardPicture7 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_7);
        ImageView imageViewOnboardPicture8 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_8);
        ImageView imageViewOnboardPicture9 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_9);
        ImageView imageViewOnboardPicture10 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_10);
        ImageView imageViewOnboardPicture11 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_11);
        ImageView imageViewOnboardPicture12 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_12);
        ImageView imageViewOnboardPicture13 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_13);
        ImageView imageViewOnboardPicture14 = (ImageView) view
                .findViewById(R.id.image_view_onboard_picture_14);
        
        // initBubbleParams sizes each bubble and sets its scale to 0, so a bubble stays hidden
        // until animateBubble grows it.
        initBubbleParams(imageViewOnboardPicture1);
        initBubbleParams(imageViewOnboardPicture2);
        initBubbleParams(imageViewOnboardPicture3);
        initBubbleParams(imageViewOnboardPicture4);
        initBubbleParams(imageViewOnboardPicture5);
        initBubbleParams(imageViewOnboardPicture6);
        initBubbleParams(imageViewOnboardPicture7);
        initBubbleParams(imageViewOnboardPicture8);
        initBubbleParams(imageViewOnboardPicture9);
        initBubbleParams(imageViewOnboardPicture10);
        initBubbleParams(imageViewOnboardPicture11);
        initBubbleParams(imageViewOnboardPicture12);
        initBubbleParams(imageViewOnboardPicture13);
        initBubbleParams(imageViewOnboardPicture14);

        // The percentages use integer arithmetic and truncate. For width 1080, x = 4320/100 = 43
        // and y = 2160/100 = 21. Several bubbles below reuse picture 9's y so they share its row.
        imageViewOnboardPicture9.setX(width * 4 / 100);
        imageViewOnboardPicture9.setY(width * 2 / 100);

        imageViewOnboardPicture14.setX(width * 30 / 100);
        imageViewOnboardPicture14.setY(imageViewOnboardPicture9.getY());

        imageViewOnboardPicture8.setX(width * 85 / 100);
        imageViewOnboardPicture8.setY(0);

        imageViewOnboardPicture11.setX(width * 15 / 100);
        imageViewOnboardPicture11.setY(imageViewOnboardPicture9.getY());

        imageViewOnboardPicture2.setX(width * 70 / 100);
        imageViewOnboardPicture2.setY(imageViewOnboardPicture9.getY());

        imageViewOnboardPicture12.setX(width * 80 / 100);
        imageViewOnboardPicture12.setY(imageViewOnboardPicture9.getY());

        imageViewOnboardPicture13.setX(width * 60 / 100);
        imageViewOnboardPicture13.setY(imageViewOnboardPicture9.getY());

        imageViewOnboardPicture10.setX(width * 40 / 100);
        // Float math places this bubble half a row lower. For width 1080, 21 * 1.5 = 31.5.
        imageViewOnboardPicture10.setY(imageViewOnboardPicture9.getY() * 3f / 2f);

        imageViewOnboardPicture5.setX(width * 50 / 100);
        imageViewOnboardPicture5.setY(0);

        imageViewOnboardPicture3.setX(width * 25 / 100);
        imageViewOnboardPicture3.setY(0);

        imageViewOnboardPicture7.setX(width * 35 / 100);
        imageViewOnboardPicture7.setY(0);

        imageViewOnboardPicture4.setX(width * 90 / 100);
        imageViewOnboardPicture4.setY(imageViewOnboardPicture9.getY());

        imageViewOnboardPicture6.setX(width * 10 / 100);
        imageViewOnboardPicture6.setY(imageViewOnboardPicture9.getY());

        // The first bubble pops 2000 ms after the view is created. The others follow at the
        // offsets given, so the last starts at 6500 ms.
        int animationDelay = 2000;
        
        // Each call gives the bubble's final scale and its start delay in milliseconds.
        animateBubble(imageViewOnboardPicture9, 0.8f, animationDelay);
        animateBubble(imageViewOnboardPicture14, 1.0f, animationDelay + 500);
        animateBubble(imageViewOnboardPicture11, 0.9f, animationDelay + 1000);
        animateBubble(imageViewOnboardPicture2, 0.7f, animationDelay + 1500);
        animateBubble(imageViewOnboardPicture12, 0.9f, animationDelay + 1800);
        animateBubble(imageViewOnboardPicture8, 0.8f, animationDelay + 2100);
        animateBubble(imageViewOnboardPicture10, 0.8f, animationDelay + 2400);
        animateBubble(imageViewOnboardPicture3, 0.8f, animationDelay + 2700);
        animateBubble(imageViewOnboardPicture13, 0.8f, animationDelay + 3000);
        animateBubble(imageViewOnboardPicture7, 0.8f, animationDelay + 3300);
        animateBubble(imageViewOnboardPicture4, 0.8f, animationDelay + 3900);
        animateBubble(imageViewOnboardPicture5, 0.6f, animationDelay + 4200);
        animateBubble(imageViewOnboardPicture6, 0.7f, animationDelay + 4500);

        return view;
    }

    /**
     * For width 1080 each bubble is 1080/8 = 135 px wide and 1080/7 = 154 px tall. getLayoutParams
     * must return the params the view got from the inflated layout.
     */
    private void initBubbleParams(ImageView imageViewOnboardPicture) {
        ViewGroup.LayoutParams layoutParams = imageViewOnboardPicture.getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = width / 8;
        layoutParams.height = width / 7;
        imageViewOnboardPicture.setLayoutParams(layoutParams);
        imageViewOnboardPicture.setScaleX(0f);
        imageViewOnboardPicture.setScaleY(0f);
    }
    
    private void animateBubble(final ImageView imageView, final float finalScale, long delay) {
        // The Handler is created on the main thread in onCreateView, so the runnable runs on the
        // UI thread, where startAnimation must be called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BubbleAnimation animate = new BubbleAnimation(imageView, finalScale);
                animate.setDuration(500);
                // A tension of 4 makes the interpolated time exceed 1 partway through. The bubble
                // briefly grows past finalScale, then settles back, which gives a pop effect.
                animate.setInterpolator(new OvershootInterpolator(4f));
                imageView.startAnimation(animate);
            }
        }, delay);
    }

    /**
     * The animation scales a view from mStartScale to mStartScale + mDeltaScale. Because the start
     * is 0, the delta passed in is the final scale.
     */
    class BubbleAnimation extends Animation {

        private View mView;
        private float mStartScale = 0f;
        private float mDeltaScale = 1f;

        public BubbleAnimation(View view, float deltaScale) {
            mView = view;
            mDeltaScale = deltaScale;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The scale is set on the view itself rather than through the Transformation, so it
            // persists after the animation ends. With delta 0.8, the bubble stays at 0.8 once
            // interpolatedTime reaches 1.
            mView.setScaleX(mStartScale + mDeltaScale * interpolatedTime);
            mView.setScaleY(mStartScale + mDeltaScale * interpolatedTime);
        }
    }
}
