/* Part of the game-server stand-in (see GameServer): account deletion and the Naver cafe home page. */
package standin.server;

import java.util.Iterator;
import java.util.Map;

public class CenterRoutes {

	static void register() {
		// TalsaRenDelete: username (the shown nick), userId, mob_id, gameCode,
		// sign = md5(mob_id + gameCode + KEY); the user with that id is deleted and its tokens dropped.
		GameServer.route("/sdk/user/delete", (path, p) -> {
			String sign = GameServer.md5(p.get("mob_id") + p.get("gameCode") + LoginRoutes.GAME_KEY);
			if (!sign.equals(p.get("sign"))) {
				return reply(2, "sign error");
			}
			String userId = p.get("userId");
			String username = p.get("username");
			if (username == null || username.isEmpty()) {
				return reply(3, "username is missing");
			}
			for (Iterator<Map.Entry<String, Map<String, String>>> it = GameServer.ACCOUNTS.entrySet().iterator(); it.hasNext();) {
				Map<String, String> account = it.next().getValue();
				if (userId != null && userId.equals(account.get("uid"))) {
					it.remove();
					GameServer.TOKENS.values().removeIf(userId::equals);
					LoginRoutes.SIGNS.values().removeIf(userId::equals);
					return reply(0, "deleted");
				}
			}
			return reply(1, "user not found");
		});
		// The Naver cafe home page (TalsaRen.WEB_HOME_URL).
		GameServer.route("/sdk/cafe/home", (path, p) ->
				"<html><head><title>Cafe home</title></head><body><h1>Cafe home</h1></body></html>");
	}

	private static String reply(int code, String message) {
		return "{\"code\":" + code + ",\"message\":" + org.json.JSONObject.quote(message) + "}";
	}
}
