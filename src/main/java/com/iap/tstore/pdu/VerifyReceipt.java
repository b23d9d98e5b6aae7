/*
 * Carries the receipt check's answer in public fields that ConverterFactory fills. Products keep
 * the answer's snake_case key names, and their getters only return those fields.
 */
package com.iap.tstore.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * The T-store receipt check's answer (digitalsignconfirm.iap): status 0 when the receipt is
 * genuine, with the products it covers.
 */
public class VerifyReceipt {
	public int status;
	public String detail;
	public String message;
	public int count;
	/**
	 * Never null after construction: a missing product array leaves it empty. count and
	 * product.size() come from separate keys, so they can differ.
	 */
	public List<Product> product = new ArrayList<Product>();

	public static class Product {
		public String appid;
		public String tid;
		public String product_id;
		public double charge_amount;
		public String log_time;

		public String getAppid() {
			return appid;
		}

		public String getTid() {
			return tid;
		}

		public String getProduct_id() {
			return product_id;
		}

		public double getCharge_amount() {
			return charge_amount;
		}

		public String getLog_time() {
			return log_time;
		}

		@Override
		public String toString() {
			return "{appid:" + appid + " tid:" + tid + " product_id:" + product_id + " charge_amount:"
					+ charge_amount + " log_time:" + log_time + "}";
		}
	}

	@Override
	public String toString() {
		return "status:" + status + " detail:" + detail + " message:" + message + " count:" + count + " product:" + product;
	}
}
