/*
 * Every accessor goes through one private preferences file, so all keys share a single namespace.
 * Reads supply defaults (false, 0 or "") when a key is absent, and writes commit at once.
 */
package com.zalrara.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/** The app's settings, kept in SharedPreferences. */
public class UserConfig {

	public static final String KEY_CALLBACK_CHOICE = "jkey_callback_choice";
	public static final String KEY_CALL_VOICE = "jkey_call_voice";
	public static final String KEY_AUDIO_MODE = "jkey_audio_mode";
	public static final String KEY_SPEAKER_ON = "jkey_speaker_on";
	/** The sign-in server's token address. */
	public static final String KEY_TOKEN_URL = "jkey_token_url";
	/**
	 * requestToken falls back to this address when KEY_TOKEN_URL is unset or empty.
	 */
	public static final String DEFAULT_TOKEN_URL = "http://localhost:8090/token";

	/**
	 * The path is computed once, when the class loads. Utils.writeLog appends log.txt under it.
	 */
	public static final String DATA_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/zalrara";

	private static SharedPreferences preferences(Context context) {
		// MODE_PRIVATE keeps the "user_config" file readable by this app alone.
		return context.getSharedPreferences("user_config", Context.MODE_PRIVATE);
	}

	public static boolean getDataBoolean(Context context, String key,
			boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	public static int getDataInt(Context context, String key) {
		// A missing key reads as 0.
		return preferences(context).getInt(key, 0);
	}

	public static String getDataString(Context context, String key) {
		// A missing or cleared key reads as "", never null, so callers test the result with
		// Utils.isEmpty.
		return preferences(context).getString(key, "");
	}

	public static void putData(Context context, String key, boolean value) {
		// commit writes synchronously, so the calling thread waits until the value is on disk.
		preferences(context).edit().putBoolean(key, value).commit();
	}

	/** A null value clears the key. */
	public static void putData(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}
}
