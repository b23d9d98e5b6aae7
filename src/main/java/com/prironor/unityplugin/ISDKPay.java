/*
 * Payment contract behind GenericChannelSDK; initSDKPay and openPayDialog arrive on the UI thread.
 */
package com.prironor.unityplugin;

public interface ISDKPay {
    public abstract void initSDKPay(String param);
    public abstract void openPayDialog(String param);
    public abstract void initSDKPayInUnity(String param);
    public abstract String convertCurrency(int cyId, int exId, int money);
}
