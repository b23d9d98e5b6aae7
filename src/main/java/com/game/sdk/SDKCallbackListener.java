package com.game.sdk;

public class SDKCallbackListener {

    /**
     * 支付的回调
     */
    public interface ImpPayCallback {
        /**
         * @param orderId 成功后的商户全局唯一订单号
         */
        public void onSuccess(String orderId);

        /**
         * 失败后的回调
         * @param orderId 商户全局唯一订单号
         * @param message 错误信息
         */
        public void onFailure(String orderId, String message);
    }

    /**
     * 初始化的回调，根据返回的参数识别是否初始化成功
     */
    public interface ImpInitCallback {
        /**
         * @param code result code
         * @param message message
         */
        void onFinished(String code, String message, String appId, String dwChannelId);

    }

    /**
     * 用户中心相关的回调监听
     */
    public interface ImpUserCenterCallback {
        /**
         * 登出
         */
        void onLogout();
        /**
         * 失败
         */
        void onFailed();
        /**
         * 绑定成功
         */
        void onBindUser();
    }

    /**
     * 登录回调
     */
    public interface ImpLoginCallback {


        /**
         * @param accountId accountId
         * @param userName userName
         */
        void onSuccess(String accountId, String userName);

        /**
         * @param message given message
         */
        void onFailure(String message);

        /**
         * @param throwable given Throwable
         */
        void onError(Throwable throwable);
    }

    /**
     * 登出的回调
     */
    public interface ImpLogoutCallback {


        void onLogout();

        void onError(Throwable e);

    }
    
	public interface ImpGameQuitCallback {
		public void onSuccess(int paramInt);
		public void onCancel();
	}

}
