/*
 * Logs a returning player back in from a saved account, picking one of four server requests by the
 * saved account type. The static person_* fields hold that account; when person_type is null they
 * are first loaded from the second-login record in TalsaRen.db. Each branch posts a Bundle through
 * TalsaRen.asyncRequest. On code 0 it stores the user id, sign and raw response in TalsaRen's
 * static LOGIN_AUTH_* fields and writes the account to both the main account table and the
 * second-login table. It then reports to the caller's listener with a branch label. A progress
 * dialog is started before dispatch and stopped in each callback.
 */
package com.quavoto;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static state and one static entry point, so every caller shares the same account
 * fields.
 */
public class TalsaRenLemonLoginCenterTwice {

	public static Dialog dialog;
	public static PopupWindow selectPopupWindow = null;
	private static final String TAG = "TalsaRenLemonLoginCenterTwice";
	/**
	 * These fields persist across calls and are visible to the whole package, so values set by
	 * other code are used as they stand. Once person_type is non-null, later calls skip the
	 * database lookup and reuse them.
	 */
	static String person_nick, person_type, person_name, person_pwd,
			editText_userid;
	static ImageView EditTextImage;
	private static RelativeLayout parent;

	/**
	 * Needs TalsaRen.db and TalsaRen's static configuration to be set first. The listener gets a
	 * branch label ("login", "guest", "facebook" or "googleplus"), the code, the message and the
	 * data. Code 0 means the server accepted the request. Codes -2, -3 and -4 stand for an
	 * IOException, a FileNotFoundException and a MalformedURLException in the request.
	 */
	public static void lemonLoginCenter(final Context context,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		TalsaRenLogUtil.i(TAG, "person_type1:" + person_type);
		// With no connection, a localized error toast is shown and the method returns without
		// starting the dialog, sending a request or calling the listener.
		if (!new TalsaRenConnectionDetector(context)
				.isConnectingToInternet()) {
			TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
			TalsaRenMyToast
					.showMessage(
							context,
							TalsaRenLemonLanguageManage
									.TalsaRenLanguageManageNetWorkIsError(context));
		} else {
			// Every branch that sends a request stops this dialog in each of its callbacks. The
			// no-account path at the end stops it directly.
			TalsaRenProgressDialogUtil.getInstance().startProgressDialog(
					context);
			// Fall back to the last account stored for the second login
			if (person_type == null) {
				HashMap<String, String> mapTwice = new HashMap<String, String>();
				// The second-login record is the one that the success handlers below insert or
				// overwrite. Reading it here lets a later call replay whichever account last
				// logged in.
				mapTwice = TalsaRen.db.select_lemonaccountTwiceNick();
				// If the record has no "type" entry, person_type stays null and the method falls
				// through to the final else, which only stops the dialog.
				person_type = mapTwice.get("type");
				person_nick = mapTwice.get("nick");
				person_name = mapTwice.get("name");
				person_pwd = mapTwice.get("pwd");
				TalsaRenLogUtil.i(TAG, "默认：" + person_type);
				TalsaRenLogUtil.i(TAG, "默认：" + person_nick);
				TalsaRenLogUtil.i(TAG, "默认：" + person_name);
				// The password is logged only as asterisks, or as null when absent.
				TalsaRenLogUtil.i(TAG, "默认：" + (person_pwd == null ? null : "******"));
			}
			TalsaRenLogUtil.i(TAG, "person_type2:" + person_type);
			if (null != person_type) {
				// A "lemon" account is logged in with its stored name and password, unless its
				// name is "guest". For example, type "lemon" with name "guest" skips this branch
				// and takes the guest registration path below.
				if (person_type.equals("lemon")
						&& !person_name.equals("guest")) {
					Bundle bundle_login = new Bundle();
					bundle_login.putString("username", person_name);
					bundle_login.putString("password", person_pwd);
					// The device id is preferred for udid, and the local MAC address is used only
					// when the device id is null.
					if (TalsaRenUtil.getLocalDeviceId(context) != null) {
						bundle_login.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
					} else {
						bundle_login.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
					}
					bundle_login.putString("udid2", TalsaRen.LMGoogleID);
					bundle_login.putString("product_id", TalsaRen.GAME_ID);
					bundle_login.putString("union_id", TalsaRen.UNION_ID);
					bundle_login.putString("child_union_id",TalsaRen.UNION_SUB_ID);
					bundle_login.putString("game_code", TalsaRen.GAMECODE);
					bundle_login.putString("v", "Android2.0.2");
					// The server response arrives through the listener below. Only onComplete
					// carries the server's code; the three exception callbacks report fixed
					// negative codes instead.
					TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, bundle_login,
							"POST",
							new TalsaRen.IRequestListener() {

								@Override
								public void onComplete(int code, String msg,
										String data) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									// Only code 0 runs the success bookkeeping. Any other code
									// shows the server's message as a toast.
									if (0 == code) {
										TalsaRenADPurchase.adLogin(context);
										// The handler message with what 7 and the context is sent
										// before the response is parsed, so it goes out even if
										// parsing fails below.
										Message msg2 = new Message();
										msg2.what = 7;
										msg2.obj = context;
										TalsaRen.TalsaRenHandler
												.sendMessage(msg2);

										try {
											JSONObject resp = TalsaRenUtil
													.parseJson(data);
											final String user_id = resp
													.getString("user_id");
											String sign = resp.getString("sign");
											// These static fields are where the rest of the SDK
											// finds the current session. They are set before any
											// database write, so a later database failure leaves
											// them filled.
											TalsaRen.LOGIN_AUTH_USERID = user_id;
											TalsaRen.LOGIN_AUTH_TOKEN = sign;
											TalsaRen.LOGIN_AUTH_DATA = data;
											// If no row matches the returned user id, a row
											// matching the login name is updated when one exists,
											// and otherwise a new row is inserted. The else-if
											// condition is the exact negation, so a row found by
											// user id is always updated.
											if (TalsaRen.db
													.isMissingLemonColumn(user_id)) {
												if (!TalsaRen.db.isMissingLemonColumnName(person_name)) {
													TalsaRen.db
															.updateLemonData(
																	"lemon",
																	person_name,
																	person_name,
																	person_pwd,
																	user_id);
												} else {
													TalsaRen.db
															.insert_lemonaccount_pwd(
																	"lemon",
																	person_name,
																	person_name,
																	person_pwd,
																	user_id);
												}
											} else if (!TalsaRen.db
													.isMissingLemonColumn(user_id)) {
												TalsaRen.db
														.updateLemonData(
																"lemon",
																person_name,
																person_name,
																person_pwd,
																user_id);
											}
											// The cursor is read only for its row count and closed
											// before writing. A count of 0 means the second-login
											// record is created on the first success; after that
											// it is overwritten, so it always reflects the latest
											// login.
											Cursor twice = TalsaRen.db.select_lemonaccountTwice();
											int twiceCount = twice.getCount();
											twice.close();
											if (twiceCount == 0) {
												TalsaRen.db
														.insert_lemonaccount_pwdTwice(
																"lemon",
																person_name,
																person_name,
																person_pwd,
																user_id);
											} else {
												TalsaRen.db
														.updateLemonDataTwice(
																"lemon",
																person_name,
																person_name,
																person_pwd,
																user_id);
											}
										} catch (Exception e) {
											// A JSON or database failure only stops the dialog
											// again and logs the error. The listener below still
											// receives the original code 0.
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											TalsaRenUtil
													.logd(TAG,
															":Parse Json error:"
																	+ e.getMessage());
										}
									} else {
										TalsaRenMyToast
												.showMessage(context, msg);
									}
									// Runs after both the success and the failure paths, so the
									// caller hears about every server reply in this branch.
									lemonloginCenterListener.onComplete(
											"login", code, msg, data);
								}

								@Override
								public void onIOException(IOException e) {
									// Transport failures send an empty data string. Each of the
									// three callbacks uses its own negative code so the caller can
									// tell them apart.
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener
											.onComplete("login", -2, e
													.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener
											.onComplete("login", -3, e
													.getMessage(), "");
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener
											.onComplete("login", -4, e
													.getMessage(), "");
								}
							});
				} else if (person_type.equals("guest")
						|| (person_type.equals("lemon") && person_name
								.equals("guest"))) {
					// Guest path: registers or re-registers this device. It is reached by type
					// "guest" or by a "lemon" account whose name is "guest".
					Bundle data_guest = new Bundle();
					String mob_id = null;
					// mob_id uses the same device-id-then-MAC fallback as udid below, so both
					// fields carry the same value. mob_id is kept in a local variable because the
					// signature needs it.
					if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			            mob_id = TalsaRenUtil.getLocalDeviceId(context);
						data_guest.putString("mob_id",
								TalsaRenUtil.getLocalDeviceId(context));
					} else {
			            mob_id = TalsaRenUtil.getLocalMacAddress(context);
						data_guest.putString("mob_id",
								TalsaRenUtil.getLocalMacAddress(context));
					}
					data_guest.putString("ip",
							TalsaRenUtil.getLocalIpAddress(context));

					if (TalsaRenUtil.getLocalDeviceId(context) != null) {
						data_guest.putString("udid",
								TalsaRenUtil.getLocalDeviceId(context));
					} else {
						data_guest.putString("udid",
								TalsaRenUtil.getLocalMacAddress(context));
					}
					data_guest.putString("udid2", TalsaRen.LMGoogleID);
					data_guest.putString("product_id", TalsaRen.GAME_ID);
					data_guest.putString("union_id", TalsaRen.UNION_ID);
					data_guest.putString("child_union_id",TalsaRen.UNION_SUB_ID);
					data_guest.putString("game_code", TalsaRen.GAMECODE);
					// This branch sends the version under "clientVersion", while the other three
					// branches use "v".
					data_guest.putString("clientVersion", "Android2.0.2");

					// The signature is the md5 of mob_id, GAMECODE and KEY joined in that order.
					// For example, mob_id "abc" and GAMECODE "g1" sign md5("abcg1" + KEY).
					String sign = mob_id + TalsaRen.GAMECODE
							+ TalsaRen.KEY;
					data_guest.putString("sign", TalsaRenUtil.md5(sign));

					TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL,
							data_guest, "POST",
							new TalsaRen.IRequestListener() {

								@Override
								public void onComplete(int code, String msg,
										String data) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									if (0 == code) {
										TalsaRenADPurchase.adLogin(context);
										// Only the guest path also records an ads-track event,
										// using ActionNameAutoRegist.
										TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID,TalsaRen.ActionNameAutoRegist);
										Message msg2 = new Message();
										msg2.what = 7;
										msg2.obj = context;
										TalsaRen.TalsaRenHandler
												.sendMessage(msg2);

										try {
											JSONObject resp = TalsaRenUtil
													.parseJson(data);
											final String user_id = resp
													.getString("user_id");
											String sign = resp.getString("sign");
											TalsaRen.LOGIN_AUTH_USERID = user_id;
											TalsaRen.LOGIN_AUTH_TOKEN = sign;
											TalsaRen.LOGIN_AUTH_DATA = data;
											// need_bind arrives as a string. A non-numeric or
											// missing value throws here, and the catch below
											// handles it, so no account is stored.
											final int need_bind = Integer
													.parseInt(resp.getString("need_bind"));
											// With need_bind 0, the account is saved with type
											// "lemon" and the server's user_name. The fourth
											// argument, which the password login fills with
											// person_pwd, gets the sign token here instead.
											if (need_bind == 0) {
												String user_name = resp.getString("user_name");
												if (TalsaRen.db.isMissingLemonColumn(user_id)) {
													// With no row for this user id, an existing
													// guest-typed row is updated if
													// isMissingLemonColumnTypeGuest reports one;
													// otherwise a new row is inserted.
													if (!TalsaRen.db.isMissingLemonColumnTypeGuest("guest")) {
														TalsaRen.db
																.updateLemonDataGuest(
																		"lemon",
																		user_name,
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		user_id);
														TalsaRenLogUtil.i(TAG, "11111111");
													} else {
														TalsaRen.db
																.insert_lemonaccount_pwd(
																		"lemon",
																		user_name,
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		user_id);
														TalsaRenLogUtil.i(TAG, "2222222");
													}
												} else if (!TalsaRen.db.isMissingLemonColumn(user_id)) {
													TalsaRenLogUtil.i(TAG, "33333333");
													TalsaRen.db.updateLemonData(
																"lemon",
																user_name,
																"guest",
																TalsaRen.LOGIN_AUTH_TOKEN,
																user_id);
												}
												// This uses the same insert-or-overwrite rule for
												// the second-login record as the password login,
												// with this branch's values.
												Cursor twice = TalsaRen.db.select_lemonaccountTwice();
												int twiceCount = twice.getCount();
												twice.close();
												if (twiceCount == 0) {
													TalsaRenLogUtil.i(TAG, "4444444");
													TalsaRen.db
															.insert_lemonaccount_pwdTwice(
																	"lemon",
																	user_name,
																	"guest",
																	TalsaRen.LOGIN_AUTH_TOKEN,
																	user_id);
												} else {
													TalsaRenLogUtil.i(TAG, "555555555");
													TalsaRen.db
															.updateLemonDataTwice(
																	"lemon",
																	user_name,
																	"guest",
																	TalsaRen.LOGIN_AUTH_TOKEN,
																	user_id);
												}
											} else {
												// Any other need_bind value saves the account as
												// type "guest" under a generated display name made
												// of a language prefix and the user id.
												StringBuilder sgb = new StringBuilder();
												// LANG "zh-cn" or "zh-sg" selects the Simplified
												// Chinese prefix, and "zh-tw" or "zh-tw2" selects
												// the Traditional one. Any other value uses "Guest".
												// For example, LANG "en" with user_id "1024" yields
												// "Guest1024".
												if (!TalsaRen.LANG.equals("zh-cn")
														&& !TalsaRen.LANG
																.equals("zh-sg")) {
													if (!TalsaRen.LANG
															.equals("zh-tw")
															&& !TalsaRen.LANG
																	.equals("zh-tw2")) {
														sgb.append("Guest").append(
																user_id);
													} else {
														sgb.append("遊客").append(user_id);
													}
												} else {
													sgb.append("游客").append(user_id);
												}
												// This is the same row selection as the need_bind 0
												// case, but the account is written with type "guest"
												// and the generated name.
												if (TalsaRen.db.isMissingLemonColumn(user_id)) {
													if (!TalsaRen.db
															.isMissingLemonColumnTypeGuest("guest")) {
														TalsaRen.db
																.updateLemonDataGuest(
																		"guest",
																		sgb.toString(),
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		user_id);
													} else {
														TalsaRen.db
																.insert_lemonaccount_pwd(
																		"guest",
																		sgb.toString(),
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		user_id);
													}
												} else if (!TalsaRen.db
														.isMissingLemonColumn(user_id)) {
													TalsaRen.db
															.updateLemonData(
																	"guest",
																	sgb.toString(),
																	"guest",
																	TalsaRen.LOGIN_AUTH_TOKEN,
																	user_id);
												}

												Cursor twice = TalsaRen.db.select_lemonaccountTwice();
												int twiceCount = twice.getCount();
												twice.close();
												if (twiceCount == 0) {
													TalsaRen.db
															.insert_lemonaccount_pwdTwice(
																	"guest",
																	sgb.toString(),
																	"guest",
																	TalsaRen.LOGIN_AUTH_TOKEN,
																	user_id);
												} else {
													TalsaRen.db
															.updateLemonDataTwice(
																	"guest",
																	sgb.toString(),
																	"guest",
																	TalsaRen.LOGIN_AUTH_TOKEN,
																	user_id);
												}
											}
										} catch (Exception e) {
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											TalsaRenUtil.logd(TAG,
													":Parse Json error:" + e.getMessage());
										}
									} else {
										TalsaRenMyToast.showMessage(context,msg);
									}
									// The label is "guest" even when the stored account type
									// became "lemon" because need_bind was 0.
									lemonloginCenterListener.onComplete("guest", code,msg, data);
								}

								@Override
								public void onIOException(IOException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("guest", -2,e.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("guest", -3,e.getMessage(), "");
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("guest", -4,e.getMessage(), "");
								}
							});
				} else if (person_type.equals("facebook")) {

					// person_name is sent as mob_id and person_pwd as access_token. The request
					// goes to the same registration URL as the guest path and is told apart by
					// expand_mark.
					Bundle data_facebook = new Bundle();
					data_facebook.putString("mob_id", person_name);
					data_facebook.putString("access_token", person_pwd);
					data_facebook.putString("ip",TalsaRenUtil.getLocalIpAddress(context));
					data_facebook.putString("expand_mark", "facebook");
					data_facebook.putString("udid2", TalsaRen.LMGoogleID);
					data_facebook.putString("product_id", TalsaRen.GAME_ID);
					data_facebook.putString("union_id", TalsaRen.UNION_ID);
					data_facebook.putString("child_union_id",TalsaRen.UNION_SUB_ID);
					data_facebook.putString("game_code", TalsaRen.GAMECODE);
					data_facebook.putString("v", "Android2.0.2");

					// The signature works like the guest one, but it starts with person_name
					// instead of a device id.
					String sign = person_name + TalsaRen.GAMECODE
							+ TalsaRen.KEY;
					data_facebook.putString("sign", TalsaRenUtil.md5(sign));

					TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, data_facebook,
							"POST", new TalsaRen.IRequestListener() {

								@Override
								public void onComplete(int code, String message,
										String data) {
									TalsaRenLogUtil.i(TAG, "code:" + code);
									TalsaRenLogUtil.i(TAG, "msg:" + message);
									TalsaRenLogUtil.i(TAG, "data:" + data);
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									if (code == 0) {
										TalsaRenADPurchase.adLogin(context);
										Message msg = new Message();
										msg.what = 7;
										msg.obj = context;
										TalsaRen.TalsaRenHandler.sendMessage(msg);
										try {
											// The response is parsed directly with JSONObject
											// here, while the lemon and guest branches use
											// TalsaRenUtil.parseJson.
											JSONObject resp = new JSONObject(data);
											final String user_id = resp.getString("user_id");
											String sign = resp.getString("sign");

											TalsaRen.LOGIN_AUTH_USERID = user_id;
											TalsaRen.LOGIN_AUTH_TOKEN = sign;
											TalsaRen.LOGIN_AUTH_DATA = data;
											// Rows are matched only by user id: a new id is
											// inserted and a known id is updated. person_nick is
											// stored alongside the name.
											if (TalsaRen.db.isMissingLemonColumn(user_id)) {
												TalsaRen.db.insert_lemonaccount_pwd("facebook",person_nick,person_name,person_pwd,user_id);
											} else if (!TalsaRen.db.isMissingLemonColumn(user_id)) {
												TalsaRen.db.updateLemonData("facebook",person_nick,person_name,person_pwd,user_id);
											}

											Cursor twice = TalsaRen.db.select_lemonaccountTwice();
											int twiceCount = twice.getCount();
											twice.close();
											if (twiceCount == 0) {
												TalsaRen.db.insert_lemonaccount_pwdTwice("facebook",person_nick,person_name,person_pwd,user_id);
											} else {
												TalsaRen.db.updateLemonDataTwice("facebook",person_nick,person_name,person_pwd,user_id);
											}
										} catch (Exception e) {
											// The exception is dropped after the dialog is
											// stopped, and the listener below is still called with
											// code 0.
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										}
									}
									// The listener call sits outside the code check, so it also
									// runs on a nonzero code. In this branch no toast is shown
									// first.
									lemonloginCenterListener.onComplete("facebook", code, message, data);
								}

								@Override
								public void onIOException(IOException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("facebook", -2,e.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("facebook", -3,e.getMessage(), "");
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("facebook", -4,e.getMessage(), "");
								}
							});
				} else if (person_type.equals("googleplus")) {

					// This mirrors the "facebook" branch field for field, with expand_mark set to
					// "googleplus".
					Bundle data_googleplus = new Bundle();
					data_googleplus.putString("mob_id", person_name);
					data_googleplus.putString("access_token", person_pwd);
					data_googleplus.putString("ip",TalsaRenUtil.getLocalIpAddress(context));
					data_googleplus.putString("expand_mark", "googleplus");
					data_googleplus.putString("udid2", TalsaRen.LMGoogleID);
					data_googleplus.putString("product_id", TalsaRen.GAME_ID);
					data_googleplus.putString("union_id", TalsaRen.UNION_ID);
					data_googleplus.putString("child_union_id",TalsaRen.UNION_SUB_ID);
					data_googleplus.putString("game_code", TalsaRen.GAMECODE);
					data_googleplus.putString("v", "Android2.0.2");

					String sign = person_name + TalsaRen.GAMECODE
							+ TalsaRen.KEY;
					data_googleplus.putString("sign", TalsaRenUtil.md5(sign));

					TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, data_googleplus,
							"POST", new TalsaRen.IRequestListener() {

								@Override
								public void onComplete(int code, String message,
										String data) {
									TalsaRenLogUtil.i(TAG, "code:" + code);
									TalsaRenLogUtil.i(TAG, "msg:" + message);
									TalsaRenLogUtil.i(TAG, "data:" + data);
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									if (0 == code) {
										TalsaRenADPurchase.adLogin(context);
										Message msg2 = new Message();
										msg2.what = 7;
										msg2.obj = context;
										TalsaRen.TalsaRenHandler
												.sendMessage(msg2);
										try {
											JSONObject resp = new JSONObject(
													data);
											final String user_id = resp
													.getString("user_id");
											String sign = resp.getString("sign");

											TalsaRen.LOGIN_AUTH_USERID = user_id;
											TalsaRen.LOGIN_AUTH_TOKEN = sign;
											TalsaRen.LOGIN_AUTH_DATA = data;
											// As in the "facebook" branch, the main table is
											// matched by user id alone, and the second-login
											// record is inserted once and overwritten afterwards.
											if (TalsaRen.db
													.isMissingLemonColumn(user_id)) {
												TalsaRen.db
														.insert_lemonaccount_pwd(
																"googleplus",
																person_nick,
																person_name,
																person_pwd,
																user_id);
											} else if (!TalsaRen.db
													.isMissingLemonColumn(user_id)) {
												TalsaRen.db
														.updateLemonData(
																"googleplus",
																person_nick,
																person_name,
																person_pwd,
																user_id);
											}
											Cursor twice = TalsaRen.db.select_lemonaccountTwice();
											int twiceCount = twice.getCount();
											twice.close();
											if (twiceCount == 0) {
												TalsaRen.db
														.insert_lemonaccount_pwdTwice(
																"googleplus",
																person_nick,
																person_name,
																person_pwd,
																user_id);
											} else {
												TalsaRen.db
														.updateLemonDataTwice(
																"googleplus",
																person_nick,
																person_name,
																person_pwd,
																user_id);
											}
										} catch (Exception e) {
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											// Unlike the other branches, a failure here is passed
											// to TalsaRenExceptionUtil.handle instead of being
											// logged or dropped.
											TalsaRenExceptionUtil.handle(e);
										}
									} else {
										TalsaRenMyToast.showMessage(context,message);
									}
									// A nonzero code shows the server message as a toast before
									// this call, as in the lemon and guest branches.
									lemonloginCenterListener.onComplete("googleplus", code, message, data);
								}

								@Override
								public void onIOException(IOException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("googleplus", -2,e.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("googleplus", -3,e.getMessage(), "");
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("googleplus", -4,e.getMessage(), "");
								}
							});
				}
			} else {
				// With no saved account type, no request is sent: only the dialog started above is
				// stopped, and the listener is not called.
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			}
		}
	}

}
