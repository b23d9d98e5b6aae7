package com.game.sdk.pojo;

import java.io.Serializable;

import android.text.TextUtils;

/**
 * One order as the game gives it to GameSDK.pay. All values are text, as NetTool.recharge
 * sends them.
 */
public class PayParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/** money to pay */
	private String amount;
	/** store product id (SKU) */
	private String productId;
	private String productName;
	private String serverId;
	/** the game's pay callback url (recharge's cburl) */
	private String extra;
	private String currency;
	/** quantity of game currency bought */
	private String realQuantity;
	/** exchange rate to usd */
	private String rate;

	/**
	 * Whether the order holds what recharge needs: amount, product id and name, server id and
	 * the callback url (extra). An id that is the text "null" (an unknown product) counts as
	 * missing.
	 */
	public boolean paramsCheck() {
		return filled(amount) && filled(productId) && filled(productName) && filled(serverId)
				&& filled(extra);
	}

	private static boolean filled(String s) {
		return !TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.trim()) && !"null".equals(s);
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getRealQuantity() {
		return realQuantity;
	}

	public void setRealQuantity(String realQuantity) {
		this.realQuantity = realQuantity;
	}

	public String getRate() {
		return rate;
	}
}
