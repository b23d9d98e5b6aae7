/*
 * Sends a purchase's item, package name and token to the server's verification endpoint, together
 * with the logged-in user id and the game ids. The request runs asynchronously and nothing comes
 * back to the caller. Every outcome, success or failure, ends in a log line or a stack trace.
 */
package com.iap.googleinapp.googleverify;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Asks the server (TalsaRen.Google_Verify) to check a Google Play receipt that the purchase
 * callback refused (codes 104/105). The answer is only logged.
 */
public class TalsaRenGooglePurchaseVerify {
	private static final String TAG = "TalsaRenGooglePurchaseVerify";

	public static void TalsaRenGooglePurchaseVerify(String sku, String packageName, String token) {
		Bundle parameters = new Bundle();
		parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.2");
		// The sign is the login token itself, so a call made before login sends whatever
		// TalsaRen.LOGIN_AUTH_TOKEN holds at that moment.
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("item", sku);
		parameters.putString("package_name", packageName);
		parameters.putString("token", token);
		try {
			// Failures that happen while the request runs arrive in these listener methods; the
			// catch below only sees exceptions thrown by asyncRequest itself.
			TalsaRen.asyncRequest(TalsaRen.Google_Verify, parameters, "POST", new TalsaRen.IRequestListener() {
				public void onComplete(int code, String msg, String data) {
					Log.d(TAG, "code:" + code + " msg:" + msg);
				}

				public void onIOException(IOException e) {
					e.printStackTrace();
				}

				public void onFileNotFoundException(FileNotFoundException e) {
					e.printStackTrace();
				}

				public void onMalformedURLException(MalformedURLException e) {
					e.printStackTrace();
				}
			});
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}
}
