/*
 * Any click hangs up the call through the screen's hangUp, whatever button was pressed.
 */
package com.zalrara.softphone;

import android.content.DialogInterface;

/** Cancel in the bind-phone dialog: hangs up. */
class BindPhoneCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The field is package-private so the OK subclass can start a screen from it.
	 */
	final SoftCallActivity activity;

	BindPhoneCancelListener(SoftCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hangUp();
	}
}
