/*
 * Checks HttpTask against a loopback JDK HttpServer that is created fresh for each test, and
 * verifies which end callback a download reaches and what counts it leaves on the task. The server
 * holds /slow until the gate latch opens or five seconds pass, then answers 404. Every other path
 * gets 6000 zero bytes, sent with a fixed length or, for /chunked, chunked. run() drives a Task
 * whose veto names one step to refuse. A poll counter fakes cancellation from a chosen check
 * onward. The last test goes through GBHttpFileDownloadManager and reads its status broadcasts
 * instead.
 */
package com.oblaren.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.oblaren.gdm.GBHFDM.GBHttpFileDownloadManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
	/**
	 * Counts only requests that are not /slow, so a test can tell how many downloads reached the
	 * body-sending path.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * slowSeen opens once the /slow handler has started. gate holds that handler back until the
	 * test or tearDown releases it.
	 */
	private final CountDownLatch slowSeen = new CountDownLatch(1), gate = new CountDownLatch(1);
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	/** A task as gdm's DownloadTask is one: it may veto at a step ("response", "length", "data"). */
	static class Task extends DownloadTask {
		final String veto;
		String end = "";

		Task(String url, String veto) {
			super(new RequestConfig(url, false, 5000), null);
			this.veto = veto;
		}

		protected boolean onResponse(Object tag, HttpResponseInfo r) { return !veto.equals("response"); }
		protected boolean onContentLength(Object tag, long n) { return !veto.equals("length"); }
		protected boolean onData(Object tag, byte[] b, long n) { return !veto.equals("data"); }
		protected void onSuccess(Object tag) { end += "success"; }
		protected void onCancel(Object tag) { end += "cancel"; }
		protected void onFailure(Object tag) { end += "failure"; }
		protected void onRejected(Object tag) { end += "rejected"; }
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			try {
				if (path.equals("/slow")) {
					slowSeen.countDown();
					gate.await(5, TimeUnit.SECONDS);
					// A length of -1 sends headers with no body.
					ex.sendResponseHeaders(404, -1);
					return;
				}
				requests.incrementAndGet();
				// A length of 0 makes the JDK server send chunked encoding, so the client gets no
				// Content-Length. 6000 matches the bytes written next.
				ex.sendResponseHeaders(200, path.equals("/chunked") ? 0 : 6000);
				ex.getResponseBody().write(new byte[6000]);
			} catch (Exception e) {
				// the client went away
			} finally {
				ex.close();
			}
		});
		// A cached pool lets the blocked /slow handler wait without holding up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Releases a /slow handler that may still be waiting, so it does not stay parked for up to
		// five seconds after the test.
		gate.countDown();
		server.stop(0);
	}

	/** Runs the task as WorkerThread does; the check says cancelled from its poll-th call on (0: never). */
	private String run(Task t, int poll) {
		// A one-element array lets the lambda count calls. With poll 3, calls 1 and 2 answer false
		// and every later call answers true. With poll 0, the check short-circuits to false.
		int[] polls = { 0 };
		boolean ok = new HttpTask(t.getConfig()).run(app, t.getTag(), t.getCallbacks(),
				() -> poll > 0 && ++polls[0] >= poll);
		// HttpTask's boolean must be true exactly when the only end callback was onSuccess.
		assertEquals(t.end.equals("success"), ok);
		return t.end;
	}

	@Test
	public void callbackVetoEndsRejectedWithCountsSoFar() {
		Task response = new Task(base + "/fixed", "response");
		assertEquals("rejected", run(response, 0));
		// The veto comes at the response, before any length is read, so the length stays 0.
		assertEquals(0, response.getContentLength());
		Task length = new Task(base + "/fixed", "length");
		assertEquals("rejected", run(length, 0));
		assertEquals(6000, length.getContentLength()); // stored before the veto
		assertEquals(0, length.getBytesReceived());
		Task data = new Task(base + "/fixed", "data");
		assertEquals("rejected", run(data, 0));
		long got = data.getBytesReceived(); // the vetoed chunk counts
		// The upper bound of 4096 shows that only one read's worth was counted, not the whole
		// 6000-byte body.
		assertTrue(got > 0 && got <= 4096);
		assertFalse(data.isSuccessful());
	}

	@Test
	public void cancelAtEachStep() {
		// polls: before the request, after it, after the entity, after the stream, before each read
		for (int poll = 1; poll <= 6; poll++) {
			Task t = new Task(base + "/fixed", "");
			int before = requests.get();
			assertEquals("cancel", run(t, poll));
			// Worked through: poll 1 cancels before any request. Polls 2 to 6 come after one
			// request. The 6000 length is known from poll 4 on. Bytes are counted only at poll 6,
			// because the check before the first read is poll 5 and the second read's check is
			// poll 6.
			assertEquals(poll > 1 ? 1 : 0, requests.get() - before);
			assertEquals(poll > 3 ? 6000 : 0, t.getContentLength());
			assertEquals(poll > 5, t.getBytesReceived() > 0);
			assertFalse(t.isSuccessful());
		}
	}

	@Test
	public void unknownLengthIsReadButNotSuccessfulAndRefusedConnectionFails() throws Exception {
		Task t = new Task(base + "/chunked", "");
		assertEquals("success", run(t, 0));
		// -1 marks an unknown length. All 6000 bytes are still read and onSuccess runs, yet
		// isSuccessful stays false.
		assertEquals(-1, t.getContentLength());
		assertEquals(6000, t.getBytesReceived());
		assertFalse(t.isSuccessful());
		// Binding and then closing a socket leaves a loopback port with no listener, so the
		// connection is refused and the task ends in onFailure.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertEquals("failure", run(new Task("http://127.0.0.1:" + closed.getLocalPort() + "/", ""), 0));
	}

	private boolean await(Callable<Boolean> done) throws Exception {
		// Checks every 10 ms for up to 10 seconds, idling the main looper first so that queued
		// broadcasts reach receivers before the check.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
		}
		return false;
	}

	@Test
	public void managerTaskNeedsAFreeWorkerAndRejectsUnknownLength() throws Exception {
		String chunked = base + "/chunked", slow = base + "/slow";
		List<String> seen = new ArrayList<>(); // "stage lastError" of the chunked task
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Keeps only statuses whose url extra is the chunked URL, as "stage lastError". A
				// missing extra reads as 0.
				if (chunked.equals(i.getStringExtra("url"))) seen.add(i.getIntExtra("stage", 0) + " " + i.getIntExtra("lastError", 0));
			}
		}, new IntentFilter("com.oblaren.gdm.GBHttpFileDownloadTask.action.status"));
		GBHttpFileDownloadManager m = new GBHttpFileDownloadManager(app, 1);
		assertEquals(0, m.addTask("k", new RequestConfig(chunked, false, 5000), "tmp", app.getFilesDir() + "/a", false, "A"));
		assertEquals(0, m.addTask("k", new RequestConfig(slow, false, 5000), "tmp", app.getFilesDir() + "/b", false, "B"));
		assertEquals(-3, m.startTask(chunked)); // no worker started
		assertEquals(-5, m.checkTaskIdle(chunked));
		m.startWorkers();
		// startTask is retried, because right after startWorkers the worker may not yet be waiting
		// for work.
		assertTrue(await(() -> m.startTask(chunked) == 0));
		// Since the chunked body has no length, both statuses expected for it carry lastError -6.
		assertTrue(await(() -> seen.contains("61441 -6"))); // task ended and idle again
		assertTrue(seen.contains("48 -6"));
		assertTrue(await(() -> m.startTask(slow) == 0));
		// Waiting until /slow arrives makes sure the single worker is busy inside that request
		// before chunked is started again.
		assertTrue(slowSeen.await(5, TimeUnit.SECONDS));
		assertEquals(-3, m.startTask(chunked)); // the only worker is busy
		// The first chunked download is the one counted request. /slow is never counted, and the
		// refused restart never connects.
		assertEquals(1, requests.get());
	}
}
