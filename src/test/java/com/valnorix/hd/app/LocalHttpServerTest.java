package com.valnorix.hd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.home.fragment.WebFragment;

import java.io.InputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;


/** The local HTTP server CoreService runs, through which the shop's mobile site finds and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class LocalHttpServerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Every test must call startTheService, because tearDown destroys this service without
	 * checking for null.
	 */
	private ServiceController<CoreService> service;

	/** An earlier test's server may still hold the app's port. */
	@Before
	public void setUp() throws Exception {
		// The port is bound and released at once, so each test begins with it free.
		takePort(10006).close();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void appinfoAnswersPlainJsonAndJsonpWithACallback() throws Exception {
		startTheService();
		String json = get(10006, "appinfo");
		JSONObject info = (JSONObject) JSONValue.parse(json);
		assertEquals("android", info.get("os"));
		// json-simple parses whole numbers as Long, hence 3L and the casts to long.
		assertEquals(3L, info.get("channelCode"));
		assertEquals(false, info.get("isLogin"));
		assertEquals(ValnorixApplication.VERSION_NAME, info.get("version"));
		assertEquals((long) AppConstants.screenWidth, info.get("screenWidth"));
		assertEquals((long) AppConstants.screenHeight, info.get("screenHeight"));

		// The JSONP form wraps exactly the plain JSON, for example appInfoBack({...}).
		assertEquals("appInfoBack(" + json + ")", get(10006, "appinfo?callback=appInfoBack"));
	}

	@Test
	public void openappBringsUpTheMainScreenWithTheLinkedPageInAPanel() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		startTheService();
		String page = server.url() + "topic?category=2";
		String scheme = "valnorix://openurl.valnorix?json_params="
				+ URLEncoder.encode("{\"url\":\"" + page + "\",\"inApp\":\"1\"}", "UTF-8");

		// The scheme is URL-encoded a second time as a query value, so its own encoded json_params
		// survive the trip.
		String reply = get(10006, "openapp?scheme=" + URLEncoder.encode(scheme, "UTF-8") + "&callback=opened");
		assertTrue(reply, reply.startsWith("opened({\"os\":\"android\""));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(scheme, open.getDataString());

		// MainActivity is single-task: the host hands it the new intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.newIntent(open);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The first panel opened is tagged BackStack_0; its WebView should hold the linked page.
		WebFragment panel = (WebFragment) main.get().getFragmentManager().findFragmentByTag("BackStack_0");
		assertEquals(page, shadowOf((WebView) panel.getView().findViewById(R.id.web)).getLastLoadedUrl());
		// a link from outside counts as outside traffic
		TestServer.await(() -> server.state().calls("statistics/traffic_source").size() == 1);
		assertEquals(scheme, server.state().calls("statistics/traffic_source").get(0).param("source"));

		// Without a scheme the page still learns the app is there, and nothing opens.
		assertTrue(get(10006, "openapp").startsWith("{\"os\":\"android\""));
		// The call without a scheme starts nothing, which also shows that the earlier call started
		// exactly one activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withItsPortTakenTheServerAnswersOnTheNextOne() throws Exception {
		// The port stays held for the whole test and is released by try-with-resources afterwards.
		try (ServerSocket taken = takePort(10006)) {
			startTheService();
			assertTrue(get(10007, "appinfo").startsWith("{\"os\":\"android\""));
		}
	}

	/**
	 * Binds the port once a stopped server has let it go (five seconds at most): its event loop
	 * closes the socket when it next wakes, which a connection to the port brings about.
	 */
	private static ServerSocket takePort(int port) throws Exception {
		// The deadline is five seconds from the first try; after that the BindException is
		// rethrown.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				return new ServerSocket(port);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				// The 20 ms pause runs while the connection is held. ConnectException is a
				// SocketException, so a refused connection is caught here too, and the loop simply
				// tries to bind again.
				try (Socket knock = new Socket("127.0.0.1", port)) {
					Thread.sleep(20);
				} catch (SocketException closed) {
					// let go meanwhile, or closing (reset)
				}
			}
		}
	}

	/** The service the app asked for at its start, as the host starts it. */
	private void startTheService() {
		// The first started service is the one the application requested at start-up; it must be
		// CoreService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
	}

	/** A GET to the app's server on this machine, once it listens (five seconds at most). */
	private static String get(int port, String path) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
				// A status other than 200 fails at once; only a refused connection is retried.
				assertEquals(200, connection.getResponseCode());
				try (InputStream in = connection.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (ConnectException e) {
				// Refused connections are retried every 20 ms until five seconds pass, covering
				// the time before the server listens.
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(20);
			}
		}
	}
}
