/*
 * Stand-in for the Unity engine player (com.unity3d.player.UnityPlayer): the view the game's
 * activity shows. It keeps the activity that created it as currentActivity, and keeps and prints
 * every message the app sends to Unity scripts, so runs and tests can see what Unity would get.
 * Only the members the app calls.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** The activity hosting the player, as Unity sets it. */
	public static Activity currentActivity;
	/** Every message sent to Unity, as "object.method(message)". */
	public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(ContextWrapper context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = obj + "." + method + "(" + msg + ")";
		MESSAGES.add(line);
		System.out.println("Unity <- " + line);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
		if (currentActivity == getContext()) {
			currentActivity = null;
		}
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/** Unity takes every key and motion event it is given. */
	public boolean injectEvent(InputEvent event) {
		return event != null;
	}
}
