/*
 * Each call installs a new main-looper Handler in TalsaRen.TalsaRenHandler and replaces the
 * earlier one. Senders pick the action with msg.what and pass its argument in msg.obj. Every
 * message is logged, and a what value with no case does nothing else.
 */
package com.talsaren.android.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.floatview.TalsaRenMyfloatView;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.notice.TalsaRenLemonNotice;

import java.util.ArrayList;
import java.util.Map;

/** Makes TalsaRen.TalsaRenHandler, which runs the SDK's screen work on the main thread. */
public class TalsaRenHandlerManage {
	private static final String TAG = "TalsaRenHandlerManage";

	public static void TalsaRen_HandlerManage(Context context) {
		TalsaRen.TalsaRenHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TalsaRenLogUtil.i(TAG, "message " + msg.what);
				switch (msg.what) {
				case 1: // 关闭 PopupWindow
					// The instanceof check turns a wrong or null obj into a no-op.
					if (msg.obj instanceof PopupWindow) {
						((PopupWindow) msg.obj).dismiss();
					}
					break;
				case 2: // 关闭 Dialog
					if (msg.obj instanceof Dialog) {
						((Dialog) msg.obj).dismiss();
					}
					break;
				case 7: // 登录后公告
					TalsaRenLemonNotice.talsaRenNotice((Context) msg.obj);
					break;
				case 8: // 登录中心
					TalsaRenLemonLoginCenters.lemonLoginCenter((Context) msg.obj, TalsaRen.iLemonLoginCenterListener);
					break;
				case 10: // 悬浮窗
					// obj must be a Map with the context under "ctx", the server id and the id
					// list; the earlier float view is removed first so that only one is shown.
					Map<?, ?> map = (Map<?, ?>) msg.obj;
					if (TalsaRen.floatView != null) {
						TalsaRen.floatView.removeView();
					}
					TalsaRen.floatView = new TalsaRenMyfloatView((Context) map.get("ctx"),
							(String) map.get("serverId"), (ArrayList<Integer>) map.get("idArrayList"));
					TalsaRen.floatViewIsHave = false;
					break;
				}
			}
		};
	}
}
