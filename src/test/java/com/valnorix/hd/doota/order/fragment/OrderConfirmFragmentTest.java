/*
 * Runs the order confirm page end to end under Robolectric against the test server. Each test
 * seeds server state (a user, addresses, coupons and cart lines), signs in on the main screen, and
 * checks out the whole cart through confirmFromCart. It then taps the page and checks both what it
 * shows and which parameters reached the server. The page is always the fragment in
 * main_container, so other panels are found the same way through panel(). Activities the page
 * starts for a result are built from their intent, and their answer is handed back with
 * receiveResult. signIn sets controller, main and userId, and they must be set before any helper
 * runs; the guest test sets only main.
 */
package com.valnorix.hd.doota.order.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static com.valnorix.hd.shoppingcart.CartScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.doota.address.fragment.AddressAddFragment;
import com.valnorix.hd.doota.address.fragment.AddressListFragment;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.shoppingcart.CartScreen;
import com.unionpay.uppay.PayActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmFragmentTest {

	/**
	 * A fresh server per test: state() is seeded and queried, and last(path) or calls(path) give
	 * the requests the app sent.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Kept only so a later intent can reach the running main activity through newIntent.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Server-side id from addUser; it stays unset in the guest test, which never calls signIn.
	 */
	private String userId;

	@Test
	public void theConfirmPageShowsTheServersTotals() throws Exception {
		// Seeding needs userId, so signing in comes first.
		signIn();
		server.state().orders().addAddress(userId, "小晴", "13900000021", "110105", "建国路88号");
		server.state().orders().giveCoupon(userId, "D101C");
		server.state().orders().giveCoupon(userId, "REG10");
		// The two items belong to different shops, so the page builds two shop blocks, checked
		// below.
		server.state().addToCart(userId, "2001", 1);
		server.state().addToCart(userId, "2005", 1);
		View page = confirmFromCart();

		// the first request names no platform coupon ("0"): none is taken until the buyer picks one
		assertEquals("¥253.00", text(page, R.id.textview_order_totalprice));
		assertEquals("收货地址：北京 北京市 朝阳区 建国路88号", text(page, R.id.order_address));
		assertTrue(page.findViewById(R.id.app_coupon_right_arrow).isShown());
		ViewGroup shops = (ViewGroup) page.findViewById(R.id.layout_order_goods_info);
		assertEquals(2, shops.getChildCount());
		assertEquals("小鹿衣橱", text(shops.getChildAt(0), R.id.order_shop_name));
		assertEquals("碎花雪纺连衣裙", text(shops.getChildAt(0), R.id.order_goods_title));
		// D101C is applied to the first shop without a pick: its 129 less 5 gives the 124 asserted
		// next.
		assertEquals("-¥5.00", text(shops.getChildAt(0), R.id.order_shop_info_coupon_save));
		assertEquals("¥124.00", text(shops.getChildAt(0), R.id.order_shop_info_total_price_text));
		assertEquals("¥129.00", text(shops.getChildAt(1), R.id.order_shop_info_total_price_text));
	}

	@Test
	public void anotherAddressFromTheListIsAskedFor() throws Exception {
		signIn();
		server.state().orders().addAddress(userId, "小晴", "13900000021", "110105", "建国路88号");
		// The second address's id is kept to compare with the addr_id the reload sends.
		String other = server.state().orders().addAddress(userId, "小晴", "13900000021", "310104", "漕溪北路1号");
		server.state().addToCart(userId, "2001", 1);
		View page = confirmFromCart();

		page.findViewById(R.id.address_layout_bg_layout).performClick();
		Fragment list = panel();
		assertTrue(list instanceof AddressListFragment);
		ListView rows = (ListView) list.getView().findViewById(R.id.listview_address);
		// The list fills after its own request returns, so the test waits until both addresses are
		// bound before tapping the second.
		await(() -> rows.getChildCount() == 2);
		rows.getChildAt(1).performClick();

		await(() -> text(page, R.id.order_address).endsWith("漕溪北路1号"));
		// A picked address reaches the server as a new order/init carrying its id.
		assertEquals(other, server.last("order/init").param("addr_id"));
		// Picking pops the address list, so the confirm page is on top again.
		assertTrue(panel() instanceof OrderConfirmFragment);
	}

	@Test
	public void withNoAddressSubmitAsksForOneAndTheRowOpensTheNewAddressForm() throws Exception {
		signIn();
		server.state().addToCart(userId, "2001", 1);
		View page = confirmFromCart();

		// With no address, submit stops at a toast and opens nothing.
		page.findViewById(R.id.sure_btn).performClick();
		assertEquals(main.getString(R.string.order_confirm_dialog_noaddressid), LoginScreen.toast());
		page.findViewById(R.id.address_layout_bg_layout).performClick();
		Fragment form = panel();
		assertTrue(form instanceof AddressAddFragment);
		View view = form.getView();
		((EditText) view.findViewById(R.id.name)).setText("小晴");
		((EditText) view.findViewById(R.id.phone)).setText("13900000021");
		((EditText) view.findViewById(R.id.detail_address)).setText("建国路88号");
		// The area picker opens as a dialog; areaPicked confirms its first province, city and
		// district.
		view.findViewById(R.id.textview_address_area).performClick();
		areaPicked();
		assertEquals("北京 北京市 朝阳区", text(view, R.id.textview_address_area));
		LoginScreen.find(view, "保存").performClick();

		await(() -> text(page, R.id.order_address).endsWith("建国路88号"));
		// The area picked above is sent as did with the new address.
		assertEquals("110105", server.state().calls("order/addr_add").get(0).param("did"));
		assertTrue(panel() instanceof OrderConfirmFragment);
	}

	@Test
	public void anotherPayWayFromTheListOrABankIsAskedFor() throws Exception {
		signInWithAddress();
		server.state().addToCart(userId, "2001", 1);
		View page = confirmFromCart();
		ViewGroup ways = (ViewGroup) page.findViewById(R.id.layout_payway_platform_container);
		assertEquals("支付宝支付", text(ways.getChildAt(0), R.id.textview_payway_name));

		// Row 2 is the UnionPay way; every pay-way tap sends order/init again with the chosen
		// pay_channel.
		ways.getChildAt(2).performClick();
		await(() -> "UPMP__UPMP".equals(server.last("order/init").param("pay_channel")));

		// the bank row opens the bank list (bank/only); a bank comes back through the callback
		page.findViewById(R.id.layout_payway_bank_container).performClick();
		Fragment banks = panel();
		assertTrue(banks instanceof OrderPayWayFragment);
		ViewGroup pager = (ViewGroup) banks.getView().findViewById(R.id.bank_list_viewpager);
		// The pager fills only after the bank list reply and a layout pass, so settle runs inside
		// the wait.
		await(() -> {
			settle();
			// Each pager page is a ScrollView whose single child holds the bank rows.
			return pager.getChildCount() > 0 && ((ViewGroup) ((ScrollView) pager.getChildAt(0)).getChildAt(0)).getChildCount() > 0;
		});
		((ViewGroup) ((ScrollView) pager.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		await(() -> "ICBC__DEBIT".equals(server.last("order/init").param("pay_channel")));
		// The bank's name travels with its channel in the same order/init.
		assertEquals("工商银行储蓄卡", server.last("order/init").param("bank_name"));
		assertTrue(panel() instanceof OrderConfirmFragment);
	}

	@Test
	public void aPlatformCouponPickedLowersTheTotal() throws Exception {
		signInWithAddress();
		server.state().orders().giveCoupon(userId, "REG10");
		server.state().orders().giveCoupon(userId, "PLAT30");
		server.state().addToCart(userId, "2001", 1);
		server.state().addToCart(userId, "2002", 1);
		server.state().addToCart(userId, "2003", 1);
		View page = confirmFromCart();
		// Three items before any platform coupon come to 357.
		assertEquals("¥357.00", text(page, R.id.textview_order_totalprice));

		page.findViewById(R.id.layout_app_coupon).performClick();
		// Row 1 of the picker is PLAT30, as the posted plat_coupon below shows.
		pick(1);

		// The platform coupon is taken off the whole: 357 - 30 = 327.
		await(() -> "¥327.00".equals(text(page, R.id.textview_order_totalprice)));
		assertEquals("PLAT30", server.last("order/init").param("plat_coupon"));
		assertEquals("-¥30.00", text(page, R.id.order_app_coupon_save));
	}

	@Test
	public void anotherShopCouponPickedChangesTheTotal() throws Exception {
		signInWithAddress();
		server.state().orders().giveCoupon(userId, "D101A");
		server.state().orders().giveCoupon(userId, "D101C");
		server.state().addToCart(userId, "2001", 1);
		View page = confirmFromCart();
		// The page starts with the first shop coupon applied. Picking D101C (5 off) gives 124, so
		// the base is 129 and the first coupon took 10: 129 - 10 = 119.
		assertEquals("¥119.00", text(page, R.id.textview_order_totalprice));

		page.findViewById(R.id.order_shop_info_coupon_layout).performClick();
		// Row 1 is D101C.
		pick(1);

		await(() -> "¥124.00".equals(text(page, R.id.textview_order_totalprice)));
		// Shop coupons are posted as an indexed array, one entry per shop.
		assertEquals("D101C", server.last("order/init").param("shop_coupon[0][coupon_id]"));
		assertEquals("-¥5.00", text(page, R.id.order_shop_info_coupon_save));
	}

	@Test
	public void aHaitaoOrderNeedsAnIdCardWhichIsCheckedThenSaved() throws Exception {
		signIn();
		String address = server.state().orders().addAddress(userId, "小晴", "13900000021", "110105", "建国路88号");
		// Item 2006 makes the order need an ID card number, so the ID row shows.
		server.state().addToCart(userId, "2006", 1);
		View page = confirmFromCart();
		assertTrue(page.findViewById(R.id.userid_layout_bg_layout).isShown());

		page.findViewById(R.id.sure_btn).performClick();
		assertEquals(main.getString(R.string.order_confirm_dialog_nouserid), LoginScreen.toast());
		page.findViewById(R.id.userid_layout_bg_layout).performClick();
		// The ID row starts UserIdActivity for a result; building it from that intent keeps the
		// extras it was given.
		ShadowActivity.IntentForResult started = OrderScreen.startedForResult(main, UserIdActivity.class);
		UserIdActivity screen = Robolectric.buildActivity(UserIdActivity.class, started.intent).setup().get();
		// An empty field fails the format check with a toast.
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals("身份证格式有误", LoginScreen.toast());
		((EditText) screen.findViewById(R.id.user_id_edit)).setText("11010519900101123x");
		screen.findViewById(R.id.save_btn).performClick();
		// The screen finishes only once the save request has returned.
		await(screen::isFinishing);
		// The r extra the page put in the intent is what the save request carries.
		assertEquals(started.intent.getStringExtra("r"), server.state().calls("order/addr_update_card_number").get(0).param("r"));
		// Robolectric does not route results by itself, so the screen's code and intent are handed
		// back to main.
		shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		// The number was typed with a lowercase final x and comes back uppercased, both on the
		// page and in the server's record.
		await(() -> "11010519900101123X".equals(text(page, R.id.order_user_id)));
		assertEquals("11010519900101123X", server.state().orders().cardNumber(address));
	}

	@Test
	public void aGuestRegistersOnTheConfirmPageWithTheSmsCode() throws Exception {
		// A guest: there is no signIn, so the cart is keyed by the device token and userId and
		// controller stay unset.
		main = LoginScreen.openMain().get();
		server.state().addToTokenCart(LoginScreen.token(main), "2001", 1);
		View page = confirmFromCart();
		// substring(6) drops "order/" (six characters), so a guest's page loads through
		// init_offline rather than init.
		assertEquals("init_offline", server.last("order/init_offline").path.substring(6));
		// Submit stays disabled until the guest has registered.
		assertFalse(page.findViewById(R.id.sure_btn).isEnabled());

		page.findViewById(R.id.btn_other_register).performClick();
		// The login button started LoginRegisterActivity; reading it here also removes it from the
		// started queue.
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		((EditText) page.findViewById(R.id.register_username)).setText("小雨");
		((EditText) page.findViewById(R.id.register_phone)).setText("13900000031");
		page.findViewById(R.id.register_btn_authcode).performClick();
		// The countdown text shows the code request went out.
		await(() -> text(page, R.id.register_btn_authcode).endsWith("秒后重新获取"));
		// An incoming SMS in this form is read by the page and its code is put into the captcha
		// field.
		LoginScreen.receiveSms("【Valnorix】您的注册验证码是" + server.state().smsCode("13900000031") + "，请在页面中输入。");
		assertEquals(server.state().smsCode("13900000031"), text(page, R.id.register_captcha));

		page.findViewById(R.id.register_address).performClick();
		ShadowActivity.IntentForResult started = OrderScreen.startedForResult(main, AddAddressActivity.class);
		AddAddressActivity area = Robolectric.buildActivity(AddAddressActivity.class, started.intent).setup().get();
		areaPicked();
		((EditText) area.findViewById(R.id.edittext_street)).setText("建国路88号");
		area.findViewById(R.id.submit_btn).performClick();
		shadowOf(main).receiveResult(started.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		// The area text and the street are joined with no space between them.
		assertEquals("北京 北京市 朝阳区建国路88号", text(page, R.id.register_address));
		page.findViewById(R.id.btn_register).performClick();

		// Registering signs the guest in and reloads the page with the new address.
		await(() -> text(page, R.id.order_address).endsWith("建国路88号"));
		// The stored access token belongs to the new server user, and the stored user id matches
		// it.
		String user = server.state().userOfToken(ValnorixPrefences.getAccesstoken(main));
		assertEquals(user, ValnorixPrefences.getUserID(main));
		// The area picked on AddAddressActivity is sent as did with the fast registration.
		assertEquals("110105", server.state().calls("account/fast_register").get(0).param("did"));
		assertTrue(page.findViewById(R.id.sure_btn).isEnabled());
	}

	@Test
	public void payStandInsAnswerNotPaid() throws Exception {
		signInWithAddress();
		server.state().addToCart(userId, "2001", 1);
		View page = confirmFromCart();
		ViewGroup ways = (ViewGroup) page.findViewById(R.id.layout_payway_platform_container);

		// QQ wallet: mobile QQ is absent, nothing is ordered
		choose(ways, 3, "QWALLETPAY__WAPGWCARD");
		page.findViewById(R.id.sure_btn).performClick();
		assertEquals(main.getString(R.string.qqpay_can_not_support_qq_pay2), LoginScreen.toast());
		// WeChat: it is not installed, the user is told and nothing is ordered
		choose(ways, 1, "WXPAY__APP");
		TestServer.pass(4000);
		page.findViewById(R.id.sure_btn).performClick();
		// The toast carries the configured WeChat download URL.
		assertEquals(main.getString(R.string.share_no_weixin, ValnorixPrefences.getWeixinDownloadUrl(main)), LoginScreen.toast());
		settle();
		// Neither refused attempt created an order.
		assertTrue(server.state().calls("order/add_cart").isEmpty());

		// UnionPay: its pay screen answers "fail"; the confirm page hears it and shows the unpaid orders
		choose(ways, 2, "UPMP__UPMP");
		page.findViewById(R.id.sure_btn).performClick();
		// UnionPay is started for a result after the order is placed.
		ShadowActivity.IntentForResult started = OrderScreen.startedForResult(main, PayActivity.class);
		Activity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		shadowOf(main).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		settle();
		assertEquals("支付失败", LoginScreen.toast());
		Fragment unpaid = panel();
		assertTrue(unpaid instanceof OrderListFragment);
		// The unpaid orders list is opened with order_list_type 1.
		assertEquals(1, unpaid.getArguments().getInt("order_list_type"));
		List<String> orders = server.state().orders().ordersOf(userId);
		assertEquals(1, orders.size());
		// Exactly one order was created at submit; it still has the status 10 a new order keeps
		// until markPaid.
		assertEquals(10, server.state().orders().status(orders.get(0)));
	}

	@Test
	public void withWeChatInstalledTheOrderIsPlacedAndHandedToWeChatWhichLeavesItUnpaid() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Adding com.tencent.mm to the shadow package manager is what makes the page find WeChat
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		signInWithAddress();
		server.state().addToCart(userId, "2001", 1);
		View page = confirmFromCart();
		choose((ViewGroup) page.findViewById(R.id.layout_payway_platform_container), 1, "WXPAY__APP");

		page.findViewById(R.id.sure_btn).performClick();
		// the pay fields come from mpay/wechat and go to WeChat (its statistic is sent just before)
		await(() -> server.state().calls("statistics/wechat_pay").stream().anyMatch(c -> "startup_wechat_pay".equals(c.param("type"))));
		// The order exists before the pay fields are fetched for it.
		String order = server.state().orders().ordersOf(userId).get(0);
		assertEquals("WXPAY__APP", server.last("mpay/wechat").param("pay_channel"));
		assertEquals(order, server.last("mpay/wechat").param("order_id"));
		// Handing the order to WeChat leaves its status at 10.
		assertEquals(10, server.state().orders().status(order));
	}

	@Test
	public void aSubmittedOrderStaysUnpaidOnThePayPageUntilPaidThenTheAfterPaymentPageFollowsAShop() throws Exception {
		signInWithAddress();
		server.state().addToCart(userId, "2001", 1);
		server.state().addToCart(userId, "2005", 1);
		View page = confirmFromCart();
		((EditText) page.findViewById(R.id.order_message)).setText("请尽快发货");
		// The message is typed before the pay-way reloads, which must not clear it.
		ViewGroup ways = (ViewGroup) page.findViewById(R.id.layout_payway_platform_container);
		// the message stays through the page's reloads
		choose(ways, 2, "UPMP__UPMP");
		choose(ways, 0, "ALIPAY__WAP");

		page.findViewById(R.id.sure_btn).performClick();
		await(() -> !server.state().calls("order/add_cart").isEmpty());
		// The comment is built as shopId_message per shop, joined by "|": shop 101 carries the
		// text and shop 102 an empty message.
		assertEquals("101_请尽快发货|102_", server.state().calls("order/add_cart").get(0).param("comment"));
		Intent started = OrderScreen.startedForResult(main, OrderPayWebActivity.class).intent;
		OrderPayWebActivity web = Robolectric.buildActivity(OrderPayWebActivity.class, started).setup().get();
		WebView view = (WebView) web.findViewById(R.id.web);
		// The pay page loads exactly the pay_url it was given.
		assertEquals(started.getStringExtra("pay_url"), shadowOf(view).getLastLoadedUrl());
		String order = server.state().orders().ordersOf(userId).get(0);
		assertTrue(started.getStringExtra("pay_url").contains("pay/page?order_id=" + order));

		web.findViewById(R.id.complete_pay_btn).performClick();
		// A first tap while still unpaid shows the pay dialog instead of finishing.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(LoginScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				main.getString(R.string.order_pay_dialog_title)));
		// Every order is first checked to be still at 10, then marked paid.
		for (String id : server.state().orders().ordersOf(userId)) {
			assertEquals(10, server.state().orders().status(id));
			server.state().orders().markPaid(id);
		}
		web.findViewById(R.id.complete_pay_btn).performClick();
		// With everything paid, the second tap finishes the pay page.
		await(web::isFinishing);

		Intent next = shadowOf(web).getNextStartedActivity();
		// The after-payment page is the activity the pay page started next.
		RecommendBuyActivity after = Robolectric.buildActivity(RecommendBuyActivity.class, next).setup().get();
		ListView shops = (ListView) after.findViewById(R.id.recommend_shop_list);
		// The followed-shops list fills after its reply; two shops, one per order.
		await(() -> {
			settle();
			return shops.getChildCount() == 2;
		});
		assertEquals("小鹿衣橱", text(shops.getChildAt(0), R.id.recommend_shop_name));
		shops.getChildAt(0).findViewById(R.id.recommend_attention_btn).performClick();
		// Following flips the button to its cancel label once shop/follow returns.
		await(() -> after.getString(R.string.text_cancel_attention).equals(text(shops.getChildAt(0), R.id.recommend_attention_btn)));
		assertEquals("101", server.state().calls("shop/follow").get(0).param("shop_id"));

		// see order: a purchase of two shops opens the unpaid orders on the main screen (singleTask: its intent comes to it)
		after.findViewById(R.id.textview_see_order_detail).performClick();
		// The started intent is delivered to the running main activity.
		controller.newIntent(shadowOf(after).getNextStartedActivity());
		Fragment orders = panel();
		assertTrue(orders instanceof OrderListFragment);
		assertEquals(1, orders.getArguments().getInt("order_list_type"));
	}

	/**
	 * Taps pay-way row index, then waits until an order/init with that channel has been sent and
	 * answered.
	 */
	private void choose(ViewGroup ways, int index, String channel) throws Exception {
		ways.getChildAt(index).performClick();
		await(() -> channel.equals(server.last("order/init").param("pay_channel")));
		// its reply is in before the next tap (the page shows a loading dialog until then)
		TestServer.awaitReplies();
		// Flushes pending UI work so the reply is bound before the caller's next step.
		settle();
	}

	/** Confirms the area picker once it shows (its first province, city and district). */
	private void areaPicked() throws Exception {
		// The dialog can show before its content is bound, so the wait also needs the sure_button.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sure_button) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
	}

	/** Taps row i of the coupon picker showing now. */
	private void pick(int i) {
		// The latest dialog is taken to be the coupon picker opened by the caller's tap.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		ListView rows = (ListView) dialog.findViewById(R.id.couponListView);
		// Settling lays out the rows so getChildAt(i) is non-null.
		settle();
		rows.getChildAt(i).performClick();
	}

	private void signIn() throws Exception {
		// The user exists on the server before the app signs in with the same phone and password.
		userId = server.state().addUser("13900000020", "secret1", "小晴");
		controller = LoginScreen.openMain();
		main = controller.get();
		LoginScreen.signIn(main, "13900000020", "secret1");
	}

	private void signInWithAddress() throws Exception {
		signIn();
		// The address is added after sign-in because it needs userId; it is in place before
		// checkout loads the page.
		server.state().orders().addAddress(userId, "小晴", "13900000021", "110105", "建国路88号");
	}

	/** Selects the whole cart, checks out and waits for the confirm page's figures. */
	private View confirmFromCart() throws Exception {
		CartScreen.open(main);
		// Checks every cart line so all seeded items go into the order.
		main.findViewById(R.id.all_check).performClick();
		main.findViewById(R.id.pay).performClick();
		Fragment page = panel();
		assertTrue(page instanceof OrderConfirmFragment);
		// An empty total means the first order/init reply is not yet bound.
		await(() -> !text(page.getView(), R.id.textview_order_totalprice).isEmpty());
		settle();
		return page.getView();
	}

	/** The panel on top of the main screen. */
	private Fragment panel() {
		// Settling first commits pending fragment transactions, so the top panel is current.
		settle();
		return main.getFragmentManager().findFragmentById(R.id.main_container);
	}
}
