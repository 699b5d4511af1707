/*
 * Runs the request helpers under Robolectric against an AccessServer on a free local port. Each
 * helper must produce a request the server accepts. The server echoes "ok" plus the decoded signed
 * part: udid from ANDROID_ID for non-web calls only, then a numeric timestamp, then the caller's
 * parameters in insertion order.
 */
package com.velritix.accessafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accessservice.AccessServer;

@RunWith(RobolectricTestRunner.class)
public class AccessafeTest {

	/**
	 * The decoded form of parameters(), compared literally. Its '+', '&', spaces and non-ASCII
	 * characters only survive the round trip if the helpers encode them.
	 */
	private static final String PARAMS = "name=张三&city=Berlin + Bonn & Köln";

	private Context context;
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Fixes the device id so the expected udid field is always test-udid.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "test-udid");
		// Port 0 lets the system pick a free port; the URL is then built from the port actually
		// bound.
		server = AccessServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/access";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static LinkedHashMap<String, String> parameters() {
		// LinkedHashMap keeps insertion order, and both PARAMS and the expected key lists depend
		// on name coming before city.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("name", "张三");
		parameters.put("city", "Berlin + Bonn & Köln");
		return parameters;
	}

	private static void assertOk(String prefix, String suffix, String answer) {
		// The prefix is used as regex text, while the suffix is quoted because it contains '+'.
		// Example of a match: "ok udid=test-udid&timestamp=17&name=张三&city=Berlin + Bonn & Köln".
		assertTrue(answer, answer.matches("ok " + prefix + "timestamp=\\d+" + Pattern.quote(suffix)));
	}

	@Test
	public void sendReqIsSignedWithRsa() {
		// PSOT is spelled as the enum constant defines it.
		assertOk("udid=test-udid&", "&" + PARAMS, App.sendReq(context, App.ReqType.PSOT, url, parameters(), 3000));
	}

	@Test
	public void sendWebReqIsSignedWithoutUdid() {
		assertOk("", "&" + PARAMS, App.sendWebReq(url, parameters(), 3000));
		assertOk("", "&" + PARAMS, WebAPP.sendWebReq(url, parameters(), 3000));
	}

	@Test
	public void sendReqDESIsSignedWithDes3() {
		assertOk("udid=test-udid&", "&" + PARAMS, App.sendReqDES(context, App.ReqType.GET, url, parameters()));
	}

	/** The map as a form body: its entries URL-encoded as k=v, joined with &, sign last. */
	private static void assertAccepted(LinkedHashMap<String, String> map, String... keys) {
		// The keys must match exactly and in this order, with sign last.
		assertEquals(Arrays.asList(keys), new ArrayList<String>(map.keySet()));
		String body = map.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey()) + "=" + URLEncoder.encode(e.getValue()))
				.collect(Collectors.joining("&"));
		// Calls answer directly, without HTTP, so only the signature check is tested.
		assertTrue(AccessServer.answer(body).startsWith("ok udid=test-udid&timestamp="));
	}

	@Test
	public void getParametersIsSignedWithRsa() throws Exception {
		assertAccepted(new CreateParameters().getParameters(context, parameters()),
				"udid", "timestamp", "name", "city", "sign");
	}

	@Test
	public void getParametersDESIsSignedWithDes3() throws Exception {
		assertAccepted(new CreateParameters().getParametersDES(context, parameters()),
				"udid", "timestamp", "name", "city", "sign");
	}

	@Test
	public void nullParametersAreSignedAsNone() throws Exception {
		// Null parameters must be signed as if there were none: nothing follows the timestamp.
		assertOk("udid=test-udid&", "", App.sendReq(context, App.ReqType.PSOT, url, null, 3000));
		assertOk("", "", App.sendWebReq(url, null, 3000));
		assertOk("", "", WebAPP.sendWebReq(url, null, 3000));
		assertOk("udid=test-udid&", "", App.sendReqDES(context, App.ReqType.PSOT, url, null));
		assertAccepted(new CreateParameters().getParameters(context, null), "udid", "timestamp", "sign");
		assertAccepted(new CreateParameters().getParametersDES(context, null), "udid", "timestamp", "sign");
	}

	@Test
	public void serviceThatDoesNotAnswerGivesNull() throws Exception {
		int port;
		// Binding and then closing the socket gives a port with no listener, so the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String closed = "http://127.0.0.1:" + port + "/access";
		// Each helper is expected to swallow the connection failure and return null.
		assertNull(App.sendReq(context, App.ReqType.PSOT, closed, parameters(), 3000));
		assertNull(App.sendWebReq(closed, parameters(), 3000));
		assertNull(WebAPP.sendWebReq(closed, parameters(), 3000));
		assertNull(App.sendReqDES(context, App.ReqType.PSOT, closed, parameters()));
	}
}
