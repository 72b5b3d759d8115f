/*
 * Each test starts from the state TestServer.Rule resets and drives MainActivity from outside. It
 * does so by the intent the activity is built with, by the next intent another screen asks for, or
 * by calling a WebView's client as a page link would. Panels are the fragments tagged BackStack_
 * plus their index, read through panel, which gives null once a panel is gone.
 */
package com.valnorix.hd.activity;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.TestServer.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.profile.fragment.PersonalFragment;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.shop.fragment.ShopFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ShopState;


/** What MainActivity does with the intent it is started with, and with a page's close link in a panel. */
@RunWith(RobolectricTestRunner.class)
public class MainIntentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void theSplashLinkOfALoggedInUserEntersTheAppOnTheMeTab() throws Exception {
		// Signed in before the welcome screen starts, so it sees a logged-in user when the splash
		// link is followed.
		LoginScreen.signIn(server.state(), "13900000021", "小雅");
		server.state().setSplash("spring_sale", 3, 1, "valnorix://onekeyregister.valnorix?json_params=%7B%7D");

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		await(() -> server.state().calls("activity/splash").size() == 1);
		// The splash reply reaches the screen on a worker thread after the stub has counted the
		// call, so real time must pass before the looper runs.
		Thread.sleep(500);
		pass(2000);
		welcome.findViewById(R.id.splash_image).performClick();
		pass(3000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(welcome.getString(R.string.tab_me_login), next.getStringExtra("tab"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getFragmentManager().findFragmentByTag("") instanceof PersonalFragment);
	}

	@Test
	public void aPagesCloseLinkClosesOnlyItsOwnPanel() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView first = ItemScreen.openEntrance(main);
		String link = "valnorix://openurl.valnorix?json_params=%7B%22url%22%3A%22" + server.url() + "topic%3Fcategory%3D2%22%7D";
		// Calls the page's client directly with the link, as a tap on it in the page would.
		shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, link);
		pass(1000);
		WebView second = ItemScreen.web(panel(main, 1));

		shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "valnorix://close.valnorix");
		pass(1000);
		// Closing the second panel removes only that panel: the first stays visible, and so does
		// the mask behind the panels.
		assertNull(panel(main, 1));
		assertEquals(View.VISIBLE, panel(main, 0).getView().getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_mask_view).getVisibility());

		shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "valnorix://close.valnorix");
		pass(500);
		assertNull(panel(main, 0));
		// Closing the last panel also hides the mask, while MainActivity itself stays open.
		assertEquals(View.GONE, main.findViewById(R.id.main_mask_view).getVisibility());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aFollowedShopsExtrasOpenItsShopPage() throws Exception {
		Intent followed = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		followed.putExtra("shop_id", "101");
		followed.putExtra("r", "followed_shop_1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, followed).setup().get();

		await(() -> panel(main, 0) instanceof ShopFragment && ItemScreen.shows(panel(main, 0), "小鹿衣橱"));
		// The shop id and r extras are passed on as parameters of the first shop/info request.
		ShopState.Call info = server.state().calls("shop/info").get(0);
		assertEquals("101", info.param("shop_id"));
		assertEquals("followed_shop_1", info.param("r"));
	}

	private static Fragment panel(MainActivity main, int index) {
		return main.getFragmentManager().findFragmentByTag("BackStack_" + index);
	}
}
