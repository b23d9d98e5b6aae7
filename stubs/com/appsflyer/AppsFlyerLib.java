/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (analytics): records the events and currency it is sent. */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
	/** Every event tracked, as "name {values}" (currency code appended when set). */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
	private String currencyCode;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		EVENTS.add(eventName + " " + new HashMap<String, Object>(eventValues)
				+ (currencyCode == null ? "" : " " + currencyCode));
	}
}
