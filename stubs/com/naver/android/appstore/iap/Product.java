/* Stand-in for the Naver app store in-app purchase library (Product): a product's store listing. */
package com.naver.android.appstore.iap;

public class Product {
	private final String code;
	private final int price;

	Product(String code, int price) {
		this.code = code;
		this.price = price;
	}

	public String getProductCode() { return code; }
	public String getProductName() { return code; }
	public int getProductPrice() { return price; }
	public int getSellPrice() { return price; }
	public String getAdvantage() { return ""; }
	public String getProductStatus() { return "SALE"; }
	public String getProductType() { return "CONSUMABLE"; }
}
