/* Stand-in for Google Play Games' Achievements API (implemented by Games.Achievements). */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
	Intent getAchievementsIntent(GoogleApiClient client);

	void increment(GoogleApiClient client, String id, int numSteps);

	void unlock(GoogleApiClient client, String id);
}
