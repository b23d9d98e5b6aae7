package com.talsaren.android.utils;

import android.util.Log;

/** Logs an exception the SDK caught and carries on. */
public class TalsaRenExceptionUtil {
	private static final String TAG = "TalsaRenException";

	public static void handle(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
