/*
 * After login, posts the game id, language and logged-in user id to the notice endpoint. A notice
 * with non-empty content is shown as an alert on the main thread. Failures of any kind show
 * nothing and are not retried.
 */
package com.quavoto.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/** The game's notice: asked from the server after login, shown when the server has one. */
public class TalsaRenLemonNotice {
	private static final String TAG = "TalsaRenLemonNotice";

	public static void talsaRenNotice(final Context context) {
		Bundle params = new Bundle();
		params.putString("gameId", TalsaRen.GAME_ID);
		params.putString("lang", TalsaRen.LANG);
		params.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		TalsaRen.asyncRequest(TalsaRen.REQUEST_NOTICE_MSG, params, "POST", new TalsaRen.IRequestListener() {
			public void onComplete(int code, String message, String data) {
				TalsaRenLogUtil.i(TAG, "notice:" + code + " " + data);
				// A nonzero code or an empty body means there is no notice.
				if (code != 0 || TextUtils.isEmpty(data)) {
					return;
				}
				try {
					JSONObject json = TalsaRenUtil.parseJson(data);
					// optString gives "" for a missing key, so a notice without a title shows an
					// empty title, and one without content is dropped.
					final String title = json.optString("title");
					final String content = json.optString("content");
					if (TextUtils.isEmpty(content)) {
						return;
					}
					// Posted to the main looper because the request callback may not run on the UI
					// thread, and dialogs must be shown there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// a sign-in activity that asked for the notice has finished by now: show it over the game
							Context shown = context instanceof Activity && ((Activity) context).isFinishing() ? TalsaRen.LM_ctx : context;
							new AlertDialog.Builder(shown).setTitle(title).setMessage(content)
									.setPositiveButton(android.R.string.ok, null).create().show();
						}
					});
				} catch (Exception e) {
					// A malformed body is only logged.
					TalsaRenLogUtil.i(TAG, "notice error:" + e.getMessage());
				}
			}

			// Transport failures are ignored: the user simply sees no notice.
			public void onIOException(IOException ex) {
			}

			public void onFileNotFoundException(FileNotFoundException ex) {
			}

			public void onMalformedURLException(MalformedURLException ex) {
			}
		});
	}
}
