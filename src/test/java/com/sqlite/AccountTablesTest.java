package com.sqlite;

import static com.altaren.bsgg.Host.guest;
import static com.altaren.bsgg.Host.idle;
import static com.altaren.bsgg.Host.startAgain;
import static com.altaren.bsgg.Host.unityLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;

import com.prironor.unityplugin.GenericChannelSDK;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.talsaren.android.TalsaRen;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
	public void start() {
		TalsaRenLemonLoginCenters.rootView = null;
		ReflectionHelpers.setStaticField(TalsaRenLemonLoginCenterTwice.class, "person_type", null);
		UnityPlayer.MESSAGES.clear();
		GenericChannelSDK.setLoginCallBack("LMSDK", "LoginSuccess", "LMSDK", "Logout");
		startAgain();
	}

	@Test
	public void aGuestKeepsOneRowWhetherTheServerGivesTheSameOrANewUserId() {
		GenericChannelSDK.openSDKLoginDialog();
		idle();
		guest(TalsaRenLemonLoginCenters.rootView);
		String uid = unityLogin(1)[0];
		assertEquals("[guest Guest" + uid + " guest " + uid + "]", rows("TABLE_NAME_LEMON_ACCOUNT").toString());

		// repeat login: the server knows the device, the row with that user id is updated
		GenericChannelSDK.openSDKLoginDialog();
		assertEquals(uid, unityLogin(2)[0]);
		assertEquals("[guest Guest" + uid + " guest " + uid + "]", rows("TABLE_NAME_LEMON_ACCOUNT").toString());

		// the server has forgotten the guest: the new user id replaces the guest row
		GameServer.ACCOUNTS.values().removeIf(a -> uid.equals(a.get("uid")));
		GenericChannelSDK.openSDKLoginDialog();
		String uid2 = unityLogin(3)[0];
		assertNotEquals(uid, uid2);
		assertEquals("[guest Guest" + uid2 + " guest " + uid2 + "]", rows("TABLE_NAME_LEMON_ACCOUNT").toString());
		assertEquals(rows("TABLE_NAME_LEMON_ACCOUNT"), rows("TABLE_NAME_LEMON_ACCOUNTTWICE"));
	}

	@Test
	public void aMigratedPasswordAccountGetsItsUserIdThroughItsName() {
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
		assertEquals("990001", unityLogin(1)[0]);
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
}
