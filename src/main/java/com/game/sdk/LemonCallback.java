/*
 * Connects the game's ImpSdkCallback calls to the TalsaRen SDK and the NetTool backend. init
 * stores the context and InitParam, sets up TalsaRen and NetTool, and reports an encoded device id
 * through mInitCallback; on a first run it asks for resource-download consent first. login gets a
 * platform account from TalsaRen and sends its user id and sign to the backend, and parseJson
 * stores the returned token. pay sends a recharge request with that stored token; parseJson then
 * reads an order number and StartLemonPay runs the store purchase. Results go to mPayCallback and
 * mUserCenterCallback, which must be set through their setters beforehand.
 */
package com.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.game.sdk.pojo.InitParam;
import com.game.sdk.pojo.PayParams;
import com.game.sdk.pojo.Token;
import com.game.util.json.JsonUtil;
import com.game.util.other.SharedPrefOncegame;
import com.game.util.other.SharedPrefUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLogout;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层模块定制一下接口，封装功能
 */
public abstract class LemonCallback implements ImpSdkCallback {

    /**
     * Static, so it is shared by every instance; it holds the user_id from the latest login
     * response whose data parsed, even when the login code was non-zero.
     */
    public static String SdkUdid;
    private static String TAG = "LMSDK-KOKR-MainActivity";
    /**
     * Request code sent with the READ_PHONE_STATE permission request in init, so that the
     * activity's permission result can be matched to it.
     */
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
    /**
     * 上下文环境信息
     */
    protected Context mContext = null;
    /**
     * 获取登陆信息组件
     */
    protected SDKCallbackListener.ImpLoginCallback mLoginCallback = null;

    /**
     * 个人中心回调
     */
    protected SDKCallbackListener.ImpUserCenterCallback mUserCenterCallback = null;
    /**
     * 获取支付信息组件
     */
    protected SDKCallbackListener.ImpPayCallback mPayCallback = null;
    /**
     * 注销
     */
    protected SDKCallbackListener.ImpLogoutCallback mLogoutCallback = null;
    /**
     * 初始化回调
     */
    protected SDKCallbackListener.ImpInitCallback mInitCallback = null;

    /**
     * Token失效时间
     */
    protected String TOKEN_TIME = "0";
    /**
     * 支付参数
     */
    protected PayParams mPayParams = null;
    /**
     * 初始化参数
     */
    protected InitParam minitParam = null;
    /**
     * 商品列表
     */
    protected Map<String, String> mProductMap = null;
    /**
     * 沙盒模式
     */
    Boolean sandBoxMode = false;

    private ProgressDialog pd;

    private Boolean isGooglePay = true;

