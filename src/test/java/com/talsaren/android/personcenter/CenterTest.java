/*
 * Exercises the user center, account deletion, Play Games achievements and leaderboards, push
 * state, ad events, the float view, permissions and device info through the static calls Unity
 * uses. Results are checked in Robolectric shadows, the recorded UnityPlayer messages, the account
 * tables in TalsaRen.db and GameServer's ACCOUNTS map. Most tests begin with login(), which drives
 * a guest login through the login dialog, and the logout tests end in assertLoggedOut(), which
 * also clears the Unity messages. start() resets the SDK statics, grants the phone permission and
 * relaunches the activity before each test; stop() removes the float view and signs Play Games
 * out.
 */
package com.talsaren.android.personcenter;

import static com.altaren.bsgg.Host.guest;
import static com.altaren.bsgg.Host.id;
import static com.altaren.bsgg.Host.idle;
import static com.altaren.bsgg.Host.logins;
import static com.altaren.bsgg.Host.startAgain;
import static com.altaren.bsgg.Host.unityLogin;
import static com.altaren.bsgg.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altaren.bsgg.UnityPlayerActivity;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.game.test.MainActivity;
import com.game.util.other.SharedPrefUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.iap.TalsaRenADPurchase;
import com.iap.googleinapp.googleverify.TalsaRenGoogleLeaderboards;
import com.prironor.unityplugin.DeviceInfo;
import com.prironor.unityplugin.GenericChannelSDK;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.talsaren.android.TalsaRen;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;

