/*
 * Static bridge between Unity script calls and one registered ISDKLogin and one ISDKPay
 * implementation. Unity message targets come from setLoginCallBack and setPayCallBack, and the
 * implementations from registeSDKLogin and registeSDKPay. The init, open and quit methods post to
 * the UI thread and return true once the work is queued, while the getters call the implementation
 * on the caller's thread. Results return through the notify methods, which call UnitySendMessage
 * with the stored object and method names. Any call made before registration shows a long toast
 * and returns false or an empty string.
 */
package com.prironor.unityplugin;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class GenericChannelSDK
{
    /**
     * The single login implementation, null until registered; a later registeSDKLogin replaces it.
     */
    static ISDKLogin SDKLogin;
    /**
     * Targets read by loginSuccessNotifyUnity and the two logout notifiers; null until
     * setLoginCallBack runs.
     */
    static String LSObj;
    static String LSMethod;
    static String LOObj;
    static String LOMethod;

    static public void setLoginCallBack(String loginSuccessObj, String loginSuccessMethod, String loginOutObject, String loginOutMethod)
    {
        LSObj = loginSuccessObj;
        LSMethod = loginSuccessMethod;
        LOObj = loginOutObject;
        LOMethod = loginOutMethod;
    }

    static public void registeSDKLogin(ISDKLogin sdkLogin)
    {
        SDKLogin = sdkLogin;
    }

    /**
     * Joins token and message with "|", e.g. "u7;t1;abc;xyz|login Success".
     */
    static public void loginSuccessNotifyUnity(String verifyToken, String msg)
    {
        UnityPlayer.UnitySendMessage(LSObj, LSMethod, verifyToken + "|" + msg);
    }

    static public void loginOutNotifyUnity(String msg)
    {
        UnityPlayer.UnitySendMessage(LOObj, LOMethod, msg);
    }

    /**
     * Same target and payload as loginOutNotifyUnity.
     */
    static public void logoutNotifyUnity(String msg)
    {
        UnityPlayer.UnitySendMessage(LOObj, LOMethod, msg);
    }

    /**
     * When nothing is registered, queues a toast on the UI thread and returns false; every login
     * entry point checks this first.
     */
    static boolean isSDKLoginRegistered()
    {
        if (SDKLogin == null)
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity, "SDKLogin is not registered", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        else
            return true;
    }

    /**
     * True means the call was queued, not that initialization finished.
     */
    static public boolean initSDKLoginInUnity(final String msg)
    {
        if (isSDKLoginRegistered())
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKLogin.initSDKLogin(UnityPlayer.currentActivity, msg);
                }
            });
            return true;
        }

        return false;
    }

    static public boolean openSDKLoginDialog()
    {
        if (isSDKLoginRegistered())
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKLogin.openLoginDialog();
                }
            });
            return true;
        }

        return false;
    }

    static public boolean quitApp()
    {
        if (isSDKLoginRegistered())
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKLogin.quitApp();
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Runs on the caller's thread, unlike the posting methods, and returns the implementation's
     * current token, or "" when nothing is registered.
     */
    static public String getSDKLoginToken()
    {
        if (isSDKLoginRegistered())
            return SDKLogin.getLoginToken();

        return "";
    }

    static public boolean isSDKLogined()
    {
        if (isSDKLoginRegistered())
            return SDKLogin.isLogined();

        return false;
    }



    /////////////////////////////////////////////////////////////
    static ISDKPay SDKPay;
    /**
     * Targets read by paySuccessNotifyUnity and payFailureNotifyUnity; null until setPayCallBack
     * runs.
     */
    static String PSObj;
    static String PSMethod;
    static String PFObj;
    static String PFMethod;

    static public void setPayCallBack(String paySuccessObj, String paySuccessMethod, String payFailureObj, String payFailureMethod)
    {
        PSObj = paySuccessObj;
        PSMethod = paySuccessMethod;
        PFObj = payFailureObj;
        PFMethod = payFailureMethod;
    }

    static public void registeSDKPay(ISDKPay sdkPay)
    {
        SDKPay = sdkPay;
    }

    /**
     * Sends "token|msg"; the activity passes the order number as the token.
     */
    static public void paySuccessNotifyUnity(String verifyToken, String msg)
    {
        UnityPlayer.UnitySendMessage(PSObj, PSMethod, verifyToken + "|" + msg);
    }

    static public void payFailureNotifyUnity(String msg)
    {
        UnityPlayer.UnitySendMessage(PFObj, PFMethod, msg);
    }

    static boolean isSDKPayRegistered()
    {
        if (SDKPay == null)
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity, "SDKPay is not registered", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        else
            return true;
    }

    static public boolean initSDKPayInUnity(final String msg)
    {
        if (isSDKPayRegistered())
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKPay.initSDKPay(msg);
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Queues openPayDialog with the raw "|"-separated payload, so a payload that is too short
     * throws on the UI thread, not here, and this still returns true.
     */
    static public boolean openSDKPayDialog(final String msg)
    {
        if (isSDKPayRegistered())
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKPay.openPayDialog(msg);
                }
            });
            return true;
        }
        return false;
    }

    static public String convertCurrency(int cyId, int exId, int money)
    {
        if (isSDKPayRegistered())
            return SDKPay.convertCurrency(cyId, exId, money);

        return "";
    }

    /////////////////////////////////////////////////////////////
    static boolean DebugMode;

    /**
     * The activity sets this to false in onCreate.
     */
    static public void setDebugMode(boolean debugMode)
    {
        DebugMode = debugMode;
    }

    static public void DebugInUnity(final String log)
    {
        if (DebugMode)
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
    
    /**
     * Looks up a string resource named "channel" in the app package; getIdentifier returns 0 when
     * it is absent, which gives "".
     */
    static public String getChannel()
    {
    	String strChannel = "";
    	int resId = UnityPlayer.currentActivity.getResources().getIdentifier("channel", "string", UnityPlayer.currentActivity.getPackageName());
    	if(resId > 0)
    	{
    		strChannel = UnityPlayer.currentActivity.getString(resId);
    	}
    	return strChannel;
    }
    
    /**
     * Same lookup for the string resource named "recharge".
     */
    static public String getRecharge()
    {
    	String strRecharge = "";
    	int resId = UnityPlayer.currentActivity.getResources().getIdentifier("recharge", "string", UnityPlayer.currentActivity.getPackageName());
    	if(resId > 0)
    	{
    		strRecharge = UnityPlayer.currentActivity.getString(resId);
    	}
    	return strRecharge;
    }

    /**
     * Reads a static int field named variableName from c by reflection; the object passed to
     * getInt is ignored for static fields. Returns -1 after printing the stack trace if the field
     * is missing, not static, not an int or not accessible.
     */
    static public int getResId(String variableName, Class<?> c) {
        int resId= -1;
        try
        {
            Field idField = c.getDeclaredField(variableName);
            resId = idField.getInt(idField);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resId;
    }
}
