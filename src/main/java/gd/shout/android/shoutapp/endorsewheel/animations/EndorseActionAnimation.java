/*
 * Rotates one view during the run, writing the angle straight onto the view rather than into the
 * Transformation. setEndorseActionParams must be called before it starts, or start and delta stay
 * zero.
 */
package gd.shout.android.shoutapp.endorsewheel.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import gd.shout.android.shoutapp.util.AnimationUtil;

public class EndorseActionAnimation extends Animation {

	private float mStartRot;
	private float mDeltaRot;
	private View mView;

	public EndorseActionAnimation(View v) {
		mView = v;
	}

	public void setEndorseActionParams(float startRot, float endRot) {
		mStartRot = startRot;
		// Keeps the span rather than the end angle, because each frame passes start and delta to
		// AnimationUtil.computeTransformVal.
		mDeltaRot = endRot - startRot;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float rot = AnimationUtil.computeTransformVal(mStartRot, mDeltaRot, interpolatedTime);
		mView.setRotation(rot);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
