/*
 * Robolectric tests that open a goods page from the home wall, tap one of its side buttons and
 * check which tab the slide panel shows and what that tab loads from the test server. Most tests
 * go through openTab, which opens the item, taps the button and returns the visible tab from the
 * panel's child fragment manager. Each test then waits for text to reach the tab's list and checks
 * the parameters of the requests the server recorded, read with server.state().calls(path) or
 * server.last(path). Two tests instead use openItem and tap the button themselves, because they
 * must hold the server or change the goods data before the tap.
 */
package com.valnorix.hd.danbao.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.TestServer.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.danbao.views.GoodsSizeTableView;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.shop.fragment.ShopFragment;
import com.valnorix.hd.view.HorizontalListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The item page's four side buttons open the side panel on their tab. */
@RunWith(RobolectricTestRunner.class)
public class DanBaoSlideFragmentTest {

	/**
	 * JUnit applies this rule around each test; the tests read its recorded requests and use
	 * hold/release to delay its replies.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void theDetailTabShowsTheDetailBlocksShowsAndTheShopsHotGoods() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		// Index 0 is the first tile on the home wall. The label must match the button's text
		// exactly, line breaks included.
		Fragment tab = openTab(main, 0, "碎花雪纺连衣裙", "详\n情", DanBaoDetailFragment.class);

		ListView list = (ListView) tab.getView().findViewById(R.id.danbao_detail_list);

		// Waiting for text from several replies means the requests checked below have been made,
		// so get(0) does not run on an empty list.
		await(() -> ItemScreen.inList(list, "轻薄雪纺面料，春夏碎花，收腰显瘦。") != null && ItemScreen.inList(list, "洗涤说明") != null
				&& ItemScreen.inList(list, "颜色很正，上身好看") != null && ItemScreen.inList(list, "七天退货") != null
				&& ItemScreen.inList(list, "159.00") != null);
		// Ids 3001 and 2001 belong to the first tile's goods. The hot, comment and share calls
		// send the twitter id, while fashion_point sends the goods id.
		assertEquals("1", server.state().calls("share/details").get(0).param("ipad"));
		assertEquals("1", server.state().calls("club/goods_show_list").get(0).param("fromdetail"));
		assertEquals("3001", server.state().calls("shop/hot").get(0).param("twitter_id"));
		assertEquals("3001", server.state().calls("item/comment_list").get(0).param("tid"));
		assertEquals("2001", server.state().calls("item/fashion_point").get(0).param("goods_id"));
	}

	@Test
	public void aHotGoodsTileOpensItsItemPageAndSeeMoreOpensTheShop() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		Fragment tab = openTab(main, 0, "碎花雪纺连衣裙", "详\n情", DanBaoDetailFragment.class);
		ListView list = (ListView) tab.getView().findViewById(R.id.danbao_detail_list);
		// This row appears only after the shop's hot goods have arrived, so the price tiles are in
		// the list before one is clicked.
		await(() -> ItemScreen.inList(list, "查看全部4件商品") != null);

		// the best seller after the item itself: the cardigan (2003)
		ItemScreen.click(ItemScreen.inList(list, "89.00"));
		// The hot goods tile replaces the panel with another item page, not a tab inside the slide
		// panel.
		await(() -> ItemScreen.panel(main) instanceof DanBaoFragment && ItemScreen.shows(ItemScreen.panel(main), "宽松针织开衫"));
		ItemScreen.back(main);
		// Lets the main looper run the delayed work from going back before the list is clicked
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		ItemScreen.click(ItemScreen.inList(list, "查看全部4件商品"));
		await(() -> ItemScreen.panel(main) instanceof ShopFragment && ItemScreen.shows(ItemScreen.panel(main), "小鹿衣橱"));
		// Shop 101 is the shop of the first goods, so the see-all row asks for that shop's info.
		assertEquals("101", server.state().calls("shop/info").get(0).param("shop_id"));
	}

	@Test
	public void theSizeTabShowsTheSizeTableAndItsNotes() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		Fragment tab = openTab(main, 0, "碎花雪纺连衣裙", "尺\n码", DanBaoSizeFragment.class);

		ListView list = (ListView) tab.getView().findViewById(R.id.danbao_list);
		await(() -> ItemScreen.inList(list, "平铺测量，误差1-2厘米。") != null);
		GoodsSizeTableView table = (GoodsSizeTableView) tab.getView().findViewById(R.id.size_table_view);
		// The size table's row count comes from the size reply for this goods, three rows here.
		assertEquals(3, table.getRowNum());
	}

	@Test
	public void theSpecTabOfGoodsWithSpecificationsListsThem() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		// Tile 4 is a goods item that has specifications, and its twitter id 3005 is checked
		// below.
		Fragment tab = openTab(main, 4, "平底小白鞋", "规\n格", DanBaoSpecFragment.class);

		ListView list = (ListView) tab.getView().findViewById(R.id.danbao_spec_list);
		await(() -> ItemScreen.inList(list, "鞋面材质:") != null && ItemScreen.inList(list, "头层牛皮") != null
				&& ItemScreen.inList(list, "平跟(≤1cm)") != null);
		assertEquals("3005", server.state().calls("share/specifications").get(0).param("twitter_id"));
	}

	@Test
	public void theShowsTabListsTheBuyersShowsAndAPictureOpensLarge() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		// The label carries the number of shows, (2), so the button text changes with the data.
		Fragment tab = openTab(main, 0, "碎花雪纺连衣裙", "晒\n单\n(2)", DanBaoShowFragment.class);

		ListView list = (ListView) tab.getView().findViewById(R.id.danbao_show_list);
		await(() -> ItemScreen.inList(list, "颜色很正，上身好看") != null && ItemScreen.inList(list, "面料舒服，尺码标准") != null
				&& ItemScreen.inList(list, "没有更多晒单了") != null);
		// Row 0 is the first show. Calling its picture strip's listener at position 1 acts like
		// tapping the second picture, and the idle runs the transaction that opens the large view.
		HorizontalListView pictures = (HorizontalListView) list.getChildAt(0).findViewById(R.id.show_list_info);
		pictures.getOnItemClickListener().onItemClick(pictures, null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ItemScreen.panel(main) instanceof DanBaoBigImageFragment);
		// The tapped position reaches the big image panel as its "select" argument, so 1 here and
		// not 0.
		assertEquals(1, ItemScreen.panel(main).getArguments().getInt("select"));
	}

	@Test
	public void theCommentsTabListsCommentsTagsAndFiltersByLevel() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		Fragment tab = openTab(main, 0, "碎花雪纺连衣裙", "评\n价\n(4)", DanBaoCommentFragment.class);
		ListView list = (ListView) tab.getView().findViewById(R.id.danbao_comment_list);

		await(() -> ItemScreen.inList(list, "很好看，面料也舒服") != null && ItemScreen.inList(list, "线头多，不满意") != null
				&& ItemScreen.shows(tab, "3.3分") && ItemScreen.shows(tab, "面料舒服") && ItemScreen.shows(tab, "差评"));
		// The level bar shows a count per level, and at least one level has "(1)".
		assertNotNull(LoginScreen.find(tab.getView().findViewById(R.id.comment_level), "(1)"));
		// The adapter holds two rows besides the comments, so four comments give a count of 6.
		assertEquals(4, list.getAdapter().getCount() - 2);

		ItemScreen.tap(tab, "差评");
		await(() -> list.getAdapter().getCount() - 2 == 1);
		// Call 0 was the unfiltered load, so call 1 is the filter tap, and filter_point 3 goes
		// with that filter.
		assertEquals("3", server.state().calls("item/comment_list").get(1).param("filter_point"));
		assertNotNull(ItemScreen.inList(list, "线头多，不满意"));

		// a filter tapped while another filter's page is on its way shows only its own comments
		server.state().hold();
		ItemScreen.tap(tab, "好评");
		ItemScreen.tap(tab, "中评");
		server.state().release();
		// Release lets both replies arrive in any order. The list must end up showing the last
		// filter's single comment (filter_point 2), even if the earlier filter's reply arrives
		// after it.
		await(() -> "2".equals(server.last("item/comment_list").param("filter_point")));
		TestServer.awaitReplies();
		assertEquals(1, list.getAdapter().getCount() - 2);
		assertNotNull(ItemScreen.inList(list, "一般，有点透"));
	}

	@Test
	@Config(qualifiers = "+h600dp")
	public void theCommentsTopButtonTakesTheListBackToItsFirstRow() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		Fragment tab = openTab(main, 0, "碎花雪纺连衣裙", "评\n价\n(4)", DanBaoCommentFragment.class);
		ListView list = (ListView) tab.getView().findViewById(R.id.danbao_comment_list);
		await(() -> list.getAdapter().getCount() - 2 == 4);

		// Jumping to the last row must move the first visible position past 0. Otherwise the top
		// button would pass without doing anything.
		list.setSelection(list.getAdapter().getCount() - 1);
		pass(100);
		assertTrue(list.getFirstVisiblePosition() > 0);
		ItemScreen.click(tab.getView().findViewById(R.id.to_top_btn));
		pass(100);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void leavingTheCommentsTabBeforeItsRepliesComeKeepsTheItemPage() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");
		await(() -> ItemScreen.shows(item, "评\n价\n(4)"));
		// Lets the item page's own requests finish first, so the hold delays only what the
		// comments tab asks for.
		TestServer.awaitReplies();
		server.state().hold();
		ItemScreen.tap(item, "评\n价\n(4)");
		pass(300);
		assertTrue(ItemScreen.panel(main) instanceof DanBaoSlideFragment);

		// Back is pressed while the comments replies are still held. The late replies must not
		// replace the item page that back returned to.
		main.onBackPressed();
		pass(500);
		server.state().release();
		TestServer.awaitReplies();
		assertTrue(ItemScreen.panel(main) instanceof DanBaoFragment);
	}

	@Test
	public void goodsWithNeitherSizesNorSpecsKeepTheirPanelOnTheDetailTab() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");
		await(() -> ItemScreen.shows(item, "尺\n码"));
		// Setting size_type to "0" on the first goods in the shared list makes it look like it has
		// no sizes. It is changed after the page loaded and before the side button is tapped.
		DataCenter.mFashionMessages.get(0).size_type = "0";

		ItemScreen.tap(item, "尺\n码");
		pass(300);
		Fragment panel = ItemScreen.panel(main);
		assertTrue(panel instanceof DanBaoSlideFragment);
		// With neither sizes nor specs, the size-or-spec button must leave the detail tab visible.
		ItemScreen.click(panel.getView().findViewById(R.id.danbao_chima_or_spec));
		Fragment tab = panel.getChildFragmentManager().findFragmentById(R.id.danbao_container);
		assertTrue(tab instanceof DanBaoDetailFragment && tab.isVisible());
	}

	/** Opens the goods at the home tile index and taps the side button showing label; returns the tab shown. */
	private static Fragment openTab(MainActivity main, int index, String title, String label, Class<? extends Fragment> type)
			throws InterruptedException {
		// Waiting for the label first makes sure the side buttons have their data before one is
		// tapped.
		DanBaoFragment item = ItemScreen.openItem(main, index, title);
		await(() -> ItemScreen.shows(item, label));
		ItemScreen.tap(item, label);
		// the panel opens once the page has scrolled to the top
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Fragment panel = ItemScreen.panel(main);
		assertTrue(panel instanceof DanBaoSlideFragment);
		// The panel keeps its tabs in its own child fragment manager under danbao_container.
		// isVisible rules out a tab that was added but hidden.
		Fragment tab = panel.getChildFragmentManager().findFragmentById(R.id.danbao_container);
		assertTrue(type.isInstance(tab) && tab.isVisible());
		return tab;
	}
}
