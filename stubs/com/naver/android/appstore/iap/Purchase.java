/* Stand-in for the Naver app store in-app purchase library (Purchase): a purchase as the store signed it. */
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads each field from the signed JSON on demand; a missing developerPayload gives null.
 */
public class Purchase {
	private final String json;
	private final String signature;
	private final JSONObject o;

	Purchase(String json, String signature) throws JSONException {
		this.json = json;
		this.signature = signature;
		this.o = new JSONObject(json);
	}

	public String getPaymentSeq() { return o.optString("paymentSeq"); }
	public String getPurchaseToken() { return o.optString("purchaseToken"); }
	public String getProductCode() { return o.optString("productCode"); }
	public String getAppName() { return o.optString("appName"); }
	public long getNonce() { return o.optLong("nonce"); }
	public String getDeveloperPayload() { return o.optString("developerPayload", null); }
	public String getOriginalPurchaseAsJsonText() { return json; }
	public String getSignature() { return signature; }
}
