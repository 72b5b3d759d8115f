/*
 * Checks the coupon ad at app start. A signed-in user exists, the stub then promotes a full-screen
 * coupon, and the next start of MainActivity shows AdvertisementDialog with the downloaded image.
 * It checks that the image was fetched once, that a show event was counted, that the claim button
 * applies the coupon code and closes the ad with a message box, and that the code is remembered on
 * the device.
 */
package com.valnorix.hd.doota.coupon.dialog;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The promoted coupon's full-screen ad at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementDialogTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void theAdShowsAtStartAndItsButtonClaimsTheCoupon() throws Exception {
		// The user is signed in before MainActivity starts, so the start runs as a signed-in user.
		LoginScreen.signIn(server.state(), "13900000031", "小棠");
		// the login's own promotion request (answered with none yet) ends first
		TestServer.awaitRequests();
		// The promotion is set only after the login's requests have ended, so only the next start
		// can see it.
		server.background().promoteFullScreen("FULL20", "全场满199减20元", "coupon_full");

		// the next start of the app
		MainActivity main = LoginScreen.openMain().get();
		await(() -> ShadowDialog.getLatestDialog() instanceof AdvertisementDialog);
		AdvertisementDialog ad = (AdvertisementDialog) ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertNotNull(((BitmapDrawable) ((ImageView) ad.findViewById(R.id.image)).getDrawable()).getBitmap());
		// The ad image is downloaded once, from the stub's image path for the coupon_full name.
		assertEquals(1, server.state().calls("img/coupon_full_640x960.png").size());
		await(() -> server.state().calls("statistics/coupon_full_screen").size() == 1);
		// Showing the ad sends a statistics call of type show.
		assertEquals("show", server.state().calls("statistics/coupon_full_screen").get(0).param("type"));

		TextView claim = (TextView) ad.findViewById(R.id.tv_receive);
		assertEquals(main.getString(R.string.btn_coupon_apply), claim.getText().toString());
		claim.performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof MessageBoxDialog);
		assertNotNull(LoginScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "领取成功：全场满199减20元"));
		// Claiming closes the ad before the success message box shows.
		assertFalse(ad.isShowing());
		assertEquals("FULL20", server.state().calls("coupon/apply").get(0).param("coupon_apply_code"));
		// remembered, so the ad of this coupon does not show again
		assertTrue(ValnorixPrefences.isHaveApplyCoupon(main, "FULL20"));
	}
}
