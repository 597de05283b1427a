/*
 * Runs DownloadHelper from start to finish inside Robolectric. A loopback server sends a patterned
 * 6000-byte body as 3000 bytes, a flush and the rest. For /slow, the rest waits on gate, which
 * keeps a transfer in progress while the notification is checked. The shadow environment supplies
 * mounted external storage with registered free space. startDownloadParts brings up the download
 * manager and notifier by starting the GBIme service. Tests follow the task through status
 * broadcasts recorded in seen, inflate the notification's RemoteViews to read its texts, and click
 * its action button to cancel or retry.
 */
package com.oblaren.download.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblaren.gbime.alph.GBIme;
import com.oblaren.gdm.GBHFDM.DownloadManagerHolder;
import com.oblaren.resources.ResourceStrings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
	/**
	 * Refilled in setUp with i * 31 truncated to a byte, so a lost or shifted byte changes the
	 * file compared against BODY.
	 */
	private static final byte[] BODY = new byte[6000];
	private final AtomicInteger requests = new AtomicInteger();
	private final List<Integer> seen = new ArrayList<>(); // stages, -1 for a query answer
	private final CountDownLatch gate = new CountDownLatch(1); // holds back the second half of /slow
	private HttpServer server;
	private String base;
	private Application app;
	private File sd;

	/** The download parts set up by the IME's start. */
	static void startDownloadParts(Context context) throws Exception {
		// Clears both static instance fields, so starting the service builds fresh singletons
		// bound to this test's application.
		for (Field f : new Field[] { DownloadManagerHolder.class.getDeclaredField("instance"),
				DownloadNotifier.class.getDeclaredField("instance") }) {
			f.setAccessible(true); // singletons of an earlier test
			f.set(null, null);
		}
		Robolectric.setupService(GBIme.class);
		Thread.sleep(300); // workers reach the queue
	}

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.incrementAndGet();
			try {
				// /missing answers with an error page of the same size
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, BODY.length);
				OutputStream out = ex.getResponseBody();
				out.write(BODY, 0, 3000);
				out.flush();
				// The wait is capped at nine seconds, which stays below the client's ten-second
				// read timeout mentioned in the cancel test.
				if (ex.getRequestURI().getPath().equals("/slow")) gate.await(9, TimeUnit.SECONDS);
				out.write(BODY, 3000, BODY.length - 3000);
			} catch (Exception e) {
				// the client went away
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		// Gives the storage directory free blocks, so a free-space check before the download has
		// room to pass.
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		startDownloadParts(app);
		IntentFilter filter = new IntentFilter("com.oblaren.gdm.GBHttpFileDownloadTask.action.status");
		filter.addAction("com.oblaren.gbime.keybroad.download.result");
		app.registerReceiver(new BroadcastReceiver() { // after the notifier's, so it sees them later
			@Override
			public void onReceive(Context c, Intent i) {
				seen.add(i.getIntExtra("stage", -1));
			}
		}, filter);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String text(String name) {
		return ResourceStrings.getStringByName(app, name);
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private boolean await(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms for up to 30 seconds, idling the main looper each time so that
		// broadcasts and posted notification updates are applied.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
		}
		return false;
	}

	/** The notification of the first download, as the status bar would show it. */
	private View shown() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null means no notification with id 0 was posted. Otherwise, contentView is applied into
		// a throwaway FrameLayout so that its widgets can be read and clicked.
		android.app.Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
	}

	private String state() {
		View v = shown();
		return v == null ? null : ((TextView) v.findViewById(id("download_state"))).getText().toString();
	}

	/** Waits until the notifier has seen the download task reach the stage. */
	private boolean reached(int stage) throws Exception {
		return await(() -> seen.contains(stage));
	}

	private boolean answered(String url) {
		// Only entries added after this point are searched, and a -1 there is a broadcast without
		// a stage, the manager's answer to the request.
		int before = seen.size();
		app.sendBroadcast(new Intent("com.oblaren.gbime.keybroad.download.request").putExtra("DownloadUrl", url));
		// Idling delivers the request and any answer before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return seen.subList(before, seen.size()).contains(-1);
	}

	@Test
	public void downloadEndsFinishedAndStartsInstaller() throws Exception {
		// The same file name is stored here that the download saves. After finishing, the test
		// expects an install intent for that file.
		Settings.System.putString(app.getContentResolver(), "OblaRenIME_Main_Package_File_Name", "ime.apk");
		assertTrue(DownloadHelper.startDownload(app, null, "IME", base + "/file", "ime.apk"));
		assertEquals(text("downloadutils_toast_download_begin"), ShadowToast.getTextOfLatestToast());
		// Once stage 32 is seen, the notification must show the finished text.
		assertTrue(reached(32));
		assertEquals(text("downloadutils_notification_state_finished"), state());
		File target = new File(sd, "OblarenKeyboardDownload/ime.apk");
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The temporary directory is emptied after the end broadcast, so it is polled rather than
		// checked once.
		assertTrue(await(() -> new File(sd, ".OblarenKeyboardDownloadTemp").list().length == 0));
	}

	@Test
	public void cancelAndRestartFromNotification() throws Exception {
		String url = base + "/slow";
		// view classes warmed up, so that the steps below fit in the client's 10 s read timeout
		View.inflate(app, app.getResources().getIdentifier("download_notification", "layout", app.getPackageName()), null);
		// Before the download starts, no answer comes for the URL. Once stage 20 is reached, one
		// does.
		assertFalse(answered(url));
		assertTrue(DownloadHelper.startDownload(app, null, "IME", url, "slow.apk"));
		assertTrue(reached(20));
		assertEquals(text("downloadutils_notification_state_transfering"), state());
		assertTrue(answered(url));
		// The click comes while /slow is still holding back its second half.
		shown().findViewById(id("download_action")).performClick(); // Cancel
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text("downloadutils_notification_state_cancelling"), state());
		// Releasing the rest of the body lets the waiting transfer reach its next step and end at
		// stage 48.
		gate.countDown();
		assertTrue(reached(48));
		assertEquals(text("downloadutils_notification_state_canceled"), state());
		assertEquals(0, new File(sd, ".OblarenKeyboardDownloadTemp").list().length);
		assertFalse(new File(sd, "OblarenKeyboardDownload/slow.apk").exists());
		// Polled, because the task may still answer for a short time after its final stage.
		assertTrue(await(() -> !answered(url)));
		TextView action = shown().findViewById(id("download_action"));
		assertEquals(text("downloadutils_notification_state_restart"), action.getText().toString());
		action.performClick(); // Retry
		assertTrue(reached(32));
		assertEquals(text("downloadutils_notification_state_finished"), state());
		// One request is the cancelled transfer and one is the retry, which finds the gate already
		// open and gets the whole body.
		assertEquals(2, requests.get());
		assertArrayEquals(BODY, Files.readAllBytes(new File(sd, "OblarenKeyboardDownload/slow.apk").toPath()));
	}

	@Test
	public void notFoundEndsFailed() throws Exception {
		assertTrue(DownloadHelper.startDownload(app, null, "IME", base + "/missing", "x.apk"));
		assertTrue(reached(48));
		assertEquals(text("downloadutils_notification_state_failed"), state());
		assertFalse(new File(sd, "OblarenKeyboardDownload/x.apk").exists());
	}

	@Test
	public void noExternalStorageShowsToastAndStartsNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(DownloadHelper.startDownload(app, null, "IME", base + "/file", "ime.apk"));
		assertEquals(text("downloadutils_toast_no_sdcard"), ShadowToast.getTextOfLatestToast());
		// The manager holds no task for the URL, because the failed storage check stopped the
		// start before any task was added.
		assertEquals(-6, DownloadManagerHolder.getInstance().hasTask(base + "/file"));
		assertNull(shown());
		// No request reached the server.
		assertEquals(0, requests.get());
	}
}
