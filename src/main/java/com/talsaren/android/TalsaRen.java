/*
 * Static SDK entry point for a game client. It covers account calls, Google Play in-app billing,
 * store hand-offs, Tapjoy and leaderboard calls, float-view lifecycle and event reporting. init
 * must run first: it stores the game identity, opens the local database and purchase-log helpers,
 * then fetches the Google ad ID and either shows the user-agreement notice or starts ad tracking.
 * Account and purchase calls build a Bundle of device and game fields and send it through
 * asyncRequest or asyncRequestWithoutTicket, which answer on a worker thread through listener
 * interfaces. Responses fill LOGIN_AUTH_USERID and LOGIN_AUTH_TOKEN, which later bind, changePwd
 * and purchase reports send back. TalsaRenHandler must be non-null before createFlowView,
 * lemonSDKonRestart or lemonLoginCenter post messages to it.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.floatview.TalsaRenMyfloatView;
import com.iap.TalsaRenADPurchase;
import com.iap.googleinapp.TalsaRenGooglePlayV3Activity;
import com.iap.googleinapp.googleverify.TalsaRenGoogleLeaderboards;
import com.iap.googleinapp.googleverify.TalsaRenGooglePurchaseVerify;
import com.iap.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogManager;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.iap.nstore.TalsaRenNstorePurchaseActivity;
import com.iap.tstore.TalsaRenPurchaseTstore;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.ad.TalsaRenHandlerManage;
import com.talsaren.android.constant.TalsaRenURLMessage;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.personcenter.TalsaRenPermissions;
import com.talsaren.android.personcenter.TalsaRenPersoncenter;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.cafe.LongtuCafeHomePage;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgrees;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.UtiUtils;
import com.lemonrsa.TalsaRenRsa;
import com.lemonrsa.TalsaRenTicket;
import com.sqlite.TalsaRenDBHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.unionconfig.TalsaRenUnionConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only as a holder of static state and static methods; every member declared here is static,
 * so callers never need an instance of this Activity.
 */
public class TalsaRen extends Activity  {
	/**
	 * Set by init and never reset here; the Google purchase flow calls instanceManage, so init
	 * must run before any purchase is consumed.
	 */
	public static TalsaRenPurchaseLogSaveToFile Log_instance;
	public static TalsaRenPurchaseLogManager instanceManage;
	public static String ClientVersion = "";
	/**
	 * Appended after udid and GAMECODE to form the md5 sign that autoRegist sends.
	 */
	public static String KEY = "";
	public static int HTTPORSDK = 1;
	/**
	 * Filled asynchronously inside init's ad-ID callback, so a request sent before that callback
	 * runs carries the field's initial value as udid2.
	 */
	public static String LMGoogleID = "";
	/**
	 * Sent as the product_id parameter by every account and purchase request.
	 */
	public static String GAME_ID = "";
	/**
	 * asyncRequest and asyncRequestWithoutTicket return without calling any listener when given an
	 * empty URL, so each endpoint field below must hold a real address before the call that uses
	 * it; a null field makes the equals check throw in the caller's thread instead.
	 */
	public static String PURCHASE_URL = "";
	public static String PURCHASE_LOG_FILE = "";
	public static String ADD_EVENT_LOG = "";
	public static String REQUEST_NOTICE_MSG = "";
	public static String DELETE_USERNAME = "";
	protected static ILoginListener LOGIN_LISTENER = null;
	/**
	 * Receives the outcome of googleInAppPurchasev3 and TalsaRenGooglePlayV3_ConsumeFinish (0 on
	 * success, 1 on failure); those paths call it with no null check, so it must be assigned
	 * before a purchase starts.
	 */
	public static IPurchaseListener PURCHASE_LISTENER = null;
	public static String API_REGIST_URL = "";
	public static String API_FREGIST_URL = "";
	public static String API_LOGIN_URL = "";
	public static String API_FindPwd_Email = "";
	public static String API_FindPwd_RegCode = "";
	public static String GOOGLEPLAY_CALLBACK_URL = "";
	public static String GOOGLEPLAYV3_CALLBACK_URL = "";
	public static String Tstore_BpInfo_URL = "";
	public static String Tstore_CALLBACK_URL = "";
	public static String Tstore_CHECK_URL = "";
	public static String Nstore_CALLBACK_URL = "";
	public static String Nstore_CHECK_URL = "";
	public static String CLstore_CALLBACK_URL = "";
	public static String Google_Verify = "";
	public static String API_FIND_PW_URL = "";
	public static String WEB_USERCENTER_URL = "";
	public static String UserAgree = "";
	public static String PAY_MARK = "";
	public static String WEB_QUESTION_ASK_URL = "";
	public static String WEB_FORUM_URL = "";
	public static String WEB_FaceBook_URL = "";
	public static String WEB_HOME_URL = "";
	public static IPermissions permissions = null;
	public static ILemonTapjoyPushListener TapjoyPushListener = null;
	/**
	 * Sent as the cid parameter in the Google Play purchase report.
	 */
	private static String IAPCID ="13";
	private static final String TAG = "TalsaRen";
	// memory database
	public static TalsaRenDBHelper db;
	public static final String DEBUG_KEY = "88888888";
	public static final String MOBILE_KEY = "";
	public static Handler ad_handler = null;
	public static Handler facebook_ad_handler = null;
	public static Handler chartboost_start_handler = null;
	/**
	 * Written by login, regist, bind and autoRegist when the response data parses; isLogin tests
	 * the token, and bind, changePwd and the purchase report send the token as sign.
	 */
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";
	public static String LOGIN_AUTH_DATA = "";
	public static Context LM_ctx;
	public static Context ctx;
	/**
	 * Created lazily by lemonSDKonstart and lemonSDKonResume, and emptied of pending messages in
	 * lemonSDKonDestroy.
	 */
	public static Handler TalsaRenHandlerStart;
	public static Handler TalsaRenHandlerResume;
	
	public static String LANG = "";
	public static String gamename = "";
	public static String CHECK_USER_INFO;
	public static String BIND_ACCOUNT;
	public static String CHANGE_PWD;
	public static IPersonCenterListener web_Person_CenterListener = null;
	public static ILemonLoginCenterListener iLemonLoginCenterListener = null;
	public static ILemonFloatViewListener iLemonFloatViewListener = null;
	
	/**
	 * Cleared and set to null by both lemonSDKonStop and removeFlowView after removeView; no code
	 * in this class assigns a new view to it.
	 */
	public static TalsaRenMyfloatView floatView = null;
	//第一次调用创建悬浮窗时，此成员变量必定赋值
	public static String floatViewServerID = null;
	/**
	 * Kept together with floatViewServerID so lemonSDKonRestart can rebuild the float-view message
	 * with the same ids.
	 */
	public static ArrayList<Integer> floatidArrayList = null;
	// set in onStop when the float view was removed, so onRestart recreates it
	public static boolean floatViewIsHave = false;
	/**
	 * Target of the float-view message (what 10, obj a map with serverId, idArrayList and ctx) and
	 * the login-center message (what 8, obj the context); lemonSDKonDestroy removes its queued
	 * messages.
	 */
	public static Handler TalsaRenHandler;
	/**
	 * Stored by init; on the first-run path init does not pass the listener to ad tracking, so
	 * this field is the only reference kept for that case.
	 */
	public static IInitCallbackListener icallbackListener = null;
	/**
	 * Replaced on each googleInAppPurchasev3 call and disposed and nulled in lemonSDKonDestroy;
	 * the billing callbacks check it for null so they stop once it has been disposed.
	 */
	public static IabHelper mHelper;
	/**
	 * Stored by googlePlayV3 before it starts the purchase activity, so the activity can reach the
	 * caller's listener through this static field.
	 */
	public static IGoogleInAppPurchaseV3Listener googleplayv3Listener;

