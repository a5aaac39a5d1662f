/*
 * Builds the layout animation for list rows. A LayoutAnimationController plays its animation on
 * each child of the ViewGroup it is given to.
 */
package com.l99.dovebox.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	/** List rows fade in while sliding down from above their place, each starting half a row's time after the one before. */
	public static LayoutAnimationController getAnimationController() {
		// true: the fade and the slide share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// Y runs from -1 to 0 of the row's own height, so each row starts one row above its place.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(300);
		// 0.5 is the delay as a fraction of the 300 ms duration: each row starts 150 ms after the
		// one before.
		return new LayoutAnimationController(set, 0.5f);
	}
}
