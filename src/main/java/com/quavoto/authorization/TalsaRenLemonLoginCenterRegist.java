/*
 * Shows the email registration popup over the calling activity, like the login popup but with a
 * repeated password field. The window is kept in a static field and also handed to the register
 * button's listener, along with the three fields and the login center's listener.
 */
package com.quavoto.authorization;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;

/** The email registration screen: email, password, repeated password, a register button and a close. */
public class TalsaRenLemonLoginCenterRegist {
	public static PopupWindow popup_regist;

	public static void lemonLoginCenterRegist(final Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		View root = LayoutInflater.from(context).inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_regist"), null);
		// Focusable, so the three text fields can take keyboard input.
		popup_regist = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		EditText edtAccount = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_regist_account"));
		EditText edtPassword = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_regist_pwd"));
		EditText edtRePassword = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_regist_repwd"));
		root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_regist_btn")).setOnClickListener(
				new RegistClickListener(edtAccount, edtPassword, edtRePassword, context, popup_regist, lemonloginCenterListener));
		// A final local copy, so the close button dismisses the window made by this call even if a
		// later call replaces popup_regist.
		final PopupWindow window = popup_regist;
		root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_regist_close")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// The context must be an Activity, or this cast throws ClassCastException.
		popup_regist.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
