package com.lemonrsa;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed "ticket" form of an SDK-server request: {"uid":..,"params":{..}} sent as the ticket
 * parameter. The answer is {"ticket":{"code","msg","ticket_sdata","ticket_sign"}} where
 * ticket_sdata is JSON text sent as a string and ticket_sign = md5(cert + ticket_sdata + code + msg).
 */
public class TalsaRenTicket {
	/** The secret the SDK and its server share for the ticket signs. */
	public static String cert = "7Qk2vTalsaRenTicketCert2016Lm9x";

	private String uid = "";
	private Bundle params;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public String toJson() {
		try {
			JSONObject p = new JSONObject();
			if (params != null) {
				for (String key : params.keySet()) {
					Object v = params.get(key);
					p.put(key, v == null ? "" : String.valueOf(v));
				}
			}
			JSONObject json = new JSONObject();
			json.put("uid", uid == null ? "" : uid);
			json.put("params", p);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ticket_sdata text exactly as the server signed it. */
	public static String extractTicketSdata(String response) throws JSONException {
		return new JSONObject(response).getJSONObject("ticket").getString("ticket_sdata");
	}
}
