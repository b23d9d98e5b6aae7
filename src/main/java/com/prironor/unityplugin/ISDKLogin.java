/*
 * Login contract behind GenericChannelSDK; its init, open and quit calls arrive on the UI thread.
 */
package com.prironor.unityplugin;

import android.app.Activity;

public interface ISDKLogin {
	public abstract void initSDKLogin(Activity currentActivity, String param);
	public abstract void openLoginDialog();
	public abstract boolean isLogined();
	public abstract String getLoginToken();
	public abstract void quitApp();
}
