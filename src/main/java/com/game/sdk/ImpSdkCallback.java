package com.game.sdk;

import android.content.Context;

import com.game.sdk.pojo.InitParam;
import com.game.sdk.pojo.PayParams;

/**
 * 底层模块定制一下接口，封装功能
 * <p>
 * 主要对外提供用户支付，登录以及游戏退出功能
 */
public interface ImpSdkCallback {

    /**
     * 游戏初始化信息
     *
     * @param paramsInit
     */
    public ImpSdkCallback init(Context mContext, InitParam paramsInit);

    /**
     * 游戏初始化信息回调
     *
     * @param callback
     */
    public void setInitCallback(SDKCallbackListener.ImpInitCallback callback);

    /**
     * 登录接口
     *
     * @param callback 登录时的回调接口
     */
    public void login(SDKCallbackListener.ImpLoginCallback callback);

    /**
     * 跳转个人中心
     */
    public void usercenter();

    /**
     * 退出
     *
     * @param callback 注销时的回调接口
     */
    public void logout(SDKCallbackListener.ImpLogoutCallback callback);

    /**
     * 支付
     *
     * @param params 支付信息
     */
    public void pay(PayParams params);

    /**
     * 将用户信息上传
     */
    public void createRole(String serverId, String userId, String userName, String roleId, String roleName);

    /**
     * 进游戏入口
     */
    public void enterGame(String serverId, String roleName);

    /**
     * 设置登录成功之后小图标的位置
     */
    public void setLogoInitLocation(int location);

    /**
     * 控制是否需要在登录成功之后显示小图标
     */
    public void showIconAfterLogined(boolean isShow);

    /**
     * 游戏关闭
     *
     * @param gameQuitCallback 关闭游戏时的回调接口
     */
    public void gameQuit(Context mContext, SDKCallbackListener.ImpGameQuitCallback gameQuitCallback);

}
