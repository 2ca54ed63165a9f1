/*
 * The action strings for broadcasts between the call screen and the VoIP layer. Each starts with
 * the softphone package name, which keeps them apart from other apps' actions. A sender and its
 * receiver must use the same constant.
 */
package com.zalrara.softphone;

/** Broadcast actions between the call screen and the VoIP layer. */
public final class CallConstants {
	/** Places a call: extras "result" (number or client id) and "type" (callType). */
	public static final String ACTION_DIAL = "com.zalrara.softphone.action.DIAL";
	/** Call progress: the int extra "state" is the message number, with its extras. */
	public static final String ACTION_CALL_STATE = "com.zalrara.softphone.action.CALL_STATE";
	public static final String ACTION_CALL_MESSAGE = "com.zalrara.softphone.action.CALL_MESSAGE";
	public static final String ACTION_CALL_EVENT = "com.zalrara.softphone.action.CALL_EVENT";
	public static final String ACTION_CALL_NOTIFY = "com.zalrara.softphone.action.CALL_NOTIFY";
}
