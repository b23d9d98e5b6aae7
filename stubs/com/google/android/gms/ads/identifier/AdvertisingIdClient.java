/*
 * Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id, made once
 * and kept on the device (in its own preferences file). Like the real client it refuses the main
 * thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
		synchronized (AdvertisingIdClient.class) {
			if (!prefs.contains("adid_key")) {
				prefs.edit().putString("adid_key", UUID.randomUUID().toString()).commit();
			}
		}
		return new Info(prefs.getString("adid_key", null));
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
