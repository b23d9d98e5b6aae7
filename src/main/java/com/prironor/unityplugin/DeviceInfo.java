/*
 * Static helpers that Unity can call for toasts and device data, all through
 * UnityPlayer.currentActivity. ShowToast posts to the UI thread, because a toast needs a looper
 * thread. The MAC and IMEI getters query WifiManager and TelephonyManager directly on the caller's
 * thread. TextJar returns a fixed string.
 */
package com.prironor.unityplugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class DeviceInfo {
	public static void ShowToast(final String content, final boolean isLong) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, content, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static String GetMacAddress() { 
	    String result = "";
	    WifiManager wifi = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo info = wifi.getConnectionInfo(); 
	    result = info.getMacAddress(); 
	    return result;
	}
	
	public static String GetIMEI() {
		TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
    } 
	
	public static String TextJar() {
		return "TextJar";
	}
}
