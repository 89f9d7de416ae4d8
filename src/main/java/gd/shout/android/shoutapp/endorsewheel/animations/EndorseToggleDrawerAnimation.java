/*
 * Runs an open/close transition of a drawer screen by setting alpha, rotation, text size, heights,
 * margins and translations on many views on every frame. Each setter stores a start value and a
 * delta (end minus start). applyTransformation combines each pair with the interpolated time, some
 * inline as start plus delta times time and some through AnimationUtil.computeTransformVal. Every
 * setter should be called before the animation starts, since an unset pair stays at zero; for the
 * inline heights that means a zero height. The views' layout params are changed in place on each
 * frame.
 */
package gd.shout.android.shoutapp.endorsewheel.animations;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.util.AnimationUtil;

public class EndorseToggleDrawerAnimation extends Animation {

	private RelativeLayout mainTitleBarLayout;
	private RelativeLayout drawerTitleBarLayout;
	private View titleBarRegionView;
	private View scrollTopRegionView;
	private FrameLayout outerTraitContainerLayout;
	private RelativeLayout innerTraitContainerLayout;
	private ImageButton drawerImageButton;
	private FrameLayout picContainerLayout;
	private LinearLayout bottomEndorseButtonsLayout2;
	private LinearLayout noMoreTraitsLayout;

	/**
	 * This single alpha pair drives several views. The main title bar, the second button row and
	 * the no-more-traits layout follow it directly, while the drawer title bar, the trait
	 * container background and, optionally, the trait container use its complement.
	 */
	private float mEndorseWheelItemsStartAlpha;
	private float mEndorseWheelItemsDeltaAlpha;

	private float mDrawerButtonStartRotation;
	private float mDrawerButtonDeltaRotation;

	private float mTraitTextStartSize;
	private float mTraitTextDeltaSize;

	private float mTitleBarRegionStartHeight;
	private float mTitleBarRegionDeltaHeight;

	private float mScrollViewTopRegionStartHeight;
	private float mScrollViewTopRegionDeltaHeight;

	private float mOuterTraitContainerStartHeight;
	private float mOuterTraitContainerDeltaHeight;

	private float mOuterTraitContainerStartMargin;
	private float mOuterTraitContainerDeltaMargin;

	private LinearLayout bottomEndorseButtonsLayout;
	private float mBottomButtonsStartTransY;
	private float mBottomButtonsDeltaTransY;

	private RelativeLayout drawerLayout;
	private LinearLayout topLayout;
	/**
	 * Base height for topLayout, fixed at construction. Each frame adds three times the current
	 * upper-container offset to it.
	 */
	private int topLayoutHeight;
	private float mUpperContainerStartTransY;
	private float mUpperContainerDeltaTransY;
	private int mPictureContainerStartHeight;
	private int mPictureContainerDeltaHeight;

	// if true, hide.  if false, show
	private boolean hideTraitContainerWhenClosed = false;

	/**
	 * Only stores the views and the base height; nothing is read from the views here, so the
	 * setters are the sole source of start and end values.
	 */
	public EndorseToggleDrawerAnimation(RelativeLayout mainTitleBarLayout,
			RelativeLayout drawerTitleBarLayout, View titleBarRegionView,
			View scrollTopRegionView, FrameLayout outerTraitContainerLayout,
			RelativeLayout innerTraitContainerLayout, ImageButton drawerImageButton,
			FrameLayout picContainerLayout, LinearLayout bottomEndorseButtonsLayout,
			LinearLayout bottomEndorseButtonsLayout2, LinearLayout noMoreTraitsLayout,
			RelativeLayout drawerLayout, LinearLayout topLayout, int topLayoutHeight) {
		this.mainTitleBarLayout = mainTitleBarLayout;
		this.drawerTitleBarLayout = drawerTitleBarLayout;

		this.titleBarRegionView = titleBarRegionView;
		this.scrollTopRegionView = scrollTopRegionView;

		this.outerTraitContainerLayout = outerTraitContainerLayout;
		this.innerTraitContainerLayout = innerTraitContainerLayout;
		this.drawerImageButton = drawerImageButton;
		this.picContainerLayout = picContainerLayout;

		this.bottomEndorseButtonsLayout2 = bottomEndorseButtonsLayout2;
		this.noMoreTraitsLayout = noMoreTraitsLayout;

		this.bottomEndorseButtonsLayout = bottomEndorseButtonsLayout;

		this.drawerLayout = drawerLayout;
		this.topLayout = topLayout;
		this.topLayoutHeight = topLayoutHeight;
	}

	public void setEndorseWheelItemsAlphaParams(float startAlpha, float endAlpha) {
		mEndorseWheelItemsStartAlpha = startAlpha;
		mEndorseWheelItemsDeltaAlpha = endAlpha - startAlpha;
	}

	public void setUpperContainerTransYParams(float startTransY, float endTransY) {
		mUpperContainerStartTransY = startTransY;
		mUpperContainerDeltaTransY = endTransY - startTransY;
	}

	/**
	 * Takes whole degrees as ints; for example, 0 to 180 stores a start of 0 and a delta of 180 as
	 * floats.
	 */
	public void setDrawerButtonRotationParams(int startRot, int endRot) {
		mDrawerButtonStartRotation = startRot;
		mDrawerButtonDeltaRotation = endRot - startRot;
	}

	public void setTraitTextSizeParams(float startSize, float endSize) {
		mTraitTextStartSize = startSize;
		mTraitTextDeltaSize = endSize - startSize;
	}

