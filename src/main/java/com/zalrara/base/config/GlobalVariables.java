/*
 * Static fields are written and read from any screen with no locking, and they keep their values
 * for the life of the process.
 */
package com.zalrara.base.config;

/** State that the app's screens share. */
public class GlobalVariables {
	public static int screenWidth;
	public static boolean isCalling;
	public static boolean systemHangUp;
	public static String callingNumber;
}
