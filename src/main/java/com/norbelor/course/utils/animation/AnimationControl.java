package com.norbelor.course.utils.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Runs an animation resource (for example R.anim.slide_up) on a view.
 */
public class AnimationControl {

	public AnimationControl() {
		super();
	}

	public void runAnimations(Context ctx, View view, int animRes) {
		view.startAnimation(AnimationUtils.loadAnimation(ctx, animRes));
	}
}
