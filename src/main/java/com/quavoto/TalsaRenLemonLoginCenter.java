/*
 * Chooses which login screen to open from the saved accounts in two local tables: the lemon
 * account table (c) and an older account table (c_before). With no accounts it opens the
 * first-login screen, and with lemon accounts it opens the second-login screen. With only old
 * accounts it converts each old row: login and regist rows are copied into the lemon table, and
 * guest rows are re-registered through a signed POST, after which handler message 1 opens the
 * second-login screen. Facebook and sina rows get a notice dialog from accountShowAlert instead.
 * The cursors, listener, popup and handler live in static fields shared across calls.
 */
package com.quavoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenLemonLoginCenter {
	private static final String TAG = "TalsaRenLemonLoginCenter";
	/**
	 * Cursors over the lemon and old account tables; static so the finally block can close and
	 * null them however the method exits.
	 */
	public static Cursor c = null;
	public static Cursor c_before = null;
	/**
	 * Holds the most recent caller's listener; each call overwrites it.
	 */
	public static TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener;
	public static View rootView;
	public static PopupWindow popup;
	static View rootViewRegist;
	static PopupWindow popup_regist;
	static String before_account, before_pwd,before_type;
	/**
	 * Reassigned on each call. The guest re-registration callback sends message 1 through it, so
	 * the second-login screen opens on this handler's thread rather than on the thread that
	 * delivers the request callback.
	 */
	static Handler guest_handler;
	public static void lemonLoginCenter(final Context context,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		// Created on every call, so message 1 opens the second-login screen with this call's
		// context and listener. new Handler() binds to the calling thread's Looper, so the call
		// must come from a thread that has one.
		guest_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(
							context, lemonloginCenterListener);
					break;

				default:
					break;
				}
			}

		};

		ilemonLoginCenterListener = lemonloginCenterListener;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_regist"), null);
		Log.i("1111", TalsaRen.LANG + "11111");
		// Only ko-kr and us build the root popup with Facebook and Google buttons; other languages
		// skip this block, and the popup is built here but not shown.
		if (TalsaRen.LANG.equals("ko-kr") || TalsaRen.LANG.equals("us")) {
			Log.i("2222", TalsaRen.LANG + "11111");
			rootView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_tw_skinlayout_root"), null);
			popup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popup.setFocusable(true);
			ImageView image_logo1 = (ImageView) rootView
					.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
			Button btnFacebookLogin = (Button) rootView
					.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
			Button btnGoogle = (Button) rootView
					.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemongooglelogin"));

			image_logo1
					.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
			TalsaRenSetImageLogo.setViewHeightAndWidth(context, image_logo1);
			btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TalsaRenLogUtil.i(TAG, "开始进入fb登陆");
					// The progress dialog starts before the Facebook flow, which runs with this
					// call's context and listener.
					TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
				}
			});
			btnGoogle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}

			});
		}

		try {
			try {
				c = TalsaRen.db.select_lemonaccount();
				c_before = TalsaRen.db.select_account_Cursor();
				// The branches below return for every pair of counts except an empty c with a
				// non-empty c_before. For example, counts (0, 3) fall through to the conversion
				// loop, while (2, 0) or (2, 3) open the second-login screen.
				TalsaRenLogUtil.i(TAG, "c.getCount():" + c.getCount());
				TalsaRenLogUtil.i(TAG, "c_before.getCount():" + c_before.getCount());
				
				/* 第一次登录,一次都没有帐号密码登录或注册过 */
				
				if (c.getCount() == 0 && c_before.getCount() == 0) {
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
					return;
				}
				/* 已经lemon登录过 */
				else if (c.getCount() != 0 && c_before.getCount() == 0) {
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
					return;
				}
				else if (c.getCount() != 0 && c_before.getCount() != 0) {
					
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
					return;
				}
				else if (c_before.getCount() == 0) {
					return;
				}
				else if(c.getCount() != 0){
					return;
				}
			} catch (Exception e) {
				 // A failed query is only passed to the exception handler, so the caller's
				 // listener hears nothing on this path.
				 TalsaRenExceptionUtil.handle(e);
				 return;
			}
			/* 只有旧表里有帐号时，把旧帐号转为lemon帐号 */
			try{
				boolean twiceOpened = false;
				for (int i = 0; i < c_before.getCount(); i++) {

					// Starting from before the first row, this while loop visits every row on the
					// first pass of the outer for loop; each row's type picks how it is converted.
					while (c_before.moveToNext()) {
						int index_type = c_before.getColumnIndex("type");
						int index_name = c_before.getColumnIndex("account");
						int index_pwd = c_before.getColumnIndex("pwd");
						final String db_type = c_before.getString(index_type);
						final String db_name = c_before.getString(index_name);
						final String db_pwd = c_before.getString(index_pwd);

						/* 如果是游客登陆就自动插入Lemon的帐号密码 */
						Log.d(TAG, db_type);
						Log.d(TAG, db_name);
						
						/* login和regist类型的旧帐号转存为lemon帐号 */
						if (db_type.equals("login")||db_type.equals("regist")) {
							/* 插入新的lemon帐号 */
							TalsaRen.db.insert_lemonaccount_pwd("lemon", db_name, db_name, db_pwd, " ");
							// The row is written through both insert methods, each time with the
							// account as both name arguments, the stored password, and a single
							// space in the last field.
							TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", db_name, db_name, db_pwd, " ");
							
							// Opens once, for the first converted login or regist row.
							if (!twiceOpened) {
								twiceOpened = true;
								TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
							}
						} else if (db_type.equals("guest")) {
							/*配置ｎｅｗ　ａｐｉ请求参数*/
							Bundle parameters = new Bundle();
							String deviceid;
							// mob_id and udid both take the device ID, falling back to the MAC
							// address when it is null; deviceid keeps the same choice for building
							// the sign.
							if (TalsaRenUtil.getLocalDeviceId(context) != null) {
								deviceid = TalsaRenUtil.getLocalDeviceId(context);
								parameters.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
							} else {
								deviceid = TalsaRenUtil.getLocalMacAddress(context);
								parameters.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
							}
							parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
							if (TalsaRenUtil.getLocalDeviceId(context) != null) {
								parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
							} else {
								parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
							}
							parameters.putString("udid2", TalsaRen.LMGoogleID);
							parameters.putString("product_id", TalsaRen.GAME_ID);
							parameters.putString("union_id", TalsaRen.UNION_ID);
							parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
							parameters.putString("game_code", TalsaRen.GAMECODE);
							parameters.putString("clientVersion", "Android2.0.2");
							// sign is the MD5 of the chosen device ID, GAMECODE and KEY,
							// concatenated in that order.
							parameters.putString("sign", TalsaRenUtil.md5(deviceid + TalsaRen.GAMECODE + TalsaRen.KEY));
							/* 重新注册一个lemon的帐号 */
							TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST",
									new TalsaRen.IRequestListener() {
										public void onComplete(int status, String message, String result) {
											try {
												// Only status 0 stores the guest account; other
												// statuses and network errors go to the listener.
												if (status == 0) {
													// adLogin runs before the body is parsed, so it
													// fires even if the body later fails to parse.
													TalsaRenADPurchase.adLogin(context);
													JSONObject entity = TalsaRenUtil.parseJson(result);
													String userid = entity.getString("user_id");
													String token = entity.getString("sign");
													// The auth globals are set before need_bind is read,
													// so they already hold the new user even if a later
													// key is missing.
													TalsaRen.LOGIN_AUTH_USERID = userid;
													TalsaRen.LOGIN_AUTH_TOKEN = token;
													String need_bind_str = entity.getString("need_bind");
													// A non-numeric need_bind throws here and goes to
													// TalsaRenExceptionUtil, so nothing is stored.
													int need_bind = Integer.parseInt(need_bind_str);
													// need_bind 0 stores the server's user_name as a
													// lemon account. Any other value stores a guest
													// account named by language; for example, userid 57
													// with LANG "us" gives "Guest57". In both cases the
													// token goes in the password slot and userid in the
													// last field.
													if(need_bind == 0){
														String user_name = entity.getString("user_name");
														TalsaRen.db.insert_lemonaccount_pwd("lemon", user_name, "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
														TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
													}else {
														StringBuilder sb = new StringBuilder() ;
														if (TalsaRen.LANG.equals("zh-cn")||TalsaRen.LANG.equals("zh-sg")) {
															sb.append("游客").append(userid);
														}else if(TalsaRen.LANG.equals("zh-tw") || TalsaRen.LANG.equals("zh-tw2")){
															sb.append("遊客").append(userid);
														}else {
															sb.append("Guest").append(userid);
														}
														
														TalsaRen.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
														TalsaRen.db.insert_lemonaccount_pwdTwice("guest",sb.toString(), "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
													}

													// Sent only after the account rows are written, so
													// the second-login screen can read them.
													Message msg = new Message();
													msg.what = 1;
													guest_handler.sendMessage(msg);

												} else {
													// A nonzero status passes the server's status,
													// message and result to the caller unchanged.
													lemonloginCenterListener.onComplete("guest", status, message, result);
												}

											} catch (Exception e) {
												// A missing key or a body that cannot be parsed ends
												// up here, and the listener is not called on this
												// path.
												TalsaRenExceptionUtil.handle(e);
											}
										}

										public void onIOException(IOException e) {
											// Transport failures map to -2 (IO), -3 (file not
											// found) and -4 (malformed URL), each with an empty
											// result.
											lemonloginCenterListener.onComplete("guest", -2, e.getMessage(), "");
										}

										public void onFileNotFoundException(FileNotFoundException e) {
											lemonloginCenterListener.onComplete("guest", -3, e.getMessage(), "");
										}

										public void onMalformedURLException(MalformedURLException e) {
											lemonloginCenterListener.onComplete("guest", -4, e.getMessage(), "");
										}
									});
						} else if (db_type.equals("facebook")) {
							// Facebook and sina rows are not converted; the user chooses the next
							// step in the notice dialog.
							accountShowAlert(context, db_type, lemonloginCenterListener).show();

						} else if (db_type.equals("sina")) {
							accountShowAlert(context, db_type, lemonloginCenterListener).show();
						}
					}
				}
			} catch (Exception e2){	
				TalsaRenExceptionUtil.handle(e2);
				// Any exception in the conversion loop is reported as ("login", -1) with the
				// exception's message.
				lemonloginCenterListener.onComplete("login", -1, e2.getMessage(), "");
			}
		} finally {
			// Closes both cursors on every exit path, including the early returns above.
			if (c != null) {
				c.close();
				c = null;
			}
			if (c_before != null) {
				c_before.close();
				c_before = null;
			}
		}
		
	}

	/**
	 * Builds, but does not show, a notice that cannot be cancelled, for a facebook or sina
	 * account. It returns null without building anything if the context is a finishing Activity,
	 * and any other type gets a title with no message.
	 */
	static AlertDialog accountShowAlert(final Context context, final String type, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		AlertDialog alertdialog = null;
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return alertdialog;

		}
		// The dialog theme is looked up at run time by the style name Translucent_NoTitle in the
		// app's own package.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context
				.getPackageName())));
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountNotice(context));
		if (type.equals("facebook")) {
			builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateFBAccountNotice(context));
		} else if (type.equals("sina")) {
			builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(context));
		}
		builder.setCancelable(false);
		// 设置ok按钮以及事件
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountOK(context), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// OK restarts Facebook login only for facebook rows; for sina it just dismisses
				// the dialog.
				if (type.equals("facebook")) {
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
				}

			}
		});

		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountCancel(context), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Cancel falls back to the first-login screen for either type.
				TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);

			}
		});

		alertdialog = builder.create();
		return alertdialog;
	}

}
