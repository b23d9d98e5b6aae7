/*
 * Hosts the Unity player as the activity's only view and bridges it to GameSDK for login, payment
 * and account screens. onCreate builds the player, initializes GameSDK from loaded init params,
 * then registers ISDKLogin and ISDKPay implementations with GenericChannelSDK, which Unity calls
 * into. Results go back as Unity messages through GenericChannelSDK's notify methods: login
 * success from the login callback, payment outcome from the pay callback set on GameSDK. Static
 * methods give Unity entry points that mostly post SDK or TalsaRen calls to the UI thread.
 * Lifecycle, input and activity-result events are forwarded to the player, GameSDK or both.
 */
package com.altaren.bsgg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.game.sdk.DeviceUuidFactory;
import com.game.sdk.GameSDK;
import com.game.sdk.LemonCallback;
import com.game.sdk.NetTool;
import com.game.sdk.SDKCallbackListener;
import com.game.sdk.Util;
import com.game.sdk.pojo.InitParam;
import com.game.sdk.pojo.PayParams;
import com.talsaren.android.TalsaRen;
import com.prironor.unityplugin.GenericChannelSDK;
import com.prironor.unityplugin.ISDKLogin;
import com.prironor.unityplugin.ISDKPay;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UnityPlayerActivity extends Activity
{
    /**
     * Created in onCreate and quit in onDestroy; the lifecycle and input overrides below forward
     * to it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Request code that onRequestPermissionsResult answers by re-running SDK init when the first
     * result is granted.
     */
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;

    /**
     * Selects which product-id table getProductid uses; nothing in this class changes it, so the
     * first table is always chosen.
     */
    private Boolean IsGooglePay=true;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Gives the window a 32-bit opaque pixel format before the player surface is attached.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        
        // The player becomes the whole content view and takes focus so key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // SDK初始化
        InitParam initParam = new InitParam();
        // If loading the init params throws IOException, init, initTrueOnCreate and openDebug are
        // all skipped and only a log entry is written; the callbacks below are still registered.
        try {
        	Util.loadInitParams(UnityPlayerActivity.this, initParam);
			GameSDK.getInstance().init(this, initParam); // 登陆，支付前要做的一些SDK初始化的工作
			GameSDK.getInstance().initTrueOnCreate(UnityPlayerActivity.this);
			/** 调试开关 **/
			GameSDK.getInstance().openDebug();
		} catch (IOException e) {
			Log.e("load failed", "load init params error");
		}
        
        // On logout from the SDK's user center only the SDK token is cleared; no message is sent
        // to Unity.
        GameSDK.getInstance().setUserCenterCallback(new SDKCallbackListener.ImpUserCenterCallback() {
			
			@Override
			public void onLogout() {
				Util.log("has logout");	
				GameSDK.getInstance().CleanToken();
			}
			
			@Override
			public void onFailed() {
				
			}
			
			@Override
			public void onBindUser() {
				
			}
		});
        
        // Pay outcomes reach Unity only through this callback: success sends "order|pay Success"
        // to the pay-success target, failure sends the order number alone to the failure target.
        GameSDK.getInstance().setPayCallback(new SDKCallbackListener.ImpPayCallback() {
			
			@Override
			public void onSuccess(String ordernumber) {
				Util.log(ordernumber);				
				GenericChannelSDK.paySuccessNotifyUnity(ordernumber,"pay Success");
			}
			
			@Override
			public void onFailure(String error, String orderNo) {
				Util.log(error.concat(" | ").concat(orderNo));	
				GenericChannelSDK.payFailureNotifyUnity(orderNo);
			}
		});
        
        //--------------------------------------------------
GenericChannelSDK.setDebugMode(false);
// Login bridge that GenericChannelSDK drives; isLogined and loginToken keep the last successful
// login and are read back through isSDKLogined and getSDKLoginToken.
GenericChannelSDK.registeSDKLogin(new ISDKLogin() {
	Activity activity=null;
	boolean isLogined = false;
	String loginToken = "";
	
    @Override
    public void initSDKLogin(Activity currentActivity, String param) {
        //初始化
        activity=currentActivity;
    }

    @Override
    public void openLoginDialog() {
        //打开登陆窗口
    	GameSDK.getInstance().login(new SDKCallbackListener.ImpLoginCallback() {
			
			@Override
			public void onSuccess(String token, String userId) {
				Util.log(token.concat(" | ").concat(userId));
				String udid = "";
				try {
					// The device id comes from DeviceUuidFactory and is passed through
					// passportEncodeUtf8 before it is joined into the token.
					udid = NetTool.getInstance().passportEncodeUtf8(new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Token is four fields joined by ';', e.g. "u7;t1;abc;xyz". If the encoding fails,
				// udid stays empty, giving "u7;t1;;xyz".
				loginToken = userId.concat(";").concat(token).concat(";").concat(udid).concat(";").concat(LemonCallback.SdkUdid);
				
				System.out.printf(loginToken);
				isLogined = true;
				// Unity receives "loginToken|login Success" at the object and method set by
				// setLoginCallBack.
				GenericChannelSDK.loginSuccessNotifyUnity(loginToken,"login Success");
				// After each successful login the push state is requested; this listener writes
				// the same static retV that Get5RockPushState returns.
				TalsaRen.lemonTapjoyPush(UnityPlayer.currentActivity, new TalsaRen.ILemonTapjoyPushListener() {

					@Override
					public void onComplete(int code, String message) {
						if (code == 1 && "yes".equals(message)) {
							retV = true;
						} else if (code == 2 && "no".equals(message)) {
							retV = false;
						}
					}
				});
			}
			
			// A failed login is only logged; Unity gets no message and isLogined is left
			// unchanged.
			@Override
			public void onFailure(String error) {
				Util.log(error);
				System.out.printf(error);
			}
			
			@Override
			public void onError(Throwable throwable) {
				
			}
		});
    }

    @Override
    public boolean isLogined() {
        return isLogined;
    }

    @Override
    public String getLoginToken() {

        return loginToken;
    }

    @Override
    public void quitApp() {

    }
});


//--------------------------------------------------
GenericChannelSDK.registeSDKPay(new ISDKPay() {

    @Override
    public void initSDKPay(String param) {
        //初始化支付
    }

    // Splits param on "|" and needs at least seven fields, or reading pays[6] throws. Example:
    // "cb|3|a|b|1200|c|s1" gives extra "cb", amount "1200", product name "3", server "s1", and
    // product id getProductid(true, "3"), which is "com.altaren.bsgg.120".
    @Override
    public void openPayDialog(String param) {
        //打开支付窗口
    	final String[] pays = param.split("\\|");
    	final PayParams payParams = new PayParams();
        payParams.setExtra(pays[0]);
        Log.e("cburl", "".concat(pays[0]));	
        Log.e("payinfo", param);
        payParams.setAmount(pays[4]);
        payParams.setAmount(pays[4]);
        final String proid = getProductid(IsGooglePay,pays[1]);
        payParams.setProductId(proid);
        payParams.setProductName(pays[1]);
        payParams.setServerId(pays[6]);
        // Currency is fixed to "krw" whatever the payload holds.
        payParams.setCurrency("krw");
        // The result arrives later through the pay callback registered earlier in onCreate.
        GameSDK.getInstance().pay(payParams);
    }

    @Override
    public void initSDKPayInUnity(String param) {

    }

    // Returns an empty string for any input, and GenericChannelSDK.convertCurrency passes it on
    // unchanged.
    @Override
    public String convertCurrency(int cyId, int exId, int money) {

        return "";
    }
});
	}
	
	/**
	 * Maps the game's product key to a store product id from one of two fixed tables, chosen by
	 * IsGooglePay. Keys "1" to "6", "8" and "9" are mapped; any other key, including "7", returns
	 * the four-letter string "null", not a null reference. A null gameproid throws
	 * NullPointerException at the first equals.
	 */
	private String getProductid(Boolean IsGooglePay,String gameproid){
		if (IsGooglePay) {
			if (gameproid.equals("1")) {
				return "com.altaren.bsgg.30";
			}else if(gameproid.equals("2")){
				return "com.altaren.bsgg.50";
			}else if(gameproid.equals("3")){
				return "com.altaren.bsgg.120";
			}else if(gameproid.equals("4")){
				return "com.altaren.bsgg.370";
			}else if(gameproid.equals("5")){
				return "com.altaren.bsgg.630";
			}else if(gameproid.equals("6")){
				return "com.altaren.bsgg.1320";
			}else if(gameproid.equals("8")){
				return "com.altaren.bsgg.m.1";
			}else if(gameproid.equals("9")){
				return "com.altaren.bsgg.m.2";
			}
			else{
				return "null";
			}
		}else{
			if (gameproid.equals("1")) {
				return "0910066789";
			}else if(gameproid.equals("2")){
				return "0910066790";
			}else if(gameproid.equals("3")){
				return "0910066791";
			}else if(gameproid.equals("4")){
				return "0910066792";
			}else if(gameproid.equals("5")){
				return "0910066793";
			}else if(gameproid.equals("6")){
				return "0910066794";
			}else if(gameproid.equals("8")){
				return "0910068215";
			}else if(gameproid.equals("9")){
				return "0910068216";
			}
			else{
				return "null";
			}
		}

	}
	/**
	 * Shared by both push-state listeners; it starts false, and only code 1 with "yes" or code 2
	 * with "no" changes it.
	 */
	static boolean retV;
	/**
	 * Returns retV as it stands once lemonTapjoyPush returns, so the value reflects whichever
	 * onComplete calls have run by then, including those from earlier requests.
	 */
	public static boolean Get5RockPushState(){
        TalsaRen.lemonTapjoyPush(UnityPlayer.currentActivity, new TalsaRen.ILemonTapjoyPushListener() {
            @Override
            public void onComplete(int code, String message) {
                if (code == 1 && "yes".equals(message)) {
                    retV = true;
                } else if (code == 2 && "no".equals(message)) {
                    retV = false;
                }
            }
        });
        return retV;
    }
    /**
     * This and the static entry points below post their call to the UI thread through
     * UnityPlayer.currentActivity, so Unity may call them from its own thread, but a current
     * activity must exist.
     */
    public static void OpenOrClose5RockPush(final boolean isOpen){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    TalsaRen.LemonTapjoyOpenPush(UnityPlayer.currentActivity);
                } else {
                    TalsaRen.LemonTapjoyClosePush(UnityPlayer.currentActivity);
                }
            }
        });
    }
	public static void usercenter(){
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameSDK.getInstance().usercenter();
			}
		});
	}
	
	public static void NavercafeHome(){
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameSDK.getInstance().NavercafeHome();
			}
		});
	}

	public static void ShowAchievements(){
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalsaRen.GoogleShowAchievementsRequested(UnityPlayer.currentActivity);
			}
		});
	}

	public static void SubmitAchievementsRequested(final String id,final int ss){
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalsaRen.GoogleSubmitAchievementsRequested(UnityPlayer.currentActivity, id, ss);
			}
		});
	}

	public static void SubmitAchievements(final String id){
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalsaRen.GoogleSubmitAchievements(UnityPlayer.currentActivity, id);
			}
		});
	}
	
	/**
	 * Has the same effect as the user-center logout callback: the SDK token is cleared and Unity
	 * is not notified.
	 */
	public static void Cleantoken(){
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameSDK.getInstance().CleanToken();
			}
		});
	}
	
    /**
     * Results go only to GameSDK; super.onActivityResult is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSDK.getInstance().onActivityResultGoogle(requestCode, resultCode, data);
    }
    
    /**
     * The SDK is shut down before the player quits, and super.onDestroy runs last.
     */
    @Override  
    protected void onDestroy() {  
    	GameSDK.getInstance().initTrueOnDestroy(UnityPlayerActivity.this);
    	mUnityPlayer.quit();  
        super.onDestroy();  
    }  

    /**
     * Order is base class, then SDK, then player; onResume keeps the same order.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        GameSDK.getInstance().initTrueOnPause(UnityPlayerActivity.this);
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        GameSDK.getInstance().initTrueOnResume(UnityPlayerActivity.this);
        mUnityPlayer.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Granting the request re-runs SDK init only, without initTrueOnCreate or debug. Only the
		// first result is read; a cancelled request (no results) counts as denied.
		switch (requestCode) {
			case REQUEST_CODE_ASK_CALL_PHONE :
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					InitParam initParam = new InitParam();
			        try {
						Util.loadInitParams(this, initParam);
				        GameSDK.getInstance().init(this, initParam);
					} catch (IOException e) {
						Log.e("load failed", "load init params error");
					}
				}else {
					// A denial only shows a short toast; the permission is not requested again
					// here.
					Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
				}
				break;
			
			default :
				break;
		}
	}

    /**
     * Each key and motion override hands the event to the player, and its return value tells
     * Android whether the event was consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
}
