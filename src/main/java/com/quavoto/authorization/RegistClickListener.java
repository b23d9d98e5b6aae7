/*
 * Handles the registration button of a login popup by validating the account, password and
 * repeated password, then posting them with device and game identifiers to the registration
 * endpoint. On a successful response it shows a language-specific toast, fires ad and login
 * tracking, and posts two handler messages. It then stores the returned user id, token and raw
 * data in static fields of TalsaRen and inserts or updates two local account tables. Each request
 * outcome, whether success, server error or one of three transport exceptions, is reported to the
 * login-center listener under the tag "regist".
 */
package com.quavoto.authorization;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Holds the popup's three input fields plus the context, popup and listener it needs, all fixed at
 * construction, so one instance serves repeated clicks on the same form.
 */
class RegistClickListener implements View.OnClickListener {
	private final EditText edtRegistAccount;
	private final EditText edtRegistPassword;
	private final EditText edtRegistRePassword;
	private final Context context;
	private final PopupWindow popupRegist;
	private final TalsaRen.ILemonLoginCenterListener loginCenterListener;

	RegistClickListener(EditText accountEdit, EditText passwordEdit, EditText rePasswordEdit, Context ctx,
			PopupWindow window, TalsaRen.ILemonLoginCenterListener listener) {
		edtRegistAccount = accountEdit;
		edtRegistPassword = passwordEdit;
		edtRegistRePassword = rePasswordEdit;
		context = ctx;
		popupRegist = window;
		loginCenterListener = listener;
	}

