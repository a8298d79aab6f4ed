/*
 * Drives NetWorkHelp.netPost against an HttpServer on loopback whose handler picks the reply by
 * request path: gzip-encoded, refused, without charset, HTML, status 500, held, or unreachable
 * once the server is stopped. The test class is itself the callback target. Each ui* method
 * appends its name to calls and keeps the message, and post waits for "finish" before the test
 * asserts. JUnit makes a new instance per test, so calls, last and the held latch start fresh each
 * time.
 */
package com.tordalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tordalia.app.base.NetWorkHelp;
import com.tordalia.app.base.NetWorkHelpInterf;
import com.tordalia.app.bean.SigninBean;
import com.tordalia.app.net.OFNetMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

/**
 * How a reply reaches a screen: NetWorkHelp and its request threads against a loopback server that
 * answers each path with one kind of reply.
 */
@RunWith(RobolectricTestRunner.class)
public class NetReplyTest implements NetWorkHelpInterf {

	private HttpServer server;
	private String base;
	/**
	 * Callback names in arrival order, e.g. [success, finish]; a test that posts twice clears it
	 * between posts.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Message from the last success, error or failure callback. uiFinish leaves it alone, so it
	 * stays null when no outcome is delivered.
	 */
	private OFNetMessage last;
	private NetWorkHelp net;
	/**
	 * Holds the /held reply until a test counts it down. Once released, later /held requests no
	 * longer wait.
	 */
	private final CountDownLatch held = new CountDownLatch(1);

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which base then reads back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			try {
				// The reply to /held waits until the test lets it go.
				if (path.equals("/held")) {
					held.await();
				}
			} catch (InterruptedException e) {
				// The handler may only throw IOException, so an interrupted wait is wrapped in
				// one.
				throw new IOException(e);
			}
			// /html answers with HTML that is not JSON. Every other path gets the same JSON
			// envelope, with result 1 for /refused and 0 otherwise, so /refused differs from a
			// success only in that field.
			byte[] body = path.equals("/html") ? "<html>维护中</html>".getBytes(StandardCharsets.UTF_8)
					: "{\"result\":RESULT,\"resultNote\":\"密码错误\",\"detail\":{\"userId\":\"7\"}}"
							.replace("RESULT", path.equals("/refused") ? "1" : "0").getBytes(StandardCharsets.UTF_8);
			// Only /plain omits the charset, which replyWithoutCharsetIsReadAsUtf8 uses to check
			// that the UTF-8 note still decodes.
			exchange.getResponseHeaders().add("Content-Type", path.equals("/plain") ? "application/json" : "application/json; charset=UTF-8");
			// The JSON is compressed and flagged with Content-Encoding, so the success test passes
			// only if the client inflates the body before parsing.
			if (path.equals("/gzip")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
					gzip.write(body);
				}
				body = out.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			// The length must be that of the final, possibly compressed body. /broken still sends
			// the JSON, but with status 500.
			exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		net = new NetWorkHelp(RuntimeEnvironment.getApplication(), this);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Always posts under the thread name "signin" with SigninBean as the target type, and returns
	 * only once uiFinish has run.
	 */
	private void post(String url) {
		net.netPost("signin", url, "{\"cmd\":\"signin\"}", SigninBean.class);
		AppTestCase.await("the reply", () -> calls.contains("finish"));
	}

	@Test
	public void successFillsTheBeanAndTheEnvelope() {
		post(base + "/gzip");
		assertEquals("[success, finish]", calls.toString());
		assertEquals("signin", last.threadName);
		assertEquals("7", ((SigninBean) last.responsebean).detail.userId);
		// rjson.detail carries the same detail as the bean, read as JSON.
		assertEquals("7", last.rjson.detail.optString("userId"));
	}

	@Test
	public void refusalStillParsesTheBeanForItsNote() {
		post(base + "/refused");
		// A result of 1 counts as an error, not a failure, and the bean is still filled so that
		// resultNote can be shown.
		assertEquals("[error, finish]", calls.toString());
		assertEquals("密码错误", last.responsebean.resultNote);
	}

	@Test
	public void replyWithoutCharsetIsReadAsUtf8() {
		post(base + "/plain");
		assertEquals("密码错误", last.responsebean.resultNote);
	}

	@Test
	public void unreadableRepliesAndTransportFailuresAreFailures() throws IOException {
		post(base + "/html");
		assertEquals("[failure, finish]", calls.toString());
		// The error text doubles as the assertion message, so a failing run shows it.
		assertTrue(last.errors, last.errors.length() > 0);

		calls.clear();
		post(base + "/broken");
		assertEquals("[failure, finish]", calls.toString());
		// For status 500 and for a refused connection, errors is expected to be the exception's
		// simple class name.
		assertEquals("ClientProtocolException", last.errors);

		calls.clear();
		// Stopping the server first makes the next connection refused.
		server.stop(0);
		post(base + "/gone");
		assertEquals("[failure, finish]", calls.toString());
		assertEquals("ConnectException", last.errors);
	}

	@Test
	public void cancelledRequestDeliversNothing() {
		// The server holds this reply, so the cancel below always comes before any reply exists.
		net.netPost("signin", base + "/held", "{}", SigninBean.class);
		net.cancelwhichNet("signin");
		held.countDown();
		// Lets the request threads end before checking that no callback arrived, not even finish.
		AppTestCase.awaitRequests();
		assertTrue(calls.toString(), calls.isEmpty());
		assertNull(last);
	}

	/** A screen going away cancels its requests, those started through the flag form too. */
	@Test
	public void destroyCancelsEveryRequest() {
		// The flag form takes an extra first argument and a trailing null. onDestroy is expected
		// to cancel it just like the short form.
		net.netPost("1", "signin", base + "/held", "{}", SigninBean.class, null);
		net.onDestroy();
		held.countDown();
		AppTestCase.awaitRequests();
		assertTrue(calls.toString(), calls.isEmpty());
	}

	/** Requests keep ending while a screen cancels: a thread gone between count and enumeration is skipped. */
	@Test
	public void cancellingWhileRequestsEnd() {
		// Forty rounds of twenty requests each. After each round, for 100 ms, it cancels by a name
		// no request uses and then cancels all, so the cancels overlap requests that finish
		// meanwhile. The test passes if none of this throws.
		for (int round = 0; round < 40; round++) {
			for (int i = 0; i < 20; i++) {
				net.netPost("signin", base + "/gzip", "{}", SigninBean.class);
			}
			long end = System.currentTimeMillis() + 100;
			while (System.currentTimeMillis() < end) {
				net.cancelwhichNet("other");
				net.cancelAllNet();
			}
		}
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		calls.add("success");
		last = msg;
	}

	@Override
	public void uiError(OFNetMessage msg) {
		calls.add("error");
		last = msg;
	}

	@Override
	public void uiFailure(OFNetMessage msg) {
		calls.add("failure");
		last = msg;
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		calls.add("finish");
	}

	@Override
	public void InterruptNet(String threadName) {
	}
}
