/*
 * Keeps a local purchase log and uploads it. The date helpers produce a year-month-day stamp and a
 * daily file name built from that stamp and TalsaRen.GAME_ID. readStrFromGooglePlayConsume formats
 * one consumed purchase as a single newline-terminated line, and saveToFile appends such a line to
 * a file. getInfoFromFile reads a whole file back as a string. sendFile posts a file as multipart
 * form data to TalsaRen.PURCHASE_LOG_FILE and returns the response body. The caller supplies the
 * File objects and chooses the order of calls, and I/O failures go to TalsaRenExceptionUtil.handle
 * instead of being thrown.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class TalsaRenPurchaseLogSaveToFile {
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * The value is in milliseconds, so 100 * 1000 gives 100 seconds, used for both the connect
	 * timeout and the read timeout.
	 */
	private static final int TIME_OUT = 100 * 1000; // 超时时间
	private static final String TAG = "uploadFile";
	public static TalsaRenPurchaseLogSaveToFile instance;

	public TalsaRenPurchaseLogSaveToFile(Context context) {
		super();
	}

	/**
	 * The cached object holds no state and every working method is static, so callers can use the
	 * class without ever calling this.
	 */
	public synchronized static TalsaRenPurchaseLogSaveToFile getInstance(
			Context context) {
		if (instance == null) {
			instance = new TalsaRenPurchaseLogSaveToFile(context);
		}
		return instance;
	}

	public static String checkTodayDate() {
		// Calendar.MONTH starts at zero, hence the +1. Month and day take two digits each, so
		// month 3 and day 7 add "0307" after the year. Locale.CHINA sets only week rules; the date
		// uses the default time zone.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		return String.format(Locale.US, "%d%02d%02d", y, m, d);
	}

	/**
	 * Uses the same stamp as checkTodayDate, then adds an underscore, GAME_ID, another underscore
	 * and .log, so calls on the same day for the same game give the same name. A null GAME_ID is
	 * appended as the text null.
	 */
	public static StringBuilder createFileName(Context context) {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		StringBuilder sb_time = new StringBuilder();
		sb_time.append(String.format(Locale.US, "%d%02d%02d", y, m, d));
		StringBuilder sb_logname = new StringBuilder();
		sb_logname.append(sb_time.toString()).append("_")
				.append(TalsaRen.GAME_ID).append("_").append(".log");
		return sb_logname;
	}

	public static String readStrFromGooglePlayConsume(Context context,
			String pay_ext, String pay_amount, String pay_currency,
			String serverId, String item, String package_name,
			String orderId,String token) {
		// This timestamp uses unpadded fields with Chinese unit labels, so it is meant for people
		// to read and does not match the padded stamp used in the file name.
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int mi = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		StringBuilder sb_time = new StringBuilder();
		sb_time.append(y).append("年").append(m).append("月").append(d)
				.append("日").append(h).append("时").append(mi).append("分")
				.append(s).append("秒");
		TalsaRenLogUtil.i(TAG, "存入文件时间：" + sb_time);
		// Fields are joined as label and value pairs separated by " ; ". The trailing newline
		// keeps each record on its own line when saveToFile appends it.
		StringBuilder sb = new StringBuilder();
		sb.append("googleplayconsume:").append(sb_time).append("  ")
				.append("product_id:").append(TalsaRen.GAME_ID).append(" ; ")
				.append("union_id:").append(TalsaRen.UNION_ID).append(" ; ")
				.append("child_union_id:").append(TalsaRen.UNION_SUB_ID)
				.append(" ; ").append("game_code:").append(TalsaRen.GAMECODE)
				.append(" ; ").append("v:").append("Android2.0.2")
				.append(" ; ").append("sign:")
				.append(TalsaRen.LOGIN_AUTH_TOKEN).append(" ; ")
				.append("cid：").append(13).append(" ; ")
				.append("pay_ext：").append(pay_ext).append(" ; ")
				.append("pay_amount:").append(pay_amount).append(" ; ")
				.append("pay_currency:").append(pay_currency).append(" ; ")
				.append("server_id:").append(serverId).append(" ; ")
				.append("item:").append(item).append(" ; ")
				.append("package_name:").append(package_name).append(" ; ")
				.append("orderId:").append(orderId).append(" ; ")
				.append("token:").append(token).append(" ; ")
				.append("\n");

		return sb.toString();

	}

	public static boolean saveToFile(Context context, String str, File file) {
		boolean isSuccess = true;
		FileOutputStream fos = null;
		try {
			// A missing file is created, but a missing parent directory makes the open fail and
			// the method return false.
			fos = new FileOutputStream(file, true);// 第二个参数是允许追加内容
			// getBytes uses the platform default charset, which is the same default
			// getInfoFromFile uses when decoding.
			fos.write(str.getBytes());
		} catch (Exception e) {
			isSuccess = false;
			TalsaRenExceptionUtil.handle(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				// A failed close also yields false, even when the write itself succeeded.
				isSuccess = false;
				TalsaRenExceptionUtil.handle(e);
			}
		}
		return isSuccess;
	}

	public static String getInfoFromFile(Context context, File file) {
		// Stays empty when the file cannot be opened or read, so callers cannot tell that case
		// from an empty file.
		String info = "";
		try {
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			byte[] data = outStream.toByteArray();
			info = new String(data);
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}

		return info;

	}

	/**
	 * android上传文件到服务器
	 * 
	 * @param file
	 *            需要上传的文件
	 * @return 返回响应的内容
	 */
	public static String sendFile(Context context, File file) {
		TalsaRenLogUtil.i(TAG, "sendFile begin");
		String result = null;
		// The part is delimited by this fixed string alone, so the file content must never contain
		// it.
		String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		String PREFIX = "--", endLine = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(TalsaRen.PURCHASE_LOG_FILE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ strBoundary);
			// With a null file no body is written and no response is read, so the method returns
			// null after disconnecting.
			if (file != null) {
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				// The part layout is: --boundary and CRLF, the disposition and content-type
				// headers each ending in CRLF, a blank CRLF, the raw file bytes, a CRLF, and then
				// the closing --boundary-- and CRLF.
				sb.append(PREFIX);
				sb.append(strBoundary);
				sb.append(endLine);
				sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; filename=\""
						+ file.getName() + "\"" + endLine);
				sb.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + endLine);
				sb.append(endLine);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				try {
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				} finally {
					is.close();
				}
				dos.write(endLine.getBytes());
				byte[] end_data = (PREFIX + strBoundary + PREFIX + endLine)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				// getResponseCode sends the request and waits for the reply. Only an HTTP 200
				// response has its body read and returned; any other status leaves result null.
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);
				if (res == HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "request success");
					InputStreamReader input = new InputStreamReader(conn.getInputStream(), CHARSET);
					StringBuffer response = new StringBuffer();
					int ch;
					// The body is decoded as UTF-8 and read one char at a time until the end of
					// the stream.
					while ((ch = input.read()) != -1) {
						response.append((char) ch);
					}
					input.close();
					result = response.toString();
					Log.e(TAG, "result : " + result);
				} else {
					Log.e(TAG, "request error");
				}
			} else
				TalsaRenLogUtil.i(TAG, "file is NULL");
			conn.disconnect();
		} catch (Exception e) {
			// Any exception, timeouts included, ends up here, and the method then returns null
			// unless the body had already been read.
			TalsaRenExceptionUtil.handle(e);
		}
		return result;
	}

}
