package com.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import com.altaren.bsgg.UnityPlayerActivity;
import com.game.util.other.SharedPrefOncegame;
import com.prironor.unityplugin.GenericChannelSDK;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;

/**
 * The account tables as the login center keeps them (Unity login, against the server stand-in):
 * one row per account, found by user id, else by guest type or account name.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTablesTest {

	@BeforeClass
	public static void server() throws Exception {
		GameServer.start();
	}

	@Before
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefOncegame.setGameCount(app, "second");
		TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(app, true);
		TalsaRenLemonLoginCenters.rootView = null;
		ReflectionHelpers.setStaticField(TalsaRenLemonLoginCenterTwice.class, "person_type", null);
		TalsaRenAdstrack.AppId_fb = null;
		UnityPlayer.MESSAGES.clear();
		GenericChannelSDK.setLoginCallBack("LMSDK", "LoginSuccess", "LMSDK", "Logout");
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		waitFor(() -> TalsaRenAdstrack.AppId_fb != null);
	}

	@Test
	public void aGuestKeepsOneRowWhetherTheServerGivesTheSameOrANewUserId() throws Exception {
		GenericChannelSDK.openSDKLoginDialog();
		idle();
		TalsaRenLemonLoginCenters.rootView.findViewById(RuntimeEnvironment.getApplication().getResources()
				.getIdentifier("com_funapps_guest", "id", "com.altaren.bsgg")).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		String uid = login(1);
		assertEquals("[guest Guest" + uid + " guest " + uid + "]", rows("TABLE_NAME_LEMON_ACCOUNT").toString());

		// repeat login: the server knows the device, the row with that user id is updated
		GenericChannelSDK.openSDKLoginDialog();
		assertEquals(uid, login(2));
		assertEquals("[guest Guest" + uid + " guest " + uid + "]", rows("TABLE_NAME_LEMON_ACCOUNT").toString());

		// the server has forgotten the guest: the new user id replaces the guest row
		GameServer.ACCOUNTS.values().removeIf(a -> uid.equals(a.get("uid")));
		GenericChannelSDK.openSDKLoginDialog();
		String uid2 = login(3);
		assertNotEquals(uid, uid2);
		assertEquals("[guest Guest" + uid2 + " guest " + uid2 + "]", rows("TABLE_NAME_LEMON_ACCOUNT").toString());
		assertEquals(rows("TABLE_NAME_LEMON_ACCOUNT"), rows("TABLE_NAME_LEMON_ACCOUNTTWICE"));
	}

	@Test
	public void aMigratedPasswordAccountGetsItsUserIdThroughItsName() throws Exception {
		Map<String, String> account = new HashMap<>();
		account.put("uid", "990001");
		account.put("name", "kim@example.com");
		account.put("pwd", "pw9");
		account.put("type", "lemon");
		account.put("nick", "kim@example.com");
		GameServer.ACCOUNTS.put("kim@example.com", account);
		TalsaRen.db.getWritableDatabase().execSQL("INSERT INTO TABLE_NAME_ACCOUNT (type, account, pwd) VALUES (?, ?, ?)",
				new Object[] { "regist", "kim@example.com", "pw9" });
		GenericChannelSDK.openSDKLoginDialog();
		assertEquals("990001", login(1));
		String row = "lemon kim@example.com kim@example.com 990001";
		assertEquals("[" + row + "]", rows("TABLE_NAME_LEMON_ACCOUNT").toString());
		assertEquals("[" + row + "]", rows("TABLE_NAME_LEMON_ACCOUNTTWICE").toString());
	}

	/** Each row as "type nick account user_id". */
	private static List<String> rows(String table) {
		List<String> out = new ArrayList<>();
		try (Cursor c = TalsaRen.db.getReadableDatabase().rawQuery(
				"SELECT type, nick, account, user_id FROM " + table + " ORDER BY _id", null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
			}
		}
		return out;
	}

	/** The user id of Unity's n-th login message. */
	private static String login(int n) throws Exception {
		List<String> logins = new ArrayList<>();
		waitFor(() -> {
			logins.clear();
			synchronized (UnityPlayer.MESSAGES) {
				for (String m : UnityPlayer.MESSAGES) {
					if (m.endsWith("|login Success)")) {
						logins.add(m);
					}
				}
			}
			return logins.size() >= n;
		});
		return logins.get(n - 1).split("\\(")[1].split(";")[0];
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
