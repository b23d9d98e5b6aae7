/*
 * Handles the server's answer to an email login request. Each callback first stops the shared
 * progress dialog and then reports to the login center's listener with type "login". An answer
 * passes on the server's code, message and data. An I/O, missing-file or malformed-URL failure
 * passes on -2, -3 or -4 with the exception message and empty data.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Message;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * The answer to the email login screen's request: on code 0 the screen closes and the account is
 * kept in both account tables; otherwise the server's message is shown. The login center's
 * listener always gets the result as "login".
 */
class TalsaRenLemonLoginResponseListener implements TalsaRen.IRequestListener {
	private final Context context;
	/**
	 * The email and password the user typed; written to both account tables on success.
	 */
	private final String username;
	private final String userpwd;
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

	TalsaRenLemonLoginResponseListener(Context context, String username,
			String userpwd, TalsaRen.ILemonLoginCenterListener listener) {
		this.context = context;
		this.username = username;
		this.userpwd = userpwd;
		this.lemonloginCenterListener = listener;
	}

	public void onComplete(int code, String message, String data) {
		TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
		if (code == 0) {
			// The what-1 message carries the popup field set by the login screen to the shared
			// TalsaRen handler.
			TalsaRenADPurchase.adLogin(context);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = TalsaRenLemonLoginCenterLogin.popup;
			TalsaRen.TalsaRenHandler.sendMessage(msg);
			try {
				// A parse or missing-key error skips only the rest of this block: the what-7
				// message is still sent and the listener still gets code 0. If user_id is read but
				// sign is missing, LOGIN_AUTH_USERID is already replaced while the token and data
				// stay as they were.
				JSONObject jsonObject = TalsaRenUtil.parseJson(data);
				String userid = jsonObject.getString("user_id");
				TalsaRen.LOGIN_AUTH_USERID = userid;
				TalsaRen.LOGIN_AUTH_TOKEN = jsonObject.getString("sign");
				TalsaRen.LOGIN_AUTH_DATA = data;
				if (TalsaRen.db.isMissingLemonColumn(userid)) {
					TalsaRen.db.insert_lemonaccount_pwd("lemon", username, username, userpwd, userid);
				} else {
					TalsaRen.db.updateLemonData("lemon", username, username, userpwd, userid);
				}
				// For the last-login table, insert when it is empty; otherwise
				// updateLemonDataTwice, which has no where clause, rewrites every row.
				if (TalsaRen.db.select_lemonaccountTwice().getCount() == 0) {
					TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", username, username, userpwd, userid);
				} else {
					TalsaRen.db.updateLemonDataTwice("lemon", username, username, userpwd, userid);
				}
			} catch (Exception e) {
				TalsaRenUtil.logd("TalsaRenLemonLoginCenterLogin", ":Parse Json error:" + e.getMessage());
			}
			Message noticeMsg = new Message();
			noticeMsg.what = 7;
			noticeMsg.obj = context;
			TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
		} else {
			TalsaRenMyToast.showMessage(context, message);
		}
		lemonloginCenterListener.onComplete("login", code, message, data);
	}

	public void onIOException(IOException ex) {
		TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
		lemonloginCenterListener.onComplete("login", -2, ex.getMessage(), "");
	}

	public void onFileNotFoundException(FileNotFoundException ex) {
		TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
		lemonloginCenterListener.onComplete("login", -3, ex.getMessage(), "");
	}

	public void onMalformedURLException(MalformedURLException ex) {
		TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
		lemonloginCenterListener.onComplete("login", -4, ex.getMessage(), "");
	}
}
