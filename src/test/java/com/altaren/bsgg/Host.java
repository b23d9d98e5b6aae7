package com.altaren.bsgg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.game.util.other.SharedPrefOncegame;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StartRoutes;

/** The tests' shared steps: the main looper, waiting for background requests, ids, a later start, a guest login. */
public final class Host {

	private Host() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (5 s at most). */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	public static int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** Each test is a new device: the SDK's one database helper and cache are made anew for it. */
	public static void newDevice() {
		ReflectionHelpers.setStaticField(TalsaRenDBHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(TalsaRenCache.class, "instance", null);
	}

	/**
	 * A later start of the game on a new device (both agreements done before), the server holding
	 * no notice to show after a login; waits for the server's config.
	 */
	public static UnityPlayerActivity startAgain() {
		newDevice();
		StartRoutes.NOTICES.clear();
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefOncegame.setGameCount(app, "second");
		TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(app, true);
		TalsaRenAdstrack.AppId_fb = null;
		UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		waitFor(() -> TalsaRenAdstrack.AppId_fb != null);
		return a;
	}

	/** Taps the login center's guest button and confirms. */
	public static void guest(Dialog center) {
		center.findViewById(id("com_funapps_guest")).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** The n-th login message Unity got, as its token's fields (uid;token;udid;sdkudid). */
	public static String[] unityLogin(int n) {
		waitFor(() -> logins().size() >= n);
		String m = logins().get(n - 1);
		return m.substring(m.indexOf('(') + 1, m.indexOf("|login Success)")).split(";");
	}

	public static List<String> logins() {
		synchronized (UnityPlayer.MESSAGES) {
			return UnityPlayer.MESSAGES.stream().filter(m -> m.endsWith("|login Success)")).collect(Collectors.toList());
		}
	}
}
