/*
 * Opens the coupons page from the personal panel. It checks the rows against coupons claimed on
 * the server during the test, and the empty view for an account that has none. Coupons are claimed
 * through ProfileScreen.call before the page opens. The promotion coupon, claimed second, is row 0
 * and the shop coupon is row 1. For the shop coupon the test checks its dates and the greyed
 * colours of its expired state.
 */
package com.valnorix.hd.profile;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.home.fragment.WebFragment;
import com.valnorix.hd.profile.fragment.CouponFragment;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My coupons (我的优惠券), opened from the personal panel. */
@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void myCouponsListsTheClaimedCouponsAndACardOpensItsLink() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);
		// a shop page's coupon (its validity ended in March 2026: expired), then an item page's promotion coupon
		ProfileScreen.call(server, main, "coupon/thoroughly_apply?coupon_apply_code=SHOP101A");
		ProfileScreen.call(server, main, "coupon/thoroughly_apply?coupon_apply_code=D101A");

		// The row is found by its label and must open a CouponFragment.
		CouponFragment page = (CouponFragment) ProfileScreen.row(server, main, "我的优惠券", CouponFragment.class);

		ListView list = (ListView) page.getView().findViewById(R.id.couponListView);
		// The rows come from an asynchronous request, so their number is awaited.
		await(() -> list.getChildCount() == 2);
		View promotion = list.getChildAt(0);
		// A promotion coupon shows its value, its shop and its minimum spend.
		assertEquals("￥10", ItemScreen.text(promotion, R.id.coupon_value));
		assertEquals("小鹿衣橱", ItemScreen.text(promotion, R.id.coupon_shopname));
		assertEquals("满99元可用", ItemScreen.text(promotion, R.id.coupon_tips));
		View shop = list.getChildAt(1);
		// A shop coupon shows its own name where a promotion shows the shop's.
		assertEquals("小鹿衣橱10元券", ItemScreen.text(shop, R.id.coupon_shopname));
		assertEquals("2026-03-05 00:00:00-2026-03-31 23:59:59", ItemScreen.text(shop, R.id.coupon_data));
		// an expired coupon's condition is greyed: colours, not their resource ids
		assertEquals(main.getResources().getColor(R.color.grey_coupon), ((TextView) shop.findViewById(R.id.coupon_tips)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.gray),
				((ColorDrawable) shop.findViewById(R.id.coupon_colorbackground).getBackground()).getColor());

		TestServer.pass(1000); // links opened within a second of the last are ignored
		// The card's coloured background is what takes the click.
		promotion.findViewById(R.id.coupon_colorbackground).performClick();
		await(() -> ItemScreen.panel(main) instanceof WebFragment);
		// The card's link opens in a web panel with the uri passed as its argument.
		assertEquals(server.url() + "topic?category=1", ItemScreen.panel(main).getArguments().getString("uri"));
	}

	@Test
	public void anAccountWithNoCouponsShowsTheEmptyView() throws Exception {
		// An account with no claimed coupons.
		MainActivity main = LoginScreen.signIn(server.state(), "13900000031", "小林");

		CouponFragment page = (CouponFragment) ProfileScreen.row(server, main, "我的优惠券", CouponFragment.class);

		View empty = page.getView().findViewById(R.id.no_coupon);
		await(() -> empty.isShown());
		// The empty view comes from a single request, with no retry.
		assertTrue(server.state().calls("coupon/list").size() == 1);
	}

}
