/*
 * Runs an in-app purchase through the IapPlugin and then reports and checks its receipt. LMTstore
 * picks the app id and environment, builds an order id and calls requestPayment. The plugin's
 * callback posts message 101 to mUiHandler when the result code is 0000. The handler then passes
 * the purchase to TalsaRenTstoreFinish and starts ReceiptConfirm to post the receipt to the
 * store's verification endpoint; message 200 only shows a toast. LMTstore sets the static app id,
 * environment and order id, plus the context, server id and pay_ext fields, and the handler reads
 * them later, so a new LMTstore call overwrites them for any purchase still pending.
 */
package com.iap.tstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iap.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.iap.tstore.helper.ConverterFactory;
import com.iap.tstore.pdu.Response;
import com.iap.tstore.pdu.VerifyReceipt;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unionconfig.TalsaRenUnionConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenPurchaseTstore {
	private static String TAG = "TalsaRenPurchaseTstore";
	private IapPlugin mPlugin;
	private String mRequestId;
	private Context Tcontext;
	/**
	 * Assigned only from non-empty sources, so when neither the configured value nor the cache has
	 * one, the value from an earlier LMTstore call stays in use.
	 */
	private static String TstoreAppId;
	private String TserverId;
	private String TpayExt;
	private static String TstoreEnvironment;
	/**
	 * Overwritten by each LMTstore call and read when message 101 is handled, so it always holds
	 * the latest generated order id.
	 */
	static String sdkOrderId = null;
	private static volatile TalsaRenPurchaseTstore sInstance;
	/**
	 * Double-checked locking on the volatile field creates one shared instance even when several
	 * threads call at once.
	 */
	public static TalsaRenPurchaseTstore getInstance() {
		if (sInstance == null) {
			synchronized (TalsaRenPurchaseTstore.class) {
				if (sInstance == null) {
					sInstance = new TalsaRenPurchaseTstore();
				}
			}
		}
		return sInstance;
	}
	private TalsaRenPurchaseTstore(){
		
	}
	public void LMTstore(final Context context, String gameGoodsId,
			String serverId, String pay_ext, TalsaRen.ITstoreListener TstoreListener){
		  // The callbacks below read this static field, not the parameter, so results go to
		  // whichever listener was stored most recently.
		  TalsaRen.tstoreListener = TstoreListener;
		//打点假设付款
		TalsaRenPurchasePayMark.talsarenPurchasePayMark(pay_ext, "", "KER",
				serverId, gameGoodsId);
		// The configured values are used only when both are non-empty; otherwise each value is
		// taken from the cache on its own.
		if(!TextUtils.isEmpty(TalsaRenAdstrack.Tstore_Pay_Environment) && !TextUtils.isEmpty(TalsaRenAdstrack.TstoreAppId)){
			//使用已配置的Tstore参数
			TstoreAppId = TalsaRenAdstrack.TstoreAppId;
			TstoreEnvironment = TalsaRenAdstrack.Tstore_Pay_Environment;
			TalsaRenLogUtil.i(TAG, "Tstore的网络请求AppId："+TstoreAppId);
			TalsaRenLogUtil.i(TAG, "Tstore的网络请求Environment："+TstoreEnvironment);
		}else{
			//使用缓存中的Tstore参数
			
			TalsaRenCache LMCache = TalsaRenCache.get(context);
			String Tstore_AppId = LMCache
					.getAsString(TalsaRenUnionConfig.TstoreAppID_Channel);
			String Tstore_Environment = LMCache
					.getAsString(TalsaRenUnionConfig.TstoreEnvironment_channel);
			if (!TextUtils.isEmpty(Tstore_AppId)) {
				TalsaRenLogUtil.i(TAG, "Tstore的缓存AppId："+Tstore_AppId);
				TstoreAppId = Tstore_AppId;
			}
			if (!TextUtils.isEmpty(Tstore_Environment)) {
				TalsaRenLogUtil.i(TAG, "Tstore的缓存Environment："+Tstore_Environment);
				TstoreEnvironment = Tstore_Environment;
			}
		}
		if (TextUtils.isEmpty(TstoreAppId)) {
			TalsaRenLogUtil.i(TAG, "Appid is null");
			TalsaRen.tstoreListener.onComplete(-1, "Appid is null");
		} else {
			if (TextUtils.isEmpty(gameGoodsId)) {
				TalsaRenLogUtil.i(TAG, "productId is null");
				TalsaRen.tstoreListener.onComplete(-1, "productId is null");
			} else {
				// Only the exact string "0" selects development; any other value, null included,
				// selects release.
				if ("0".equals(TstoreEnvironment)){
					mPlugin = IapPlugin.getPlugin(context,
							"development");
				}else{
					mPlugin = IapPlugin.getPlugin(context,
							"release");
				}
				Tcontext = context;
					TserverId = serverId;
					TpayExt = pay_ext;
				//订单号由时间戳和用户ID组成
				StringBuilder builder = new StringBuilder();
				// The order id is the current milliseconds followed by the user id, so a clock of
				// 1500 and user id u7 give 1500u7; a null user id is appended as the text null.
				builder.append(System.currentTimeMillis());
				builder.append(TalsaRen.LOGIN_AUTH_USERID);
				sdkOrderId = builder.toString();
				TalsaRenLogUtil.i(TAG, "生成订单号："+sdkOrderId);
				if(!TextUtils.isEmpty(sdkOrderId)){
				boolean ret = requestPayment(TstoreAppId, gameGoodsId,
						sdkOrderId, TalsaRen.tstoreListener);

				// ret only says whether the plugin returned a request id; the purchase result
				// comes later through the callback.
				if (ret) {
					// Show toastmsg
					mUiHandler.obtainMessage(200, "Request Success !")
							.sendToTarget();
				} else {
					// Show toastmsg
					mUiHandler.obtainMessage(200, "Request Failure !")
							.sendToTarget();
				}} else{
					TalsaRen.tstoreListener.onComplete(-1, "订单号生成有误，请重试.");
					TalsaRenLogUtil.i(TAG, "Tstore 订单号生成有误，请重试");}
			}
		}
	}
	
	// ///////////////////////////////////////////////////////////
	// private
	private Handler mUiHandler = new Handler() {
		// The Handler has no explicit Looper, so it runs on the thread that first calls
		// getInstance; the plugin callbacks post here with what 101 (success response) or 200
		// (toast text).
		public void handleMessage(Message msg) {
			if (msg.what == 101) {

				final Response response = (Response) msg.obj;
				final JSONObject mObject = new JSONObject();
				// 组装用于服务器端验证的Json数据.
				try {
					// The JSON body and the server report both use the upper-cased app id; if a
					// put fails, the fields already added are still sent.
					mObject.put("appid", TstoreAppId.toUpperCase());
					mObject.put("txid", response.result.txid);
					TalsaRenLogUtil.i("Receipt", response.result.receipt
							.length() + " is the receipt ");
					mObject.put("signdata", response.result.receipt);
					TalsaRenLogUtil
							.i(TAG,
									"Success while composing json data for verification receipt.");
				} catch (JSONException e) {
					e.printStackTrace();
					TalsaRenLogUtil
							.i(TAG,
									"Failed while composing json data for verification receipt.");
				}
				//通知给CP服务器
				TalsaRenTstoreFinish.LMTstoreFinish(Tcontext,
						TstoreAppId.toUpperCase(),sdkOrderId,response.result.product.get(0).id,
						response.result.product.get(0).price,TserverId,
						TpayExt,response.result.txid,response.result.receipt);
				
				// The server report just above uses only the first product entry's id and price.
				// It is sent before the receipt check and does not wait for it, and the check
				// result is only logged.
				ReceiptConfirm rc = new ReceiptConfirm();
				rc.execute(new String[] { mObject.toString() });

			} else if (msg.what == 200) {
				TalsaRenMyToast.showMessage(Tcontext, (String) msg.obj);
			}
		}
	};

	private class ReceiptConfirm extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			// "0" selects the development host and anything else the release host; the system
			// property sdk.server, if set, replaces the base in both cases before the path is
			// appended.
			String server = "0".equals(TstoreEnvironment)?System.getProperty("sdk.server", "https://iapdev.tstore.co.kr") + "/digitalsignconfirm.iap" : System.getProperty("sdk.server", "https://iap.tstore.co.kr") + "/digitalsignconfirm.iap";
			HttpPost httpPostRequest = new HttpPost(server);
			try {
				// If the charset is rejected, the request goes out with no body.
				StringEntity se = new StringEntity(params[0],
						HTTP.UTF_8);
				httpPostRequest.setEntity(se);
				httpPostRequest.setHeader("Content-type", "application/json");
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}

			try {
				HttpResponse resp = client.execute(httpPostRequest);
				// A body is returned only for status 200 with an entity; any other status, a
				// missing entity or an I/O error ends in null.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity respEntity = resp.getEntity();
					if (respEntity != null) {
						try {
							InputStream ins = respEntity.getContent();
							String str = convertStreamToString(ins);
							return str;
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Reads one byte at a time until -1, and ByteArrayOutputStream.toString decodes with the
		 * platform default charset.
		 */
		final String convertStreamToString(InputStream is) throws IOException {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();

			int result = is.read();
			while (result != -1) {
				bs.write((byte) result);
				result = is.read();
			}

			return bs.toString();
		}

		protected void onPostExecute(String result) {
			TalsaRenLogUtil.i(TAG, "需要解析的票据结果："+result);
			// A null or empty result is only logged; the listener is not told.
			if(TextUtils.isEmpty(result)){
				TalsaRenLogUtil
				.i(TAG,
						"Failed to request to verify receipt.");
				
			}else{
			// The parsed receipt is only logged field by field, including the first product entry.
			VerifyReceipt r = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
			TalsaRenLogUtil.i(TAG, "开始解析票据："+r.toString());
			TalsaRenLogUtil.i(TAG, "开始解析票据："+r.detail);
			TalsaRenLogUtil.i(TAG, "开始解析票据："+r.count);
			TalsaRenLogUtil.i(TAG, "开始解析票据："+r.message);
			TalsaRenLogUtil.i(TAG, "开始解析票据："+r.status);
			TalsaRenLogUtil.i(TAG, "开始解析票据："+r.product);
			VerifyReceipt.Product pro = new VerifyReceipt.Product();
			pro = r.product.get(0);
			TalsaRenLogUtil.i(TAG, "pro.getAppid():"+pro.getAppid());
			TalsaRenLogUtil.i(TAG, "pro.getTid():"+pro.getTid());
			TalsaRenLogUtil.i(TAG, "pro.getCharge_amount():"+pro.getCharge_amount());
			TalsaRenLogUtil.i(TAG, "pro.getLog_time():"+pro.getLog_time());
			TalsaRenLogUtil.i(TAG, "pro.getProduct_id():"+pro.getProduct_id());}
		}
	}

	/**
	 * Sends tid as the order id to the plugin and returns true only when the returned Bundle holds
	 * a non-empty req.id, which is kept in mRequestId.
	 */
	private boolean requestPayment(String appId, String productId, String tid,
			final TalsaRen.ITstoreListener tstoreListener) {
		Log.i("ssss", appId+"..."+productId+"..."+tid);
		Bundle rets = mPlugin.sendPaymentRequest(appId, productId, null, tid,
				null, new IapPlugin.RequestCallback() {

					@Override
					public void onResponse(IapResponse data) {
						// A response with zero content length takes the same path as null and
						// reports -1.
						if (data != null && data.getContentLength() > 0) {

							TalsaRenLogUtil.i(TAG,
									"IapResponse:" + data.getContentLength());
							TalsaRenLogUtil.i(TAG,
									"IapResponse:" + data.getContentEncoding());
							TalsaRenLogUtil.i(TAG,
									"IapResponse:" + data.getContentToString());
							Response response = ConverterFactory.getConverter()
									.fromJson(data.getContentToString());
							String responseString = data.getContentToString();
							if (response == null) {
								TalsaRenLogUtil.i(TAG,
										"onResponse() invalid response data");
								TalsaRen.tstoreListener.onComplete(-1,
										"onResponse() invalid response data");
							} else {
								TalsaRenLogUtil.i(TAG, "Response String : "
										+ responseString);
								StringBuffer sb = new StringBuffer(
										"onResponse() \n");
								sb.append("From:" + data.getContentToString())
										.append("\n")
										.append("To:" + response.toString());
								TalsaRenLogUtil.i(TAG, "sb.toString():"
										+ sb.toString());

								// Only result code 0000 is handed to the handler as message 101;
								// any other code reports -1 to the listener.
								if (response.result.code.equals("0000")) {
									mUiHandler.obtainMessage(101, response)
											.sendToTarget();
								} else {
									TalsaRenLogUtil.i(TAG,
											"Failed to request to purchase a item");
									TalsaRen.tstoreListener.onComplete(-1, "Failed to request to purchase a item");
								}
							}
						} else {
							TalsaRenLogUtil.i(TAG,
									"onResponse() response data is null");
							TalsaRen.tstoreListener.onComplete(-1, "response data is null");
						}
					}

					// Plugin errors only show a toast; the listener gets no onComplete call on
					// this path.
					@Override
					public void onError(String mReqID, String errCode,
							String errMsg) {
						// Show toast msg
						mUiHandler.obtainMessage(
								200,
								"onError() identifier:" + mReqID + " code:"
										+ errCode + " msg:" + errMsg)
								.sendToTarget();
					}
				});

		// False when the plugin returned no Bundle or no req.id.
		boolean ret = false;
		if (rets == null) {
			ret = false;
		} else {
			mRequestId = rets.getString("req.id");
			if (mRequestId == null || mRequestId.length() == 0) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}
}
