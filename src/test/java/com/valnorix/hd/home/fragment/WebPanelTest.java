/*
 * Robolectric tests for web side panels opened from home entrances, from links inside a panel's
 * page and from the collocation tab's square. Panels are found in the activity's fragment manager
 * by the tag "BackStack_" plus their depth, so panel(n) returns null once that panel is closed.
 * The tests check the URL, user agent and access token cookie a panel's web view gets. They also
 * check how the panel's back button, the activity's back and the main mask close panels and go
 * back through the page history.
 */
package com.valnorix.hd.home.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.TestServer.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.danbao.ItemScreen;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Side panels: web panels opened from the home tab's links and from links in a panel's page. */
@RunWith(RobolectricTestRunner.class)
public class WebPanelTest {

	/**
	 * JUnit applies this rule around each test. Its url() is the base for every page the panels
	 * load.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// setup() creates, starts, resumes and shows the activity before each test.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void entranceOpensAWebPanelAndBackClosesIt() throws Exception {
		WebView web = ItemScreen.openEntrance(main);

		String page = server.url() + "topic?category=1";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(ValnorixApplication.getUserAgent(), web.getSettings().getUserAgentString());
		// The page's cookie carries the stored access token, so the web page is signed in as the
		// app's user.
		assertTrue(CookieManager.getInstance().getCookie(page).contains("access_token=" + ValnorixPrefences.getAccesstoken(main)));
		assertEquals("连衣裙", ((TextView) panel(0).getView().findViewById(R.id.title)).getText().toString());
		// The mask covers the main screen while any panel is open, and it is gone again once the
		// last panel closes.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_mask_view).getVisibility());

		main.onBackPressed();
		pass(500);
		assertNull(panel(0));
		assertEquals(View.GONE, main.findViewById(R.id.main_mask_view).getVisibility());
	}

	@Test
	public void thePanelsBackButtonGoesBackThroughItsPagesBeforeClosingIt() throws Exception {
		WebView web = ItemScreen.openEntrance(main);
		// a page opened from a plain link in it: the web view's history holds both
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(server.url() + "topic?category=2");
		View back = panel(0).getView().findViewById(R.id.btn_back);

		back.performClick();
		pass(500);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(panel(0).isVisible());
		back.performClick();
		pass(500);
		assertNull(panel(0));
	}

	@Test
	public void aLinkInAPanelStacksASecondPanelThatBackAndTheMaskUnwind() throws Exception {
		WebView first = ItemScreen.openEntrance(main);
		// Reads the page's HTML from the server to get a real in-app link. Handing it to the
		// client must return true, which opens panel 1 at category=2.
		String link = firstInAppLink(shadowOf(first).getLastLoadedUrl());
		assertTrue(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, link));
		pass(500);

		assertEquals(server.url() + "topic?category=2", shadowOf(ItemScreen.web(panel(1))).getLastLoadedUrl());
		main.onBackPressed();
		pass(500);
		assertNull(panel(1));
		// Closing the top panel leaves the one below it shown, with the mask still up.
		assertEquals(View.VISIBLE, panel(0).getView().getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_mask_view).getVisibility());

		// Clicking the mask closes the remaining panel as well.
		main.findViewById(R.id.main_mask_view).performClick();
		pass(500);
		assertNull(panel(0));
		assertEquals(View.GONE, main.findViewById(R.id.main_mask_view).getVisibility());
	}

	@Test
	public void communityTabShowsItsTitleAndCollocationTabTheSquare() throws Exception {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
		// Tab 3 is the community tab and tab 2 the collocation tab. Switching tabs hides the other
		// fragment in main_content.
		tabs.getChildAt(3).performClick();
		pass(500);
		Fragment community = main.getFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(community.isVisible());
		assertTrue(texts(community.getView()).contains("社区"));

		tabs.getChildAt(2).performClick();
		pass(500);
		Fragment collocation = main.getFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(collocation.isVisible() && !community.isVisible());
		ViewGroup square = (ViewGroup) scrollIn(collocation.getView()).getChildAt(0);
		await(() -> square.getChildCount() > 0);
		// top, left, right1 as the server's square holds them
		assertEquals(3, square.getChildCount());
		// Lets the square settle before its first child is clicked. The click opens category=1,
		// the same page as the entrance.
		pass(1000);
		square.getChildAt(0).performClick();
		pass(500);
		assertEquals(server.url() + "topic?category=1", shadowOf(ItemScreen.web(panel(0))).getLastLoadedUrl());
	}

	/**
	 * Collects the text of every shown TextView under the view, depth first, one per line.
	 * TextViews under a hidden parent are not shown, so they are left out.
	 */
	private static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		if (view instanceof TextView && view.isShown()) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/**
	 * Returns the first ScrollView found depth first, the view itself included, or null if there
	 * is none.
	 */
	private static ScrollView scrollIn(View view) {
		if (view instanceof ScrollView) {
			return (ScrollView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ScrollView found = scrollIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Fragment panel(int index) {
		return main.getFragmentManager().findFragmentByTag("BackStack_" + index);
	}

	/** The first valnorix:// link of the page at url, as the server serves it. */
	private static String firstInAppLink(String url) throws Exception {
		// Opens a real connection to the test server. The HTML is the assertion message, so a page
		// without a link shows up in the failure. The href is HTML-escaped, so "&amp;" is turned
		// back into "&".
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("href=\"(valnorix://[^\"]+)\"").matcher(html);
			assertTrue(html, m.find());
			return m.group(1).replace("&amp;", "&");
		}
	}
}
