/*
 * Robolectric tests of the logistics page, opened either from a sent order's express button or
 * from the personal panel's logistics row. Both paths end in the steps helper, which waits until
 * the top panel is a LogisticsFragment naming the expected express company, then calls settle and
 * returns its view. The checks cover the express_info request parameters, the order number and
 * state, the step list, and the horizontal strip of orders awaiting receipt.
 */
package com.valnorix.hd.profile.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static com.valnorix.hd.doota.order.OrderScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.profile.ProfileScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.view.HorizontalListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ShopState;

/** The express steps of an order: from its row in the list of sent orders, or from the personal panel's logistics row. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void theExpressButtonOfASentOrderShowsItsSteps() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);
		// The take-goods row opens the orders awaiting receipt, and OrderScreen.list returns their
		// list.
		ListView sent = OrderScreen.list(ProfileScreen.row(server, main, R.id.profile_login_take_goods));

		sent.getChildAt(0).findViewById(R.id.order_check_express_btn).performClick();
		View page = steps(main, "顺丰速运");
		// The first express_info call must carry the express id and company of the order whose
		// button was tapped.
		ShopState.Call asked = server.state().calls("order/express_info").get(0);
		assertEquals("SF1001234567", asked.param("express_id"));
		assertEquals("顺丰速运", asked.param("express_company"));
		assertEquals("SF1001234567", text(page, R.id.textNum));
		assertEquals("快件正在派送中，派送员：王师傅", text(page, R.id.textState));
		// newest first
		ListView steps = (ListView) page.findViewById(R.id.listViewContent);
		// There are three steps, newest first, so the first step the seller made is at index 2.
		assertEquals(3, steps.getAdapter().getCount());
		assertEquals("卖家已发货，顺丰速运已揽收", text(steps.getChildAt(2), R.id.textContent));
		// When the page is opened from a single order, the strip of other orders is not shown.
		assertFalse(page.findViewById(R.id.horizontialListView).isShown());
	}

	@Test
	public void theLogisticsRowListsTheOrdersAwaitingReceiptTheFirstShownAndATapShowsAnothersSteps() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);

		ProfileScreen.row(server, main, R.id.logistics);
		View page = steps(main, "顺丰速运");
		// The logistics row lists its orders with status "2", the awaiting-receipt list.
		assertEquals("2", server.state().calls("order/list_classify").get(0).param("status"));
		HorizontalListView orders = (HorizontalListView) page.findViewById(R.id.horizontialListView);
		// Only the selected order has a background, and the first order is selected on opening.
		assertEquals(2, orders.getChildCount());
		assertEquals("碎花雪纺连衣裙", text(orders.getChildAt(0), R.id.order_list_goods_title));
		assertNotNull(orders.getChildAt(0).getBackground());
		assertNull(orders.getChildAt(1).getBackground());

		orders.performItemClick(orders.getChildAt(1), 1, 1);
		// Waiting by company name tells the second order's steps apart from the first's on the
		// same page.
		steps(main, "中通快递");
		assertEquals("快件已从【上海转运中心】发出", text(page, R.id.textState));
		assertEquals(2, ((ListView) page.findViewById(R.id.listViewContent)).getAdapter().getCount());
		// The selection background has moved to the tapped order.
		assertNotNull(orders.getChildAt(1).getBackground());
	}

	@Test
	public void withNoOrderAwaitingReceiptTheLogisticsRowShowsItsEmptyState() throws Exception {
		// The new user has no orders, so the row finds nothing awaiting receipt.
		MainActivity main = LoginScreen.signIn(server.state(), "13900000061", "小柚");

		Fragment page = ProfileScreen.row(server, main, R.id.logistics);
		await(() -> page.getView().findViewById(R.id.no_logistics).isShown());
		// With no order there is no express_info request at all.
		assertTrue(server.state().calls("order/express_info").isEmpty());
	}

	/** The logistics page on top, once it shows this express company's steps. */
	private static View steps(MainActivity main, String company) throws InterruptedException {
		// Matching the company name rather than only the fragment type makes the helper usable
		// again after switching orders on the same page.
		await(() -> ItemScreen.panel(main) instanceof LogisticsFragment
				&& company.equals(text(ItemScreen.panel(main).getView(), R.id.textName)));
		settle();
		return ItemScreen.panel(main).getView();
	}
}
