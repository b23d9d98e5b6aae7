/* Stand-in for the Facebook SDK's AppEventsLogger (app events): records the events and purchases it is sent. */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Unlike the real logger, nothing reaches Facebook: each call only appends a line to EVENTS, and
 * the context is ignored.
 */
public class AppEventsLogger {

	/** Every event logged, as text, in order. */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context, String applicationId) {
		EVENTS.add("activateApp " + applicationId);
	}

	public static void deactivateApp(Context context) {
		EVENTS.add("deactivateApp");
	}

	public void logEvent(String eventName) {
		EVENTS.add(eventName);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		StringBuilder sb = new StringBuilder(eventName).append(' ').append(valueToSum);
		if (parameters != null) {
			for (String k : parameters.keySet()) {
				sb.append(' ').append(k).append('=').append(parameters.get(k));
			}
		}
		EVENTS.add(sb.toString());
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		EVENTS.add("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
	}
}
