/*
 * Tests Internet.request against the JVM-wide http proxy settings. A refused connection gives an
 * empty string. A server action is posted as a UTF-8 form to Internet.server plus the action,
 * through a local server acting as proxy. The proxy properties in force before each test are put
 * back afterwards.
 */
package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class InternetTest {

	/**
	 * Holds the proxy properties as they were when the instance was built, so restoreProxy can put
	 * them back.
	 */
	private final String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");

	/**
	 * Runs after every test, because both tests point the http proxy at a local port.
	 */
	@After
	public void restoreProxy() {
		set("http.proxyHost", host);
		set("http.proxyPort", port);
	}

	@Test
	public void failureGivesEmptyString() throws Exception {
		// Port 0 binds a free port; closing the socket leaves nothing listening on it, so
		// connecting there is refused.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		proxy(closed);
		// Both call forms give an empty string on failure: a server action with a form, and a full
		// URL with no form.
		assertEquals("", Internet.request("getApp", new ArrayList<NameValuePair>()));
		assertEquals("", Internet.request("http://search.example/search.json?q=x", null));
	}

	@Test
	public void postsFormToServerActionThroughTheProxy() throws Exception {
		final String[] got = new String[2];
		// Port 0 lets the system choose a free port, and the server takes every request as the
		// proxy.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// Through a proxy the request line carries the full URL, so the URI seen here is
				// the server base plus the action.
				got[0] = x.getRequestURI().toString();
				InputStream in = x.getRequestBody();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// Reads the whole body byte by byte until read returns -1 at its end.
				for (int c; (c = in.read()) >= 0;)
					b.write(c);
				got[1] = b.toString("UTF-8");
				byte[] answer = "{\"app\":[]}".getBytes("UTF-8");
				// The length is the byte count of the answer, sent before the body.
				x.sendResponseHeaders(200, answer.length);
				x.getResponseBody().write(answer);
				x.close();
			}
		});
		server.start();
		try {
			proxy(server.getAddress().getPort());
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("appid", "1538"));
			p.add(new BasicNameValuePair("user", "a b&é"));
			assertEquals("{\"app\":[]}", Internet.request("getApp", p));
			// The action name is appended to Internet.server to form the address.
			assertEquals(Internet.server + "getApp", got[0]);
			// The form is URL-encoded as UTF-8: space becomes +, & becomes %26, and é becomes the
			// two bytes %C3%A9.
			assertEquals("appid=1538&user=a+b%26%C3%A9", got[1]);
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running.
			server.stop(0);
		}
	}

	private static void proxy(int port) {
		// Both properties are JVM-wide, so every later http connection in the JVM uses this proxy
		// until they are restored.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static void set(String key, String value) {
		// A null saved value means the property was unset, so it is cleared; System.setProperty
		// throws on a null value.
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