    /**
     * Returns this at once. On a first run, the TalsaRen and NetTool setup and the onFinished
     * report happen later, inside the consent callback, so callers must wait for onFinished and
     * not rely on the return.
     */
    @Override
    public LemonCallback init(final Context context, InitParam paramsInit) {
        // The context must be an Activity on a first run and at login, because the permission
        // request and the UI-thread call cast it to one.
        this.mContext = context;
        this.minitParam = paramsInit;

        // 已经同意过资源下载时直接初始化，否则先请求同意
        if (SharedPrefOncegame.getGameCount(mContext) != null && SharedPrefOncegame.getGameCount(mContext) != "") {
            // Steps run in the same order as in the first-run branches: TalsaRen init, then
            // NetTool init with the stored InitParam, then the device id.
            LMSDK_init(mContext);
            NetTool.getInstance().init(mContext, minitParam);
            Util.setlog(true);
            String udid = "";
            try {
                // The device UUID is passed through NetTool.passportEncodeUtf8. If that throws,
                // udid keeps its empty start value and is still handed to onFinished.
                udid = NetTool.getInstance().passportEncodeUtf8((new DeviceUuidFactory(context).getDeviceUuid()).toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Util.log("udid=" + udid);
            if (mInitCallback != null) {
                // onFinished receives the source and channel ids from InitParam, the fixed
                // platform name "android" and the encoded device id.
                mInitCallback.onFinished(paramsInit.getDwSource(), paramsInit.getDwChannelId(), "android", udid);
            } else {
                Util.log("初始化回调未设置！");
            }
            Util.setlog(true);
        } else {
            TalsaRen.LMRecourseAgree(mContext, "ko-kr", new TalsaRen.ILMRescourseDownAgree() {
                @Override
                public void onComplete(int code, String msg) {
                    // A code of 0 from the consent dialog continues the setup; any other code goes
                    // to the branch that ends the process.
                    if (code == 0) {
                        // From API 23, READ_PHONE_STATE is a runtime permission, so on these
                        // versions the setup continues only if the permission is already granted.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                Log.d(TAG, "requestCameraPermission else");
                                // When the permission is missing, only the request is made. This
                                // call runs no SDK init, sends no onFinished and stores no game
                                // count, so the next init takes the consent path again.
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_CALL_PHONE);
                            } else {
                                LMSDK_init(mContext);
                                NetTool.getInstance().init(mContext, minitParam);
                                Util.setlog(true);
                                String udid = "";
                                try {
                                    udid = NetTool.getInstance().passportEncodeUtf8((new DeviceUuidFactory(mContext).getDeviceUuid()).toString());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                Util.log("udid=" + udid);
                                if (mInitCallback != null) {
                                    mInitCallback.onFinished(minitParam.getDwSource(), minitParam.getDwChannelId(), "android", udid);
                                } else {
                                    Util.log("初始化回调未设置！");
                                }
                                Util.setlog(true);
                                // Storing the count makes the next init take the direct branch at
                                // the top.
                                SharedPrefOncegame.setGameCount(mContext, "second");
                            }
                        } else {
                            LMSDK_init(mContext);
                            NetTool.getInstance().init(mContext, minitParam);
                            Util.setlog(true);
                            String udid = "";
                            try {
                                udid = NetTool.getInstance().passportEncodeUtf8((new DeviceUuidFactory(mContext).getDeviceUuid()).toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Util.log("udid=" + udid);
                            if (mInitCallback != null) {
                                mInitCallback.onFinished(minitParam.getDwSource(), minitParam.getDwChannelId(), "android", udid);
                            } else {
                                Util.log("初始化回调未设置！");
                            }
                            Util.setlog(true);
                            SharedPrefOncegame.setGameCount(mContext, "second");
                        }
                    } else {
                        TalsaRenLogUtil.i(TAG, "下载：" + code);
                        TalsaRenLogUtil.i(TAG, "下载：" + msg);
                        // A non-zero consent code ends the app: the process kills itself, and
                        // System.exit follows.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                }
            });
        }

        return this;
    }

    // 权限允许
    private static void shouldShowRationale(final Activity activity, final int requestCode, final String requestPermission) {

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};

        showMessageOKCancel(activity, "Rationale: " + permissions,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{requestPermission},
                                requestCode);
                        Log.d(TAG, "showMessageOKCancel requestPermissions:" + requestPermission);
                    }
                }
        );
    }

