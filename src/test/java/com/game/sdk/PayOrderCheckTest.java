package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;

import com.altaren.bsgg.UnityPlayerActivity;
import com.game.sdk.pojo.Token;
import com.game.util.other.SharedPrefOncegame;
import com.game.util.other.SharedPrefUtil;
import com.prironor.unityplugin.GenericChannelSDK;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;
import standin.server.LoginRoutes;

/**
 * After a Unity login the stored passport token keeps its expiry in milliseconds; paramsCheck
 * stops Unity orders that lack what recharge needs (the activities' good orders: com.iap.PayTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderCheckTest {

	@BeforeClass
	public static void server() throws Exception {
		GameServer.start();
	}

	@Test
	public void theLoginTokenKeepsItsExpiryInMillisecondsAndOrdersLackingAProductOrAmountAreNotSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefOncegame.setGameCount(app, "second");
		TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(app, true);
		TalsaRenLemonLoginCenters.rootView = null;
		ReflectionHelpers.setStaticField(TalsaRenLemonLoginCenterTwice.class, "person_type", null);
		TalsaRenAdstrack.AppId_fb = null;
		UnityPlayer.MESSAGES.clear();
		GenericChannelSDK.setLoginCallBack("LMSDK", "LoginSuccess", "LMSDK", "Logout");
		GenericChannelSDK.setPayCallBack("LMSDK", "PaySuccess", "LMSDK", "PayFailure");
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		waitFor(() -> TalsaRenAdstrack.AppId_fb != null);

		// a guest login keeps the passport token, its expiry ("l", seconds) read as milliseconds
		long now = System.currentTimeMillis();
		GenericChannelSDK.openSDKLoginDialog();
		idle();
		TalsaRenLemonLoginCenters.rootView.findViewById(app.getResources()
				.getIdentifier("com_funapps_guest", "id", app.getPackageName())).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> UnityPlayer.MESSAGES.stream().anyMatch(m -> m.endsWith("|login Success)")));
		Token token = SharedPrefUtil.getUserToken(app);
		long expiry = Long.parseLong(token.getExpiry());
		assertTrue(expiry + " vs " + now, Math.abs(expiry - now - LoginRoutes.TOKEN_LIFE * 1000L) < 60000);
		assertEquals(token.getExpiry(), ReflectionHelpers.getField(GameSDK.getInstance(), "TOKEN_TIME"));

		// an unknown product (its id becomes "null") and an empty amount stop at the check
		int asked = recharges().size();
		for (String order : new String[] { "http://cb.example/pay|7|gold|x|1100|x|3", "http://cb.example/pay|1|gold|x||x|3" }) {
			ShadowToast.reset();
			GenericChannelSDK.openSDKPayDialog(order);
			waitFor(() -> ShadowToast.showedToast("支付参数有误!无法支付!"));
		}
		Thread.sleep(300);
		assertEquals(asked, recharges().size());
	}

	private static List<String> recharges() {
		synchronized (GameServer.RECEIVED) {
			return GameServer.RECEIVED.stream().filter(r -> r.startsWith("/payment/recharge ")).collect(Collectors.toList());
		}
	}

	private static void idle() {
		ShadowLooper.shadowMainLooper().idle();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
