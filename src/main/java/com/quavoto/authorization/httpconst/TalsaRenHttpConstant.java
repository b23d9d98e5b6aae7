package com.quavoto.authorization.httpconst;

/**
 * The Facebook and Google OAuth endpoints the sign-in dialogs use. The sdk.server setting, when
 * set before this class is first used, replaces scheme://host:port; the paths stay.
 */
public class TalsaRenHttpConstant {

	private static String host(String defaultHost) {
		return System.getProperty("sdk.server", defaultHost);
	}

	/** Facebook's login dialog; the encoded parameters follow. */
	public static String fb_Token = host("https://www.facebook.example") + "/dialog/oauth?";
	/** Exchanges the dialog's code for an access token; the encoded parameters follow. */
	public static String fb_ACCESS_TOKEN = host("https://graph.facebook.example") + "/oauth/access_token?";
	/** The signed-in Facebook user (id, name). */
	public static String fb_user = host("https://graph.facebook.example") + "/me";

	/** The Google scopes asked for (openid: the token answer carries an id_token). */
	public static String googleScope = "openid profile";
	/** Google's consent page; "?" and the encoded parameters follow. */
	public static String requestForTokenUrl = host("https://accounts.google.example") + "/o/oauth2/auth";
	/** Exchanges Google's code for an access token (form POST). */
	public static String requestForAccessToken = host("https://accounts.google.example") + "/o/oauth2/token";
	/** The signed-in Google user (id, name). */
	public static String requestForUserInfo = host("https://www.googleapis.example") + "/oauth2/v1/userinfo";
}
