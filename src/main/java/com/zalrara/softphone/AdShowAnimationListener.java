/*
 * The listener is attached to the slide of the contact info. When the slide ends, the layout's top
 * padding takes over the offset, so the views stay put once the animation is gone. Only then is
 * the ad filled and made visible. The offset is computed from GlobalVariables.screenWidth, so
 * initBaseView must have run.
 */
package com.zalrara.softphone;

import android.view.View;
import android.view.animation.Animation;

import com.gl.functions.ad.AdData;
import com.zalrara.base.config.GlobalVariables;
import com.zalrara.base.util.Utils;

/** When the contact info has slid down, it keeps that offset and the ad shows above it. */
final class AdShowAnimationListener implements Animation.AnimationListener {

	private final SoftCallActivity activity;
	private final AdData adData;

	AdShowAnimationListener(SoftCallActivity activity, AdData adData) {
		this.activity = activity;
		this.adData = adData;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Example: a width of 1080 and a 72 px status bar give (int) (477.36 - 72) = 405 px of
		// padding. A width of 0 would give -72.
		activity.contactInfoLayout.setPadding(0, (int) (GlobalVariables.screenWidth * 0.442
				- Utils.getStatusBarHeight(activity)), 0, 0);
		activity.adView.show(adData);
		activity.adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
