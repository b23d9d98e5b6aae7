package com.talsaren.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a toast from any thread (it is always shown on the main looper). */
public class TalsaRenMyToast {

	public static void showMessage(Context context, String text) {
		showMessage(context, text, 0);
	}

	/** Shows text for about ms milliseconds (0: the short default). */
	public static void showMessage(final Context context, final String text, final int ms) {
		if (context == null || text == null) {
			return;
		}
		Runnable show = new Runnable() {
			public void run() {
				final Toast toast = Toast.makeText(context, text,
						ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
				if (ms > 0) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							toast.cancel();
						}
					}, ms);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
