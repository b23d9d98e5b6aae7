/* Stand-in for the Tapjoy SDK's TJPlacement (ads): a content request that succeeds at once; showing it is recorded. */
package com.tapjoy;

public class TJPlacement {

	private final String name;
	private final TJPlacementListener listener;

	TJPlacement(String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public void requestContent() {
		Tapjoy.EVENTS.add("requestContent " + name);
		if (listener != null) {
			listener.onRequestSuccess(this);
		}
	}

	public void showContent() {
		Tapjoy.EVENTS.add("showContent " + name);
		if (listener != null) {
			listener.onContentShow(this);
		}
	}

	public static void dismissContent() {
		Tapjoy.EVENTS.add("dismissContent");
	}
}
