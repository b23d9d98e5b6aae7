/*
 * Part of the game-server stand-in (see GameServer): the payment server's recharge order
 * (NetTool.recharge, MD5-signed with the app's pay secret, for a logged-in token), the SDK
 * server's purchase reports (Google Play, T-store and Naver store callbacks and checks, pay marks,
 * the purchase log file), the T-store receipt check and MyCard's trade request. Store receipts are
 * checked against the stores' own records and keys (standin.billing.Store).
 */
package standin.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.billing.Store;

public class PayRoutes {

	/** Purchase log files received, by file name: the file's text. */
	public static final Map<String, String> LOG_FILES = new ConcurrentHashMap<>();
	/** Store receipts (purchase tokens, T-store txids) already credited. */
	public static final Set<String> CREDITED = ConcurrentHashMap.newKeySet();
	/** Pay marks received. */
	public static final List<Map<String, String>> MARKS = Collections.synchronizedList(new ArrayList<>());
	private static final AtomicLong ORDER_SEQ = new AtomicLong(1);

	static void register() {
		GameServer.route("/payment/recharge", (path, p) -> recharge(path, p));
		GameServer.route("/sdk/pay/", (path, raw) -> report(path.substring(path.lastIndexOf('/') + 1), raw));
		GameServer.route("/digitalsignconfirm.iap", (path, p) -> tstoreConfirm(new JSONObject(p.get("_body"))));
		GameServer.route("/MyBillingPay/api/AuthGlobal", (path, p) -> myCard(p));
	}

	private static String reply(int code, String message, String data) {
		return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + ",\"data\":"
				+ (data == null ? "\"\"" : data) + "}";
	}

	static String encode(String v, boolean passport) throws Exception {
		String e = URLEncoder.encode(v, "utf-8");
		return passport ? e.replace("+", "%20").replace("*", "%2A").replace("%7E", "~") : e;
	}

