/*
 * The listener is shared by the four loading dots. Each subclass binds it to one dot, and an ended
 * pulse clears that dot's background.
 */
package com.zalrara.softphone;

import android.view.animation.Animation;
import android.widget.ImageView;

/** When a loading dot's pulse ends, the dot loses its background again. */
class LoadingAnimListener implements Animation.AnimationListener {

	private final ImageView dot;

	LoadingAnimListener(ImageView dot) {
		this.dot = dot;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Resource id 0 removes the background, so the dot stays blank until something sets it
		// again.
		dot.setBackgroundResource(0);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
