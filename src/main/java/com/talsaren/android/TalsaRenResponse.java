package com.talsaren.android;

import org.json.JSONArray;
import org.json.JSONObject;

/** A plain SDK-server answer {"code","message","data"}; text that is no such answer gives code -1. */
public class TalsaRenResponse {
	private int code = -1;
	private String message = "";
	private String data = "";

	public TalsaRenResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			code = json.getInt("code");
			message = json.optString("message");
			Object d = json.opt("data");
			// an empty list stands for no data, as in the ticket form
			if (d != null && d != JSONObject.NULL
					&& !(d instanceof JSONArray && ((JSONArray) d).length() == 0)) {
				data = d.toString();
			}
		} catch (Exception e) {
			code = -1;
			message = String.valueOf(e.getMessage());
			data = "";
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
