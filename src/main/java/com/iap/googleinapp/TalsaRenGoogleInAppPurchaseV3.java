/*
 * Runs one Google Play in-app billing purchase for a single product and reports the outcome to the
 * game server and to listeners. googleInAppPurchasev3 loads the billing key (from the local
 * database when it is not already set), creates the shared static IabHelper, starts setup, then
 * queries inventory for the product. If the product is already owned it is consumed straight away;
 * otherwise the purchase flow is launched and a successful purchase is consumed. Each consume
 * callback ends in TalsaRenGooglePlayV3_ConsumeFinish, which posts the purchase to the server
 * callback URL with the price and currency the query stored in static fields, then finishes the
 * hosting Activity.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iap.TalsaRenADPurchase;
import com.iap.googleinapp.googleverify.TalsaRenGooglePurchaseVerify;
import com.iap.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.TalsaRenUnionConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

public class TalsaRenGoogleInAppPurchaseV3 extends Activity {
	/**
	 * Kept statically so the server callback can hand the product id to ad purchase tracking long
	 * after the call that set it has returned.
	 */
	private static String gp_productId;
	private static final String TAG = "LemonGameGoogleInAppPurchaseV3";

	/**
	 * Set from the product's SKU details during the inventory query and read later when the server
	 * request is built; if no details come back they keep the values of an earlier call, or null
	 * on first use.
	 */
	static String pay_currency;
	static String pay_amount;
	/**
	 * Price in micros as reported by the SKU details; pay_amount holds the same price cut down to
	 * whole units.
	 */
	static long amount;

	/**
	 * Replaced on every call; each callback checks it for null and stops quietly if it has been
	 * cleared.
	 */
	public static IabHelper mHelper;

	/**
	 * The context must be an Activity, because it is cast and finished on every failure path. The
	 * listener passed in only hears about setup and query failures; later outcomes go to the
	 * static TalsaRen.googleplayv3Listener.
	 */
	public static void googleInAppPurchasev3(final Context context, final String productId, final String pay_ext, final String serverId,
			TalsaRen.IGoogleInAppPurchaseV3Listener googleplayv3Listener) {

		gp_productId = productId;

		try {
			TalsaRenLogUtil.i(TAG, ">>>>>>>>>>>>>>>");
			TalsaRenLogUtil.i(TAG, "开始调用googleInAppPurchasev3()方法");
			TalsaRenLogUtil.i(TAG, "Creating IAB helper." + productId);
			// 未取到key时从数据库读取
			if (TalsaRenAdstrack.google_play_key == null && TalsaRen.db != null) {
				if (TalsaRen.db.isMissingColumn(TalsaRenUnionConfig.segment,
						TalsaRenUnionConfig.googleplay_channel)) {
				} else {
					TalsaRenLogUtil.i(TAG, "sqlite中有googleplay对应的数据");
					HashMap selectDefaultunionConfigAllvalue = TalsaRenDBHelper
							.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment,
									TalsaRenUnionConfig.googleplay_channel);
					// A row without a number1 entry makes toString throw NullPointerException,
					// which the generic catch below handles by finishing the Activity.
					TalsaRenAdstrack.google_play_key = selectDefaultunionConfigAllvalue.get("number1")
							.toString();
					TalsaRenLogUtil.i(TAG, "从数据库取googleplay数据："
							+ selectDefaultunionConfigAllvalue.get("number1").toString());
				}
			} else {
				TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据");
				TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据：" + TalsaRenAdstrack.google_play_key);
			}

			TalsaRenLogUtil.i(TAG, "google_play_key:" + TalsaRenAdstrack.google_play_key);

			mHelper = new IabHelper(context, TalsaRenAdstrack.google_play_key);
			mHelper.enableDebugLogging(true);

			TalsaRenLogUtil.i(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					TalsaRenLogUtil.i(TAG, "Setup finished." + productId);
					if (!result.isSuccess()) {
						googleplayv3Listener.onComplete(1, "支付初始化失败");
						((Activity) context).finish();
						TalsaRenLogUtil.i(TAG, "Problem setting up in-app billing:" + result);
						return;
					}

					if (mHelper == null)
						return;
					TalsaRenLogUtil.i(TAG, "Setup successful. Querying inventory." + productId);
					// The product is passed as an extra SKU so that the query returns its price
					// details as well as any purchases already owned.
					ArrayList<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add(productId);

					mHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							if (mHelper == null)
								return;
							if (result.isFailure()) {
								googleplayv3Listener.onComplete(1, "查询失败");
								((Activity) context).finish();
								return;
							}

							TalsaRenLogUtil.i(TAG, "Query inventory was successful--." + productId);
							Purchase myPurchase = null;
							// An owned purchase here means an earlier purchase of this product was
							// never consumed, so it is settled instead of buying again.
							if (inventory.hasPurchase(productId)) {
								myPurchase = inventory.getPurchase(productId);
								TalsaRenLogUtil.i(TAG, " myPurchase:" + myPurchase);
								if (myPurchase != null) {
									TalsaRenLogUtil.i(TAG, "Query inventory was successful myPurchase=====");

									TalsaRenLogUtil.i(TAG, " myPurchase.itemType():" + myPurchase.getItemType());
									TalsaRenLogUtil.i(TAG, " myPurchase.getOrderId():" + myPurchase.getOrderId());
									TalsaRenLogUtil.i(TAG,
											" myPurchase.getOriginalJson():" + myPurchase.getOriginalJson());
									TalsaRenLogUtil.i(TAG,
											" myPurchase.getPurchaseState():" + myPurchase.getPurchaseState());
									TalsaRenLogUtil.i(TAG, " myPurchase.getPurchaseTime():"
											+ myPurchase.getPurchaseTime());

									TalsaRenLogUtil.i(TAG, " myPurchase.getSku():" + myPurchase.getSku());
									TalsaRenLogUtil.i(TAG, " myPurchase.getToken():" + myPurchase.getToken());
									TalsaRenLogUtil.i(TAG,
											" myPurchase.getSignature():" + myPurchase.getSignature());
									TalsaRenLogUtil.i(TAG,
											" myPurchase.getPackageName():" + myPurchase.getPackageName());
									TalsaRenLogUtil.i(TAG,
											" myPurchase.getDeveloperPayload():" + myPurchase.getDeveloperPayload());

								}
							}

							if (inventory.hasDetails(productId)) {
								SkuDetails skuDetails = inventory.getSkuDetails(productId);
								TalsaRenLogUtil.i(TAG, "skuDetails my:" + skuDetails);
								if (skuDetails != null) {
									TalsaRenLogUtil.i(TAG, "Query inventory was successful skuDetails=====");

									TalsaRenLogUtil.i(TAG, "skuDetails.getDescription():"
											+ skuDetails.getDescription());
									TalsaRenLogUtil.i(TAG, "skuDetails.getPrice():" + skuDetails.getPrice());
									TalsaRenLogUtil.i(TAG, "skuDetails.getSku():" + skuDetails.getSku());
									TalsaRenLogUtil.i(TAG, "skuDetails.getTitle():" + skuDetails.getTitle());
									TalsaRenLogUtil.i(TAG, "skuDetails.getType():" + skuDetails.getType());

									TalsaRenLogUtil.i(TAG, "skuDetails.getType():" + skuDetails.getType());

									TalsaRenLogUtil.i(TAG,
											"skuDetails.getPriceCurrencyCode():" + skuDetails.getPriceCurrencyCode());
									TalsaRenLogUtil.i(TAG,
											"skuDetails.getPriceAmountMicros():" + skuDetails.getPriceAmountMicros());

									pay_currency = skuDetails.getPriceCurrencyCode();
									amount = skuDetails.getPriceAmountMicros();

									// Integer division drops the fraction: 4990000 micros gives 4,
									// so the server and tracking get "4", not "4.99".
									long temp = amount / 1000000;
									pay_amount = String.valueOf(temp);

									// 支付打点
									TalsaRenPurchasePayMark.talsarenPurchasePayMark(pay_ext, pay_amount, pay_currency,
											serverId, skuDetails.getSku());
								}
							}

							// verifyDeveloperPayload always returns true, so any owned purchase is
							// consumed here and then reported through the same finish path as a
							// new purchase.
							if (myPurchase != null && verifyDeveloperPayload(myPurchase)) {
								// Clears the helper's in-progress flag left by the inventory
								// query, so the next async call can start.
								if (mHelper != null)
									mHelper.flagEndAsync();
								mHelper.consumeAsync(inventory.getPurchase(productId),

										new IabHelper.OnConsumeFinishedListener() {
											public void onConsumeFinished(Purchase purchase, IabResult result) {
												TalsaRenGooglePlayV3_ConsumeFinish(context, serverId, purchase,
														pay_ext);
											}
										});
							}

							// This branch runs only when nothing is owned, so at most one of the
							// two paths runs for a given query.
							if (myPurchase == null) {
								if (mHelper != null)
									mHelper.flagEndAsync();
								// 10001 is the request code passed to the helper for the purchase
								// result; the developer payload is an empty string.
								mHelper.launchPurchaseFlow(((Activity) context), productId, 10001,
										new IabHelper.OnIabPurchaseFinishedListener() {
											public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
												TalsaRenLogUtil.i(TAG, "Purchase finished: " + result + ", purchase: "
														+ purchase);

												if (mHelper == null)
													return;

												if (result.isSuccess() || !result.isFailure()) {
													if (!verifyDeveloperPayload(purchase)) {
														TalsaRenLogUtil.i(TAG,
																"!verifyDeveloperPayload(purchase)");
														return;
													}
													TalsaRenLogUtil.i(TAG, "Purchase successful.");
													TalsaRenLogUtil.i(TAG, "sku:" + purchase.getSku());
													TalsaRenLogUtil.i(TAG, "token:" + purchase.getToken());
													TalsaRenLogUtil.i(TAG, "json:" + purchase.getOriginalJson());
													TalsaRenLogUtil.i(TAG, "orderid:" + purchase.getOrderId());
													TalsaRenLogUtil.i(TAG, "Purchase successful finish.");

													// A purchase whose SKU differs from the requested
													// product is neither consumed nor reported, and the
													// Activity stays open.
													if (purchase.getSku().equals(productId)) {

														TalsaRenLogUtil.i(TAG, "Purchase. Starting consumption.");
														mHelper.consumeAsync(purchase,
																new IabHelper.OnConsumeFinishedListener() {
																	public void onConsumeFinished(Purchase purchase,
																			IabResult msg) {

																		TalsaRenGooglePlayV3_ConsumeFinish(context,
																				serverId, purchase, pay_ext);
																	}
																});
													}
												} else {

													// Failure at this stage goes to the static listener,
													// not the listener passed into this call.
													TalsaRen.googleplayv3Listener.onComplete(1, "" + result);

													TalsaRenMyToast.showMessage(
															context,
															TalsaRenLemonLanguageManage
																	.TalsaRenLanguageManageGetProductFail(context));
													((Activity) context).finish();
												}
											}
										}, "");
							}
						}
					});

				}
			});
		} catch (IllegalStateException e) {
			// Both catches only log and finish the Activity; the caller's listener is not told.
			TalsaRenExceptionUtil.handle(e);
			TalsaRenLogUtil.i(TAG, "google支付出现异常...1");
			if (context != null) {
				if (!((Activity) context).isFinishing()) {
					((Activity) context).finish();
				}
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			TalsaRenLogUtil.i(TAG, "google支付出现异常...2");
			if (context != null) {
				if (!((Activity) context).isFinishing()) {
					((Activity) context).finish();
				}
			}
		}

	}

	/**
	 * Reads the payload but never inspects it, so no purchase is ever rejected here.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Builds the server verification request from session fields on TalsaRen, the stored price
	 * fields and the consumed purchase, then posts it. It is reached from both consume callbacks
	 * whatever consume result they get, so it also runs when consumption fails.
	 */
	static void TalsaRenGooglePlayV3_ConsumeFinish(final Context context, String serverId, final Purchase purchase,
			String pay_ext) {
		TalsaRenLogUtil.i(TAG, "Consumption successful. Provisioning.");

		Bundle params = new Bundle();
		params.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		params.putString("product_id", TalsaRen.GAME_ID);
		params.putString("union_id", TalsaRen.UNION_ID);
		params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		params.putString("game_code", TalsaRen.GAMECODE);
		params.putString("v", "Android2.0.2");
		params.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		params.putString("pay_ext", pay_ext);
		// 判断设备的id能否获取
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}

		// 添加设备id2
		params.putString("udid2", TalsaRen.LMGoogleID);

		params.putString("cid", "13");
		// These come from the static fields, so they describe the most recent SKU details query,
		// not necessarily this purchase.
		params.putString("pay_amount", pay_amount);
		params.putString("pay_currency", pay_currency);

		params.putString("server_id", serverId);
		params.putString("item", purchase.getSku());
		params.putString("package_name", purchase.getPackageName());
		params.putString("orderId", purchase.getOrderId());
		params.putString("token", purchase.getToken());

		Log.i(TAG, "2222222222");

		Log.i(TAG, "uid:" + TalsaRen.LOGIN_AUTH_USERID);
		Log.i(TAG, "product_id:" + TalsaRen.GAME_ID);
		Log.i(TAG, "union_id:" + TalsaRen.UNION_ID);
		Log.i(TAG, "child_union_id:" + TalsaRen.UNION_SUB_ID);
		Log.i(TAG, "game_code:" + TalsaRen.GAMECODE);
		Log.i(TAG, "sdk:" + "Android2.0.2");
		// The sign value is the login token, so it is masked in the log.
		Log.i(TAG, "sign:***");
		Log.i(TAG, "server_id:" + serverId);
		Log.i(TAG, "item:" + purchase.getSku());
		Log.i(TAG, "package_name:" + purchase.getPackageName());
		Log.i(TAG, "orderId:" + purchase.getOrderId());
		Log.i(TAG, "token:" + purchase.getToken());
		try {
			// The server decides the outcome: its result code is handled in onComplete below.
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, params,
					"POST", new TalsaRen.IRequestListener() {
						public void onComplete(int method, String msg, String result) {

							((Activity) context).finish();

							try {
								// The Activity has already been finished above, so it closes in
								// every outcome, including the exception path at the end.
								TalsaRenLogUtil.i(TAG, "code:" + method);
								TalsaRenLogUtil.i(TAG, "msg:" + msg);
								if (method == 0) {

									// Ad tracking gets both the truncated whole-unit amount and
									// the raw micros value.
									TalsaRenADPurchase.adPurchase(context, gp_productId, pay_currency, pay_amount, amount,"google");//调用adtrack监听支付

									TalsaRen.googleplayv3Listener.onComplete(0, "支付成功");
									if (context != null) {
										((Activity) context).finish();
									}
								} else if ((method == 104) || (method == 105)) {

									// Codes 104 and 105 are treated as a receipt verification
									// failure: the caller is told of failure and the purchase is
									// handed to a separate verification call with its SKU, package
									// and token.
									TalsaRen.googleplayv3Listener.onComplete(1, "验证票据失败");
									TalsaRenGooglePurchaseVerify.TalsaRenGooglePurchaseVerify(purchase.getSku(),
											purchase.getPackageName(), purchase.getToken());
								} else {

									TalsaRen.googleplayv3Listener.onComplete(1, "支付失败");

								}
							} catch (Exception e2) {
								TalsaRenLogUtil.i(TAG, "google支付出现异常...3");
								TalsaRenExceptionUtil.handle(e2);
							}

						}

						// Transport errors only print a stack trace: onComplete is not called, so
						// neither listener is told and the Activity is not finished.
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
			// Catches only what asyncRequest throws while starting; errors inside the callbacks
			// are handled there.
			TalsaRenLogUtil.i(TAG, "google支付出现异常...4");
			TalsaRenExceptionUtil.handle(e);
		}
	}

}
