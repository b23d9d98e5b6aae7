/*
 * Each key becomes one file under files/TalsaRenCache, named by the MD5 hex of the key, so every
 * key gives a valid 32-character name. There is one instance per process, built from the
 * application context, and its reads and writes are synchronized on it.
 */
package com.talsaren.android.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.talsaren.android.TalsaRenUtil;

/** A small key/value store kept as files under the app's files dir, so it survives restarts. */
public class TalsaRenCache {
	private static TalsaRenCache instance;
	private final File dir;

	private TalsaRenCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized TalsaRenCache get(Context ctx) {
		if (instance == null) {
			instance = new TalsaRenCache(new File(ctx.getApplicationContext().getFilesDir(), "TalsaRenCache"));
		}
		return instance;
	}

	private File file(String key) {
		return new File(dir, TalsaRenUtil.md5(key));
	}

	public synchronized void put(String key, String value) {
		// A null value deletes the file, so getAsString then returns null.
		if (value == null) {
			file(key).delete();
			return;
		}
		// The directory is made again in case it was removed after construction.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(value.getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			com.talsaren.android.utils.TalsaRenExceptionUtil.handle(e);
		}
	}

	/** The stored text, or null when absent. */
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			// Reading stops at the file's length; an early end of file returns the bytes read so
			// far.
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.close();
			return new String(b, 0, n, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
