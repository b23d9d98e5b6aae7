/* Stand-in for the Tapjoy SDK's TJPlacement (ads): a content request that succeeds at once; showing it is recorded. */
package com.tapjoy;

public class TJPlacement {

	private final String name;
	private final TJPlacementListener listener;
	private boolean shown;

	TJPlacement(String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public void requestContent() {
		Tapjoy.EVENTS.add("requestContent " + name);
		if (listener != null) {
			listener.onRequestSuccess(this);
		}
	}

	public void showContent() {
		Tapjoy.EVENTS.add("showContent " + name);
		shown = true;
		if (listener != null) {
			listener.onContentShow(this);
		}
	}

	public boolean isContentShown() {
		return shown;
	}

	public static void dismissContent() {
		Tapjoy.EVENTS.add("dismissContent");
	}
}
