package com.quavoto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store in the SharedPreferences file "TrineaAndroidCommon" (the tapjoy push
 * state and the user agreement marks).
 */
public class UtiUtils {

	private static final String PREFERENCE_NAME = "TrineaAndroidCommon";

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/** The stored value, or null when absent. */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}
}
