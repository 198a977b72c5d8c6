/*
 * Reads and writes string values in the single private preferences file named by PREFERENCE_NAME.
 * Every call opens that file through the Context, so callers need no shared instance and all of
 * them see the same values.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.content.Context;

/**
 * String values in the app's one preferences file.
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "ecare";

	/**
	 * null when the key is absent.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously, so the value is stored before putString returns; its
		// boolean result is not passed back to the caller.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
