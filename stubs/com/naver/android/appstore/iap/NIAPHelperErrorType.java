/* Stand-in for the Naver app store in-app purchase library (NIAPHelperErrorType): why a call failed. */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE, USER_NOT_LOGGED_IN, SIGNATURE_VERIFICATION_ERROR, PURCHASE_PROCESS_NOT_WORKED,
	NETWORK_ERROR, PRODUCT_ALREADY_OWNED, PRODUCT_NOT_OWNED
}
