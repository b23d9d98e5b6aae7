/*
 * Provides the one shared SDK object that the game calls: getInstance creates it on first use,
 * init runs the LemonCallback setup and returns the same object typed as GameSDK, and openDebug
 * sets the static debug flag.
 */
package com.game.sdk;

import android.content.Context;

import com.game.sdk.pojo.InitParam;

public class GameSDK extends LemonCallback {
    /**
     * 单例sdk对象
     */
    private static GameSDK dragonGameSDK;

    public static boolean ISDEBUG = false;

    /**
     * 获取单例的对象
     */
    public static GameSDK getInstance() {
        if (dragonGameSDK == null) {
            dragonGameSDK = new GameSDK();
        }
        return dragonGameSDK;
    }

    /**
     * sdk初始化
     *
     * @param mContext
     * @param paramsInit
     */
    @Override
    public GameSDK init(Context mContext, InitParam paramsInit) {
        // The cast holds because LemonCallback.init returns this, and this is always a GameSDK
        // here.
        return (GameSDK) super.init(mContext, paramsInit);
    }

    @Override
    public void setInitCallback(SDKCallbackListener.ImpInitCallback initCallback) {

    }

    @Override
    public void gameQuit(Context mContext, SDKCallbackListener.ImpGameQuitCallback gameQuitCallback) {

    }

    public void openDebug() {
        ISDEBUG = true;
    }
}
