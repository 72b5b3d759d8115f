/*
 * Opens OrderPayWebActivity directly, with the extras the pay way screen gives it, for one unpaid
 * order placed in setUp. That order uses a pay channel that cannot pay. The tests check three
 * paths: changing the channel and paying with the new one, a paid order's link opening its detail,
 * and the QQ wallet's cancel result leading to the unpaid list. setUp seeds the user, the address
 * and the order on the server state before the app starts and signs in. openAndConfirmItsPrompt
 * waits for the prompt that the pay link's answer raises and closes it. Every check on the
 * activity's panels comes after that.
 */
package com.valnorix.hd.doota.order.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.shoppingcart.CartScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.qqapi.QQPayResultActivity;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The pay page as the unpaid orders open it (fetch_type 1: pay/send) for an order already placed. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayWebActivityTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Kept so the wallet test can hand the wallet's next intent to this same main activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private String order;

	@Before
	public void setUp() throws Exception {
		String userId = server.state().addUser("13900000040", "secret1", "小岚");
		String address = server.state().orders().addAddress(userId, "小岚", "13900000040", "310104", "漕溪北路1号");
		// The order's channel is one the pay page cannot pay with, so the pay ways panel opens
		// first.
		order = server.state().orders().placeOrder(userId, "2001", address, "NOPAY__X");
		controller = LoginScreen.openMain();
		main = controller.get();
		LoginScreen.signIn(main, "13900000040", "secret1");
	}

	@Test
	public void aPayWayThatCannotPayIsChangedOnTheOrderThenThePagePaysWithTheNewOne() throws Exception {
		OrderPayWebActivity web = openAndConfirmItsPrompt();
		Fragment ways = web.getFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(ways instanceof OrderPayWayFragment);
		ViewGroup platform = (ViewGroup) ways.getView().findViewById(R.id.layout_top_payway_container);
		await(() -> platform.getChildCount() == 4);
		// The first platform, whose channel is checked below.
		platform.getChildAt(0).performClick();

		// The second pay/send call follows the channel change.
		await(() -> server.state().calls("pay/send").size() == 2);
		// The channel is changed on the existing order before paying, not by placing a new order.
		assertEquals("ALIPAY__WAP", server.state().calls("order/unpayed_update").get(0).param("pay_channel"));
		WebView page = (WebView) web.findViewById(R.id.web);
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("pay/page?order_id=" + order));

		// the page's link back to the app closes it
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "doota://pay_back?order_id=" + order);
		// The app link closes the page.
		assertTrue(web.isFinishing());
		// The order's stored status reads 10 afterwards.
		assertEquals(10, server.state().orders().status(order));
	}

	@Test
	public void aPaidOrdersPayLinkOpensTheOrderDetail() throws Exception {
		// Once the order is paid, the pay link answer leads to the detail instead of the pay ways.
		server.state().orders().markPaid(order);
		OrderPayWebActivity web = openAndConfirmItsPrompt();

		Fragment detail = web.getFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(detail instanceof OrderDetailFragment);
		assertEquals(order, detail.getArguments().getString("order_id"));
	}

	@Test
	public void aCancelledQqWalletPaymentShowsTheUnpaidOrders() throws Exception {
		// the wallet hands its result back in a qwallet link
		Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet://paybyqq?#result=cancel&response="
				+ Uri.encode("{\"data\":{\"resultCode\":-1,\"retmsg\":\"\"}}")));
		// The result activity reads the link from the intent it was built with.
		QQPayResultActivity wallet = Robolectric.buildActivity(QQPayResultActivity.class, result).setup().get();

		assertEquals("取消支付", LoginScreen.toast());
		assertTrue(wallet.isFinishing());
		// The wallet's started activity is passed to main by hand. That intent is what opens the
		// unpaid orders.
		controller.newIntent(shadowOf(wallet).getNextStartedActivity());
		await(() -> ItemScreen.panel(main) instanceof OrderListFragment);
		ListView list = OrderScreen.list(ItemScreen.panel(main));
		// The cancelled order's list is the unpaid one, status 1.
		assertEquals("1", server.last("order/list_classify").param("status"));
		assertEquals("碎花雪纺连衣裙", ItemScreen.text(list.getChildAt(0), R.id.order_list_goods_title));
	}

	/** The pay page with the extras the pay way screen gives it; confirms the prompt its pay link answer shows. */
	private OrderPayWebActivity openAndConfirmItsPrompt() throws Exception {
		Intent intent = new Intent(main, OrderPayWebActivity.class);
		intent.putExtra("order_id", order);
		// The total is passed through as given, and the page's requests here do not depend on it.
		intent.putExtra("total_price", "129.00");
		// Fetch type SEND, matching the pay/send calls the first test counts.
		intent.putExtra("fetch_type", OrderPayWebActivity.PAYWEB_FETCH_URL_TYPE_SEND);
		OrderPayWebActivity web = Robolectric.buildActivity(OrderPayWebActivity.class, intent).setup().get();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// the order its intent names is the one it pays: no order panel opens over it
		assertNull(web.getFragmentManager().findFragmentById(R.id.main_container));
		// Closing the prompt comes before any panel opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
		settle();
		return web;
	}
}
