/*
 * Drives the order lists through the signed-in personal panel against the test server. It checks
 * the count for each state, the rows and buttons each state shows, paying and reminding from a
 * row, a row's shop link, the empty view, and paging with pull-to-refresh. Each test signs in with
 * LoginScreen, reaches a list through ProfileScreen.row, and then compares what the screen shows
 * with the calls the server recorded. Those calls show which status and page the list asked for.
 * The list is fetched again through OrderScreen.list after every tab switch rather than reused.
 */
package com.valnorix.hd.doota.order.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static com.valnorix.hd.doota.order.OrderScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.profile.ProfileScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.view.RefreshView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The order lists by state, as the personal panel's rows open them (the seed user has orders in every state). */
@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {

	/**
	 * Gives each test its own server and state; the requests the app makes are read back through
	 * last and calls.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void theListShowsTheCountsAndTheOrdersOfAState() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);
		View panel = ProfileScreen.open(server, main).getView();
		// The counts arrive asynchronously. Only the first is awaited, so the checks that follow
		// assume all five are filled in together.
		await(() -> "2".equals(text(panel, R.id.profile_login_pay_money_message)));
		assertEquals("2", text(panel, R.id.profile_login_deliver_goods_message));
		assertEquals("2", text(panel, R.id.profile_login_take_goods_message));
		assertEquals("1", text(panel, R.id.profile_login_take_comments_message));
		assertEquals("1", text(panel, R.id.profile_login_back_money_message));

		// The pay row opens an OrderListFragment that asks for status 1.
		Fragment orders = ProfileScreen.row(server, main, R.id.profile_login_pay_money);
		assertTrue(orders instanceof OrderListFragment);
		ListView list = OrderScreen.list(orders);
		assertEquals("1", server.last("order/list_classify").param("status"));
		// Two unpaid rows, matching the pay count of 2 the panel showed above.
		assertEquals(2, rows(list));
		// The list fragment has its own count strip with the same view ids as the panel, and it
		// fills its counts in too.
		await(() -> "2".equals(text(orders.getView(), R.id.profile_login_take_goods_message)));
		// newest first: an order of one shop, then a purchase of two shops in one row with one total, to
		// pay or cancel together
		View single = list.getChildAt(0);
		assertEquals("宽松针织开衫", text(single, R.id.order_list_goods_title));
		assertEquals("¥89.00", text(single, R.id.order_total_price_text));
		// A single-shop unpaid row shows pay and hides cancel. The two-shop row below shows
		// cancel.
		assertTrue(single.findViewById(R.id.order_payoff_btn).isShown());
		assertFalse(single.findViewById(R.id.order_cancel_btn).isShown());
		View together = list.getChildAt(1);
		ViewGroup shops = (ViewGroup) together.findViewById(R.id.order_goods_info_layout);
		// The two shops sit at children 0 and 2 of the goods layout; child 1 is not checked.
		assertEquals("小鹿衣橱", text(shops.getChildAt(0), R.id.shop_name));
		assertEquals("暖阳鞋铺", text(shops.getChildAt(2), R.id.shop_name));
		assertEquals("¥288.00", text(together, R.id.order_total_price_text));
		assertTrue(together.findViewById(R.id.order_cancel_btn).isShown());

		// another state's tab: the sent orders, to follow or receive
		orders.getView().findViewById(R.id.profile_login_take_goods).performClick();
		// The sent tab sends a new request, so the list is read again before its rows are checked.
		list = OrderScreen.list(orders);
		assertEquals("2", server.last("order/list_classify").param("status"));
		assertEquals(2, rows(list));
		assertEquals("碎花雪纺连衣裙", text(list.getChildAt(0), R.id.order_list_goods_title));
		// A shipped order offers both tracking and confirming receipt.
		assertEquals("卖家已发货", text(list.getChildAt(0), R.id.order_state));
		assertTrue(list.getChildAt(0).findViewById(R.id.order_check_express_btn).isShown());
		assertTrue(list.getChildAt(0).findViewById(R.id.order_confirm_receive_btn).isShown());
	}

	@Test
	public void thePanelsCountsFollowTheOrdersOnARefreshBroadcastAndOnResume() throws Exception {
		ActivityController<MainActivity> controller = LoginScreen.openMain();
		MainActivity main = controller.get();
		String userId = ItemScreen.login(main);
		View panel = ProfileScreen.open(server, main).getView();
		// The user's order ids. Index 9 is the one the first unpaid row pays, as the pay test
		// below shows.
		List<String> ids = server.state().orders().ordersOf(userId);
		server.state().orders().markPaid(ids.get(9));

		// The order refresh action makes the panel fetch its counts again without any navigation.
		main.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
		// One order moved from unpaid to paid, so the pay count goes from 2 to 1 and the deliver
		// count from 2 to 3.
		await(() -> "1".equals(text(panel, R.id.profile_login_pay_money_message)));
		assertEquals("3", text(panel, R.id.profile_login_deliver_goods_message));

		server.state().orders().markPaid(ids.get(7));
		server.state().orders().markPaid(ids.get(8));
		// No broadcast this time. Pausing and resuming alone makes the panel reload, and the
		// deliver count rises by two to 5.
		controller.pause().resume();
		await(() -> "5".equals(text(panel, R.id.profile_login_deliver_goods_message)));
		// After this reload the pay badge is not shown at all.
		assertFalse(panel.findViewById(R.id.profile_login_pay_money_message).isShown());
	}

	@Test
	public void aRowPaysItsOrderAndRemindsItsSeller() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		String userId = ItemScreen.login(main);
		Fragment orders = ProfileScreen.row(server, main, R.id.profile_login_pay_money);
		// The pay button on the first unpaid row.
		OrderScreen.list(orders).getChildAt(0).findViewById(R.id.order_payoff_btn).performClick();
		await(() -> ItemScreen.panel(main) instanceof OrderPayWayFragment);
		Fragment pay = ItemScreen.panel(main);
		// The pay way panel receives that row's order id and a marker saying it was opened from
		// the list.
		assertEquals(server.state().orders().ordersOf(userId).get(9), pay.getArguments().getString("order_id"));
		assertEquals(OrderPayWayFragment.PAYWAY_FROM_TYPE_LIST, pay.getArguments().getInt("payway_type_from"));
		ViewGroup ways = (ViewGroup) pay.getView().findViewById(R.id.layout_top_payway_container);
		// Four pay ways must load before going back.
		await(() -> ways.getChildCount() == 4);
		ItemScreen.back(main);

		// Going back shows the same list fragment instance again, not a new one.
		await(() -> ItemScreen.panel(main) == orders);
		orders.getView().findViewById(R.id.profile_login_deliver_goods).performClick();
		// The deliver tab asks for status 5.
		await(() -> "5".equals(server.last("order/list_classify").param("status")));
		View remind = OrderScreen.list(orders).getChildAt(0).findViewById(R.id.order_remindseller_btn);
		assertEquals("提醒发货", ((TextView) remind).getText().toString());
		remind.performClick();
		// Reminding disables the button and relabels it, so a seller cannot be reminded twice from
		// the same row.
		await(() -> !remind.isEnabled());
		assertEquals("已提醒", ((TextView) remind).getText().toString());
		// The first notify_seller call names the order at index 6, which is the first row of the
		// deliver list.
		assertEquals(server.state().orders().ordersOf(userId).get(6), server.state().calls("order/notify_seller").get(0).param("order_id"));
	}

	@Test
	public void aRowsShopOpensTheShopPage() throws Exception {
		ActivityController<MainActivity> controller = LoginScreen.openMain();
		ItemScreen.login(controller.get());
		ListView list = OrderScreen.list(ProfileScreen.row(server, controller.get(), R.id.profile_login_pay_money));

		list.getChildAt(0).findViewById(R.id.shop_name).performClick();

		// The shop name opens that shop's page with its id.
		assertEquals("101", OrderScreen.shop(controller, "小鹿衣橱").getArguments().getString("shop_id"));
		// The shop request carries an r value with the list's prefix, so the list hands its token
		// on to the shop page.
		assertTrue(server.last("shop/info").param("r").startsWith("order_list_classify_"));
	}

	@Test
	public void aStateWithNoOrdersShowsItsEmptyViewAndGoShoppingReturnsToTheHomeTab() throws Exception {
		// A new account with no orders.
		MainActivity main = LoginScreen.signIn(server.state(), "13900000051", "小橙");

		Fragment orders = ProfileScreen.row(server, main, R.id.profile_login_take_comments);
		OrderScreen.list(orders);
		// The comments tab is empty, so its empty view is shown.
		assertTrue(orders.getView().findViewById(R.id.no_order_layout).isShown());
		// only the list of all orders offers to go shopping
		assertFalse(orders.getView().findViewById(R.id.go_to_shopping).isShown());
		orders.getView().findViewById(R.id.profile_login_orders).performClick();
		// The all-orders tab asks for status 0.
		await(() -> "0".equals(server.last("order/list_classify").param("status")));
		OrderScreen.list(orders);
		View goShopping = orders.getView().findViewById(R.id.go_to_shopping);
		assertTrue(goShopping.isShown());
		// the home tab's goods wall is hidden while the 我 tab is on
		assertFalse(main.findViewById(R.id.scroll_view).isShown());

		goShopping.performClick();
		// Settling runs the tab switch so the home wall is laid out again.
		settle();
		assertTrue(main.findViewById(R.id.scroll_view).isShown());
		Intent next = shadowOf(main).getNextStartedActivity();
		// Going shopping also starts MainActivity again.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aLongListLoadsItsNextPageAtTheBottomAndAPullReloadsItsFirst() throws Exception {
		String userId = server.state().addUser("13900000052", "secret1", "小青");
		String address = server.state().orders().addAddress(userId, "小青", "13900000052", "110105", "建国路88号");
		// Twelve orders are two more than the first page of ten holds.
		for (int i = 0; i < 12; i++) {
			server.state().orders().placeOrder(userId, "2003", address, "ALIPAY__WAP");
		}
		MainActivity main = LoginScreen.openMain().get();
		LoginScreen.signIn(main, "13900000052", "secret1");
		Fragment orders = ProfileScreen.row(server, main, R.id.order);
		ListView list = OrderScreen.list(orders);
		assertEquals(10, rows(list));

		toBottom(list);
		// Reaching the bottom loads page 1, which brings the remaining 2 rows for 12 in all.
		await(() -> rows(list) == 12);
		assertEquals("1", server.last("order/list_classify").param("page"));
		// the page after the last has nothing: the list stops asking
		toBottom(list);
		// The third request asks for the page after the last one, and it comes back empty.
		await(() -> server.state().calls("order/list_classify").size() == 3);
		// The footer is the adapter's last item, and it is hidden once no page is left.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		await(() -> footer.getVisibility() == View.GONE);
		toBottom(list);
		settle();
		// Scrolling to the bottom again sends no fourth request.
		assertEquals(3, server.state().calls("order/list_classify").size());

		// The list must be at the top for the pull to refresh.
		list.setSelection(0);
		settle();
		ItemScreen.pullDown((RefreshView) orders.getView().findViewById(R.id.refresh));
		// The pull reloads page 0 and brings the list back to 10 rows.
		await(() -> rows(list) == 10 && server.state().calls("order/list_classify").size() == 4);
		assertEquals("0", server.last("order/list_classify").param("page"));
		// the token of the last reply goes with the next request
		assertTrue(server.last("order/list_classify").param("r").startsWith("order_list_classify_"));
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	private static void toBottom(ListView list) {
		// Moving the selection alone reports no scroll state. The list's listener is called with
		// IDLE so it acts on reaching the bottom.
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int rows(ListView list) {
		// Row counts leave out the paging footer, so they match the number of orders.
		return list.getCount() - list.getFooterViewsCount();
	}
}
