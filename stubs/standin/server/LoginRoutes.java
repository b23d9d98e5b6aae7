/*
 * Part of the game-server stand-in (see GameServer): the account endpoints.
 *
 * Accounts (GameServer.ACCOUNTS) are keyed by email for email accounts (also a guest bound to an
 * email), "guest:<mob_id>", "facebook:<id>", "google:<id>" and "device:<u1>" (passport quicklog).
 * - SDK server (TalsaRen.asyncRequest, plain or ticket form): /sdk/user/login, regist, fregist
 *   (guest by mob_id, or Facebook/Google by expand_mark + the access token issued below; sign
 *   md5(mob_id + game_code + GAME_KEY) checked), bind, changepwd (raw JSON).
 *   An SDK login answers data {user_id, sign[, need_bind, user_name]}; "sign" is the SDK session:
 *   md5("sdk:" + uid + ":" + counter), kept in SIGNS (sign -> uid).
 * - Facebook and Google sign-in (TalsaRenHttpConstant): the consent pages show the redirect link
 *   with a code they record; the code exchange takes each recorded code once, checks the app's
 *   id/secret (StartRoutes) and names the user after the code
 *   (id = md5(provider + code) prefix); access tokens are kept in OAUTH (token -> {id, name}).
 * - Passport (NetTool, /service/sdk/...) and /payment/notify: each request's oauth_signature is
 *   recomputed as NetTool computes it (secret PASSPORT_SECRET, the same values as assets/
 *   init.properties) and a mismatch is refused.
 *   Passport tokens (bridging, quicklog, auth, register) are md5("passport:" + uid + ":" + counter),
 *   32 lowercase hex characters, kept in GameServer.TOKENS as token -> uid (the SDK user_id for
 *   bridging). Answers are {code, message, data}; data {t: token, l: expiry (epoch seconds),
 *   id: uid, n: "1" on a user's first passport login else "0"}.
 */