	/**
	 * NetTool's signature: md5(secret&POST&url&sorted params), each part URL-encoded; the params
	 * are the values as the form carried them (tl, cburl, e3 and udid already URL-encoded by the app).
	 */
	static String paySign(String secret, String path, Map<String, String> params) throws Exception {
		TreeMap<String, String> sorted = new TreeMap<>(params);
		sorted.remove("oauth_signature");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		String base = encode(secret, false) + "&POST&" + encode(System.getProperty("sdk.server") + path, false) + "&"
				+ encode(sb.toString(), false);
		return GameServer.md5(base.replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
	}

	static String recharge(String path, Map<String, String> p) throws Exception {
		if (!LoginRoutes.PAY_KEY.equals(p.get("oauth_consumer_key"))
				|| !paySign(LoginRoutes.PAY_SECRET, path, p).equals(p.get("oauth_signature"))) {
			return reply(1001, "signature mismatch", null);
		}
		String uid = GameServer.TOKENS.get(String.valueOf(p.get("token")));
		if (uid == null || (p.get("pu") != null && !p.get("pu").isEmpty() && !uid.equals(p.get("pu")))) {
			return reply(1002, "not logged in: please log in again", null);
		}
		String pn = p.get("pn"), a = p.get("a");
		if (pn == null || pn.isEmpty() || a == null || !a.matches("\\d+(\\.\\d+)?")) {
			return reply(1003, "bad order: product and amount are needed", null);
		}
		String sn = String.format("%tY%<tm%<td%06d", new java.util.Date(), ORDER_SEQ.getAndIncrement());
		Map<String, String> order = new HashMap<>(p);
		order.put("uid", uid);
		order.put("status", "created");
		GameServer.ORDERS.put(sn, order);
		String e3 = p.get("e3") == null ? "" : p.get("e3");
		return reply(0, "ok", new JSONObject().put("order_sn", sn).put("e3", e3).toString());
	}

	/** The SDK server's pay endpoints, by their last path segment. */
	static String report(String name, Map<String, String> raw) throws Exception {
		Map<String, String> p = GameServer.sdkParams(raw);
		int code;
		String msg;
		switch (name) {
		case "googleplayv3": {
			String json = Store.GOOGLE.purchases.get(String.valueOf(p.get("token")));
			JSONObject o = json == null ? null : new JSONObject(json);
			Map<String, String> order = orderOf(p.get("pay_ext"));
			if (o == null || !o.optString("productId").equals(p.get("item"))
					|| !o.optString("packageName").equals(p.get("package_name"))
					|| !o.optString("orderId").equals(p.get("orderId"))
					|| (order != null && !o.optString("productId").equals(order.get("pn")))) {
				code = 104;
				msg = "receipt not valid";
			} else {
				code = credit(p.get("token"), order);
				msg = code == 0 ? "ok" : "receipt already used";
			}
			break;
		}
		case "googleverify": {
			String json = Store.GOOGLE.purchases.get(String.valueOf(p.get("token")));
			boolean ok = json != null && new JSONObject(json).optString("productId").equals(p.get("item"));
			code = ok ? 0 : 1;
			msg = ok ? "receipt valid" : "receipt not valid";
			break;
		}
		case "mark":
			MARKS.add(p);
			code = p.get("item") == null || p.get("item").isEmpty() ? 1 : 0;
			msg = code == 0 ? "marked" : "item missing";
			break;
		case "tstore":
		case "tstorecheck": {
			JSONObject receipt = tstoreReceipt(p.get("signdata"));
			boolean ok = receipt != null && receipt.optString("txid").equals(p.get("orderId"))
					&& ("tstorecheck".equals(name) || receipt.optString("product_id").equals(p.get("item")));
			code = !ok ? 1 : "tstore".equals(name) ? credit(receipt.optString("txid"), orderOf(p.get("pay_ext"))) : 0;
			msg = code == 0 ? "ok" : code == 105 ? "receipt already used" : "receipt not valid";
			break;
		}
		case "nstore":
		case "nstorecheck": {
			String json = null;
			for (String token : Store.NAVER.purchases.keySet()) {
				JSONObject o = new JSONObject(Store.NAVER.purchases.get(token));
				if (o.optString("paymentSeq").equals(p.get("orderId")) && String.valueOf(o.optLong("nonce")).equals(p.get("nonce"))) {
					json = Store.NAVER.purchases.get(token);
				}
			}
			boolean ok = json != null && ("nstorecheck".equals(name)
					|| (new JSONObject(json).optString("productCode").equals(p.get("item"))
							&& new JSONObject(json).optString("purchaseToken").equals(p.get("token"))
							&& Store.verify(Store.NAVER.publicKey(), json, p.get("Signature"))));
			code = !ok ? 1 : "nstore".equals(name) ? credit(p.get("token"), orderOf(p.get("pay_ext"))) : 0;
			msg = code == 0 ? "ok" : code == 105 ? "receipt already used" : "receipt not valid";
			break;
		}
		case "logfile": {
			String body = String.valueOf(p.get("_body"));
			java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("filename=\"([^\"]*)\"\r\n[^\r]*\r\n\r\n(.*)\r\n--[^\r\n]*--\r\n$", java.util.regex.Pattern.DOTALL)
					.matcher(body);
			code = m.find() ? 0 : 1;
			if (code == 0) LOG_FILES.put(m.group(1), m.group(2));
			msg = code == 0 ? "saved" : "no file";
			break;
		}
		default:
			return null;
		}
		return GameServer.sdkReply(raw, code, msg, "");
	}

	/** The order a pay_ext names ("google_<order_sn>" and the like), or null. */
	static Map<String, String> orderOf(String payExt) {
		return payExt == null ? null : GameServer.ORDERS.get(payExt.substring(payExt.indexOf('_') + 1));
	}

	/** Credits a receipt once (0), marking its order paid; 105 when it was credited before. */
	static int credit(String receipt, Map<String, String> order) {
		if (!CREDITED.add(receipt)) {
			return 105;
		}
		if (order != null) {
			order.put("status", "paid");
		}
		return 0;
	}

	/** The receipt JSON inside T-store signdata (Base64 JSON "." signature) when T-store signed it. */
	static JSONObject tstoreReceipt(String signdata) {
		try {
			String[] parts = signdata.split("\\.");
			String json = new String(Base64.getDecoder().decode(parts[0]), StandardCharsets.UTF_8);
			return Store.verify(Store.TSTORE.publicKey(), json, parts[1]) ? new JSONObject(json) : null;
		} catch (Exception e) {
			return null;
		}
	}

	static String tstoreConfirm(JSONObject req) throws Exception {
		JSONObject r = tstoreReceipt(req.optString("signdata"));
		if (r == null || !r.optString("txid").equals(req.optString("txid")) || !r.optString("appid").equals(req.optString("appid"))) {
			return new JSONObject().put("status", 9).put("detail", "9001").put("message", "receipt not valid")
					.put("count", 0).put("product", new JSONArray()).toString();
		}
		JSONObject product = new JSONObject().put("appid", r.optString("appid")).put("tid", r.optString("tid"))
				.put("product_id", r.optString("product_id")).put("charge_amount", r.optLong("charge_amount"))
				.put("log_time", r.optString("log_time"));
		return new JSONObject().put("status", 0).put("detail", "0000").put("message", "receipt valid").put("count", 1)
				.put("product", new JSONArray().put(product)).toString();
	}

	static String myCard(Map<String, String> p) throws Exception {
		String seq = p.get("FacTradeSeq"), amount = p.get("Amount");
		if (seq == null || seq.isEmpty() || amount == null || !amount.matches("\\d+(\\.\\d+)?")) {
			return new JSONObject().put("ReturnCode", "0").put("ReturnMsg", "FacTradeSeq and Amount are needed").toString();
		}
		return new JSONObject().put("ReturnCode", "1").put("ReturnMsg", "OK").put("FacTradeSeq", seq)
				.put("AuthCode", GameServer.md5(p.get("FacServiceId") + "|" + seq + "|" + amount)).toString();
	}
}
