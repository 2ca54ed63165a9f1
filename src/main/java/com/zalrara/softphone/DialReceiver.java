/*
 * The "type" and "result" extras are passed straight to UCSCall.dial. A missing type becomes 0 and
 * a missing result becomes null.
 */
package com.zalrara.softphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yzx.api.UCSCall;

/** Places the call that the screen asks for with CallConstants.ACTION_DIAL. */
public class DialReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UCSCall.dial(context, intent.getIntExtra("type", 0),
				intent.getStringExtra("result"));
	}
}
