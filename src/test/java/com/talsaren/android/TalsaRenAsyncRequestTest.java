/*
 * Checks TalsaRen.asyncRequest in its plain and ticket forms against a GameServer route that
 * answers with whatever result code the request asks for. request() turns key/value pairs into a
 * Bundle, posts it, and waits on a one-slot queue for whichever listener callback fires. It
 * returns code, message and data, or just the exception's name. TalsaRenAdstrack.LemonRsaORNot
 * selects the form, and because it is static, plainAgain() sets it back to 0 after every test.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.talsaren.android.ad.TalsaRenAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

/** TalsaRen.asyncRequest, plain and ticket form, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalsaRenAsyncRequestTest {
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		base = GameServer.start();
		// test route: answers code "want" and echoes the unwrapped params as data when "echo" is sent
		GameServer.route("/test-core/", (path, raw) -> {
			Map<String, String> p = GameServer.sdkParams(raw);
			// Every request must send want, or parseInt throws inside the route. The code also
			// shapes the message: want 7 answers code 7 with message m7.
			int code = Integer.parseInt(p.get("want"));
			String reply = GameServer.sdkReply(raw, code, "m" + code,
					p.containsKey("echo") ? new JSONObject(p).toString() : "");
			// Putting 0 right after the opening quote of ticket_sign changes the sign so it cannot
			// match, and the ticket form must answer that with -1 and no data.
			return path.endsWith("/badsign") ? reply.replace("\"ticket_sign\":\"", "\"ticket_sign\":\"0") : reply;
		});
	}

	@After
	public void plainAgain() {
		TalsaRenAdstrack.LemonRsaORNot = 0;
	}

	/** code, message, data, or the exception's class name as code text. */
	private static String[] request(String path, String... kv) throws Exception {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		// One slot is enough for the single answer a request gives; a second callback for the same
		// request would make add() throw.
		final BlockingQueue<String[]> out = new ArrayBlockingQueue<>(1);
		TalsaRen.asyncRequest(base + path, b, "POST", new TalsaRen.IRequestListener() {
			public void onComplete(int code, String message, String data) {
				out.add(new String[] { String.valueOf(code), message, data });
			}

			public void onIOException(IOException ex) {
				out.add(new String[] { "IOException" });
			}

			public void onFileNotFoundException(FileNotFoundException ex) {
				out.add(new String[] { "FileNotFoundException" });
			}

			public void onMalformedURLException(MalformedURLException ex) {
				out.add(new String[] { "MalformedURLException" });
			}
		});
		// If no callback arrives within five seconds, poll gives null, which fails on "no answer"
		// instead of hanging the test.
		String[] r = out.poll(5, TimeUnit.SECONDS);
		assertTrue("no answer", r != null);
		return r;
	}

	@Test
	public void plainFormPassesCodeMessageDataAndMissingPathIsFileNotFound() throws Exception {
		TalsaRenAdstrack.LemonRsaORNot = 0;
		String[] r = request("/test-core/echo", "want", "0", "echo", "1", "password", "pw 1");
		assertEquals("0", r[0]);
		assertEquals("m0", r[1]);
		assertEquals("pw 1", new JSONObject(r[2]).getString("password"));
		r = request("/test-core/echo", "want", "7");
		assertEquals("7", r[0]);
		assertEquals("", r[2]);
		assertEquals("FileNotFoundException", request("/no-such-route", "want", "0")[0]);
	}

	@Test
	public void ticketFormCarriesUidAndEncryptedPasswordAndChecksTheSign() throws Exception {
		TalsaRenAdstrack.LemonRsaORNot = 1;
		String[] r = request("/test-core/echo", "want", "0", "echo", "1", "uid", "42", "password", "secret");
		assertEquals("0", r[0]);
		JSONObject seen = new JSONObject(r[2]);
		assertEquals("42", seen.getString("uid"));
		assertEquals("secret", seen.getString("password"));
		// the password went over the wire RSA-encrypted, inside the ticket
		String last;
		synchronized (GameServer.RECEIVED) {
			// The filter keeps only requests to the echo path, and reduce((a, b) -> b) picks the
			// last of them, which is the request just made.
			last = GameServer.RECEIVED.stream().filter(q -> q.startsWith("/test-core/echo ")).reduce((a, b) -> b).get();
		}
		assertTrue(last, last.contains("ticket=") && !last.contains("secret"));
		// no data: "" ; code 130 passes the raw signed sdata on
		assertEquals("", request("/test-core/echo", "want", "3")[2]);
		assertEquals("{\"data\":[]}", request("/test-core/echo", "want", "130")[2]);
		// a sign that does not match: -1 and no data
		r = request("/test-core/badsign", "want", "0", "echo", "1");
		assertEquals("-1", r[0]);
		assertEquals("", r[2]);
	}
}
