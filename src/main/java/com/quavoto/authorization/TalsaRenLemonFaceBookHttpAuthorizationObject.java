/*
 * Runs a browser-based Facebook login inside a full-screen dialog and then registers the resulting
 * Facebook account with the game backend. The dialog loads the authorize URL in a WebView. When
 * navigation reaches the configured redirect URI, the WebView client takes the "code" query
 * parameter, exchanges it for an access token, and fetches the user's id and name with that token.
 * It then hands them to FaceBook_autoRegist, which posts the account to the registration API,
 * stores the returned user_id and sign in TalsaRen globals and the local account tables, and
 * reports the outcome through the listener. Failures along the way dismiss the dialog and report
 * negative codes, and the static nick_name carries the display name from the user-info step into
 * the database writes.
 */
package com.quavoto.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the setJavaScriptEnabled call in setUpWebView; the authorize page is
 * loaded with JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenLemonFaceBookHttpAuthorizationObject extends Dialog { 

	/**
	 * Match-parent layout params shared by every instance and applied to the WebView.
	 */
	static final FrameLayout.LayoutParams FILL =
	        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
	private static final String TAG = "LemonGamefbHttpObject";
	private FrameLayout mContent;  
	private WebView mWebView;  
	private Activity activity;
	private TalsaRen.ILemonLoginCenterListener IfacebookLoginListener;
	/**
	 * Static, so it is written by the user-info callback and read later by the static
	 * FaceBook_autoRegist; a call to FaceBook_autoRegist made without that callback uses whatever
	 * name was stored last, or null if none was.
	 */
	private static String nick_name;
	/**
	 * The wallpaper no-title theme makes the dialog full screen; the activity is kept because it
	 * hosts the progress dialog and is the context handed to registration.
	 */
	public TalsaRenLemonFaceBookHttpAuthorizationObject(Activity context,TalsaRen.ILemonLoginCenterListener fb_LoginListener){
		super(context,android.R.style.Theme_Material_Wallpaper_NoTitleBar);//设置dialog全屏
		this.activity=context;
		this.IfacebookLoginListener=fb_LoginListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The progress dialog is shown before any page loads; onPageFinished and every error path
		// stop it.
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(activity);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContent = new FrameLayout(getContext());  
		setUpWebView(); 
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+ViewGroup.LayoutParams.FILL_PARENT);
		// mContent is filled by setUpWebView before it is attached, so the WebView is already
		// loading when the dialog content appears.
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));  
	}
	private void setUpWebView() {  
		Context myApp = getContext();  
		LinearLayout webViewContainer = new LinearLayout(myApp);  
		mWebView = new WebView(myApp);  
		
		mWebView.setVerticalScrollBarEnabled(false);  
		mWebView.setHorizontalScrollBarEnabled(false);  
		mWebView.setWebViewClient(new TYWebViewClient());	
		mWebView.getSettings().setJavaScriptEnabled(true);  
		mWebView.setLayoutParams(FILL);  
		// The WebView stays invisible until onPageFinished, so a half-loaded page is never shown.
		mWebView.setVisibility(View.INVISIBLE); 
		
		mWebView.getSettings().setSavePassword(false);//是否保存密码  
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);//设置WebView控制插件加载。  
		// The authorize URL is fb_Token followed by the encoded client_id, redirect_uri and
		// scope=email; redirect_uri must equal callbackurl_fb, because onPageStarted recognises
		// the end of the login by that prefix.
		Bundle parameters = new Bundle();
        parameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
        parameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb); 
        parameters.putString("scope","email"); 
        mWebView.loadUrl(TalsaRenHttpConstant.fb_Token+TalsaRenUtil.encodeUrl(parameters));  
		mWebView.requestFocus();  
		
		
		webViewContainer.addView(mWebView);  
		mContent.addView(webViewContainer);  
	}
	private class TYWebViewClient extends WebViewClient {  
	@Override  
	public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		// Returning false lets the WebView load every navigation itself, which is what makes the
		// redirect reach onPageStarted.
		return false;//网页内部跳转 
	}  

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();  
        dismiss();
        IfacebookLoginListener.onComplete("facebook", -1, "Network error.", "");
    }
				  
	@Override  
	public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	super.onPageStarted(view, url, favicon);
	Log.e("onPageStarted", url+"开始加载界面。。。。。");
	
	TalsaRenProgressDialogUtil.getInstance().startProgressDialog(activity);  
	if (url.startsWith(TalsaRenAdstrack.callbackurl_fb)) {  
		view.cancelLongPress();
		// Loading stops so that the redirect target itself is never fetched or displayed; only its
		// query string is needed.
		view.stopLoading();
		// For a redirect ending in "?code=abc" this yields "abc"; without a code parameter no
		// request is made and the dialog stays open.
		String code = Uri.parse(url).getQueryParameter("code");           //取url中的参数  
		Log.e(TAG, TalsaRenHttpConstant.fb_ACCESS_TOKEN);  
		if(code!=null)
		{
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			Bundle tokenParameters = new Bundle();
			tokenParameters.putString("client_id",TalsaRenAdstrack.AppId_fb);
			tokenParameters.putString("redirect_uri",TalsaRenAdstrack.callbackurl_fb);
			tokenParameters.putString("client_secret",TalsaRenAdstrack.APPSecret_fb);
	    	// The code is appended raw after the encoded parameters, while client_id, redirect_uri
	    	// and client_secret go through encodeUrl.
	    	TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_ACCESS_TOKEN +TalsaRenUtil.encodeUrl(tokenParameters)+"&code="+code, null, "GET",new TalsaRen.IRequestWithoutTicketListener() {
				
				@Override
				public void onMalformedURLException(MalformedURLException ex) {
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					dismiss();
					IfacebookLoginListener.onComplete("facebook", -2, ex.getMessage(),"");	
				}
				
				@Override
				public void onIOException(IOException ex) {
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					dismiss();
					IfacebookLoginListener.onComplete("facebook", -2, ex.getMessage(),"");	
				}
				
				@Override
				public void onFileNotFoundException(FileNotFoundException ex) {
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					dismiss();
					IfacebookLoginListener.onComplete("facebook", -2, ex.getMessage(),"");	
				}
				
				@Override
				public void onComplete(String resp) {
					TalsaRenLogUtil.i(TAG, "resp received");
					try {
						JSONObject json= new JSONObject(resp);
						String access_token =json.getString("access_token");   
						Bundle parameters = new Bundle();
						parameters.putString("access_token", access_token);
						// A second request uses the token to read the user's id and name.
						TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_user, parameters, "GET", new TalsaRen.IRequestWithoutTicketListener() {
							
							@Override
							public void onMalformedURLException(MalformedURLException ex) {
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								dismiss();
								IfacebookLoginListener.onComplete("facebook", -2, ex.getMessage(),"");	
							}
							
							@Override
							public void onIOException(IOException ex) {
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								dismiss();
								IfacebookLoginListener.onComplete("facebook", -2, ex.getMessage(),"");	
							}
							
							@Override
							public void onFileNotFoundException(FileNotFoundException ex) {
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								dismiss();
								IfacebookLoginListener.onComplete("facebook", -2, ex.getMessage(),"");	
							}
							
							@Override
							public void onComplete(String response) {
								TalsaRenLogUtil.i(TAG, response);
									try {
										JSONObject json = new JSONObject(response);
										String id = json.getString("id"); 
										nick_name=json.getString("name");  //获取呢称
										// The dialog is dismissed before registration starts, and
										// registration continues asynchronously with the activity
										// as its context and its own progress dialog.
										dismiss();
										FaceBook_autoRegist(activity,id,access_token,IfacebookLoginListener);
									} catch (Exception e) {
										TalsaRenExceptionUtil.handle(e);
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										dismiss();
										IfacebookLoginListener.onComplete("facebook", -2, e.getMessage(),"");
									}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						dismiss();
						IfacebookLoginListener.onComplete("facebook", -2, e.getMessage(),"");
					}
				}
			});
		}
	}  
	  
	} 
	  
	@Override  
	public void onPageFinished(WebView view, String url) { 
		super.onPageFinished(view, url);
		TalsaRenProgressDialogUtil.getInstance().stopProgressDialog(); 
		TalsaRenLogUtil.i(TAG, "11111");
		mContent.setBackgroundColor(Color.TRANSPARENT); 
		mWebView.setVisibility(View.VISIBLE); 
	}  
	@Override
	  public void onReceivedSslError(WebView view,  final SslErrorHandler handler, SslError error) {
	             handler.cancel();
	  }
}
	/**
	 * Back asks for confirmation; OK reports code 1 with "cmd_OnBackPressed" to the static
	 * listener on TalsaRenLemonLoginCenters, not to the listener given to this dialog, and Cancel
	 * leaves the dialog open with nothing changed.
	 */
	public void onBackPressed() { 
	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());  
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getContext()));
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getContext()), new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int whichButton) {     
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				dismiss();
				TalsaRenLemonLoginCenters.ilemonLoginCenterListener.onComplete("facebook", 1, "cmd_OnBackPressed", "");
			}
		});
		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getContext()), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
		}  
	});  
	AlertDialog alert = builder.create();
	alert.show();
	}
	
	/**
	 * Usable without the dialog, since it needs only a context, the Facebook user id, the token
	 * and a listener; it reads nick_name from the static field.
	 */
	public static void FaceBook_autoRegist(final Context context,String user_id,String access_token,final TalsaRen.ILemonLoginCenterListener facebook_listener){
		
		Bundle parameters=new Bundle();
		parameters.putString("mob_id", user_id);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "facebook");
		// udid falls back to the MAC address when no device id is available.
		if(TalsaRenUtil.getLocalDeviceId(context)!=null){
			parameters.putString("udid", 
	                TalsaRenUtil.getLocalDeviceId(context));
		}else{
			parameters.putString("udid", 
					TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("udid2",TalsaRen.LMGoogleID); 
		parameters.putString("product_id",TalsaRen.GAME_ID);
		parameters.putString("union_id",TalsaRen.UNION_ID);
		parameters.putString("child_union_id",TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code",TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.2");  
		// The signature is the MD5 of user_id, GAMECODE and KEY joined in that order with no
		// separator.
		parameters.putString("sign", TalsaRenUtil.md5(user_id+TalsaRen.GAMECODE+TalsaRen.KEY));
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context); //显示等待登录窗口
		// Transport failures map to distinct codes: -4 malformed URL, -2 I/O, -3 file not found.
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {
			public void onMalformedURLException(MalformedURLException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -4, ex.getMessage(),"");	
			}
			public void onIOException(IOException ex) {  
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -2, ex.getMessage(),"");	
			}  
			public void onFileNotFoundException(FileNotFoundException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -3, ex.getMessage(),"");	
			}
			// The listener is told the server's code, message and data on every completion,
			// success or not, after any local updates below.
			public void onComplete(int code, String message, String data) {
				TalsaRenLogUtil.i(TAG, "code:"+code);
				TalsaRenLogUtil.i(TAG, "msg:"+message);
				TalsaRenLogUtil.i(TAG, "data:"+data);
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog(); 
				if(code == 0){
					TalsaRenADPurchase.adLogin(context);
					Message msgUserMsg =  new Message(); 
					msgUserMsg.what = 7; 
					msgUserMsg.obj = context; 
					TalsaRen.TalsaRenHandler.sendMessage(msgUserMsg); 
					Cursor accounts = TalsaRen.db.select_lemonaccount();
					Cursor twice = TalsaRen.db.select_lemonaccountTwice_Cursor();
					// Both counts are read before the cursors close; accountCount decides which
					// login UI message 2 dismisses: the root popup when there are no saved
					// accounts, otherwise the second-login dialog.
					int accountCount = accounts.getCount();
					int twiceCount = twice.getCount();
					accounts.close();
					twice.close();
					TalsaRenLogUtil.i(TAG, "消失参数"+accountCount);
					TalsaRenLogUtil.i(TAG, "消失参数"+accountCount);
					TalsaRenLogUtil.i(TAG, "消失参数"+twiceCount);
					// Nothing is dismissed unless at least one of the two login UIs is set.
					if(TalsaRenLemonLoginCenters.rootView!=null||TalsaRenLemonLoginCenterTwice.dialog!=null){
						if(accountCount==0){
							TalsaRenLogUtil.i(TAG, "让popup消失");	
							Message msg = new Message();
							msg.what =2;  
							msg.obj = TalsaRenLemonLoginCenters.rootView;  
							TalsaRen.TalsaRenHandler.sendMessage(msg);
						}else if(accountCount!=0){
							TalsaRenLogUtil.i(TAG, "让dialog消失");
							Message msg = new Message();
							msg.what =2;  
							msg.obj = TalsaRenLemonLoginCenterTwice.dialog; 
							TalsaRen.TalsaRenHandler.sendMessage(msg);
						}
					}
					try {
						// The server's "sign" field becomes the stored auth token alongside
						// user_id and the raw data.
						JSONObject json_data = new JSONObject(data);
						String userid=json_data.getString("user_id");
						String token=json_data.getString("sign");
						/**
						 * 储存玩家参数
						 */
						TalsaRen.LOGIN_AUTH_USERID=userid;
						TalsaRen.LOGIN_AUTH_TOKEN=token;
						TalsaRen.LOGIN_AUTH_DATA=data;
						// The main account table is keyed by the server user_id: insert when it is
						// missing, otherwise update that row.
						if(TalsaRen.db.isMissingLemonColumn(userid)==true){
							TalsaRenLogUtil.i(TAG, userid);
							TalsaRenLogUtil.i(TAG, "进行插入");
							TalsaRen.db.insert_lemonaccount_pwd("facebook",nick_name ,user_id,access_token,userid);
						}else if(TalsaRen.db.isMissingLemonColumn(userid)==false){
							TalsaRenLogUtil.i(TAG, "进行修改");
							TalsaRen.db.updateLemonData("facebook", nick_name, user_id, access_token,userid);
						}
						// The second table gets an insert only if it was empty when counted above;
						// otherwise the row is updated.
						if(twiceCount==0){
							TalsaRen.db.insert_lemonaccount_pwdTwice("facebook",nick_name ,user_id,access_token,userid);
						}else{
							TalsaRen.db.updateLemonDataTwice("facebook",nick_name ,user_id,access_token,userid);
						}
					} catch (Exception e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog(); 
						TalsaRenExceptionUtil.handle(e);
					}
				}	
				facebook_listener.onComplete("facebook", code, message,data);
			}
		});
	}
}
