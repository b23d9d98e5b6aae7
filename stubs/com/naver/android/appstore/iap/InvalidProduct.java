/* Stand-in for the Naver app store in-app purchase library (InvalidProduct): a code the store does not sell. */
package com.naver.android.appstore.iap;

public class InvalidProduct {
	private final String code;

	InvalidProduct(String code) {
		this.code = code;
	}

	public String getProductCode() { return code; }
	public String getErrorCode() { return "PRODUCT_NOT_FOUND"; }
	public String getErrorMessage() { return "no product with code " + code; }
}
