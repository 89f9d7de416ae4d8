/*
 * Brings a front profile picture and its name label back to rest while a back picture and back
 * name fade and shrink away. The constructor reads every start value from the four views' current
 * state and stores a delta that lands on the target. applyTransformation feeds each pair with the
 * interpolated time into AnimationUtil.computeTransformVal and writes the results directly onto
 * the views. Only the white overlay is computed inline. Because start values are captured at
 * construction, an instance reflects the views' state at the moment it was created.
 */
package gd.shout.android.shoutapp.endorsewheel.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.util.AnimationUtil;

public class EndorseTouchUpAnimateToCurrentProfileAnimation extends Animation {

	private float mStartWhiteOverlayScale;
	private float mDeltaWhiteOverlayScale;

	/**
	 * These initial values are always overwritten in the constructor, so they never reach
	 * applyTransformation.
	 */
	private float mBackPictureStartScale = 0f;
	private float mBackPictureDeltaScale = 1;
	private float mBackPictureStartAlpha = 0f;
	private float mBackPictureDeltaAlpha = 1;
	private float mFrontPictureStartTransX;
	private float mFrontPictureDeltaTransX;

	private float mFrontPictureStartTransY;
	private float mFrontPictureDeltaTransY;

	private float mFrontPictureStartRotation;
	private float mFrontPictureDeltaRotation;

	private float mFrontNameTextStartTransY;
	private float mFrontNameTextDeltaTransY;
	private float mFrontNameTextStartScale;
	private float mFrontNameTextDeltaScale;
	private float mFrontNameTextStartAlpha;
	private float mFrontNameTextDeltaAlpha;

	private float mBackNameTextStartTransY;
	private float mBackNameTextDeltaTransY;
	private float mBackNameTextStartScale;
	private float mBackNameTextDeltaScale;
	private float mBackNameTextStartAlpha;
	private float mBackNameTextDeltaAlpha;

	private View mFrontNameView;
	private View mBackNameView;
	private View mFrontPictureView;
	private View mBackPictureView;

