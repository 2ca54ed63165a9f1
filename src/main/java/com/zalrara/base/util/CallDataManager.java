/*
 * A single process-wide instance does two separate jobs. saveCallLog appends one CallRecord to a
 * private SQLite table and creates the table on first use. requestToken fetches a token over HTTP
 * on a new thread and stores it in UserConfig under "kc_token". Nothing here reads the log back;
 * the tests query the table directly.
 */
package com.zalrara.base.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalrara.base.config.UserConfig;
import com.zalrara.base.item.CallRecord;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** The call log in the app's own database, and the sign-in token. */
public class CallDataManager {

	public static final String DATABASE_NAME = "call_log.db";

	private static final CallDataManager instance = new CallDataManager();

	public static CallDataManager getInstance() {
		return instance;
	}

	/**
	 * The method is synchronized on the single instance, so two saves never write the database at
	 * once. Each call opens its own connection and closes it in the finally block, even when the
	 * insert throws.
	 */
	public synchronized void saveCallLog(Context context, CallRecord record) {
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		try {
			// The table is created lazily, so the first save on a fresh install needs no upgrade
			// step. The column order must stay in step with the eight values bound below.
			db.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_name TEXT, call_number TEXT,"
					+ " local_name TEXT, call_time INTEGER, call_duration TEXT,"
					+ " call_direction TEXT, call_type INTEGER, call_cost TEXT)");
			// Values are bound as arguments, not spliced into the SQL, so a quote in a name or
			// number cannot break the statement.
			db.execSQL("INSERT INTO call_log VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { record.callName, record.callNumber,
							record.localName, record.callTime,
							record.callDuration, record.callDirection,
							record.callType, record.callCost });
		} finally {
			db.close();
		}
	}

	/** Asks the sign-in server for a new token, off the main thread, and stores it under "kc_token". */
	public void requestToken(final Context context) {
		// The setting is read on the calling thread before the worker starts. An empty value
		// selects DEFAULT_TOKEN_URL.
		final String address = UserConfig.getDataString(context, UserConfig.KEY_TOKEN_URL);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							Utils.isEmpty(address) ? UserConfig.DEFAULT_TOKEN_URL : address)
							.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream(), "UTF-8"));
					// Only the first line of the reply is kept. A reply with no line gives null,
					// which putData turns into a cleared key.
					String token = reader.readLine();
					reader.close();
					UserConfig.putData(context, "kc_token", token);
				} catch (Exception e) {
					// Any failure is only logged and the old token stays. This includes an error
					// status, because getInputStream throws for it.
					Logger.error("CallDataManager", "token request failed: " + e);
				}
			}
		}.start();
	}
}