	@Override
	public void onClick(View v) {
		// 获取注册的帐号
		String RegistAccount = edtRegistAccount.getText().toString();
		// 得到密码
		String Registpwd = edtRegistPassword.getText().toString();
		// 得到重复密码
		String RegistRepwd = edtRegistRePassword.getText().toString();

		// Checks run in a fixed order: all three fields non-empty, then matching passwords, then
		// email format. Only the first failing check shows a toast, and no request is sent.
		if (!TextUtils.isEmpty(RegistAccount) && !TextUtils.isEmpty(Registpwd) && !TextUtils.isEmpty(RegistRepwd)) {
			if (!Registpwd.equals(RegistRepwd)) {
				TalsaRenMyToast.showMessage(context,
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context));
			} else if (!TalsaRenUtil.isEmail(RegistAccount)) {
				TalsaRenMyToast.showMessage(context,
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
			} else {

				// Connectivity is checked before the progress dialog starts, so an offline click
				// only shows a toast and never opens a dialog.
				boolean connected = new TalsaRenConnectionDetector(context).isConnectingToInternet();
				if (!connected) {
					TalsaRenLogUtil.i("TalsaRenLemonLoginCenterRegist", "当前网络不通，请检查网络");
					TalsaRenMyToast.showMessage(context,
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWorkIsError(context));
				} else {
					// The dialog opened here is closed by the first statement of each request
					// callback below.
					TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
					Bundle parameters = new Bundle();

					parameters.putString("username", RegistAccount);

					parameters.putString("password", Registpwd);
					
					// When getLocalDeviceId returns null, the MAC address is sent under the same
					// "udid" key instead.
					if(TalsaRenUtil.getLocalDeviceId(context) != null){
						parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
					}else{
						parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
					}

					parameters.putString("udid2", TalsaRen.LMGoogleID);

					parameters.putString("product_id", TalsaRen.GAME_ID);
					parameters.putString("union_id", TalsaRen.UNION_ID);
					parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
					parameters.putString("game_code", TalsaRen.GAMECODE);

					parameters.putString("v", "Android2.0.2");
					// The request is asynchronous, so onClick returns at once and all later work
					// happens in exactly one of the four listener callbacks.
					TalsaRen.asyncRequest(TalsaRen.API_REGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {

						@Override
						public void onComplete(int errorCode, String errorMsg, String data) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							if (errorCode == 0) {
								// Only the "ko-kr" and "us" language values get a success toast;
								// any other LANG value skips it.
								if (TalsaRen.LANG.equals("ko-kr")) {
									TalsaRenMyToast.showMessage(context, TalsaRenAdstrack.kokr_same_user,
											TalsaRenAdstrack.same_user_time);
								}
								else if(TalsaRen.LANG.equals("us")){
									TalsaRenMyToast.showMessage(context, TalsaRenAdstrack.us_same_user,
											TalsaRenAdstrack.same_user_time);
								}
								TalsaRenADPurchase.adLogin(context);
								TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID,
										TalsaRen.ActionNameRegist);
								// The message with what 1 carries the popup window and the one
								// with what 7 carries the context, both handed to the shared
								// TalsaRenHandler.
								Message msg = new Message();
								msg.what = 1;
								msg.obj = popupRegist;
								TalsaRen.TalsaRenHandler.sendMessage(msg);
								Message noticeMsg = new Message();
								noticeMsg.what = 7;
								noticeMsg.obj = context;
								TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);

								// A failure while parsing the JSON or writing to the database is
								// caught and logged. The listener at the end still runs because
								// that call sits outside this try block.
								try {
									JSONObject jsonObject = TalsaRenUtil.parseJson(data);
									String userid = jsonObject.getString("user_id");
									String token = jsonObject.getString("sign");
									TalsaRen.LOGIN_AUTH_USERID = userid;
									TalsaRen.LOGIN_AUTH_TOKEN = token;
									TalsaRen.LOGIN_AUTH_DATA = data;
									// A user id for which isMissingLemonColumn returns true gets a
									// new row; otherwise the existing row is updated with the same
									// five values.
									if (TalsaRen.db.isMissingLemonColumn(userid)) {
										TalsaRen.db.insert_lemonaccount_pwd("lemon", RegistAccount, RegistAccount,
												Registpwd, userid);
									} else if (!TalsaRen.db.isMissingLemonColumn(userid)) {
										// 更新登录数据
										TalsaRen.db.updateLemonData("lemon", RegistAccount, RegistAccount, Registpwd,
												userid);
									}
									// The second table is treated as a single record: with zero
									// rows it is inserted, otherwise updated. The cursor is closed
									// before either write.
									Cursor twice = TalsaRen.db.select_lemonaccountTwice();
									int twiceCount = twice.getCount();
									twice.close();
									if (twiceCount == 0) {
										TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", RegistAccount, RegistAccount,
												Registpwd, userid);
									} else {
										// 更新历史登录数据
										TalsaRen.db.updateLemonDataTwice("lemon", RegistAccount, RegistAccount,
												Registpwd, userid);
									}
								} catch (Exception ex) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									TalsaRenUtil.logd("TalsaRenLemonLoginCenterRegist",
											":Parse Json error:" + ex.getMessage());
								}
							} else {
								// For a non-zero error code the server's message is shown as is,
								// and no fields or tables change.
								TalsaRenMyToast.showMessage(context, errorMsg);
							}
							// Runs for both success and server error, passing the raw response
							// data through to the listener.
							loginCenterListener.onComplete("regist", errorCode, errorMsg, data);
						}

						@Override
						public void onIOException(IOException e) {
							// Transport failures skip the toast and report fixed codes to the
							// listener: -2 for I/O, -3 for file not found, -4 for a malformed URL,
							// each with empty data.
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							loginCenterListener.onComplete("regist", -2, e.getMessage(), "");
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException e) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							loginCenterListener.onComplete("regist", -3, e.getMessage(), "");
						}

						@Override
						public void onMalformedURLException(MalformedURLException e) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							loginCenterListener.onComplete("regist", -4, e.getMessage(), "");
						}
					});
				}

			}
		} else {
			// Reached when any of the three fields is empty; the single toast does not say which
			// one.
			TalsaRenMyToast.showMessage(context,
					TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
		}
	}
}
