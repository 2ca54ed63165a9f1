/*
 * The click behaviour is inherited unchanged from BindPhoneCancelListener: any click hangs up.
 */
package com.zalrara.softphone;

/** Cancel in the balance-too-low dialog: hangs up. */
final class RechargeCancelListener extends BindPhoneCancelListener {
	RechargeCancelListener(SoftCallActivity activity) {
		super(activity);
	}
}
