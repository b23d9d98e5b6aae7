/*
 * Robolectric tests of the game's start sequence against the local game server, which is started
 * once per class. They cover the download alert, the phone-state permission, the agreement dialogs
 * for each language, loading the SDK config and the notice. fresh resets static fields of the
 * app's classes before each test, because those fields outlive a test in the same JVM, and then
 * calls Host.newDevice. Tests drive activities directly, press dialog buttons and checkboxes, and
 * wait on background work with Host.waitFor, polling log tags, static fields and the server's
 * RECEIVED list. The helpers at the end share dialog lookup, row checking and the checks on
 * agree-button visibility.
 */
package com.altaren.bsgg;

import static com.altaren.bsgg.Host.id;
import static com.altaren.bsgg.Host.idle;
import static com.altaren.bsgg.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.game.test.MainActivity;
import com.game.util.other.SharedPrefOncegame;
import com.quavoto.useragree.TalsaRenUserAgrees;
import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;
import standin.server.StartRoutes;

/** Starting the game (agreements, permission, SDK init, user agreement, server config). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		// One server serves every test in the class.
		GameServer.start();
	}

	@Before
	public void fresh() {
		app = RuntimeEnvironment.getApplication();
		// statics outlive a test in this JVM: forget the last test's config, dialogs and checks
		TalsaRenAdstrack.AppId_fb = TalsaRenAdstrack.googleClientId = TalsaRenAdstrack.TstoreAppId = null;
		TalsaRenAdstrack.google_play_key = TalsaRenAdstrack.Nstore_BASE64_PUBLIC_KEY = null;
		// Dropping the dialogs held in statics makes the next start build new ones.
		ReflectionHelpers.setStaticField(TalsaRenUserAgrees.class, "dialogUserAgree", null);
		ReflectionHelpers.setStaticField(TalsaRenUserAgrees.class, "dialogusUserAgree", null);
		ReflectionHelpers.setStaticField(TalsaRenUserAgrees.class, "dialoglinear", null);
		// Empties the static map of checked rows, so no ticks carry over from the last test.
		clearChecks();
		Host.newDevice();
	}

	@Test
	public void firstStartAgreesTwiceAroundThePermissionThenLoadsTheConfigAndASecondStartGoesStraightThere()
			throws Exception {
		// setup runs create through resume, so the download alert is already up when
		// agreeToDownload looks for it.
		ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity a = first.get();
		agreeToDownload();
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(UnityPlayerActivity.REQUEST_CODE_ASK_CALL_PHONE, asked.requestCode);
		assertEquals(Arrays.asList(PHONE), Arrays.asList(asked.requestedPermissions));
		// The game count stays unset until the permission is granted.
		assertNull(SharedPrefOncegame.getGameCount(a));
		// a request cut short delivers no results: taken as a denial
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
		assertEquals("CALL_PHONE Denied", ShadowToast.getTextOfLatestToast());

		// The grant is made at app level before reporting it, so the second result call finds the
		// permission held. After it the download alert shows again and the game count becomes
		// "second".
		shadowOf(app).grantPermissions(PHONE);
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		agreeToDownload();
		assertEquals("second", SharedPrefOncegame.getGameCount(a));

		// the user agreement, with the server's texts behind each row's description
		Dialog agree = waitForAgreement("com_funapps_listview");
		ListView rows = agree.findViewById(id("com_funapps_listview"));
		// Four rows. Only the first three are opened and ticked; row 3 is left unticked before Yes
		// is pressed.
		assertEquals(4, rows.getCount());
		String[][] texts = StartRoutes.AGREEMENTS.get("ko-kr");
		// For each of the first three rows, the description opens a viewer whose title is that
		// row's server text, and the shut button closes it.
		for (int i = 0; i < 3; i++) {
			rows.getChildAt(i).findViewById(id("textView2")).performClick();
			idle();
			Dialog viewer = ShadowDialog.getLatestDialog();
			assertEquals(texts[i][0], ((TextView) viewer.findViewById(id("linear1_text_title"))).getText().toString());
			viewer.findViewById(id("com_funapps_btnshut")).performClick();
			assertFalse(viewer.isShowing());
			((CheckBox) rows.getChildAt(i).findViewById(id("com_funapps_chexkboxno"))).setChecked(true);
		}
		agree.findViewById(id("com_funapps_buttonyes")).performClick();
		idle();
		assertFalse(agree.isShowing());
		// The config is loaded once TstoreAppId is set and the init message has been logged under
		// the activity's tag.
		waitFor(() -> TalsaRenAdstrack.TstoreAppId != null && initLogged());
		assertConfigLoaded(a);

		// a second start: no agreements, straight to the config
		first.pause().stop().destroy();
		// Clearing the field and the log means the second wait sees only the second start's own
		// results.
		TalsaRenAdstrack.TstoreAppId = null;
		ShadowLog.clear();
		// The second start must show no new alert and must send no new agreement request.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		long agreementAsks = received("/sdk/config/useragree");
		UnityPlayerActivity again = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		waitFor(() -> TalsaRenAdstrack.TstoreAppId != null && initLogged());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(agreementAsks, received("/sdk/config/useragree"));
		assertConfigLoaded(again);
		// the device's advertising id, read through Play services, went with each start's config request
		assertTrue(TalsaRen.LMGoogleID.matches("[0-9a-f-]{36}"));
		synchronized (GameServer.RECEIVED) {
			// Two config requests carried this id, one for each start.
			assertEquals(2, GameServer.RECEIVED.stream().filter(r -> r.startsWith("/sdk/config/ads ")
					&& r.contains("google_ad_id=" + TalsaRen.LMGoogleID)).count());
		}
	}

	@Test
	public void theTestScreenStartsTheSameWayAndADeniedPermissionToasts() {
		// Through MainActivity the same download alert shows first. A denied result then toasts
		// and leaves the game count unset.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		agreeToDownload();
		a.onRequestPermissionsResult(MainActivity.REQUEST_CODE_ASK_CALL_PHONE, new String[] { PHONE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("CALL_PHONE Denied", ShadowToast.getTextOfLatestToast());
		assertNull(SharedPrefOncegame.getGameCount(a));
	}

	@Test
	public void theAgreeButtonNeedsRows0To2InKoKrAndRows0And1InUs() throws Exception {
		// With the game count already set, the test waits for the agreement directly.
		SharedPrefOncegame.setGameCount(app, "second");
		UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Dialog kr = waitForAgreement("com_funapps_listview");
		View no = kr.findViewById(id("com_funapps_buttonno"));
		View closeNo = kr.findViewById(id("com_funapps_close_buttonno"));
		// Rows 0, 1 and 3 ticked still leave buttonno hidden and close_buttonno shown. Ticking row
		// 2 swaps them, and unticking row 1 swaps them back.
		check(kr, "com_funapps_listview", 0, true);
		check(kr, "com_funapps_listview", 1, true);
		check(kr, "com_funapps_listview", 3, true);
		assertButtons(no, closeNo, false);
		check(kr, "com_funapps_listview", 2, true);
		assertButtons(no, closeNo, true);
		check(kr, "com_funapps_listview", 1, false);
		assertButtons(no, closeNo, false);
		// asked again from another screen before agreeing: a dialog of its own, every row unchecked
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		// A second init from another activity, made while the first agreement is still open.
		TalsaRen.init(c, StartRoutes.GAME_ID, "ko-kr", "game", "1.0", null);
		waitFor(() -> ShadowDialog.getLatestDialog() != kr && ShadowDialog.getLatestDialog().isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		// The new dialog's context wraps c.
		assertSame(c, ((ContextWrapper) again.getContext()).getBaseContext());
		// Ticking row 1 alone in the new dialog keeps its buttonno hidden.
		check(again, "com_funapps_listview", 1, true);
		assertButtons(again.findViewById(id("com_funapps_buttonno")), again.findViewById(id("com_funapps_close_buttonno")), false);

		clearChecks();
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		TalsaRen.init(b, StartRoutes.GAME_ID, "us", "game", "1.0", null);
		Dialog us = waitForAgreement("com_us_listview");
		// The "us" layout has two rows, and both must be ticked before buttonno shows.
		assertEquals(2, ((ListView) us.findViewById(id("com_us_listview"))).getCount());
		no = us.findViewById(id("com_us_buttonno"));
		closeNo = us.findViewById(id("com_us_close_buttonno"));
		check(us, "com_us_listview", 0, true);
		assertButtons(no, closeNo, false);
		check(us, "com_us_listview", 1, true);
		assertButtons(no, closeNo, true);
		check(us, "com_us_listview", 0, false);
		assertButtons(no, closeNo, false);
	}

	@Test
	public void anAnswerWithoutEveryRequiredTextKeepsTheAgreementHidden() throws Exception {
		// The originals are kept for the finally block, because AGREEMENTS is static and shared by
		// all the tests.
		String[][] kr = StartRoutes.AGREEMENTS.get("ko-kr");
		String[][] us = StartRoutes.AGREEMENTS.get("us");
		// ko-kr is cut to two texts and us to one, one and two short of the rows each one
		// requires.
		StartRoutes.AGREEMENTS.put("ko-kr", Arrays.copyOf(kr, 2));
		StartRoutes.AGREEMENTS.put("us", Arrays.copyOf(us, 1));
		try {
			SharedPrefOncegame.setGameCount(app, "second");
			Robolectric.buildActivity(UnityPlayerActivity.class).setup();
			// Each answered call waits for an answer to be handled without any dialog being
			// expected.
			answered();
			TalsaRen.init(Robolectric.buildActivity(Activity.class).setup().get(), StartRoutes.GAME_ID, "us", "game",
					"1.0", null);
			answered();
			// a language with no agreement layout, on a start that built none before
			ReflectionHelpers.setStaticField(TalsaRenUserAgrees.class, "com_funapps_buttonyes", null);
			TalsaRen.init(Robolectric.buildActivity(Activity.class).setup().get(), StartRoutes.GAME_ID, "zh-cn", "game",
					"1.0", null);
			answered();
			// After all three starts no dialog was ever shown.
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			StartRoutes.AGREEMENTS.put("ko-kr", kr);
			StartRoutes.AGREEMENTS.put("us", us);
		}
	}

	@Test
	public void theNoticeShowsOnlyWhenTheServerHasOne() throws Exception {
		UnityPlayerActivity a = Host.startAgain();
		// The server has a notice for ko-kr only, so the first call with LANG "us" logs "notice:0"
		// and shows no alert.
		StartRoutes.NOTICES.put("ko-kr", StartRoutes.NOTICE);
		TalsaRen.LANG = "us"; // the server has no notice in this language
		try {
			TalsaRen.lemonNotice(a);
			waitFor(() -> ShadowLog.getLogsForTag("TalsaRenLemonNotice").stream().anyMatch(l -> l.msg.startsWith("notice:0")));
		} finally {
			// Restored even if the wait fails, so later tests see ko-kr.
			TalsaRen.LANG = "ko-kr";
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With ko-kr the notice shows the server's title and message, and its positive button
		// closes it.
		TalsaRen.lemonNotice(a);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(StartRoutes.NOTICE[0], shadowOf(notice).getTitle().toString());
		assertEquals(StartRoutes.NOTICE[1], shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(notice.isShowing());
	}

	private void agreeToDownload() {
		idle();
		// The latest alert must be showing, and its title must equal the string resource
		// ko_kr_downResoursetitle, looked up by name. The negative button is then pressed and the
		// looper run.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(app.getResources().getIdentifier("ko_kr_downResoursetitle", "string",
				app.getPackageName())), shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	private void assertConfigLoaded(Activity a) {
		// The server's config ends up in three places: the cache, the database helper and static
		// fields.
		assertEquals(StartRoutes.TSTORE_APP_ID, TalsaRenCache.get(a).getAsString(TalsaRenUnionConfig.TstoreAppID_Channel));
		assertEquals(StartRoutes.NSTORE_PUBLIC_KEY, TalsaRenCache.get(a).getAsString(TalsaRenUnionConfig.Nstore_channel));
		assertEquals(StartRoutes.GOOGLE_PLAY_KEY, TalsaRenDBHelper.select_defaultunionConfig_allvalue(
				TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel).get("number1"));
		assertEquals(StartRoutes.FB_APP_ID, TalsaRenAdstrack.AppId_fb);
		assertEquals(StartRoutes.GOOGLE_CLIENT_ID, TalsaRenAdstrack.googleClientId);
	}

	private static boolean initLogged() {
		// True once the init message has been logged under the activity's tag.
		return ShadowLog.getLogsForTag("LMSDK-KOKR-MainActivity").stream().anyMatch(l -> l.msg.equals("初始化成功"));
	}

	private static long received(String path) {
		// Synchronized because server threads add to the list. The trailing space matches only the
		// exact path, not longer paths that begin with it.
		synchronized (GameServer.RECEIVED) {
			return GameServer.RECEIVED.stream().filter(r -> r.startsWith(path + " ")).count();
		}
	}

	private Dialog waitForAgreement(String list) throws Exception {
		// Requiring the named list inside the dialog tells the agreement apart from other dialogs.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id(list)) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the agreement's answer has been handled: logged, and its request thread done. */
	private static void answered() throws Exception {
		// Waits for a log entry beginning with "{" and for no thread to have a frame in
		// TalsaRenUserAgrees or its nested classes, which the prefix match also covers. The log is
		// then cleared so the next call waits afresh.
		waitFor(() -> ShadowLog.getLogsForTag("TalsaRenUserAgrees").stream().anyMatch(l -> l.msg.startsWith("{"))
				&& Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
						.anyMatch(e -> e.getClassName().startsWith(TalsaRenUserAgrees.class.getName()))));
		ShadowLog.clear();
	}

	private void check(Dialog d, String list, int row, boolean on) {
		((CheckBox) ((ListView) d.findViewById(id(list))).getChildAt(row).findViewById(id("com_funapps_chexkboxno")))
				.setChecked(on);
	}

	private static void assertButtons(View no, View closeNo, boolean agreeShown) {
		// If agreeShown, buttonno must be visible and close_buttonno gone; otherwise the reverse.
		assertEquals(agreeShown ? View.VISIBLE : View.GONE, no.getVisibility());
		assertEquals(agreeShown ? View.GONE : View.VISIBLE, closeNo.getVisibility());
	}

	private static void clearChecks() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(TalsaRenUserAgrees.class, "isCheckMap")).clear();
	}
}
