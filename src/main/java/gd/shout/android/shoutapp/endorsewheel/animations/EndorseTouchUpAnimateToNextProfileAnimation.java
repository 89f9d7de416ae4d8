/*
 * Slides the front profile picture off one side of the screen while it tilts, grows the back
 * picture into place, and cross-fades the name and trait labels from the front profile to the back
 * one. The constructor snapshots each view's current translation, rotation, scale and alpha, and
 * stores each animated property as a start value plus a delta, where start plus delta is the value
 * the property should reach. On every frame the framework calls applyTransformation. It passes
 * each pair with the interpolated time to AnimationUtil.computeTransformVal and writes the result
 * straight onto the views. Because the start values are read when the object is built, it should
 * be built just before it is started.
 */
package gd.shout.android.shoutapp.endorsewheel.animations;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.util.AnimationUtil;

/**
 * Animation that slides the views to the next profile
 */
public class EndorseTouchUpAnimateToNextProfileAnimation extends Animation {
    /**
     * Sign of touchMoveX minus touchDownX; positive means the touch moved right, and it picks the slide side,
     * the rotation side and which button spins.
     */
    private float mDirection;
    /**
     * Captured absolute Y and translationY of the front picture, written back on every frame so
     * the picture keeps its height while it slides and tilts.
     */
    private float mFrontPictureY;
    private float mFrontPictureTransY;
    /**
     * Front picture translationX and rotation pairs; the start values come from the view, and the
     * deltas come from the swipe side in the constructor.
     */
    private float mFrontPictureStartTransX;
    private float mFrontPictureDeltaTransX;
    private float mFrontPictureStartRotation;
    private float mFrontPictureDeltaRotation;
    /**
     * Defaults for the back picture's scale and alpha; the constructor replaces all four with
     * values read from the back view, aiming both properties at 1.
     */
    private float mBackPictureStartScale = 0.0f;
    private float mBackPictureDeltaScale = 1.0f;
    private float mBackPictureStartAlpha = 0.0f;
    private float mBackPictureDeltaAlpha = 1.0f - 0.0f;
    /**
     * Name label pairs are filled in by the constructor: the front name aims at translationY -60,
     * scale 1.5 and alpha 0, and the back name aims at translationY 0, scale 1 and alpha 1.
     */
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
    /**
     * Trait label pairs are fixed rather than read from the views, and each delta is written as
     * target minus start. The front trait goes from translationY 0, scale 1 and alpha 1 toward
     * -60, 0.3 and 0. The back trait goes from 30, 0.3 and 0 toward 0, 1 and 1.
     */
    private float mFrontTraitTextStartTransY = 0;
    private float mFrontTraitTextDeltaTransY = -60 - 0;
    private float mFrontTraitTextStartScale = 1;
    private float mFrontTraitTextDeltaScale = 0.3f - 1;
    private float mFrontTraitTextStartAlpha = 1.0f;
    private float mFrontTraitTextDeltaAlpha = 0.0f - 1.0f;
    private float mBackTraitTextStartTransY = 30;
    private float mBackTraitTextDeltaTransY = 0 - 30;
    private float mBackTraitTextStartScale = 0.3f;
    private float mBackTraitTextDeltaScale = 1.0f - 0.3f;
    private float mBackTraitTextStartAlpha = 0.0f;
    private float mBackTraitTextDeltaAlpha = 1.0f - 0.0f;
    /**
     * Rotation for whichever of the skip or check buttons spins; a delta of 720 degrees is two
     * full turns.
     */
    private float mSkipCheckStartRotation = 0.0f;
    private float mSkipCheckDeltaRotation = 720.0f;
    /**
     * applyTransformation writes to all six picture and label views and to one button per run, so
     * these must not be null.
     */
    private View mFrontPictureView;
    private View mBackPictureView;
    private View mFrontNameView;
    private View mBackNameView;
    private View mFrontTraitView;
    private View mBackTraitView;
    private View mSkipButton;
    private View mCheckButton;

