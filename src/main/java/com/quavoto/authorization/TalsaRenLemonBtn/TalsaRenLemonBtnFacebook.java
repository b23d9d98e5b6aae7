package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.quavoto.authorization.TalsaRenLemonFaceBookHttpAuthorizationObject;

/** The login center's Facebook button: opens the Facebook sign-in web dialog. */
public class TalsaRenLemonBtnFacebook {

	public static void TalsaRenLemonbtnfacebook(Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		new TalsaRenLemonFaceBookHttpAuthorizationObject((Activity) context, lemonloginCenterListener).show();
	}
}
