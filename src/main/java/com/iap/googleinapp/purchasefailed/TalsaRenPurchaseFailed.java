/*
 * Reports a failed Google Play in-app purchase to TalsaRen.GOOGLEPLAYV3_CALLBACK_URL as an
 * asynchronous POST. It sends the same identity and login fields as the payment mark, plus the
 * SKU, package name, order ID and token of the purchase. The static report method needs no
 * instance. The singleton accessor only creates and caches an object whose constructor ignores its
 * context.
 */
package com.iap.googleinapp.purchasefailed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Purchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenPurchaseFailed {
	
	private static final String TAG = "TalsaRenPurchaseFailed";
	public static TalsaRenPurchaseFailed purchaseFailedInstance;
	
	public TalsaRenPurchaseFailed(Context context) {}
	
	/**
	 * synchronized keeps two concurrent first calls from creating two instances. Later calls
	 * return the cached object even when they pass a different context.
	 */
	public synchronized static TalsaRenPurchaseFailed getInstance(Context context) {
		  if (purchaseFailedInstance == null) {
			  purchaseFailedInstance = new TalsaRenPurchaseFailed(context);
		  }
		  return purchaseFailedInstance;
	}
	
	/**
	 *谷歌内购失败
	 * @param pay_ext
	 *            支付渠道、场景（自定义）
	 * @param serverId
	 *            服务器ID
	 * @param purchase
	 *            返回的purchase对象
	 * @param result
	 *            result对象
	 * 
	 */
   public static void LemonGamepurchasefailed(String pay_ext, String serverId, Purchase purchase, IabResult result)
   {
		// No input is checked. A null purchase throws from the getters below, which run before the
		// try block, so that exception reaches the caller.
		Bundle parameters = new Bundle();
		parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.2");
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("pay_ext", pay_ext);
		parameters.putString("udid2", TalsaRen.LMGoogleID);
		parameters.putString("cid", "13");
		parameters.putString("server_id", serverId);
		
		parameters.putString("item", purchase.getSku());
		parameters.putString("package_name", purchase.getPackageName());
		parameters.putString("orderId", purchase.getOrderId());
		parameters.putString("token", purchase.getToken());

		try {
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, parameters,
					"POST", new TalsaRen.IRequestListener() {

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
							
							// The server's code and message are only logged; neither success nor
							// failure changes any state here.
							try {
									Log.d(TAG, "code:" + errorCode);
									Log.d(TAG, "msg:" + errorMessage);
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
