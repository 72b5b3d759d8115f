/*
 * Signs a user who has one cart item in through the login screen, waits until the cart count
 * reaches 1, and then expires the session. The test checks that logging out clears the user, the
 * cart count and midian_openid, and reports device info once with the app's version.
 */
package com.valnorix.hd.app;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LoginStateReceiverTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void expiredSessionLogsOutAndEmptiesTheCartCount() throws Exception {
		String userId = server.state().addUser("13900000006", "secret1", "小雨");
		server.state().addToCart(userId, "2001", 1);
		MainActivity main = LoginScreen.openMain().get();
		LoginRegisterActivity screen = LoginScreen.open(main).get();
		LoginScreen.login(screen, "13900000006", "secret1");
		// The login screen finishes first, but the cart count arrives from the server afterwards,
		// so both are awaited together.
		await(() -> screen.isFinishing() && AppConstants.shopping_item_count == 1);

		LoginScreen.expireSession(main, server.state());

		assertNull(ValnorixPrefences.getUserID(main));
		// After logout the app sends device info exactly once; the call is asynchronous, so it is
		// awaited.
		await(() -> server.state().calls("account/upload_device_info").size() == 1);
		assertEquals(0, AppConstants.shopping_item_count);
		assertEquals("", ValnorixApplication.getInstance().midian_openid);
		assertEquals(ValnorixApplication.VERSION_NAME, server.state().calls("account/upload_device_info").get(0).param("version"));
	}
}
