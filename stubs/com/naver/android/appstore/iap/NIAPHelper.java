/*
 * Stand-in for the Naver app store in-app purchase library (NIAPHelper) and the store behind it.
 * It answers unpaid: a payment ends with PURCHASE_PROCESS_NOT_WORKED and no purchase is owned,
 * unless a test has set one (setPurchase: the next payment goes through; setOwnedPurchase: a
 * purchase paid earlier and not yet consumed). Purchases are signed by the store's key
 * (standin.billing.Store.NAVER) and checked here against the app's public key, as the real
 * library does. Callbacks arrive on the main looper.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import standin.billing.Store;

/**
 * Reads and writes the store's shared purchases map and consumed collection, keyed by purchase
 * token. owned() filters those purchases to this app's unconsumed ones and checks each signature,
 * giving null on the first failure. getPurchasesAsync reports that list, and requestPayment
 * refuses a product already in it before taking a payment. newPurchase records a new purchase
 * under its token, and consumeAsync succeeds only for a recorded token whose add to the consumed
 * collection reports a change.
 */
public class NIAPHelper {

	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface GetProductDetailsListener {
		void onSuccess(List<Product> validProducts, List<InvalidProduct> invalidProducts);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType errorType);

		void onCancel();
	}

	private final Context context;
	private final String publicKey;
	private boolean initialized;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** For tests only: the next payment for productCode goes through. */
	public static void setPurchase(String productCode) {
		Store.NAVER.pay(productCode);
	}

	/** For tests only: a purchase of productCode paid earlier with developerPayload, not yet consumed. */
	public static void setOwnedPurchase(Context context, String productCode, String developerPayload) {
		newPurchase(context, productCode, developerPayload);
	}

	private static String newPurchase(Context context, String productCode, String payload) {
		try {
			String id = Store.NAVER.nextId();
			String json = new JSONObject().put("paymentSeq", "NP" + id).put("purchaseToken", "np-token-" + id)
					.put("purchaseType", "CONSUMABLE").put("productCode", productCode)
					.put("paymentTime", System.currentTimeMillis()).put("appName", context.getPackageName())
					.put("nonce", Long.parseLong(id) * 7919).put("developerPayload", payload).toString();
			Store.NAVER.purchases.put("np-token-" + id, json);
			return json;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public NIAPHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.publicKey = base64PublicKey;
	}

	public void initialize(final OnInitializeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				initialized = true;
				listener.onSuccess();
			}
		});
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void terminate() {
		initialized = false;
	}

	public void updateOrInstallAppstore(Activity activity) {
		Log.d("NIAPHelper", "the Naver app store would be installed or updated here");
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The owned, unconsumed purchases of this app, or null when one fails the signature check. */
	private List<Purchase> owned() throws Exception {
		List<Purchase> list = new ArrayList<Purchase>();
		for (String token : Store.NAVER.purchases.keySet()) {
			String json = Store.NAVER.purchases.get(token);
			Purchase p = new Purchase(json, Store.NAVER.sign(json));
			if (!Store.NAVER.consumed.contains(token) && context.getPackageName().equals(p.getAppName())) {
				if (!Store.verify(publicKey, json, p.getSignature())) {
					return null;
				}
				list.add(p);
			}
		}
		return list;
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		handler.post(new Runnable() {
			public void run() {
				try {
					List<Purchase> list = owned();
					if (list == null) {
						listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
					} else {
						listener.onSuccess(list);
					}
				} catch (Exception e) {
					listener.onFail(NIAPHelperErrorType.NETWORK_ERROR);
				}
			}
		});
	}

	public void getProductDetailsAsync(final List<String> productCodes, final GetProductDetailsListener listener) {
		handler.post(new Runnable() {
			public void run() {
				List<Product> valid = new ArrayList<Product>();
				List<InvalidProduct> invalid = new ArrayList<InvalidProduct>();
				for (String code : productCodes) {
					if (code == null || code.isEmpty()) {
						invalid.add(new InvalidProduct(code));
					} else {
						valid.add(new Product(code, (int) Store.price(code)));
					}
				}
				listener.onSuccess(valid, invalid);
			}
		});
	}

	public void requestPayment(Activity activity, final String productCode, final String developerPayload,
			int requestCode, final RequestPaymentListener listener) {
		handler.post(new Runnable() {
			public void run() {
				try {
					for (Purchase p : owned()) {
						if (p.getProductCode().equals(productCode)) {
							listener.onFail(NIAPHelperErrorType.PRODUCT_ALREADY_OWNED);
							return;
						}
					}
					if (!Store.NAVER.takePayment(productCode)) {
						listener.onFail(NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED);
						return;
					}
					String json = newPurchase(context, productCode, developerPayload);
					Purchase p = new Purchase(json, Store.NAVER.sign(json));
					if (Store.verify(publicKey, json, p.getSignature())) {
						listener.onSuccess(p);
					} else {
						listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
					}
				} catch (Exception e) {
					listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		handler.post(new Runnable() {
			public void run() {
				String token = purchase.getPurchaseToken();
				if (Store.NAVER.purchases.containsKey(token) && Store.NAVER.consumed.add(token)) {
					listener.onSuccess(purchase);
				} else {
					listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
				}
			}
		});
	}
}