/** User center, logout, deletion, cafe, achievements, push and ad events, float view, permissions, device info. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {
	/**
	 * This is the Unity message expected on logout: assertLoggedOut requires it, and the failure
	 * tests require that it never arrives.
	 */
	private static final String LOGOUT2 = "LMSDK.Logout2()";
	private Application app;
	private UnityPlayerActivity act;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class; the deletion tests read and edit its ACCOUNTS map directly
		// to decide what the server knows.
		GameServer.start();
	}

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// statics outlive a test in this JVM
		TalsaRenPersoncenter.rootView = null;
		ReflectionHelpers.setStaticField(TalsaRenPersoncenter.class, "db_nick", null);
		ReflectionHelpers.setStaticField(TalsaRenLemonLoginCenters.class, "rootView", null);
		// The leaderboard statics go back to null, true and false, so each test's login connects
		// Play Games afresh, whatever an earlier test left.
		ReflectionHelpers.setStaticField(TalsaRenGoogleLeaderboards.class, "mGoogleApiClient", null);
		ReflectionHelpers.setStaticField(TalsaRenGoogleLeaderboards.class, "mAutoStartSignInFlow", true);
		ReflectionHelpers.setStaticField(TalsaRenGoogleLeaderboards.class, "mResolvingConnectionFailure", false);
		// With no signed-in account, connect() fails with SIGN_IN_REQUIRED until a resolution's
		// sign-in screen picks a com.google account from AccountManager.
		GoogleApiClient.signedInAccount = null;
		UnityPlayer.MESSAGES.clear();
		AppEventsLogger.EVENTS.clear();
		// The permission and device id are set before the activity starts: the permissions test
		// relies on the grant, and deviceInfo reads this id back.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		act = startAgain();
	}

	@After
	public void stop() {
		// The float view lives in the activity's content, so it is removed after each test even if
		// the test left it showing.
		TalsaRen.removeFlowView(act);
		GoogleApiClient.signedInAccount = null;
	}

	// ---- user center, logout, deletion ----

	@Test
	public void userCenterShowsTheAccountAndItsLogoutReachesUnityAsCleantokenAloneDoes() {
		String uid = login();
		UnityPlayerActivity.usercenter();
		idle();
		Dialog center = TalsaRenPersoncenter.rootView;
		assertTrue(center.isShowing());
		// A guest account is shown as "Guest" followed by its uid, so uid 17 shows Guest17.
		assertEquals("Guest" + uid, text(center, "login_username"));
		assertEquals(uid, text(center, "login_uid"));
		assertEquals("1.0", text(center, "login_ver"));
		center.findViewById(id("logout_buton")).performClick();
		idle();
		assertFalse(center.isShowing());
		assertLoggedOut();

		login();
		// Cleantoken is called without opening the center and must log out exactly as the center's
		// button does.
		UnityPlayerActivity.Cleantoken();
		idle();
		assertLoggedOut();

		// opened again later from the next activity, the first one finished: it shows over the new one
		act.finish();
		act = startAgain();
		UnityPlayerActivity.usercenter();
		idle();
		// The dialog's context is a wrapper, so its base context is compared with the new activity
		// to show the center was built over act, not over the finished one.
		assertSame(act, ((ContextWrapper) TalsaRenPersoncenter.rootView.getContext()).getBaseContext());
	}

	@Test
	public void logoutFailsWhileAccountRowsRemain() {
		login();
		// RAISE(IGNORE) turns every DELETE on the account table into a no-op, so the rows survive
		// the logout. The finally drops the trigger so later tests can delete again.
		TalsaRen.db.getWritableDatabase().execSQL("CREATE TEMP TRIGGER keep BEFORE DELETE ON TABLE_NAME_LEMON_ACCOUNT"
				+ " BEGIN SELECT RAISE(IGNORE); END");
		try {
			UnityPlayerActivity.usercenter();
			idle();
			TalsaRenPersoncenter.rootView.findViewById(id("logout_buton")).performClick();
			UnityPlayerActivity.Cleantoken();
			idle();
			// Neither the button nor Cleantoken may close the center or tell Unity while rows
			// remain.
			assertTrue(TalsaRenPersoncenter.rootView.isShowing());
			assertFalse(UnityPlayer.MESSAGES.contains(LOGOUT2));
		} finally {
			TalsaRen.db.getWritableDatabase().execSQL("DROP TRIGGER keep");
		}
	}

	@Test
	public void deletionNeedsTheExactWordThenTheServerDeletesTheUserAndLogsOut() {
		String uid = login();
		AlertDialog typing = openDeletion();
		type(typing, "탈퇴"); // a wrong word: the toast, and the alert closes
		typing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("글자를 정확히 입력해주세요!", ShadowToast.getTextOfLatestToast());
		assertFalse(typing.getWindow().getDecorView().isAttachedToWindow());
		typing = openDeletion();
		// The count is read just before the click, so the +1 below counts only the toast for the
		// empty entry.
		int toasts = ShadowToast.shownToastCount();
		typing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // nothing typed: the alert stays
		idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(typing.getWindow().getDecorView().isAttachedToWindow());
		type(typing, "회원탈퇴");
		typing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The server answers asynchronously, so the test waits for the logout message before
		// checking the server and the center.
		waitFor(() -> UnityPlayer.MESSAGES.contains(LOGOUT2));
		assertFalse(serverHas(uid));
		assertFalse(TalsaRenPersoncenter.rootView.isShowing());
		assertLoggedOut();
	}

	@Test
	public void deletionOfAnAccountKeptOnlyInTheDropdownTableSendsItsNick() {
		String uid = login();
		TalsaRen.db.delete_lemonaccountTwice(); // the input-box table empty, the dropdown table holding the account
		AlertDialog typing = openDeletion();
		// With the input-box table emptied, the center must still find the account's name in the
		// dropdown table.
		assertEquals("Guest" + uid, text(TalsaRenPersoncenter.rootView, "login_username"));
		type(typing, "회원탈퇴");
		typing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> UnityPlayer.MESSAGES.contains(LOGOUT2));
		assertFalse(serverHas(uid));
	}

	@Test
	public void deletionRefusedByTheServerKeepsTheUserCenterAndTheLogin() {
		String uid = login();
		// Removing the uid from the server's accounts makes the server refuse the delete, while
		// the local row stays.
		GameServer.ACCOUNTS.values().removeIf(a -> uid.equals(a.get("uid")));
		AlertDialog typing = openDeletion();
		type(typing, "회원탈퇴");
		typing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// waitFor polls the TalsaRen log tag until a line with this prefix appears, and the test
		// takes that line as the sign that the refused request is done. idle() then runs what it
		// posted to the main thread.
		waitFor(() -> ShadowLog.getLogsForTag("TalsaRen").stream().anyMatch(l -> l.msg.startsWith("非init广告请求：")));
		idle();
		assertTrue(TalsaRenPersoncenter.rootView.isShowing());
		assertFalse(UnityPlayer.MESSAGES.contains(LOGOUT2));
		assertEquals(1, TalsaRen.db.select_lemonaccount().getCount());

		// a server out of reach, then an answer that is not JSON: the spinner stops all the same
		String url = TalsaRen.DELETE_USERNAME;
		try {
			// Port 1 on the loopback address normally refuses connections, which gives the
			// unreachable case.
			for (String to : new String[] { "http://127.0.0.1:1/sdk/user/delete", TalsaRen.WEB_HOME_URL }) {
				TalsaRen.DELETE_USERNAME = to;
				typing = openDeletion();
				type(typing, "회원탈퇴");
				typing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				idle();
				// The spinner is captured right after the click, so the lambda keeps checking that
				// same dialog rather than whatever is latest later.
				Dialog spinner = ShadowDialog.getLatestDialog();
				assertTrue(spinner instanceof ProgressDialog);
				waitFor(() -> !spinner.isShowing());
			}
		} finally {
			TalsaRen.DELETE_USERNAME = url;
		}
		assertTrue(TalsaRenPersoncenter.rootView.isShowing());
		assertEquals(1, TalsaRen.db.select_lemonaccount().getCount());
	}

	// ---- Naver cafe ----

	@Test
	public void cafeHomeOpensFromUnityAndFromMainActivity() {
		login();
		UnityPlayerActivity.NavercafeHome();
		idle();
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The expected URL is built from the sdk.server system property, so both sides must agree
		// on that property.
		assertEquals(System.getProperty("sdk.server") + "/sdk/cafe/home", opened.getDataString());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ViewGroup content = main.findViewById(android.R.id.content);
		// Every TextView in MainActivity's content is scanned, and the one with this label is
		// clicked. The intent it starts must carry the same URL Unity opened.
		for (View b : buttons(content)) {
			if ("个人中心".contentEquals(((TextView) b).getText())) {
				b.performClick();
			}
		}
		assertEquals(opened.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	// ---- achievements and leaderboards ----

	@Test
	public void afterLoginPlayGamesSignInOpensThenScoresAndAchievementsAreKept() {
		// login connects Play Games: not signed in yet, so the sign-in screen opens
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		login();
		// Connecting with no signed-in account fails. Its resolution starts this sign-in screen
		// and signs in the com.google account added above, so the next connect succeeds.
		assertEquals(ConnectionResult.ACTION_SIGN_IN, shadowOf(act).getNextStartedActivity().getAction());
		UnityPlayerActivity.ShowAchievements(); // reconnects, now signed in
		idle();
		UnityPlayerActivity.SubmitAchievements("ach_first");
		UnityPlayerActivity.SubmitAchievementsRequested("ach_steps", 2);
		// The increments of 2 and 3 are expected to add up to the 5 steps checked below.
		UnityPlayerActivity.SubmitAchievementsRequested("ach_steps", 3);
		TalsaRen.GoogleSubmitLeaderboards(act, "lb_power", 700);
		// The lower second score must not replace the first, so 700 is kept, not 300.
		TalsaRen.GoogleSubmitLeaderboards(act, "lb_power", 300);
		UnityPlayerActivity.ShowAchievements();
		idle();
		Intent shown = shadowOf(act).getNextStartedActivity();
		assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, shown.getAction());
		assertEquals(Arrays.asList("ach_first"), shown.getStringArrayListExtra("unlocked"));
		assertEquals(5, shown.getBundleExtra("steps").getInt("ach_steps"));
		TalsaRen.GoogleshowLeaderboards(act, "lb_power");
		assertEquals(700L, shadowOf(act).getNextStartedActivity().getLongExtra("score", 0));
		ShadowLog.clear();
		// Calling OnConnected directly must load the current player's score, which is logged under
		// tag 11 with raw score 700.
		TalsaRenGoogleLeaderboards.OnConnected("lb_power");
		idle();
		assertTrue(ShadowLog.getLogsForTag("11").stream().anyMatch(l -> l.msg.equals("onResult 700 rawScore:700")));
		// the sign-in screen's answers: reconnect required drops the connection, a completed sign-in connects again
		signInResult(10001);
		signInResult(android.app.Activity.RESULT_OK);
		idle();
		TalsaRen.GoogleshowLeaderboards(act, "lb_power");
		// After the reconnect, the same account's best score, 700, is still read.
		assertEquals(700L, shadowOf(act).getNextStartedActivity().getLongExtra("score", 0));
	}

	private static void signInResult(int resultCode) {
		ReflectionHelpers.callInstanceMethod(new TalsaRenGoogleLeaderboards(), "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 9001), ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, null));
	}

	// ---- push state and ad events ----

	@Test
	public void pushStateFollowsOpenAndCloseAndAdEventsReachTheirSdks() {
		login();
		// login() itself is expected to log a "login" app event.
		assertTrue(AppEventsLogger.EVENTS.contains("login"));
		UnityPlayerActivity.OpenOrClose5RockPush(true);
		idle();
		assertTrue(UnityPlayerActivity.Get5RockPushState());
		assertFalse(Tapjoy.isPushNotificationDisabled());
		UnityPlayerActivity.OpenOrClose5RockPush(false);
		idle();
		assertFalse(UnityPlayerActivity.Get5RockPushState());
		assertTrue(Tapjoy.isPushNotificationDisabled());
		// an open state read back from the file after a restart: an equal string, not the same one
		app.getSharedPreferences("TrineaAndroidCommon", 0).edit().putString("yes", new String("yes")).commit();
		assertTrue(UnityPlayerActivity.Get5RockPushState());

		// The three event lists are cleared here, so the assertions below see only the calls that
		// follow, in order.
		Tapjoy.EVENTS.clear();
		AppsFlyerLib.EVENTS.clear();
		AppEventsLogger.EVENTS.clear();
		TalsaRen.requestPlacement(act, "daily_offer");
		TalsaRen.LemonTapjoyEvent("guide", "f", "step1");
		TalsaRen.AfLoginEvent(act, "guest", "u1", "Guest1");
		TalsaRen.AfGuidepageEvent(act, "r9");
		TalsaRenADPurchase.adPurchase(act, "com.altaren.bsgg.30", "KRW", "3300", 3300, "google");
		TalsaRenADPurchase.adLogin(act);
		// The price string 3300 reaches Tapjoy's trackPurchase as 3300.0.
		assertEquals(Arrays.asList("getPlacement daily_offer", "requestContent daily_offer", "showContent daily_offer",
				"trackEvent guide,step1,step1,null", "setUserLevel 100", "trackPurchase com.altaren.bsgg.30,KRW,3300.0,null"),
				Tapjoy.EVENTS);
		assertEquals(3, AppsFlyerLib.EVENTS.size());
		assertTrue(AppsFlyerLib.EVENTS.get(0).startsWith("af_login ") && AppsFlyerLib.EVENTS.get(0).contains("userid=u1"));
		assertTrue(AppsFlyerLib.EVENTS.get(1).startsWith("guidepage ") && AppsFlyerLib.EVENTS.get(1).contains("roleid=r9"));
		assertTrue(AppsFlyerLib.EVENTS.get(2).startsWith("af_purchase ") && AppsFlyerLib.EVENTS.get(2).endsWith(" KRW"));
		// Facebook events arrive in call order: the purchase from adPurchase, then "login" from
		// adLogin.
		assertEquals(Arrays.asList("purchase 3300 KRW", "login"), AppEventsLogger.EVENTS);
	}

	// ---- float view, permissions, device info ----

	@Test
	public void floatViewReportsTapsAndLeavesAndReturnsWithTheActivity() {
		login();
		final List<String> taps = new ArrayList<>();
		// The ids are passed in a mutable list. Each item shows its id, and a tap reports that id
		// with the server id s7.
		TalsaRen.createFlowView(act, "s7", new ArrayList<>(Arrays.asList(3, 5)), (id, serverId) -> taps.add(id + ":" + serverId));
		idle();
		List<View> items = floatItems();
		assertEquals(2, items.size());
		// The second item carries id 5, so its tap reports 5:s7.
		items.get(1).performClick();
		assertEquals(Arrays.asList("5:s7"), taps);
		// onStop must take the float items away, and onRestart must bring them back with the same
		// ids.
		TalsaRen.lemonSDKonStop(act);
		assertEquals(0, floatItems().size());
		TalsaRen.lemonSDKonRestart(act);
		idle();
		assertEquals("3", ((TextView) floatItems().get(0)).getText().toString());
		TalsaRen.removeFlowView(act);
		assertEquals(0, floatItems().size());
	}

	@Test
	public void permissionsReportGrantedOrAskForTheMissingOne() {
		final List<Integer> codes = new ArrayList<>();
		// While READ_PHONE_STATE is granted the callback gets 0; once it is denied the callback
		// gets 1, and the activity is asked for that one permission.
		TalsaRen.Permissionsr(act, codes::add);
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		TalsaRen.Permissionsr(act, codes::add);
		assertEquals(Arrays.asList(0, 1), codes);
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
				Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void deviceInfoAnswersFromTheDeviceAndResIdFromTheClass() {
		assertEquals("356938035643809", DeviceInfo.GetIMEI());
		DeviceInfo.ShowToast("hello", true);
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// getResId resolves the name against the given class, answering 123 for a known name and
		// -1 for an unknown one.
		assertEquals(123, GenericChannelSDK.getResId("REQUEST_CODE_ASK_CALL_PHONE", UnityPlayerActivity.class));
		assertEquals(-1, GenericChannelSDK.getResId("nothing", UnityPlayerActivity.class));
	}

	// ---- helpers ----

	/** A guest login from Unity, through the login center, to Unity's login message; gives the user id. */
	private String login() {
		// The login and logout targets Unity receives are set before the dialog opens.
		GenericChannelSDK.setLoginCallBack("LMSDK", "LoginSuccess", "LMSDK", "Logout");
		// n is one past the logins Unity has seen so far, so unityLogin(n) is handed the count
		// this new login should reach, and the uid is the first field it gives.
		int n = logins().size() + 1;
		GenericChannelSDK.openSDKLoginDialog();
		idle();
		guest(TalsaRenLemonLoginCenters.rootView);
		String uid = unityLogin(n)[0];
		// Each login must leave exactly one row in the input-box account table.
		assertEquals(1, TalsaRen.db.select_lemonaccount().getCount());
		return uid;
	}

	private AlertDialog openDeletion() {
		UnityPlayerActivity.usercenter();
		idle();
		TalsaRenPersoncenter.rootView.findViewById(id("lemon_closename")).performClick();
		idle();
		// The center's close-name control opens a first alert, and its negative button leads on to
		// the typing alert that is returned.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertLoggedOut() {
		assertTrue(UnityPlayer.MESSAGES.contains(LOGOUT2));
		assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
		assertEquals(0, TalsaRen.db.select_lemonaccountTwice().getCount());
		// Logging out must also empty the saved user token.
		assertEquals("", SharedPrefUtil.getUserToken(app).getToken());
		// Clearing the messages lets a second logout in the same test be detected afresh.
		UnityPlayer.MESSAGES.clear();
	}

	private static boolean serverHas(String uid) {
		return GameServer.ACCOUNTS.values().stream().anyMatch(a -> uid.equals(a.get("uid")));
	}

	/**
	 * The typing alert's custom view must be the EditText itself; any other view fails this cast.
	 */
	private static void type(AlertDialog d, String text) {
		((EditText) shadowOf(d).getView()).setText(text);
	}

	/**
	 * Float items are picked by view id among all TextViews under the content, so a removed view
	 * is simply not counted.
	 */
	private List<View> floatItems() {
		List<View> out = new ArrayList<>();
		for (View v : buttons(act.findViewById(android.R.id.content))) {
			if (v.getId() == id("talsaren_float_item")) {
				out.add(v);
			}
		}
		return out;
	}

	/** Every TextView under root. */
	private static List<View> buttons(View root) {
		List<View> out = new ArrayList<>();
		if (root instanceof TextView) {
			out.add(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(buttons(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	private String text(Dialog d, String name) {
		return ((TextView) d.findViewById(id(name))).getText().toString();
	}
}
