/* Stand-in for Google Play in-app billing v3 helper (SkuDetails): a product's store listing. */
package com.iap.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads each listing field from the parsed JSON on demand; itemType is ignored.
 */
public class SkuDetails {
	String mJson;
	JSONObject o;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		o = new JSONObject(mJson);
	}

	public String getSku() { return o.optString("productId"); }
	public String getType() { return o.optString("type"); }
	public String getPrice() { return o.optString("price"); }
	public long getPriceAmountMicros() { return o.optLong("price_amount_micros"); }
	public String getPriceCurrencyCode() { return o.optString("price_currency_code"); }
	public String getTitle() { return o.optString("title"); }
	public String getDescription() { return o.optString("description"); }

	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
