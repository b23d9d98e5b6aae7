/* Stand-in for the Tapjoy SDK's Tapjoy class (ads/analytics): records what it is sent, only the members the app calls. */
package com.tapjoy;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tapjoy {

	/** Every call the app made, as text, in order. */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
	private static boolean pushDisabled;

	/**
	 * Only records the event as text and sends nothing, whereas the Tapjoy SDK reports events to
	 * its analytics service.
	 */
	public static void trackEvent(String category, String name, String parameter1, String parameter2) {
		EVENTS.add("trackEvent " + category + "," + name + "," + parameter1 + "," + parameter2);
	}

	public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
		EVENTS.add("trackPurchase " + productId + "," + currencyCode + "," + price + "," + campaignId);
	}

	public static void setUserLevel(int level) {
		EVENTS.add("setUserLevel " + level);
	}

	public static void onActivityStart(Activity activity) {
		EVENTS.add("onActivityStart " + activity.getClass().getSimpleName());
	}

	public static void onActivityStop(Activity activity) {
		EVENTS.add("onActivityStop " + activity.getClass().getSimpleName());
	}

	public static boolean isPushNotificationDisabled() {
		return pushDisabled;
	}

	public static void setPushNotificationDisabled(boolean disabled) {
		pushDisabled = disabled;
		EVENTS.add("setPushNotificationDisabled " + disabled);
	}

	public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
		EVENTS.add("getPlacement " + name);
		return new TJPlacement(name, listener);
	}
}
