package com.quavoto.cafe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * Naver cafe home: opens the cafe home page (TalsaRen.WEB_HOME_URL, set by TalsaRenURLMessage at
 * init) in the browser.
 */
public class LongtuCafeHomePage {

	private static final String TAG = "LongtuCafeHomePage";

	public static void startCafeHomePage(Context context) {
		TalsaRenLogUtil.i(TAG, "open cafe home:" + TalsaRen.WEB_HOME_URL);
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TalsaRen.WEB_HOME_URL)));
	}
}