    public EndorseTouchUpAnimateToNextProfileAnimation(Activity activity, float touchMoveX, float touchDownX, View frontPictureView, View backPictureView,
                                                       View frontNameView, View backNameView, View frontTraitView, View backTraitView, View skipButton, View checkButton) {

        // Holds the raw difference; only its sign is read later, and a zero difference counts as a
        // left swipe everywhere it is tested.
        mDirection = touchMoveX - touchDownX;

        mSkipButton = skipButton;
        mCheckButton = checkButton;

        mFrontPictureView = frontPictureView;
        mFrontPictureY = frontPictureView.getY();
        mFrontPictureTransY = frontPictureView.getTranslationY();
        mFrontPictureStartTransX = frontPictureView.getTranslationX();
        // The slide distance is the screen width from ShoutGlobal, signed by direction, and it is
        // added on top of the current translationX. For example, with a width of 1080 and a
        // picture already dragged to 200 on a right swipe, the target is 200 + 1080 = 1280.
        mFrontPictureDeltaTransX = mDirection > 0 ? ShoutGlobal.getScreenWidth(activity) : -ShoutGlobal.getScreenWidth(activity);
        mFrontPictureStartRotation = frontPictureView.getRotation();
        // Rotation is aimed at a fixed ±100 degrees, so the delta subtracts the current tilt. A
        // picture at 15 degrees gets a delta of 100 - 15 = 85 on a right swipe, and -100 - 15 =
        // -115 on a left swipe.
        mFrontPictureDeltaRotation = mDirection > 0 ? 100 : -100;
        mFrontPictureDeltaRotation -= frontPictureView.getRotation();

        mBackPictureView = backPictureView;
        mBackPictureStartAlpha = backPictureView.getAlpha();
        mBackPictureDeltaAlpha = 1.0f - backPictureView.getAlpha();
        // Only scaleX is read as the start scale, and applyTransformation writes the result to
        // both axes, so the back picture is treated as uniformly scaled.
        mBackPictureStartScale = backPictureView.getScaleX();
        mBackPictureDeltaScale = 1.0f - backPictureView.getScaleX();

        mFrontNameView = frontNameView;
        mFrontNameTextStartTransY = frontNameView.getTranslationY();
        // Each delta is the target minus the current value. A name at translationY 20 gets -60 -
        // 20 = -80, and a name at scale 1 gets 1.5 - 1 = 0.5.
        mFrontNameTextDeltaTransY =  -60 - frontNameView.getTranslationY();
        mFrontNameTextStartScale = frontNameView.getScaleX();
        mFrontNameTextDeltaScale  = 1.5f - frontNameView.getScaleX();
        mFrontNameTextStartAlpha = frontNameView.getAlpha();
        mFrontNameTextDeltaAlpha = -frontNameView.getAlpha();

        mBackNameView = backNameView;
        mBackNameTextStartTransY = backNameView.getTranslationY();
        // The back name aims at translationY 0, scale 1 and alpha 1, so a label waiting at
        // translationY 40 and alpha 0.2 gets deltas of -40 and 0.8.
        mBackNameTextDeltaTransY = -backNameView.getTranslationY();
        mBackNameTextStartScale = backNameView.getScaleX();
        mBackNameTextDeltaScale = 1.0f - backNameView.getScaleX();
        mBackNameTextStartAlpha = backNameView.getAlpha();
        mBackNameTextDeltaAlpha = 1.0f - backNameView.getAlpha();

        // The trait views are only stored here; their animation uses the fixed field values, not
        // their current state.
        mFrontTraitView = frontTraitView;
        mBackTraitView = backTraitView;
    }

    /**
     * Called by the framework for each frame with interpolatedTime; it writes the computed values
     * to the views directly and leaves the Transformation unchanged.
     */
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Re-applying the captured Y and translationY on each frame pins the picture vertically,
        // so only its X and rotation change.
        mFrontPictureView.setY(mFrontPictureY);
        mFrontPictureView.setTranslationY(mFrontPictureTransY);
        float combinedX = AnimationUtil.computeTransformVal(mFrontPictureStartTransX, mFrontPictureDeltaTransX, interpolatedTime);
        mFrontPictureView.setTranslationX(combinedX);

        float combinedRotation = AnimationUtil.computeTransformVal(mFrontPictureStartRotation, mFrontPictureDeltaRotation, interpolatedTime);
        mFrontPictureView.setRotation(combinedRotation);

        // One computed scale drives both axes of the back picture; the name and trait labels below
        // work the same way.
        float combinedScale = AnimationUtil.computeTransformVal(mBackPictureStartScale, mBackPictureDeltaScale, interpolatedTime);
        mBackPictureView.setScaleX(combinedScale);
        mBackPictureView.setScaleY(combinedScale);

