/*
 * Stores one boolean in a private preferences file.
 */
package com.quavoto.useragree;

import android.content.Context;

/** Whether the user has accepted the user agreement (kept across runs). */
public class TalsaRenUserAgreeSharedPreferences {
	private static final String FILE = "TalsaRenUserAgree";
	private static final String KEY = "user_agree";

	public static boolean TalsaRenUserAgreeGetBool(Context context) {
		// Returns false until the flag has been set.
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(KEY, false);
	}

	public static void TalsaRenUserAgreeSetBool(Context context, boolean agreed) {
		// commit writes synchronously; its success result is ignored.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(KEY, agreed).commit();
	}
}
