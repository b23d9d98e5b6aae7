/*
 * Opens a login center: for the "ko-kr" and "us" language settings it first shows a full-screen
 * dialog offering Facebook, Google and email login, registration and guest binding, and then it
 * reads two local account tables to choose the next screen. With no stored rows it opens the
 * first-time screen, and with rows in the current table it opens the repeat-login screen. With
 * rows only in the older table it copies them into the current tables, re-registering guests with
 * the server through an asynchronous POST whose success reaches the shared handler, which then
 * opens the repeat-login screen. Facebook and sina rows get a notice dialog built by
 * accountShowAlert.
 */
package com.quavoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBindAccount;
import com.quavoto.authorization.TalsaRenLemonLoginCenterLogin;
import com.quavoto.authorization.TalsaRenLemonLoginCenterRegist;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Static state here is shared by every call: the dialog and the listener outlive a single login
 * attempt; the handler is replaced on each call, and the cursors are closed at its end.
 */
public class TalsaRenLemonLoginCenters extends Activity {

	/**
	 * Overwritten by every lemonLoginCenter call, so it holds the most recent caller's listener.
	 */
	public static TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener;
	
	private static final String TAG = "TalsaRenLemonLoginCenter";
	public static PopupWindow popup;
	static PopupWindow popup_regist;
	static String before_type, before_account, before_pwd;
	/**
	 * Set only inside lemonLoginCenter's try block; its finally closes both cursors and sets them
	 * back to null.
	 */
	public static Cursor c = null, c_before = null;

