/*
 * An Animation that, on every frame, sets the held view's layout height by linear interpolation
 * between the two heights and calls requestLayout so the parent measures it again.
 */
package com.norbelor.course.utils.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the height of a view from startHeight to targetHeight (in pixels).
 */
public class ResizeAnimation extends Animation {
	private View view;
	private int targetHeight;
	private int startHeight;

	/**
	 * The target height comes before the start height in the argument order.
	 */
	public ResizeAnimation(View v, int targetHeight, int startHeight) {
		this.view = v;
		this.targetHeight = targetHeight;
		this.startHeight = startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With start 100, target 300 and interpolatedTime 0.5, this gives 100 + 200 × 0.5 = 200
		// px; the int cast truncates any fraction.
		view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
