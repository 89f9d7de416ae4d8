/*
 * Shows a profile picture as a circle, with a score bubble on the circle's lower-right edge and an
 * optional white disc with text over it. Three children are stacked in one FrameLayout: the
 * picture, the overlay and the bubble. configure loads the picture through Picasso with the CIRCLE
 * transformation and picks the bubble text from the score. onSizeChanged sizes the bubble and
 * overlay from the smaller side, and onLayout then places the bubble. configure may be called from
 * any thread; the view's other methods touch views directly and need the UI thread.
 */
package gd.shout.android.shoutapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import gd.shout.android.shoutapp.api.ShoutEntity;

/**
 * A round profile picture with a score bubble at its lower right and a white overlay that can
 * grow over the picture with a short text in it. The circle is centred and as big as the smaller
 * side of the view.
 */
public class RoundProfilePicView extends FrameLayout {

    /**
     * Crops a bitmap to the circle inside its centred square.
     */
    private static final Transformation CIRCLE = new Transformation() {
        // Picasso expects a transformation that returns a new bitmap to recycle its input.
        // toCircle always returns a new bitmap, so the source is always recycled here.
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap circle = toCircle(source);
            if (circle != source) {
                source.recycle();
            }
            return circle;
        }

        @Override
        public String key() {
            // Picasso puts this key into its cache key, so circled images are cached apart from
            // plain loads of the same URL.
            return "circle";
        }
    };

    private ImageView mPicture;
    private TextView mScoreBubble;
    private TextView mWhiteOverlay;

    /**
     * The caller's wish only; updateScoreBubbleVisibility also needs bubble text before showing
     * the bubble.
     */
    private boolean mScoreVisible = true;
    /**
     * Read only in configure, so a change takes effect on the next configure call.
     */
    private boolean mGetScoreVisible = false;
    /**
     * Kept so getWhiteOverlayScale can return the last scale that was set.
     */
    private float mWhiteOverlayScale = 0f;

    public RoundProfilePicView(Context context) {
        super(context);
        init();
    }

    public RoundProfilePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProfilePicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPicture = new ImageView(getContext());
        mPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPicture.setImageResource(R.drawable.round_profile_pic_default);
        // The order of addView sets the drawing order: picture at the bottom, then the overlay,
        // with the bubble on top.
        addView(mPicture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mWhiteOverlay = new TextView(getContext());
        mWhiteOverlay.setGravity(Gravity.CENTER);
        GradientDrawable overlay = new GradientDrawable();
        overlay.setShape(GradientDrawable.OVAL);
        overlay.setColor(Color.WHITE);
        mWhiteOverlay.setBackgroundDrawable(overlay);
        mWhiteOverlay.setVisibility(View.GONE);
        // Stays zero-sized until onSizeChanged gives it the side length.
        addView(mWhiteOverlay, new LayoutParams(0, 0));

        mScoreBubble = new TextView(getContext());
        mScoreBubble.setGravity(Gravity.CENTER);
        mScoreBubble.setTextColor(Color.WHITE);
        int padding = ShoutGlobal.dpToPx(4, getContext());
        mScoreBubble.setPadding(padding, 0, padding, 0);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(getResources().getColor(R.color.shout_blue));
        bubble.setStroke(ShoutGlobal.dpToPx(2, getContext()), Color.WHITE);
        mScoreBubble.setBackgroundDrawable(bubble);
        mScoreBubble.setVisibility(View.INVISIBLE);
        // The height of 0 is replaced in onSizeChanged. INVISIBLE rather than GONE lets the bubble
        // still be measured.
        addView(mScoreBubble, new LayoutParams(LayoutParams.WRAP_CONTENT, 0));
    }

    /**
     * Shows the entity's picture and score. Callers may be on any thread.
     */
    public void configure(final ShoutEntity entity) {
        // Off the UI thread, the call is reposted to the main looper with the same entity and this
        // call returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    configure(entity);
                }
            });
            return;
        }
        setPicture(entity.profilePicURL());
        int score = entity.shoutScore();
        // A score of 0 or more is shown as the number. Constants.SHS_UPDATING gets the "updating"
        // text. Any other value gets the "get score" prompt if enabled, else a question mark.
        if (score >= 0) {
            setScoreText(String.valueOf(score));
        } else if (score == Constants.SHS_UPDATING) {
            setScoreText(getResources().getString(R.string.round_pic_score_updating));
        } else if (mGetScoreVisible) {
            setScoreText(getResources().getString(R.string.round_pic_get_score));
        } else {
            setScoreBubbleQuestionMark();
        }
    }

    public void setPicture(String url) {
        // The pending Picasso request is cancelled so that a late load for an earlier URL cannot
        // replace the default image.
        if (url == null || url.length() == 0) {
            Picasso.with(getContext()).cancelRequest(mPicture);
            mPicture.setImageResource(R.drawable.round_profile_pic_default);
            return;
        }
        Picasso.with(getContext()).load(url).placeholder(R.drawable.round_profile_pic_default)
                .transform(CIRCLE).into(mPicture);
    }

    public void setPicture(Bitmap bitmap) {
        // Cancels any URL load that could overwrite this bitmap. toCircle copies the bitmap and
        // leaves the caller's bitmap unrecycled.
        Picasso.with(getContext()).cancelRequest(mPicture);
        mPicture.setImageBitmap(toCircle(bitmap));
    }

    public void setScoreVisible(boolean visible) {
        mScoreVisible = visible;
        updateScoreBubbleVisibility();
    }

    /**
     * Lets the bubble invite the user to get a score when the entity has none yet.
     */
    public void setGetScoreVisible(boolean visible) {
        mGetScoreVisible = visible;
    }

    public void setScoreBubbleQuestionMark() {
        setScoreText(getResources().getString(R.string.round_pic_score_unknown));
    }

    public void setBubbleScale(float scale) {
        mScoreBubble.setScaleX(scale);
        mScoreBubble.setScaleY(scale);
    }

    public void setWhiteOverlayText(String text, int color) {
        mWhiteOverlay.setText(text);
        mWhiteOverlay.setTextColor(color);
    }

    /**
     * @param scale 0 hides the overlay, 1 covers the whole picture.
     */
    public void setWhiteOverlayScale(float scale) {
        mWhiteOverlayScale = scale;
        mWhiteOverlay.setScaleX(scale);
        mWhiteOverlay.setScaleY(scale);
        // GONE at 0 so an empty overlay does not hide the picture.
        mWhiteOverlay.setVisibility(scale > 0f ? View.VISIBLE : View.GONE);
    }

    public float getWhiteOverlayScale() {
        return mWhiteOverlayScale;
    }

    private void setScoreText(String text) {
        mScoreBubble.setText(text);
        updateScoreBubbleVisibility();
    }

    private void updateScoreBubbleVisibility() {
        // Empty text keeps the bubble hidden even when mScoreVisible is true.
        boolean hasText = mScoreBubble.getText().length() > 0;
        mScoreBubble.setVisibility(mScoreVisible && hasText ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h);
        // For a 200x160 view, side is 160 and the bubble is 48 px high. Its text is 21.6 px, its
        // minimum width is 48, and a corner radius of 24 makes it a pill. The overlay becomes a
        // centred 160x160 disc with 25.6 px text.
        int bubbleHeight = side * 3 / 10;
        mScoreBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, bubbleHeight * 0.45f);
        mScoreBubble.setMinWidth(bubbleHeight);
        ((GradientDrawable) mScoreBubble.getBackground()).setCornerRadius(bubbleHeight / 2f);
        mWhiteOverlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, side * 0.16f);
        final LayoutParams bubbleParams = (LayoutParams) mScoreBubble.getLayoutParams();
        bubbleParams.height = bubbleHeight;
        final LayoutParams overlayParams = (LayoutParams) mWhiteOverlay.getLayoutParams();
        overlayParams.width = side;
        overlayParams.height = side;
        overlayParams.gravity = Gravity.CENTER;
        // A layout pass is running, so the new sizes are applied on the next one
        post(new Runnable() {
            @Override
            public void run() {
                mScoreBubble.setLayoutParams(bubbleParams);
                mWhiteOverlay.setLayoutParams(overlayParams);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bubble sits on the circle's edge at its lower right
        int w = right - left;
        int h = bottom - top;
        float radius = Math.min(w, h) / 2f;
        // 0.7071 is about cos 45°, which puts the centre on the circle at its lower right. For a
        // 200x200 view, radius is 100 and cx = cy = round(170.71) = 171.
        int cx = Math.round(w / 2f + radius * 0.7071f);
        int cy = Math.round(h / 2f + radius * 0.7071f);
        int bw = mScoreBubble.getMeasuredWidth();
        int bh = mScoreBubble.getMeasuredHeight();
        // The min() keeps the bubble inside the view. With a 48x48 bubble in the example, bl =
        // min(147, 152) = 147.
        int bl = Math.min(cx - bw / 2, w - bw);
        int bt = Math.min(cy - bh / 2, h - bh);
        mScoreBubble.layout(bl, bt, bl + bw, bt + bh);
    }

    private static Bitmap toCircle(Bitmap source) {
        // Crops to the centred square. A 300x200 source gives size 200 and a translation of (-50,
        // 0). The circle, drawn at the source centre (150, 100) with radius 100, then lands at the
        // new bitmap's centre.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, r, paint);
        return circle;
    }
}
