package com.oblaren.download.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblaren.gdm.GBHFDM.DownloadManagerHolder;
import com.oblaren.resources.ResourceStrings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
	private static final byte[] BODY = new byte[6000];
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;
	private String base;
	private Application app;
	private File sd;

	/** The download parts set up as the IME's start sets them up. */
	static void startDownloadParts(Context context) throws Exception {
		for (Field f : new Field[] { DownloadManagerHolder.class.getDeclaredField("instance"),
				DownloadNotifier.class.getDeclaredField("us") }) {
			f.setAccessible(true); // singletons of an earlier test
			f.set(null, null);
		}
		DownloadManagerHolder.getOrCreate(context).stopAll();
		DownloadNotifier.getInstance(context);
		DownloadHelper.loadMessages(context);
		Thread.sleep(300); // workers reach the queue
	}

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.incrementAndGet();
			try {
				if (ex.getRequestURI().getPath().equals("/missing")) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				boolean slow = ex.getRequestURI().getPath().equals("/slow");
				ex.sendResponseHeaders(200, BODY.length);
				OutputStream out = ex.getResponseBody();
				for (int i = 0; i < BODY.length; i += 300) {
					out.write(BODY, i, Math.min(300, BODY.length - i));
					out.flush();
					if (slow) Thread.sleep(100);
				}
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
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		startDownloadParts(app);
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
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
		}
		return false;
	}

	/** The notification of the first download, as the status bar would show it. */
	private View shown() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
	}

	private String state() {
		View v = shown();
		return v == null ? null : ((TextView) v.findViewById(id("download_state"))).getText().toString();
	}

	private boolean answered(String url) {
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent("com.oblaren.gbime.keybroad.download.request").putExtra("DownloadUrl", url));
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.oblaren.gbime.keybroad.download.result".equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void downloadEndsFinishedAndStartsInstaller() throws Exception {
		Settings.System.putString(app.getContentResolver(), "OblaRenIME_Main_Package_File_Name", "ime.apk");
		assertTrue(DownloadHelper.startDownload(app, null, "IME", base + "/file", "ime.apk"));
		assertEquals(text("downloadutils_toast_download_begin"), ShadowToast.getTextOfLatestToast());
		assertTrue(await(() -> text("downloadutils_notification_state_finished").equals(state())));
		File target = new File(sd, "OblarenKeyboardDownload/ime.apk");
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(await(() -> new File(sd, ".OblarenKeyboardDownloadTemp").list().length == 0));
	}

	@Test
	public void cancelAndRestartFromNotification() throws Exception {
		String url = base + "/slow";
		assertFalse(answered(url));
		assertTrue(DownloadHelper.startDownload(app, null, "IME", url, "slow.apk"));
		assertTrue(await(() -> text("downloadutils_notification_state_transfering").equals(state())));
		assertTrue(answered(url));
		shown().findViewById(id("download_action")).performClick(); // Cancel
		assertTrue(await(() -> text("downloadutils_notification_state_canceled").equals(state())));
		assertEquals(0, new File(sd, ".OblarenKeyboardDownloadTemp").list().length);
		assertFalse(new File(sd, "OblarenKeyboardDownload/slow.apk").exists());
		assertTrue(await(() -> !answered(url)));
		TextView action = shown().findViewById(id("download_action"));
		assertEquals(text("downloadutils_notification_state_restart"), action.getText().toString());
		action.performClick();
		assertTrue(await(() -> text("downloadutils_notification_state_finished").equals(state())));
		assertEquals(2, requests.get());
		assertArrayEquals(BODY, Files.readAllBytes(new File(sd, "OblarenKeyboardDownload/slow.apk").toPath()));
	}

	@Test
	public void notFoundEndsFailed() throws Exception {
		assertTrue(DownloadHelper.startDownload(app, null, "IME", base + "/missing", "x.apk"));
		assertTrue(await(() -> text("downloadutils_notification_state_failed").equals(state())));
		assertFalse(new File(sd, "OblarenKeyboardDownload/x.apk").exists());
	}

	@Test
	public void noExternalStorageShowsToastAndStartsNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(DownloadHelper.startDownload(app, null, "IME", base + "/file", "ime.apk"));
		assertEquals(text("downloadutils_toast_no_sdcard"), ShadowToast.getTextOfLatestToast());
		assertEquals(-6, DownloadManagerHolder.getInstance().hasTask(base + "/file"));
		assertNull(shown());
		assertEquals(0, requests.get());
	}
}
