/*
 * Starts an in-app purchase as soon as the activity is created, using the product id, pay
 * extension and server id from its launch intent. The purchase flow's activity result is passed
 * back to the shared IabHelper in TalsaRenGoogleInAppPurchaseV3 so it can finish the purchase.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * 透明的activity，完成google购买流程：读取productId、pay_ext、serverId，结果交给TalsaRen.googleplayv3Listener。
 */
public class TalsaRenGooglePlayV3Activity extends Activity {
	private static final String TAG = "TalsaRenGooglePlayV3Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String productId = intent.getStringExtra("productId");
		String pay_ext = intent.getStringExtra("pay_ext");
		String serverId = intent.getStringExtra("serverId");
		TalsaRenLogUtil.i(TAG, "productId:" + productId + " pay_ext:" + pay_ext + " serverId:" + serverId);
		TalsaRenGoogleInAppPurchaseV3.googleInAppPurchasev3(this, productId, pay_ext, serverId,
				TalsaRen.googleplayv3Listener);
	}

	/** 支付结果交给IabHelper处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When no helper exists or the helper does not claim the request code, the result goes to
		// the default handling instead.
		if (TalsaRenGoogleInAppPurchaseV3.mHelper == null
				|| !TalsaRenGoogleInAppPurchaseV3.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
