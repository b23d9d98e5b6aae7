/*
 * Drives the app interactively under Robolectric. main stores its first argument in a system
 * property and runs the single test method through JUnitCore; that method starts the local game
 * server, gives the device an account and a device id, launches the start activity and then reads
 * commands from standard input until end of input or "quit". Each command goes through command,
 * and settle runs after every one: it runs the main looper, pushes and pops the Act stack as
 * activities start and finish, then print writes new toasts, Unity messages, any showing alert and
 * the labelled views of the top window. top and owner rank the windows held by
 * WindowManagerGlobal, so find, back and print all act on the same window.
 */
package com.altaren.bsgg;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.unity3d.player.UnityPlayer;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.reflect.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import standin.server.GameServer;

/**
 * The start: runs the game on the Robolectric host with the server stand-in, plays the host's part
 * (activities, windows, permissions, the browser) and reads typed commands from standard input,
 * printing what the screen shows after each. Run by `mvn -B -q test-compile exec:java [-Dstart=main]`.
 * Not a test: surefire does not pick it up, and its one test method runs only from main.
 */
@RunWith(RobolectricTestRunner.class)
public class Run {

	/**
	 * Printed once after the first screen, and again for any unknown command word.
	 */
	private static final String HELP = "tap <id|text> [n] | type <id|hint> <text> | button positive|negative|neutral | back"
			+ " | call <Class> <method> [args] | grant | deny | web [url] | wait | restart | quit";

	/** A launched activity, the intent it was started with and its starter's request code (-1: none). */
	private static class Act {
		ActivityController<Activity> ctl;
		Intent intent;
		int requestCode;
	}

	/**
	 * The deque's head is the foreground activity: launch pushes onto it, while settle and restart
	 * pop from it.
	 */
	private final Deque<Act> stack = new ArrayDeque<>();
	/**
	 * Identity set of permission requests already answered. getLastRequestedPermission keeps
	 * returning the same request object, so without this set a second grant or deny would deliver
	 * that request again.
	 */
	private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
	private String startClass;
	/**
	 * Counts of toasts and Unity messages already printed, so print shows only what is new since
	 * the last command.
	 */
	private int toasts, messages;

