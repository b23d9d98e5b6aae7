/*
 * Builds a horizontal bar of tappable text items, one for each integer id, and lays it over the
 * top-left corner of an activity's content. Tapping an item sends that id and the server id to
 * TalsaRen's global float-view listener. The bar stays on screen from construction until
 * removeView detaches it; after that the instance holds no view.
 */
package com.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.util.ArrayList;

/**
 * The SDK's floating menu: a small bar laid over the activity's window, one entry per id given;
 * tapping an entry reports its id (and the server id) to TalsaRen.iLemonFloatViewListener.
 */
public class TalsaRenMyfloatView {

	private static final String TAG = "TalsaRenMyfloatView";
	private LinearLayout floatLayout;

	/**
	 * The context must be an Activity, because the bar is attached with addContentView; any other
	 * context fails at the cast. A null id list gives an empty bar that is still attached.
	 */
	public TalsaRenMyfloatView(Context ctx, final String serverId, ArrayList<Integer> idArrayList) {
		TalsaRenLogUtil.i(TAG, "create floatview:" + serverId + " " + idArrayList);
		floatLayout = new LinearLayout(ctx);
		floatLayout.setId(TalsaRenRhelper.getIdResIDByName(ctx, "talsaren_float_view"));
		floatLayout.setOrientation(LinearLayout.HORIZONTAL);
		floatLayout.setBackgroundColor(Color.argb(200, 32, 32, 32));
		if (idArrayList != null) {
			// Each item captures its own id, so with ids [3, 7] the second item reports 7;
			// duplicate ids give separate items that report the same id.
			for (final Integer id : idArrayList) {
				TextView item = new TextView(ctx);
				item.setId(TalsaRenRhelper.getIdResIDByName(ctx, "talsaren_float_item"));
				item.setText(String.valueOf(id));
				item.setTextColor(Color.WHITE);
				item.setPadding(16, 8, 16, 8);
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TalsaRenLogUtil.i(TAG, "floatview click:" + id);
						// The listener is read at tap time, not at construction, so one set later
						// still gets taps; when it is null the tap is only logged.
						if (TalsaRen.iLemonFloatViewListener != null) {
							TalsaRen.iLemonFloatViewListener.oncomplete(id, serverId);
						}
					}
				});
				floatLayout.addView(item);
			}
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.START);
		((Activity) ctx).addContentView(floatLayout, params);
	}

	/** Takes the float view off the window. */
	public void removeView() {
		// Covers a second call and a bar that was never attached; clearing the field afterwards
		// makes repeat calls do nothing.
		if (floatLayout != null && floatLayout.getParent() != null) {
			((ViewGroup) floatLayout.getParent()).removeView(floatLayout);
		}
		floatLayout = null;
	}
}
