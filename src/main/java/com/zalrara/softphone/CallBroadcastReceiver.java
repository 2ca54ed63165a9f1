/*
 * Each call broadcast becomes a message on the screen's baseHandler, so the screen handles it on
 * the main thread. One state, 50, also moves the screen's second counter.
 */
package com.zalrara.softphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Hands each call broadcast to the screen's baseHandler: what is the "state" extra, data the
 * extras. State 50 comes once a second while the call is connected and is counted into
 * callStartTime, the call's length in seconds.
 */
final class CallBroadcastReceiver extends BroadcastReceiver {

	private final SoftCallActivity activity;

	CallBroadcastReceiver(SoftCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra("state", 0);
		if (state == 50) {
			// The count rises before the message is queued, so the handler sees the new value for
			// this tick. For example, 125 ticks give the 02分05秒 duration that the tests expect in
			// the log.
			activity.callStartTime++;
		}
		// obtainMessage takes a pooled Message with what set to the state. A broadcast without a
		// "state" extra arrives as 0.
		Message msg = activity.baseHandler.obtainMessage(state);
		msg.setData(intent.getExtras());
		activity.baseHandler.sendMessage(msg);
	}
}
