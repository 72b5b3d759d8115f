/*
 * Uses the seed user's fixed orders, so tests refer to orders by their index in ordersOf(userId)
 * (4, 5, 7, 8 and 9). setUp opens main and logs in. detail goes from a profile row to its order
 * list and opens one row, and the test then taps the page's controls. Outcomes are read from the
 * panel in main, from started intents with results handed back by receiveResult, and from the
 * requests the server recorded. controller is kept so intents from pay and after-payment pages
 * reach the running main activity through newIntent.
 */
package com.valnorix.hd.doota.order.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static com.valnorix.hd.doota.order.OrderScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.address.fragment.AddressListFragment;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.profile.ProfileScreen;
import com.valnorix.hd.profile.fragment.LogisticsFragment;
import com.valnorix.hd.register.LoginScreen;
import com.unionpay.uppay.PayActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopState;

/** An order's detail as its row in an order list (or the after-payment page) opens it (the seed user's orders). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Used to deliver intents from other activities to the running main activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private String userId;

	@Before
	public void setUp() throws Exception {
		controller = LoginScreen.openMain();
		main = controller.get();
		// The id of the seed user whose orders the server state holds.
		userId = ItemScreen.login(main);
	}

	@Test
	public void aSentOrdersDetailShowsItsStatusAddressExpressAndGoods() throws Exception {
		// The first row of the take-goods list.
		View detail = detail(R.id.profile_login_take_goods, 0).getView();

		// the page asks with the token the list's reply gave
		assertTrue(server.last("order/info").param("r").startsWith("order_list_classify_"));
		assertEquals("卖家已发货", text(detail, R.id.order_status_text));
		assertEquals("收货地址：北京 北京市 海淀区 中关村大街27号", text(detail, R.id.order_address));
		assertEquals("物流：顺丰速运", text(detail, R.id.express_company));
		assertEquals("快件正在派送中，派送员：王师傅", text(detail, R.id.express_content));
		assertEquals("碎花雪纺连衣裙", text(detail, R.id.order_goods_title));
		assertEquals("确认收货", text(detail, R.id.sure_btn));

		// the seller is reached through QQ (asked first)
		detail.findViewById(R.id.customer_service).performClick();
		assertEquals(main.getString(R.string.danbao_to_qq_title), ((android.widget.TextView) LoginScreen.find(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.danbao_to_qq_title))).getText());
		// Cancelling closes the QQ prompt without leaving the page.
		OrderScreen.confirm(main.getString(R.string.cancel));
		// the goods' refund page
		ItemScreen.click(LoginScreen.find(detail, "申请退款"));
		ShadowActivity.IntentForResult refund = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), refund.intent.getComponent().getClassName());
		assertTrue(refund.intent.getStringExtra("uri").contains("order/refund?order_id="));
		// The count is taken before the result so that exactly one reload can be seen.
		int loads = server.state().calls("order/info").size();
		// Returning RESULT_OK from the refund page makes the detail ask order/info once more.
		shadowOf(main).receiveResult(refund.intent, Activity.RESULT_OK, null);
		await(() -> server.state().calls("order/info").size() == loads + 1);
		// the express row opens the order's express steps
		detail.findViewById(R.id.layout_express).performClick();
		await(() -> ItemScreen.panel(main) instanceof LogisticsFragment);
		// The express steps open for this row's order, index 5 of the seed orders.
		assertEquals(server.state().orders().ordersOf(userId).get(5), ItemScreen.panel(main).getArguments().getString("order_id"));
	}

	@Test
	public void theShopButtonOpensTheShopPage() throws Exception {
		detail(R.id.profile_login_take_goods, 0).getView().findViewById(R.id.merchant).performClick();

		// The shop page opened is shop 101's.
		assertEquals("101", OrderScreen.shop(controller, "小鹿衣橱").getArguments().getString("shop_id"));
		// The shop request carries a token from the detail reply, with the order_info_ prefix.
		assertTrue(server.last("shop/info").param("r").startsWith("order_info_"));
	}

	@Test
	public void contactingASellerOnTheWebOpensItsChatPage() throws Exception {
		// the overseas order of shop 102, whose customer service is on the web
		detail(R.id.profile_login_take_goods, 1).getView().findViewById(R.id.customer_service).performClick();

		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
		// The chat URL is built from the server base, the shop id and the order id (index 4).
		String uri = server.url() + "im/wap?shop_id=102&order_id=" + server.state().orders().ordersOf(userId).get(4);
		assertEquals(uri, chat.getStringExtra("uri"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, chat).setup().get();
		assertEquals(uri, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		// Fetching the URL from the test server shows it serves this shop's service page.
		assertTrue(new String(new URL(uri).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("暖阳鞋铺客服"));
	}

	@Test
	public void anUnpaidOrderIsCancelledThenDeletedAndAPurchaseOfTwoShopsIsCancelledFromTheList() throws Exception {
		Fragment orders = ProfileScreen.row(server, main, R.id.profile_login_pay_money);
		// Index 9 is the single-shop unpaid order, the first row of the unpaid list.
		String single = server.state().orders().ordersOf(userId).get(9);
		View detail = OrderScreen.detail(main, OrderScreen.list(orders), 0).getView();

		detail.findViewById(R.id.textview_cancel_order).performClick();
		OrderScreen.confirm(main.getString(R.string.order_detail_dialog_cancelorder_sure));
		await(() -> "交易关闭".equals(text(detail, R.id.order_status_text)));
		// Cancelling sets the order's status to 50 on the server.
		assertEquals(50, server.state().orders().status(single));
		// A closed order shows no bottom buttons.
		assertFalse(detail.findViewById(R.id.layout_buttom).isShown());

		detail.findViewById(R.id.imageview_delete_order).performClick();
		OrderScreen.confirm(main.getString(R.string.order_detail_dialog_removeorder_sure));
		// Deleting pops the detail and returns to the same list fragment.
		await(() -> ItemScreen.panel(main) == orders);
		assertFalse(server.state().orders().ordersOf(userId).contains(single));
		ListView list = OrderScreen.list(orders);
		// Footers are not orders; the one row left is the two-shop purchase.
		await(() -> list.getCount() - list.getFooterViewsCount() == 1);

		// Lays out the list so its first row can be tapped.
		settle();
		list.getChildAt(0).findViewById(R.id.order_cancel_btn).performClick();
		OrderScreen.confirm("取消订单");
		await(() -> orders.getView().findViewById(R.id.no_order_layout).isShown());
		List<String> ids = server.state().orders().ordersOf(userId);
		assertEquals(50, server.state().orders().status(ids.get(7)));
		// Cancelling from the list closes both orders of the purchase, indexes 7 and 8.
		assertEquals(50, server.state().orders().status(ids.get(8)));
	}

	@Test
	public void anUnpaidOrderGetsAnotherAddressAndPayWayThenOpensThePayPage() throws Exception {
		Fragment orders = ProfileScreen.row(server, main, R.id.profile_login_pay_money);
		View detail = OrderScreen.detail(main, OrderScreen.list(orders), 0).getView();
		assertTrue(text(detail, R.id.order_address).endsWith("中关村大街27号"));

		detail.findViewById(R.id.layout_address).performClick();
		await(() -> ItemScreen.panel(main) instanceof AddressListFragment);
		ListView addresses = (ListView) ItemScreen.panel(main).getView().findViewById(R.id.listview_address);
		// Both addresses are bound before the second is tapped.
		await(() -> addresses.getChildCount() == 2);
		addresses.getChildAt(1).performClick();
		await(() -> text(detail, R.id.order_address).endsWith("世纪大道100号"));
		// 502 is the id of the second seed address, sent with order/unpayed_update.
		assertEquals("502", server.last("order/unpayed_update").param("addr_id"));

		detail.findViewById(R.id.layout_payway).performClick();
		await(() -> ItemScreen.panel(main) instanceof OrderPayWayFragment);
		ViewGroup ways = (ViewGroup) ItemScreen.panel(main).getView().findViewById(R.id.layout_top_payway_container);
		// The four pay ways come from a reply, hence the wait.
		await(() -> ways.getChildCount() == 4);
		ways.getChildAt(2).performClick();
		await(() -> "银联支付".equals(text(detail, R.id.order_pay_way)));
		assertEquals("UPMP__UPMP", server.last("order/unpayed_update").param("pay_channel"));

		// an order of no overseas goods is paid without an ID card number
		detail.findViewById(R.id.sure_btn).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderPayWebActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(server.state().orders().ordersOf(userId).get(9), pay.getStringExtra("order_id"));
		// Submit did not ask for an ID card number.
		assertFalse(main.getString(R.string.order_confirm_dialog_nouserid).equals(LoginScreen.toast()));
		// the pay page hands the order to UnionPay, whose stand-in answers unpaid; the main screen then shows the unpaid orders
		OrderPayWebActivity web = Robolectric.buildActivity(OrderPayWebActivity.class, pay).setup().get();
		// The pay page starts UnionPay for a result as soon as it is set up.
		ShadowActivity.IntentForResult union = OrderScreen.startedForResult(web, PayActivity.class);
		Activity answer = Robolectric.buildActivity(PayActivity.class, union.intent).setup().get();
		shadowOf(web).receiveResult(union.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		await(web::isFinishing);
		controller.newIntent(shadowOf(web).getNextStartedActivity());
		// A new unpaid list panel replaces the one the test opened.
		await(() -> ItemScreen.panel(main) instanceof OrderListFragment && ItemScreen.panel(main) != orders);
		assertEquals(1, ItemScreen.panel(main).getArguments().getInt("order_list_type"));
	}

	@Test
	public void anOrderPaidOnItsPayPageIsOpenedByTheAfterPaymentPagesSeeOrder() throws Exception {
		Fragment orders = ProfileScreen.row(server, main, R.id.profile_login_pay_money);
		String single = server.state().orders().ordersOf(userId).get(9);
		OrderScreen.detail(main, OrderScreen.list(orders), 0).getView().findViewById(R.id.sure_btn).performClick();
		OrderPayWebActivity web = Robolectric.buildActivity(OrderPayWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Marking the order paid before the tap lets the pay page finish on the first tap.
		server.state().orders().markPaid(single);
		web.findViewById(R.id.complete_pay_btn).performClick();
		await(web::isFinishing);
		RecommendBuyActivity after = Robolectric.buildActivity(RecommendBuyActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
		// (its shops to follow are in)
		ListView shops = (ListView) after.findViewById(R.id.recommend_shop_list);
		await(() -> {
			settle();
			return shops.getChildCount() == 1;
		});

		// Counts earlier info calls so get(asked) is the one the see-order tap sends.
		int asked = server.state().calls("order/info").size();
		after.findViewById(R.id.textview_see_order_detail).performClick();
		controller.newIntent(shadowOf(after).getNextStartedActivity());
		await(() -> ItemScreen.panel(main) instanceof OrderDetailFragment
				&& "待发货".equals(text(ItemScreen.panel(main).getView(), R.id.order_status_text)));
		ShopState.Call info = server.state().calls("order/info").get(asked);
		assertEquals(single, info.param("order_id"));
		// with the token of the after-payment page's last reply (its shops or its password check, whichever came last)
		assertTrue(info.param("r"), info.param("r").matches("(recommend_follow_seller|account_isset_password)_\\d+"));
	}

	@Test
	public void aFailedReceiptTakesTheWaitingDialogDown() throws Exception {
		// Every receipt confirmation answers with a 500 error.
		server.state().failPath("order/recv_confirm", 500, -1, "server_error");
		View detail = detail(R.id.profile_login_take_goods, 0).getView();

		detail.findViewById(R.id.sure_btn).performClick();
		// Holding replies keeps the waiting dialog up long enough to be seen showing.
		server.state().hold();
		OrderScreen.confirm(main.getString(R.string.order_detail_dialog_cancelorder_sure));
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		server.state().release();
		await(() -> !waiting.isShowing());
		// Exactly one confirmation was tried.
		assertEquals(1, server.state().calls("order/recv_confirm").size());
		// The failed confirmation leaves the status text as it was.
		assertEquals("卖家已发货", text(detail, R.id.order_status_text));
	}

	/** Opens the list of the panel row with this id and the detail of its row at index. */
	private Fragment detail(int row, int index) throws Exception {
		// row is a profile panel row id; index is the row position in the list it opens.
		return OrderScreen.detail(main, OrderScreen.list(ProfileScreen.row(server, main, row)), index);
	}
}
