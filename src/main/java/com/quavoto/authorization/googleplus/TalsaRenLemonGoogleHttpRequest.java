/*
 * Carries out a Google OAuth sign-in in four steps, then logs the user in to the game's own
 * server. requestForCode builds the consent URL, and requestForAccessToken exchanges the returned
 * code for a token through a background POST made by asyncRequestGooglePlus and
 * postGooglePlusAuth. A successful token response chains to requestForUserInfo, which fetches the
 * profile, and then to googlePlusAutoRegister, which signs the user in to the game server and
 * saves the account in the local database. Every step reports failure to the same login listener
 * with a negative code, and the static nick_name holds the last profile name.
 */
package com.quavoto.authorization.googleplus;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonGoogleHttpRequest {
	private static final String TAG = "TalsaRenGoogleHttpRequest";
	/**昵称*/
	static String nick_name;
	
	/**
	 * Makes no network call and only returns requestForTokenUrl followed by the URL-encoded query;
	 * the listener argument is not used.
	 */
	public static String requestForCode(Context context, final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener){
		Bundle params = new Bundle();
		params.putString("response_type", "code");
		params.putString("client_id", TalsaRenAdstrack.googleClientId);
		// Under the OAuth standard this redirect_uri must match the one sent in
		// requestForAccessToken exactly, or the code exchange is rejected.
		params.putString("redirect_uri", "https://auth.example/__/auth/handler");
		params.putString("scope", TalsaRenHttpConstant.googleScope);
		params.putString("state", "profile");
		params.putString("approval_prompt", "force");
		
		return TalsaRenHttpConstant.requestForTokenUrl + "?" + TalsaRenUtil.encodeUrl(params);
	}

	public static void requestForAccessToken(final Context context, String code, final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener){
		Bundle params = new Bundle();
		params.putString("code", code);
		params.putString("client_id", TalsaRenAdstrack.googleClientId);
		params.putString("client_secret", TalsaRenAdstrack.googleApiKey);
		params.putString("redirect_uri", "https://auth.example/__/auth/handler");
		params.putString("grant_type", "authorization_code");
	
		// The same Bundle encoding is used as the form-encoded POST body rather than as a query
		// string.
		String data = TalsaRenUtil.encodeUrl(params);
		Log.i(TAG, "requestForAccessToken");
		TalsaRenLemonGoogleHttpRequest.asyncRequestGooglePlus(TalsaRenHttpConstant.requestForAccessToken, data, new TalsaRen.IRequestUploadListener() {
			@Override
			public void onComplete(int code, String message) {
				Log.i(TAG,"code="+code);
				// postGooglePlusAuth reports 0 only for HTTP 200 with a non-empty body. This
				// callback runs on the worker thread that asyncRequestGooglePlus starts.
				if(code == 0){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(message);
						String access_token = jsonObject.getString("access_token");
						String expires_in = jsonObject.getString("expires_in");
						// id_token must be present in the response
						jsonObject.getString("id_token");
						Log.i(TAG, "expires_in="+expires_in);
						TalsaRenLemonGoogleHttpRequest.requestForUserInfo(context, access_token, googlePlusLoginListener);

					} catch (JSONException e) {
						googlePlusLoginListener.onComplete("google", -1, e.getMessage(), "");
						e.printStackTrace();
					}
				}else{
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					googlePlusLoginListener.onComplete("google", code, message, "");
				}
			}
		});
	}

	/**
	 * Sends a GET with alt=json and the token as query parameters. Failures map to -2 (IO), -3
	 * (file not found), -4 (bad URL) and -5 (unparsable profile).
	 */
	public static void requestForUserInfo(final Context context, final String accessToken, final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener){
		Bundle parameters = new Bundle();
		parameters.putString("alt", "json");
		parameters.putString("access_token", accessToken);

		TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.requestForUserInfo, parameters, "GET",
				new TalsaRen.IRequestWithoutTicketListener() {
					@Override
					public void onIOException(IOException e) {
						googlePlusLoginListener.onComplete("google", -2, e.getMessage(), "");
						e.printStackTrace();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						googlePlusLoginListener.onComplete("google", -3, e.getMessage(), "");
						e.printStackTrace();
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
						googlePlusLoginListener.onComplete("google", -4, e.getMessage(), "");
						e.printStackTrace();
					}
					
					@Override
					public void onComplete(String response) {
						Log.i(TAG, "userinfo response:" + response);  
						try { 
							JSONObject jsonObject = new JSONObject(response);
							String id = jsonObject.getString("id");
							// Stored in the static field and also passed on, so the register
							// step's callback uses the name captured at call time.
							nick_name = jsonObject.getString("name");
							googlePlusAutoRegister(context, id, nick_name, accessToken, googlePlusLoginListener);
						} catch (JSONException e) { 
							googlePlusLoginListener.onComplete("google", -5, e.getMessage(), "");
							e.printStackTrace(); 
						}  
						// Runs after the try/catch, so the handler receives what=1 even when
						// parsing failed and -5 was reported.
						Message msg = new Message();
						msg.what = 1;
						TalsaRenLemonGoogleHttpAuthorizationObject.handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Reports with provider "googleplus", while the earlier steps report "google".
	 */
	public static void googlePlusAutoRegister(final Context context, final String uid, final String nick_name, final String access_token, final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener){
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", uid);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "google");
		// Uses the device id when it is not null and falls back to the MAC address otherwise.
		if (TalsaRenUtil.getLocalDeviceId(context) != null)
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		else
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		parameters.putString("udid2", TalsaRen.LMGoogleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);//channel
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);//sub_channel
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.2");
		// Hashes the concatenation uid + GAMECODE + KEY in that order; changing the order or any
		// part changes the digest.
		parameters.putString("sign", TalsaRenUtil.md5(uid+TalsaRen.GAMECODE+TalsaRen.KEY));
		
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener(){
			@Override
			public void onComplete(int code, String message, String data) {
				// Stops the progress dialog first, whatever the result code, so no path below
				// leaves it showing.
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				if(code == 0){
					TalsaRenADPurchase.adLogin(context);
					
					// The count only decides the obj of the what=2 message: rootView when no
					// account is stored, otherwise the second login dialog.
					Cursor accounts = TalsaRen.db.select_lemonaccount();
					int accountCount = accounts.getCount();
					accounts.close();
					if(accountCount == 0){
						Message msg = new Message();
						msg.what = 2;	
						msg.obj = TalsaRenLemonLoginCenters.rootView;
						TalsaRen.TalsaRenHandler.sendMessage(msg);
					}else if (accountCount != 0) {
						Message msg = new Message();
						msg.what = 2;	
						msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
						TalsaRen.TalsaRenHandler.sendMessage(msg);
					}
					
					Message noticeMsg = new Message();
					noticeMsg.what = 7;	
					noticeMsg.obj = context;
					TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
					
					// user_id and sign are copied into the static LOGIN_AUTH fields before the
					// database writes, so they stay set even if a later write throws.
					try {
						JSONObject json_data = new JSONObject(data);
						String userid = json_data.getString("user_id");
						String token = json_data.getString("sign");
						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = token;
						TalsaRen.LOGIN_AUTH_DATA = data;
						// Inserts the account when isMissingLemonColumn(userid) is true and
						// updates it otherwise.
						if(TalsaRen.db.isMissingLemonColumn(userid)){
							TalsaRen.db.insert_lemonaccount_pwd("googleplus", nick_name, uid, access_token, userid);
						}else{
							TalsaRen.db.updateLemonData("googleplus", nick_name, uid, access_token, userid);
						}
						// The second account table gets an insert only when it is empty; otherwise
						// its rows are updated.
						Cursor twice = TalsaRen.db.select_lemonaccountTwice();
						int twiceCount = twice.getCount();
						twice.close();
						if(twiceCount == 0){
							TalsaRen.db.insert_lemonaccount_pwdTwice("googleplus", nick_name, uid, access_token, userid);
						}else{
							TalsaRen.db.updateLemonDataTwice("googleplus", nick_name, uid, access_token, userid);
						}
						
					} catch (Exception e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						e.printStackTrace();
						// Turns a server success into -1. adLogin and the what=2 and what=7
						// messages have already been sent by then.
						code = -1;
						message = e.getMessage();
					}
				}
				// Reached for both success and failure, and passes the raw server data through
				// unchanged.
				googlePlusLoginListener.onComplete("googleplus", code, message, data);
			}
			
			@Override
			public void onIOException(IOException e) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				googlePlusLoginListener.onComplete("googleplus", -2, e.getMessage(), "");
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				googlePlusLoginListener.onComplete("googleplus", -3, e.getMessage(), "");
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				googlePlusLoginListener.onComplete("googleplus", -4, e.getMessage(), "");
			}
		});	
	}	

	/**
	 * With an empty URL it only logs, and the listener is never called.
	 */
	public static void asyncRequestGooglePlus(final String requestUrl, final String data, final TalsaRen.IRequestUploadListener requestListener){
		if(requestUrl.equals("")){
			TalsaRenUtil.logd(TAG, "Async request url is empty.");	
		} else{
			// Each request gets its own thread, so the listener runs off the main thread.
			new Thread(){
				public void run(){
					try {
						postGooglePlusAuth(requestUrl, data, requestListener);
					} catch (FileNotFoundException e) {
						TalsaRenUtil.logd(TAG, "onFileNotFoundException:"+e.getMessage());
						requestListener.onComplete(-3, e.getMessage());
					} catch (MalformedURLException e) {
						TalsaRenUtil.logd(TAG, "MalformedURLException:"+e.getMessage());
						requestListener.onComplete(-4, e.getMessage());
					} catch (IOException e) {
						TalsaRenUtil.logd(TAG, "IOException:"+e.getMessage());
						requestListener.onComplete(-2, e.getMessage());
					}
				}
			}.start();
		}
	}

	/**
	 * Calls the listener synchronously and then returns the same response; asyncRequestGooglePlus
	 * ignores the return value.
	 */
	public static String postGooglePlusAuth(String url, String data, TalsaRen.IRequestUploadListener requestUploadListener) throws MalformedURLException, IOException{
		TalsaRenUtil.logd(TAG,"POST URL: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		
		int code = -1;
		String response = "";
		OutputStream os;
		// Content-Length is the byte count of the encoded body, not its character count.
		byte[] entity = data.getBytes();
		
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		conn.setRequestProperty("Accept-Charset", "UTF-8");

		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();
		os = new BufferedOutputStream(conn.getOutputStream());
		os.write(entity);
		os.flush();
		os.close();
		
		try{
			int responseCode = conn.getResponseCode();
			Log.e(TAG,"response code:"+responseCode);
			// HTTP 200 gives code 0 with the body from the input stream. Any other status gives -1
			// with the error stream's text.
			if(responseCode == HttpURLConnection.HTTP_OK){
				code = 0;
				response = read(conn.getInputStream());
			}else{
				code = -1;
				response = read(conn.getErrorStream());
			}
		}catch(FileNotFoundException e){
			// Some HttpURLConnection implementations throw this for 404-style responses, so the
			// error body is still read here.
			Log.i(TAG, "FileNotFoundException connection responseMessage="+conn.getResponseMessage());
			code = -1;
			response = read(conn.getErrorStream());
		}catch(IOException e){
			code = -2;
			Log.i(TAG, "IOException connection responseMessage="+conn.getResponseMessage());
			response = read(conn.getErrorStream());
		}
		conn.disconnect();
		
		// An empty body overrides any earlier code. For example, a 200 with no content becomes -3
		// with "Network error".
		if(response.equals("") || response == null){
			code = -3;
			response = "Network error";
		}
		TalsaRenUtil.logd(TAG,"Response code:" + code);
		requestUploadListener.onComplete(code, response);
		return response;
	}
	
	/**
	 * A null stream yields "", which postGooglePlusAuth then turns into the -3 case.
	 */
	private static String read(InputStream in) throws IOException{
		if(in != null){
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(in),1024);
			// Line breaks are dropped because lines are appended with no separator; JSON still
			// parses this way.
			for(String line=r.readLine(); line != null; line=r.readLine()){
				sb.append(line);
			}
			in.close();
			return sb.toString();
		}else
			return "";
	}
}
