/*
 * Reports a finished Nstore in-app purchase to the backend so the item can be provisioned. The
 * single method packs session values from static TalsaRen fields and order data from the Purchase
 * into a Bundle, then POSTs it to the Nstore callback URL. On a reply it closes the calling
 * Activity and parses the response. Code 0 fires an ad-purchase event and reports 0 to
 * nstoreListener, while any other code reports 1 and posts the nonce and order id to a check URL.
 * Transport errors are only printed, so the listener is not called and the Activity stays open.
 */
package com.iap.nstore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.naver.android.appstore.iap.Purchase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenNstoreConsumeFinish {
	static String TAG = TalsaRenNstoreConsumeFinish.class.getSimpleName();

	/**
	 * context must be an Activity, because the completion callback casts it in order to finish the
	 * screen.
	 */
	public static void LMNstoreConsumeFinish(final Context context,
			String server_id, final Purchase purchase, String pay_ext,
			final int pay_amount) {
		TalsaRenLogUtil.i(TAG, "Nstore Consumption successful. Provisioning.");
		Bundle parameter = new Bundle();
		// uid and userId below both carry the logged-in user id, and sign carries the login token.
		parameter.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameter.putString("product_id", TalsaRen.GAME_ID);
		parameter.putString("union_id", TalsaRen.UNION_ID);
		parameter.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameter.putString("game_code", TalsaRen.GAMECODE);
		parameter.putString("udid2", TalsaRen.LMGoogleID);
		parameter.putString("v", "Android2.0.2");
		parameter.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameter.putString("payFrom", "mobile");
		parameter.putString("pay_ext", pay_ext);
		parameter.putString("server_id", server_id);
		parameter.putString("userId", TalsaRen.LOGIN_AUTH_USERID);
		// Prefers the device id and falls back to the MAC address when it is null; the lookup runs
		// twice, once for the test and once for the value.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameter.putString("udid",
					TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameter.putString("udid",
					TalsaRenUtil.getLocalMacAddress(context));
		}
		parameter.putString("cid", "20");
		parameter.putString("AppName", purchase.getAppName());
		// The StringBuilder turns whatever getNonce returns into its string form, since
		// Bundle.putString takes a String.
		parameter.putString("nonce", new StringBuilder().append(purchase.getNonce()).toString());
		parameter.putString("item", purchase.getProductCode());
		parameter.putString("token", purchase.getPurchaseToken());
		parameter.putString("Signature", purchase.getSignature());
		parameter.putString("orderId", purchase.getPaymentSeq());
		try {
			TalsaRen.asyncRequestWithoutTicket(
					TalsaRen.Nstore_CALLBACK_URL, parameter, "POST",
					new TalsaRen.IRequestWithoutTicketListener() {

						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
							e.printStackTrace();
						}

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
						public void onComplete(String response) {
							TalsaRenLogUtil.i(TAG,
									"Nstore Response msg ==========================>>"
											+ response);
							((Activity) context).finish();
							try {
								TalsaRenResponse resp = new TalsaRenResponse(
										response);
								int code = resp.getCode();
								resp.getMessage();
								if (code == 0) {
									// The amount is passed twice: once as a string and once
									// multiplied by 1000000 as an int, so 5 gives 5000000; the
									// product stays within int range only for amounts up to 2147.
									TalsaRenADPurchase.adPurchase(context, purchase.getProductCode(), "KER", String.valueOf(pay_amount), pay_amount * 1000000, "Nstore");
									// nstoreListener must already be set; a null one raises a
									// NullPointerException that the catch below logs and hands to
									// the exception util.
									TalsaRen.nstoreListener.onComplete(0, "支付成功");
								} else {
									TalsaRen.nstoreListener.onComplete(1, "支付失败");
									// Report the failed order to the server for checking
									Bundle parameters = new Bundle();
									parameters.putString("nonce", new StringBuilder().append(purchase.getNonce()).toString());
									parameters.putString("orderId", purchase.getPaymentSeq());
									// The outcome of the check request only reaches the log, and
									// its transport errors are ignored.
									TalsaRen.asyncRequestWithoutTicket(TalsaRen.Nstore_CHECK_URL, parameters, "POST", new TalsaRen.IRequestWithoutTicketListener(){

										@Override
										public void onComplete(String response) {
											TalsaRenLogUtil.i(TAG, "Nstore.check:" + response);
										}

										@Override
										public void onIOException(IOException e) {
										}

										@Override
										public void onFileNotFoundException(FileNotFoundException e) {
										}

										@Override
										public void onMalformedURLException(MalformedURLException e) {
										}
										
									});
								}
							} catch (Exception e) {
								TalsaRenLogUtil.i(TAG, "nstore支付出现异常...3");
								TalsaRenExceptionUtil.handle(e);
								return;
							}
							return;
						}
					});
		} catch (Exception e) {
			TalsaRenLogUtil.i(TAG, "nstore支付出现异常...4");
			TalsaRenExceptionUtil.handle(e);
			return;
		}
	}
}
