package gd.shout.android.shoutapp.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import gd.shout.android.shoutapp.util.AnimationUtil;

/**
 * Slides a tab underline bar horizontally by setting its translationX from a start to an end
 * position over the interpolated time.
 */
public class TabIndicatorAnimation extends Animation {

	private View mBar;
	private float mFrom;
	private float mDelta;

	public TabIndicatorAnimation(View bar, float from, float to) {
		mBar = bar;
		mFrom = from;
		mDelta = to - from;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mBar.setTranslationX(AnimationUtil.computeTransformVal(mFrom, mDelta, interpolatedTime));
	}
}
