/*
 * Robolectric tests for the home tab: the paged goods wall, pull-to-refresh, the reload view after
 * a failed load, tile layout when goods arrive before layout, the entrance "more" tile and the
 * to-top button. openHome fills the shared fields main, scroll and wall and waits until the first
 * page is laid out. Tests that build the activity themselves set only the fields they use. Tests
 * change what the server returns (extra goods, a failing path) before the screen asks for it, and
 * check the requests it recorded afterwards.
 */
package com.valnorix.hd.home.fragment;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.ShopState;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * JUnit applies this rule around each test. Its state holds the goods, failures and recorded
	 * calls.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Set by openHome, or directly by the tests that build the activity without it.
	 */
	private MainActivity main;
	private PhotoScrollView scroll;
	private PhotoWallView wall;

	@Test
	public void theNextPageOfGoodsLoadsAtTheBottomUntilAPageComesBackEmpty() throws Exception {
		// Thirty goods are added to the six the server starts with, so the first page of 30 is
		// full. The second page at offset 30 brings the last 6, for a total of 36, and the third
		// page at offset 60 comes back empty.
		for (int i = 0; i < 30; i++) {
			server.state().addGoods("101", "1", "新款连衣裙" + i, "99.00");
		}
		openHome(30);
		ItemScreen.scrollToBottom(scroll);
		await(() -> wall.getCount() == 36);
		assertEquals("30", server.last("twitter/selected").param("offset"));
		assertEquals("30", server.last("twitter/selected").param("limit"));

		ItemScreen.scrollToBottom(scroll);
		await(() -> server.state().calls("twitter/selected").size() == 3);
		assertEquals("60", server.last("twitter/selected").param("offset"));
		// the empty page reaches the screen; scrolling down again asks for nothing more
		Thread.sleep(200);
		scroll.scrollTo(0, 0);
		ItemScreen.scrollToBottom(scroll);
		Thread.sleep(200);
		assertEquals(3, server.state().calls("twitter/selected").size());
		assertEquals(36, DataCenter.mFashionMessages.size());
	}

	@Test
	public void pullingDownReloadsBannerEntrancesAndGoods() throws Exception {
		openHome(6);
		// addGoods returns the new goods' twitter id. After the reload it sits at index 6, after
		// the six starting goods.
		String added = server.state().addGoods("102", "3", "帆布鞋", "79.00");
		RefreshView refresh = (RefreshView) main.findViewById(R.id.refresh);
		ItemScreen.pullDown(refresh);

		// A second call to each path shows that the pull reloads the banner and the entrances as
		// well as the wall.
		await(() -> wall.getCount() == 7 && server.state().calls("activity/selected").size() == 2
				&& server.state().calls("express/recommend_entrance").size() == 2);
		assertEquals(added, DataCenter.mFashionMessages.get(6).twitter_id);
		assertEquals("0", server.last("twitter/selected").param("offset"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Child 0 of the refresh view is its pull header, which is hidden again once the reload is
		// done.
		assertEquals(View.INVISIBLE, refresh.getChildAt(0).getVisibility());
	}

	@Test
	public void aFailedWallShowsTheReloadViewWhichLoadsItAgain() throws Exception {
		server.state().failPath("twitter/selected", 500, -1, "server_error");
		// Built directly, because the wall never fills while twitter/selected fails, so openHome
		// would never finish waiting.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> main.findViewById(R.id.reload_view) != null && main.findViewById(R.id.reload_view).isShown());

		server.state().clearFailure("twitter/selected");
		main.findViewById(R.id.reload_view).performClick();
		// The wall is looked up only after the reload click, and its six goods mean the retry
		// worked.
		wall = (PhotoWallView) ((PhotoScrollView) main.findViewById(R.id.scroll_view)).getMiddleView();
		await(() -> wall.getCount() == 6);
		assertFalse(main.findViewById(R.id.reload_view).isShown());
	}

	@Test
	public void goodsThatComeBeforeTheWallIsLaidOutTakeItsWidthWithoutOverlapping() throws Exception {
		// The activity is resumed but not made visible, so the goods reply comes before the wall
		// has been measured. visible() then lays it out.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		wall = (PhotoWallView) ((PhotoScrollView) controller.get().findViewById(R.id.scroll_view)).getMiddleView();
		await(() -> wall.getCount() == 6);
		controller.visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		int width = wall.getTiles().get(0).rect.width();
		// Every tile has the same width, each is narrower than a third of the wall, and no two
		// tiles overlap.
		assertTrue(width > 0 && 3 * width < wall.getWidth());
		for (PhotoWallView.Tile tile : wall.getTiles()) {
			assertEquals(width, tile.rect.width());
			for (PhotoWallView.Tile other : wall.getTiles()) {
				assertTrue(tile == other || !Rect.intersects(tile.rect, other.rect));
			}
		}
	}

	@Test
	public void theMoreTileOpensAndClosesTheSecondRowOfEntrances() throws Exception {
		openHome(6);
		ViewGroup first = (ViewGroup) main.findViewById(R.id.channel);
		View second = main.findViewById(R.id.second_channel);
		assertEquals(0, second.getHeight());
		// The second row opens to the first row's height less 5dp in pixels. For example, at
		// density 2 a 100px first row opens it to 90px.
		int open = first.getHeight() - Math.round(5 * main.getResources().getDisplayMetrics().density);

		// Child 7 of the first row is the more tile. It toggles the second row and reports a click
		// with name "more", pos -1 and area "wlc_mid".
		first.getChildAt(7).findViewById(R.id.img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(open, second.getHeight());
		await(() -> server.state().calls("statistics/entrance_click").size() == 1);
		ShopState.Call click = server.state().calls("statistics/entrance_click").get(0);
		assertEquals("more", click.param("name"));
		assertEquals("-1", click.param("pos"));
		assertEquals("wlc_mid", click.param("area"));

		first.getChildAt(7).findViewById(R.id.img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, second.getHeight());
	}

	@Test
	public void scrollingBackUpShowsTheToTopButtonWhichScrollsToTheTop() throws Exception {
		openHome(6);
		View toTop = main.findViewById(R.id.btn_to_top);
		// The button stays hidden while scrolling down to 600 and shows on the scroll back up to
		// 200.
		scroll.scrollTo(0, 600);
		assertFalse(toTop.isShown());
		scroll.scrollTo(0, 200);
		assertTrue(toTop.isShown());

		// Robolectric draws no frames to move a smooth scroll on: let it jump
		System.setProperty("robolectric.useRealScrolling", "false");
		try {
			toTop.performClick();
		} finally {
			System.clearProperty("robolectric.useRealScrolling");
		}
		assertEquals(0, scroll.getScrollY());
		assertFalse(toTop.isShown());
	}

	/** Opens the main screen on the home tab and waits for its banner, entrances and first page of goods, laid out. */
	private void openHome(int goods) throws Exception {
		main = ItemScreen.openHome(server);
		scroll = (PhotoScrollView) main.findViewById(R.id.scroll_view);
		wall = (PhotoWallView) scroll.getMiddleView();
		// Waits for the goods count, at least one entrance and a visible banner. The 100ms idle
		// then lets layout run.
		await(() -> wall.getCount() == goods && ((ViewGroup) main.findViewById(R.id.channel)).getChildCount() > 0
				&& main.findViewById(R.id.banner_view).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
