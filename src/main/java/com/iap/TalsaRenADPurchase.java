/*
 * Sends in-app purchase, login and app-activation events to the Tapjoy, AppsFlyer and Facebook
 * SDKs. The methods are static and share only the log tag. A purchase goes to Tapjoy first, then
 * AppsFlyer, then Facebook, and the last two are each wrapped so that an exception in one does not
 * stop the other.
 */
package com.iap;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.tapjoy.Tapjoy;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class TalsaRenADPurchase {

    private static  String TAG = TalsaRenADPurchase.class.getSimpleName();

    /**
     * pay_amount is a decimal string: it is parsed for Tapjoy and passed as-is to AppsFlyer.
     * Facebook gets the separate long amount. pay_currency must be an ISO 4217 code, or
     * Currency.getInstance throws inside the Facebook block.
     */
    public static void adPurchase(Context ctx, String productID, String pay_currency, String pay_amount,long amount,String purchase_type) {

        TalsaRenLogUtil.i(TAG, "LemonAD商品ID：" + productID);
        TalsaRenLogUtil.i(TAG, "LemonAD货币类型：" + pay_currency);
        TalsaRenLogUtil.i(TAG, "LemonAD货币钱数：" + pay_amount);

        //触发tapjoy purchase事件
        Tapjoy.trackPurchase(productID, pay_currency, Double.valueOf(pay_amount), null);

        //触发appsflyer 购买事件
        try {
            // This sets the currency on the shared AppsFlyer instance, so it also applies to later
            // AppsFlyer events.
            AppsFlyerLib.getInstance().setCurrencyCode(pay_currency);
            TalsaRenLogUtil.i(TAG, "Appsflyer Add to cart event");
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", pay_amount);
            eventValue.put("af_content_type", purchase_type);
            eventValue.put("af_content_id", productID);
            eventValue.put("af_currency", pay_currency);

            AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //触发Facebook购买事件
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
            // A long such as 499 becomes BigDecimal 499 with scale zero. The log lines below print
            // pay_amount, not this value.
            logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(pay_currency));
            TalsaRenLogUtil.i(TAG, "FB Add to cart event.amount:" + pay_amount);
            TalsaRenLogUtil.i(TAG, "FB Add to cart event.currency:" + Currency.getInstance(pay_currency));
            TalsaRenLogUtil.i(TAG, "FB Add to cart event");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void adLogin(Context ctx){
        //触发FB登录事件
        try{
            AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
            logger.logEvent("login");
            TalsaRenLogUtil.i(TAG, "FB Add to login event");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The activation event is sent by name through logEvent, like the login event.
     */
    public static void adInit(Context ctx){
        //触发FB初始化事件
        try{
            AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
            logger.logEvent("fb_mobile_activate_app");
            TalsaRenLogUtil.i(TAG, "FB Add to init event");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