	public void setBottomButtonsTransYParams(float startButtonsTransY, float endButtonsTransY) {
		mBottomButtonsStartTransY = startButtonsTransY;
		mBottomButtonsDeltaTransY = endButtonsTransY - startButtonsTransY;
	}

	public void setTitleBarRegionParams(float startHeight, float endHeight) {
		mTitleBarRegionStartHeight = startHeight;
		mTitleBarRegionDeltaHeight = endHeight - startHeight;
	}

	public void setOuterTraitContainerParams(float startHeight, float endHeight, float startMargin,
			float endMargin) {
		mOuterTraitContainerStartHeight = startHeight;
		mOuterTraitContainerDeltaHeight = endHeight - startHeight;
		mOuterTraitContainerStartMargin = startMargin;
		mOuterTraitContainerDeltaMargin = endMargin - startMargin;
	}

	public void setScrollViewTopRegionParams(float startHeight, float endHeight) {
		mScrollViewTopRegionStartHeight = startHeight;
		mScrollViewTopRegionDeltaHeight = endHeight - startHeight;
	}

	public void setPictureContainerHeightParams(int startHeight, int endHeight) {
		mPictureContainerStartHeight = startHeight;
		mPictureContainerDeltaHeight = endHeight - startHeight;
	}

	public void setHideTraitContainerWhenClosed(boolean hideTraitContainerWhenClosed) {
		this.hideTraitContainerWhenClosed = hideTraitContainerWhenClosed;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: start 1 and end 0 (delta -1) at time 0.25 give 0.75, so the drawer title bar
		// gets 0.25.
		float curAlpha = mEndorseWheelItemsStartAlpha + (mEndorseWheelItemsDeltaAlpha * interpolatedTime);

		mainTitleBarLayout.setAlpha(curAlpha);
		drawerTitleBarLayout.setAlpha(1 - curAlpha);

		bottomEndorseButtonsLayout2.setAlpha(curAlpha);

		noMoreTraitsLayout.setAlpha(curAlpha);

		// The background alpha falls out of 0..255 by the complement and is truncated by the int
		// cast; at curAlpha 0.75 it is 63.75, which becomes 63.
		outerTraitContainerLayout.setBackgroundColor(Color.argb((int) ((1 - curAlpha) * 255), 116,
				180, 155));

		// Without the flag, the container keeps its own alpha while only its background colour
		// fades.
		if (hideTraitContainerWhenClosed) {
			outerTraitContainerLayout.setAlpha(1 - curAlpha);
		}

		float curRot = AnimationUtil.computeTransformVal(mDrawerButtonStartRotation,
				mDrawerButtonDeltaRotation, interpolatedTime);
		drawerImageButton.setRotation(curRot);

		float curTextSize = AnimationUtil.computeTransformVal(mTraitTextStartSize,
				mTraitTextDeltaSize, interpolatedTime);
		((TextView) innerTraitContainerLayout.getChildAt(1)).setTextSize(curTextSize);

		// The height is edited in place and then handed back through setLayoutParams so the view
		// is laid out again. The int cast truncates; for example, start 40 and delta 21 at time
		// 0.5 give 50.5, which becomes 50.
		ViewGroup.LayoutParams params = titleBarRegionView.getLayoutParams();
		params.height = (int) (mTitleBarRegionStartHeight + (mTitleBarRegionDeltaHeight * interpolatedTime));
		titleBarRegionView.setLayoutParams(params);

		params = scrollTopRegionView.getLayoutParams();
		params.height = (int) (mScrollViewTopRegionStartHeight + (mScrollViewTopRegionDeltaHeight * interpolatedTime));
		scrollTopRegionView.setLayoutParams(params);

		// The cast needs the container's params to be RelativeLayout.LayoutParams. The same
		// interpolated margin is applied to all four sides.
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) outerTraitContainerLayout
				.getLayoutParams();
		relativeParams.height = (int) (mOuterTraitContainerStartHeight + (mOuterTraitContainerDeltaHeight * interpolatedTime));
		int curMargin = (int) (mOuterTraitContainerStartMargin + (mOuterTraitContainerDeltaMargin * interpolatedTime));
		relativeParams.setMargins(curMargin, curMargin, curMargin, curMargin);
		outerTraitContainerLayout.setLayoutParams(relativeParams);

		params = picContainerLayout.getLayoutParams();
		params.height = (int) AnimationUtil.computeTransformVal(mPictureContainerStartHeight,
				mPictureContainerDeltaHeight, interpolatedTime);
		picContainerLayout.setLayoutParams(params);

		bottomEndorseButtonsLayout
				.setTranslationY(mBottomButtonsStartTransY + (mBottomButtonsDeltaTransY * interpolatedTime));

		float curUpperContainerTransY = AnimationUtil.computeTransformVal(
				mUpperContainerStartTransY, mUpperContainerDeltaTransY, interpolatedTime);

		// The cast needs drawerLayout's params to be LinearLayout.LayoutParams. The
		// upper-container offset becomes its top margin.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) drawerLayout
				.getLayoutParams();
		linearParams.topMargin = (int) curUpperContainerTransY;

		linearParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
		// The cast applies before the multiplication, so the offset is truncated first; for
		// example, -10.7 becomes -10, giving topLayoutHeight - 30.
		linearParams.height = (int) curUpperContainerTransY * 3 + topLayoutHeight;
	}

	/**
	 * Tells the animation framework that this animation alters view bounds, since it rewrites
	 * layout params.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
