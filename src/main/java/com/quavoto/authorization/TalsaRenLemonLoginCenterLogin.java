/*
 * Shows the email login popup over the calling activity. It inflates the layout by resource name,
 * finds the email and password fields and gives them to the login button's listener. The window
 * goes into a static field, which the login response listener reads when a login succeeds.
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

/** The email login screen: email, password, a login button and a close. */
public class TalsaRenLemonLoginCenterLogin {
	public static PopupWindow popup;

	public static void lemonLoginCenterLogin(final Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		View root = LayoutInflater.from(context).inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_login"), null);
		// Focusable, so the email and password fields can take keyboard input.
		popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		EditText edtAccount = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_login_account"));
		EditText edtPassword = (EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_login_pwd"));
		root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_login_btn")).setOnClickListener(
				new TalsaRenLemonLoginClickListener(edtAccount, edtPassword, context, lemonloginCenterListener));
		// A final local copy, so the close button dismisses the window made by this call even if a
		// later call replaces the static field.
		final PopupWindow window = popup;
		root.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_login_close")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// The context must be an Activity, or this cast throws ClassCastException.
		popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
