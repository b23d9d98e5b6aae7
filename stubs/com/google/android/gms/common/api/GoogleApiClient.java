/*
 * Stand-in for Google Play services' GoogleApiClient: connect() succeeds (onConnected) when a Google
 * account is signed in to Play Games on this device (signedInAccount: set by the sign-in screen a
 * ConnectionResult resolution opens, or by a test for a device already signed in), and otherwise
 * fails with SIGN_IN_REQUIRED. Callbacks arrive on the main looper, as with the real client.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	/** The Google account signed in to Play Games on this device; null when none. */
	public static volatile String signedInAccount;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final List<Api> apis;
	private String account;

	private GoogleApiClient(Builder b) {
		callbacks = b.callbacks;
		failedListeners = b.failedListeners;
		apis = b.apis;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account != null) {
					return;
				}
				if (signedInAccount != null && !apis.isEmpty()) {
					account = signedInAccount;
					for (ConnectionCallbacks c : callbacks) {
						c.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener l : failedListeners) {
						l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					}
				}
			}
		});
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The account this client is connected as (null when not connected). */
	public String getAccount() {
		return account;
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) {
			callbacks.add(c);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
			failedListeners.add(l);
			return this;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
