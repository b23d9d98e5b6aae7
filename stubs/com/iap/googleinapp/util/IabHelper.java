/*
 * Stand-in for the Google Play in-app billing v3 helper (IabHelper) and the Play store behind it.
 * The store answers unpaid: a purchase flow ends as cancelled by the user, unless a test has set a
 * purchase with setPurchase. Purchases are signed by the store's key (standin.billing.Store) and
 * checked here against the app's public key, as the real helper does; consuming marks them used.
 * Callbacks arrive on the main looper.
 */
package com.iap.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

import standin.billing.Store;

/**
 * Keeps the pending purchase listener and its request code between launchPurchaseFlow and
 * handleActivityResult, which takes the listener once so a repeat result is ignored. Inventory,
 * purchase and consume calls read and write the store's shared purchases and consumed collections
 * and post their answers to mHandler, which dispose clears.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	String mSignatureBase64;
	int mRequestCode = -1;
	OnIabPurchaseFinishedListener mPurchaseListener;
	final Handler mHandler = new Handler(Looper.getMainLooper());

	/** For tests only: the store lets the next purchase of sku go through. */
	public static void setPurchase(String sku) {
		Store.GOOGLE.pay(sku);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Reports success at once and binds no service, unlike the real helper, which binds Play's
	 * billing service and can report billing unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Empty here, as this stub keeps no async-in-progress flag; the real helper clears the flag
	 * that makes overlapping async calls throw.
	 */
	public void flagEndAsync() {
	}

	/** Unbinds from the store; no callbacks arrive after this. */
	public void dispose() {
		mPurchaseListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		try {
			for (String token : Store.GOOGLE.purchases.keySet()) {
				String json = Store.GOOGLE.purchases.get(token);
				Purchase p = new Purchase(ITEM_TYPE_INAPP, json, Store.GOOGLE.sign(json));
				if (!Store.GOOGLE.consumed.contains(token) && mContext.getPackageName().equals(p.getPackageName())) {
					if (!Store.verify(mSignatureBase64, json, p.getSignature())) {
						result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).");
						break;
					}
					inv.mPurchaseMap.put(p.getSku(), p);
				}
			}
			if (querySkuDetails && moreSkus != null) {
				for (String sku : moreSkus) {
					long won = Store.price(sku);
					JSONObject o = new JSONObject().put("productId", sku).put("type", ITEM_TYPE_INAPP)
							.put("price", "₩" + won).put("price_amount_micros", won * 1000000)
							.put("price_currency_code", "KRW").put("title", sku).put("description", sku);
					inv.mSkuMap.put(sku, new SkuDetails(ITEM_TYPE_INAPP, o.toString()));
				}
			}
		} catch (Exception e) {
			result = new IabResult(-1002, "Bad response: " + e);
		}
		final IabResult res = result;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(res, inv);
			}
		});
	}

	/** The store's purchase screen answers through handleActivityResult with requestCode. */
	public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;
		try {
			for (String token : Store.GOOGLE.purchases.keySet()) {
				if (!Store.GOOGLE.consumed.contains(token)
						&& sku.equals(new JSONObject(Store.GOOGLE.purchases.get(token)).optString("productId"))) {
					data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
					resultCode = Activity.RESULT_OK;
				}
			}
			if (resultCode == Activity.RESULT_CANCELED && Store.GOOGLE.takePayment(sku)) {
				String id = Store.GOOGLE.nextId();
				String json = new JSONObject().put("orderId", "GPA." + id).put("packageName", act.getPackageName())
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", extraData).put("purchaseToken", "gp-token-" + id + "-" + sku).toString();
				Store.GOOGLE.purchases.put("gp-token-" + id + "-" + sku, json);
				data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
				data.putExtra("INAPP_PURCHASE_DATA", json);
				data.putExtra("INAPP_DATA_SIGNATURE", Store.GOOGLE.sign(json));
				resultCode = Activity.RESULT_OK;
			}
		} catch (Exception e) {
			Log.e("IabHelper", "purchase flow: " + e);
		}
		final int code = resultCode;
		mHandler.post(new Runnable() {
			public void run() {
				handleActivityResult(requestCode, code, data);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra("RESPONSE_CODE", 0);
		// Every result code but RESULT_OK counts as a user cancel here; the real helper reports
		// other codes as an unknown purchase response.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
				if (!Store.verify(mSignatureBase64, json, signature)) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
							"Signature verification failed for sku " + purchase.getSku()), purchase);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				}
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		String token = purchase.getToken();
		final IabResult result;
		if (Store.GOOGLE.purchases.containsKey(token) && Store.GOOGLE.consumed.add(token)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}
}
