package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service: logs each event and sends nothing. */
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "onEvent " + eventId);
	}
}