	/**
	 * Shows a non-cancelable consent dialog whose texts come from string resources looked up by
	 * name, with prefix ko_kr_ for "ko-kr" and us_ for "us". For any other language nothing is
	 * shown and lmDownAgree is never called. A missing resource name resolves to id 0, and
	 * getString then throws Resources.NotFoundException.
	 */
	public static void LMRecourseAgree(Context context, String language,
			final ILMRescourseDownAgree lmDownAgree) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		StringBuilder builder = new StringBuilder();
		if (language.equals("ko-kr")) {
			builder.append(context.getString(context.getResources()
			.getIdentifier("ko_kr_downResourse", "string",
					context.getPackageName())));
			dialog.setTitle(context.getString(context.getResources()
			.getIdentifier("ko_kr_downResoursetitle", "string",
					context.getPackageName())));
			dialog.setMessage(builder);
			// The positive button carries the downResoursecancel label and reports -1, while the
			// negative button carries the downResoursesure label and reports 0; keep this mapping
			// if the labels change.
			dialog.setPositiveButton(
					context.getString(context.getResources().getIdentifier(
							"ko_kr_downResoursecancel", "string",
							context.getPackageName())),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							lmDownAgree.onComplete(-1, "不同意");
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(context.getString(context.getResources()
					.getIdentifier("ko_kr_downResoursesure", "string",
							context.getPackageName())),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							lmDownAgree.onComplete(0, "同意");
							dialog.dismiss();
						}
					});
			// Without setCancelable(false), the back key could close the dialog without either
			// button firing, leaving lmDownAgree uncalled.
			dialog.setCancelable(false);
			dialog.create().show();
		}else if(language.equals("us")){
			builder.append(context.getString(context.getResources()
					.getIdentifier("us_downResourse", "string",
							context.getPackageName())));
			dialog.setTitle(context.getString(context.getResources()
					.getIdentifier("us_downResoursetitle", "string",
							context.getPackageName())));
			dialog.setMessage(builder);
			dialog.setPositiveButton(
					context.getString(context.getResources().getIdentifier(
							"us_downResoursecancel", "string",
							context.getPackageName())),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							lmDownAgree.onComplete(-1, "不同意");
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(context.getString(context.getResources()
					.getIdentifier("us_downResoursesure", "string",
							context.getPackageName())),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							lmDownAgree.onComplete(0, "同意");
							dialog.dismiss();
						}
					});
			dialog.setCancelable(false);
			dialog.create().show();	
		}
	}
	/**
	 * Stores the identity passed in, then sets GAMECODE to a fixed value and clears UNION_ID and
	 * UNION_SUB_ID, so any value assigned to those before init is overwritten. The URL message is
	 * loaded for the language before the database and helpers are opened. The first-run choice is
	 * made inside the ad-ID callback, so init returns before either the agreement notice or ad
	 * tracking starts.
	 */
	public static void init(final Context context, String gameId,String language,String gamename,
			String version, final IInitCallbackListener callbackListener) {
		Log.i(TAG, "Init SDK : gameId=" + gameId + " and versionName="
				+ version + "..."+language);
		Log.i(TAG, "Init SDK:Android2.0.2");
		LANG = language;
		ClientVersion = version;
		GAME_ID = gameId;
		GAMECODE ="Pkgiangho_KoKr_Android";
		UNION_ID = "";
		UNION_SUB_ID = "";	
		TalsaRen.gamename = gamename;
		TalsaRenURLMessage.getUrlMessage(language, false);
		db = TalsaRenDBHelper.getInstance(context);
		LM_ctx = context;
		// Both sets of table checks only feed log lines; nothing in init branches on their
		// results.
		boolean b1 = db.tableIsExist("TABLE_NAME_ACCOUNT");
		boolean b2 = db
		.tableIsExist("TABLE_NAME_LEMON_ACCOUNT");
		boolean b3 = db
		.tableIsExist("TABLE_NAME_LEMON_ACCOUNTTWICE");
		boolean b4 = db.tableIsExist("TABLE_NAME_UNIONCONFIG");
		TalsaRenLogUtil.i(TAG, b1);
		TalsaRenLogUtil.i(TAG, b2);
		TalsaRenLogUtil.i(TAG, b3);
		TalsaRenLogUtil.i(TAG, b4);

		boolean _b1 = db
		.tableIsExistNotCreateTable("TABLE_NAME_ACCOUNT");
		boolean _b2 = db
		.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNT");
		boolean _b3 = db
		.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNTTWICE");
		boolean _b4 = db
		.tableIsExistNotCreateTable("TABLE_NAME_UNIONCONFIG");
		TalsaRenLogUtil.i(TAG, "_:" + _b1);
		TalsaRenLogUtil.i(TAG, "_:" + _b2);
		TalsaRenLogUtil.i(TAG, "_:" + _b3);
		TalsaRenLogUtil.i(TAG, "_:" + _b4);
		//商品消费记录文件本地存储
		Log_instance = TalsaRenPurchaseLogSaveToFile.getInstance(context);
		instanceManage = TalsaRenPurchaseLogManager.getInstance(context);
		TalsaRenADPurchase.adInit(context);
		TalsaRenHandlerManage.TalsaRen_HandlerManage(context);
		icallbackListener = callbackListener;
		// Read once, before the ad-ID request, so the first-run decision uses the agreement state
		// as it was when init began.
		final boolean flag = TalsaRenUserAgreeSharedPreferences
				.TalsaRenUserAgreeGetBool(context);
		TalsaRenLogUtil.i(TAG, "当前用户的UserAgree：" + flag);
		// On the first run only the agreement notice is shown here; otherwise ad tracking starts
		// with action ActionNameOpen ("1") and callbackListener, which is how the caller's init
		// callback gets reached on that path.
		TalsaRenUtil.getLocalGoogleAdID(context,
				new TalsaRenUtil.LMgetLocalGoogleAdIdListener() {

					public void onComplete(int code, String ID) {
						LMGoogleID = ID;
						TalsaRenLogUtil.i(TAG, "此时初始化拿到的googleID："
								+ LMGoogleID);
						if (flag == false) {
							TalsaRenLogUtil.i(TAG, "此时是第一次进入游戏");
							TalsaRenUserAgrees
									.talsaRenUserAgreeNotice(context);
						} else {
							TalsaRenLogUtil.i(TAG, "此时不是第一次进入游戏");
							TalsaRenAdstrack.initGet_adsTrack(context,
									GAME_ID, UNION_ID, ActionNameOpen,callbackListener);
						}
					}
				});

	}
//af-login事件上报
public static void AfLoginEvent(Context context,String afLivelogintype,String afLiveuserid,String afLiveusername){
// Sends an af_login event with the three given values, and also sets the Tapjoy user level to 100
// on every call.
Map<String, Object> eventValue = new HashMap<String, Object>();
eventValue.put("logintype", afLivelogintype);
eventValue.put("userid", afLiveuserid);
eventValue.put("username", afLiveusername);
AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
Tapjoy.setUserLevel(100);
}
//af-guidepage事件上报
public static void AfGuidepageEvent(Context context,String roleId){		
		// Uses LOGIN_AUTH_USERID rather than a parameter, so it reports the user id stored by the
		// most recent successful account call.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("userid", LOGIN_AUTH_USERID);
		eventValue.put("roleid", roleId);
		AppsFlyerLib.getInstance().trackEvent(context, "guidepage", eventValue);
}
/**
 * Forwards to Tapjoy.trackEvent with a null value map.
 */
