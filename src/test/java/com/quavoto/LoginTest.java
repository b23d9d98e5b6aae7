/*
 * Drives the login center, the email register, login and bind screens, migration of old account
 * rows and the account API in Robolectric, against a GameServer started once per class. Before
 * each test the device gets a new device id, static fields that outlive a test are reset, Unity's
 * login callback is set and a new game activity is started. Tests open the center from Unity,
 * press buttons and fill fields found by resource name, and let the main looper run after each
 * action. They then check Unity's login messages through unityLogin, the server's ACCOUNTS and
 * TOKENS, the SDK's repeat-login row, and logs, toasts and dialogs.
 */
package com.quavoto;

import static com.altaren.bsgg.Host.guest;
import static com.altaren.bsgg.Host.id;
import static com.altaren.bsgg.Host.idle;
import static com.altaren.bsgg.Host.startAgain;
import static com.altaren.bsgg.Host.unityLogin;
import static com.altaren.bsgg.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.game.sdk.NetTool;
import com.game.test.MainActivity;
import com.game.util.other.SharedPrefUtil;
import com.prironor.unityplugin.GenericChannelSDK;
import com.quavoto.authorization.TalsaRenLemonBindAccount;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;
import com.quavoto.authorization.TalsaRenLemonFaceBookHttpAuthorizationObject;
import com.quavoto.authorization.TalsaRenLemonLoginCenterLogin;
import com.quavoto.authorization.TalsaRenLemonLoginCenterRegist;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpAuthorizationObject;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRen;
import com.unity3d.player.UnityPlayer;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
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

import standin.server.GameServer;
import standin.server.LoginRoutes;
import standin.server.StartRoutes;

