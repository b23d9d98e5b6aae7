package com.quavoto.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** Sizes the login center's logo to the screen. */
public class TalsaRenSetImageLogo {

	/**
	 * Makes the view half as wide as the screen's shorter side, keeping its background's
	 * aspect ratio (a quarter of the width when the background has no size).
	 */
	public static void setViewHeightAndWidth(Context context, View view) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels) / 2;
		int height = width / 4;
		Drawable bg = view.getBackground();
		if (bg != null && bg.getIntrinsicWidth() > 0 && bg.getIntrinsicHeight() > 0) {
			height = width * bg.getIntrinsicHeight() / bg.getIntrinsicWidth();
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		view.setLayoutParams(lp);
	}
}
