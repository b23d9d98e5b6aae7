/*
 * Gives every instance the same UUID: the first constructor call reads it from private
 * preferences, or makes a random one and saves it at once, so it survives restarts.
 */
package com.game.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One UUID per install: made once, then kept in the SharedPreferences file "device_id".
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/**
	 * Volatile so the unlocked null check sees a UUID stored by another thread.
	 */
	private static volatile UUID uuid;

	public DeviceUuidFactory(Context context) {
		if (uuid == null) {
			synchronized (DeviceUuidFactory.class) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
				String id = prefs.getString(PREFS_DEVICE_ID, null);
				if (id != null) {
					uuid = UUID.fromString(id);
				} else {
					uuid = UUID.randomUUID();
					prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
				}
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
