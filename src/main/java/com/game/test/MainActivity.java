/*
 * Test activity with three buttons for login, user center and payment that drive the GameSDK
 * singleton. onCreate loads init.properties into an InitParam and then calls init,
 * initTrueOnCreate and openDebug in that order. It registers the user-center and pay callbacks
 * even if loading failed. Restart, configuration change and activity-result events are passed to
 * the SDK, and a granted permission result repeats the load and init.
 */
package com.game.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.GameSDK;
import com.game.sdk.SDKCallbackListener;
import com.game.sdk.Util;
import com.game.sdk.pojo.InitParam;
import com.game.sdk.pojo.PayParams;

import java.io.IOException;

public class MainActivity extends Activity {
	
	/**
	 * permitAll lifts StrictMode checks, so disk and network calls on the main thread are not
	 * flagged once the policy is applied.
	 */
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

	/**
	 * Matched in onRequestPermissionsResult to pick out the result this activity handles.
	 */
	public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button login = new Button(this);
		login.setText("登录");
		Button usercenter = new Button(this);
		usercenter.setText("个人中心");
		Button pay = new Button(this);
		pay.setText("充值");
		LinearLayout ll = new LinearLayout(this);
		ll.addView(login);
		ll.addView(usercenter);
		ll.addView(pay);
		setContentView(ll);
        // Applied before the SDK calls below, so any work they do on the UI thread is not flagged.
        StrictMode.setThreadPolicy(policy);

		InitParam temp = new InitParam();
		// If loadInitParams throws, none of the four SDK calls in this block run, and the error is
		// only logged.
		try {
			Util.loadInitParams(this, temp);
			GameSDK.getInstance().init(this, temp);
			GameSDK.getInstance().initTrueOnCreate(this);
			GameSDK.getInstance().openDebug();
		} catch (IOException e) {
			Log.e("load failed", "load init params error");
		}
		// Registered whether or not init succeeded.
		GameSDK.getInstance().setUserCenterCallback(new SDKCallbackListener.ImpUserCenterCallback() {

			@Override
			public void onLogout() {
				Util.log("has logout");
			}

			@Override
			public void onFailed() {

			}

			@Override
			public void onBindUser() {

			}
		});
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GameSDK.getInstance().login(new SDKCallbackListener.ImpLoginCallback() {

					@Override
					public void onSuccess(String token, String uid) {
						// The token and uid are joined as "token | uid" and appear only when Util
						// logging is on.
						Util.log(token.concat(" | ").concat(uid));
					}

					@Override
					public void onFailure(String err_msg) {
						Util.log(err_msg);
					}

					@Override
					public void onError(Throwable throwable) {

					}
				});
			}
		});
		usercenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GameSDK.getInstance().NavercafeHome();
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fixed test order: amount "150" in TWD, server "1" and quantity "60", all
				// passed as strings.
				PayParams pp = new PayParams();
				pp.setAmount("150");
				pp.setProductId("0910066790");
				pp.setProductName("150");
				pp.setServerId("1");
				pp.setExtra("http://pay.example/pay_notify/facebook_1005");
				pp.setCurrency("TWD");
				pp.setRealQuantity("60");
				GameSDK.getInstance().pay(pp);
			}
		});

		GameSDK.getInstance().setPayCallback(new SDKCallbackListener.ImpPayCallback() {

			@Override
			public void onSuccess(String msg) {
				Util.log(msg);
			}

			@Override
			public void onFailure(String msg, String orderId) {
				Util.log(msg.concat(" | ").concat(orderId));
			}
		});
	}

	@Override
	protected void onRestart() {
		// The SDK is told about the restart before the superclass handles it.
		GameSDK.getInstance().initTrueOnRestart(MainActivity.this);
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		GameSDK.getInstance().initTrueOnConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded to the SDK, whatever its request code.
		GameSDK.getInstance().onActivityResultGoogle(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		new AlertDialog.Builder(this).setMessage("退出游戏").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing OK ends the whole process, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);

			}

		}).setNegativeButton("Cancel", null).create().show();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_CALL_PHONE:
				// Only the first grant is checked; on success, load and init are repeated, but
				// initTrueOnCreate and openDebug are not.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					InitParam temp = new InitParam();
					try {

						Util.loadInitParams(this, temp);
						GameSDK.getInstance().init(this, temp);

					} catch (IOException e) {
						Log.e("load failed", "load init params error");
					}
				} else {
					// Permission Denied
					Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}


}
