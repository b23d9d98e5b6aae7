/*
 * Stand-in for SK planet T-store in-app purchase plugin (IapPlugin) and the T-store payment behind
 * it. It answers unpaid (the payment screen ends cancelled, code 9100) unless a test has set a
 * purchase with setPurchase; a paid answer carries a receipt signed by the T-store key
 * (standin.billing.Store.TSTORE): Base64 of the receipt JSON, ".", its signature. Answers arrive
 * on the main looper.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.billing.Store;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	private final String mode;

	private IapPlugin(String mode) {
		this.mode = mode;
	}

	/** For tests only: the next payment for productId goes through. */
	public static void setPurchase(String productId) {
		Store.TSTORE.pay(productId);
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	public Bundle sendPaymentRequest(String appId, final String productId, String productName, String tid,
			String bpInfo, final RequestCallback callback) {
		final String reqId = "req-" + Store.TSTORE.nextId();
		final JSONObject answer = new JSONObject();
		try {
			JSONObject result = new JSONObject().put("count", 0).put("product", new JSONArray());
			if (appId == null || productId == null) {
				result.put("code", "9001").put("message", "invalid request");
			} else if (Store.TSTORE.takePayment(productId)) {
				String txid = "TX" + Store.TSTORE.nextId();
				long price = Store.price(productId);
				String receipt = new JSONObject().put("appid", appId.toUpperCase()).put("txid", txid)
						.put("tid", tid).put("product_id", productId).put("charge_amount", price)
						.put("log_time", System.currentTimeMillis()).put("mode", mode).toString();
				String signed = Base64.getEncoder().encodeToString(receipt.getBytes("UTF-8")) + "."
						+ Store.TSTORE.sign(receipt);
				Store.TSTORE.purchases.put(txid, receipt);
				result.put("code", "0000").put("message", "success").put("txid", txid).put("receipt", signed)
						.put("count", 1).put("product", new JSONArray().put(new JSONObject().put("id", productId)
								.put("name", productName == null ? productId : productName).put("price", price)));
			} else {
				result.put("code", "9100").put("message", "payment cancelled by the user");
			}
			answer.put("api_version", "1").put("identifier", reqId).put("method", "purchase").put("result", result);
		} catch (Exception e) {
			callback.onError(reqId, "9999", String.valueOf(e));
			return null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResponse(new IapResponse(answer.toString()));
			}
		});
		Bundle b = new Bundle();
		b.putString("req.id", reqId);
		return b;
	}
}