	/**
	 * Precondition: on the dialog path the context must be an Activity, because it is cast to one
	 * to read the window size.
	 */
	public static void lemonLoginCenter(final Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		// The handler is built on every call, so it uses this call's context and listener. It
		// runs on the thread of this call.
		guest_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context,
							lemonloginCenterListener);
					break;
				}
			}
		};
		
		ilemonLoginCenterListener = lemonloginCenterListener;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		Log.i("1111", TalsaRen.LANG+"11111");
		// Other language settings skip the dialog entirely and go straight to the account-table
		// checks below.
		if(TalsaRen.LANG.equals("ko-kr") || TalsaRen.LANG.equals("us")){
			Log.i("2222", TalsaRen.LANG+"11111");
			// A dialog built on another Activity keeps that Activity's window, so it is built anew.
			if(rootView==null || ((ContextWrapper) rootView.getContext()).getBaseContext() != context){
				rootView = new Dialog(context, 
						TalsaRenRhelper.getStyleableResIDByName(context, "my_dialog") );
				
			}
			// The dialog is reused across calls from the same Activity, but its layout is set again
			// each time, so listeners bind to fresh views.
			rootView.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_tw_skinlayout_roots"));
			rootView.show();
			
			// The dialog's width and height are set to the default display's full size, so it
			// covers the screen.
			WindowManager wm = ((Activity) context).getWindowManager(); 
			Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高  
			WindowManager.LayoutParams p = rootView.getWindow().getAttributes(); // 获取对话框当前的参数值  
			p.width = d.getWidth();  // 宽度设置为屏幕的宽度
			p.height = d.getHeight(); 
			rootView.getWindow().setAttributes(p);
			
			ImageView com_funapps_close = (ImageView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_close"));
			TextView base_header_main_tv = (TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "login_main_tv"));
			TextView texttishi = (TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "texttishi"));
			TextView com_funapps_logintext = (TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_logintext"));
			RadioGroup com_funapps_loginradio = (RadioGroup) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_loginradio"));
			RadioButton com_funapps_loginfb = (RadioButton) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_loginfb"));
			RadioButton com_funapps_logingp = (RadioButton) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_logingp"));
			if(TalsaRen.LANG.equals("ko-kr")){
				base_header_main_tv.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_login_main_tv"));
				com_funapps_logintext.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_funapps_logintext"));
				texttishi.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_login_texttishi"));
				
			}else if(TalsaRen.LANG.equals("us")){
				base_header_main_tv.setText(TalsaRenRhelper.getStringResIDByName(context, "us_login_main_tv"));
				com_funapps_logintext.setText(TalsaRenRhelper.getStringResIDByName(context, "us_com_funapps_logintext"));
				texttishi.setText(TalsaRenRhelper.getStringResIDByName(context, "us_login_texttishi"));
			
			}
			
			
			
			// The Facebook and Google choices leave the dialog open; the Google choice starts a
			// separate Activity.
			com_funapps_loginfb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
				}
			});
			
			com_funapps_logingp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, TalsaRenLemonBtnGoogle.class);
					context.startActivity(intent);
				}
			});
			
			com_funapps_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rootView.dismiss();
				}
			});
			
			// The email screens (login, register, bind this device's guest) open in place of this dialog.
			com_funapps_logintext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rootView.dismiss();
					TalsaRenLemonLoginCenterLogin.lemonLoginCenterLogin(context, lemonloginCenterListener);
				}
			});
			rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_registtext")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rootView.dismiss();
					TalsaRenLemonLoginCenterRegist.lemonLoginCenterRegist(context, lemonloginCenterListener);
				}
			});
			rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_bindtext")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rootView.dismiss();
					TalsaRenLemonBindAccount.lemonBindAccount(context, lemonloginCenterListener);
				}
			});
			
		}

			// The four branches cover every combination of zero and non-zero row counts in the two
			// tables.
			try {
				c = TalsaRen.db.select_lemonaccount();
				c_before = TalsaRen.db.select_account_Cursor();

				TalsaRenLogUtil.i(TAG, "c.getCount():" + c.getCount());

				TalsaRenLogUtil.i(TAG, "c_before.getCount():" + c_before.getCount());

				// Neither table has rows: the first-time screen opens, and a dialog shown above is
				// not dismissed on this path.
				if (c.getCount() == 0 && c_before.getCount() == 0 ) {
					Log.i("aaa", "111");
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
				} else if (c.getCount() != 0 && c_before.getCount() == 0) {
					Log.i("aaa", "222");
					if (rootView != null) {
						rootView.dismiss();
					}
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context,
							lemonloginCenterListener);
				} else if (c.getCount() != 0 && c_before.getCount() != 0) {
					Log.i("aaa", "333");
					if (rootView != null) {
						rootView.dismiss();
					}
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context,
							lemonloginCenterListener);
				} else if (c_before.getCount() != 0 && c.getCount() == 0) {
					Log.i("aaa", "444");

					// migrate accounts from the old table; an error here goes to the listener
					try {
					boolean twiceOpened = false;
					for (int i = 0; i < c_before.getCount(); i++) {
						while (c_before.moveToNext()) {
							int nameColumnIndex_type = c_before.getColumnIndex("type");
							int nameColumnIndex_name = c_before.getColumnIndex("account");
							int nameColumnIndex_pwd = c_before.getColumnIndex("pwd");

							String db_type = c_before.getString(nameColumnIndex_type);
							String db_name = c_before.getString(nameColumnIndex_name);
							String db_pwd = c_before.getString(nameColumnIndex_pwd);

							Log.d(TAG, db_type);
							Log.d(TAG, db_name);

							

							// A guest row is not copied directly. The device is registered with
							// the server again, and the rows are written from the server's reply.
							if (db_type.equals("guest")) {
								Bundle parameters = new Bundle();

								String mob_id = null;
								// The mob_id and udid both use the device id and fall back to the
								// MAC address when it is null, so they always carry the same
								// value.
								if (TalsaRenUtil.getLocalDeviceId(context) != null) {
									mob_id = TalsaRenUtil.getLocalDeviceId(context);
									parameters.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
								} else {
									mob_id = TalsaRenUtil.getLocalMacAddress(context);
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
								// The signature is the MD5 of mob_id followed by the game code and
								// key, so the mob_id chosen above must be the one sent.
								parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRen.GAMECODE + TalsaRen.KEY));

								TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST",
										new TalsaRen.IRequestListener() {
											public void onMalformedURLException(
													MalformedURLException e) {
												// Transport failures go to the listener under type
												// "guest" with distinct codes: -4 for a malformed
												// URL, -2 for IO and -3 for file-not-found.
												lemonloginCenterListener.onComplete("guest", -4, e.getMessage(), "");
											}

											public void onIOException(IOException e) {
												lemonloginCenterListener.onComplete("guest", -2, e.getMessage(), "");
											}

											public void onFileNotFoundException(
													FileNotFoundException e) {
												lemonloginCenterListener.onComplete("guest", -3, e.getMessage(), "");
											}

											public void onComplete(int status, String msg, String json) {

												try{
												// A status of 0 means success. Any other value leaves
												// the accounts unmigrated and goes to the listener.
												if (status == 0) {
													TalsaRenADPurchase.adLogin(context);
													JSONObject object = TalsaRenUtil
															.parseJson(json);

													TalsaRen.LOGIN_AUTH_USERID = object.getString("user_id");
													TalsaRen.LOGIN_AUTH_TOKEN = object.getString("sign");


													String user_id_temp = object.getString("user_id");
													String need_bind_str = object.getString("need_bind");
													// A need_bind value that is not numeric throws here;
													// the catch below handles it, and the listener is
													// not called.
													int need_bind = Integer.parseInt(need_bind_str);

													// If need_bind is 0, the server's user_name is
													// stored as a "lemon" account. Otherwise a display
													// name is built from a word for "guest" matching the
													// language plus the user id, e.g. LANG "us" and
													// user_id "1024" give "Guest1024".
													if (need_bind == 0) {
														String user_name = object.getString("user_name");
														TalsaRen.db.insert_lemonaccount_pwd("lemon", user_name,"guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id_temp);
														TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", user_name,"guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id_temp);
													} else {
														StringBuilder sb = new StringBuilder();
														if (TalsaRen.LANG.equals("zh-cn")|| TalsaRen.LANG.equals("zh-sg")) {
															sb.append("游客")
																	.append(user_id_temp);
														} else if (TalsaRen.LANG.equals("zh-tw")|| TalsaRen.LANG.equals("zh-tw2")) {
															sb.append("遊客")
																	.append(user_id_temp);
														} else {
															sb.append("Guest")
																	.append(user_id_temp);
														}
														TalsaRen.db.insert_lemonaccount_pwd("guest",sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id_temp);
														TalsaRen.db.insert_lemonaccount_pwdTwice("guest",sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id_temp);
													}

													Message msg_hadle = new Message();
													msg_hadle.what = 1;
													// guest_handler is read when the reply arrives, so a
													// reply to an earlier call goes to the handler and
													// context of the latest call.
													guest_handler.sendMessage(msg_hadle);

												} else {
													lemonloginCenterListener.onComplete("guest", status, msg, json);
												}
												}catch (Exception e) {
													TalsaRenExceptionUtil.handle(e);
												}

											}
										});
							} else if (db_type.equals("login") || db_type.equals("regist")) {
								// Password accounts are copied into both tables with a blank user
								// id. The repeat-login screen then opens once, for the first such row.
								TalsaRen.db.insert_lemonaccount_pwd("lemon",db_name,db_name, db_pwd, " ");
								TalsaRen.db.insert_lemonaccount_pwdTwice("lemon",db_name,db_name, db_pwd, " ");
								if (!twiceOpened) {
									twiceOpened = true;
									TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
								}
							} else if (db_type.equals("facebook")) {
								// Facebook and sina rows are not copied; the user only sees a
								// notice offering to log in again or to return to the first-time
								// screen.
								accountShowAlert(context, db_type, lemonloginCenterListener).show();
							} else if (db_type.equals("sina")) {
								accountShowAlert(context, db_type, lemonloginCenterListener).show();
							}

						}
					}
					} catch (Exception e1) {
						TalsaRenExceptionUtil.handle(e1);
						// Any failure during migration is reported to the listener as type "login"
						// with status -1.
						lemonloginCenterListener.onComplete("login", -1, e1.getMessage(), "");
					}

				}
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			} finally {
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
	 * Replaced on every lemonLoginCenter call; only message 1 is handled, which opens the
	 * repeat-login screen.
	 */
	static Handler guest_handler;

	/**
	 * Returns null when the context is a finishing Activity, so no dialog is built for a window
	 * that is closing.
	 */
	static AlertDialog accountShowAlert(Context context, final String type, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return null;
			}
		}

		// The theme is looked up by the name "Translucent_NoTitle" in the app's own package
		// resources.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, context.getResources()
						.getIdentifier("Translucent_NoTitle", "style",
								context.getPackageName())));
		builder.setTitle(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageVersionUpdateAccountNotice(context));

		// A type other than "facebook" or "sina" produces a dialog with a title but no message.
		if (type.equals("facebook")) {
			builder.setMessage(TalsaRenLemonLanguageManage
					.TalsaRenLanguageManageVersionUpdateFBAccountNotice(context));
		} else if (type.equals("sina")) {
			builder.setMessage(TalsaRenLemonLanguageManage
					.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(context));
		}

		// The dialog cannot be cancelled, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(
				TalsaRenLemonLanguageManage
						.TalsaRenLanguageManageVersionUpdateAccountOK(context),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the Facebook notice starts a new login on confirm; for sina, OK
						// just closes the dialog.
						if (type.equals("facebook")) {
							TalsaRenLemonBtnFacebook
									.TalsaRenLemonbtnfacebook(context,lemonloginCenterListener);
						} 
					}
				});

		builder.setNegativeButton(
				TalsaRenLemonLanguageManage
						.TalsaRenLanguageManageVersionUpdateAccountCancel(context),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel does not dismiss explicitly and opens the first-time login
						// screen.
						TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context,lemonloginCenterListener);
					}
				});
		return builder.create();
	}
	
	/**
	 * Shared dialog, null until the first call on the "ko-kr"/"us" path; it is rebuilt when a call
	 * comes from a different base context.
	 */
	public static Dialog rootView;
}