/** The login center, email screens and account API, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Application app;
	private Activity game;
	private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void server() throws Exception {
		GameServer.start();
	}

	@Before
	public void fresh() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the server stand-in lives as long as the JVM: each test is a new device
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A device id made from nanoTime differs per test, so a guest registered by device is a
		// new user each time; the permission lets the SDK read it.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("dev-" + System.nanoTime());
		// statics outlive a test in this JVM
		TalsaRenLemonLoginCenters.rootView = null;
		TalsaRenLemonLoginCenters.guest_handler = null;
		TalsaRenLemonLoginCenterTwice.person_type = null;
		TalsaRen.LOGIN_AUTH_TOKEN = "";
		UnityPlayer.MESSAGES.clear();
		// Unity login messages are formatted from these names.
		GenericChannelSDK.setLoginCallBack("LMSDK", "LoginSuccess", "LMSDK", "Logout");
		game = startAgain();
	}

	@Test
	public void aGuestLoginFromUnityEndsInUnitysLoginMessageAndKeepsThePassportTokensExpiryInMilliseconds() {
		long now = System.currentTimeMillis();
		Dialog center = openCenter();
		guest(center);
		String[] login = unityLogin(1);
		// The login message's fields are checked against the server: the token at index 1 maps to
		// the uid at index 0, and index 3 repeats the uid.
		assertEquals(login[0], GameServer.TOKENS.get(login[1]));
		assertEquals(login[0], login[3]);
		assertTrue(GenericChannelSDK.isSDKLogined());
		assertEquals(String.join(";", login), GenericChannelSDK.getSDKLoginToken());
		assertFalse(center.isShowing());
		assertEquals("guest Guest" + login[0] + " guest", row());
		// bridging's "l" (seconds) read through JsonUtil and Token's setter
		long expiry = Long.parseLong(SharedPrefUtil.getUserToken(app).getExpiry());
		// Within a minute of now plus TOKEN_LIFE seconds in milliseconds; with TOKEN_LIFE 3600 the
		// expiry is about now + 3,600,000.
		assertTrue(expiry + " vs " + now, Math.abs(expiry - now - LoginRoutes.TOKEN_LIFE * 1000L) < 60000);
	}

	@Test
	public void mainActivitysLoginButtonLogsInAsGuestThenAgainWithTheStoredGuest() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The login button is the first child of MainActivity's first content view.
		View login = ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		login.performClick();
		idle();
		guest(TalsaRenLemonLoginCenters.rootView);
		// The first click logs in as a new guest; the second uses the stored guest, giving the
		// same uid with a new token.
		waitFor(() -> passportLogins().size() == 1);
		login.performClick();
		waitFor(() -> passportLogins().size() == 2);
		String[] first = passportLogins().get(0).split(" \\| "), second = passportLogins().get(1).split(" \\| ");
		assertEquals(first[1], second[1]);
		assertNotEquals(first[0], second[0]);
		assertEquals(second[1], GameServer.TOKENS.get(second[0]));
	}

	@Test
	public void facebookSignsInWithTheConsentPagesCodeOnlyThenLogsInAgainWithTheStoredToken() throws Exception {
		click(openCenter(), "com_funapps_loginfb");
		WebView web = webView(TalsaRenLemonFaceBookHttpAuthorizationObject.class);
		// The Facebook screen's web view must start at the fb_Token address.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(TalsaRenHttpConstant.fb_Token));
		String link = consentLink(web);
		// A made-up code is refused: the toast shows and Unity hears nothing.
		shadowOf(web).getWebViewClient().onPageStarted(web, StartRoutes.FB_CALLBACK_URL + "?code=made-up", null);
		waitFor(() -> ShadowToast.showedToast("The SDK login is not valid."));
		assertTrue(UnityPlayer.MESSAGES.isEmpty());
		// The consent page's own link carries a code the server accepts; the stored row's nick
		// then contains that code.
		shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
		String[] login = unityLogin(1);
		assertTrue(row().startsWith("facebook facebook user " + Uri.parse(link).getQueryParameter("code") + " "));
		// The repeat login uses the stored token and must give the same uid.
		GenericChannelSDK.openSDKLoginDialog();
		assertEquals(login[0], unityLogin(2)[0]);
	}

	@Test
	public void googleSignsInThroughItsActivityThenLogsInAgainWithTheStoredToken() throws Exception {
		click(openCenter(), "com_funapps_logingp");
		Intent started = shadowOf(game).getNextStartedActivity();
		Activity google = Robolectric.buildActivity(TalsaRenLemonBtnGoogle.class, started).setup().get();
		WebView web = webView(TalsaRenLemonGoogleHttpAuthorizationObject.class);
		String link = consentLink(web);
		// A made-up code is refused, and the spinner must be gone afterwards.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://auth.example/__/auth/handler?code=made-up", null);
		waitFor(() -> ShadowToast.showedToast("The SDK login is not valid."));
		assertFalse(spinning());
		assertTrue(UnityPlayer.MESSAGES.isEmpty());
		// A notice for "ko-kr" makes a notice dialog follow the login.
		StartRoutes.NOTICES.put("ko-kr", StartRoutes.NOTICE);
		shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
		String[] login = unityLogin(1);
		assertTrue(google.isFinishing());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The notice must sit on the game activity, since the Google activity is finishing.
		assertEquals(game, ((ContextWrapper) notice.getContext()).getBaseContext()); // over the game, not the finished sign-in
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(notice.isShowing());
		assertTrue(row().startsWith("googleplus google user " + Uri.parse(link).getQueryParameter("code") + " "));
		GenericChannelSDK.openSDKLoginDialog();
		assertEquals(login[0], unityLogin(2)[0]);
	}

	@Test
	public void registerWithEmailThenLogInWithItWhereBadInputGetsTheCodesMessages() throws Exception {
		click(openCenter(), "com_funapps_registtext");
		View regist = TalsaRenLemonLoginCenterRegist.popup_regist.getContentView();
		type(regist, "com_funapps_regist_account", "ann@example.com");
		type(regist, "com_funapps_regist_pwd", "pw1");
		type(regist, "com_funapps_regist_repwd", "pw1");
		click(regist, "com_funapps_regist_btn");
		String uid = unityLogin(1)[0];
		assertEquals(uid, GameServer.ACCOUNTS.get("ann@example.com").get("uid"));
		assertFalse(TalsaRenLemonLoginCenterRegist.popup_regist.isShowing());

		TalsaRen.lemonLoginCenterLogout(game, (code, msg) -> answers.add(code + ""));
		click(openCenter(), "com_funapps_logintext");
		View login = TalsaRenLemonLoginCenterLogin.popup.getContentView();
		// Empty fields give the "account is null" message, "ann" the "not an email" message, and a
		// wrong password the server's toast.
		click(login, "com_funapps_login_btn");
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(game), toast());
		type(login, "com_funapps_login_account", "ann");
		type(login, "com_funapps_login_pwd", "bad");
		click(login, "com_funapps_login_btn");
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(game), toast());
		type(login, "com_funapps_login_account", "ann@example.com");
		click(login, "com_funapps_login_btn");
		waitFor(() -> ShadowToast.showedToast("The password is wrong."));
		type(login, "com_funapps_login_pwd", "pw1");
		click(login, "com_funapps_login_btn");
		assertEquals(uid, unityLogin(2)[0]);
		assertFalse(TalsaRenLemonLoginCenterLogin.popup.isShowing());
		// The row for an email login has type lemon and the email as both nick and account.
		assertEquals("lemon ann@example.com ann@example.com", row());
		// The repeat login goes by the stored password.
		GenericChannelSDK.openSDKLoginDialog(); // the repeat login, by password
		assertEquals(uid, unityLogin(3)[0]);
	}

	@Test
	public void bindingTheGuestToAnEmailMakesTheNextGuestLoginNeedNoBind() throws Exception {
		click(openCenter(), "com_funapps_bindtext");
		View bind = TalsaRenLemonBindAccount.popup_bind.getContentView();
		type(bind, "com_funapps_bind_account", "bob@example.com");
		type(bind, "com_funapps_bind_pwd", "pw2");
		type(bind, "com_funapps_bind_repwd", "pw2");
		// the guest step failing, unreachable or refused, reaches the listener and stops the spinner
		String fregist = TalsaRen.API_FREGIST_URL;
		// Port 1 refuses connections, so the guest step fails with -2; then with a different
		// GAME_KEY the server refuses it with 1005.
		TalsaRen.API_FREGIST_URL = "http://127.0.0.1:1/sdk/user/fregist";
		try {
			click(bind, "com_funapps_bind_btn");
			// Each failure must reach the listener and stop the spinner before the next attempt.
			waitFor(() -> loginErrors().contains("-2") && !spinning());
			TalsaRen.API_FREGIST_URL = fregist;
			LoginRoutes.GAME_KEY = "another-key";
			click(bind, "com_funapps_bind_btn");
			waitFor(() -> loginErrors().contains("1005") && !spinning());
		} finally {
			// Restored in finally so later steps and tests use the real address and key.
			TalsaRen.API_FREGIST_URL = fregist;
			LoginRoutes.GAME_KEY = "";
		}
		// The third attempt succeeds, and the guest's uid becomes the bound email account.
		click(bind, "com_funapps_bind_btn");
		String uid = unityLogin(1)[0];
		assertFalse(TalsaRenLemonBindAccount.popup_bind.isShowing());
		assertEquals("lemon", GameServer.ACCOUNTS.get("bob@example.com").get("type"));
		assertEquals("lemon bob@example.com bob@example.com", row());

		// need_bind 0: the guest is stored under the server's user name, and logs in again as a guest
		TalsaRen.lemonLoginCenterLogout(game, (code, msg) -> answers.add(code + ""));
		guest(openCenter());
		assertEquals(uid, unityLogin(2)[0]);
		// After binding, a guest login gives the same uid, and the row keeps the bound account
		// while its account field is "guest".
		assertEquals("lemon bob@example.com guest", row());
		GenericChannelSDK.openSDKLoginDialog();
		assertEquals(uid, unityLogin(3)[0]);
	}

	@Test
	public void oldTableAccountsAreMigrated() throws Exception {
		TalsaRen.regist(game, "cid@example.com", "pw3", this::answer);
		assertEquals("0 Registration succeeded.", answer());
		// A "login" row in the old table is copied and logged in by its password.
		oldRow("login", "cid@example.com", "pw3"); // copied, then logged in by password
		openCenter();
		assertEquals(GameServer.ACCOUNTS.get("cid@example.com").get("uid"), unityLogin(1)[0]);
		assertEquals("lemon cid@example.com cid@example.com", row());

		clearTables();
		// Reset like in fresh() so the next step is not taken as a repeat login.
		TalsaRenLemonLoginCenterTwice.person_type = null;
		oldRow("guest", "old-guest", "");
		// An old guest row is registered again as a guest, then logged in as a repeat.
		openCenter(); // registered again as a guest, then the repeat login
		String uid = unityLogin(2)[0];
		assertEquals("guest Guest" + uid + " guest", row());

		clearTables();
		oldRow("facebook", "fb-old", "token");
		openCenter();
		// An old Facebook row shows the update notice, and its positive button opens the Facebook
		// screen.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateFBAccountNotice(game),
				shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		webView(TalsaRenLemonFaceBookHttpAuthorizationObject.class);

		clearTables();
		// A row with no type cannot be converted, and the listener hears "login -1".
		oldRow(null, "no-type", "pw"); // a row it can't convert: the listener hears of it
		// LANG switched for this call and restored in finally so later steps run with ko-kr.
		TalsaRen.LANG = "zh-cn";
		try {
			TalsaRenLemonLoginCenter.lemonLoginCenter(game, (type, code, msg, data) -> answers.add(type + " " + code));
		} finally {
			TalsaRen.LANG = "ko-kr";
		}
		assertEquals("login -1", answer());

		clearTables();
		oldRow("sina", "sina-old", "token");
		Dialog center = openCenter();
		// An old Sina row shows its own notice; the negative button leaves the center for a guest
		// login, which ends as the uid the second step got.
		notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(game),
				shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		guest(center);
		assertEquals(uid, unityLogin(3)[0]);
	}

	@Test
	public void anUnreachableServerReachesTheListenerAndTheRefusedBridgingToastsTheServersMessage() throws Exception {
		String fregist = TalsaRen.API_FREGIST_URL;
		TalsaRen.API_FREGIST_URL = "http://127.0.0.1:1/sdk/user/fregist";
		try {
			guest(openCenter());
			// The unreachable address makes the listener log code -2 and the toast show.
			waitFor(() -> ShadowLog.getLogsForTag("LMSDK-KOKR-MainActivity").stream()
					.anyMatch(l -> l.msg.startsWith("longtulogin error!--code-2--")));
			waitFor(() -> ShadowToast.showedToast("The SDK login is not valid."));
			// an old table's guest is registered again on the way in: the same failure reaches the listener
			oldRow("guest", "old-guest", "");
			openCenter();
			waitFor(() -> ShadowLog.getLogsForTag("LMSDK-KOKR-MainActivity").stream()
					.filter(l -> l.msg.startsWith("longtulogin error!--code-2--")).count() == 2);
			TalsaRen.LANG = "zh-cn";
			TalsaRenLemonLoginCenter.lemonLoginCenter(game, (type, code, msg, data) -> answers.add(type + " " + code));
			assertEquals("guest -2", answer());
		} finally {
			TalsaRen.API_FREGIST_URL = fregist;
			TalsaRen.LANG = "ko-kr";
		}
		// No failure may send a login message to Unity.
		assertTrue(UnityPlayer.MESSAGES.isEmpty());
	}

	/** The guest row is found by its type: a new user id from the server replaces it. */
	@Test
	public void aGuestTheServerForgotKeepsOneRowWithTheNewUserId() {
		guest(openCenter());
		String uid = unityLogin(1)[0];
		// Removing every account with this uid makes the server forget the guest, so the repeat
		// login registers a new user.
		GameServer.ACCOUNTS.values().removeIf(a -> uid.equals(a.get("uid")));
		GenericChannelSDK.openSDKLoginDialog();
		String uid2 = unityLogin(2)[0];
		assertNotEquals(uid, uid2);
		// Still one row, now with the new uid's columns filled.
		assertEquals(1, TalsaRen.db.select_lemonaccount().getCount());
		assertFalse(TalsaRen.db.isMissingLemonColumn(uid2));
		assertEquals("guest Guest" + uid2 + " guest", row());
	}

	@Test
	public void theAccountApiIsAnsweredByTheServerFromWhatItIsSent() throws Exception {
		TalsaRen.regist(game, "dan@example.com", "pw4", this::answer);
		assertEquals("0 Registration succeeded.", answer());
		TalsaRen.LOGIN_AUTH_TOKEN = "";
		TalsaRen.login(game, "dan@example.com", "pw4", this::answer);
		assertEquals("0 Login succeeded.", answer());
		assertTrue(TalsaRen.isLogin());
		TalsaRen.changePwd(game, "dan@example.com", "pw5", "pw4", (code, msg) -> answers.add(code + " " + msg));
		assertEquals("0 The password was changed.", answer());
		TalsaRen.autoRegist(game, "dev-9", this::answer);
		assertEquals("0 Guest login succeeded.", answer());
		String guest = TalsaRen.LOGIN_AUTH_USERID;
		TalsaRen.bind(game, "eve@example.com", "pw6", "dev-9", this::answer);
		assertEquals("0 Binding succeeded.", answer());
		assertEquals(guest, GameServer.ACCOUNTS.get("eve@example.com").get("uid"));
		TalsaRen.lemonLoginCenterLogout(game, (code, msg) -> answers.add(code + " " + msg));
		assertEquals("0 注销成功", answer());

		// Each passport call goes through NetTool by name and is answered by the server from the
		// parameters sent.
		assertEquals("0", passport("register", "username", "fay", "password", "pw7").getString("code"));
		String token = passport("auth", "username", "fay", "password", "pw7").getJSONObject("data").getString("t");
		assertEquals(GameServer.ACCOUNTS.get("fay").get("uid"), GameServer.TOKENS.get(token));
		assertEquals("0", passport("quicklog").getString("code"));
		assertEquals("0", passport("bindplatment", "token", token).getString("code"));
		Map<String, String> order = new HashMap<>();
		GameServer.ORDERS.put("o-1", order);
		assertEquals("0", passport("notify", "order_sn", "o-1").getString("code"));
		// The notify request marks the order as notified.
		assertEquals("1", order.get("notified"));
	}

	/**
	 * Matches the SDK listener's shape for method references; data is dropped.
	 */
	private void answer(int code, String msg, String data) {
		answers.add(code + " " + msg);
	}

	private String answer() {
		waitFor(() -> !answers.isEmpty());
		return answers.poll();
	}

	/** Calls a NetTool passport request ("quicklog", "auth", ...) with the given key/value pairs. */
	private JSONObject passport(String request, String... pairs) throws Exception {
		NetTool net = NetTool.getInstance();
		// Starts from NetTool's product parameters; pairs alternate key and value, so an odd count
		// throws ArrayIndexOutOfBoundsException.
		Map<String, String> params = net.productParams();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		NetTool.Callback back = answers::add;
		// The request name picks a NetTool method taking (String, Map, Callback); it is called
		// with "lemon" as the first argument.
		NetTool.class.getMethod(request, String.class, Map.class, NetTool.Callback.class).invoke(net, "lemon", params,
				back);
		return new JSONObject(answer());
	}

	/** The browser's part: the consent page the web view was sent to, and the link it shows. */
	private static String consentLink(WebView web) throws Exception {
		// Reads the page the web view was sent to and takes its first href, turning "&amp;" back
		// into "&".
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, link.find());
		return link.group(1).replace("&amp;", "&");
	}

	/** Unity opens the login center; the chooser dialog (shown or already closed for a stored account). */
	private Dialog openCenter() {
		assertTrue(GenericChannelSDK.openSDKLoginDialog());
		// Runs the looper so the center's dialog is shown or already closed before rootView is
		// read.
		idle();
		return TalsaRenLemonLoginCenters.rootView;
	}

	/** The codes of the failed logins the login center's listener got. */
	private static java.util.List<String> loginErrors() {
		return ShadowLog.getLogsForTag("LMSDK-KOKR-MainActivity").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("longtulogin error!--code")).map(m -> m.substring(24, m.indexOf("--message")))
				.collect(Collectors.toList());
	}

	/** Whether the SDK's waiting spinner is on screen. */
	private static boolean spinning() {
		// Only a shown ProgressDialog counts.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	private static java.util.List<String> passportLogins() {
		// Login lines are a 32-digit hex token, " | " and a numeric uid.
		return ShadowLog.getLogsForTag("Passport").stream().map(l -> l.msg).filter(m -> m.matches("[0-9a-f]{32} \\| \\d+"))
				.collect(Collectors.toList());
	}

	/** The repeat-login row: type, nick, account. */
	private static String row() {
		Map<String, String> m = TalsaRen.db.select_lemonaccountTwiceNick();
		return m.get("type") + " " + m.get("nick") + " " + m.get("name");
	}

	private static void oldRow(String type, String account, String pwd) {
		// Writes straight into the old account table with bound arguments; a null type is stored
		// as-is.
		TalsaRen.db.getWritableDatabase().execSQL("INSERT INTO TABLE_NAME_ACCOUNT (type, account, pwd) VALUES (?, ?, ?)",
				new Object[] { type, account, pwd });
	}

	private static void clearTables() {
		// Empties the old table and both SDK account tables so the next step starts with no stored
		// account.
		TalsaRen.db.getWritableDatabase().delete("TABLE_NAME_ACCOUNT", null, null);
		TalsaRen.db.delete_lemonaccount();
		TalsaRen.db.delete_lemonaccountTwice();
	}

	private static WebView webView(Class<? extends Dialog> type) {
		idle();
		// The latest shown dialog of that type, since earlier ones stay in the shown list.
		Dialog d = ShadowDialog.getShownDialogs().stream().filter(type::isInstance).reduce((a, b) -> b).get();
		assertTrue(d.isShowing());
		return find(d.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree for the first WebView; null if there is none.
	 */
	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	private void click(Dialog d, String name) {
		// Finds the view in the dialog, then clicks it directly by passing a null name.
		click(d.findViewById(id(name)), null);
	}

	private void click(View root, String name) {
		(name == null ? root : root.findViewById(id(name))).performClick();
		// Runs the main looper so work posted by the click is done before the test goes on.
		idle();
	}

	/**
	 * Sets the text only; the looper is not run.
	 */
	private void type(View root, String name, String text) {
		((EditText) root.findViewById(id(name))).setText(text);
	}

	private static String toast() {
		// Runs the looper first so a toast posted by the last action is counted.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