	public static void main(String[] args) {
		// With no argument the property is the empty string, not null, so run still goes ahead and
		// picks the default start class.
		System.setProperty("run.start", args.length > 0 && args[0] != null ? args[0] : "");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exits with 1 if the run failed, after each failure's trace has been printed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String start = System.getProperty("run.start");
		// When the property is unset (the class run by some other JUnit runner), the test is
		// skipped instead of failing.
		Assume.assumeNotNull(start);
		// An empty value or one starting with "$" selects UnityPlayerActivity, "main" selects
		// MainActivity, and anything else is taken as a full class name.
		startClass = start.isEmpty() || start.startsWith("$") ? "com.altaren.bsgg.UnityPlayerActivity"
				: start.equals("main") ? "com.game.test.MainActivity" : start;
		System.out.println("server stand-in: " + GameServer.start());
		// the run's device: signed in to one Google account, with a device id (IMEI)
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// The start activity has request code -1, so when it finishes no result is passed back.
		launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(startClass)), -1);
		settle();
		System.out.println("commands: " + HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line.trim());
				try {
					// Two splits: three keeps everything after the second word in one piece, so
					// "type name Jane Doe" sets the text "Jane Doe". w splits every word, which
					// the other commands use.
					command(line.trim().split("\\s+", 3), line.trim().split("\\s+"));
				} catch (Exception e) {
					// Errors from reflective calls are unwrapped to show the app's own exception.
					// An error does not end the loop, and settle still prints the screen.
					System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
				}
				settle();
			}
		}
	}

	private void command(String[] three, String[] w) throws Exception {
		switch (w[0]) {
			case "tap":
				// The optional third word picks the n-th match, default 1. A non-number there
				// throws NumberFormatException, which is printed as an error.
				View v = find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
				// A view whose parent is an AdapterView is a list row. It is clicked through
				// performItemClick so the list's item listener gets the row's position and id.
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int pos = list.getPositionForView(v);
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				} else {
					v.performClick();
				}
				break;
			case "type":
				((TextView) find(three[1], 1)).setText(three.length > 2 ? three[2] : "");
				break;
			case "button": // an alert dialog's buttons are button1, button2, button3
				// Any word other than positive or negative maps to the neutral button.
				find(w[1].equals("positive") ? "button1" : w[1].equals("negative") ? "button2" : "button3", 1).performClick();
				break;
			case "back":
				// Back goes to the top window's root as a key down followed by a key up, so a
				// dialog on top receives it before the activity does.
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "call":
				call(w);
				break;
			case "grant":
			case "deny":
				permission(w[0].equals("grant"));
				break;
			case "web":
				web(w.length > 1 ? w[1] : null);
				break;
			case "wait":
				// Forty rounds of 50 ms real sleep plus 50 ms of looper time, about two seconds in
				// all. This gives background threads time to finish and runs the main-thread work
				// they post.
				for (int i = 0; i < 40; i++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				}
				break;
			case "restart": // the process's files, preferences and database stay
				// Every activity is destroyed, the top one first. Leftover windows are then closed
				// and the start class is launched again.
				while (!stack.isEmpty()) {
					destroy(stack.pop());
				}
				// Closes windows that destroy did not match to any stacked activity.
				WindowManagerGlobal.getInstance().closeAll(null, "Run", "restart");
				launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(startClass)), -1);
				break;
			default:
				System.out.println(HELP);
		}
	}

	/** A public static method of the app's classes, by simple or full class name, with plain arguments. */
	private static void call(String[] w) throws Exception {
		// The first public static method with that name and argument count is used. For overloads
		// with the same count, the choice follows getMethods order.
		for (Method m : findClass(w[1]).getMethods()) {
			if (m.getName().equals(w[2]) && m.getParameterCount() == w.length - 3 && Modifier.isStatic(m.getModifiers())) {
				Object[] args = new Object[w.length - 3];
				for (int i = 0; i < args.length; i++) {
					Class<?> t = m.getParameterTypes()[i];
					String a = w[i + 3];
					// Words for int, long, boolean and double parameters are parsed; every other
					// parameter type receives the raw String. For example, "call Foo bar 3 true"
					// on bar(int, boolean) passes 3 and true.
					args[i] = t == int.class ? Integer.valueOf(a) : t == long.class ? Long.valueOf(a)
							: t == boolean.class ? Boolean.valueOf(a) : t == double.class ? Double.valueOf(a) : a;
				}
				Object r = m.invoke(null, args);
				System.out.print(m.getReturnType() == void.class ? "" : "returned: " + r + "\n");
				return;
			}
		}
		throw new NoSuchMethodException(w[1] + "." + w[2] + " with " + (w.length - 3) + " arguments");
	}

	/** A class of the app's own sources (src/main/java), by simple or full name; nothing else is called. */
	private static Class<?> findClass(String name) throws Exception {
		Path src = Paths.get("src", "main", "java");
		// A dotted name must match the path relative to src, so a.b.C looks for a/b/C.java. A
		// simple name matches the file name anywhere, and the first one found by the walk is used.
		String file = name.contains(".") ? name.replace('.', File.separatorChar) + ".java" : name + ".java";
		try (Stream<Path> files = Files.walk(src)) {
			Path p = files.filter(f -> (name.contains(".") ? src.relativize(f) : f.getFileName()).toString().equals(file))
					.findFirst().orElseThrow(() -> new ClassNotFoundException(name + " is not one of the app's classes"));
			String rel = src.relativize(p).toString();
			// Drops the five characters of ".java" and turns separators back into dots, so only
			// top-level classes of a source file can be loaded.
			return Class.forName(rel.substring(0, rel.length() - 5).replace(File.separatorChar, '.'));
		}
	}

	/** Answers the pending permission request as the user would, then reports it to the activity. */
	private void permission(boolean grant) {
		// The deque iterates from the top, so the topmost activity with an unanswered request is
		// answered first.
		for (Act a : stack) {
			ShadowActivity.PermissionsRequest req = shadowOf(a.ctl.get()).getLastRequestedPermission();
			// add returns false for a request already answered, so the loop moves on to the
			// activity below.
			if (req != null && answered.add(req)) {
				int[] results = new int[req.requestedPermissions.length];
				Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
				if (grant) {
					// The grant is made at app level before the callback, so permission checks
					// inside the callback see it. A deny revokes nothing.
					shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
				}
				a.ctl.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
				return;
			}
		}
		System.out.println("no pending permission request");
	}

	/**
	 * The browser's part: the web view on screen reaches url (a link the user follows; by default the
	 * page it was told to load). Local pages are fetched, their redirects followed and their links shown.
	 */
	private void web(String url) throws Exception {
		WebView view = null;
		// Every window is searched, and the last WebView found wins.
		for (View root : roots()) {
			for (View v : collect(root, new ArrayList<>())) {
				view = v instanceof WebView ? (WebView) v : view;
			}
		}
		if (view == null) {
			throw new IllegalStateException("no web view");
		}
		// A view with no client gets a plain WebViewClient, which overrides no URL.
		WebViewClient client = shadowOf(view).getWebViewClient() != null ? shadowOf(view).getWebViewClient() : new WebViewClient();
		// followed means the user named a link. Otherwise the page the view was last told to load
		// is used.
		boolean followed = url != null;
		url = followed ? url : shadowOf(view).getLastLoadedUrl();
		// Follows at most ten hops, one per redirect.
		for (int hop = 0; url != null && hop < 10; hop++) {
			System.out.println("browser: " + url);
			Uri uri = Uri.parse(url);
			boolean redirect = hop > 0;
			// Only a followed link or a redirect is offered to the client, as a main-frame GET. If
			// the client takes the URL, browsing stops. The first load of the last-loaded page is
			// not offered, matching a direct load call.
			if ((followed || redirect) && client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
				public Uri getUrl() { return uri; }
				public boolean isForMainFrame() { return true; }
				public boolean isRedirect() { return redirect; }
				public boolean hasGesture() { return !redirect; }
				public String getMethod() { return "GET"; }
				public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
			})) {
				return;
			}
			client.onPageStarted(view, url, null);
			String next = null;
			// Only loopback URLs are fetched. Any other URL gets the started and finished
			// callbacks without any content.
			if (url.startsWith("http://127.0.0.1")) { // nothing else is reached
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setInstanceFollowRedirects(false);
				// For a 3xx response, Location is resolved against the current URL and becomes the
				// next hop. The redirecting page gets no onPageFinished.
				if (c.getResponseCode() / 100 == 3) {
					next = new URL(new URL(url), c.getHeaderField("Location")).toString();
				} else if (c.getResponseCode() == 200) {
					// For a 200 response, each href in the body is printed with &amp; turned back
					// into &.
					Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(c.getInputStream().readAllBytes(), "UTF-8"));
					while (links.find()) {
						System.out.println("page link (web <link> follows it): " + links.group(1).replace("&amp;", "&"));
					}
				}
				c.disconnect();
			}
			if (next == null) {
				client.onPageFinished(view, url);
			}
			url = next;
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
		Act a = new Act();
		a.intent = intent;
		a.requestCode = requestCode;
		// The activity class is taken from the intent's component.
		a.ctl = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		if (!stack.isEmpty()) {
			// The current top is paused before the new activity is set up. settle resumes it once
			// the new activity finishes.
			stack.peek().ctl.pause();
		}
		stack.push(a);
		a.ctl.setup();
	}

	/** Ends an activity; the windows it leaves open go with it, as Android removes a finished activity's windows. */
	private void destroy(Act a) {
		// Runs the full pause, stop, destroy lifecycle, then removes every root window owned by
		// that activity at once, such as dialogs left open.
		a.ctl.pause().stop().destroy();
		for (View r : roots()) {
			if (owner(r) == a.ctl.get()) {
				WindowManagerGlobal.getInstance().removeView(r, true);
			}
		}
	}

	/** Runs the main looper, launches started activities, ends finished ones (their result goes back), prints the screen. */
	private void settle() throws ClassNotFoundException {
		// Runs the posted main-thread work first, so finishes and starts requested by it are
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
		// At most 20 steps, so an activity that keeps starting others cannot hold the loop
		// forever.
		for (int guard = 0; guard < 20 && !stack.isEmpty(); guard++) {
			Act top = stack.peek();
			if (top.ctl.get().isFinishing()) {
				stack.pop();
				ShadowActivity done = shadowOf(top.ctl.get());
				System.out.println("activity finished: " + top.ctl.get().getClass().getName() + " result " + done.getResultCode());
				destroy(top);
				if (!stack.isEmpty()) {
					// A result is passed back only when the finished activity was started for one
					// (request code 0 or more). The activity below is resumed in either case.
					if (top.requestCode >= 0) {
						shadowOf(stack.peek().ctl.get()).receiveResult(top.intent, done.getResultCode(), done.getResultIntent());
					}
					stack.peek().ctl.resume();
				}
			} else {
				// Started intents are taken one per step from the top activity.
				ShadowActivity.IntentForResult next = shadowOf(top.ctl.get()).getNextStartedActivityForResult();
				if (next == null) {
					break;
				} else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
					System.out.println("permission request: " + Arrays.toString(next.intent.getStringArrayExtra(
							PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (grant or deny)");
					continue;
				}
				Bundle extras = next.intent.getExtras();
				System.out.println("activity started: " + next.intent + (extras == null || extras.isEmpty() ? "" : " " + extras));
				// Only intents aimed at this app's own package are launched. Others, such as an
				// external browser, are only printed.
				if (next.intent.getComponent() != null
						&& next.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					launch(next.intent, next.requestCode);
				}
			}
			// Lets a newly launched activity run its posted work before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		print();
	}

	private void print() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			// The toast's text is read from the private text field of its shadow.
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		for (; messages < UnityPlayer.MESSAGES.size(); messages++) {
			System.out.println("unity: " + UnityPlayer.MESSAGES.get(messages));
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			StringBuilder b = new StringBuilder("dialog: \"" + shadowOf(alert).getTitle() + "\" " + shadowOf(alert).getMessage());
			String[] names = {"", "positive", "negative", "neutral"};
			// Maps i from 1 to 3 to getButton(-1..-3), matching names[i]. Buttons that are not
			// visible are left out.
			for (int i = 1; i <= 3; i++) { // BUTTON_POSITIVE = -1, NEGATIVE = -2, NEUTRAL = -3
				View button = alert.getButton(-i);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					b.append(" [").append(names[i]).append(": ").append(((TextView) button).getText()).append(']');
				}
			}
			System.out.println(b);
		}
		View top = top();
		if (stack.isEmpty() || top == null) {
			System.out.println("no activity left (restart or quit)");
			return;
		}
		Activity act = stack.peek().ctl.get();
		// "over" means the top window is not the activity's own decor view, for example a dialog.
		System.out.println("window: " + (top == act.getWindow().getDecorView() ? "" : "over ") + act.getClass().getSimpleName());
		for (View v : collect(top, new ArrayList<>())) {
			String id = idName(v);
			// A view is listed if it has an id from the app's package, or has no id and non-empty
			// text. Views with framework ids, such as the alert buttons, are left out even when
			// they have text.
			boolean mine = id != null && v.getResources().getResourcePackageName(v.getId()).equals(act.getPackageName());
			CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
			if (v.isShown() && (mine || (id == null && text != null && text.length() > 0))) {
				System.out.println("  " + (id != null ? id : "-") + " " + v.getClass().getSimpleName()
						+ (text != null ? " \"" + text + "\"" : "")
						+ (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "")
						+ (v.isEnabled() ? "" : " (disabled)"));
			}
		}
	}

	/** The n-th (from 1) shown view of the top window with that id name, or else that text or hint. */
	private View find(String idName, int n) {
		for (View v : collect(top(), new ArrayList<>())) {
			// A view matches by id entry name, by its text or by its hint.
			boolean text = v instanceof TextView && (idName.equals(((TextView) v).getText().toString())
					|| idName.equals(String.valueOf(((TextView) v).getHint())));
			// Because of short-circuiting, n counts down only for matches that are shown, in
			// depth-first order. So "tap OK 2" returns the second shown match.
			if ((idName.equals(idName(v)) || text) && v.isShown() && --n == 0) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + idName + " shown on the top window");
	}

	private static String idName(View v) {
		try {
			// A view with no id, or id 0, has no name. Ids that are not in the resources make
			// getResourceEntryName throw, which is caught and also returns null.
			return v.getId() == View.NO_ID || v.getId() == 0 ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	private static List<View> collect(View v, List<View> out) {
		// Pre-order walk: each parent comes before its children, and children keep their index
		// order.
		out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	private static List<View> roots() {
		// Copies WindowManagerGlobal's private view list in the order windows were added. Because
		// it is a copy, removing windows while iterating, as destroy does, does not disturb the
		// loop.
		return new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
	}

	/** The activity a window belongs to, or null. */
	private Activity owner(View root) {
		Context c = root.getContext();
		// Unwraps wrapper contexts until it reaches an Activity or a context that is not a
		// wrapper.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		for (Act a : stack) {
			// A stacked activity's decor view maps to that activity even when its context did not
			// unwrap to it. Any other root keeps the unwrapped context.
			c = a.ctl.get().getWindow().getDecorView() == root ? a.ctl.get() : c;
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The top window: windows of the top activity over those below; within one, its dialogs over it, popups over dialogs. */
	private View top() {
		List<Activity> acts = new ArrayList<>();
		// acts runs from bottom to top, so a higher index means an activity nearer the top.
		stack.descendingIterator().forEachRemaining(a -> acts.add(a.ctl.get()));
		List<View> roots = roots();
		View best = null;
		long bestRank = -1;
		for (int i = 0; i < roots.size(); i++) {
			View r = roots.get(i);
			int owner = acts.indexOf(owner(r));
			// Layout params that are not window params count as type 2.
			int type = r.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) r.getLayoutParams()).type : 2;
			// The rank packs the owner's stack index into bits 40 and up, the window type (capped
			// to 20 bits) into bits 20 to 39, and the window's list index into the low bits. A
			// window whose owner is not stacked ranks above every activity. For example, with two
			// activities, a dialog of the top one (owner 1, type 2, index 3) ranks
			// (1<<40)|(2<<20)|3, above every window of owner 0. Between equal owner and type, the
			// later-added window wins.
			long rank = ((long) (owner < 0 ? acts.size() : owner) << 40) | ((long) Math.min(type, 0xFFFFF) << 20) | i;
			// Windows that are not visible are skipped, so top is null when none are visible.
			if (r.getVisibility() == View.VISIBLE && rank > bestRank) {
				best = r;
				bestRank = rank;
			}
		}
		return best;
	}
}
