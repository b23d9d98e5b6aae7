/*
 * Builds and shows a personal-center dialog with the signed-in account's nickname, id, login-type
 * icon and app version, plus a logout button and, for Korean, a two-step account-closing flow.
 * lemonPersonCenter reuses or creates the static dialog, sizes it through
 * lemonSetNoticeViewWidthHeight, then loads one account row from the local database into static
 * fields. confirmAccountDeletion later reads those static fields (nickname and user id), so it
 * only has real values after lemonPersonCenter has loaded an account. Logout and deletion results
 * go back through the caller's IPersonCenterListener.
 */
package com.talsaren.android.personcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenDelete;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLogout;

import java.lang.reflect.Field;

/**
 * Shows the personal center dialog for the "ko-kr" and "us" languages, plus a two-step
 * account-closing confirmation for "ko-kr". All state is static, so every call from the same
 * Context shares one dialog, and every call shares one loaded account.
 */
public class TalsaRenPersoncenter {
	
	private static final String TAG = "TalsaRenPersoncenter";
	/**
	 * This dialog is reused while calls come from the same Context, and made anew for another one.
	 * The sizing and closing code read this field, so it must be set before they run.
	 */
	public static Dialog rootView = null;
	/**
	 * The account fields are static and overwritten by every load in lemonPersonCenter; the
	 * deletion request reads db_nick and editText_userid from here, and they stay null until an
	 * account has been loaded.
	 */
	private static String db_type = null;
	private static String db_nick = null;
	private static String db_name=null;
	private static String db_pwd=null;
	private static String editText_userid;
	/**
	 * Inflates the layout, fills it per language, loads the stored account, and wires the
	 * close-account link and logout button; for any language other than "ko-kr" or "us" it does
	 * nothing and never calls the listener.
	 */
	public static void lemonPersonCenter(final Context context,final TalsaRen.IPersonCenterListener personCenterListener) {
		if (TalsaRen.LANG.equals("ko-kr")||TalsaRen.LANG.equals("us")) {
			Log.i("2222",TalsaRen.LANG+"11111");
			// A Dialog created with a theme wraps its context, so the base context of that wrapper
			// is compared with the caller's context to decide whether the cached dialog belongs to
			// this caller.
			if (rootView == null || ((ContextWrapper) rootView.getContext()).getBaseContext() != context)
				rootView = new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context,"UserAgreeTranslucent_NoTitle"));
			// The layout is set again on every call, even for a reused dialog, so all views found
			// below are fresh and their texts and listeners are set anew each time.
			rootView.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,"com_funapps_tw_personcenter"));
			rootView.show();
			// Sizing runs after show() and reads the static rootView, which is why the dialog is
			// assigned and shown first.
			lemonSetNoticeViewWidthHeight(context);
			ImageView login_icon=(ImageView)rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "login_icon"));//头像
			TextView login_username=(TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "login_username"));//账户名
			TextView login_uid=(TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "login_uid"));
			TextView idtext=(TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "idtext"));
			TextView login_ver=(TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "login_ver"));
			Button logout_buton=(Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "logout_buton"));
			Button lemon_verbuton=(Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemon_verbuton"));
			TextView person_text=(TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "person_text"));
			TextView lemon_closename=(TextView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemon_closename"));
			lemon_closename.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// The first confirmation is only built for "ko-kr"; under "us" the link is hidden and
			// its click branch is empty.
			lemon_closename.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog= new AlertDialog.Builder(context);
					StringBuilder builder =new StringBuilder();
					if (TalsaRen.LANG.equals("ko-kr")) {
						builder.append(context.getString(context.getResources().getIdentifier("ko_kr_closenametext", "string", context.getPackageName())));
						dialog.setTitle(context.getString(context.getResources().getIdentifier("ko_kr_downResoursetitle", "string", context.getPackageName())));
						dialog.setMessage(builder);
						// The positive button carries the cancel label and only closes this alert;
						// the negative button carries the confirm label and opens the second step.
						dialog.setPositiveButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursecancel", "string", context.getPackageName())), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.setNegativeButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursesure", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Passes the static rootView so the deletion step can close the
								// personal-center dialog too.
								confirmAccountDeletion(context,rootView,personCenterListener);
							}
						});
						// Not cancelable, so the back key or an outside tap cannot close it; only
						// the two buttons can.
						dialog.setCancelable(false);
						dialog.create().show();
					}else if(TalsaRen.LANG.equals("us")){
						
					}
				}
			});
			if (TalsaRen.LANG.equals("ko-kr")) {
				lemon_closename.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_closename"));
				person_text.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_person_text"));
				logout_buton.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_person_logoutbug"));
				lemon_verbuton.setText(TalsaRenRhelper.getStringResIDByName(context,"ko_kr_lemon_verbuton"));
				idtext.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_lemon_idtext"));
			}else if (TalsaRen.LANG.equals("us")) {
				person_text.setText(TalsaRenRhelper.getStringResIDByName(context, "us_person_text"));
				logout_buton.setText(TalsaRenRhelper.getStringResIDByName(context, "us_person_logout"));
				lemon_verbuton.setText(TalsaRenRhelper.getStringResIDByName(context,"us_lemon_verbuton"));
				idtext.setText(TalsaRenRhelper.getStringResIDByName(context, "us_lemon_idtext"));
				lemon_closename.setVisibility(View.GONE);
				lemon_closename.setText(TalsaRenRhelper.getStringResIDByName(context, "us_closename"));
			}
			// If the package lookup fails the version text keeps whatever the layout holds.
			try {
				String pkName = context.getPackageName();
				String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
				login_ver.setText(versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
			// Both cursors are opened only to count rows and closed at once; the chosen table is
			// queried again below to read its data.
			Cursor c_lemonAccount = TalsaRen.db.select_lemonaccount();
			Cursor c_lemonAccountTwice = TalsaRen.db.select_lemonaccountTwice_Cursor();
			int c_lemonAccount_int = 0;
			int c_lemonAccountTwice_int = 0;
			if (c_lemonAccount != null) {
				c_lemonAccount_int = c_lemonAccount.getCount();
				c_lemonAccount.close();
			}
			if (c_lemonAccountTwice != null) {
				c_lemonAccountTwice_int = c_lemonAccountTwice.getCount();
				c_lemonAccountTwice.close();
			}
			//输入框中有数据
			if (c_lemonAccountTwice_int != 0) {
				try {
					Cursor account = TalsaRen.db.select_lemonaccountTwice_Cursor();
					// The inner while loop reads the cursor to its end on the first outer pass, so
					// later passes find no rows; with several rows each overwrites the static
					// fields, so the last row's values remain. For example, with 3 rows the fields
					// end holding row 3.
					for (int i = 0; i < account.getCount(); i++) {
						if (account == null) {
							break;
						}
						while (account.moveToNext()) {
							int nameColumnIndex_type = account.getColumnIndex("type");
							int nameColumnIndex_nick = account.getColumnIndex("nick");  //用户名
							int nameColumnIndex_name = account.getColumnIndex("account");
							int nameColumnIndex_pwd = account.getColumnIndex("pwd");//密码
							int nameColumnIndex_userid = account.getColumnIndex("user_id");
							db_type = account.getString(nameColumnIndex_type);
							db_nick = account.getString(nameColumnIndex_nick);
							db_name = account.getString(nameColumnIndex_name);
							db_pwd = account.getString(nameColumnIndex_pwd);
							editText_userid = account.getString(nameColumnIndex_userid);
							Log.d(TAG, "edittext:"+db_type);
							Log.d(TAG, "edittext:"+db_nick);
							Log.d(TAG, "edittext:"+db_name);
							Log.d(TAG, "edittext:"+editText_userid);
							login_username.setText(db_nick);
							login_uid.setText(editText_userid);
							// Both languages use the same mapping: "lemon" and "guest" share the
							// guest icon, "facebook" and "googleplus" get their own, and any other
							// type leaves the icon unchanged.
							if (TalsaRen.LANG.equals("ko-kr")) {
								if (db_type.equals("lemon")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
								} else if (db_type.equals("guest")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
								} else if (db_type.equals("facebook")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_facebook"));
								} else if (db_type.equals("googleplus")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_google"));
								}
							}else if (TalsaRen.LANG.equals("us")) {
								if (db_type.equals("lemon")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
								} else if (db_type.equals("guest")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
								} else if (db_type.equals("facebook")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_facebook"));
								} else if (db_type.equals("googleplus")) {
									login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_google"));
								}
							}
							TalsaRenLogUtil.i(TAG, "进入1");
						}
					}
					account.close();
				} catch (Exception e) {
					// A failure here is handed to the shared exception handler, and the dialog
					// stays open with whatever fields were set before it.
					TalsaRenExceptionUtil.handle(e);
				}
				//输入框中没有数据，从下拉列表中取数据
			} else {
				if (c_lemonAccountTwice_int == 0 && c_lemonAccount_int!= 0) {
					try {
						Cursor account = TalsaRen.db.select_lemonaccount();
						for (int i = 0; i < account.getCount(); i++) {
							if (account == null) {
								break;
							}
							// Same reading loop as above, but this branch sets only the nickname
							// and icon; the uid text view is not filled from this table.
							while (account.moveToNext()) {
								int nameColumnIndex_type = account.getColumnIndex("type");
								int nameColumnIndex_nick = account.getColumnIndex("nick");  //用户名
								int nameColumnIndex_name = account.getColumnIndex("account");
								int nameColumnIndex_pwd = account.getColumnIndex("pwd");//密码
								int nameColumnIndex_userid = account.getColumnIndex("user_id");
								db_type = account.getString(nameColumnIndex_type);
								db_nick = account.getString(nameColumnIndex_nick);
								db_name = account.getString(nameColumnIndex_name);
								db_pwd = account.getString(nameColumnIndex_pwd);
								editText_userid = account.getString(nameColumnIndex_userid);
								Log.d(TAG, "输入框中没有数据，现在从下拉列表数据表中取数据");
								Log.d(TAG, "edittext:"+db_type);
								Log.d(TAG, "edittext:"+db_nick);
								Log.d(TAG, "edittext:"+db_name);
								Log.d(TAG, "edittext:"+editText_userid);
								login_username.setText(db_nick);
								if (TalsaRen.LANG.equals("ko-kr")) {
									if (db_type.equals("lemon")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
									} else if (db_type.equals("guest")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
									} else if (db_type.equals("facebook")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_facebook"));
									} else if (db_type.equals("googleplus")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_google"));
									}
								}else if (TalsaRen.LANG.equals("us")) {
									if (db_type.equals("lemon")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
									} else if (db_type.equals("guest")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_guest"));
									} else if (db_type.equals("facebook")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_facebook"));
									} else if (db_type.equals("googleplus")) {
										login_icon.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"ico_infor_google"));
									}
								}
							}
						}
						account.close();
					} catch (Exception e) {
						TalsaRenExceptionUtil.handle(e);
					}
				}
			}
			logout_buton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener hears "logout" with the state and result in both cases; only
					// state 0 also dismisses the personal-center dialog.
					TalsaRenLemonLogout.logout(context, new TalsaRen.ILogoutListener() {
						@Override
						public void onComplete(int state, String result) {
							if (state == 0) {
								personCenterListener.oncomplete("logout", state, result);
								rootView.dismiss();
							} else {
								personCenterListener.oncomplete("logout", state, result);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Second confirmation step: shows an alert with a text field, and only when the typed text
	 * equals the exact fixed phrase does it start a progress dialog and send the deletion request
	 * with the stored nickname, user id and device id. The rootView parameter hides the static
	 * field of the same name, so the dialog passed in is the one used.
	 */
	public static void confirmAccountDeletion(final Context context, final Dialog rootView,final TalsaRen.IPersonCenterListener personCenterListener){
	    final AlertDialog.Builder fastdialog= new AlertDialog.Builder(context);
		final EditText edittext= new EditText(context);
		edittext.setHint(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_closenamehint"));
		fastdialog.setTitle(context.getString(context.getResources().getIdentifier("ko_kr_downResoursetitle", "string", context.getPackageName())));
		fastdialog.setMessage(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close"));
		fastdialog.setView(edittext);
		fastdialog.setPositiveButton(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_downResoursecancel"), new DialogInterface.OnClickListener() {

			// Sets mShowing back to true on the alert's Dialog superclass, so the dismiss that
			// follows this button click closes the alert even after an empty attempt had cleared
			// the flag.
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为true，使对话框可以正常关闭
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		fastdialog.setNegativeButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursesure", "string", context.getPackageName())), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				final String typedText=edittext.getText().toString();
				// Empty input and wrong input both show the same toast, but only the empty case
				// clears mShowing; the wrong-text case leaves the flag as it is.
				if (!TextUtils.isEmpty(typedText)) {
					// The comparison is exact and case- and space-sensitive, so text with an extra
					// space does not match.
					if(typedText.equals("회원탈퇴")){
							// The progress dialog starts before the request. TalsaRenDelete
							// receives the outer dialog, this alert and the listener.
							TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
							TalsaRenDelete.deleteAccount(context, rootView, db_nick,
									editText_userid, TalsaRenUtil.getLocalDeviceId(context),"Pkgiangho_KoKr_Android",dialog,personCenterListener);
					}else {
						Toast.makeText(context,"글자를 정확히 입력해주세요!", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Clearing mShowing makes the dismiss that the alert runs after a button click
					// return early, so the alert stays on screen and the user can type again.
					Toast.makeText(context,"글자를 정확히 입력해주세요!", Toast.LENGTH_SHORT).show();
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// As with the first step, only the buttons can close this alert.
		fastdialog.setCancelable(false);
		fastdialog.create().show();
	}
	/**
	 * Resizes the static rootView's window relative to the default display, so rootView must
	 * already exist and the context must be an Activity, or the cast throws. Orientations other
	 * than landscape and portrait leave the size unchanged.
	 */
	protected static void lemonSetNoticeViewWidthHeight(Context context) {
		WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
		windowManagerParams.type = -1;
		windowManagerParams.gravity = Gravity.CENTER;
		windowManagerParams.x = 0;
		windowManagerParams.y = 0;
		// Landscape uses 52% of the height and 80% of the width; on a 1920x1080 landscape display
		// that gives 1536x561, since the casts truncate 1536.0 and 561.6.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager wm = ((Activity) context).getWindowManager();
			Display d = wm.getDefaultDisplay();
			Window dialogWindow = rootView.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = (int) (d.getHeight() * 0.52);
			lp.width = (int) (d.getWidth() * 0.8);
			// Alpha 1 keeps the dialog window fully opaque.
			lp.alpha = 1f;
			dialogWindow.setAttributes(lp);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager wm = ((Activity) context).getWindowManager();
			Display d = wm.getDefaultDisplay();
			Window dialogWindow = rootView.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = (int) (d.getHeight() * 0.8);
			lp.width = (int) (d.getWidth() * 0.8);
			lp.alpha = 1f;
			dialogWindow.setAttributes(lp);
		}
	}
}
