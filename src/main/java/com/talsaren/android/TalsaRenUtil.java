package com.talsaren.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's device, signing and HTTP helpers. */
public class TalsaRenUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static abstract interface LMgetLocalGoogleAdIdListener {
		public abstract void onComplete(int code, String ID);
	}

	/** The phone's device id, or null when it can't be read (no permission, no telephony). */
	@SuppressWarnings("deprecation")
	public static String getLocalDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null || id.length() == 0 ? null : id;
		} catch (Exception e) {
			return null;
		}
	}

	/** The wifi MAC address, or null when it can't be read. */
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** The first IPv4 address of the device that is not loopback, or "" when none. */
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			logd("TalsaRenUtil", "getLocalIpAddress:" + e.getMessage());
		}
		return "";
	}

	/**
	 * Google's advertising id, read through Google Play services off the main thread. The listener
	 * gets code 0 and the id on the main thread, or -1 and "" when it can't be read.
	 */
	public static void getLocalGoogleAdID(final Context context, final LMgetLocalGoogleAdIdListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String id = null;
				try {
					id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				} catch (Exception e) {
					logd("TalsaRenUtil", "getLocalGoogleAdID:" + e.getMessage());
				}
				final String adId = id;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onComplete(adId == null ? -1 : 0, adId == null ? "" : adId);
					}
				});
			}
		}).start();
	}

	/** MD5 of the text's UTF-8 bytes as lowercase hex. */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(String.valueOf(text).getBytes("UTF-8"))) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject parseJson(String text) throws JSONException {
		return new JSONObject(text);
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** The bundle as k=v&k=v, keys and values URL-encoded (a null value is sent empty). */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : parameters.keySet()) {
				Object value = parameters.get(key);
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/**
	 * Sends a request and returns the answer's body. GET adds the encoded parameters to the URL,
	 * POST sends them as a form body. A 404 throws FileNotFoundException, other failures
	 * IOException. file is not used.
	 */
	public static String openUrl(String url, String method, Bundle params, String file)
			throws MalformedURLException, IOException {
		String query = encodeUrl(params);
		boolean post = "POST".equalsIgnoreCase(method);
		if (!post && query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		logd("TalsaRenUtil", method + " URL: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			if (post) {
				byte[] body = query.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
