/* Part of the game-server stand-in (see GameServer): the SDK server's start-up endpoints, i.e. the
 * user-agreement texts, the SDK configuration and the game notice. The values below are this
 * server's own settings for the one game it knows. */
package standin.server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StartRoutes {

	/** The game this server serves (LemonCallback's game id). */
	public static String GAME_ID = "1021010";
	public static String GOOGLE_PLAY_KEY = standin.billing.Store.GOOGLE.publicKey();
	public static String FB_APP_ID = "407816352";
	public static String FB_APP_SECRET = "b1946ac92492d2347c6235b4d2611184";
	public static String FB_CALLBACK_URL = "https://www.facebook.com/connect/login_success.html";
	public static String GOOGLE_CLIENT_ID = "1021010-sdk.apps.googleusercontent.com";
	public static String GOOGLE_API_KEY = "g-9f3c2a7e51d4";
	/** 1 makes the SDK send its later requests in the signed ticket form. */
	public static int RSA = 0;
	/** The Korean stores' keys, given to ko-kr clients only. */
	public static String NSTORE_PUBLIC_KEY = standin.billing.Store.NAVER.publicKey();
	public static String TSTORE_APP_ID = "OA00712345";
	/** "0": the development environment; anything else: release. */
	public static String TSTORE_ENVIRONMENT = "0";
	public static String KOKR_SAME_USER = "로그인되었습니다.";
	public static String US_SAME_USER = "You are logged in.";
	public static int SAME_USER_TIME = 3000;

	/** Agreement texts by language: title, content pairs, sent as a1, a2, ... */
	public static final Map<String, String[][]> AGREEMENTS = new HashMap<>();
	/** The notice by language: {title, content}; a language without one gets no notice. */
	public static final Map<String, String[]> NOTICES = new HashMap<>();
	/** The game's ko-kr notice, held from the start. */
	public static final String[] NOTICE = { "점검 안내", "오늘 02:00-04:00 서버 점검이 있습니다." };

	static {
		NOTICES.put("ko-kr", NOTICE);
		AGREEMENTS.put("ko-kr", new String[][] {
				{"서비스 이용약관", "<h3>서비스 이용약관</h3><p>본 약관은 게임 서비스의 이용 조건을 정합니다.</p>"},
				{"개인정보 수집 및 이용 안내", "<h3>개인정보 수집 및 이용</h3><p>계정 식별을 위해 기기 정보를 수집합니다.</p>"},
				{"개인정보 처리 위탁 안내", "<h3>개인정보 처리 위탁</h3><p>결제 처리를 위해 정보를 위탁합니다.</p>"}});
		AGREEMENTS.put("us", new String[][] {
				{"Terms of Service", "<h3>Terms of Service</h3><p>These terms govern your use of the game.</p>"},
				{"Privacy Policy", "<h3>Privacy Policy</h3><p>We collect device data to identify your account.</p>"}});
	}

	static void register() {
		GameServer.route("/sdk/config/useragree", (path, raw) -> {
			JSONObject answer = new JSONObject();
			String[][] texts = AGREEMENTS.get(raw.get("lang"));
			if (GAME_ID.equals(raw.get("gameId")) && texts != null) {
				for (int i = 0; i < texts.length; i++) {
					answer.put("a" + (i + 1), new JSONObject().put("title", texts[i][0]).put("content", texts[i][1]));
				}
			}
			return answer.toString();
		});
		GameServer.route("/sdk/config/ads", (path, raw) -> {
			Map<String, String> p = GameServer.sdkParams(raw);
			if (!GAME_ID.equals(p.get("gameId"))) {
				return GameServer.sdkReply(raw, 1, "unknown game", "");
			}
			boolean kr = "ko-kr".equals(p.get("lang"));
			JSONObject config = new JSONObject()
					.put("google_play_key", GOOGLE_PLAY_KEY)
					.put("fb_app_id", FB_APP_ID)
					.put("fb_app_secret", FB_APP_SECRET)
					.put("fb_callback_url", FB_CALLBACK_URL)
					.put("fb_ad_id", FB_APP_ID)
					.put("google_client_id", GOOGLE_CLIENT_ID)
					.put("google_api_key", GOOGLE_API_KEY)
					.put("rsa", RSA)
					.put("nstore_public_key", kr ? NSTORE_PUBLIC_KEY : "")
					.put("tstore_app_id", kr ? TSTORE_APP_ID : "")
					.put("tstore_environment", kr ? TSTORE_ENVIRONMENT : "")
					.put("kokr_same_user", KOKR_SAME_USER)
					.put("us_same_user", US_SAME_USER)
					.put("same_user_time", SAME_USER_TIME);
			return GameServer.sdkReply(raw, 0, "success", config.toString());
		});
		GameServer.route("/sdk/config/notice", (path, raw) -> {
			Map<String, String> p = GameServer.sdkParams(raw);
			String[] notice = NOTICES.get(p.get("lang"));
			if (!GAME_ID.equals(p.get("gameId")) || notice == null) {
				return GameServer.sdkReply(raw, 0, "no notice", "");
			}
			return GameServer.sdkReply(raw, 0, "success",
					new JSONObject().put("title", notice[0]).put("content", notice[1]).toString());
		});
	}
}
