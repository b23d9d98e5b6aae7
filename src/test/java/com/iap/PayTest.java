/*
 * Drives the SDK's payment paths in Robolectric against a GameServer started once per class, whose
 * static maps (ORDERS, TOKENS, RECEIVED) and PayRoutes records the tests read directly. Before
 * each test the Google, Naver and T store purchase and consumed sets and Unity's messages are
 * emptied, a new game activity is started, and a login token is written straight to the server and
 * the app. Results arrive asynchronously, so each check polls with waitFor: Unity messages, server
 * orders, request counts, logs, toasts, or listener answers queued in answers and taken one at a
 * time by answer(). The server outlives each test, so order checks compare against a count taken
 * before the call or filter by order number.
 */
package com.iap;

import static com.altaren.bsgg.Host.startAgain;
import static com.altaren.bsgg.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.game.sdk.NetTool;
import com.game.sdk.TradeResult;
import com.game.sdk.pojo.Token;
import com.game.test.MainActivity;
import com.game.util.other.SharedPrefUtil;
import com.iap.googleinapp.TalsaRenGooglePlayV3Activity;
import com.iap.googleinapp.purchasefailed.TalsaRenPurchaseFailed;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Purchase;
import com.iap.nstore.TalsaRenNstorePurchaseActivity;
import com.naver.android.appstore.iap.NIAPHelper;
import com.prironor.unityplugin.GenericChannelSDK;
import com.skplanet.dodo.IapPlugin;
import com.talsaren.android.TalsaRen;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.billing.Store;
import standin.server.GameServer;
import standin.server.PayRoutes;

