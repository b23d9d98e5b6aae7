/*
 * Sends a finished store purchase to the game server's callback URL. The request carries the
 * order, receipt, device and login fields. The JSON reply's code decides what follows: 0 records
 * the purchase with TalsaRenADPurchase and reports success to the listener. Any other code sends a
 * GET to the check URL with signdata, orderId and appid, and that check only records the purchase
 * on code 0 and logs. The caller passes its generated order id as tId and the store transaction id
 * as orderId.
 */
package com.iap.tstore;

import android.content.Context;
import android.os.Bundle;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenTstoreFinish {
	static String TAG = TalsaRenTstoreFinish.class.getSimpleName();

	public static void LMTstoreFinish(final Context context, final String appid,
			final String tId, final String product, final double price,
			final String serverId, final String pay_ext,
			final String orderId, final String signdata) {
		Bundle bundle = new Bundle();
		bundle.putString("appid", appid);
		bundle.putString("tId", tId);
		bundle.putString("item", product);
		bundle.putString("product_id", TalsaRen.GAME_ID);
		bundle.putDouble("pay_amount", price);

		bundle.putString("server_id", serverId);
		bundle.putString("pay_ext", pay_ext);
		bundle.putString("orderId", orderId);
		bundle.putString("signdata", signdata);
		// Uses the device id when it is non-null and falls back to the MAC address otherwise.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		bundle.putString("udid2", TalsaRen.LMGoogleID);
		bundle.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
		bundle.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
		bundle.putString("union_id", TalsaRen.UNION_ID);
		bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		bundle.putString("game_code", TalsaRen.GAMECODE);
		bundle.putString("v", "Android2.0.2");
		bundle.putString("cid", "21");
		TalsaRen.asyncRequestWithoutTicket(TalsaRen.Tstore_CALLBACK_URL,
				bundle, "POST",
				new TalsaRen.IRequestWithoutTicketListener() {

					// Transport failures fall into these empty handlers, so the listener gets no
					// result when the request fails.
					@Override
					public void onMalformedURLException(
							MalformedURLException ex) {

					}

					@Override
					public void onIOException(IOException ex) {

					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {

					}

					@Override
					public void onComplete(String resp) {
						int code;
						String msg = null;
						TalsaRenLogUtil.i(TAG, "Tstore.resp:" + resp);
						try {
							JSONObject jObject = new JSONObject(resp);
							// A reply that is not JSON or lacks code throws and lands in the catch
							// below, which only prints the trace.
							code = jObject.getInt("code");
							if (code == 0) {
								// The price is multiplied by one million and truncated by the long
								// cast, so 1.5 becomes 1500000.
								TalsaRenADPurchase.adPurchase(context,
										product, "KER", String.valueOf(price),
										(long) (price * 1000000), "Tstore");
								TalsaRen.tstoreListener.onComplete(0,
										"支付成功");
							} else {
								// If message is missing, getString throws before the check
								// request, so no check is sent.
								msg = jObject.getString("message");
								Bundle parameters = new Bundle();
								parameters.putString("signdata", signdata);
								parameters.putString("orderId", orderId);
								parameters.putString("appid", appid);
								TalsaRen.asyncRequest(
										TalsaRen.Tstore_CHECK_URL, parameters,
										"GET", new TalsaRen.IRequestListener() {
											@Override
											public void onMalformedURLException(
													MalformedURLException ex) {

											}

											@Override
											public void onIOException(
													IOException ex) {

											}

											@Override
											public void onFileNotFoundException(
													FileNotFoundException ex) {

											}

											@Override
											public void onComplete(int code,
													String message, String data) {
												String check_msg = message;
												// A successful check records the purchase but does
												// not call the listener; only the first reply's code
												// 0 reports success.
												if (code == 0) {
													TalsaRenADPurchase
															.adPurchase(
																	context,
																	product,
																	"KER",
																	String.valueOf(price),
																	(long) (price * 1000000),
																	"Tstore");
												}
												TalsaRenLogUtil.i(TAG,
														"Tstore.code:" + code);
												TalsaRenLogUtil.i(TAG,
														"Tstore.msg:"
																+ check_msg);
											}

										});
							}
							TalsaRenLogUtil.i(TAG, "Tstore.code:" + code);
							TalsaRenLogUtil.i(TAG, "Tstore.msg:" + msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
	}

}
