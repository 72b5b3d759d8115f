/*
 * Tests the goods item page (DanBaoFragment) against the stub server that TestServer.Rule runs.
 * Each test opens the home screen through ItemScreen and taps a wall tile by index. It then checks
 * both what the page shows and which requests the stub recorded, read with
 * server.state().calls(path). await polls each condition until the page's asynchronous loads have
 * finished. Likes are checked two ways: in the server's per-user set when signed in, and in the
 * ValnorixPrefences device list when signed out; the login import joins the two.
 */
package com.valnorix.hd.danbao.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.danbao.dialog.ValnorixBuyDialog;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ShopState;

@RunWith(RobolectricTestRunner.class)
public class DanBaoFragmentTest {

	/**
	 * Every test reads the stub's seeded data and recorded calls through this rule, so the
	 * assertions depend on the stub's seed: shop 101, tiles 3001 to 3005, and their goods.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void aGoodsTileOpensTheItemPageWithItsPriceCountdownPromotionCommentAndShop() throws Exception {
		MainActivity main = ItemScreen.openHome(server);

		// openItem is given the home tile's index and the title the item page is expected to show.
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");

		// the tap on the wall's tile is counted
		await(() -> server.state().calls("statistics/single_twitter").size() == 1);
		// The await above makes sure exactly one tap was recorded, so index 0 is this tile's tap.
		ShopState.Call tap = server.state().calls("statistics/single_twitter").get(0);
		assertEquals("3001", tap.param("twitter_id"));
		assertEquals("2001", tap.param("goods_id"));
		assertEquals("wall", tap.param("type"));
		// is_doota "1" marks a tile whose page loads through share/main. The next test's tile 3
		// has no such mark and loads item/single instead.
		assertEquals("1", tap.param("is_doota"));
		View page = item.getView();
		// The detail request sends the tile id as twitter_id, not the goods id 2001 used in the
		// statistics call.
		assertEquals("3001", server.state().calls("share/main").get(0).param("twitter_id"));
		assertEquals("¥129.00", text(page, R.id.price));
		assertEquals("¥199.00", text(page, R.id.original_price));
		assertEquals("6.5折", text(page, R.id.discount_info));
		assertEquals("包邮", text(page, R.id.freight));
		assertEquals("销量 86件", text(page, R.id.sales_num_info));
		assertEquals("评价 3.3分/4人", text(page, R.id.comment_num_info));
		TextView countDown = (TextView) page.findViewById(R.id.count_down);
		assertTrue(countDown.isShown());
		// The countdown runs live, so only its shape is checked. The regex takes only 01 or 02
		// days, so the seeded end time must be one to two days ahead when the test runs.
		assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("0[12]天\\d\\d时\\d\\d分\\d\\d秒"));
		assertEquals("距结束", text(page, R.id.main_count_down_prefix));
		// The side buttons stack one character per line, and the counts in parentheses come from
		// the server: 4 comments and 2 shows.
		await(() -> ItemScreen.shows(item, "评\n价\n(4)") && ItemScreen.shows(item, "晒\n单\n(2)"));
		// promotion strip, comment ticker (the best comment), shop block and the shop's goods below
		await(() -> ItemScreen.shows(item, "99元减10") && ItemScreen.shows(item, "199元减20") && ItemScreen.shows(item, "直减5")
				&& ItemScreen.shows(item, "很好看，面料也舒服") && ItemScreen.shows(item, "小鹿衣橱") && wall(item).getCount() == 4);
		// LoginScreen.find searches only the score_lay subtree, so the shop score is matched
		// inside its own block.
		assertNotNull(LoginScreen.find(page.findViewById(R.id.score_lay), "4.8"));
		// The shop's goods below the item are requested in sales order.
		assertEquals("sale_num", server.state().calls("shop/goods").get(0).param("_orderby"));
	}

	@Test
	public void aTileThatIsNotDootaLoadsItemSingleAndHidesTheBuyButtons() throws Exception {
		MainActivity main = ItemScreen.openHome(server);

		DanBaoFragment item = ItemScreen.openItem(main, 3, "纯棉白色衬衫");

		// A tile that isn't doota sends item/single, and share/main is never called for it.
		assertEquals("3004", server.state().calls("item/single").get(0).param("twitter_id"));
		assertTrue(server.state().calls("share/main").isEmpty());
		// The external buy button shows, while the doota buy buttons and the side buttons stay
		// hidden.
		assertTrue(item.getView().findViewById(R.id.btn_buy_to_taobao).isShown());
		assertFalse(item.getView().findViewById(R.id.doota_btn_lay).isShown());
		assertFalse(item.getView().findViewById(R.id.right_slide_lay).isShown());
	}

	@Test
	public void theShopsGoodsLoadPageByPageUntilAnEmptyPageAndPullingDownReloadsThem() throws Exception {
		// The loop seeds 30 more goods for shop 101, on top of the 4 it already has. That makes
		// 34: the first page at offset 0 fills 30, and the page at offset 30 brings 4 more.
		for (int i = 0; i < 30; i++) {
			server.state().addGoods("101", "1", "连衣裙" + i, "99.00");
		}
		MainActivity main = ItemScreen.openHome(server);
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");
		PhotoWallView wall = wall(item);
		await(() -> wall.getCount() == 30);

		ItemScreen.scrollToBottom(wall.getScrollView());
		await(() -> wall.getCount() == 34);
		assertEquals("30", server.last("shop/goods").param("offset"));
		ItemScreen.scrollToBottom(wall.getScrollView());
		// The third request asks for offset 60, so the offset moves by the page size of 30, not by
		// the 34 rows shown. That page comes back empty.
		await(() -> server.state().calls("shop/goods").size() == 3);
		assertEquals("60", server.last("shop/goods").param("offset"));
		// The sleeps give a stray request time to arrive. The count staying at 3 shows that the
		// empty page ended the paging.
		Thread.sleep(200);
		ItemScreen.scrollToBottom(wall.getScrollView());
		Thread.sleep(200);
		assertEquals(3, server.state().calls("shop/goods").size());

		// after the last page the list still reloads from the start, and the pull-down ends
		RefreshView refresh = (RefreshView) item.getView().findViewById(R.id.refresh);
		// The scroll view is put back at the top first, where a user would be when pulling down.
		item.getView().findViewById(R.id.scroll_view).scrollTo(0, 0);
		ItemScreen.pullDown(refresh);
		await(() -> server.state().calls("shop/goods").size() == 4);
		// The reload starts again at offset 0, and the count goes back to 30, so the list is
		// replaced rather than added to.
		assertEquals("0", server.last("shop/goods").param("offset"));
		await(() -> wall.getCount() == 30);
		// After 500 ms of idling, the header's first child has gone INVISIBLE, which is how the
		// end of the pull-down shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, refresh.getChildAt(0).getVisibility());
	}

	@Test
	public void theHeartLikesAndUnlikesForTheSignedInUser() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		// login returns the user id whose server-side like set is read below.
		String userId = ItemScreen.login(main);
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");

		heart(item).performClick();
		await(() -> server.state().likes(userId).contains("3001"));
		assertEquals(R.drawable.goods_ico_like_press, heartIcon(item));

		heart(item).performClick();
		await(() -> !server.state().likes(userId).contains("3001"));
		assertEquals(R.drawable.goods_ico_like_danbao, heartIcon(item));
		assertEquals("已取消喜欢", LoginScreen.toast());
		// A signed-in like never goes to the device endpoint.
		assertTrue(server.state().calls("like/local_add").isEmpty());
	}

	@Test
	public void loggedOutTheHeartLikesOnTheDeviceAndKeepsTheLocalList() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");

		heart(item).performClick();
		await(() -> ValnorixPrefences.isContainTwitterId(main, "3001"));
		// A signed-out like is still reported to the server, through like/local_add with a
		// twitterId parameter.
		assertEquals("3001", server.state().calls("like/local_add").get(0).param("twitterId"));
		assertEquals(R.drawable.goods_ico_like_press, heartIcon(item));

		heart(item).performClick();
		await(() -> !ValnorixPrefences.isContainTwitterId(main, "3001"));
		assertEquals("3001", server.state().calls("like/local_delete").get(0).param("twitterId"));
		assertEquals(R.drawable.goods_ico_like_danbao, heartIcon(item));
		// A signed-out like never reaches the account endpoint.
		assertTrue(server.state().calls("like/add").isEmpty());
	}

	@Test
	public void goodsLikedLoggedOutAreImportedAtLoginAndTheLocalListEmpties() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		heart(ItemScreen.openItem(main, 0, "碎花雪纺连衣裙")).performClick();
		await(() -> ValnorixPrefences.isContainTwitterId(main, "3001"));
		ItemScreen.back(main);
		// Idling lets the closed item page leave before the second tile is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		heart(ItemScreen.openItem(main, 1, "复古格纹长裙")).performClick();
		await(() -> ValnorixPrefences.isContainTwitterId(main, "3002"));

		String userId = ItemScreen.login(main);

		await(() -> server.state().likes(userId).containsAll(List.of("3001", "3002")));
		// decoded is the stub's reading of the import payload: the user id, a colon, then the
		// comma-joined ids. The regex takes either order.
		assertTrue(server.state().calls("like/import").get(0).param("decoded").matches(userId + ":(3002,3001|3001,3002)"));
		// Once the import succeeds, the device list is emptied.
		await(() -> ValnorixPrefences.getLikedTwitterIds(main).isEmpty());
	}

	@Test
	public void theHeaderPictureOpensTheImageListWhoseCartButtonOpensTheBuyDialog() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		DanBaoFragment item = ItemScreen.openItem(main, 4, "平底小白鞋");

		// Tapping the header picture opens DanBaoMoreImageFragment, which calls share/pic.
		item.getView().findViewById(R.id.image).performClick();

		// the tile's picture, then the one share/pic adds
		await(() -> ItemScreen.panel(main) instanceof DanBaoMoreImageFragment
				&& ((ListView) ItemScreen.panel(main).getView().findViewById(R.id.list)).getAdapter().getCount() == 2);
		assertEquals("3005", server.state().calls("share/pic").get(0).param("twitter_id"));
		ItemScreen.tap(ItemScreen.panel(main), "加入购物车");
		// The buy dialog is registered under the empty tag, so it is looked up by that tag.
		ValnorixBuyDialog dialog = (ValnorixBuyDialog) main.getFragmentManager().findFragmentByTag("");
		assertNotNull(dialog);
		assertEquals("加入购物车", text(dialog.getView(), R.id.title));
		assertEquals("平底小白鞋", text(dialog.getView(), R.id.goods_title));
	}

	@Test
	public void tilesOfTheLikesAndFollowsPagesOpenTheirGoods() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		// Entries 1 and 2 of the fashion list go into the likes and follows lists. Index 0 of each
		// then resolves to tiles 3002 and 3003.
		DataCenter.mMeLikeMessage.add(DataCenter.mFashionMessages.get(1));
		DataCenter.mHomeFeedMessage.add(DataCenter.mFashionMessages.get(2));

		// as PhotoWallView opens a tile of the likes page (mode 30007) and of the follows page (30002)
		for (int mode : new int[] { 30007, 30002 }) {
			DanBaoFragment item = new DanBaoFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("index", 0);
			bundle.putInt("mode", mode);
			item.setArguments(bundle);
			main.showSecondFragment(item);
		}

		await(() -> server.state().calls("share/main").size() == 2);
		assertEquals("3002", server.state().calls("share/main").get(0).param("twitter_id"));
		assertEquals("3003", server.state().calls("share/main").get(1).param("twitter_id"));
	}

	/**
	 * The heart is the second child of right_btn_layout, so reordering that layout breaks the like
	 * tests.
	 */
	private static View heart(DanBaoFragment item) {
		return ((ViewGroup) item.getView().findViewById(R.id.right_btn_layout)).getChildAt(1);
	}

	/**
	 * Reads the resource id of the heart's left compound drawable through the Robolectric shadow,
	 * which tells the pressed icon from the plain one.
	 */
	private static int heartIcon(DanBaoFragment item) {
		return shadowOf(((TextView) heart(item)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/**
	 * The shop goods wall is the middle view of the page's PhotoScrollView, the same view that
	 * scrolls and pulls.
	 */
	private static PhotoWallView wall(DanBaoFragment item) {
		return (PhotoWallView) ((PhotoScrollView) item.getView().findViewById(R.id.scroll_view)).getMiddleView();
	}
}
