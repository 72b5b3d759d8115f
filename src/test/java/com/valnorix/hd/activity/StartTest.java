/*
 * Checks the app's start, and how MainActivity reacts to tabs, the back key and network changes.
 * WelcomeActivity is built against a splash the stub is told to give. Its timings are played out
 * by moving the paused main looper's clock, and the screen it asks for is read from the started
 * intents instead of being launched. The MainActivity tests watch the stub's record of calls, the
 * fragments in main_content, and toasts found as views added to the window manager.
 */
package com.valnorix.hd.activity;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.home.fragment.HomeFragment;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/**
 * Every test gets a freshly reset app and stub from the server rule.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The Robolectric application, used for system services, broadcasts and strings.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void startReachesTheHomeTabWithBannerEntrancesAndFirstPageOfGoods() throws Exception {
		// With no splash configured, the welcome screen goes on to MainActivity once its two
		// seconds pass.
		server.state().clearSplash();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitSplashReply();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		PhotoScrollView scroll = (PhotoScrollView) main.findViewById(R.id.scroll_view);
		PhotoWallView wall = (PhotoWallView) scroll.getMiddleView();
		ViewGroup entrances = (ViewGroup) main.findViewById(R.id.channel);
		// Six tiles, some entrances and a visible banner mark the home tab as loaded.
		await(() -> wall.getCount() == 6 && entrances.getChildCount() > 0
				&& main.findViewById(R.id.banner_view).getVisibility() == View.VISIBLE);
		// The first page is asked for from offset 0, 30 items at a time.
		assertEquals("0", server.state().calls("twitter/selected").get(0).param("offset"));
		assertEquals("30", server.state().calls("twitter/selected").get(0).param("limit"));
		assertEquals("3001", DataCenter.mFashionMessages.get(0).twitter_id);
		// seven entrances and the "more" tile in the first row, the other two in the second
		assertEquals(8, entrances.getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.second_channel)).getChildCount());
		// the banner pages load the server's banner pictures
		await(() -> server.state().calls("img/banner_spring_640x240.png").size() == 1
				&& server.state().calls("img/banner_shoes_640x240.png").size() == 1);
	}

	@Test
	public void splashShowsThePictureAndItsSkipButtonEntersTheApp() throws Exception {
		// The third argument is 1 here and 0 in the next test; these tests show it decides whether
		// the skip button is visible.
		server.state().setSplash("spring_sale", 5, 1, null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitSplashReply();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Unlike the case without a splash, nothing has been started once the two seconds pass.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		View skip = welcome.findViewById(R.id.view_skip);
		assertEquals(View.VISIBLE, skip.getVisibility());
		// The picture is requested under the splash's name with a size suffix.
		await(() -> server.state().calls("img/spring_sale_480x800.png").size() == 1);

		skip.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithoutSkipButtonStaysForItsKeepTime() throws Exception {
		server.state().setSplash("spring_sale", 3, 0, null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitSplashReply();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, welcome.findViewById(R.id.view_skip).getVisibility());
		// With a keep time of 3, the screen leaves at 5 s of looper time counted from the build,
		// that is 2 s and then 3 s. At 4.9 s nothing has started, and at 5.0 s MainActivity has.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingTheSplashPictureFollowsItsLink() throws Exception {
		String page = server.url() + "topic?category=1";
		// The url and the inApp value travel as URL-encoded JSON; with inApp 0, the tap hands the
		// page to an ACTION_VIEW intent instead of a screen in the app.
		server.state().setSplash("spring_sale", 5, 1, "valnorix://openurl.valnorix?json_params="
				+ URLEncoder.encode("{\"url\":\"" + page + "\",\"inApp\":\"0\"}", "UTF-8"));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitSplashReply();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		welcome.findViewById(R.id.splash_image).performClick();
		Intent opened = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(page, opened.getDataString());
	}

	@Test
	public void withoutASplashReplyTheAppStillOpensAfterTwoSeconds() throws Exception {
		// The splash call answers with HTTP 500 in this test, and the screen still moves on after
		// the same two seconds.
		server.state().failPath("activity/splash", 500, -1, "server_error");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		awaitSplashReply();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchBetweenCachedScreensAndCheckingAgainRefreshes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> server.state().calls("twitter/selected").size() == 1);
		Fragment home = shownTab(main);
		assertTrue(home instanceof HomeFragment);

		List<Fragment> tabs = new ArrayList<Fragment>();
		// Each tab shows a fragment not seen before, so every tab has a screen of its own.
		for (int tab : new int[] {R.id.tab_classify, R.id.tab_collocation, R.id.tab_love_beauty, R.id.tab_cart}) {
			main.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(tabs.contains(shownTab(main)));
			tabs.add(shownTab(main));
		}
		assertEquals(Arrays.asList("CategoryFragment", "CollocationFragment", "CommunityFragment", "ShoppingCartFragment"),
				Arrays.asList(tabs.stream().map(f -> f.getClass().getSimpleName()).toArray()));

		main.findViewById(R.id.tab_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The same instances come back and no new first-page request is made, so switching tabs
		// reuses the cached screens.
		assertSame(home, shownTab(main));
		main.findViewById(R.id.tab_cart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(tabs.get(3), shownTab(main));
		assertEquals(1, server.state().calls("twitter/selected").size());

		// the first page is in (a refresh while it is on its way is dropped)
		PhotoWallView wall = (PhotoWallView) ((PhotoScrollView) main.findViewById(R.id.scroll_view)).getMiddleView();
		await(() -> wall.getCount() == 6);
		// The first click returns from the cart to home. The second clicks the tab already shown,
		// which refreshes it and makes the second request.
		main.findViewById(R.id.tab_home).performClick();
		main.findViewById(R.id.tab_home).performClick();
		await(() -> server.state().calls("twitter/selected").size() == 2);
	}

	@Test
	public void backTwiceExitsEveryScreen() throws Exception {
		// A second screen is open, so the test can check that leaving finishes every open
		// BaseActivity, not just MainActivity.
		BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(shownToasts().isEmpty());
		// The first back only shows a toast. The second follows without the clock moving and
		// finishes both screens.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals(1, shownToasts().size());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void losingTheNetworkShowsTheNoNetworkNotice() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection; the broadcast and the
		// idle then deliver the change to the app's receivers.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownToasts().contains(app.getString(R.string.main_toast_nonet_scan)));
	}

	@Test
	public void aCmwapNetworkSwitchesToSmallPicturesAndWarns() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The CMWAP mark is carried in the network's extra info.
		shadowOf(mobile).setExtraInfo("CMWAP");
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The setting read back through getConnNetModel must have become 0.
		assertEquals(0, ValnorixPrefences.getConnNetModel(app));
		assertTrue(shownToasts().contains(app.getString(R.string.main_toast_2g_scan)));
	}

	/** The one tab screen shown in main_content. */
	private static Fragment shownTab(MainActivity main) {
		// Fails if more than one tab screen in main_content is visible, and gives null if none is.
		Fragment shown = null;
		for (Fragment fragment : main.getFragmentManager().getFragments()) {
			if (fragment.getId() == R.id.main_content && !fragment.isHidden()) {
				assertNull(shown);
				shown = fragment;
			}
		}
		return shown;
	}

	/** The splash reply reaches the screen on a worker thread a moment after the server answered. */
	private void awaitSplashReply() throws InterruptedException {
		await(() -> server.state().calls("activity/splash").size() == 1);
		Thread.sleep(500);
	}

	/** The texts of the CustomToasts now in the window. */
	private List<String> shownToasts() {
		List<String> texts = new ArrayList<String>();
		// Toasts are found as views added to the window manager that contain custom_toast_text;
		// other windows are skipped.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			TextView text = (TextView) view.findViewById(R.id.custom_toast_text);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}
}
