package com.yzx.api;

import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the VoIP SDK's call interface, whose cloud can't be had here. It keeps the SDK's
 * call state and its mute and speaker switches; no remote party exists, so call progress reaches
 * the screen only as the call broadcasts.
 */
public class UCSCall {

	/** The number or client id being called, null when there is no call. */
	public static String callNumber;
	public static int callType;
	public static boolean answered;

	private static boolean speakerphoneOn;
	private static boolean micMute;

	public static void dial(Context context, int type, String number) {
		callNumber = number;
		callType = type;
		answered = false;
	}

	public static void answer(String callId) {
		answered = true;
	}

	public static void hangUp(String callId) {
		callNumber = null;
		answered = false;
	}

	/** The stand-in rings nothing of its own. */
	public static void stopCallRinging() {
	}

	public static void setSpeakerphone(boolean on) {
		speakerphoneOn = on;
	}

	public static boolean isSpeakerphoneOn() {
		return speakerphoneOn;
	}

	public static void setMicMute(boolean mute) {
		micMute = mute;
	}

	public static boolean isMicMute() {
		return micMute;
	}

	/** Sends a key: codes 7 to 16 are 0 to 9, 17 is *, 18 is #; the field shows it. */
	public static void sendDTMF(Context context, int keyCode, EditText editText) {
		editText.append(String.valueOf("0123456789*#".charAt(keyCode - 7)));
	}
}
