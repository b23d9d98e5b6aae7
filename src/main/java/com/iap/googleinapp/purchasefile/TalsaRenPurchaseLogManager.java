package com.iap.googleinapp.purchasefile;

import android.content.Context;

import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.File;

/**
 * Keeps a record of every consumed Google Play purchase in that day's log file
 * (TalsaRenPurchaseLogSaveToFile) and uploads the file to TalsaRen.PURCHASE_LOG_FILE.
 */
public class TalsaRenPurchaseLogManager {
	private static final String TAG = "TalsaRenPurchaseLogManager";
	private static TalsaRenPurchaseLogManager instance;

	public synchronized static TalsaRenPurchaseLogManager getInstance(Context context) {
		if (instance == null) {
			instance = new TalsaRenPurchaseLogManager();
		}
		return instance;
	}

	/** Appends the record to today's file, then sends the file off the calling thread. */
	public void TalsaRenPurchaseLogManage(final Context context, String pay_ext, String pay_amount,
			String pay_currency, String serverId, String item, String package_name, String orderId, String token) {
		String record = TalsaRenPurchaseLogSaveToFile.readStrFromGooglePlayConsume(context, pay_ext, pay_amount,
				pay_currency, serverId, item, package_name, orderId, token);
		final File file = new File(context.getFilesDir(),
				TalsaRenPurchaseLogSaveToFile.createFileName(context).toString());
		if (!TalsaRenPurchaseLogSaveToFile.saveToFile(context, record, file)) {
			TalsaRenLogUtil.i(TAG, "save failed: " + file);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				TalsaRenLogUtil.i(TAG, "upload result: " + TalsaRenPurchaseLogSaveToFile.sendFile(context, file));
			}
		}.start();
	}
}
