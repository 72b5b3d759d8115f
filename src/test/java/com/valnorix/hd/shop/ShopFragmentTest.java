/*
 * Drives the shop page, reached from the item page's enter-shop button, against the test server.
 * openShop loads the home tab, opens the first goods' item page, waits for its own requests,
 * enters shop 101 and waits until the wall holds its five tiles; page and wall are what the tests
 * read. login opens the home screen first and logs in, and openShop then reuses that main. The
 * tests check what the page shows and the order it asks for, sorting by price, following, coupons,
 * contacting the shop over QQ or the web, and paging once a blank reply has come back.
 */
package com.valnorix.hd.shop;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.utils.BaseAPI;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.danbao.fragment.DanBaoFragment;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.shop.fragment.ShopFragment;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shop page, opened as the item page's shop row opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Shared between login and openShop, so a logged-in home screen is not opened twice.
	 */
	private MainActivity main;
	private View page;
	/**
	 * The middle view of the scroll view, holding the shop's pick and its goods.
	 */
	private PhotoWallView wall;

	@Test
	public void theShopPageShowsItsInfoCouponsCampaignsPicksAndGoods() throws Exception {
		openShop();

		assertEquals("小鹿衣橱", ((TextView) page.findViewById(R.id.shop_name)).getText().toString());
		assertTrue(LoginScreen.find(page, "4.8").isShown());
		// The first coupon can still be claimed; the second is marked as sold out.
		assertEquals("- 立即领取 -", couponState(0));
		assertEquals("- 已抢光 -", couponState(1));
		assertTrue(LoginScreen.find(page, "满199减20").isShown());
		// Text the page must not show at all: find returns null for it.
		assertNull(LoginScreen.find(page, "会员专享价"));
		// the shop's pick first under its label, then the goods newest first
		assertTrue(LoginScreen.find(wall, "掌柜推荐").isShown());
		// Five tiles: the shop's pick, then four goods by goods_ctime, so the pick's title appears
		// twice.
		assertEquals(Arrays.asList("宽松针织开衫", "纯棉白色衬衫", "宽松针织开衫", "复古格纹长裙", "碎花雪纺连衣裙"), ItemScreen.titles(DataCenter.mShopItems));
		assertEquals("goods_ctime", server.last("shop/goods").param("_orderby"));
		assertEquals("101", server.last("shop/goods").param("shop_id"));

		// a tile opens the item page of its goods in the shop's list
		Fragment item = ItemScreen.openItem(main, (PhotoScrollView) page.findViewById(R.id.scroll_view), 0, "宽松针织开衫");
		// The item page opened from the shop gets mode 30024 and the tile's index in the shop
		// list.
		assertEquals(30024, item.getArguments().getInt("mode"));
		assertEquals(0, item.getArguments().getInt("index"));
		// The second share/main call, after the first item page's, is for goods 3003.
		assertEquals("3003", server.state().calls("share/main").get(1).param("twitter_id"));
	}

	@Test
	public void thePriceTabSortsUpThenDown() throws Exception {
		openShop();
		// The price label's parent is the tab that takes the click.
		View priceTab = (View) LoginScreen.find(wall, "价格").getParent();

		priceTab.performClick();
		// the shop's pick stays first, above the goods by price
		List<String> up = Arrays.asList("宽松针织开衫", "纯棉白色衬衫", "宽松针织开衫", "碎花雪纺连衣裙", "复古格纹长裙");
		await(() -> up.equals(ItemScreen.titles(DataCenter.mShopItems)));
		assertEquals("price_lower", server.last("shop/goods").param("_orderby"));

		// Looked up again, since the wall rebuilt its views after the first sort.
		priceTab = (View) LoginScreen.find(wall, "价格").getParent();
		priceTab.performClick();
		// A second tap turns the order down, with price_high.
		List<String> down = Arrays.asList("宽松针织开衫", "复古格纹长裙", "碎花雪纺连衣裙", "宽松针织开衫", "纯棉白色衬衫");
		await(() -> down.equals(ItemScreen.titles(DataCenter.mShopItems)));
		assertEquals("price_high", server.last("shop/goods").param("_orderby"));
	}

	@Test
	public void followThenUnfollowAfterConfirming() throws Exception {
		login();
		openShop();
		TextView follow = (TextView) page.findViewById(R.id.pay_attention);
		assertEquals("关注", follow.getText().toString());

		page.findViewById(R.id.pay_attention_layout).performClick();
		// Following needs no confirmation: the label flips and a toast confirms it.
		await(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("关注成功啦！亲将接收到本店上新和优惠信息喔~", LoginScreen.toast());

		page.findViewById(R.id.pay_attention_layout).performClick();
		// Unfollowing first shows a dialog, and nothing is sent until it is confirmed.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(server.state().calls("shop/unfollow").isEmpty());
		LoginScreen.find(dialog, "取消关注").performClick();
		await(() -> "关注".equals(follow.getText().toString()));
		// Confirming unfollows shop 101.
		assertEquals("101", server.state().calls("shop/unfollow").get(0).param("shop_id"));
	}

	@Test
	public void followingLoggedOutOpensTheLoginScreen() throws Exception {
		openShop();

		page.findViewById(R.id.pay_attention_layout).performClick();

		Intent next = shadowOf(main).getNextStartedActivity();
		// Logged out, following opens the login screen and sends no follow request.
		assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.state().calls("shop/follow").isEmpty());
	}

	@Test
	public void claimingACouponShowsItsValidityAndTheCouponAsTaken() throws Exception {
		login();
		openShop();

		((ViewGroup) page.findViewById(R.id.coupon_layout)).getChildAt(0).performClick();

		await(() -> ShadowDialog.getLatestDialog() instanceof MessageBoxDialog);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(LoginScreen.find(dialog, "领取成功").isShown());
		// The dialog shows the coupon's validity dates and where to find the coupon.
		assertTrue(LoginScreen.find(dialog, "有效期:3.05-3.31\n在“我”的页面“优惠券”中查看").isShown());
		// The claimed coupon then shows as taken.
		await(() -> "- 已领取 -".equals(couponState(0)));
	}

	@Test
	public void contactingTheShopEndsAsTheQqStandInAnswers() throws Exception {
		openShop();

		page.findViewById(R.id.contract_us_layout).performClick();
		// Choosing QQ in the contact dialog.
		OrderScreen.confirm(main.getString(R.string.danbao_btn_toqq));

		// mobile QQ is not installed: no chat opens
		await(() -> server.state().calls("statistics/contact_customer").size() == 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The statistic is still sent and the QQ contact count rises to one, though no chat opens.
		assertEquals(1, ValnorixPrefences.getContactShopQQTimes(main));
	}

	@Test
	public void contactingAShopOnTheWebAsksForALoginThenOpensItsChatPage() throws Exception {
		// shop 102, whose customer service is on the web, opened as an order's shop opens it
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("shop_id", "102");
		main = Robolectric.buildActivity(MainActivity.class, shop).setup().get();
		await(() -> ItemScreen.panel(main) instanceof ShopFragment && ItemScreen.shows(ItemScreen.panel(main), "暖阳鞋铺"));
		View contact = ItemScreen.panel(main).getView().findViewById(R.id.contract_us_layout);

		contact.performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
		LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
		// The login screen was started by the contact tap; logging in there finishes it.
		LoginScreen.login(screen, "13800000001", "123456");
		await(screen::isFinishing);

		// Logged in, the same contact view now opens WebActivity at the shop's chat address.
		contact.performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(server.url() + "im/wap?shop_id=102", chat.getStringExtra("uri"));
		// The address is real on the test server: reading it returns the shop's service page.
		assertTrue(new String(new URL(chat.getStringExtra("uri")).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("暖阳鞋铺客服"));
	}

	@Test
	public void aBlankGoodsReplyLeavesTheNextPageFree() throws Exception {
		openShop();
		PhotoScrollView scroll = (PhotoScrollView) page.findViewById(R.id.scroll_view);
		// The goods calls made so far, so the one extra call can be counted.
		int asked = server.state().calls("shop/goods").size();
		BaseAPI.getInstance().blockRequest(true);
		try {
			// blocked requests end with a blank reply
			ItemScreen.scrollToBottom(scroll);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		} finally {
			BaseAPI.getInstance().blockRequest(false);
		}
		scroll.scrollTo(0, 0);
		ItemScreen.scrollToBottom(scroll);

		// Exactly one more call than before the block, so the blocked load never reached the
		// server and did not hold the next page back.
		await(() -> server.state().calls("shop/goods").size() == asked + 1);
		// The next page is asked for at offset 30.
		assertEquals("30", server.last("shop/goods").param("offset"));
	}

	/** Opens the item page of the home tab's first goods, then its shop (shop 101) with its enter-shop button, and waits for its goods. */
	private void openShop() throws Exception {
		// Reuses the screen login already opened.
		if (main == null) {
			main = ItemScreen.openHome(server);
		}
		// The first tile of the home tab, by its title.
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");
		// the item page's own requests (its shop block, the shop's goods below it) are in
		await(() -> ItemScreen.shows(item, "小鹿衣橱") && !server.state().calls("shop/goods").isEmpty());
		ItemScreen.tap(item, main.getString(R.string.danbao_enter_shop));
		ShopFragment shop = (ShopFragment) ItemScreen.panel(main);
		// The enter-shop button opened shop 101.
		assertEquals("101", shop.getArguments().getString("shop_id"));
		page = shop.getView();
		// The wall is read from the scroll view's middle view.
		wall = (PhotoWallView) ((PhotoScrollView) page.findViewById(R.id.scroll_view)).getMiddleView();
		// the loading view goes once info, campaigns, coupons, picks and goods are all in
		await(() -> wall.getCount() == 5 && !LoginScreen.find(page, main.getString(R.string.app_loading)).isShown());
	}

	/**
	 * Opens the home screen and logs in before openShop, which then reuses main.
	 */
	private void login() throws Exception {
		main = ItemScreen.openHome(server);
		ItemScreen.login(main);
	}

	private String couponState(int index) {
		// Reads the state line of the coupon at that position in coupon_layout.
		View coupon = ((ViewGroup) page.findViewById(R.id.coupon_layout)).getChildAt(index);
		return ((TextView) coupon.findViewById(R.id.coupon_state)).getText().toString();
	}
}