public static void LemonTapjoyEvent(String category,String funnel,String name){
Tapjoy.trackEvent(category, name, name, null);
}
	//lemonsdk--start-life
	public static void lemonSDKonstart(Context context) {
		// The context is cast to Activity for Tapjoy, so a non-Activity context throws
		// ClassCastException here, outside the try block. The handler is built only once, on the
		// calling thread's Looper, and it handles only message 103, which it logs.
		Tapjoy.onActivityStart((Activity) context);
		try {
			if (TalsaRenHandlerStart == null) {
				TalsaRenHandlerStart = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						
						case 103:
			    			TalsaRenLogUtil.i("TalsaRen","onstart执行");
			    			TalsaRenLogUtil.i("TalsaRen","chartboost_thread_start:"+Thread.currentThread().getName());
							break;
						}
						
						
					}

				};
			}

		} catch (IllegalStateException e) {

		}

	}
	/**
	 * Rebuilds the float view after onStop removed it. It posts the same what 10 message that
	 * createFlowView sends, using the saved server id and id list but the context given now. Any
	 * exception, including a null TalsaRenHandler, is swallowed.
	 */
	public static void lemonSDKonRestart(Context context) {
		try {
			TalsaRenLogUtil.i(TAG, "开始进入onRestart()方法");
			TalsaRenLogUtil.i(TAG,floatViewIsHave);
			TalsaRenLogUtil.i(TAG,floatViewServerID);
			if (floatViewIsHave && floatViewServerID != null) {
				Message msg = new Message();
				msg.what = 10;
				HashMap floatViewMap = new HashMap<Object, Object>();
				floatViewMap.put("serverId", floatViewServerID);
				floatViewMap.put("idArrayList", floatidArrayList);
				floatViewMap.put("ctx", context);
				msg.obj = floatViewMap;
				TalsaRenHandler.sendMessage(msg);
			}

		} catch (Exception e) {
		}
	}

	
	/**
	 * Sets floatViewIsHave only when a view was showing, so lemonSDKonRestart recreates exactly
	 * the views this method removed. The Tapjoy call casts the context to Activity before the try
	 * block.
	 */
	public static void lemonSDKonStop(Context context) {
		Tapjoy.onActivityStop((Activity) context);
		try {
			if (floatView != null) {
				floatViewIsHave = true;
				TalsaRenLogUtil.i(TAG, "floatview开始消失");
				floatView.removeView();
				floatView = null;
			}
			TalsaRenLogUtil.i(TAG, "开始进入onStop()方法");
		} catch (Exception e) {
		}

	}

	/**
	 * Pairs with the AppEventsLogger.activateApp call made by message 106 on the resume handler.
	 */
	public static void lemonSDKonPause(Context context) {
		try {
			TalsaRenLogUtil.i(TAG, "开始进入onPause()方法");
			AppEventsLogger.deactivateApp(context);
		} catch (Exception e) {
		}

	}

	/**
	 * Creates TalsaRenHandlerResume once, and its anonymous class keeps the context from that
	 * first call; later calls with other contexts do not change what message 106 uses.
	 */
	public static void lemonSDKonResume(final Context context) {
		try {
			if (TalsaRenHandlerResume == null) {
				TalsaRenHandlerResume = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						super.handleMessage(msg);
						switch (msg.what) {
						case 106:
							// Facebook activation is skipped while ad tracking has not yet
							// supplied AdId_fb.
							if (TalsaRenAdstrack.AdId_fb != null) {
								TalsaRenLogUtil.i(TAG,"fb ad begin.");
								TalsaRenLogUtil.i(TAG,"fb ad_id:"+TalsaRenAdstrack.AdId_fb);
								AppEventsLogger.activateApp(context,TalsaRenAdstrack.AdId_fb);
								AppEventsLogger.newLogger(context).logEvent("fb_mobile_activate_app");								
								}
				             break;
						case 112:
							TalsaRenLogUtil.i(TAG, "开始进入onResume()方法");
							break;
						}

					}
				};
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Removes queued messages from the three handlers, then closes and nulls db and disposes and
	 * nulls mHelper. After this, init must run again before code that reads db, and pending
	 * billing callbacks return early because mHelper is null.
	 */
	public static void lemonSDKonDestroy(Context context) {
		TalsaRenLogUtil.i(TAG, "当前的activity：" + context);
		try {
			TalsaRenLogUtil.i(TAG, "开始进入onDestroy()方法");
			if (TalsaRenHandler != null) {
				TalsaRenHandler.removeCallbacksAndMessages(null);
			}
			if (TalsaRenHandlerStart != null) {
				TalsaRenHandlerStart.removeCallbacksAndMessages(null);
			}
		
			if (TalsaRenHandlerResume != null) {
				TalsaRenHandlerResume.removeCallbacksAndMessages(null);
			}
			if (db != null) {
				db.close();
				db = null;
			}
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception e) {
		}
	}

	// Naver Cafe
	public static void startNaverCafeHome(Context context) {
		// Hands the context straight to the cafe home-page helper.
		Log.e("TalsaRen","into-startNaverCafeHome");
		LongtuCafeHomePage.startCafeHomePage(context);

	}

	// 此方法必须在activity中才能调用
	public static void createFlowView(final Context context, String serverId,
			ArrayList<Integer> idArrayList,
			ILemonFloatViewListener floatViewListener) {
		// Saves the listener, server id and id list before posting the message, because
		// lemonSDKonRestart later reads the saved server id and list to rebuild the view. For
		// example, a serverId of "s1" and a list [1,2] become a map {serverId:"s1",
		// idArrayList:[1,2], ctx:context} in msg.obj under what 10.
		TalsaRenLogUtil.i(TAG, "开始进入创建floatView方法");
		TalsaRenLogUtil.i(TAG, "开始进入创建floatView方法的context：" + context);
		iLemonFloatViewListener = floatViewListener;
		floatViewServerID = serverId;
		floatidArrayList = idArrayList;
		Message msg = new Message();
		msg.what = 10;
		HashMap floatViewMap = new HashMap<Object, Object>();
		floatViewMap.put("serverId", serverId);
		floatViewMap.put("idArrayList", idArrayList);
		floatViewMap.put("ctx", context);
		msg.obj = floatViewMap;
		TalsaRenHandler.sendMessage(msg);
	}

	/**
	 * Hides the status and navigation bars in sticky immersive mode on the Activity's decor view;
	 * the cast requires an Activity context.
	 */
	public static void Lemonkeys(Context context){
		android.view.View decorView = ((Activity)context).getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}
	

	/**
	 * Clears floatViewIsHave before removing the view, unlike lemonSDKonStop, so a later restart
	 * does not bring the view back.
	 */
	public static void removeFlowView(Context context) {
		 TalsaRenLogUtil.i(TAG, "floatview开始准备移除");
		 TalsaRenLogUtil.i(TAG, "floatview开始准备移除的context:"+context);
		floatViewIsHave = false;
		if (floatView != null) {
			 TalsaRenLogUtil.i(TAG, "floatview开始移除");
			floatView.removeView();
			floatView = null;
		}
	}

	// tapjoy
	public static void requestPlacement(Context context,String name) {
		// Shows the placement's content as soon as the request succeeds; on dismissal it calls the
		// static TJPlacement.dismissContent, and the other callbacks do nothing.
		TJPlacement examplePlacement = Tapjoy.getPlacement(name, new TJPlacementListener() {

			public void onRequestSuccess(TJPlacement placement) {
				placement.showContent();
			}

			public void onRequestFailure(TJPlacement placement, TJError error) {

			}

			public void onPurchaseRequest(TJPlacement placement,
					TJActionRequest request, String productId) {

			}

			public void onRewardRequest(TJPlacement placement,
					TJActionRequest request, String itemId, int quantity) {

			}

			public void onContentReady(TJPlacement placement) {

			}

			public void onContentShow(TJPlacement placement) {

			}

			public void onContentDismiss(TJPlacement placement) {
				TJPlacement.dismissContent();
				
			}
		});
		examplePlacement.requestContent();
	}

	/**
	 * Disables Tapjoy push, stores key "no" through UtiUtils and removes key "yes" from the
	 * TrineaAndroidCommon preferences file with a synchronous commit; LemonTapjoyOpenPush does the
	 * reverse.
	 */
	public static void LemonTapjoyClosePush(Context ct) {
		Tapjoy.isPushNotificationDisabled();
		Tapjoy.setPushNotificationDisabled(true);

		UtiUtils.putString(ct, "no", "no");
		SharedPreferences sp = ct.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("yes");
		editor.commit();
	}

	/**
	 * tapjoy-get
	 * 
	 * @param content
	 * @param tapjoyPushListener
	 */
	public static void lemonTapjoyPush(Context content,ILemonTapjoyPushListener tapjoyPushListener) {

		// Decides only from the "yes" value returned by UtiUtils: null or empty reports (2, "no"),
		// anything else reports (1, value). If UtiUtils returns the "yes" that LemonTapjoyOpenPush
		// stored, the listener gets (1, "yes").
		String yes = UtiUtils.getString(content, "yes");
		UtiUtils.getString(content, "no");
		if (yes == null || yes.equals("")) {

			Log.i(TAG, "22");
			tapjoyPushListener.onComplete(2, "no");

		} else {
			Log.i(TAG, "11");
			tapjoyPushListener.onComplete(1, yes);
		}

	}

	/**
	 * Mirror of LemonTapjoyClosePush: enables Tapjoy push, stores "yes" and removes "no" from the
	 * same preferences file.
	 */
	public static void LemonTapjoyOpenPush(Context ct) {
		Tapjoy.isPushNotificationDisabled();
		Tapjoy.setPushNotificationDisabled(false);

		UtiUtils.putString(ct, "yes", "yes");
		SharedPreferences sp = ct.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("no");
		editor.commit();

	}

	// ag-lemon Google-score
	public static void GoogleLeaderboards(Activity context) {
		// This method and the leaderboard and achievement methods below only forward their
		// arguments unchanged to TalsaRenGoogleLeaderboards.
		TalsaRenGoogleLeaderboards.mLeaderboards(context);

	}

	// leaderboardid显示

	public static void GoogleshowLeaderboards(Activity context, String id) {
		TalsaRenGoogleLeaderboards.showLeaderboards(context, id);

	}

	// score上传积分

	public static void GoogleSubmitLeaderboards(Activity content, String id,
			final long ss) {
		// Forwards the board id and the long value ss unchanged.
		TalsaRenGoogleLeaderboards.showConnectLeaderboards(content, id, ss);
	}

	// achievements显示

	public static void GoogleShowAchievementsRequested(Activity context) {
		TalsaRenGoogleLeaderboards.AchievementshowRequested(context);

	}

	// achievements上传

	public static void GoogleSubmitAchievementsRequested(Activity content,
			String id, final int ss) {
		TalsaRenGoogleLeaderboards.AchieSubmit(content, id, ss);
	}

	public static void GoogleSubmitAchievements(Activity content, String id) {
		TalsaRenGoogleLeaderboards.DirectlyAchie(content, id);
	}

	/**
	 * The udid falls back to the MAC address only when getLocalDeviceId returns null. Transport
	 * failures come back as -2 (IOException), -3 (FileNotFoundException) and -4
	 * (MalformedURLException), with null data. Every listener call happens on asyncRequest's
	 * worker thread, so callers must post any UI work to the main thread.
	 */
	public static void login(final Context context,
			final String username, final String password,
			final ILoginListener loginListener) {
		Bundle parameters = new Bundle();
		parameters.putString("username", username);
		parameters.putString("password", password);
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid",
					TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("udid2", LMGoogleID);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
		parameters.putString("child_union_id", UNION_SUB_ID);
		parameters.putString("game_code", GAMECODE);
		parameters.putString("v", "Android2.0.2");
		asyncRequest(API_LOGIN_URL, parameters, "POST", new IRequestListener() {

			public void onIOException(IOException ex) {
				loginListener.onComplete(-2, ex.getMessage(), null);
			}

			// Parses user_id and sign whatever the code is; a parse failure is only logged, and
			// the listener always gets the original code, message and data.
			public void onComplete(int code, String message, String data) {
				try {
					JSONObject jsonObject = TalsaRenUtil.parseJson(data);
					String userid = jsonObject.getString("user_id");
					String token = jsonObject.getString("sign");
					LOGIN_AUTH_USERID = userid;
					LOGIN_AUTH_TOKEN = token;
				} catch (Exception ex) {
					TalsaRenUtil.logd(TAG, ":Parse Json error:" + ex.getMessage());
				}
				loginListener.onComplete(code, message, data);
			}

			public void onFileNotFoundException(FileNotFoundException ex) {
				loginListener.onComplete(-3, ex.getMessage(), null);

			}

			public void onMalformedURLException(MalformedURLException ex) {
				loginListener.onComplete(-4, ex.getMessage(), null);

			}

		});
	}

	/**
	 * Same request shape as login, but the ad-tracking event (ActionNameRegist, "3") and the
	 * storing of user id and token happen only when the server code is 0.
	 */
	public static void regist(final Context context,
			final String username, final String password,
			final ILoginListener loginListener) {
		Bundle parameters = new Bundle();
		parameters.putString("username", username);
		parameters.putString("password", password);
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid",
					TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("udid2", LMGoogleID);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
		parameters.putString("child_union_id", UNION_SUB_ID);
		parameters.putString("game_code", GAMECODE);
		parameters.putString("v", "Android2.0.2");
		asyncRequest(API_REGIST_URL, parameters, "POST", new IRequestListener() {

			public void onIOException(IOException ex) {
				loginListener.onComplete(-2, ex.getMessage(), null);
			}

			public void onComplete(int code, String message, String data) {
				if (code == 0) {
					TalsaRenAdstrack.get_adsTrack(context, GAME_ID,
							UNION_ID, ActionNameRegist);
					try {
						JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						String userid = jsonObject.getString("user_id");
						String token = jsonObject.getString("sign");
						LOGIN_AUTH_USERID = userid;
						LOGIN_AUTH_TOKEN = token;
					} catch (Exception ex) {
						TalsaRenUtil
								.logd(TAG, ":Parse Json error:" + ex.getMessage());
					}
				}
				loginListener.onComplete(code, message, data);
			}

			public void onFileNotFoundException(FileNotFoundException ex) {
				loginListener.onComplete(-3, ex.getMessage(), null);

			}

			public void onMalformedURLException(MalformedURLException ex) {
				loginListener.onComplete(-4, ex.getMessage(), null);

			}

		});
	}

	/**
	 * Sends the caller's udid as mob_id and the current LOGIN_AUTH_TOKEN as sign, with no udid
	 * field. A non-zero code still tries to store new credentials, but the listener then gets an
	 * empty string as data instead of the response data.
	 */
	public static void bind(final Context context, final String username,
			final String password, final String udid, final IBindAccountListener bind_accountListener) {
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", udid);
		parameters.putString("username", username);
		parameters.putString("password", password);
		parameters.putString("udid2", LMGoogleID);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
		parameters.putString("child_union_id", UNION_SUB_ID);
		parameters.putString("game_code", GAMECODE);
		parameters.putString("v", "Android2.0.2");
		parameters.putString("sign", LOGIN_AUTH_TOKEN);
		asyncRequest(BIND_ACCOUNT, parameters, "POST", new IRequestListener() {

			public void onIOException(IOException ex) {
				bind_accountListener.onComplete(-2, ex.getMessage(), null);
			}

			public void onComplete(int code, String message, String data) {
				try {
					JSONObject jsonObject = TalsaRenUtil.parseJson(data);
					String userid = jsonObject.getString("user_id");
					String token = jsonObject.getString("sign");
					LOGIN_AUTH_USERID = userid;
					LOGIN_AUTH_TOKEN = token;
				} catch (Exception ex) {
					TalsaRenUtil.logd(TAG, ":Parse Json error:" + ex.getMessage());
				}
				if (code == 0) {

					bind_accountListener.onComplete(code, message, data);
				} else {
					bind_accountListener.onComplete(code, message, "");
				}
			}

			public void onFileNotFoundException(FileNotFoundException ex) {
				bind_accountListener.onComplete(-3, ex.getMessage(), null);

			}

			public void onMalformedURLException(MalformedURLException ex) {
				bind_accountListener.onComplete(-4, ex.getMessage(), null);

			}

		});

	}

	/**
	 * The sign is md5(udid + GAMECODE + KEY); for example, a udid of "abc" after init hashes
	 * "abcPkgiangho_KoKr_Android" followed by KEY. It sends clientVersion rather than v and adds
	 * the local ip. On code 0 it reports ActionNameAutoRegist ("2") and stores credentials.
	 */
	public static void autoRegist(final Context context, String udid,
			final ILoginListener loginListener) {
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", udid);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid",
					TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("udid2", LMGoogleID);
		parameters.putString("product_id", GAME_ID);
		parameters.putString("union_id", UNION_ID);
		parameters.putString("child_union_id", UNION_SUB_ID);
		parameters.putString("game_code", GAMECODE);
		parameters.putString("clientVersion", "Android2.0.2");
		parameters.putString("sign",
				TalsaRenUtil.md5(String.valueOf(udid + GAMECODE + KEY)));
		asyncRequest(API_FREGIST_URL, parameters, "POST", new IRequestListener() {

			public void onIOException(IOException ex) {
				loginListener.onComplete(-2, ex.getMessage(), null);
			}

			public void onComplete(int code, String message, String data) {
				if (code == 0) {
					TalsaRenAdstrack.get_adsTrack(context, GAME_ID,
							UNION_ID, ActionNameAutoRegist);
					try {
						JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						String userid = jsonObject.getString("user_id");
						String token = jsonObject.getString("sign");
						LOGIN_AUTH_USERID = userid;
						LOGIN_AUTH_TOKEN = token;
					} catch (Exception ex) {
						TalsaRenUtil
								.logd(TAG, ":Parse Json error:" + ex.getMessage());
					}
				}
				loginListener.onComplete(code, message, data);
			}

			public void onFileNotFoundException(FileNotFoundException ex) {
				loginListener.onComplete(-3, ex.getMessage(), null);

			}

			public void onMalformedURLException(MalformedURLException ex) {
				loginListener.onComplete(-4, ex.getMessage(), null);

			}

		});
	}

	/**
	 * Local check only: it is true once any account call has stored a non-empty sign, and it does
	 * not contact the server.
	 */
	public static boolean isLogin() {
		return LOGIN_AUTH_TOKEN != null
				&& !LOGIN_AUTH_TOKEN.equals("");
	}

	/**
	 * Uses the raw-response request, so this method parses the code and message itself. Any body
	 * that is not JSON with both fields, or has a non-numeric code, goes to
	 * TalsaRenExceptionUtil.handle and the listener receives nothing.
	 */
	public static void changePwd(final Context context, String user_name,
			String password, String oldpwd, final IChangePwdListener change_pwdListener) {
		Bundle parameters = new Bundle();
		parameters.putString("username", user_name);
		parameters.putString("password", password);
		parameters.putString("oldpwd", oldpwd);
		parameters.putString("sign", LOGIN_AUTH_TOKEN);
		TalsaRenLogUtil.i(TAG, "user_name:" + user_name);
		asyncRequestWithoutTicket(CHANGE_PWD, parameters, "POST",
				new IRequestWithoutTicketListener() {

					public void onComplete(String resp) {
						TalsaRenLogUtil.i(TAG, "change_pwd:" + resp);
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(resp);
							String code = jsonObj.getString("code");
							String message = jsonObj.getString("message");
							TalsaRenLogUtil.i(TAG, "change_pwd_code:" + code);
							TalsaRenLogUtil.i(TAG, "change_pwd_msg:" + message);
							change_pwdListener.onComplete(Integer.parseInt(code),
									message);
						} catch (Exception e) {
							TalsaRenExceptionUtil.handle(e);
						}

					}

					public void onMalformedURLException(
							MalformedURLException ex) {
						change_pwdListener.onComplete(-4, ex.getMessage());
					}

					public void onIOException(IOException ex) {
						change_pwdListener.onComplete(-2, ex.getMessage());
					}

					public void onFileNotFoundException(
							FileNotFoundException ex) {
						change_pwdListener.onComplete(-3, ex.getMessage());
					}
				});

	}

	/**
	 * Stores the listener so the login-center UI run by TalsaRenHandler's what 8 case can report
	 * back through iLemonLoginCenterListener.
	 */
	public static void lemonLoginCenter(Context context, ILemonLoginCenterListener lemonLoginCenterListener) {
		iLemonLoginCenterListener = lemonLoginCenterListener;
		Message msg = new Message();
		msg.what = 8;
		msg.obj = context;
		TalsaRenHandler.sendMessage(msg);

	}

	public static void lemonLoginCenterLogout(Context context, ILogoutListener lemonLogoutListener) {
		TalsaRenLemonLogout.logout(context, lemonLogoutListener);
	}

	public static void lemonNotice(Context context) {
		TalsaRenLemonNotice.talsaRenNotice(context);
	}

	/**
	 * Launches the purchase activity with productId, pay_ext and serverId as extras. No
	 * FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
	 */
	public static void googlePlayV3(Context context, String pay_ext,
			String productId, String serverId,
			IGoogleInAppPurchaseV3Listener googleplayv3Listener) {
		TalsaRenLogUtil.i(TAG, "开始调用googlePlayV3()方法");
		TalsaRenLogUtil.i(TAG, "被研发传进来的context对象：" + context);
		TalsaRenLogUtil.i(TAG, ">>>>>>>>>>>>");
		TalsaRenLogUtil.i(TAG, "开始调用google界面充值.");
        TalsaRen.googleplayv3Listener = googleplayv3Listener ;
		Intent intent = new Intent(context, TalsaRenGooglePlayV3Activity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("pay_ext", pay_ext);
		intent.putExtra("serverId", serverId);
		context.startActivity(intent);
	}
	
	
	/**
	 * Stored by LMTstore and also passed directly to the Tstore purchase helper.
	 */
	public static ITstoreListener tstoreListener;
	public static void LMTstore(Context context, String productId,
			String serverId, String pay_ext,ITstoreListener tstoreListener) {
		TalsaRenLogUtil.i(TAG, "开始调用LMNstore()方法");
		TalsaRenLogUtil.i(TAG, "被研发传进来的context对象：" + context);
		TalsaRenLogUtil.i(TAG, ">>>>>>>>>>>>");
		TalsaRenLogUtil.i(TAG, "开始调用LMNstore界面充值.");
		TalsaRen.tstoreListener = tstoreListener;
		TalsaRenPurchaseTstore.getInstance().LMTstore(context, productId, serverId, pay_ext, tstoreListener);
	}
	
	// nstore
	public static INstoreListener nstoreListener;
	/**
	 * Declared alongside the store listeners; no method in this class assigns it.
	 */
	public static ICLstoreListener clstoreListener;

	/**
	 * Same hand-off as googlePlayV3, but it targets the Nstore purchase activity and keeps the
	 * listener in nstoreListener.
	 */
	public static void LMNstore(Context context, String productId,
			String serverId, String pay_ext,INstoreListener NstoreListener) {
		TalsaRenLogUtil.i(TAG, "开始调用LMNstore()方法");
		TalsaRenLogUtil.i(TAG, "被研发传进来的context对象：" + context);
		TalsaRenLogUtil.i(TAG, ">>>>>>>>>>>>");
		TalsaRenLogUtil.i(TAG, "开始调用LMNstore界面充值.");
		nstoreListener = NstoreListener;
		Intent intent = new Intent(context,
				TalsaRenNstorePurchaseActivity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("pay_ext", pay_ext);
		intent.putExtra("serverId", serverId);
		context.startActivity(intent);
	}

	/**
	 * Keeps the listener in web_Person_CenterListener as well as passing it on, so code outside
	 * this call can still report to it.
	 */
	public static void PersonCenter(Context context,
			final IPersonCenterListener Person_CenterListener) {
		web_Person_CenterListener = Person_CenterListener;
		TalsaRenPersoncenter.lemonPersonCenter(context,
				Person_CenterListener);
	}

	/**
	 * 获取常用权限
	 * @param context
	 * @param permissionsListener
	 */
	public static void Permissionsr(Context context, final IPermissions permissionsListener) {
		// Keeps the listener in the static permissions field before delegating.
		permissions = permissionsListener;
		TalsaRenPermissions.talsaRenPermissions(context, permissionsListener);
	}
	
	/**
	 * The google in app purchase v 3.0.
	 * 
	 * @param context
	 *            the context
	 * @param productId
	 *            the product id
	 * @param serverId
	 *            the server id
	 */
	public static void googleInAppPurchasev3(final Context context,
			final String productId, final String serverId, final String pay_ext) {
		// Offline: only a toast, and no listener is called. Online: a progress dialog opens,
		// IabHelper is set up, the product is queried, any unconsumed purchase of it is consumed,
		// otherwise a new purchase is launched and consumed, and finally
		// TalsaRenGooglePlayV3_ConsumeFinish reports to the server. Only one purchase should run
		// at a time, because the callbacks share mHelper, pay_amount and pay_currency.
		try {
			boolean flag = new TalsaRenConnectionDetector(context)
			.isConnectingToInternet();
			if (flag != true) {
				TalsaRenLogUtil.i(TAG,
						"当前网络不通，请检查网络");
				TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage
						.TalsaRenLanguageManageNetWorkIsError(context));
			} else {
				TalsaRenProgressDialogUtil.getInstance()
				.startProgressDialog(context);

				Log.d(TAG, "Creating IAB helper." + productId);
				// The billing key comes from the network value when ad tracking has set it;
				// otherwise from the number1 column of the stored union config for the Google Play
				// channel. If that column is missing, the key stays null.
				if (TalsaRenAdstrack.google_play_key == null) {

					if (!db.isMissingColumn(TalsaRenUnionConfig.segment,
							TalsaRenUnionConfig.googleplay_channel)) {
						TalsaRenLogUtil.i(TAG,
								"sqlite中有googleplay对应的数据");
						HashMap map = TalsaRenDBHelper
						.select_defaultunionConfig_allvalue(
								TalsaRenUnionConfig.segment,
								TalsaRenUnionConfig.googleplay_channel);
						TalsaRenAdstrack.google_play_key = map.get(
								"number1").toString();
						TalsaRenLogUtil.i(TAG,
								"从数据库取googleplay数据："
								+ map.get("number1")
								.toString());
					}

				} else {
					TalsaRenLogUtil.i(TAG,
							"从网络取googleplay对应的数据");
					TalsaRenLogUtil.i(TAG,
							"从网络取googleplay对应的数据："
							+ TalsaRenAdstrack.google_play_key);
				}

				mHelper = new IabHelper(context,
						TalsaRenAdstrack.google_play_key);
				mHelper.enableDebugLogging(true);
				Log.d(TAG, "Starting setup.");
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "Setup finished." + productId);
						// On setup failure only the dialog is closed; PURCHASE_LISTENER is not
						// called on this path.
						if (!result.isSuccess()) {
							Log.d(TAG,
									"Problem setting up in-app billing:"
									+ result);
							TalsaRenProgressDialogUtil.getInstance()
							.stopProgressDialog();

							return;
						}
						// onDestroy may have disposed the helper while setup was running.
						if (mHelper == null)
							return;

						// 读取产品信息
						Log.d(TAG, "Setup successful. Begin Querying inventory."
								+ productId);
						// Passing productId as an extra SKU makes the query return its SkuDetails,
						// which the price parsing below needs.
						ArrayList<String> additionalSkuList = new ArrayList<String>();
						additionalSkuList.add(productId);
						mHelper.queryInventoryAsync(true, additionalSkuList,
								new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(
									IabResult result, Inventory inventory) {
								Log.d(TAG, "Query inventory finished."
										+ productId);
								Log.d(TAG, "Query inventory finished."
										+ inventory);
								if (mHelper == null)
									return;

								// Is it a failure?
								if (result.isFailure()) {
									Log.d(TAG,
											"Query inventory finished."
											+ productId
											+ ",data" + result);
									TalsaRenProgressDialogUtil
									.getInstance()
									.stopProgressDialog();
									PURCHASE_LISTENER.onComplete(1,result.toString());

									return;
								}
								Log.d(TAG,
										"Query inventory was successful--."
										+ productId);

								// An owned but unconsumed item of the same product is consumed and
								// reported instead of being bought again, because Google Play
								// refuses a new purchase of a managed item until the earlier one
								// is consumed.
								Purchase myPurchase = null;
								if (inventory.hasPurchase(productId)) {
									myPurchase = inventory
									.getPurchase(productId);
									Log.d(TAG, " myPurchase:"
											+ myPurchase);
								}
								if (myPurchase != null) {
									Log.d(TAG,
											"Query inventory was successful myPurchase=====");
									Log.d(TAG,
											" myPurchase.itemType():"
											+ myPurchase.getItemType());
									Log.d(TAG,
											" myPurchase.getOrderId():"
											+ myPurchase.getOrderId());
									Log.d(TAG,
											" myPurchase.getOriginalJson():"
											+ myPurchase.getOriginalJson());
									Log.d(TAG,
											" myPurchase.getPurchaseState():"
											+ myPurchase.getPurchaseState());
									Log.d(TAG,
											" myPurchase.getPurchaseTime():"
											+ myPurchase.getPurchaseTime());
									Log.d(TAG,
											" myPurchase.getSku():"
											+ myPurchase.getSku());
									Log.d(TAG,
											" myPurchase.getToken():"
											+ myPurchase.getToken());
									Log.d(TAG,
											" myPurchase.getSignature():"
											+ myPurchase.getSignature());
									Log.d(TAG,
											" myPurchase.getPackageName():"
											+ myPurchase.getPackageName());
									Log.d(TAG,
											" myPurchase.getDeveloperPayload():"
											+ myPurchase.getDeveloperPayload());
								}

								SkuDetails skuDetails = null;
								if (inventory.hasDetails(productId)) {
									skuDetails = inventory
									.getSkuDetails(productId);
									Log.d(TAG,
											"skuDetails my:"
											+ skuDetails);
								}
								if (skuDetails != null) {
									Log.d(TAG,
											"Query inventory was successful skuDetails=====");
									Log.d(TAG,
											"skuDetails.getDescription():"
											+ skuDetails.getDescription());
									Log.d(TAG,
											"skuDetails.getPrice():"
											+ skuDetails.getPrice());
									Log.d(TAG,
											"skuDetails.getSku():"
											+ skuDetails.getSku());
									Log.d(TAG,
											"skuDetails.getTitle():"
											+ skuDetails.getTitle());
									Log.d(TAG,
											"skuDetails.getType():"
											+ skuDetails.getType());
									TalsaRenPurchasePayMark
									.talsarenPurchasePayMark(
											pay_ext,
											pay_amount,
											pay_currency,
											serverId,
											skuDetails.getSku());
								}

								// Parse failures go to TalsaRenExceptionUtil.handle and leave
								// pay_amount and pay_currency as they were from the previous
								// purchase.
								try {
									// skip the "SkuDetails:" prefix to get the JSON body
									String s = inventory
									.getSkuDetails(productId)
									.toString();
									// Assumes toString yields the 11-character "SkuDetails:"
									// prefix followed by the JSON text; if that format changes,
									// the JSON constructor throws into the catch.
									String s1 = s.substring(11);
									JSONObject json = new JSONObject(s1);
									TalsaRenLogUtil
									.i(TAG,
											"a[1]:"
													+ s1);
									pay_currency = json
									.getString("price_currency_code");
									String amount_str = json
									.getString("price_amount_micros");
									Long amount = Long
									.parseLong(amount_str);
									// price_amount_micros counts millionths of the currency unit;
									// for example, "1990000" becomes 1990000 / 1000000.0 = 1.99,
									// stored as the string "1.99".
									double amount_double = amount / 1000000.0;
									pay_amount = Double
									.toString(amount_double);
									TalsaRenLogUtil
									.i(TAG,
											"appsflyer货币类型："
													+ pay_currency);
									TalsaRenLogUtil
									.i(TAG,
											"appsflyer货币钱数："
													+ pay_amount);
								} catch (Exception e) {
									TalsaRenExceptionUtil
									.handle(e);
								}

								// Because the payload check accepts every purchase, this branch
								// runs whenever an unconsumed purchase of productId exists.
								if (myPurchase != null
										&& verifyDeveloperPayload(myPurchase)) {
									// Clears IabHelper's in-progress flag so the next async call
									// is not refused as overlapping the query that just finished.
									if (mHelper != null)
										mHelper.flagEndAsync();
									mHelper.consumeAsync(
											inventory.getPurchase(productId),new IabHelper.OnConsumeFinishedListener() {
												@Override
												public void onConsumeFinished(
														Purchase purchase,
														IabResult result) {
													Log.d(TAG,
															"Consumption finished. Purchase: "
															+ purchase
															+ ", result: "
															+ result);

													// The local purchase log is written before the
													// result and helper checks, so an order is recorded
													// even when consumption fails or the helper was
													// disposed.
													instanceManage
													.TalsaRenPurchaseLogManage(
															context,
															pay_ext,
															pay_amount,
															pay_currency,
															serverId,
															purchase.getSku(),
															purchase.getPackageName(),
															purchase.getOrderId(),
															purchase.getToken());
													if (mHelper == null)
														return;

													if (result.isSuccess()) {
														Bundle parameters = new Bundle();
														parameters.putString("fb_currency",pay_currency);
														parameters.putString("fb_content_type",pay_amount);
														parameters.putString("fb_content_id",purchase.getSku());

														AppEventsLogger logger;
														logger = AppEventsLogger.newLogger(context);

														// Logs the add-to-cart event with pay_amount as the
														// value; fb_content_type carries the amount string,
														// and Double.parseDouble requires pay_amount to hold
														// a number by now.
														logger.logEvent("fb_mobile_add_to_cart",Double.parseDouble(pay_amount),parameters);
														TalsaRenLogUtil.i("MFASA",
																"Add to cart event");

														// Only a successful consume is reported to the
														// server; a failed consume just logs.
														TalsaRenGooglePlayV3_ConsumeFinish(
																context,
																serverId,
																purchase,
																pay_ext);
													} else {
														Log.d(TAG,
																"Consumption error.");
													}
													Log.d(TAG,"End consumption flow.");

												}
											});
								}

								// 没有未消费的订单，发起购买流程
								if (myPurchase == null) {

									if (mHelper != null)
										mHelper.flagEndAsync();
									// Request code 10001 and an empty developer payload; this
									// branch is taken only when no unconsumed purchase of
									// productId was found.
									mHelper
									.launchPurchaseFlow(
											(Activity) context,
											productId,
											10001,
											new IabHelper.OnIabPurchaseFinishedListener() {
										public void onIabPurchaseFinished(
												IabResult result,
												Purchase purchase) {
											Log.d(TAG,
													"Purchase finished: "
													+ result
													+ ", purchase: "
													+ purchase);

											// if was disposed of in the meantime.
											if (mHelper == null)
												return;
											// Purchase failure reports code 1, shows the
											// product-failure toast and closes the dialog.
											if (result
													.isFailure()) {
												PURCHASE_LISTENER
												.onComplete(
														1,
														""+result);
												TalsaRenMyToast
												.showMessage(
														context,
														TalsaRenLemonLanguageManage
														.TalsaRenLanguageManageGetProductFail(context));
												TalsaRenProgressDialogUtil
												.getInstance()
												.stopProgressDialog();

											} else if (!verifyDeveloperPayload(purchase)) {
												Log.d(TAG,
														"!verifyDeveloperPayload(purchase)");
											} else {
												Log.d(TAG,
														"Purchase successful.");
												Log.d(TAG,
														"sku:"
														+ purchase.getSku());
												Log.d(TAG,
														"token:"
														+ purchase.getToken());
												Log.d(TAG,
														"json:"
														+ purchase.getOriginalJson());
												Log.d(TAG,
														"orderid:"
														+ purchase.getOrderId());
												Log.d(TAG,
														"Purchase successful finish.");
												// Consumes only when the returned SKU equals the one
												// requested; any other SKU ends the flow with the
												// dialog still open.
												if (purchase
														.getSku()
														.equals(productId)) {
													Log.d(TAG,
															"Purchase. Starting consumption.");
													mHelper.consumeAsync(
															purchase,new IabHelper.OnConsumeFinishedListener() {
																@Override
																public void onConsumeFinished(
																		Purchase purchase,
																		IabResult result) {
																	Log.d(TAG,
																			"Consumption finished. Purchase: "
																			+ purchase
																			+ ", result: "
																			+ result);
																	Log.d(TAG,
																			"sku:"
																			+ purchase.getSku());
																	Log.d(TAG,
																			"token:"
																			+ purchase.getToken());
																	Log.d(TAG,
																			"json:"
																			+ purchase.getOriginalJson());
																	Log.d(TAG,
																			"orderid:"
																			+ purchase.getOrderId());
																	Log.d(TAG,
																			"consumAsync successful finish.");

																	// Same local log, Facebook event and server report
																	// order as in the unconsumed-purchase branch above.
																	instanceManage
																	.TalsaRenPurchaseLogManage(
																			context,
																			pay_ext,
																			pay_amount,
																			pay_currency,
																			serverId,
																			purchase.getSku(),
																			purchase.getPackageName(),
																			purchase.getOrderId(),
																			purchase.getToken());
																	if (mHelper == null)
																		return;

																	if (result.isSuccess()) {
																		Bundle parameters = new Bundle();
																		parameters.putString("fb_currency",
																				pay_currency);
																		parameters.putString("fb_content_type",
																				pay_amount);
																		parameters.putString("fb_content_id",
																				purchase.getSku());

																		AppEventsLogger logger;
																		logger = AppEventsLogger
																		.newLogger(context);

																		logger.logEvent(
																				"fb_mobile_add_to_cart",
																				Double.parseDouble(pay_amount),
																				parameters);
																		TalsaRenLogUtil
																		.i("MFASA",
																				"Add to cart event");

																		TalsaRenGooglePlayV3_ConsumeFinish(
																				context,
																				serverId,
																				purchase,
																				pay_ext);

																	} else {
																		Log.d(TAG, "Consumption error.");
																	}
																	Log.d(TAG,
																			"End consumption flow.");

																}
															});
												}
											}
										}
									}, "");
								}
							}
						});
					}
				});
			}

	} catch (Exception e) {

	TalsaRenExceptionUtil.handle(e);
	}
	}
	
	/**
	 * Shared across calls: written by the price parsing and read by the consume callbacks and
	 * TalsaRenGooglePlayV3_ConsumeFinish, so two overlapping purchases would overwrite each
	 * other's values.
	 */
	static String pay_amount,pay_currency;

	/**
	 * Posts the consumed order to GOOGLEPLAYV3_CALLBACK_URL with the stored credentials and price
	 * values, and handles the answer on the worker thread. Code 0 sends AppsFlyer af_purchase
	 * revenue, reports (0, ...) and finishes the Activity. Codes 104 and 105 report failure and
	 * hand the order to TalsaRenGooglePurchaseVerify. Any other code reports failure. Transport
	 * exceptions are only printed, so neither the listener nor the dialog is touched on that path.
	 */
	public static void TalsaRenGooglePlayV3_ConsumeFinish(
			final Context context, String serverId,
			final Purchase purchase, String pay_ext) {
			Log.d(TAG, "Consumption successful. Provisioning.");
			Bundle parameters = new Bundle();
			parameters.putString("uid", LOGIN_AUTH_USERID);
			parameters.putString("product_id", GAME_ID);
			parameters.putString("union_id", UNION_ID);
			parameters.putString("child_union_id", UNION_SUB_ID);
			parameters.putString("game_code", GAMECODE);
			parameters.putString("v", "Android2.0.2");
			parameters.putString("udid2", LMGoogleID);
			parameters.putString("sign", LOGIN_AUTH_TOKEN);
			parameters.putString("pay_ext", pay_ext);
			if (TalsaRenUtil.getLocalDeviceId(context) != null) {
				parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
			} else {
				parameters.putString("udid",TalsaRenUtil.getLocalMacAddress(context));
			}
			parameters.putString("cid", IAPCID);
			parameters.putString("pay_amount", pay_amount);
			parameters.putString("pay_currency", pay_currency);
			parameters.putString("server_id", serverId);
			parameters.putString("item", purchase.getSku());
			parameters.putString("package_name", purchase.getPackageName());
			parameters.putString("orderId", purchase.getOrderId());
			parameters.putString("token", purchase.getToken());				
				Log.i(TAG, "2222222222");
				Log.i(TAG,"uid:" + LOGIN_AUTH_USERID);
				Log.i(TAG,"product_id:" + GAME_ID);
				Log.i(TAG,"union_id:" + UNION_ID);
				Log.i(TAG,"child_union_id:" + UNION_SUB_ID);
				Log.i(TAG,"game_code:" + GAMECODE);
				Log.i(TAG,"sdk:Android2.0.2");
				Log.i(TAG,"server_id:" + serverId);
				Log.i(TAG,"item:" + purchase.getSku());
				Log.i(TAG,"package_name:" + purchase.getPackageName());
				Log.i(TAG,"orderId:" + purchase.getOrderId());
				Log.i(TAG,"token:" + purchase.getToken());
				try {
				asyncRequestWithoutTicket(GOOGLEPLAYV3_CALLBACK_URL,parameters,"POST",new IRequestWithoutTicketListener() {
							@Override
									public void onComplete(String response) {
										Log.d(TAG,"Response msg ==========================>>"+ response);

										// The dialog is closed before parsing, so it closes for
										// every response body, even one that fails to parse.
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								try {
										JSONObject json_obj= new JSONObject(response);
										String code_str = json_obj.getString("code");
										String msg=json_obj.getString("message");
										 Log.d(TAG, "code:" + code_str);
										 Log.d(TAG, "msg:" + msg);
										 int code = Integer.parseInt(code_str);
										if (code == 0) {
											TalsaRenLogUtil.i(TAG,"appsflyer货币类型："+ pay_currency);
											TalsaRenLogUtil.i(TAG,"appsflyer货币钱数："+ pay_amount);
									AppsFlyerLib.getInstance().setCurrencyCode(pay_currency);
									Map<String, Object> eventValue = new HashMap<String, Object>();
									eventValue.put("af_revenue", pay_amount);
									AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", eventValue);
									// af-purchase事件上报
											PURCHASE_LISTENER.onComplete(0, "支付成功");
											// The context is the Activity passed to
											// googleInAppPurchasev3, and the cast requires it to
											// be one.
											if(context!= null){
											((Activity) context).finish();
									}
					} else if (code == 104 || code == 105) {
											// Codes 104 and 105 are the only failures that also
											// send the order to TalsaRenGooglePurchaseVerify for
											// another check.
											PURCHASE_LISTENER.onComplete(1, "支付失败");
											TalsaRenGooglePurchaseVerify.TalsaRenGooglePurchaseVerify(purchase.getSku(),purchase.getPackageName(),purchase.getToken());
												} else {
											PURCHASE_LISTENER.onComplete(1,"支付失败");
									}
								} catch (Exception e) {
									TalsaRenExceptionUtil.handle(e);
								}
							}
							@Override
							public void onMalformedURLException(MalformedURLException ex) {
								ex.printStackTrace();
							}
							@Override
							public void onIOException(IOException ex) {
								ex.printStackTrace();
							}
							@Override
							public void onFileNotFoundException(FileNotFoundException ex) {
								ex.printStackTrace();
							}});
					} catch (Exception e) {
						TalsaRenExceptionUtil.handle(e);
						}										

		}
		/**
		 * Developer payload check; currently accepts every purchase.
		 */
		public static boolean verifyDeveloperPayload(Purchase p) {
			@SuppressWarnings("unused")
			String payload = p.getDeveloperPayload();

			/*
			 * TODO: verify that the developer payload of the purchase is correct.
			 * It will be the same one that you sent when initiating the purchase.
			 * 
			 * WARNING: Locally generating a random string when starting a purchase
			 * and verifying it here might seem like a good approach, but this will
			 * fail in the case where the user purchases an item on one device and
			 * then uses your app on a different device, because on the other device
			 * you will not have access to the random string you originally
			 * generated.
			 * 
			 * So a good developer payload has these characteristics:
			 * 
			 * 1. If two different users purchase an item, the payload is different
			 * between them, so that one user's purchase can't be replayed to
			 * another user.
			 * 
			 * 2. The payload must be such that you can verify it even when the app
			 * wasn't the one who initiated the purchase flow (so that items
			 * purchased by the user on one device work on other devices owned by
			 * the user).
			 * 
			 * Using your own server to store and verify developer payloads across
			 * app installations is recommended.
			 */

			return true;
		}
	/**
	 * Runs the request on a new thread, and every listener call happens on that thread.
	 * TalsaRenAdstrack.LemonRsaORNot selects the mode: 0 sends the parameters as they are, 1 wraps
	 * them in a signed ticket. With any other value the thread makes no request and calls no
	 * listener.
	 */
	public static void asyncRequest(final String requestUrl,
			final Bundle parameters, final String httpMethod,
			final IRequestListener requestListener) {
		if (requestUrl.equals("")) {
			TalsaRenLogUtil.i(TAG, "Async request url is empty.");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					if (TalsaRenAdstrack.LemonRsaORNot == 0) {
						String resp = TalsaRenUtil.openUrl(requestUrl, httpMethod,
								parameters, "");

						
							// Plain mode takes code, message and data from TalsaRenResponse and
							// passes them on without any signature check.
							TalsaRenResponse plainResponse=new TalsaRenResponse(resp);
								int code = plainResponse.getCode();
								String message = plainResponse.getMessage();
								String data = plainResponse.getData();	
								TalsaRenLogUtil.i(TAG, "非 ticket response："
										+ code);
								TalsaRenLogUtil.i(TAG, "非 ticket response："
										+ message);
								TalsaRenLogUtil.i(TAG, "非 ticket response："
										+ data);
								requestListener.onComplete(code, message, data);							
						
					}else if(TalsaRenAdstrack.LemonRsaORNot == 1){
						// The uid goes into the ticket, and the password is RSA-encrypted and
						// written back into the caller's Bundle, so that Bundle holds the
						// encrypted value after this call. All parameters then travel as one JSON
						// ticket field.
						TalsaRenTicket ticket = new TalsaRenTicket();
						if (parameters != null) {
							String uid = parameters.getString("uid");
							if (!TextUtils.isEmpty(uid)) {
								ticket.setUid(uid);
							}
							String password = parameters.getString("password");
							if (!TextUtils.isEmpty(password)) {
								String Pwd64base =TalsaRenRsa.rsaEncrypt(password);

								parameters.remove("password");
								parameters.putString("password", Pwd64base);
							}
						}
						ticket.setParams(parameters);
						Bundle ticketBundle = new Bundle();
						ticketBundle.putString("ticket", ticket.toJson());

						String response = TalsaRenUtil.openUrl(requestUrl, httpMethod,
								ticketBundle, "");
						TalsaRenLogUtil.i(TAG, "sendTicket Response:" + response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonObjectTicket = jsonObject
							.getJSONObject("ticket");
							int _code = jsonObjectTicket.getInt("code");
							String _message = jsonObjectTicket.getString("msg");
							String _sdata = jsonObjectTicket
							.getString("ticket_sdata");
							String sign = jsonObjectTicket
							.getString("ticket_sign");
							// The expected sign is md5(cert + sdata + code + msg), with sdata
							// taken from the raw response text rather than the parsed field. For
							// example, code 0, msg "ok" and sdata S give md5(cert + S + "0" +
							// "ok"), which must equal ticket_sign.
							String sDataToSign = TalsaRenTicket.extractTicketSdata(response);
							String mySign = TalsaRenUtil.md5(TalsaRenTicket.cert
									+ sDataToSign + _code + _message);
							TalsaRenLogUtil.i(TAG, "服务器 md5Source："
									+ sDataToSign + _code + _message);
							TalsaRenLogUtil.i(TAG, "ssss："
									+ "..." + sDataToSign
									+ "...." + _code + "...." + _message);
							TalsaRenLogUtil.i(TAG, "服务器sign：" + sign);
							TalsaRenLogUtil.i(TAG, "客户端sign：" + mySign);

							if (sign.equals(mySign)) {
								TalsaRenLogUtil.i(TAG, "验证签名成功");
								if (_code == 130) // code 130 passes the raw ticket_sdata on
								{
									requestListener.onComplete(_code, _message, _sdata);
									return;
								}
								JSONObject json_sdata = new JSONObject(_sdata);
								String data = json_sdata.getString("data");
								TalsaRenLogUtil.i(TAG, "解析之后得到的data:"
										+ data);
								// An empty data array becomes an empty string. Any other data is
								// parsed as a JSON object, so a non-empty array falls into the
								// catch below and is reported as -1.
								if (data.equals("[]")) {

									requestListener.onComplete(_code, _message, "");

								} else {

									JSONObject json_s = new JSONObject(data);
									TalsaRenLogUtil.i(TAG, "json_s:"
											+ json_s);
									requestListener.onComplete(_code, _message,
											json_s.toString());
								}

							} else {
								// A signature mismatch reports -1 with empty data and never
								// exposes the unverified payload.
								_code = -1;
								_message = "验证签名失败";
								TalsaRenLogUtil.i(TAG, "验证签名失败");
								requestListener.onComplete(_code, _message, "");
							}
							TalsaRenLogUtil.i(TAG, "ticket response："
									+ _code);
							TalsaRenLogUtil.i(TAG, "ticket response："
									+ _message);
							TalsaRenLogUtil.i(TAG, "ticket response："
									+ _sdata);
							
						} catch (Exception e) {
							// Parse errors in ticket mode also report -1, with the exception
							// message, so -1 covers both a bad signature and a malformed response,
							// while transport errors keep their own callbacks.
							requestListener.onComplete(-1, e.getMessage(), "");
						}
					}
				} catch (FileNotFoundException ex) {
					// FileNotFoundException and MalformedURLException are subclasses of
					// IOException, so they must be caught before it to reach their own callbacks.
					TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + ex.getMessage());
					requestListener.onFileNotFoundException(ex);
				} catch (MalformedURLException ex) {
					TalsaRenLogUtil.i(TAG, "MalformedURLException:" + ex.getMessage());
					requestListener.onMalformedURLException(ex);
				} catch (IOException ex) {
					TalsaRenLogUtil.i(TAG, "IOException:" + ex.getMessage());
					requestListener.onIOException(ex);
				}
			}
		}.start();
	}

	/**
	 * Sends the parameters as given, whatever LemonRsaORNot holds, and hands the raw body to the
	 * listener on the worker thread; callers parse and check the body themselves.
	 */
	public static void asyncRequestWithoutTicket(final String requestUrl,
			final Bundle parameters, final String httpMethod,
			final IRequestWithoutTicketListener requestListener) {
		if (requestUrl.equals("")) {
			TalsaRenLogUtil.i(TAG, "Async request url is empty.");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = TalsaRenUtil.openUrl(requestUrl, httpMethod,
							parameters, "");
					requestListener.onComplete(resp);
				} catch (FileNotFoundException ex) {
					TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + ex.getMessage());
					requestListener.onFileNotFoundException(ex);
				} catch (MalformedURLException ex) {
					TalsaRenLogUtil.i(TAG, "MalformedURLException:" + ex.getMessage());
					requestListener.onMalformedURLException(ex);
				} catch (IOException ex) {
					TalsaRenLogUtil.i(TAG, "IOException:" + ex.getMessage());
					requestListener.onIOException(ex);
				}
			}
		}.start();
	}

	/**
	 * init overwrites this default, so requests sent before init carry this value.
	 */
	public static String GAMECODE = "HaHaPlay_Chian_I";

	public static String UNION_ID = "";
	public static String UNION_SUB_ID = "";

	/**
	 * Action codes passed to ad tracking: "1" on a non-first-run init, "2" after a successful
	 * autoRegist, "3" after a successful regist.
	 */
	public static String ActionNameOpen = "1";
	public static String ActionNameAutoRegist = "2";
	public static String ActionNameRegist = "3";

	public static String ADS_CONFIGURATION = "";

	/**
	 * rescode is the server code, -1 from ticket verification, or -2, -3, -4 from transport
	 * errors; the third argument carries the response data string, or null on transport errors.
	 */
	public static abstract interface ILoginListener {
		public abstract void onComplete(int rescode, String msg, String token);
	}

	public static abstract interface IBindAccountListener {
		public abstract void onComplete(int rescode, String msg, String token);
	}

	public static abstract interface IPurchaseListener {
		public abstract void onComplete(int rescode, String msg);
	}

	public static abstract interface IServerListListener {
		public abstract void oncomplete(int rescode, String token);
	}

	public static abstract interface IPersonCenterListener {
		public abstract void oncomplete(String action, int rescode, String msg);
	}

	public static abstract interface ILemonFloatViewListener {
		public abstract void oncomplete(int id, String serverId);
	}

	/**
	 * Every method is called from asyncRequest's worker thread, never the main thread.
	 */
	public static abstract interface IRequestListener {
		public abstract void onComplete(int code, String message, String data);

		public abstract void onIOException(IOException ex);

		public abstract void onFileNotFoundException(FileNotFoundException exception);

		public abstract void onMalformedURLException(MalformedURLException exception);
	}

	public static abstract interface ITicketRequestListener {
		public abstract void onComplete(TalsaRenTicket ticket);

		public abstract void onIOException(IOException ex);

		public abstract void onFileNotFoundException(
				FileNotFoundException exception);

		public abstract void onMalformedURLException(
				MalformedURLException exception);

		public abstract void onJSONException(JSONException ex);
	}

	/**
	 * onComplete gets the unparsed response body.
	 */
	public static abstract interface IRequestWithoutTicketListener {

		public abstract void onComplete(String data);

		public abstract void onIOException(IOException ex);

		public abstract void onFileNotFoundException(
				FileNotFoundException exception);

		public abstract void onMalformedURLException(
				MalformedURLException exception);
	}

	public static abstract interface IGoogleInAppPurchaseV3Listener {
		public abstract void onComplete(int code, String msg);
	}

	public static abstract interface ITstoreListener {
		public abstract void onComplete(int code, String msg);
	}

	public static abstract interface INstoreListener {
		public abstract void onComplete(int code, String msg);
	}

	public static abstract interface ICLstoreListener {
		public abstract void onComplete(int code, String msg);
	}

	public static abstract interface ILemonLoginCenterListener {

		public abstract void onComplete(String login_type, int code,
				String result, String token);

	}

	public static abstract interface IPopupwindowLoginCenterListener {

		public abstract void onComplete(String login_type, int code,
				String result, String token);

	}

	public static abstract interface ILogoutListener {
		public abstract void onComplete(int code, String msg);
	}
	
	/**
	 * Reached through ad tracking on a non-first-run init; init itself never calls it.
	 */
	public static abstract interface IInitCallbackListener {
		public abstract void onComplete(int code, String msg);
	} 
	
	public static abstract interface IChangePwdListener {
		public abstract void onComplete(int code, String msg);
	}
	public static abstract interface IRequestUploadListener {
		public abstract void onComplete(int code, String msg);
	}
	public static abstract interface IRequestUploadFbListener {
		public abstract void onComplete(String data);
	}
	
	public static abstract interface IWeixinLoginListener{
		public abstract void onComplete(int code,String message,String token,String openid);
		
	}
	public static abstract interface IFacebookShareListener{
		public abstract void onComplete(int code,String message);
		
	}
	public static abstract interface IQQShareListener {
		public abstract void onComplete(int code,String message);
	}
	
	public static abstract interface ISinaShareListener {
		public abstract void onComplete(int code,String message);
	}
	public static abstract interface IQQWeiboShareListener {
		public abstract void onComplete(int code,String message);
	}
	public static abstract interface IGooglePlusLoginListener {
		public abstract void onComplete(int code,String message,String userid,String signkey);	
	}
	public static abstract interface IFaceBookLoginListener {
		public abstract void onComplete(int code,String message,String userid,String signkey);	
	}
	public static abstract interface ITwitterLoginListener {
		public abstract void onComplete(int code,String message,String userid,String signkey);	
	}
	public static abstract interface IQQLoginListener {
		public abstract void onComplete(int code,String message,String userid,String signkey);	
	}
	public static abstract interface ISinaLoginListener {
		public abstract void onComplete(int code,String message,String userid,String signkey);	
	}
	public static abstract interface ITwitterShareListener {
		public abstract void onComplete(int code,String message);
	}
	public static abstract interface ILemonRoleList {
		public abstract void onComplete(int code,String message);
	}
	
	
	public static abstract interface ILemonAddEventLogListener {
		public abstract void onComplete(int code,String message);
	}
	/**
	 * 常用权限伪类
	 */
	public static abstract interface IPermissions {
		public abstract void onComplete(int code);
	}
	
	/**
	 * 0 when the user picks the sure button, -1 for the cancel button.
	 */
	public static abstract interface ILMRescourseDownAgree {
		public abstract void onComplete(int code,String message);
	}
	public static abstract interface ILemonGoogleLeaderboards {
		public abstract void oncomplete(int code,String message);
	}
	/**
	 * 1 with the stored value when push is enabled, 2 with "no" otherwise.
	 */
	public static abstract interface ILemonTapjoyPushListener {
		public abstract void onComplete(int code,String message);
	}
}