        float combinedAlpha = AnimationUtil.computeTransformVal(mBackPictureStartAlpha, mBackPictureDeltaAlpha, interpolatedTime);
        mBackPictureView.setAlpha(combinedAlpha);

        float combinedFrontNameTextY = AnimationUtil.computeTransformVal(mFrontNameTextStartTransY, mFrontNameTextDeltaTransY, interpolatedTime);
        mFrontNameView.setTranslationY(combinedFrontNameTextY);

        float combinedFrontNameTextScale = AnimationUtil.computeTransformVal(mFrontNameTextStartScale, mFrontNameTextDeltaScale, interpolatedTime);
        mFrontNameView.setScaleX(combinedFrontNameTextScale);
        mFrontNameView.setScaleY(combinedFrontNameTextScale);

        float combinedFrontNameTextAlpha = AnimationUtil.computeTransformVal(mFrontNameTextStartAlpha, mFrontNameTextDeltaAlpha, interpolatedTime);
        mFrontNameView.setAlpha(combinedFrontNameTextAlpha);

        float combinedBackNameTextY = AnimationUtil.computeTransformVal(mBackNameTextStartTransY, mBackNameTextDeltaTransY, interpolatedTime);
        mBackNameView.setTranslationY(combinedBackNameTextY);

        float combinedBackNameTextScale = AnimationUtil.computeTransformVal(mBackNameTextStartScale, mBackNameTextDeltaScale, interpolatedTime);
        mBackNameView.setScaleX(combinedBackNameTextScale);
        mBackNameView.setScaleY(combinedBackNameTextScale);

        float combinedBackNameTextAlpha = AnimationUtil.computeTransformVal(mBackNameTextStartAlpha, mBackNameTextDeltaAlpha, interpolatedTime);
        mBackNameView.setAlpha(combinedBackNameTextAlpha);


        // Trait labels start from the fixed field values, whatever their state when the animation
        // began.
        float combinedTraitTextY = AnimationUtil.computeTransformVal(mFrontTraitTextStartTransY, mFrontTraitTextDeltaTransY, interpolatedTime);
        mFrontTraitView.setTranslationY(combinedTraitTextY);

        float combinedTraitTextScale = AnimationUtil.computeTransformVal(mFrontTraitTextStartScale, mFrontTraitTextDeltaScale, interpolatedTime);
        mFrontTraitView.setScaleX(combinedTraitTextScale);
        mFrontTraitView.setScaleY(combinedTraitTextScale);

        float combinedTraitTextAlpha = AnimationUtil.computeTransformVal(mFrontTraitTextStartAlpha, mFrontTraitTextDeltaAlpha, interpolatedTime);
        mFrontTraitView.setAlpha(combinedTraitTextAlpha);

        float combinedNextTraitTextY = AnimationUtil.computeTransformVal(mBackTraitTextStartTransY, mBackTraitTextDeltaTransY, interpolatedTime);
        mBackTraitView.setTranslationY(combinedNextTraitTextY);

        float combinedNextTraitTextScale = AnimationUtil.computeTransformVal(mBackTraitTextStartScale, mBackTraitTextDeltaScale, interpolatedTime);
        mBackTraitView.setScaleX(combinedNextTraitTextScale);
        mBackTraitView.setScaleY(combinedNextTraitTextScale);

        float combinedNextTraitTextAlpha = AnimationUtil.computeTransformVal(mBackTraitTextStartAlpha, mBackTraitTextDeltaAlpha, interpolatedTime);
        mBackTraitView.setAlpha(combinedNextTraitTextAlpha);

        float combinedSkipCheckRotation = AnimationUtil.computeTransformVal(mSkipCheckStartRotation, mSkipCheckDeltaRotation, interpolatedTime);
        // A right swipe spins the check button clockwise with positive rotation; any other
        // direction, including zero, spins the skip button the opposite way.
        if (mDirection > 0) {
            mCheckButton.setRotation(combinedSkipCheckRotation);
        } else {
            mSkipButton.setRotation(-combinedSkipCheckRotation);
        }
    }

    /**
     * Reports that the animation changes bounds, since it moves and scales views.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
