/*
 * Static helpers that read and write strings, booleans and string sets in one SharedPreferences
 * file, push_share_file, opened in multi-process mode on every call. The key constants name the
 * entries callers use. Writers go through commit and return whether the write succeeded, and
 * clearData empties the whole file.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

public class PreferenceUtil {

	public final static String PREFERENCE_NAME = "push_share_file";
	public static final String PREF_STARTED = "is_started";
	public static final String URL_LIST = "url_list";
	public static final String PHONE_IMEI = "phone_imei";
	public static final String APP_NAME = "app_name";

	private static final String TAG = "PreferencesUtils";

	private PreferenceUtil() {

	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences setting = context.getSharedPreferences(
				PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns false if saving to storage failed; a caller on
		// the main thread blocks until it finishes.
		return editor.commit();
	}

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences setting = context.getSharedPreferences(
				PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		return setting.getString(key, defValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences setting = context.getSharedPreferences(
				PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		// Starts false, so if no SharedPreferences object is obtained the result is false rather
		// than defValue.
		boolean ret = false;

		SharedPreferences setting = context.getSharedPreferences(
				PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		if (null == setting) {
			Log.e(TAG, "putSetList failed ");
		} else {
			ret = setting.getBoolean(key, defValue);
		}

		return ret;
	}

	public static boolean putSetList(Context context, String key,
			Set<String> pushURLList) {
		boolean ret = false;

		SharedPreferences setting = context.getSharedPreferences(
				PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		if (null == setting) {
			Log.e(TAG, "putSetList failed ");
		} else {
			SharedPreferences.Editor editor = setting.edit();
			editor.putStringSet(key, pushURLList);
			ret = editor.commit();
		}
		return ret;
	}

	public static Set<String> getSetList(Context context, String key,
			Set<String> defValue) {
		// defValue comes back unchanged when no preferences object is available or the key is
		// absent.
		Set<String> ret = defValue;

		SharedPreferences setting = context.getSharedPreferences(
				PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		if (null == setting) {
			Log.e(TAG, "getSetList failed ");
		} else {
			// The SharedPreferences contract forbids modifying the returned set; copy it, edit the
			// copy and store it through putSetList.
			ret = setting.getStringSet(key, defValue);
		}

		return ret;
	}

	public static boolean clearData(Context context) {
		boolean ret = false;

		SharedPreferences setting = context.getSharedPreferences(
				PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		if (null == setting) {
			Log.e(TAG, "clearData failed ");
		} else {
			SharedPreferences.Editor editor = setting.edit();
			// Removes every key in the file, including is_started, url_list, phone_imei and
			// app_name, not just one entry.
			editor.clear();
			ret = editor.commit();
		}

		return ret;
	}
}
