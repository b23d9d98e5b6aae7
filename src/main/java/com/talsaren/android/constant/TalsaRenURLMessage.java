/*
 * Sets all eighteen endpoint statics on TalsaRen from one base on each call. The first host is
 * used only for exactly "ko-kr", and any other language, null included, takes the second. The
 * sdk.server property replaces the host when it is set, and debug uses /sdktest instead of /sdk,
 * so debug false with sdk.server S gives S/sdk/user/login.
 */
package com.talsaren.android.constant;

import com.talsaren.android.TalsaRen;

public class TalsaRenURLMessage {

	public static void getUrlMessage(String language, boolean debug) {
		String host = "ko-kr".equals(language) ? "http://kr.p1.gamesdk.example"
				: "http://us.p1.gamesdk.example";
		String base = System.getProperty("sdk.server", host)
				+ (debug ? "/sdktest" : "/sdk");
		TalsaRen.API_LOGIN_URL = base + "/user/login";
		TalsaRen.API_REGIST_URL = base + "/user/regist";
		TalsaRen.API_FREGIST_URL = base + "/user/fregist";
		TalsaRen.BIND_ACCOUNT = base + "/user/bind";
		TalsaRen.CHANGE_PWD = base + "/user/changepwd";
		TalsaRen.DELETE_USERNAME = base + "/user/delete";
		TalsaRen.UserAgree = base + "/config/useragree";
		TalsaRen.ADS_CONFIGURATION = base + "/config/ads";
		TalsaRen.REQUEST_NOTICE_MSG = base + "/config/notice";
		TalsaRen.PAY_MARK = base + "/pay/mark";
		TalsaRen.GOOGLEPLAYV3_CALLBACK_URL = base + "/pay/googleplayv3";
		TalsaRen.Google_Verify = base + "/pay/googleverify";
		TalsaRen.Tstore_CALLBACK_URL = base + "/pay/tstore";
		TalsaRen.Tstore_CHECK_URL = base + "/pay/tstorecheck";
		TalsaRen.Nstore_CALLBACK_URL = base + "/pay/nstore";
		TalsaRen.Nstore_CHECK_URL = base + "/pay/nstorecheck";
		TalsaRen.PURCHASE_LOG_FILE = base + "/pay/logfile";
		TalsaRen.WEB_HOME_URL = base + "/cafe/home";
	}
}
