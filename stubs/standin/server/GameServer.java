/*
 * Stand-in for the game's servers (the SDK server, the passport/payment server, the Facebook and
 * Google sign-in endpoints and the stores' receipt checks): one small plain-http server on
 * 127.0.0.1, keeping accounts, tokens and orders in memory and answering from what it is sent.
 * start() runs it on a free port and points the SDK at it through the sdk.server setting.
 * Each group of endpoints is registered by its own *Routes class.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class GameServer {

	/** Answers one request; null means 404. */
	public interface Route {
		String answer(String path, Map<String, String> params) throws Exception;
	}

	private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
	/** Every request received, as "path {params}". */
	public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());
	/** Accounts by account name: fields uid, name, pwd, type, nick. */
	public static final Map<String, Map<String, String>> ACCOUNTS = new ConcurrentHashMap<>();
	/** Logged-in tokens: token -> uid. */
	public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
	/** Orders by order number. */
	public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();

	private static HttpServer server;
	private static String base;

	/** Starts the server once, on a free port of 127.0.0.1, and sets sdk.server to it. */
	public static synchronized String start() throws IOException {
		if (base == null) {
			StartRoutes.register();
			LoginRoutes.register();
			PayRoutes.register();
			CenterRoutes.register();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", GameServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "game-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("sdk.server", base);
		return base;
	}

	/** Registers a route for every path that starts with prefix (the longest prefix wins). */
	public static void route(String prefix, Route route) {
		ROUTES.put(prefix, route);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String text = body.toString(StandardCharsets.UTF_8);
		if (text.startsWith("{") || String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
			params.put("_body", text); // a JSON or multipart body is handed over whole
		} else {
			parse(text, params);
		}
		RECEIVED.add(path + " " + params);
		String best = null;
		for (String prefix : ROUTES.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		String answer;
		try {
			answer = best == null ? null : ROUTES.get(best).answer(path, params);
		} catch (Exception e) {
			e.printStackTrace();
			answer = null;
		}
		byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty() || text.startsWith("{")) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/**
	 * The parameters of an SDK-server request (TalsaRen.asyncRequest): the plain form as sent, or
	 * the ticket form unwrapped (its params, uid and the RSA-decrypted password).
	 */
	public static Map<String, String> sdkParams(Map<String, String> raw) {
		String ticket = raw.get("ticket");
		if (ticket == null) {
			return raw;
		}
		try {
			org.json.JSONObject json = new org.json.JSONObject(ticket);
			org.json.JSONObject p = json.optJSONObject("params");
			Map<String, String> out = new HashMap<>();
			if (p != null) {
				for (java.util.Iterator<String> it = p.keys(); it.hasNext();) {
					String k = it.next();
					out.put(k, p.optString(k));
				}
			}
			if (!json.optString("uid").isEmpty()) {
				out.put("uid", json.optString("uid"));
			}
			if (out.get("password") != null && !out.get("password").isEmpty()) {
				out.put("password", rsaDecrypt(out.get("password")));
			}
			return out;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad ticket: " + e, e);
		}
	}

	/** The SDK server's RSA private key (PKCS#8, Base64); its public half is in com.lemonrsa.TalsaRenRsa. */
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAJz93dAnFC/H8DdcE4Z92WVeEXZsHwUJ2EtXNtedjsrwYuPgppJmL1jHqyyPvYYMLYWpOVNgSmtR8ZjcIRYBSOC6ApkAbsj3iWzeSJWz+v51v3RZpjpc+8I+qJVzw5aSBW5JOl7WvXK6Ckqp1XgZJTKV21iX7bMCfjOG8IZB9dcxAgMBAAECgYB+16LbJmfp/xo4MF3aQV5fx3RGgS9C6+RlYw79gOC5WSYdRgpvqL5Cdfj4pR6U6svw/XxCwD8AnRGd1uWomNse61aoX3v1+ZpCxgNQvNC/FJlrIOCy+6uv+9gSDlnDxIhvz96LWL5VUs4cE4Xo6AwM5LXgHTtC0RPYc3HmNOgyEQJBAMlHxRXxn5Ryris1XvENt93L/ZNa8th28+4Oqo+AapX87qjBfKuhu2XXJDGAzZvm6KgQ72CCH2Rlw+xqenm8yzUCQQDHq8xZWw5Gwu3xRcLv1+R/JZYQJPDyS86VQMz/Ni42O1kKOoejVVDggljuX7JTkF34PU6415tZ89v04bZ8NJ+NAkEAh4Zihn71Yv/Ak+lQrt/8wEOczn37a5LUdaK8ZvkhSzJOA6Sb6/hu9Ihin05JosJcPuWAOCwFNRVsUR/0rUlYTQJBALF0YQAFKfH/qkLk8jQA1sWdnPmqKy3b67TAS7CB8Z4nLqIllIi3+VIe5nSsPiuAQdOugPlMPXg7f3/q3ikTB70CQD3snNT6CO9WSPhd6d8ECU+jXqb29irSN0hIh1zB2L72T3nMAaY21+VfwgHtWquUbYWzn+/OjWsHsl8VsVmzEPI=";

	private static String rsaDecrypt(String base64) throws Exception {
		java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
				new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(PRIVATE_KEY)));
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/**
	 * An SDK-server answer: {code,message,data} for a plain request, the signed ticket form
	 * (ticket_sdata, ticket_sign) for a ticket request. data is JSON text or "".
	 */
	public static String sdkReply(Map<String, String> raw, int code, String message, String data) {
		if (raw.containsKey("ticket")) {
			// ticket_sdata is JSON text sent as a string value; the sign covers exactly that text
			String sdata = "{\"data\":" + (data == null || data.isEmpty() ? "[]" : data) + "}";
			org.json.JSONObject t = new org.json.JSONObject();
			try {
				t.put("code", code);
				t.put("msg", message);
				t.put("ticket_sdata", sdata);
				t.put("ticket_sign", md5(com.lemonrsa.TalsaRenTicket.cert + sdata + code + message));
				return new org.json.JSONObject().put("ticket", t).toString();
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return "{\"code\":" + code + ",\"message\":" + org.json.JSONObject.quote(message)
				+ ",\"data\":" + (data == null || data.isEmpty() ? "\"\"" : data) + "}";
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
