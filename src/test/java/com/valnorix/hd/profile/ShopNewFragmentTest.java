/*
 * Robolectric tests of the likes, follows and followed-shops pages, all reached through
 * ProfileScreen.row from the personal panel. Each test first shapes server state with
 * ProfileScreen.call or the stub's failure switches, then opens a page. It checks the data the
 * page fills into DataCenter or its list, and the request parameters the server recorded. The
 * followed-shop test also keeps the ActivityController, so it can hand a started intent back to
 * the main activity.
 */
package com.valnorix.hd.profile;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.danbao.fragment.DanBaoFragment;
import com.valnorix.hd.profile.fragment.ShopNewFragment;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.shop.fragment.ShopFragment;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The likes / follows / followed shops screen, opened from the personal panel's rows. */
@RunWith(RobolectricTestRunner.class)
public class ShopNewFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void myLikesShowsTheLikedGoodsLatestFirstAndATileOpensItsItemPage() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);
		// The likes are added through the test's own requests before the page opens, so the page's
		// first load already includes them.
		ProfileScreen.call(server, main, "like/add?twitterId=3002");
		ProfileScreen.call(server, main, "like/add?twitterId=3005");

		ShopNewFragment page = (ShopNewFragment) ProfileScreen.row(server, main, "我的喜欢", ShopNewFragment.class);

		// The page fills DataCenter.mMeLikeMessage asynchronously, so the titles are polled until
		// they equal the expected order.
		await(() -> List.of("平底小白鞋", "复古格纹长裙").equals(ItemScreen.titles(DataCenter.mMeLikeMessage)));
		assertEquals("like", server.state().calls("profile/feed").get(0).param("type"));
		// The tiles live in the middle view of the page's PhotoScrollView.
		PhotoWallView wall = (PhotoWallView) ((PhotoScrollView) page.getView().findViewById(R.id.scrollview)).getMiddleView();
		// A tile gets its click target only after it has loaded, so the wait requires the first
		// target to be set before the click.
		await(() -> wall.getCount() == 2 && wall.getTiles().get(0).target != null);
		wall.getTiles().get(0).target.performClick();
		await(() -> ItemScreen.panel(main) instanceof DanBaoFragment && ItemScreen.shows(ItemScreen.panel(main), "平底小白鞋"));
	}

	@Test
	public void loggedOutMyLikesShowsTheGoodsLikedOnThisDevice() throws Exception {
		// openHome leaves the user logged out, so the like below is kept for this device through
		// like/local_add.
		MainActivity main = ItemScreen.openHome(server);
		DanBaoFragment item = ItemScreen.openItem(main, 1, "复古格纹长裙");
		((ViewGroup) item.getView().findViewById(R.id.right_btn_layout)).getChildAt(1).performClick();
		await(() -> !server.state().calls("like/local_add").isEmpty());
		ItemScreen.back(main);

		ProfileScreen.row(server, main, "我的喜欢", ShopNewFragment.class);

		await(() -> List.of("复古格纹长裙").equals(ItemScreen.titles(DataCenter.mMeLikeMessage)));
		// When logged out, the page asks twitter/show_poster for the locally liked ids and never
		// calls profile/feed.
		assertEquals("3002", server.state().calls("twitter/show_poster").get(0).param("tids"));
		assertTrue(server.state().calls("profile/feed").isEmpty());
	}

	@Test
	public void myFollowsShowsTheGoodsOfTheFollowedShopsNewestFirst() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);
		// Following shop 102 makes its goods appear in the follows feed.
		ProfileScreen.call(server, main, "shop/follow?shop_id=102");

		ProfileScreen.row(server, main, "我的关注", ShopNewFragment.class);

		await(() -> List.of("复古玛丽珍鞋", "平底小白鞋").equals(ItemScreen.titles(DataCenter.mHomeFeedMessage)));
		// The follows page reads twitter/home_feed with type attention.
		assertEquals("attention", server.state().calls("twitter/home_feed").get(0).param("type"));
	}

	@Test
	public void loggedOutTheFollowsPageOpensTheLoginScreen() throws Exception {
		MainActivity main = LoginScreen.openMain().get();

		ProfileScreen.row(server, main, "我的关注", ShopNewFragment.class);

		// When logged out, opening the follows page starts the login activity, and the shadow
		// records that start.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aFollowedShopShowsItsNewGoodsAndOpeningItShowsTheShopAndClearsTheBadge() throws Exception {
		// The controller is kept because newIntent below must deliver the started intent to this
		// same main activity.
		ActivityController<MainActivity> controller = LoginScreen.openMain();
		MainActivity main = controller.get();
		String userId = ItemScreen.login(main);
		ProfileScreen.call(server, main, "shop/follow?shop_id=101");

		ShopNewFragment page = (ShopNewFragment) ProfileScreen.row(server, main, "关注的商家", ShopNewFragment.class);

		ListView list = (ListView) page.getView().findViewById(R.id.focus_shop_listview);
		await(() -> ItemScreen.inList(list, "小鹿衣橱") != null);
		View row = list.getChildAt(0);
		assertEquals(userId, server.state().calls("shop/following_list").get(0).param("user_id"));
		// The row shows the shop's badge count and its latest-goods date as the server's following
		// list gives them.
		assertEquals("4", ItemScreen.text(row, R.id.new_number));
		assertEquals("03-01上新", ItemScreen.text(row, R.id.shopfocus_date));

		row.findViewById(R.id.new_number_layout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("go_shop_latest", next.getStringExtra("shop_latest"));
		// The shadow only records started activities, so newIntent is what makes the main activity
		// handle the shop intent.
		controller.newIntent(next);

		await(() -> ItemScreen.panel(main) instanceof ShopFragment && ItemScreen.shows(ItemScreen.panel(main), "小鹿衣橱"));
		assertEquals("101", ItemScreen.panel(main).getArguments().getString("shop_id"));
		// Opening the shop reports the visit through shop/following_access with the shop's id.
		await(() -> !server.state().calls("shop/following_access").isEmpty());
		assertEquals("101", server.state().calls("shop/following_access").get(0).param("shop_id"));
		// the shop page's parts are in before it is left
		ItemScreen.back(main);
		// This pause lets the shop page's replies arrive before the badge is read on the list.
		TestServer.pass(500);
		// The badge is hidden locally right after the visit.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.new_number_layout).getVisibility());
		// and the server has them as seen
		((RefreshView) page.getView().findViewById(R.id.focus_shop_refresh)).autoRefresh();
		// At least two calls are required: the first load and the refresh.
		await(() -> server.state().calls("shop/following_list").size() >= 2);
		TestServer.pass(500);
		// After the refreshed list, the badge stays hidden, so the server itself now has the goods
		// as seen.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.new_number_layout).getVisibility());
	}

	@Test
	public void aRefreshAfterAFailedFollowedShopsListLoadsIt() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);
		ProfileScreen.call(server, main, "shop/follow?shop_id=102");
		// Every following-list request fails from here until clearFailure.
		server.state().failPath("shop/following_list", 500, -1, "server_error");

		ShopNewFragment page = (ShopNewFragment) ProfileScreen.row(server, main, "关注的商家", ShopNewFragment.class);
		// Waiting for exactly one call, then pausing, lets the page handle the failed reply before
		// the failure is cleared.
		await(() -> server.state().calls("shop/following_list").size() == 1);
		TestServer.pass(1000);
		// The failure must be cleared before the refresh, or the refresh would fail as well.
		server.state().clearFailure("shop/following_list");
		((RefreshView) page.getView().findViewById(R.id.focus_shop_refresh)).autoRefresh();

		ListView list = (ListView) page.getView().findViewById(R.id.focus_shop_listview);
		// The list is polled until the followed shop appears, which shows the refresh loaded it.
		await(() -> ItemScreen.inList(list, "暖阳鞋铺") != null);
	}
}
