/*
 * Checks NetworkUtils through Robolectric's shadow ConnectivityManager. checkUrl reports one code
 * per call to a callback, and getNetworkType classifies the active network. A loopback server
 * answers /ok with 200 and any other path with 404, and records each path it receives.
 */
package com.oblaren.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Test
	public void checkUrlCodes() throws Exception {
		// Synchronized because the handler adds from a server thread while the test thread reads
		// afterwards.
		List<String> paths = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			paths.add(ex.getRequestURI().getPath());
			// A length of -1 sends only the status line and headers, with no body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		List<Integer> codes = new ArrayList<>();
		try {
			NetworkUtils.checkUrl(app, base + "/ok", codes::add);
			NetworkUtils.checkUrl(app, base + "/missing", codes::add);
			// A string that is not a URL and a null active network give -2 and -1. The path list
			// below shows that neither call reached the server.
			NetworkUtils.checkUrl(app, "not a url", codes::add);
			shadowOf(cm).setActiveNetworkInfo(null);
			NetworkUtils.checkUrl(app, base + "/ok", codes::add);
		} finally {
			server.stop(0);
		}
		// Codes are compared in call order with no waiting, so the test relies on each checkUrl
		// reporting before it returns.
		assertEquals(Arrays.asList(0, -3, -2, -1), codes);
		assertEquals(Arrays.asList("/ok", "/missing"), paths);
	}

	@Test
	public void networkTypeWifiAndCmwap() {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected Wi-Fi network counts as TYPE_OTHER_NET. A mobile network whose extra info is
		// "cmwap" gives TYPE_CM_CU_WAP.
		assertEquals(NetworkType.TYPE_OTHER_NET, NetworkUtils.getNetworkType(app));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("cmwap");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals(NetworkType.TYPE_CM_CU_WAP, NetworkUtils.getNetworkType(app));
	}
}
