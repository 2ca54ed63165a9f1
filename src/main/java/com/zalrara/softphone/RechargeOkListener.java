/*
 * The click is inherited unchanged from BindPhoneOkListener: it hangs up, then starts
 * SplashActivity.
 */
package com.zalrara.softphone;

/** Recharge in the balance-too-low dialog: hangs up and opens the app's start screen. */
final class RechargeOkListener extends BindPhoneOkListener {
	RechargeOkListener(SoftCallActivity activity) {
		super(activity);
	}
}
