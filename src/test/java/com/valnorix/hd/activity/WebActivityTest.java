/*
 * Plays the WebView's part for screens the login screen starts: each test opens the login screen
 * from a freshly set-up MainActivity and taps a button. It then takes the intent that screen
 * started and builds a WebActivity from it. The test fetches or submits that page itself over HTTP
 * and passes the resulting address to the activity's own WebViewClient callbacks. Results are
 * checked in three places: the server's recorded state and calls, the app's saved preferences, and
 * what the shadows recorded, such as the last loaded URL, started intents and result codes.
 */
package com.valnorix.hd.activity;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.TestServer.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.app.ValnorixPrefences;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The web screen as the login screen opens it. Robolectric's WebView loads nothing, so the test
 * plays the WebView's part: it fetches the page from the stub server, follows it as a user would,
 * and hands the resulting URL to the screen's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * A fresh server per test, so users, links and recorded calls never carry over between tests.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Built and fully set up before every test, because openFromLogin always starts from this
		// main screen.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void weiboSignInLogsTheUserIn() throws Exception {
		// The user is registered and linked to the weibo nickname first, so signing in as that
		// nickname maps to an existing account rather than creating one.
		String userId = server.state().addUser("13900000002", "abc123", "阿青");
		server.state().linkConnect("weibo", "阿青", userId);

		WebActivity web = openFromLogin(R.id.login_sina);
		String gotAuth = signIn(loadedUrl(web), "阿青", "f");
		client(web).onPageFinished(webView(web), gotAuth);
		// Login finishes asynchronously against the server, so the test waits for the activity to
		// finish before reading preferences.
		await(() -> web.isFinishing());

		assertEquals(userId, ValnorixPrefences.getUserID(app));
		// The stored token maps back to the same user on the server, which shows the app saved a
		// token the server actually issued.
		assertEquals(userId, server.state().userOfToken(ValnorixPrefences.getAccesstoken(app)));
		// the page is told of the login
		assertTrue(loadedUrl(web).contains("window.MLS.didLogin()"));
	}

	@Test
	public void aRefusedSignInLogsNobodyIn() throws Exception {
		WebActivity web = openFromLogin(R.id.login_sina);
		String page = fetch(loadedUrl(web));
		Matcher cancel = Pattern.compile("href=\"(got_auth[^\"]+)\"").matcher(page);
		assertTrue(cancel.find());
		// The cancel link is relative and HTML-escaped, so "&amp;" is undone and the link is
		// resolved against the page's own URL before being handed to the client.
		String cancelled = new URL(new URL(loadedUrl(web)), cancel.group(1).replace("&amp;", "&")).toString();
		client(web).onPageFinished(webView(web), cancelled);
		await(() -> web.isFinishing());

		// Even a cancelled sign-in reaches connect/login, but with an empty auth parameter.
		assertEquals("", server.state().calls("connect/login").get(0).param("auth"));
		assertFalse(ValnorixPrefences.isLogin(app));
		assertEquals(app.getString(R.string.network_error_hint), LoginScreen.toast());
	}

	@Test
	public void aNewMaleAccountIsTurnedAway() throws Exception {
		WebActivity web = openFromLogin(R.id.login_sina);
		// No waiting is needed here: the rejection happens before any connect/login call, so the
		// activity is already finishing right after the callback returns.
		client(web).onPageFinished(webView(web), signIn(loadedUrl(web), "阿伟", "m"));

		assertTrue(web.isFinishing());
		assertEquals(app.getString(R.string.login_male_prompt), LoginScreen.toast());
		assertTrue(server.state().calls("connect/login").isEmpty());
	}

	@Test
	public void aSignedInUserBindsANewTencentWeiboAccount() throws Exception {
		String userId = server.state().addUser("13900000003", "abc123", "小溪");
		server.state().linkConnect("weibo", "小溪", userId);
		WebActivity login = openFromLogin(R.id.login_sina);
		client(login).onPageFinished(webView(login), signIn(loadedUrl(login), "小溪", "f"));
		await(() -> login.isFinishing());

		// Opening the login screen again while signed in makes the Tencent Weibo sign-in bind that
		// account to the current user instead of logging in.
		WebActivity web = openFromLogin(R.id.login_txweibo);
		client(web).onPageFinished(webView(web), signIn(loadedUrl(web), "小溪的微博", "f"));
		await(() -> web.isFinishing());

		assertEquals(userId, server.state().linkedUser("txweibo", "小溪的微博"));
		assertEquals("绑定成功", LoginScreen.toast());
		// RESULT_OK tells the caller that the binding succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}

	@Test
	public void inAppLinksInAPageRoute() throws Exception {
		WebActivity web = openFromLogin(R.id.btn_forget);
		assertEquals(server.url() + "forget_password", loadedUrl(web));
		// pass(1500) precedes every link that must be handled, so each one lands outside the
		// one-second window.
		pass(1500);

		String outside = server.url() + "topic?category=3";
		assertTrue(client(web).shouldOverrideUrlLoading(webView(web), link("openurl", "{\"url\":\"" + outside + "\",\"inApp\":\"0\"}")));
		Intent view = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(outside, view.getDataString());
		// a second link within a second is dropped
		client(web).shouldOverrideUrlLoading(webView(web), link("close", "{}"));
		assertFalse(web.isFinishing());

		pass(1500);
		client(web).shouldOverrideUrlLoading(webView(web),
				link("share", "{\"type\":\"QQ\",\"message_type\":\"link\",\"title\":\"找回密码\",\"url\":\"" + outside + "\"}"));
		// Sharing is awaited because the failure toast appears asynchronously.
		await(() -> "分享失败".equals(LoginScreen.toast()));

		pass(1500);
		client(web).shouldOverrideUrlLoading(webView(web), link("close", "{}"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void aDnsErrorShowsTheNetworkTipPageWhoseButtonsReloadAndOpenSettings() throws Exception {
		WebActivity web = openFromLogin(R.id.btn_forget);
		String failing = loadedUrl(web);
		// A host-lookup failure swaps the page for the bundled network tip asset, while the
		// failing address is kept for the reload.
		client(web).onReceivedError(webView(web), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing);
		assertEquals("file:///android_asset/html/set_network_tip.html", loadedUrl(web));

		String tipPage;
		try (InputStream in = app.getAssets().open("html/set_network_tip.html")) {
			tipPage = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Object netTipPage = shadowOf(webView(web)).getJavascriptInterface("NetTipPage");
		for (String name : new String[] { "refreshPage", "openNetSettingIntent" }) {
			// Checks that the tip page's HTML really calls each method, so renaming one side alone
			// fails the test.
			assertTrue(name, tipPage.contains("NetTipPage." + name + "()"));
			Method method = netTipPage.getClass().getMethod(name);
			// Needed when the interface object's class is not public: invoking even a public
			// method through such a class otherwise throws IllegalAccessException.
			method.setAccessible(true);
			method.invoke(netTipPage);
		}
		pass(0);
		// The reload is checked only after pass(0); it must bring back exactly the address that
		// failed.
		assertEquals(failing, loadedUrl(web));
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
	}

	/** Opens the login screen from the main screen's login tab, taps a button there and opens the web screen it starts. */
	private WebActivity openFromLogin(int buttonId) throws InterruptedException {
		// The intent the button starts is taken from the login screen's shadow and used to build
		// the WebActivity, so the new screen receives the same extras it would get on a device.
		LoginRegisterActivity login = LoginScreen.open(main).get();
		login.findViewById(buttonId).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WebActivity.class, next).setup().get();
	}

	/**
	 * Fills the stand-in sign-in page's form with a nickname and gender and submits it; returns the
	 * connect/got_auth address the page redirects to.
	 */
	public static String signIn(String pageUrl, String nickname, String gender) throws Exception {
		String page = fetch(pageUrl);
		// Only the first form on the page is used; its action may be relative, and it is resolved
		// against pageUrl below.
		Matcher form = Pattern.compile("<form action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, form.find());
		StringBuilder query = new StringBuilder();
		// Hidden inputs are carried over so the server can tie the submission back to the request
		// that served the page. The pattern matches only this exact attribute order and quoting.
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page);
		while (hidden.find()) {
			// Each pair ends with '&', so the nickname always follows a separator; for example,
			// one hidden field state=x gives "state=x&nickname=...&gender=f". Gender is appended
			// unencoded, so callers pass plain letters.
			query.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		}
		query.append("nickname=").append(URLEncoder.encode(nickname, "UTF-8")).append("&gender=").append(gender);
		// The query is joined with "?", so the form's action must carry no query of its own.
		HttpURLConnection submit = (HttpURLConnection) new URL(new URL(pageUrl), form.group(1) + "?" + query).openConnection();
		// Redirects are not followed, so the 302's Location, which is the got_auth address, can be
		// returned instead of loaded.
		submit.setInstanceFollowRedirects(false);
		assertEquals(302, submit.getResponseCode());
		return submit.getHeaderField("Location");
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole body as UTF-8, which the regexes above then scan.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String link(String action, String json) throws Exception {
		return "valnorix://" + action + ".valnorix?json_params=" + URLEncoder.encode(json, "UTF-8");
	}

	private static WebView webView(WebActivity web) {
		return (WebView) web.findViewById(R.id.web);
	}

	private static WebViewClient client(WebActivity web) {
		// The client the activity installed on its WebView, read back through the shadow so tests
		// can call its callbacks directly.
		return shadowOf(webView(web)).getWebViewClient();
	}

	private static String loadedUrl(WebActivity web) {
		// The last URL passed to the WebView, including javascript: URLs and asset file URLs.
		return shadowOf(webView(web)).getLastLoadedUrl();
	}
}
