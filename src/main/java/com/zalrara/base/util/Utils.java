/*
 * These are static helpers for the call screens: status bar height, a double-click guard, contact
 * name and network type lookups, a callback call, the contacts page, a two-button dialog and an
 * append-only text log under UserConfig.DATA_PATH. The contact and network lookups use
 * VsApplication.getContext, so they need VsApplication.onCreate to have run first. The guard keeps
 * one timestamp for the whole process.
 */
package com.zalrara.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalrara.base.application.VsApplication;
import com.zalrara.base.config.UserConfig;
import com.zalrara.softphone.SoftCallActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Every caller of isFastDoubleClick shares this timestamp, so a click on one button can block
	 * a click on another within the window.
	 */
	private static long lastClickTime;

	public static int getStatusBarHeight(Context context) {
		// The platform's own dimen is looked up by name. An id of 0 means it does not exist, and
		// the height is then taken as 0.
		int id = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** True for a click that comes within 500 ms of the last one let through. */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// Example: the last click let through was at 1000 ms. A click at 1400 ms gives an interval
		// of 400, so it is a double click and the mark stays at 1000. A click at 1600 ms gives
		// 600, so it passes and becomes the new mark. An interval of 0 or below also passes, as
		// happens for a click in the same millisecond as the mark or after the clock went back.
		if (0 < interval && interval < 500) {
			return true;
		}
		// Only clicks that pass move the mark, so a blocked click never extends the window.
		lastClickTime = time;
		return false;
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/** The name that the phone's contacts give the number, or null. */
	public static String getContactName(String number) {
		// The PhoneLookup filter URI matches the number in whatever form the contact stores it.
		// Uri.encode keeps characters such as + and # intact in the path.
		Cursor cursor = VsApplication.getContext().getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		// query returns null when the provider cannot be reached.
		if (cursor == null) {
			return null;
		}
		try {
			// When several contacts share the number, the first row wins. The finally block closes
			// the cursor on both paths.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** "gprs" on a 2G mobile network, else the network's type name in lower case ("" with none). */
	public static String getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) VsApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// Only mobile networks are split by subtype. The five subtypes listed all map to "gprs",
		// and any other mobile subtype falls through.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "gprs";
			}
		}
		// For example, "MOBILE" becomes "mobile" and "WIFI" becomes "wifi".
		return info.getTypeName().toLowerCase();
	}

	/** Calls the number again as a direct call. */
	public static void startCallback(String name, String number,
			String localName, Context context) {
		// callType 0 opens the screen as a direct call. No NEW_TASK flag is added, so the context
		// must be an activity.
		context.startActivity(new Intent(context, SoftCallActivity.class)
				.putExtra("called_num", number).putExtra("called_name", name)
				.putExtra("local_name", localName).putExtra("callType", 0));
	}

	/** Opens one of the app's pages; "1000" is the phone's contacts. */
	public static void openPage(String page, Context context, Bundle bundle) {
		// Any other page code does nothing.
		if ("1000".equals(page)) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					ContactsContract.Contacts.CONTENT_URI);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			context.startActivity(intent);
		}
	}

	public static void showTwoButtonDialog(Context context, String title,
			String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// The dialog is built and shown in one step and not kept, so a caller cannot dismiss it
		// later. It is closed through its buttons.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

	/** Appends the line, with its time, to the log file under UserConfig.DATA_PATH. */
	public static void writeLog(String line) {
		File dir = new File(UserConfig.DATA_PATH);
		// The result of mkdirs is ignored. If the folder is missing, the FileWriter below throws
		// and the failure is only logged.
		dir.mkdirs();
		try {
			// true opens the file for appending, so the log grows across runs.
			FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
			// Each line reads "yyyy-MM-dd HH:mm:ss " in local time, then the text, then a newline.
			// A new formatter is made for every call, so no formatter is shared between threads.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ " " + line + "\n");
			writer.close();
		} catch (IOException e) {
			Logger.error("Utils", "writeLog failed: " + e);
		}
	}
}
