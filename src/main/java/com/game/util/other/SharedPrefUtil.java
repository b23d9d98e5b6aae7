package com.game.util.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.sdk.pojo.Token;

/** Keeps the passport login Token across runs. */
public class SharedPrefUtil {

	private static final String FILE = "user_token";

	/** The stored token; before any login (or after clearUserToken) an empty Token. */
	public static Token getUserToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		// expiry is stored as already converted, so it goes through the constructor
		return new Token(sp.getString("token", ""), sp.getString("expiry", ""),
				sp.getString("userId", ""), sp.getString("firstLogin", ""));
	}

	public static void setUserToken(Context context, Token token) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
				.putString("token", token.getToken())
				.putString("expiry", token.getExpiry())
				.putString("userId", token.getUserId())
				.putString("firstLogin", token.getFirstLogin())
				.commit();
	}

	public static void clearUserToken(Context context) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
