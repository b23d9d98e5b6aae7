/*
 * Adds a guest login to the login center by attaching a click handler to a radio button in the
 * shared TalsaRenLemonLoginCenters.rootView. A click opens a confirm dialog worded for
 * TalsaRen.LANG "ko-kr" or "us". Confirming checks connectivity, shows a spinner and posts device
 * identifiers plus a signed hash to TalsaRen.API_FREGIST_URL. On error code 0 the callback runs ad
 * login and tracking, sends two messages to TalsaRen.TalsaRenHandler, stores the user id, token
 * and raw data in TalsaRen's static login fields, and writes the account to two tables of
 * TalsaRen.db. Each outcome is passed to the caller's listener with the type "guest".
 */
package com.quavoto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Holds only static members, so the state below is shared by every call of lemonLoginCenterFirst
 * and every click it registers.
 */
public class TalsaRenLemonLoginCenterFirst {
	
	private static final String TAG = "TalsaRenLemonLoginCenterFirst";
	private static LinearLayout layout;
	/**
	 * Each confirmed request assigns a new dialog here before sending; the callbacks dismiss
	 * whatever this field holds at the time they run.
	 */
	static ProgressDialog googlemSpinner;
	/**
	 * Requires TalsaRenLemonLoginCenters.rootView to be inflated already, since the button is
	 * looked up in it. lemonloginCenterListener is called with the outcome of every request that
	 * is sent.
	 */
	public static void  lemonLoginCenterFirst(final Context context,final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener){
		
		// The view id is resolved by name at run time through TalsaRenRhelper, so the layout
		// inflated into rootView must contain a view named com_funapps_guest, and the cast
		// requires it to be a RadioButton.
		RadioButton btnFastLogin = (RadioButton)TalsaRenLemonLoginCenters.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_guest")); //快速登陆
		// Only registers the handler; nothing is sent until the user confirms in the dialog it
		// opens.
		btnFastLogin.setOnClickListener(new View.OnClickListener() {
	      
	        @Override
	        public void onClick(View v) {
	        	
	        	// The builder is set up in one of two language branches below; for any LANG other
	        	// than "ko-kr" or "us" neither branch runs and the click shows nothing.
	        	final AlertDialog.Builder dialog =  new AlertDialog.Builder(context);  
	        	final StringBuilder builder = new StringBuilder(); 
        		// Title, message and button labels are string resources whose names carry the
        		// "ko_kr_" prefix, resolved with getIdentifier against the app's package name.
        		if (TalsaRen.LANG.equals("ko-kr")) {
					builder.append(context.getString(context.getResources().getIdentifier("ko_kr_login_diglo", "string", context.getPackageName())));
        			dialog.setTitle(context.getString(context.getResources().getIdentifier("ko_kr_downResoursetitle", "string", context.getPackageName())));   
                    dialog.setMessage(builder);   
                    // The positive button only closes the dialog; the request is sent from the
                    // negative button below.
                    dialog.setPositiveButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursecancel", "string", context.getPackageName())), new DialogInterface.OnClickListener() {   
                        public void onClick(DialogInterface dialog, int which)   
                        {   
                            dialog.dismiss();  
                        }   
                    });   
                    dialog.setNegativeButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursesure", "string", context.getPackageName())), new DialogInterface.OnClickListener() {   
                        public void onClick(DialogInterface dialog, int which)   
                        {    
                                	// With no connection only a log line and a localized toast are
                                	// produced: no spinner, no request and no listener call.
                                	if(!new TalsaRenConnectionDetector(context).isConnectingToInternet()){
                                		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterFirst","当前网络不通，请检查网络");
                                		TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWorkIsError(context));
                                	}else{
                                		// The spinner is shown before the request is queued, and
                                		// each callback below dismisses it before doing anything
                                		// else.
                                		googlemSpinner = new ProgressDialog(context);
                                		googlemSpinner.setMessage("Loading...");
                                		googlemSpinner.show();
                                		final Bundle parameters = new Bundle();
                                		 String mob_id;
                                         // The device id is preferred and the MAC address is the
                                         // fallback; the chosen value is also kept in mob_id
                                         // because the signature below is computed from it.
                                         if (TalsaRenUtil.getLocalDeviceId(context)!=null) { 
                                           	mob_id=TalsaRenUtil.getLocalDeviceId(context);
                                    		parameters.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
                                         }else {
                                           	mob_id=TalsaRenUtil.getLocalMacAddress(context);
                                           	parameters.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
                                         } 
                                    	parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
										// udid follows the same device-id-then-MAC rule as mob_id.
										if (TalsaRenUtil.getLocalDeviceId(context)!=null) { 
								        	parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
								        }else {
								        	parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
								        }
										parameters.putString("udid2", TalsaRen.LMGoogleID);
										parameters.putString("product_id", TalsaRen.GAME_ID);
										parameters.putString("union_id", TalsaRen.UNION_ID);
										parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                                    	parameters.putString("game_code", TalsaRen.GAMECODE);
                                    	parameters.putString("clientVersion", "Android2.0.2");  
                                    	// The signature is the MD5 of mob_id, GAMECODE and KEY
                                    	// joined in that order with no separator; for example
                                    	// mob_id "abc" and GAMECODE "g1" give md5("abc" + "g1" +
                                    	// KEY), so changing the order or any input changes the
                                    	// hash.
                                    	parameters.putString("sign", TalsaRenUtil.md5(mob_id+TalsaRen.GAMECODE+TalsaRen.KEY));
                                    
                                // Results arrive through this listener; the three exception
                                // callbacks report fixed codes -2, -3 and -4, while onComplete
                                // passes on the code the request returns.
                                TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters,"POST",new TalsaRen.IRequestListener() {
									 
        		        	        	public void onComplete(int errorCode, String errorMessage, String data) {
        		        	        		googlemSpinner.dismiss();
											// Only errorCode 0 is treated as success; any other
											// value shows errorMessage as a toast and still
											// reaches the listener below.
											if (errorCode == 0) {
												TalsaRenADPurchase.adLogin(context);
												/*adsTrack start*/
												TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID,  TalsaRen.UNION_ID, TalsaRen.ActionNameAutoRegist);
												/*adsTrack end*/
												Message msg = new Message();
		        		        				// Both messages go to the shared TalsaRenHandler,
		        		        				// what 2 carrying the login center's rootView and
		        		        				// what 7 carrying the context, and both are sent
		        		        				// before the response is parsed.
		        		        				msg.what=2;
		        		        				msg.obj = TalsaRenLemonLoginCenters.rootView;
		        		        				TalsaRen.TalsaRenHandler.sendMessage(msg);
		        		        				Message noticemsg = new Message();
		        		        				noticemsg.what = 7;
		        		        				noticemsg.obj = context;
		        		        				TalsaRen.TalsaRenHandler.sendMessage(noticemsg);
		        		        				try {
		        		        					// The response must be JSON with fields user_id,
		        		        					// sign and need_bind; user_id and sign are stored in
		        		        					// TalsaRen before need_bind is read, so a missing or
		        		        					// non-numeric need_bind leaves them set but writes
		        		        					// no account row.
		        		        					JSONObject jsonObject = TalsaRenUtil.parseJson(data);
		        		        					String userid = jsonObject.getString("user_id");
		        		        					String token = jsonObject.getString("sign");
													TalsaRen.LOGIN_AUTH_USERID = userid;
													TalsaRen.LOGIN_AUTH_TOKEN = token;
													TalsaRen.LOGIN_AUTH_DATA = data;
													String need_bind_str = jsonObject.getString("need_bind");
													int need_bind = Integer.parseInt(need_bind_str);
													// need_bind 0 stores the account under type "lemon"
													// with the server's user_name; any other value
													// stores it under "guest" with a name built locally
													// from userid.
													if(need_bind == 0){
														String user_name = jsonObject.getString("user_name");
														// When isMissingLemonColumn(userid) returns true the
														// row is inserted, otherwise updateLemonData runs,
														// both with login type "guest" and the new token.
														if(TalsaRen.db.isMissingLemonColumn(userid)){
															TalsaRen.db.insert_lemonaccount_pwd("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
														}else if(!TalsaRen.db.isMissingLemonColumn(userid)){
															TalsaRen.db.updateLemonData("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
														}
														// A second table gets the same values: if
														// select_lemonaccountTwice returns no rows the entry
														// is inserted, otherwise it is updated; the cursor
														// is closed before either write.
														Cursor twice = TalsaRen.db.select_lemonaccountTwice();
														int twiceCount = twice.getCount();
														twice.close();
														if(twiceCount == 0){
															TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
														}else
															TalsaRen.db.updateLemonDataTwice("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
													}else{
														StringBuilder sb = new StringBuilder();
														// The prefix depends on LANG; for userid "1001" the
														// name is "游客1001" for zh-cn or zh-sg, "遊客1001" for
														// zh-tw or zh-tw2, and "Guest1001" for any other
														// value, including the "ko-kr" and "us" that open
														// this dialog.
														if (TalsaRen.LANG.equals("zh-cn")||TalsaRen.LANG.equals("zh-sg")) {
															sb.append("游客").append(userid);
														} else if (TalsaRen.LANG.equals("zh-tw")||TalsaRen.LANG.equals("zh-tw2")) {
															sb.append("遊客").append(userid);
														} else {
															sb.append("Guest").append(userid);
														}
															// Same insert-or-update rule as the need_bind 0
															// path, with type "guest" and the built name in
															// place of user_name.
															if(TalsaRen.db.isMissingLemonColumn(userid)){
																TalsaRen.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
															}else if(!TalsaRen.db.isMissingLemonColumn(userid)){
																TalsaRen.db.updateLemonData("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
															}
															Cursor twice = TalsaRen.db.select_lemonaccountTwice();
															int twiceCount = twice.getCount();
															twice.close();
															if(twiceCount == 0)
																TalsaRen.db.insert_lemonaccount_pwdTwice("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
															else{
																TalsaRen.db.updateLemonDataTwice("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
															}
													}
												  } catch (Exception e) {
													// A parse or storage failure is only logged; the
													// success steps above have already run, and the
													// listener below still receives errorCode 0 with the
													// raw data.
													TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
													googlemSpinner.dismiss();
												}
											}else {
												// The server's errorMessage is shown as is, without
												// localization.
												TalsaRenMyToast.showMessage(context, errorMessage);  
											}
										// The listener, when there is one, gets the result with type
										// "guest", whether the call succeeded or failed, after any
										// toast or storage above.
										if(lemonloginCenterListener == null)
											TalsaRenLogUtil.i("TalsaRenLemonLoginCenterFirst", "lemonloginCenterListener is null");
										else
        		        	        	lemonloginCenterListener.onComplete("guest", errorCode, errorMessage,data);
        		        	        		
        		        	        	}
        		        	        	// Connection failures are reported with code -2 and an
        		        	        	// empty data string; no toast is shown for them.
        		        	        	public void onIOException(IOException e) {
        		        	        		googlemSpinner.dismiss();
        		        	        		lemonloginCenterListener.onComplete("guest", -2, e.getMessage(),"");
        		        	        	}

        		        	        	// FileNotFoundException is reported as -3 with the
        		        	        	// exception message and empty data.
        		        	        	public void onFileNotFoundException(FileNotFoundException e) {
        		        	        		googlemSpinner.dismiss();
        		        	        		lemonloginCenterListener.onComplete("guest", -3, e.getMessage(),"");
        		        	        		
        		        	        	}

        		        	        	// -4 is reported when API_FREGIST_URL cannot be parsed as
        		        	        	// a URL.
        		        	        	public void onMalformedURLException(MalformedURLException e) {
        		        	        		googlemSpinner.dismiss();
        		        	        		lemonloginCenterListener.onComplete("guest", -4, e.getMessage(),"");
        		        	        	}
                                });
                                // Runs right after the request is queued, so the confirm dialog
                                // closes while the spinner stays up until a callback runs.
                                dialog.dismiss();  		
                                	}
                        }   
                    });   
                    // Not cancelable, so back presses and outside touches do not close it; only
                    // its two buttons do.
                    dialog.setCancelable(false);   
                    dialog.create().show();  
        		
        	}else if (TalsaRen.LANG.equals("us")) {
				builder.append(context.getString(context.getResources().getIdentifier("us_login_diglo", "string", context.getPackageName())));
    			dialog.setTitle(context.getString(context.getResources().getIdentifier("us_downResoursetitle", "string", context.getPackageName())));   
                dialog.setMessage(builder);   
                dialog.setPositiveButton(context.getString(context.getResources().getIdentifier("us_downResoursecancel", "string", context.getPackageName())), new DialogInterface.OnClickListener() {   
                    public void onClick(DialogInterface dialog, int which)   
                    {   
                        dialog.dismiss();  
                    }   
                });   
                // As in the "ko-kr" branch, this negative button sends the request and the
                // positive one just closes the dialog.
                dialog.setNegativeButton(context.getString(context.getResources().getIdentifier("us_downResoursesure", "string", context.getPackageName())), new DialogInterface.OnClickListener() {   
                    public void onClick(DialogInterface dialog, int which)   
                    {    
                            	// Without a connection nothing is sent and the listener is not
                            	// called.
                            	if(!new TalsaRenConnectionDetector(context).isConnectingToInternet()){
                            		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterFirst","当前网络不通，请检查网络");
                            		TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWorkIsError(context));
                            	}else{
                            		googlemSpinner = new ProgressDialog(context);
                            		googlemSpinner.setMessage("Loading...");
                            		googlemSpinner.show();
                            		final Bundle parameters = new Bundle();
                            		 String mob_id;
                                     if (TalsaRenUtil.getLocalDeviceId(context)!=null) { 
                                       	mob_id=TalsaRenUtil.getLocalDeviceId(context);
                                		parameters.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
                                     }else {
                                       	mob_id=TalsaRenUtil.getLocalMacAddress(context);
                                       	parameters.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
                                     } 
                                	parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
									if (TalsaRenUtil.getLocalDeviceId(context)!=null) { 
							        	parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
							        }else {
							        	parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
							        }
									parameters.putString("udid2", TalsaRen.LMGoogleID);
									parameters.putString("product_id", TalsaRen.GAME_ID);
									parameters.putString("union_id", TalsaRen.UNION_ID);
									parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                                	parameters.putString("game_code", TalsaRen.GAMECODE);
                                	parameters.putString("clientVersion", "Android2.0.2");  
                                	// Signed the same way as the "ko-kr" request, from mob_id,
                                	// GAMECODE and KEY.
                                	parameters.putString("sign", TalsaRenUtil.md5(mob_id+TalsaRen.GAMECODE+TalsaRen.KEY));
                                
                            TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters,"POST",new TalsaRen.IRequestListener() {
								 
    		        	        	public void onComplete(int errorCode, String errorMessage, String data) {
    		        	        		// Also stops the dialog held by TalsaRenProgressDialogUtil
    		        	        		// before dismissing this class's spinner, so both
    		        	        		// indicators are cleared.
    		        	        		TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
    		        	        		googlemSpinner.dismiss();
										if (errorCode == 0) {
											// On success a language-specific notice is shown for
											// an interval from TalsaRenAdstrack, before the same
											// login steps as the "ko-kr" branch.
											if (TalsaRen.LANG.equals("ko-kr")) {
												TalsaRenMyToast.showMessage(context, TalsaRenAdstrack.kokr_same_user, TalsaRenAdstrack.same_user_time);
											} else if (TalsaRen.LANG.equals("us")) {
												TalsaRenMyToast.showMessage(context, TalsaRenAdstrack.us_same_user, TalsaRenAdstrack.same_user_time);
											}
											
											TalsaRenADPurchase.adLogin(context);
											/*adsTrack start*/
											TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID,  TalsaRen.UNION_ID, TalsaRen.ActionNameAutoRegist);
											/*adsTrack end*/
											Message msg = new Message();
	        		        				msg.what=2;
	        		        				msg.obj = TalsaRenLemonLoginCenters.rootView;
	        		        				TalsaRen.TalsaRenHandler.sendMessage(msg);
	        		        				Message noticemsg = new Message();
	        		        				noticemsg.what = 7;
	        		        				noticemsg.obj = context;
	        		        				TalsaRen.TalsaRenHandler.sendMessage(noticemsg);
	        		        				try {
	        		        					JSONObject jsonObject = TalsaRenUtil.parseJson(data);
	        		        					String userid = jsonObject.getString("user_id");
	        		        					String token = jsonObject.getString("sign");
												TalsaRen.LOGIN_AUTH_USERID = userid;
												TalsaRen.LOGIN_AUTH_TOKEN = token;
												TalsaRen.LOGIN_AUTH_DATA = data;
												String need_bind_str = jsonObject.getString("need_bind");
												int need_bind = Integer.parseInt(need_bind_str);
												// Same storage rules as the "ko-kr" branch: "lemon"
												// with the server's name when need_bind is 0,
												// otherwise "guest" with a locally built name.
												if(need_bind == 0){
													String user_name = jsonObject.getString("user_name");
													if(TalsaRen.db.isMissingLemonColumn(userid)){
														TalsaRen.db.insert_lemonaccount_pwd("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
													}else if(!TalsaRen.db.isMissingLemonColumn(userid)){
														TalsaRen.db.updateLemonData("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
													}
													Cursor twice = TalsaRen.db.select_lemonaccountTwice();
													int twiceCount = twice.getCount();
													twice.close();
													if(twiceCount == 0){
														TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
													}else
														TalsaRen.db.updateLemonDataTwice("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
												}else{
													StringBuilder sb = new StringBuilder();
													if (TalsaRen.LANG.equals("zh-cn")||TalsaRen.LANG.equals("zh-sg")) {
														sb.append("游客").append(userid);
													} else if (TalsaRen.LANG.equals("zh-tw")||TalsaRen.LANG.equals("zh-tw2")) {
														sb.append("遊客").append(userid);
													} else {
														sb.append("Guest").append(userid);
													}
														if(TalsaRen.db.isMissingLemonColumn(userid)){
															TalsaRen.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
														}else if(!TalsaRen.db.isMissingLemonColumn(userid)){
															TalsaRen.db.updateLemonData("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
														}
														// Second-table write: insert when the cursor has no
														// rows, otherwise update.
														Cursor twice = TalsaRen.db.select_lemonaccountTwice();
														int twiceCount = twice.getCount();
														twice.close();
														if(twiceCount == 0)
															TalsaRen.db.insert_lemonaccount_pwdTwice("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
														else{
															TalsaRen.db.updateLemonDataTwice("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
														}
												}
											  } catch (Exception e) {
												// Parse failures here also fall through to the
												// listener with errorCode 0 after the success steps
												// have run.
												TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
												googlemSpinner.dismiss();
											}
										}else {
											TalsaRenMyToast.showMessage(context, errorMessage);  
										}
									if(lemonloginCenterListener == null)
										TalsaRenLogUtil.i("TalsaRenLemonLoginCenterFirst", "lemonloginCenterListener is null");
									else
    		        	        	lemonloginCenterListener.onComplete("guest", errorCode, errorMessage,data);
    		        	        		
    		        	        	}
    		        	        	// Exception callbacks pass the same fixed codes and empty data
    		        	        	// string as in the "ko-kr" branch.
    		        	        	public void onIOException(IOException e) {
    		        	        		googlemSpinner.dismiss();
    		        	        		lemonloginCenterListener.onComplete("guest", -2, e.getMessage(),"");
    		        	        	}

    		        	        	public void onFileNotFoundException(FileNotFoundException e) {
    		        	        		googlemSpinner.dismiss();
    		        	        		lemonloginCenterListener.onComplete("guest", -3, e.getMessage(),"");
    		        	        		
    		        	        	}

    		        	        	public void onMalformedURLException(MalformedURLException e) {
    		        	        		googlemSpinner.dismiss();
    		        	        		lemonloginCenterListener.onComplete("guest", -4, e.getMessage(),"");
    		        	        	}
                            });
                            // Closes the confirm dialog once the request is queued.
                            dialog.dismiss();  		
                            	}
                    }   
                });   
                // Same non-cancelable confirm dialog as in the "ko-kr" branch.
                dialog.setCancelable(false);   
                dialog.create().show();  
        	}
	        }  
		});
	}
	
}
