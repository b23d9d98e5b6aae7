/*
 * Builds a POST parameter bundle from the caller's payment details plus the identity, login token
 * and device values held in TalsaRen statics. It passes the bundle to TalsaRen.asyncRequest for
 * the PAY_MARK endpoint. The outcome reaches the listener only, and the method does not wait for
 * it.
 */
package com.iap.googleinapp.paymark;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Reports a payment to TalsaRen.PAY_MARK. The result is only logged and never returned to the
 * caller.
 */
public class TalsaRenPurchasePayMark {
	private static String TAG = "TalsaRenPurchasePayMark";

	/**
	 * 支付标记
	 * 
	 * @param pay_ext
	 *            支付渠道、场景（自定义）
	 * @param pay_amount
	 *            支付金额
	 * @param pay_currency
	 *            支付币种
	 * @param serverId
	 *            服务器ID
	 * @param item
	 *            商品ID
	 */
	public static void talsarenPurchasePayMark(String pay_ext,
			String pay_amount, String pay_currency, String serverId, String item) {
		Log.d(TAG, "TalsaRenPurchasePayMark begin.");
		// Identity and sign fields are read from TalsaRen statics at call time, so they carry
		// whatever login has set by then.
		Bundle parameters = new Bundle();
		parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		// The SDK version string is sent here as v and logged below as sdk from a separate
		// literal, so both must be changed together.
		parameters.putString("v", "Android2.0.2");
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("pay_ext", pay_ext);
		parameters.putString("udid2", TalsaRen.LMGoogleID);
		parameters.putString("cid", "13");
		parameters.putString("pay_amount", pay_amount);
		parameters.putString("pay_currency", pay_currency);
		parameters.putString("server_id", serverId);
		parameters.putString("item", item);
		// Only the identity fields and server_id are logged; the sign token, amount, currency and
		// item stay out of the log.
		Log.i(TAG, "uid:"+TalsaRen.LOGIN_AUTH_USERID);
		Log.i(TAG, "product_id:"+TalsaRen.GAME_ID);
		Log.i(TAG, "union_id:"+TalsaRen.UNION_ID);
		Log.i(TAG, "child_union_id:"+TalsaRen.UNION_SUB_ID);
		Log.i(TAG, "game_code:"+TalsaRen.GAMECODE);
		Log.i(TAG, "sdk:Android2.0.2");
		Log.i(TAG, "server_id:"+serverId);

		try {
			TalsaRen.asyncRequest(TalsaRen.PAY_MARK, parameters,
					"POST", new TalsaRen.IRequestListener() {

						// The three transport error callbacks only print the stack trace, so the
						// caller gets no notice of these failures.
						@Override
						public void onMalformedURLException(MalformedURLException e) {
							e.printStackTrace();
						}

						@Override
						public void onIOException(IOException e) {
							e.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException e) {
							e.printStackTrace();
						}

						@Override
						public void onComplete(int errorCode, String errorMessage,
								String data) {
							try {
								// An errorCode of 0 counts as success. Any other value is logged
								// as a failure, and errorMessage and data are ignored in both
								// cases.
								if ((errorCode == 0)) {
									Log.d(TAG, "TalsaRenPurchasePayMark successful.");
								} else {
									Log.d(TAG, "TalsaRenPurchasePayMark fail.");
								}
							} catch (Exception e) {
								TalsaRenExceptionUtil.handle(e);
							}

						}
					});
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}

	}
	     }
