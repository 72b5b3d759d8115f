/*
 * Checks the shop-coupon panel reached from the item page's coupon strip. openCoupons opens the
 * first home goods, taps the strip and checks the three coupons' details. Signed in, one claim
 * shows a success dialog and marks its row, and 一键领取 then claims the other two in one batch
 * request. Signed out, a claim opens the login activity and sends nothing.
 */
package com.valnorix.hd.danbao.fragment;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.register.LoginScreen;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The item page's promotion strip opens the shop's coupons. */
@RunWith(RobolectricTestRunner.class)
public class DanBaoCouponInfoFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void oneCouponThenTheRestAreClaimed() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		// A claim needs a signed-in user. Without one it opens the login screen, as the second
		// test shows.
		ItemScreen.login(main);
		DanBaoCouponInfoFragment coupons = openCoupons(main);
		ListView list = (ListView) coupons.getView().findViewById(R.id.danbao_coupon_list);

		// The tap starts from the 领取 text and climbs to the view that listens, which is the row's
		// button.
		ItemScreen.click(LoginScreen.find(list.getChildAt(0), "领取"));
		await(() -> dialogShows("领取成功"));
		// The first row's coupon goes up as D101A.
		assertEquals("D101A", server.state().calls("coupon/thoroughly_apply").get(0).param("coupon_apply_code"));
		assertNotNull(LoginScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了"));
		// Idling lets the list redraw, so row 0 now reads 已领取.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(LoginScreen.find(list.getChildAt(0), "已领取"));

		ItemScreen.tap(coupons, "一键领取");
		// Only the two unclaimed coupons go into the batch. They are sent as indexed
		// coupon_apply_codes entries, and the dialog counts them.
		await(() -> dialogShows("2张优惠券领取成功"));
		assertEquals("D101B", server.state().calls("coupon/batch_thoroughly_apply").get(0).param("coupon_apply_codes[0]"));
		assertEquals("D101C", server.state().calls("coupon/batch_thoroughly_apply").get(0).param("coupon_apply_codes[1]"));
		assertTrue(ItemScreen.shows(coupons, "知道了"));
	}

	@Test
	public void loggedOutAClaimOpensTheLoginScreen() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		DanBaoCouponInfoFragment coupons = openCoupons(main);
		ListView list = (ListView) coupons.getView().findViewById(R.id.danbao_coupon_list);

		ItemScreen.click(LoginScreen.find(list.getChildAt(0), "领取"));

		// The claim starts LoginRegisterActivity before any request is made.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.state().calls("coupon/thoroughly_apply").isEmpty());
	}

	private static DanBaoCouponInfoFragment openCoupons(MainActivity main) throws InterruptedException {
		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");
		// The strip is filled only after the item's reply arrives, so the test waits for its text
		// before tapping.
		await(() -> ItemScreen.shows(item, "店铺优惠券："));
		ItemScreen.tap(item, "店铺优惠券：");
		// The 300 ms idle lets the coupon panel become the top panel before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		DanBaoCouponInfoFragment coupons = (DanBaoCouponInfoFragment) ItemScreen.panel(main);
		assertTrue(ItemScreen.shows(coupons, "￥10") && ItemScreen.shows(coupons, "（店内通用，消费满99可使用）")
				&& ItemScreen.shows(coupons, "（无门槛使用）") && ItemScreen.shows(coupons, "每个账号每张限领一次"));
		return coupons;
	}

	private static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is checked. It must still be showing and hold the text
		// somewhere in its window.
		return dialog != null && dialog.isShowing() && LoginScreen.find(dialog.getWindow().getDecorView(), text) != null;
	}
}
