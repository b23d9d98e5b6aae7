/*
 * Returns the login screens' texts in the SDK's current language. Each public method names one
 * resource key and an English fallback. A shared helper picks a resource prefix from
 * TalsaRen.LANG, looks the resource up by name at run time, and falls back to the English text
 * when the language or the resource is absent.
 */
package com.quavoto.util;

import android.content.Context;

import com.talsaren.android.TalsaRen;

/**
 * The login screens' messages in the SDK's language (TalsaRen.LANG): "ko-kr" and "us" read the
 * string resources ko_kr_lm_* and us_lm_*, any other language gets the English text.
 */
public class TalsaRenLemonLanguageManage {

	/**
	 * Example: with LANG "ko-kr" and key "close_page", it looks up the string resource
	 * ko_kr_lm_close_page in the app's package. getIdentifier returns 0 when that resource is
	 * absent, and then the English text is returned. A null or other LANG skips the lookup
	 * entirely, because equals on the literal is false.
	 */
	private static String text(Context context, String key, String english) {
		String prefix;
		if ("ko-kr".equals(TalsaRen.LANG)) {
			prefix = "ko_kr_lm_";
		} else if ("us".equals(TalsaRen.LANG)) {
			prefix = "us_lm_";
		} else {
			return english;
		}
		int id = context.getResources().getIdentifier(prefix + key, "string", context.getPackageName());
		return id == 0 ? english : context.getString(id);
	}

	/**
	 * Adding a message needs a new key here plus matching ko_kr_lm_ and us_lm_ string resources,
	 * or only the English text ever appears.
	 */
	public static String TalsaRenLanguageManageAccountIsNull(Context context) {
		return text(context, "account_is_null", "Please enter your account and password.");
	}

	public static String TalsaRenLanguageManageAccountIsNotEmail(Context context) {
		return text(context, "account_is_not_email", "Please enter a valid email address.");
	}

	public static String TalsaRenLanguageManageAccountPwdIsNotSame(Context context) {
		return text(context, "account_pwd_is_not_same", "The two passwords do not match.");
	}

	public static String TalsaRenLanguageManageNetWorkIsError(Context context) {
		return text(context, "network_is_error", "Network unavailable. Please check your connection.");
	}

	/**
	 * This and the next two texts build the Google sign-in dialog's back-key confirmation.
	 */
	public static String TalsaRenLanguageManageClosePage(Context context) {
		return text(context, "close_page", "Close this page?");
	}

	public static String TalsaRenLanguageManageClosePageOK(Context context) {
		return text(context, "close_page_ok", "OK");
	}

	public static String TalsaRenLanguageManageClosePageCancel(Context context) {
		return text(context, "close_page_cancel", "Cancel");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountNotice(Context context) {
		return text(context, "version_update_account_notice", "Account notice");
	}

	public static String TalsaRenLanguageManageVersionUpdateFBAccountNotice(Context context) {
		return text(context, "version_update_fb_account_notice",
				"After the update, your Facebook account has to log in again. Log in with Facebook now?");
	}

	public static String TalsaRenLanguageManageVersionUpdateSinaAccountNotice(Context context) {
		return text(context, "version_update_sina_account_notice",
				"Sina Weibo accounts are no longer supported. Please log in with another account.");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountOK(Context context) {
		return text(context, "version_update_account_ok", "OK");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountCancel(Context context) {
		return text(context, "version_update_account_cancel", "Cancel");
	}

	public static String TalsaRenLanguageManageGetProductFail(Context context) {
		return text(context, "get_product_fail", "The purchase failed. Please try again.");
	}
}
