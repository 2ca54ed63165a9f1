/*
 * The OK listener reuses the cancel listener's hang-up and then opens SplashActivity.
 */
package com.zalrara.softphone;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrara.netphone.SplashActivity;

/** OK in the bind-phone dialog: hangs up and opens the app's start screen. */
class BindPhoneOkListener extends BindPhoneCancelListener {

	BindPhoneOkListener(SoftCallActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The order is fixed: the call is hung up before the start screen is launched.
		super.onClick(dialog, which);
		activity.startActivity(new Intent(activity, SplashActivity.class));
	}
}