/** Pay from Unity and MainActivity, the other stores' flows and the purchase reports. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The product the Unity pay path resolves to; unityPay asserts the started purchase screen
	 * carries it, and IabHelper.setPurchase(SKU) lets the Google flow find a purchase for it.
	 */
	private static final String SKU = "com.altaren.bsgg.30";
	private Application app;
	private Activity game;
	/**
	 * Listener results as text, added from whatever thread the callback runs on; answer() takes
	 * them in arrival order, so each test must take every answer it causes before checking the
	 * next.
	 */
	private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void server() throws Exception {
		GameServer.start();
	}

	@Before
	public void fresh() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Emptying these lets tests assert exact sizes such as consumed.size() == 1 and use
		// iterator().next() as this test's own purchase.
		for (Store store : new Store[] { Store.GOOGLE, Store.NAVER, Store.TSTORE }) {
			store.purchases.clear();
			store.consumed.clear();
		}
		UnityPlayer.MESSAGES.clear();
		// Unity pay messages are formatted from these names, which is why tests match strings like
		// "LMSDK.PaySuccess(google_<sn>|pay Success)".
		GenericChannelSDK.setPayCallBack("LMSDK", "PaySuccess", "LMSDK", "PayFailure");
		// login() runs after startAgain because it writes the token into the new activity's shared
		// preferences.
		game = startAgain();
		login();
	}

	@Test
	public void aUnityPayAfterLoginEndsInUnitysFailureMessageForThatOrder() throws Exception {
		// No purchase is set, so the Google flow fails; the order stays "created" and a mark is
		// still posted under pay_ext "google_" + order number.
		String sn = unityPay("7");
		waitFor(() -> UnityPlayer.MESSAGES.contains("LMSDK.PayFailure(google_" + sn + ")"));
		assertEquals(SKU, GameServer.ORDERS.get(sn).get("pn"));
		assertEquals("created", GameServer.ORDERS.get(sn).get("status"));
		waitFor(() -> PayRoutes.MARKS.stream().anyMatch(m -> ("google_" + sn).equals(m.get("pay_ext"))));
	}

	@Test
	public void aTestSetPurchaseIsConsumedReportedAndEndsInUnitysSuccessMessage() throws Exception {
		// With a purchase set, the flow consumes it (one consumed entry), the server marks the
		// order paid and Unity gets the success message.
		IabHelper.setPurchase(SKU);
		String sn = unityPay("7");
		waitFor(() -> UnityPlayer.MESSAGES.contains("LMSDK.PaySuccess(google_" + sn + "|pay Success)"));
		assertEquals("paid", GameServer.ORDERS.get(sn).get("status"));
		assertEquals(1, Store.GOOGLE.consumed.size());
	}

	@Test
	public void mainActivitysPayButtonOrdersItsOwnProductThroughTheSamePath() throws Exception {
		// The pay button is the third child of MainActivity's first content view; changing that
		// layout's order breaks this lookup.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int before = GameServer.ORDERS.size();
		((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
		// Waits for both a new order and a started activity; peek leaves the intent for
		// getNextStartedActivity below.
		waitFor(() -> GameServer.ORDERS.size() > before && shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("0910066790", started.getStringExtra("productId"));
		String sn = started.getStringExtra("pay_ext").substring("google_".length());
		assertEquals("150", GameServer.ORDERS.get(sn).get("a"));
		// Robolectric records started activities without launching them, so the purchase screen is
		// built by hand from the captured intent.
		Robolectric.buildActivity(TalsaRenGooglePlayV3Activity.class, started).setup();
		// A "Passport" log line ending in " | google_<sn>" shows the flow reached its end for this
		// order.
		waitFor(() -> ShadowLog.getLogsForTag("Passport").stream().anyMatch(l -> l.msg.endsWith(" | google_" + sn)));
	}

	@Test
	public void aRefusedRechargeToastsTheServersMessageAndABadOrderToastsWithoutAsking() throws Exception {
		// With no stored token the server refuses the recharge, and its message is what the toast
		// shows.
		SharedPrefUtil.clearUserToken(game); // a pay before login
		GenericChannelSDK.openSDKPayDialog("http://cb.example/pay|1|a|b|3300|c|7");
		waitFor(() -> ShadowToast.showedToast("not logged in: please log in again"));
		// An empty part matches every recharge request; the count is compared after the next call.
		long asked = received("/payment/recharge", "");
		// The first "|" field, the callback url, is empty, so the check fails locally and no
		// recharge request is sent, leaving the count unchanged.
		GenericChannelSDK.openSDKPayDialog("|1|a|b|3300|c|7"); // no callback url: paramsCheck fails
		waitFor(() -> ShadowToast.showedToast("支付参数有误!无法支付!"));
		assertEquals(asked, received("/payment/recharge", ""));
	}

	@Test
	public void aRechargeCarriesItsValuesWholeAndAnUnansweredOneStillReachesItsCallback() throws Exception {
		Token login = SharedPrefUtil.getUserToken(game);
		// The extra value "lv=10&vip=2" holds & and =; the server storing it whole in field "c"
		// shows it was sent as one encoded value rather than split into parameters.
		NetTool.getInstance().recharge(login.getToken(), "google", login.getUserId(), "1.00", "1", "1", SKU, "Gems", "7",
				"http://cb.example/pay", "", "lv=10&vip=2", "0", "1", answers::add);
		JSONObject reply = new JSONObject(answer());
		assertEquals(reply.toString(), 0, reply.getInt("code"));
		assertEquals("lv=10&vip=2", GameServer.ORDERS.get(reply.getJSONObject("data").getString("order_sn")).get("c"));
		// NetTool's base address comes from the sdk.server property; appending "/gone" gives a
		// path the server answers with 404, yet the callback still gets a JSON body with that
		// code.
		String server = System.getProperty("sdk.server");
		System.setProperty("sdk.server", server + "/gone"); // a path the server does not know: 404
		try {
			NetTool.getInstance().recharge(login.getToken(), "google", login.getUserId(), "1.00", "1", "1", SKU, "Gems",
					"7", "http://cb.example/pay", "", "lv=10", "0", "1", answers::add);
			assertEquals(404, new JSONObject(answer()).getInt("code"));
		} finally {
			// Restored in finally so later tests reach the real server paths even if the assertion
			// fails.
			System.setProperty("sdk.server", server);
		}
	}

	@Test
	public void theFacadesGoogleFlowReportsToItsListenerAndLogsTheConsumedPurchase() throws Exception {
		// A static listener, so it is set again in each test that uses it.
		TalsaRen.PURCHASE_LISTENER = (code, msg) -> answers.add(code + " " + msg);
		TalsaRen.googleInAppPurchasev3(game, SKU, "7", "ext1");
		// With no purchase set, the flow reports code 1 with the cancel result.
		assertTrue(answer().startsWith("1 IabResult: User canceled."));
		IabHelper.setPurchase(SKU);
		TalsaRen.googleInAppPurchasev3(game, SKU, "7", "ext2");
		assertEquals("0 支付成功", answer());
		// The purchase log file is named by createFileName; its text must carry this purchase's
		// line, and the server's uploaded copy under the same name must equal it.
		String name = TalsaRenPurchaseLogSaveToFile.createFileName(game).toString();
		String file = TalsaRenPurchaseLogSaveToFile.getInfoFromFile(game, new File(game.getFilesDir(), name));
		assertTrue(file, file.contains("pay_ext：ext2 ; pay_amount:3000.0 ; pay_currency:KRW ; server_id:7 ; item:" + SKU));
		waitFor(() -> file.equals(PayRoutes.LOG_FILES.get(name)));
	}

	@Test
	public void aReceiptUsedBeforeFailsGoesToTheServersReceiptCheckAndAFailedPurchaseIsReported() throws Exception {
		TalsaRen.PURCHASE_LISTENER = (code, msg) -> answers.add(code + " " + msg);
		IabHelper.setPurchase(SKU);
		TalsaRen.googleInAppPurchasev3(game, SKU, "7", "ext3");
		assertEquals("0 支付成功", answer());
		// The consumed token is also the key into purchases, whose value rebuilds the Purchase for
		// the replay.
		String token = Store.GOOGLE.consumed.iterator().next();
		Purchase paid = new Purchase("inapp", Store.GOOGLE.purchases.get(token), "");
		// Replaying the finish step with a receipt already used makes the listener hear failure
		// and sends the receipt to the server's googleverify check.
		TalsaRen.TalsaRenGooglePlayV3_ConsumeFinish(game, "7", paid, "ext3"); // 105: used before
		assertEquals("1 支付失败", answer());
		waitFor(() -> received("/sdk/pay/googleverify", token) == 1);
		TalsaRenPurchaseFailed.LemonGamepurchasefailed("ext4", "7", paid, new IabResult(-1005, "User canceled."));
		// The count is over this whole test for this token, so it includes the requests from the
		// earlier steps as well as the failure report.
		waitFor(() -> received("/sdk/pay/googleplayv3", token) == 3);
	}

	@Test
	public void tstoreAnswersUnpaidThenATestSetPurchaseIsCheckedAndReported() throws Exception {
		TalsaRen.LMTstore(game, "0910066790", "7", "tstore_1", (code, msg) -> answers.add(code + " " + msg));
		// T store with nothing set answers -1 with the store's failure text.
		assertEquals("-1 Failed to request to purchase a item", answer());
		IapPlugin.setPurchase("0910066790");
		TalsaRen.LMTstore(game, "0910066790", "7", "tstore_2", (code, msg) -> answers.add(code + " " + msg));
		assertEquals("0 支付成功", answer());
		// T store purchases are keyed by transaction id; the server must have credited it and
		// received the digitalsignconfirm request for it.
		String txid = Store.TSTORE.purchases.keySet().iterator().next();
		assertTrue(PayRoutes.CREDITED.contains(txid));
		waitFor(() -> received("/digitalsignconfirm.iap", txid) == 1);
	}

	@Test
	public void naverAnswersUnpaidThenATestSetPurchaseIsConsumedAndReported() throws Exception {
		naver("0910066790", "nstore_1");
		// Naver with nothing set answers -1 with the store's error text.
		assertEquals("-1 There is some problem on NAVER APPSTORE:PURCHASE_PROCESS_NOT_WORKED", answer());
		NIAPHelper.setPurchase("0910066790");
		naver("0910066790", "nstore_2");
		assertEquals("0 支付成功", answer());
		waitFor(() -> PayRoutes.MARKS.stream().anyMatch(m -> "nstore_2".equals(m.get("pay_ext"))));
		assertEquals(1, Store.NAVER.consumed.size());
	}

	@Test
	public void aNaverPurchaseWithSomeoneElsesPayloadIsNotConsumed() throws Exception {
		// An owned purchase whose payload is not this app's: the flow answers "already owned",
		// toasts the payload failure, consumes nothing and sends no report.
		NIAPHelper.setOwnedPurchase(app, "0910066791", "someone-elsePayLoad!@#$%");
		naver("0910066791", "nstore_3");
		assertEquals("-1 You already owned same product:PRODUCT_ALREADY_OWNED", answer());
		assertTrue(ShadowToast.showedToast("Error has occurred while getting purchased list. Payload verification failed."));
		assertTrue(Store.NAVER.consumed.isEmpty());
		assertEquals(0, received("/sdk/pay/nstore ", ""));
	}

	@Test
	public void tradeResultPostsItsFormAndReturnsTheBody() throws Exception {
		List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("FacServiceId", "bsgg"),
				new BasicNameValuePair("FacTradeSeq", "T100"), new BasicNameValuePair("Amount", "150"));
		String body = new TradeResult(true).execute(form).get(5, TimeUnit.SECONDS);
		// AuthCode is the md5 of the three form values joined by "|", here "bsgg|T100|150".
		assertEquals(GameServer.md5("bsgg|T100|150"), new JSONObject(body).getString("AuthCode"));
		assertEquals(1, received("/MyBillingPay/api/AuthGlobal", "FacTradeSeq=T100"));
	}

	/** A login as bridging answers it: the token the server issued, kept by the app. */
	private void login() {
		// The uid is 100 plus the number of tokens the server has issued, so with three issued it
		// is "103"; each login gets a new uid and token while the server lives.
		String uid = String.valueOf(100 + GameServer.TOKENS.size()), token = GameServer.md5("pay-test:" + uid);
		GameServer.TOKENS.put(token, uid);
		// The expiry is one hour ahead in milliseconds.
		SharedPrefUtil.setUserToken(game, new Token(token, String.valueOf(System.currentTimeMillis() + 3600000), uid, "0"));
		// The facade's static user id is set to the same uid so both places agree.
		TalsaRen.LOGIN_AUTH_USERID = uid;
	}

	/** Unity pays for game product 1 on server; the purchase screen runs; gives the order number. */
	private String unityPay(String server) throws Exception {
		int before = GameServer.ORDERS.size();
		// The last "|" field is the server id passed in.
		assertTrue(GenericChannelSDK.openSDKPayDialog("http://cb.example/pay|1|a|b|3300|c|" + server));
		// The order is created and the purchase screen started asynchronously; both must be seen
		// before the intent is taken.
		waitFor(() -> GameServer.ORDERS.size() > before && shadowOf(game).peekNextStartedActivity() != null);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(SKU, started.getStringExtra("productId"));
		Robolectric.buildActivity(TalsaRenGooglePlayV3Activity.class, started).setup();
		// pay_ext is "google_" followed by the order number, so stripping the prefix gives the key
		// into ORDERS.
		return started.getStringExtra("pay_ext").substring("google_".length());
	}

	private void naver(String product, String payExt) throws Exception {
		TalsaRen.LMNstore(game, product, "7", payExt, (code, msg) -> answers.add(code + " " + msg));
		// getNextStartedActivity takes the intent LMNstore started, and the Naver purchase screen
		// is built from it by hand.
		Robolectric.buildActivity(TalsaRenNstorePurchaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	private static long received(String path, String part) {
		synchronized (GameServer.RECEIVED) {
			// RECEIVED is locked while it is streamed, so the count is taken without the list
			// changing underneath.
			return GameServer.RECEIVED.stream().filter(r -> r.startsWith(path) && r.contains(part)).count();
		}
	}

	private String answer() {
		// Waits until an answer exists, then removes exactly one.
		waitFor(() -> !answers.isEmpty());
		return answers.poll();
	}
}
