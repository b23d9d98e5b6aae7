/*
 * Holds the plugin's payment answer in public fields that ConverterFactory fills, with nested
 * Result and Product records. Each toString includes its parts, so logging a Response prints the
 * whole tree.
 */
package com.iap.tstore.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * The T-store plugin's answer to a payment request: {api_version, identifier, method, result}.
 */
public class Response {
	public String api_version;
	public String identifier;
	public String method;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public int count;
		/**
		 * Starts empty rather than null, so the converter can append and callers can iterate
		 * without a null check.
		 */
		public List<Product> product = new ArrayList<Product>();

		@Override
		public String toString() {
			return "code:" + code + " message:" + message + " txid:" + txid + " count:" + count + " product:" + product;
		}
	}

	public static class Product {
		public String id;
		public String name;
		public double price;

		@Override
		public String toString() {
			return "{id:" + id + " name:" + name + " price:" + price + "}";
		}
	}

	@Override
	public String toString() {
		return "api_version:" + api_version + " identifier:" + identifier + " method:" + method + " result:[" + result + "]";
	}
}
