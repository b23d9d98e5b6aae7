/*
 * Keeps at most one ProgressDialog with the context that opened it. onMain runs every show and
 * dismiss on the main thread, so dialog and owner need no lock. Starting over a different context
 * closes the old dialog first.
 */
package com.talsaren.android.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

/** The SDK's one waiting spinner; start/stop may be called from any thread. */
public class TalsaRenProgressDialogUtil {
	private static final TalsaRenProgressDialogUtil INSTANCE = new TalsaRenProgressDialogUtil();
	private ProgressDialog dialog;
	private Context owner;

	public static TalsaRenProgressDialogUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * On the main thread the work runs at once; otherwise it is posted, and posts run in order, so
	 * a start followed by a stop from a background thread still ends dismissed.
	 */
	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** Shows the spinner over context (an activity); one already shown there stays the only one. */
	public void startProgressDialog(final Context context) {
		onMain(new Runnable() {
			public void run() {
				if (dialog != null && dialog.isShowing() && owner == context) {
					return;
				}
				dismiss();
				Context c = context;
				// ContextWrapper layers are unwrapped to find the activity; a non-activity or a
				// finishing activity gets no dialog, and the old one is already closed.
				while (!(c instanceof Activity) && c instanceof ContextWrapper) {
					c = ((ContextWrapper) c).getBaseContext();
				}
				if (!(c instanceof Activity) || ((Activity) c).isFinishing()) {
					return; // a dialog needs an activity's window
				}
				try {
					dialog = new ProgressDialog(context);
					owner = context;
					int messageId = TalsaRenRhelper.getStringResIDByName(context, "talsaren_progress_loading");
					// Resource id 0 means the string is not in the app, so the fixed text is
					// shown.
					dialog.setMessage(messageId == 0 ? "Loading..." : context.getString(messageId));
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					dialog = null;
					TalsaRenExceptionUtil.handle(e);
				}
			}
		});
	}

	public void stopProgressDialog() {
		onMain(new Runnable() {
			public void run() {
				dismiss();
			}
		});
	}

	private void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}
			dialog = null;
			owner = null;
		}
	}
}
