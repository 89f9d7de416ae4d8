package gd.shout.android.shoutapp.util;

/**
 * Helpers for the hand-written Animation subclasses.
 */
public class AnimationUtil {

	/**
	 * Value at a point of an animation: start plus delta scaled by the interpolated time, e.g.
	 * start 30, delta 60 and time 0.5 give 60. Int arguments widen to float.
	 */
	public static float computeTransformVal(float start, float delta, float interpolatedTime) {
		return start + delta * interpolatedTime;
	}
}
