package com.talsaren.android.utils;

import android.util.Log;

/** The SDK's debug log: every value is written as text under its tag. */
public class TalsaRenLogUtil {
	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
