/*
 * Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient did not connect. Its
 * resolution opens the Play Games sign-in screen, where the user signs in with the device's Google
 * account (the first AccountManager account of type com.google, when there is one); the next
 * connect() then succeeds.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;
	/** The action of the sign-in screen a resolution starts. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			throw new IntentSender.SendIntentException("no resolution for " + errorCode);
		}
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
		if (accounts.length > 0) {
			GoogleApiClient.signedInAccount = accounts[0].name;
		}
	}
}