    private static void showMessageOKCancel(Activity context, String message,
                                            DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Reads the app's version name from the package manager and passes it to TalsaRen.init
     * together with a fixed id, the ko-kr locale and a fixed name. A failed lookup is swallowed,
     * so versionName stays empty and TalsaRen.init still runs.
     */
    private void LMSDK_init(final Context mContext) {

        String versionName = "";
        int versionCode = 0;
        try {
            String pkName = mContext.getPackageName();
            versionName = mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
            versionCode = mContext.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            Log.e("longtu", "pkName=" + pkName + "---versionName=" + versionName + "---versionCode=" + versionCode);
        } catch (Exception e) {
        }
        TalsaRenLogUtil.i(TAG, "LMSDK_init");
        TalsaRen.init(mContext,
                "1021010",
                "ko-kr",
                "강철소녀",
                versionName,
                new TalsaRen.IInitCallbackListener() {
                    @Override
                    public void onComplete(int code, String msg) {
                        // The TalsaRen init result is only logged. init does not wait for it, so
                        // later calls can reach TalsaRen before it reports.
                        if (code == 0) {
                            TalsaRenLogUtil.i(TAG, "初始化成功");
                            TalsaRenLogUtil.i(TAG, Thread.currentThread().getName());
                        } else {
                            TalsaRenLogUtil.i(TAG, "初始化失败");
                        }

                    }
                });
    }

    @Override
    public void login(final SDKCallbackListener.ImpLoginCallback callback) {
        // The callback is stored before the TalsaRen call because parseJson reports the login
        // result to mLoginCallback later, on the backend response.
        mLoginCallback = callback;
        TalsaRenLogUtil.i(TAG, "longtulogin");
        TalsaRen.lemonLoginCenter(mContext,
                new TalsaRen.ILemonLoginCenterListener() {
                    @Override
                    public void onComplete(String platform, int code, String msg, String data) {
                        if (code == 0) {
                            Log.e(TAG, "longtulogin_onComplete:--type:" + platform + "--code:" + code + "--message:" + msg + "--data:" + data);
                            // After a successful platform login, TalsaRen.GoogleLeaderboards is
                            // also called with the activity.
                            TalsaRen.GoogleLeaderboards((Activity) mContext);
                        } else {
                            Log.e(TAG, "longtulogin error!--code" + code + "--message:" + msg);
                        }
                        // The backend request is built whatever the TalsaRen code was. If data
                        // does not parse, the exception is printed and params go out without
                        // userid and token.
                        final Map<String, String> params = NetTool.getInstance().productParams();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data);
                            String userid = jsonObject.getString("user_id");
                            String token = jsonObject.getString("sign");
                            SdkUdid = userid;
                            // user_id and sign from the platform data are encoded with
                            // passportEncodeUtf8 and sent as userid and token.
                            params.put("userid", NetTool.getInstance().passportEncodeUtf8(userid));
                            params.put("token", NetTool.getInstance().passportEncodeUtf8(token));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NetTool.getInstance().bridging(minitParam.getPbChannel(), params,
                                        new NetTool.Callback() {
                                            @Override
                                            public void doBack(String result) {
                                                parseJson(result, true);
                                            }
                                        });
                            }
                        });
                    }
                }
        );
    }

    /**
     * Must be called before a purchase finishes, since StartLemonPay reports to mPayCallback
     * without a null check.
     */
    public void setPayCallback(SDKCallbackListener.ImpPayCallback callback) {
        mPayCallback = callback;
    }

    /**
     * 支付具体实现类
     *
     * @param payParams
     */
    @Override
    public void pay(PayParams payParams) {
        // For null or failing params, only a toast is shown and no request is made. mPayParams is
        // replaced only by checked params, which parseJson later uses to start the purchase.
        if (payParams != null && payParams.paramsCheck()) {
            mPayParams = payParams;
            // The token and user id come from the token that parseJson stored after the last
            // successful login, so login has to complete before pay.
            Token mToken = SharedPrefUtil.getUserToken(mContext);
            String is_test;
            // sandBoxMode starts as false and nothing in this class sets it, so is_test is "0"
            // unless code elsewhere in the package changes it.
            if (sandBoxMode) {
                is_test = "1";
            } else {
                is_test = "0";
            }
            // PrChannel and PrPayKind come from the InitParam given to init, so init must run
            // before pay. The reply goes to parseJson with isLogin false.
            NetTool.getInstance().recharge(mToken.getToken(), minitParam.getPrChannel(),
                    mToken.getUserId(), mPayParams.getAmount(), mPayParams.getRealQuantity(),
                    minitParam.getPrPayKind(), mPayParams.getProductId(),
                    mPayParams.getProductName(), mPayParams.getServerId(), mPayParams.getExtra(),
                    "", mPayParams.getCurrency(), is_test, mPayParams.getRate(), new NetTool.Callback() {

                        @Override
                        public void doBack(String result) {
                            //成功了应该返回支付参数
                            parseJson(result, false);
                        }
                    }
            );
        } else {
            NetTool.getInstance().showToast("支付参数有误!无法支付!");
        }
    }

    /**
     * 获取个人中心信息
     *
     * @param userCenterCallback
     */
    public void setUserCenterCallback(SDKCallbackListener.ImpUserCenterCallback userCenterCallback) {
        this.mUserCenterCallback = userCenterCallback;
    }

    @Override
    public void usercenter() {
        TalsaRen.PersonCenter(mContext, new TalsaRen.IPersonCenterListener() {
            @Override
            public void oncomplete(String platform, int code, String msg) {
                // Only a code of 0 from the personal center clears the stored token and reports
                // onLogout; mUserCenterCallback must be set by then.
                if (code == 0) {
                    SharedPrefUtil.clearUserToken(mContext);
                    mUserCenterCallback.onLogout();
                }
            }
        });
    }

    public void NavercafeHome() {
        TalsaRen.startNaverCafeHome(mContext);
    }

    /**
     * 清空本地数据
     */
    public void CleanToken() {
        // The local token is cleared first, whatever the TalsaRen logout returns. Only a
        // successful logout sends Logout2 to the Unity object LMSDK, with an empty message.
        SharedPrefUtil.clearUserToken(mContext);
        TalsaRenLemonLogout.logout(mContext, new TalsaRen.ILogoutListener() {
            @Override
            public void onComplete(int code, String msg) {
                if (code == 0) {
                    UnityPlayer.UnitySendMessage("LMSDK", "Logout2", "");
                }
            }
        });

    }

    /**
     * 注销
     *
     * @param callback
     */
    public void logout(SDKCallbackListener.ImpLogoutCallback callback) {
        // Stores the callback and calls onLogout at once. Unlike CleanToken, it clears no token
        // and makes no TalsaRen call.
        this.mLogoutCallback = callback;
        mLogoutCallback.onLogout();
    }

    @Override
    public void setLogoInitLocation(int location) {

    }

    @Override
    public void showIconAfterLogined(boolean isShow) {

    }

    /**
     * 上传角色信息
     */
    @Override
    public void createRole(String serverId, String userId, String userName, String roleId, String extraData) {

    }

    /**
     * 进游戏入口
     *
     * @param serverId
     * @param roleName
     */
    @Override
    public void enterGame(String serverId, String roleName) {

    }

    /**
     * 释放资源
     */
    public void initTrueOnDestroy(Context context) {
        // This hook and the initTrueOn* methods below each pass the context to the matching
        // TalsaRen lifecycle call. The host activity has to call each one from the callback its
        // name gives.
        TalsaRen.lemonSDKonDestroy(context);
    }

    public void onActivityResultGoogle(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 初始化
     */
    public void initTrueOnCreate(Context context) {
        // Sets mContext and fills a new InitParam through Util.loadInitParams. The filled params
        // stay local and are not stored in minitParam, so init must still be called with its own
        // InitParam.
        mContext = context;
        InitParam params = new InitParam();
        try {
            Util.loadInitParams(context, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both backend replies, and isLogin picks the branch. A non-zero code only shows the
     * server's message as a toast, so neither callback learns of that failure. JSON errors are
     * only printed.
     */
    private void parseJson(String response, boolean isLogin) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String redirect;
            if (code == 0) {
                Util.log(jsonObject.getString("data"));
                if (jsonObject.getJSONObject("data").has("redirect")) {
                    redirect = jsonObject.getJSONObject("data").getString("redirect");
                }
                if (isLogin) {
                    Token token;// 登录返回令牌TOKEN
                    JsonUtil jsonUtil = new JsonUtil();
                    // The data object is mapped onto Token by JsonUtil, which supplies the expiry,
                    // token and user id used below.
                    token = jsonUtil.parserJson(jsonObject.getString("data"), Token.class);
                    // TOKEN_TIME and the stored token are updated before the login callback is told
                    // of success, so a pay started from it finds the token. mLoginCallback must be
                    // set, which login always does.
                    TOKEN_TIME = token.getExpiry();
                    SharedPrefUtil.setUserToken(mContext, token);
                    mLoginCallback.onSuccess(token.getToken(), token.getUserId());
                } else {
                    // A pay reply must carry order_sn and e3 in data; if either is missing, the
                    // JSONException is only printed and no purchase starts.
                    String orderNo = jsonObject.getJSONObject("data").getString("order_sn");
                    String ex = jsonObject.getJSONObject("data").getString("e3");
                    // StartLemonPay uses the mPayParams stored by the latest pay call, so a second
                    // pay made before this reply would replace the product and server used here.
                    StartLemonPay(mPayParams, orderNo, ex);
                }
            } else {
                String msg = jsonObject.getString("message");
                NetTool.getInstance().showToast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void StartLemonPay(PayParams mPayParams, final String orderNo, String ex) {
        // isGooglePay starts as true, so the Google Play purchase is used. The other store
        // prefixes the order id with "tstore_" instead.
        if (isGooglePay == true) {
            // The order number gets the "google_" prefix for the purchase and for both callback
            // reports; for example, order 1001 goes out and is reported as google_1001.
            TalsaRen.googlePlayV3(mContext,
                    "google_" + orderNo,
                    mPayParams.getProductId(),
                    mPayParams.getServerId(),
                    new TalsaRen.IGoogleInAppPurchaseV3Listener() {
                        @Override
                        public void onComplete(int result, String msg) {
                            // A result of 0 reports success to mPayCallback and shows a long
                            // toast. Any other result reports failure with the SDK message and the
                            // same prefixed order id.
                            if (result == 0) {
                                mPayCallback.onSuccess("google_" + orderNo);
                                Toast.makeText(mContext, "결제 성공여부 확인 중 입니다", Toast.LENGTH_LONG).show();
                            } else {
                                mPayCallback.onFailure(msg, "google_" + orderNo);
                            }
                        }
                    }
            );
        } else {
            // The TStore call takes the product and server ids before the prefixed order id,
            // unlike googlePlayV3; for example, order 1001 is reported as tstore_1001.
            TalsaRen.LMTstore(mContext,
                    mPayParams.getProductId(),
                    mPayParams.getServerId(),
                    "tstore_" + orderNo,
                    new TalsaRen.ITstoreListener() {
                        @Override
                        public void onComplete(int code, String msg) {
                            if (code == 0) {
                                mPayCallback.onSuccess("tstore_" + orderNo);
                                Toast.makeText(mContext, "결제 성공여부 확인 중 입니다", Toast.LENGTH_LONG).show();
                            } else {
                                mPayCallback.onFailure(msg, "tstore_" + orderNo);
                            }
                        }
                    }
            );
        }
    }


    public void initTrueOnRestart(Context context) {
        TalsaRen.lemonSDKonstart(context);
    }

    public void initTrueOnResume(Context context) {
        TalsaRen.lemonSDKonResume(context);
    }

    public void initTrueOnStop(Context context) {
        TalsaRen.lemonSDKonStop(context);
    }

    public void initTrueOnPause(Context context) {
        TalsaRen.lemonSDKonPause(context);
    }

    public void initTrueOnConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 计算字符串的MD5值
     *
     * @param secret_key 待加密的字符串
     * @return 小写十六进制的MD5值
     */
    private String encryptMd5(String secret_key) {
        // Hashes the UTF-8 bytes of the input with MD5. A missing MD5 algorithm ends the process
        // with status -1.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(secret_key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
        }

        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // 0xFF & byte turns a signed byte into 0 to 255, so byte -1 gives "ff". toHexString
            // gives a single digit below 16, so a leading 0 is added: 0x0A becomes "0a" and the
            // output stays 32 characters long.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }
}
