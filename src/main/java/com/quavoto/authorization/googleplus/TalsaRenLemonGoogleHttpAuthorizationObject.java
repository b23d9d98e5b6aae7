/*
 * Full-screen dialog with a WebView that loads Google's consent URL and stays hidden until a page
 * finishes loading. Each page start shows the shared progress dialog. When a page start matches
 * the handler address, loading stops and the URL's code parameter goes to
 * TalsaRenLemonGoogleHttpRequest.requestForAccessToken with the listener. If there is no code, the
 * dialog closes without calling the listener. Load errors report -1, and the back key asks before
 * closing.
 */
package com.quavoto.authorization.googleplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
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

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;

@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenLemonGoogleHttpAuthorizationObject extends Dialog {
	private static final String TAG = "TalsaRenGoogleHttpAuthorizationObject";
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private FrameLayout mContent;
	private String url;
	private Activity mContext;
	/**
	 * Replaced by each onCreate, so a what-1 message dismisses only the most recently created
	 * dialog; other values are ignored.
	 */
	public static Handler handler;
	private TalsaRen.ILemonLoginCenterListener googlePlusLoginListener;

	public TalsaRenLemonGoogleHttpAuthorizationObject(Activity context, String url,
			TalsaRen.ILemonLoginCenterListener googlePlusLoginListener) {
		// The fullscreen no-title theme lets the WebView fill the whole screen.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = context;
		this.url = url;
		this.googlePlusLoginListener = googlePlusLoginListener;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addContentView below, because Android rejects window features requested
		// after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " + ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					TalsaRenLemonGoogleHttpAuthorizationObject.this.dismiss();
					break;

				default:
					break;
				}
			}

		};
	}

	private void setUpWebView() {
		Context mMyApp = getContext();
		LinearLayout webViewContainer = new LinearLayout(mMyApp);
		mWebView = new WebView(mMyApp);

		// The load is requested before the client and settings below are applied.
		mWebView.loadUrl(url);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished, so a half-drawn page is never shown.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);

	}

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	private class TYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every redirect itself, so the handler
			// address still reaches onPageStarted inside this dialog.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Dismisses the dialog, stops the progress dialog and reports -1 with "Network error."
			// under type "googleplus".
			TalsaRenLemonGoogleHttpAuthorizationObject.this.dismiss();
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			googlePlusLoginListener.onComplete("googleplus", -1,
					"Network error.", "");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");
			/* 开始进度条 */
			TalsaRenProgressDialogUtil progressDialogUtil = TalsaRenProgressDialogUtil.getInstance();
			// Started on every page start; it is stopped by onPageFinished, onReceivedError or the
			// no-code branch below.
			progressDialogUtil.startProgressDialog(getContext());
			// Stopping here keeps the handler page from loading or showing; only the code in its
			// query string is used.
			if(url.startsWith("https://auth.example/__/auth/handler")){
				view.cancelLongPress();
				view.stopLoading();
				Uri uri = Uri.parse(url);
				// 从url中获取授权码
				String code = uri.getQueryParameter("code");
				// With a code, the dialog stays open and the progress dialog keeps running while
				// the token request proceeds.
				if(code != null){
					Log.i(TAG, "code received");
					TalsaRenLemonGoogleHttpRequest.requestForAccessToken(mContext, code, googlePlusLoginListener);
				}else{
					// No code parameter: the dialog is closed and the listener is not called.
					progressDialogUtil.stopProgressDialog();
					TalsaRenLemonGoogleHttpAuthorizationObject.this.dismiss();
				}
			}
			

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
			super.onPageFinished(view, url);
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of continuing.
			handler.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with a confirmation. OK dismisses the dialog and
		// reports code 1, "cmd_OnBackPressed", under type "google". Cancel does nothing and leaves
		// the dialog open.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageClosePage(getContext()));
		builder.setPositiveButton(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageClosePageOK(getContext()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TalsaRenLemonGoogleHttpAuthorizationObject.this.dismiss();
						googlePlusLoginListener.onComplete(
								"google", 1,
								"cmd_OnBackPressed", "");
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					}
				});
		builder.setNegativeButton(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageClosePageCancel(getContext()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
}
