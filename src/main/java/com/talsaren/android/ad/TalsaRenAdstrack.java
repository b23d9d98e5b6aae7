/*
 * Both public methods build the same POST bundle through params and send it with
 * TalsaRen.asyncRequest; only initGet_adsTrack acts on the answer. A code-0 answer's data is
 * parsed and passed to keep, which overwrites the statics, copies the store settings into
 * TalsaRenCache and the union-config table, and then sends message 106. Failures reach the init
 * listener as -1 for a bad config, -2 for IO, -3 for not found and -4 for a malformed URL.
 */
package com.talsaren.android.ad;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.cache.TalsaRenCache;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.TalsaRenUnionConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * The SDK's server configuration and its event reports. Both go to TalsaRen.ADS_CONFIGURATION
 * with an action name: ActionNameOpen loads the configuration (keys, ids and messages kept in the
 * statics below), the register actions only report the event.
 */
public class TalsaRenAdstrack {
	private static final String TAG = "TalsaRenAdstrack";

	/**
	 * keep rewrites each of these strings on every successful config, and a key missing from that
	 * answer sets it back to null, so they hold only the latest answer.
	 */
	public static String google_play_key = null;
	public static String AppId_fb = null;
	public static String APPSecret_fb = null;
	public static String callbackurl_fb = null;
	public static String AdId_fb = null;
	public static String googleClientId = null;
	public static String googleApiKey = null;
	/** 1: SDK requests go in the signed ticket form; 0: plain. */
	public static int LemonRsaORNot = 0;
	public static String Nstore_BASE64_PUBLIC_KEY = null;
	public static String TstoreAppId = null;
	public static String Tstore_Pay_Environment = null;
	public static String kokr_same_user = null;
	public static String us_same_user = null;
	/**
	 * keep falls back to the current value here, so 2000 lasts until an answer carries
	 * same_user_time, and a later answer without it keeps the last value.
	 */
	public static int same_user_time = 2000;

	/**
	 * The language, game code, ad id and client version are read from TalsaRen when the bundle is
	 * built, so values set after this call are not sent; an unreadable device id is put as null.
	 */
	private static Bundle params(Context context, String gameId, String unionId, String actionName) {
		Bundle parameters = new Bundle();
		parameters.putString("gameId", gameId);
		parameters.putString("unionId", unionId);
		parameters.putString("action", actionName);
		parameters.putString("lang", TalsaRen.LANG);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
		parameters.putString("google_ad_id", TalsaRen.LMGoogleID);
		parameters.putString("v", TalsaRen.ClientVersion);
		return parameters;
	}

	/** Loads the configuration and reports the result (0 on success) to callbackListener. */
	public static void initGet_adsTrack(final Context context, String gameId, String unionId,
			String actionName, final TalsaRen.IInitCallbackListener callbackListener) {
		TalsaRen.asyncRequest(TalsaRen.ADS_CONFIGURATION, params(context, gameId, unionId, actionName), "POST",
				new TalsaRen.IRequestListener() {
					public void onComplete(int code, String message, String data) {
						TalsaRenLogUtil.i(TAG, "config:" + code + " " + message + " " + data);
						// Only code 0 is parsed. A parse error leaves every static unchanged, and
						// it or an exception in keep turns the result into -1 with the error text.
						if (code == 0) {
							try {
								keep(context, TalsaRenUtil.parseJson(data));
							} catch (Exception e) {
								code = -1;
								message = "config error: " + e.getMessage();
							}
						}
						// The listener hears the final code in every case, and server codes other
						// than 0 pass through unchanged.
						report(callbackListener, code, message);
					}

					public void onIOException(IOException ex) {
						report(callbackListener, -2, ex.getMessage());
					}

					public void onFileNotFoundException(FileNotFoundException ex) {
						report(callbackListener, -3, ex.getMessage());
					}

					public void onMalformedURLException(MalformedURLException ex) {
						report(callbackListener, -4, ex.getMessage());
					}
				});
	}

	private static void report(TalsaRen.IInitCallbackListener listener, int code, String message) {
		if (listener != null) {
			listener.onComplete(code, message);
		}
	}

	/**
	 * The statics are set before the cache, the table and message 106, so whatever handles 106
	 * already reads the new fb ad id.
	 */
	private static void keep(Context context, JSONObject json) {
		google_play_key = json.optString("google_play_key", null);
		AppId_fb = json.optString("fb_app_id", null);
		APPSecret_fb = json.optString("fb_app_secret", null);
		callbackurl_fb = json.optString("fb_callback_url", null);
		AdId_fb = json.optString("fb_ad_id", null);
		googleClientId = json.optString("google_client_id", null);
		googleApiKey = json.optString("google_api_key", null);
		Nstore_BASE64_PUBLIC_KEY = json.optString("nstore_public_key", null);
		TstoreAppId = json.optString("tstore_app_id", null);
		Tstore_Pay_Environment = json.optString("tstore_environment", null);
		kokr_same_user = json.optString("kokr_same_user", null);
		us_same_user = json.optString("us_same_user", null);
		same_user_time = json.optInt("same_user_time", same_user_time);
		// the ticket form applies to the requests after this one
		LemonRsaORNot = json.optInt("rsa", 0);

		// TalsaRenCache.put deletes the entry on a null value, so a store setting missing from the
		// answer is also cleared on the device.
		TalsaRenCache cache = TalsaRenCache.get(context);
		cache.put(TalsaRenUnionConfig.Nstore_channel, Nstore_BASE64_PUBLIC_KEY);
		cache.put(TalsaRenUnionConfig.TstoreAppID_Channel, TstoreAppId);
		cache.put(TalsaRenUnionConfig.TstoreEnvironment_channel, Tstore_Pay_Environment);
		TalsaRenDBHelper db = TalsaRen.db != null ? TalsaRen.db : TalsaRenDBHelper.getInstance(context);
		// A missing google_play_key leaves the stored key as it was, unlike the cache entries
		// above; otherwise isMissingColumn chooses between insert and update.
		if (google_play_key != null) {
			if (db.isMissingColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel)) {
				db.insert_unionConfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel, google_play_key);
			} else {
				db.update_unionConfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel, google_play_key);
			}
		}
		// Facebook's app activation (TalsaRen.lemonSDKonResume's message 106) needs AdId_fb
		if (TalsaRen.TalsaRenHandlerResume != null) {
			// Without a resume handler nothing is queued, and nothing here sends it again.
			TalsaRen.TalsaRenHandlerResume.sendEmptyMessage(106);
		}
	}

	/** Reports a register / auto-register event; the answer is only logged. */
	public static void get_adsTrack(Context context, String gameId, String unionId, String actionName) {
		// The answer and any failure are only logged, and no static changes.
		TalsaRen.asyncRequest(TalsaRen.ADS_CONFIGURATION, params(context, gameId, unionId, actionName), "POST",
				new TalsaRen.IRequestListener() {
					public void onComplete(int code, String message, String data) {
						TalsaRenLogUtil.i(TAG, "event:" + code + " " + message);
					}

					public void onIOException(IOException ex) {
						TalsaRenLogUtil.i(TAG, "event:" + ex);
					}

					public void onFileNotFoundException(FileNotFoundException ex) {
						TalsaRenLogUtil.i(TAG, "event:" + ex);
					}

					public void onMalformedURLException(MalformedURLException ex) {
						TalsaRenLogUtil.i(TAG, "event:" + ex);
					}
				});
	}
}
