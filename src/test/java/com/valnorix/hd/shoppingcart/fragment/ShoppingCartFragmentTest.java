/*
 * Robolectric tests of the cart fragment against TestServer's fake backend. setUp logs in, and
 * each test seeds the session's cart through server.state() and opens the cart tab. Each then
 * checks the rows, the footer totals, the requests recorded by calls, and which fragment fills
 * main_container. Delays the cart waits out are passed by idling the main looper for set times, so
 * those durations are part of what the tests pin.
 */
package com.valnorix.hd.shoppingcart.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.shoppingcart.CartScreen.row;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.fragment.DanBaoCouponInfoFragment;
import com.valnorix.hd.doota.coupon.model.Coupon;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.doota.order.fragment.OrderConfirmFragment;
import com.valnorix.hd.home.fragment.HomeFragment;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.shoppingcart.CartScreen;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	private MainActivity main;
	private String token;

	@Before
	public void setUp() throws Exception {
		main = LoginScreen.openMain().get();
		// Session token under which addToTokenCart seeds goods, so they belong to the logged-in
		// user.
		token = LoginScreen.token(main);
	}

	@Test
	public void showsEachShopWithItsGoodsAndTotalsTheSelection() throws Exception {
		server.state().addToTokenCart(token, "2001", 1);
		server.state().addToTokenCart(token, "2003", 2);
		server.state().addToTokenCart(token, "2005", 1);
		ListView list = CartScreen.open(main);

		// 6 counts the banner header, two shop rows and three goods rows: 2001 and 2003 share the
		// first shop, and 2005 is alone in the second.
		assertEquals(6, list.getCount());
		assertEquals("小鹿衣橱", text(row(list, 0), R.id.store_name));
		assertEquals("满199减20", text(row(list, 0), R.id.promotion_text_1));
		assertEquals("包邮", text(row(list, 0), R.id.promotion_text_2));
		View dress = row(list, 1);
		assertEquals("碎花雪纺连衣裙", text(dress, R.id.goods_title));
		assertEquals("颜色：白色", text(dress, R.id.text_color));
		assertEquals("尺码：S", text(dress, R.id.text_size));
		assertEquals("129.00", text(dress, R.id.goods_price));
		assertEquals("199.00", text(dress, R.id.goods_origin_price));
		assertEquals("限时折扣", text(dress, R.id.activity_title));
		// The countdown moves while the test runs, so only its shape is matched, with the day
		// fixed to 01 or 02.
		assertTrue(text(dress, R.id.count_down).matches("0[12]天\\d\\d时\\d\\d分\\d\\d秒"));
		assertEquals("2", text(row(list, 2), R.id.count_adjust_count));
		assertEquals("暖阳鞋铺", text(row(list, 3), R.id.store_name));
		// The second shop has no promotion, so its promotion layout is hidden.
		assertFalse(row(list, 3).findViewById(R.id.promotion_lay).isShown());

		main.findViewById(R.id.all_check).performClick();
		// 426.00 is the two shop totals below, 307.00 + 119.00. 307.00 is the dress at 129.00 plus
		// two of 2003, so 2003 costs 89.00.
		assertEquals("426.00", text(main.findViewById(R.id.footer_bar), R.id.total_price));
		// 结算(3) counts selected lines, not the four pieces 1 + 2 + 1, while the first shop's 共3件商品
		// counts its pieces, 1 + 2.
		assertEquals("结算(3)", text(main.findViewById(R.id.footer_bar), R.id.pay));
		assertEquals("节省:200.00", text(main.findViewById(R.id.footer_bar), R.id.msg));
		assertEquals("共3件商品", text(row(list, 2), R.id.store_goods_num));
		assertEquals("307.00", text(row(list, 2), R.id.store_total));
		assertEquals("119.00", text(row(list, 4), R.id.store_total));
	}

	@Test
	public void aRaisedCountReachesTheServerAfterAPauseAndStopsAtTheStock() throws Exception {
		String sid = server.state().addToTokenCart(token, "2002", 7);
		ListView list = CartScreen.open(main);

		row(list, 1).findViewById(R.id.count_adjust_right).performClick();
		assertEquals("8", text(row(list, 1), R.id.count_adjust_count));
		// The new count shows at once but is held back, not sent yet.
		assertEquals(0, server.state().calls("cart/update").size());
		// After a one-second pause the update goes out, and the test then waits for the list to be
		// fetched a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> server.state().calls("cart/list").size() == 2);
		// param is the cart line's sid and the new count joined by an underscore.
		assertEquals(sid + "_8", server.state().calls("cart/update").get(0).param("param"));
		assertEquals(8, server.state().orders().cartAmount(sid));

		row(list, 1).findViewById(R.id.count_adjust_right).performClick();
		// At 8, the stock, another tap is refused with a toast and the count stays.
		assertEquals("库存仅剩8件", LoginScreen.toast());
		assertEquals("8", text(row(list, 1), R.id.count_adjust_count));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Still one update after two seconds, so the refused tap queued nothing.
		assertEquals(1, server.state().calls("cart/update").size());
	}

	@Test
	public void aCountBelowOneAsksThenRemovesTheGoods() throws Exception {
		server.state().addToTokenCart(token, "2001", 1);
		String sid = server.state().addToTokenCart(token, "2005", 1);
		ListView list = CartScreen.open(main);

		// Rows are shop, dress, shop, goods, so row 3 is 2005 at count 1, where the minus button
		// asks before removing.
		row(list, 3).findViewById(R.id.count_adjust_left).performClick();
		OrderScreen.confirm(main.getString(R.string.sure));

		await(() -> "商品已删除".equals(LoginScreen.toast()));
		assertEquals(sid, server.state().calls("cart/remove").get(0).param("sid"));
		// cartAmount gives -1 for a line the server's cart no longer holds.
		assertEquals(-1, server.state().orders().cartAmount(sid));
		await(() -> "1".equals(badge()) && server.state().calls("cart/list").size() == 2);
		// Three rows remain: the header, the first shop and the dress.
		assertEquals(3, list.getCount());
		assertEquals("小鹿衣橱", text(row(list, 0), R.id.store_name));
	}

	@Test
	public void oneShopSelectedTotalsItsGoodsAndStaysSelectedAfterAReload() throws Exception {
		server.state().addToTokenCart(token, "2001", 1);
		server.state().addToTokenCart(token, "2005", 2);
		ListView list = CartScreen.open(main);

		row(list, 2).findViewById(R.id.check_box).performClick();
		CartScreen.settle();
		// Ticking the second shop's box selects its one line: 238.00 is two of 2005 at 119.00, its
		// shop total in the first test.
		assertEquals("238.00", text(main.findViewById(R.id.footer_bar), R.id.total_price));
		assertEquals("结算(1)", text(main.findViewById(R.id.footer_bar), R.id.pay));

		// tapping the tab that is showing reloads it
		CartScreen.tab(main).performClick();
		await(() -> server.state().calls("cart/list").size() == 2);
		CartScreen.settle();
		// The selection survives the reload: row 3, 2005's goods, stays ticked, and the dress in
		// row 1 stays unticked.
		assertTrue(((CheckBox) row(list, 3).findViewById(R.id.check_box)).isChecked());
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.check_box)).isChecked());
		assertEquals("238.00", text(main.findViewById(R.id.footer_bar), R.id.total_price));
	}

	@Test
	public void checkoutOpensTheConfirmPanelWithTheSelectedGoodsOnly() throws Exception {
		String dress = server.state().addToTokenCart(token, "2001", 1);
		server.state().addToTokenCart(token, "2005", 1);
		ListView list = CartScreen.open(main);

		main.findViewById(R.id.pay).performClick();
		// With nothing selected, checkout only shows a toast and opens no panel.
		assertEquals("你还没有选择商品哦", LoginScreen.toast());
		assertFalse(panel() instanceof OrderConfirmFragment);

		row(list, 0).findViewById(R.id.check_box).performClick();
		main.findViewById(R.id.pay).performClick();
		Bundle args = panel().getArguments();
		assertTrue(args.getBoolean("fromShoppingCart"));
		// Ticking the first shop selected only the dress, so sid carries its line alone.
		assertEquals(dress, args.getString("sid"));
		assertTrue(args.getString("r").startsWith("cart_list_"));
	}

	@Test
	public void aCountChangedBackBeforeCheckoutSendsNoUpdateAndCheckoutGoesOn() throws Exception {
		server.state().addToTokenCart(token, "2003", 1);
		ListView list = CartScreen.open(main);
		main.findViewById(R.id.all_check).performClick();

		row(list, 1).findViewById(R.id.count_adjust_right).performClick();
		row(list, 1).findViewById(R.id.count_adjust_left).performClick();
		main.findViewById(R.id.pay).performClick();
		// While a count change is still pending, checkout does not open at once.
		assertFalse(panel() instanceof OrderConfirmFragment);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the one-second pause checkout goes on. The count is back at 1, so no update is
		// sent.
		assertTrue(panel() instanceof OrderConfirmFragment);
		assertEquals(0, server.state().calls("cart/update").size());
	}

	@Test
	public void theShopCouponRowOpensTheShopsCoupons() throws Exception {
		server.state().addToTokenCart(token, "2002", 1);
		ListView list = CartScreen.open(main);

		row(list, 0).findViewById(R.id.coupon_lay).performClick();
		CartScreen.settle();
		Fragment panel = panel();
		assertTrue(panel instanceof DanBaoCouponInfoFragment);
		assertEquals("101", panel.getArguments().getString("shop_id"));
		List<Coupon> coupons = panel.getArguments().getParcelableArrayList("coupon_list");
		assertEquals(3, coupons.size());
		assertEquals("D101A", coupons.get(0).coupon_apply_code);
	}

	@Test
	public void anEmptyCartShowsItsEmptyViewWhoseButtonGoesShopping() throws Exception {
		CartScreen.open(main);
		assertTrue(main.findViewById(R.id.empty_lay).isShown());
		assertFalse(main.findViewById(R.id.footer_bar).isShown());

		main.findViewById(R.id.btn_to_shopping).performClick();
		CartScreen.settle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof HomeFragment || f instanceof ShoppingCartFragment) {
				// For each home or cart fragment, the cart one must be hidden and the home one
				// shown.
				assertEquals(f instanceof ShoppingCartFragment, f.isHidden());
			}
		}
	}

	@Test
	public void afterLoginTheBadgeShowsTheUsersCountWithoutOpeningTheCart() throws Exception {
		String userId = server.state().addUser("13900000011", "secret1", "小暖");
		server.state().addToCart(userId, "2001", 1);
		server.state().addToCart(userId, "2005", 3);
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		LoginScreen.login(screen, "13900000011", "secret1");

		// Badge 2 for lines of 1 and 3 pieces shows that it counts lines, and it comes without any
		// cart/list call.
		await(() -> "2".equals(badge()));
		assertEquals(0, server.state().calls("cart/list").size());
	}

	/** The count on the cart tab. */
	private String badge() {
		// Child 1 of the cart tab is taken as the count's TextView; the cast fails if the tab's
		// layout changes.
		return ((TextView) ((ViewGroup) CartScreen.tab(main)).getChildAt(1)).getText().toString();
	}

	/** The panel on top of the main screen. */
	private Fragment panel() {
		// Idles first, so a fragment change just asked for has run before the lookup.
		CartScreen.settle();
		return main.getFragmentManager().findFragmentById(R.id.main_container);
	}
}
