/*
 * Parses the store plugin's payment answer and the receipt check's answer from JSON text into
 * Response and VerifyReceipt objects. Both go through one shared, stateless Converter. Only a few
 * keys are required and every other value falls back to a default, so a partial answer still
 * yields an object.
 */
package com.iap.tstore.helper;

import com.iap.tstore.pdu.Response;
import com.iap.tstore.pdu.VerifyReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the T-store JSON texts into their pdu objects.
 */
public class ConverterFactory {
	/**
	 * Converter has no fields, so this one instance can serve every caller.
	 */
	private static final Converter CONVERTER = new Converter();

	public static Converter getConverter() {
		return CONVERTER;
	}

	public static class Converter {

		/** The plugin's payment answer; null when the text is not such an answer. */
		public Response fromJson(String json) {
			try {
				JSONObject o = new JSONObject(json);
				// "result" and its "code" are the only required parts; if either is missing,
				// getJSONObject or getString throws and the method returns null. Absent strings
				// become "" and an absent count becomes 0.
				JSONObject r = o.getJSONObject("result");
				Response response = new Response();
				response.api_version = o.optString("api_version");
				response.identifier = o.optString("identifier");
				response.method = o.optString("method");
				response.result = new Response.Result();
				response.result.code = r.getString("code");
				response.result.message = r.optString("message");
				response.result.txid = r.optString("txid");
				response.result.receipt = r.optString("receipt");
				response.result.count = r.optInt("count");
				JSONArray products = r.optJSONArray("product");
				// A missing "product" array leaves the list empty. An entry that is not an object
				// throws, which discards the whole answer as null. {"id":"p1"} gives a price of
				// 0.0.
				for (int i = 0; products != null && i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					Response.Product product = new Response.Product();
					product.id = p.optString("id");
					product.name = p.optString("name");
					product.price = p.optDouble("price", 0);
					response.result.product.add(product);
				}
				return response;
			} catch (JSONException e) {
				return null;
			}
		}

		/** The receipt check's answer; null when the text is not such an answer. */
		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			try {
				JSONObject o = new JSONObject(json);
				VerifyReceipt receipt = new VerifyReceipt();
				// Only the integer "status" is required here: {"detail":"x"} yields null, while
				// {"status":0} yields an empty receipt with status 0.
				receipt.status = o.getInt("status");
				receipt.detail = o.optString("detail");
				receipt.message = o.optString("message");
				receipt.count = o.optInt("count");
				JSONArray products = o.optJSONArray("product");
				for (int i = 0; products != null && i < products.length(); i++) {
					JSONObject p = products.getJSONObject(i);
					VerifyReceipt.Product product = new VerifyReceipt.Product();
					product.appid = p.optString("appid");
					product.tid = p.optString("tid");
					product.product_id = p.optString("product_id");
					product.charge_amount = p.optDouble("charge_amount", 0);
					product.log_time = p.optString("log_time");
					receipt.product.add(product);
				}
				return receipt;
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
