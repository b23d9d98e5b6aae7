package com.talsaren.android.utils;

import com.talsaren.android.TalsaRenUtil;

/** MD5 of a text as lowercase hex (the request signs). */
public class MD5Util {
	public static String GetMD5Code(String text) {
		return TalsaRenUtil.md5(text);
	}
}
