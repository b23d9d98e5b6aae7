package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.talsaren.android.TalsaRen;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpAuthorizationObject;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpRequest;

/**
 * The login center's Google button starts this activity: it opens Google's consent page in the
 * sign-in web dialog and passes the outcome to the login center's listener, then finishes.
 */
public class TalsaRenLemonBtnGoogle extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TalsaRen.ILemonLoginCenterListener listener = new TalsaRen.ILemonLoginCenterListener() {
			@Override
			public void onComplete(String login_type, int code, String result, String token) {
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
				TalsaRenLemonLoginCenters.ilemonLoginCenterListener.onComplete(login_type, code, result, token);
			}
		};
		new TalsaRenLemonGoogleHttpAuthorizationObject(this, TalsaRenLemonGoogleHttpRequest.requestForCode(this, listener), listener).show();
	}

	/** Signs the web sign-in out: its cookies are dropped, so the next sign-in asks again. */
	public static void signOut() {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