package standin.server;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class LoginRoutes {

	/** The values of assets/init.properties. */
	public static final String APP_ID = "1021010";
	public static final String PASSPORT_KEY = "bsgg-passport-key";
	public static final String PASSPORT_SECRET = "bsgg-passport-secret-7f3a";
	public static final String PAY_KEY = "bsgg-pay-key";
	public static final String PAY_SECRET = "bsgg-pay-secret-51c2";
	/** The game's key in the guest sign; the SDK never sets TalsaRen.KEY, so it is empty. */
	public static String GAME_KEY = "";
	/** Seconds a passport token lives. */
	public static int TOKEN_LIFE = 7200;

	/** SDK sessions: sign -> uid. */
	public static final Map<String, String> SIGNS = new ConcurrentHashMap<>();
	/** Sign-in access tokens: token -> {id, name, provider}. */
	public static final Map<String, Map<String, String>> OAUTH = new ConcurrentHashMap<>();
	/** Sign-in codes the consent pages issued and no exchange has used yet: code -> client_id. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<>();
	/** Users who have had a passport token. */
	private static final Set<String> PASSPORT_USERS = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger NEXT_UID = new AtomicInteger(100001);
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	static void register() {
		GameServer.route("/sdk/user/login", (path, raw) -> login(raw));
		GameServer.route("/sdk/user/regist", (path, raw) -> regist(raw));
		GameServer.route("/sdk/user/fregist", (path, raw) -> fregist(raw));
		GameServer.route("/sdk/user/bind", (path, raw) -> bind(raw));
		GameServer.route("/sdk/user/changepwd", (path, raw) -> changePwd(raw));
		GameServer.route("/dialog/oauth", (path, p) -> consent(p, "client_id"));
		GameServer.route("/oauth/access_token", (path, p) -> exchange("facebook", p, StartRoutes.FB_APP_ID,
				StartRoutes.FB_APP_SECRET, StartRoutes.FB_CALLBACK_URL));
		GameServer.route("/me", (path, p) -> user(p));
		GameServer.route("/o/oauth2/auth", (path, p) -> consent(p, "client_id"));
		GameServer.route("/o/oauth2/token", (path, p) -> exchange("google", p, StartRoutes.GOOGLE_CLIENT_ID,
				StartRoutes.GOOGLE_API_KEY, p.get("redirect_uri")));
		GameServer.route("/oauth2/v1/userinfo", (path, p) -> user(p));
		GameServer.route("/service/sdk/bridging/", LoginRoutes::bridging);
		GameServer.route("/service/sdk/quicklog/", LoginRoutes::quicklog);
		GameServer.route("/service/sdk/auth/", LoginRoutes::auth);
		GameServer.route("/service/sdk/register/", LoginRoutes::passportRegister);
		GameServer.route("/service/sdk/bindplatment", LoginRoutes::bindplatment);
		GameServer.route("/payment/notify", LoginRoutes::notifyPayment);
	}

	// ---- SDK server -------------------------------------------------------------------------

	private static String session(Map<String, String> raw, Map<String, String> account, String message,
			boolean guestInfo) throws Exception {
		String sign = GameServer.md5("sdk:" + account.get("uid") + ":" + COUNTER.incrementAndGet());
		SIGNS.put(sign, account.get("uid"));
		JSONObject data = new JSONObject().put("user_id", account.get("uid")).put("sign", sign)
				.put("user_name", account.get("name"));
		if (guestInfo) {
			data.put("need_bind", "guest".equals(account.get("type")) ? "1" : "0");
		}
		return GameServer.sdkReply(raw, 0, message, data.toString());
	}

	private static synchronized Map<String, String> newAccount(String key, String name, String pwd, String type,
			String nick) throws Exception {
		Map<String, String> a = new ConcurrentHashMap<>();
		a.put("uid", String.valueOf(NEXT_UID.getAndIncrement()));
		a.put("name", name);
		a.put("pwd", pwd);
		a.put("type", type);
		a.put("nick", nick);
		GameServer.ACCOUNTS.put(key, a);
		return a;
	}

	private static String login(Map<String, String> raw) throws Exception {
		Map<String, String> p = GameServer.sdkParams(raw);
		Map<String, String> a = GameServer.ACCOUNTS.get(String.valueOf(p.get("username")));
		if (a == null || !"lemon".equals(a.get("type"))) {
			return GameServer.sdkReply(raw, 1001, "This account does not exist.", "");
		}
		if (!a.get("pwd").equals(p.get("password"))) {
			return GameServer.sdkReply(raw, 1002, "The password is wrong.", "");
		}
		return session(raw, a, "Login succeeded.", false);
	}

	private static synchronized String regist(Map<String, String> raw) throws Exception {
		Map<String, String> p = GameServer.sdkParams(raw);
		String name = p.get("username");
		String pwd = p.get("password");
		if (name == null || !EMAIL.matcher(name).matches() || pwd == null || pwd.isEmpty()) {
			return GameServer.sdkReply(raw, 1003, "An email and a password are needed.", "");
		}
		if (GameServer.ACCOUNTS.containsKey(name)) {
			return GameServer.sdkReply(raw, 1004, "This account already exists.", "");
		}
		return session(raw, newAccount(name, name, pwd, "lemon", name), "Registration succeeded.", false);
	}

	private static synchronized String fregist(Map<String, String> raw) throws Exception {
		Map<String, String> p = GameServer.sdkParams(raw);
		String mobId = p.get("mob_id");
		if (mobId == null || mobId.isEmpty()
				|| !GameServer.md5(mobId + p.get("game_code") + GAME_KEY).equals(p.get("sign"))) {
			return GameServer.sdkReply(raw, 1005, "The sign is wrong.", "");
		}
		String mark = p.get("expand_mark");
		if (mark == null || mark.isEmpty()) {
			Map<String, String> a = GameServer.ACCOUNTS.get("guest:" + mobId);
			if (a == null) {
				a = newAccount("guest:" + mobId, "guest:" + mobId, "", "guest", "");
			}
			return session(raw, a, "Guest login succeeded.", true);
		}
		String provider = mark.startsWith("google") ? "google" : mark;
		Map<String, String> user = OAUTH.get(String.valueOf(p.get("access_token")));
		if (user == null || !provider.equals(user.get("provider")) || !mobId.equals(user.get("id"))) {
			return GameServer.sdkReply(raw, 1006, "The access token is not valid.", "");
		}
		Map<String, String> a = GameServer.ACCOUNTS.get(provider + ":" + mobId);
		if (a == null) {
			a = newAccount(provider + ":" + mobId, provider + ":" + mobId, "", provider, user.get("name"));
		}
		return session(raw, a, "Login succeeded.", true);
	}

	private static synchronized String bind(Map<String, String> raw) throws Exception {
		Map<String, String> p = GameServer.sdkParams(raw);
		Map<String, String> guest = GameServer.ACCOUNTS.get("guest:" + p.get("mob_id"));
		String name = p.get("username");
		if (guest == null || !guest.get("uid").equals(SIGNS.get(String.valueOf(p.get("sign"))))) {
			return GameServer.sdkReply(raw, 1007, "Log in as a guest first.", "");
		}
		if (!"guest".equals(guest.get("type"))) {
			return GameServer.sdkReply(raw, 1008, "This guest is already bound.", "");
		}
		if (name == null || !EMAIL.matcher(name).matches() || p.get("password") == null
				|| p.get("password").isEmpty()) {
			return GameServer.sdkReply(raw, 1003, "An email and a password are needed.", "");
		}
		if (GameServer.ACCOUNTS.containsKey(name)) {
			return GameServer.sdkReply(raw, 1004, "This account already exists.", "");
		}
		guest.put("name", name);
		guest.put("nick", name);
		guest.put("pwd", p.get("password"));
		guest.put("type", "lemon");
		GameServer.ACCOUNTS.put(name, guest);
		return session(raw, guest, "Binding succeeded.", false);
	}

	private static synchronized String changePwd(Map<String, String> p) throws Exception {
		Map<String, String> a = GameServer.ACCOUNTS.get(String.valueOf(p.get("username")));
		int code;
		String message;
		if (a == null || !"lemon".equals(a.get("type"))) {
			code = 1001;
			message = "This account does not exist.";
		} else if (!a.get("uid").equals(SIGNS.get(String.valueOf(p.get("sign"))))) {
			code = 1009;
			message = "Log in first.";
		} else if (!a.get("pwd").equals(p.get("oldpwd"))) {
			code = 1002;
			message = "The password is wrong.";
		} else if (p.get("password") == null || p.get("password").isEmpty()) {
			code = 1003;
			message = "A new password is needed.";
		} else {
			a.put("pwd", p.get("password"));
			code = 0;
			message = "The password was changed.";
		}
		return new JSONObject().put("code", String.valueOf(code)).put("message", message).toString();
	}

	// ---- Facebook / Google sign-in --------------------------------------------------------------

	/** The consent page: a link to the redirect URL with a code, as the browser would follow. */
	private static String consent(Map<String, String> p, String idKey) throws Exception {
		String code = GameServer.md5(p.get(idKey) + ":" + COUNTER.incrementAndGet()).substring(0, 16);
		CODES.put(code, String.valueOf(p.get(idKey)));
		String to = p.get("redirect_uri") + "?code=" + code
				+ (p.get("state") == null ? "" : "&state=" + p.get("state"));
		return "<html><body><a href=\"" + to + "\">" + to + "</a></body></html>";
	}

	/**
	 * Exchanges a code the consent page issued for this app, once; the user is named after the
	 * code. null (404) for any other code or a wrong app.
	 */
	private static String exchange(String provider, Map<String, String> p, String clientId, String secret,
			String redirect) throws Exception {
		String code = p.get("code");
		if (code == null || !clientId.equals(CODES.remove(code)) || !clientId.equals(p.get("client_id"))
				|| !secret.equals(p.get("client_secret")) || redirect == null
				|| !redirect.equals(p.get("redirect_uri"))) {
			return null;
		}
		String id = GameServer.md5(provider + ":" + code).substring(0, 12);
		Map<String, String> user = new ConcurrentHashMap<>();
		user.put("id", id);
		user.put("name", provider + " user " + code);
		user.put("provider", provider);
		String token = provider + "-" + GameServer.md5(code + ":" + COUNTER.incrementAndGet());
		OAUTH.put(token, user);
		return new JSONObject().put("access_token", token).put("token_type", "bearer")
				.put("expires_in", "3600").put("id_token", GameServer.md5("id:" + token)).toString();
	}

	private static String user(Map<String, String> p) throws Exception {
		Map<String, String> user = OAUTH.get(String.valueOf(p.get("access_token")));
		return user == null ? null : new JSONObject().put("id", user.get("id")).put("name", user.get("name")).toString();
	}

	// ---- passport (NetTool) ---------------------------------------------------------------------

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * True when params carry the oauth_signature NetTool computes for path with secret: md5 of
	 * enc(secret)&POST&enc(url)&enc(sorted k=v, values as the form carried them), with NetTool's
	 * replacements.
	 */
	public static boolean signed(String path, Map<String, String> params, String secret) {
		String url = System.getProperty("sdk.server") + path;
		StringBuilder sorted = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
			if (!e.getKey().equals("oauth_signature")) {
				sorted.append(sorted.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		String base = enc(secret) + "&POST&" + enc(url) + "&" + enc(sorted.toString());
		base = base.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		return GameServer.md5(base).equals(params.get("oauth_signature"));
	}

	private static String reply(int code, String message, JSONObject data) throws Exception {
		return new JSONObject().put("code", code).put("message", message)
				.put("data", data == null ? new JSONObject() : data).toString();
	}

	/** Checks the signature, the consumer key and the app; null when they hold. */
	private static String refused(String path, Map<String, String> p) throws Exception {
		if (!signed(path, p, PASSPORT_SECRET)) {
			return reply(2001, "Signature error.", null);
		}
		if (!PASSPORT_KEY.equals(p.get("oauth_consumer_key")) || (p.containsKey("pj") && !APP_ID.equals(p.get("pj")))) {
			return reply(2002, "Unknown application.", null);
		}
		return null;
	}

	private static String passportToken(String uid, String message) throws Exception {
		String token = GameServer.md5("passport:" + uid + ":" + COUNTER.incrementAndGet());
		GameServer.TOKENS.put(token, uid);
		boolean first = PASSPORT_USERS.add(uid);
		return reply(0, message, new JSONObject().put("t", token)
				.put("l", String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_LIFE)).put("id", uid)
				.put("n", first ? "1" : "0"));
	}

	/** After an SDK login: userid and token (the SDK's sign) must belong together. */
	private static String bridging(String path, Map<String, String> p) throws Exception {
		String no = refused(path, p);
		if (no != null) {
			return no;
		}
		String uid = p.get("userid");
		if (uid == null || !uid.equals(SIGNS.get(String.valueOf(p.get("token"))))) {
			return reply(2003, "The SDK login is not valid.", null);
		}
		return passportToken(uid, "Login succeeded.");
	}

	/** Quick login by device (u1): the device's passport guest. */
	private static String quicklog(String path, Map<String, String> p) throws Exception {
		String no = refused(path, p);
		if (no != null) {
			return no;
		}
		String u1 = p.get("u1");
		if (u1 == null || u1.isEmpty()) {
			return reply(2004, "No device.", null);
		}
		Map<String, String> a = GameServer.ACCOUNTS.get("device:" + u1);
		if (a == null) {
			a = newAccount("device:" + u1, "device:" + u1, "", "device", "");
		}
		return passportToken(a.get("uid"), "Login succeeded.");
	}

	/** Login with username and password. */
	private static String auth(String path, Map<String, String> p) throws Exception {
		String no = refused(path, p);
		if (no != null) {
			return no;
		}
		Map<String, String> a = GameServer.ACCOUNTS.get(String.valueOf(p.get("username")));
		if (a == null || !"lemon".equals(a.get("type"))) {
			return reply(1001, "This account does not exist.", null);
		}
		if (!a.get("pwd").equals(p.get("password"))) {
			return reply(1002, "The password is wrong.", null);
		}
		return passportToken(a.get("uid"), "Login succeeded.");
	}

	/** Registers username and password, logged in at once. */
	private static synchronized String passportRegister(String path, Map<String, String> p) throws Exception {
		String no = refused(path, p);
		if (no != null) {
			return no;
		}
		String name = p.get("username");
		String pwd = p.get("password");
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
			return reply(1003, "A name and a password are needed.", null);
		}
		if (GameServer.ACCOUNTS.containsKey(name)) {
			return reply(1004, "This account already exists.", null);
		}
		return passportToken(newAccount(name, name, pwd, "lemon", name).get("uid"), "Registration succeeded.");
	}

	/** Binds the platform (pm) and device (u1) to the user of a passport token. */
	private static String bindplatment(String path, Map<String, String> p) throws Exception {
		String no = refused(path, p);
		if (no != null) {
			return no;
		}
		String uid = GameServer.TOKENS.get(String.valueOf(p.get("token")));
		if (uid == null) {
			return reply(2005, "The token is not valid.", null);
		}
		for (Map<String, String> a : GameServer.ACCOUNTS.values()) {
			if (uid.equals(a.get("uid"))) {
				a.put("platform:" + p.get("pm"), String.valueOf(p.get("u1")));
			}
		}
		return reply(0, "Binding succeeded.", new JSONObject().put("id", uid).put("pm", p.get("pm")));
	}

	/** A payment notice for an order (order_sn) of a known user's token. */
	private static String notifyPayment(String path, Map<String, String> p) throws Exception {
		String no = refused(path, p);
		if (no != null) {
			return no;
		}
		Map<String, String> order = GameServer.ORDERS.get(String.valueOf(p.get("order_sn")));
		if (order == null) {
			return reply(2006, "Unknown order.", null);
		}
		order.put("notified", "1");
		return reply(0, "Notified.", new JSONObject().put("order_sn", p.get("order_sn")));
	}
}
