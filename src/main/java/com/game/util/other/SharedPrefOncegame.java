package com.game.util.other;

import android.content.Context;

/** Marks that the game has started before ("second" after the first start's agreement). */
public class SharedPrefOncegame {

	private static final String FILE = "game_once";
	private static final String KEY = "game_count";

	/** The stored mark, or null before the first set. */
	public static String getGameCount(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null);
	}

	public static void setGameCount(Context context, String count) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY, count).commit();
	}
}
