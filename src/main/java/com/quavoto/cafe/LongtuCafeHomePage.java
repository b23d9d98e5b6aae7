package com.quavoto.cafe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

/**
 * Naver cafe home: opens the cafe home page (TalsaRen.WEB_HOME_URL, set by TalsaRenURLMessage at
 * init) in the browser.
 */
public class LongtuCafeHomePage {

	private static final String TAG = "LongtuCafeHomePage";

	public static void startCafeHomePage(Context context) {
		if (TextUtils.isEmpty(TalsaRen.WEB_HOME_URL)) {
			TalsaRenLogUtil.i(TAG, "cafe home url not set (SDK not initialised)");
			return;
		}
		TalsaRenLogUtil.i(TAG, "open cafe home:" + TalsaRen.WEB_HOME_URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TalsaRen.WEB_HOME_URL));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			TalsaRenMyToast.showMessage(context, TalsaRen.WEB_HOME_URL);
		}
	}
}
