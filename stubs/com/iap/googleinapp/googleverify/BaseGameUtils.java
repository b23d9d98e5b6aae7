/*
 * Stand-in for BaseGameUtils, Google's Play Games sample helper the app links in (sign-in failure
 * resolution and activity-result errors); only the members the app calls.
 */
package com.iap.googleinapp.googleverify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	/**
	 * Starts the failure's resolution (true), or when there is none shows fallbackErrorMessage
	 * (false); a resolution that cannot start reconnects and gives false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				client.connect();
				return false;
			}
		}
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
				.setNeutralButton(android.R.string.ok, null).create().show();
		return false;
	}

	/** Shows the error of a sign-in activity result. */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		if (activity == null) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage("Sign-in failed (" + requestCode + "/" + actResp + ")")
				.setNeutralButton(android.R.string.ok, null).create().show();
	}
}
