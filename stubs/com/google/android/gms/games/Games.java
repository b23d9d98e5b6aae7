/*
 * Stand-in for Google Play Games' Games entry point: keeps, per signed-in account, the submitted
 * leaderboard scores (the best one counts, as on the real service) and the unlocked and
 * incremented achievements, and hands them to the screens' intents and the score results. Every
 * call needs a connected client, as the real API does.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	/** Best score by "account/leaderboardId". */
	public static final Map<String, Long> SCORES = new ConcurrentHashMap<String, Long>();
	/** Steps by "account/achievementId"; an unlocked achievement is kept with -1. */
	public static final Map<String, Integer> ACHIEVEMENTS = new ConcurrentHashMap<String, Integer>();

	private static String account(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return client.getAccount() + "/";
	}

	public static final Leaderboards Leaderboards = new Leaderboards() {

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Long score = SCORES.get(account(client) + leaderboardId);
			Intent intent = new Intent(ACTION_VIEW_LEADERBOARD);
			intent.putExtra("leaderboardId", leaderboardId);
			intent.putExtra("account", client.getAccount());
			if (score != null) {
				intent.putExtra("score", score.longValue());
			}
			return intent;
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			String key = account(client) + leaderboardId;
			Long old = SCORES.get(key);
			// Only a higher score replaces the kept one, so every leaderboard here is
			// higher-is-better; the real service also has leaderboards where a lower score is
			// better.
			if (old == null || score > old) {
				SCORES.put(key, score);
			}
		}

		public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
				String leaderboardId, int span, int leaderboardCollection) {
			final Long score = SCORES.get(account(client) + leaderboardId);
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
				public LeaderboardScore getScore() {
					if (score == null) {
						return null;
					}
					return new LeaderboardScore() {
						public long getRawScore() {
							return score;
						}

						public String getDisplayScore() {
							return String.valueOf(score);
						}
					};
				}
			});
		}
	};

	public static final Achievements Achievements = new Achievements() {

		public Intent getAchievementsIntent(GoogleApiClient client) {
			String prefix = account(client);
			ArrayList<String> unlocked = new ArrayList<String>();
			Bundle steps = new Bundle();
			for (Map.Entry<String, Integer> e : ACHIEVEMENTS.entrySet()) {
				if (e.getKey().startsWith(prefix)) {
					String id = e.getKey().substring(prefix.length());
					if (e.getValue() < 0) {
						unlocked.add(id);
					} else {
						steps.putInt(id, e.getValue());
					}
				}
			}
			Intent intent = new Intent(ACTION_VIEW_ACHIEVEMENTS);
			intent.putExtra("account", client.getAccount());
			intent.putStringArrayListExtra("unlocked", unlocked);
			intent.putExtra("steps", steps);
			return intent;
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			String key = account(client) + id;
			Integer old = ACHIEVEMENTS.get(key);
			// Steps grow without limit and never become an unlock, and increments after an unlock
			// are dropped. On the real service, an incremental achievement unlocks once its total
			// steps are reached.
			if (old == null || old >= 0) {
				ACHIEVEMENTS.put(key, (old == null ? 0 : old) + numSteps);
			}
		}

		public void unlock(GoogleApiClient client, String id) {
			ACHIEVEMENTS.put(account(client) + id, -1);
		}
	};
}