	public EndorseTouchUpAnimateToCurrentProfileAnimation(View frontPictureView,
			View backPictureView, View frontNameView, View backNameView) {
		mFrontPictureView = frontPictureView;

		// The delta is the negated start, so start plus delta is 0; for example, a translationX of
		// 120 stores start 120 and delta -120.
		mFrontPictureStartTransX = frontPictureView.getTranslationX();
		mFrontPictureDeltaTransX = -frontPictureView.getTranslationX();

		mFrontPictureStartTransY = frontPictureView.getTranslationY();
		mFrontPictureDeltaTransY = -frontPictureView.getTranslationY();

		mFrontPictureStartRotation = frontPictureView.getRotation();
		mFrontPictureDeltaRotation = -frontPictureView.getRotation();

		// Requires frontPictureView to be a RoundProfilePicView, or the cast throws
		// ClassCastException. The overlay scale heads to 0.
		mStartWhiteOverlayScale = ((RoundProfilePicView) mFrontPictureView)
				.getWhiteOverlayScale();
		mDeltaWhiteOverlayScale = -((RoundProfilePicView) mFrontPictureView)
				.getWhiteOverlayScale();

		mBackPictureView = backPictureView;
		mBackPictureStartAlpha = backPictureView.getAlpha();
		mBackPictureDeltaAlpha = -backPictureView.getAlpha();
		// Only scaleX is read. Because scaleY is set to the same value each frame, a differing
		// starting scaleY jumps to scaleX on the first frame.
		mBackPictureStartScale = backPictureView.getScaleX();
		mBackPictureDeltaScale = -backPictureView.getScaleX();

		mFrontNameView = frontNameView;
		mFrontNameTextStartTransY = frontNameView.getTranslationY();
		mFrontNameTextDeltaTransY = -frontNameView.getTranslationY();
		mFrontNameTextStartScale = frontNameView.getScaleX();
		// The front name's scale and alpha aim at 1 rather than 0; for example, an alpha of 0.3
		// gives a delta of 0.7.
		mFrontNameTextDeltaScale = 1 - frontNameView.getScaleX();
		mFrontNameTextStartAlpha = frontNameView.getAlpha();
		mFrontNameTextDeltaAlpha = 1 - frontNameView.getAlpha();

		mBackNameView = backNameView;
		mBackNameTextStartTransY = backNameView.getTranslationY();
		mBackNameTextDeltaTransY = -backNameView.getTranslationY();
		mBackNameTextStartScale = backNameView.getScaleX();
		// The back name's scale and alpha both head to 0, so it shrinks and fades out while its
		// translation returns to 0.
		mBackNameTextDeltaScale = -backNameView.getScaleX();
		mBackNameTextStartAlpha = backNameView.getAlpha();
		mBackNameTextDeltaAlpha = -backNameView.getAlpha();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float curTransX = AnimationUtil.computeTransformVal(mFrontPictureStartTransX,
				mFrontPictureDeltaTransX, interpolatedTime);
		mFrontPictureView.setTranslationX(curTransX);

		float curTransY = AnimationUtil.computeTransformVal(mFrontPictureStartTransY,
				mFrontPictureDeltaTransY, interpolatedTime);
		mFrontPictureView.setTranslationY(curTransY);

		float curRotation = AnimationUtil.computeTransformVal(mFrontPictureStartRotation,
				mFrontPictureDeltaRotation, interpolatedTime);
		mFrontPictureView.setRotation(curRotation);

		((RoundProfilePicView) mFrontPictureView).setWhiteOverlayScale(mStartWhiteOverlayScale
				+ (mDeltaWhiteOverlayScale * interpolatedTime));

		// The back picture's scale and alpha aim at 0, with one value applied to both axes.
		float curScale = AnimationUtil.computeTransformVal(mBackPictureStartScale,
				mBackPictureDeltaScale, interpolatedTime);

		mBackPictureView.setScaleX(curScale);
		mBackPictureView.setScaleY(curScale);

		float curAlpha = AnimationUtil.computeTransformVal(mBackPictureStartAlpha,
				mBackPictureDeltaAlpha, interpolatedTime);
		mBackPictureView.setAlpha(curAlpha);

		float curTranslationY = AnimationUtil.computeTransformVal(mFrontNameTextStartTransY,
				mFrontNameTextDeltaTransY, interpolatedTime);
		mFrontNameView.setTranslationY(curTranslationY);

		float curTextScale = AnimationUtil.computeTransformVal(mFrontNameTextStartScale,
				mFrontNameTextDeltaScale, interpolatedTime);
		mFrontNameView.setScaleX(curTextScale);
		mFrontNameView.setScaleY(curTextScale);

		float curTextAlpha = AnimationUtil.computeTransformVal(mFrontNameTextStartAlpha,
				mFrontNameTextDeltaAlpha, interpolatedTime);
		mFrontNameView.setAlpha(curTextAlpha);

		curTranslationY = AnimationUtil.computeTransformVal(mBackNameTextStartTransY,
				mBackNameTextDeltaTransY, interpolatedTime);
		mBackNameView.setTranslationY(curTranslationY);

		curTextScale = AnimationUtil.computeTransformVal(mBackNameTextStartScale,
				mBackNameTextDeltaScale, interpolatedTime);
		mBackNameView.setScaleX(curTextScale);
		mBackNameView.setScaleY(curTextScale);

		curTextAlpha = AnimationUtil.computeTransformVal(mBackNameTextStartAlpha,
				mBackNameTextDeltaAlpha, interpolatedTime);
		mBackNameView.setAlpha(curTextAlpha);

	}

	/**
	 * Tells the animation framework that this animation alters view bounds, since it moves,
	 * rotates and scales the views directly.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
