/*
 * Sends a pay-mark record for an Nstore purchase to the backend's PAY_MARK endpoint. It builds a
 * Bundle from the static TalsaRen session fields and the Purchase's order data, then POSTs it
 * through the listener-based request. The outcome only goes to the log, split on whether the
 * server answered with error code 0.
 */
package com.iap.nstore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.naver.android.appstore.iap.Purchase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenNstorePayMark {
	/**
	 * The log tag is a fixed string rather than the class name, so log filters must use this
	 * value.
	 */
	private static String TAG = "TalsaRenPurchasePayMark";

	// 支付标记（Nstore内购）
	public static void talsarenPurchasePayMark(Context context,
			String pay_ext, String pay_amount, String pay_currency,
			String serverId, Purchase purchase) {
		// The request fields mirror TalsaRenNstoreConsumeFinish, so keep both lists in step. No
		// result is returned and no listener is called.
		Log.d(TAG, "TalsaRenPurchasePayMark begin.");
		Bundle parameters = new Bundle();
		parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("udid2", TalsaRen.LMGoogleID);
		parameters.putString("v", "Android2.0.2");
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("payFrom", "mobile");
		parameters.putString("pay_ext", pay_ext);
		parameters.putString("server_id", serverId);
		parameters.putString("userId", TalsaRen.LOGIN_AUTH_USERID);
		// Uses the device id when it is not null and the MAC address otherwise, calling the lookup
		// twice.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid",
					TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid",
					TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("cid", "20");
		parameters.putString("AppName", purchase.getAppName());
		// getNonce's value is turned into its string form, because the Bundle only takes a String
		// here.
		parameters.putString("nonce",
				new StringBuilder().append(purchase.getNonce()).toString());
		parameters.putString("item", purchase.getProductCode());
		parameters.putString("token", purchase.getPurchaseToken());
		parameters.putString("Signature", purchase.getSignature());
		parameters.putString("orderId", purchase.getPaymentSeq());
		try {
			// Unlike the consume step, this goes through asyncRequest, whose listener receives an
			// error code directly instead of a raw response to parse.
			TalsaRen.asyncRequest(TalsaRen.PAY_MARK,
					parameters, "POST", new TalsaRen.IRequestListener() {
						@Override
						public void onComplete(int errorCode, String msg,
								String response) {
							try {
								// Zero counts as success; any other code only logs a failure, with
								// no retry and no notice to the caller.
								if (errorCode == 0) {
									Log.d(TAG,
											"TalsaRenPurchasePayMark successful.");
								} else {
									Log.d(TAG,
											"TalsaRenPurchasePayMark fail.");
								}
							} catch (Exception e) {
								TalsaRenExceptionUtil.handle(e);
							}
						}

						// Transport failures are printed to the stack trace and otherwise dropped.
						@Override
						public void onIOException(IOException e) {
							e.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
							e.printStackTrace();
						}

						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
							e.printStackTrace();
						}
					});
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}

	}
}
