package com.talsaren.android.personcenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the SDK's runtime permissions (the phone state its device id needs) and asks for the
 * missing ones. The listener hears 0 when all are granted, 1 when a request was sent (the answer
 * reaches the activity's onRequestPermissionsResult), -1 when some are missing and the context
 * cannot ask.
 */
public class TalsaRenPermissions {

	private static final String TAG = "TalsaRenPermissions";
	private static final int REQUEST_CODE_PERMISSIONS = 124;
	private static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE };

	public static void talsaRenPermissions(Context context, TalsaRen.IPermissions listener) {
		List<String> missing = new ArrayList<String>();
		for (String p : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		TalsaRenLogUtil.i(TAG, "missing permissions:" + missing);
		int code;
		if (missing.isEmpty()) {
			code = 0;
		} else if (context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context,
					missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
			code = 1;
		} else {
			code = -1;
		}
		if (listener != null) {
			listener.onComplete(code);
		}
	}
}
