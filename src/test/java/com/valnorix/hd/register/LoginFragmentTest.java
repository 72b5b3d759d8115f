/*
 * Robolectric tests of the login screen, each starting from a fresh main activity created in
 * setUp. LoginScreen.open reaches the screen through the main tab. The tests type credentials or
 * tap the third-party buttons, then check the preferences, toasts, started activities and the
 * requests the stub server recorded. A successful login is also followed through the broadcast
 * that refreshes the account state and its follow-up requests.
 */
package com.valnorix.hd.register;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Set in setUp before every test, and each test opens its login screen from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = LoginScreen.openMain().get();
	}

	@Test
	public void rightPasswordSignsInAndClosesTheScreen() throws Exception {
		// The two cart items give the cart count of 2 that the login's refresh is awaited for
		// below.
		String userId = server.state().addUser("13900000002", "secret1", "小美");
		server.state().addToCart(userId, "2001", 1);
		server.state().addToCart(userId, "2002", 1);
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		LoginScreen.login(screen, "13900000002", "secret1");

		// The screen closes only after a successful login, so its finishing marks that the login
		// was accepted.
		await(screen::isFinishing);
		assertEquals(userId, ValnorixPrefences.getUserID(screen));
		assertEquals("小美", ValnorixPrefences.getNickName(screen));
		// The stored access token must belong to the signed-in user on the server.
		assertEquals(userId, server.state().userOfToken(ValnorixPrefences.getAccesstoken(screen)));
		// The user_login broadcast reaches LoginStateReceiver, which refreshes the account state.
		await(() -> !ValnorixApplication.getInstance().midian_openid.isEmpty() && AppConstants.shopping_item_count == 2);
		// each request goes out on its own thread: all have reached the server
		String[] paths = { "club/auth", "coupon/notify", "cart/number" };
		// The calls are polled because each runs on its own thread; the promoted coupons need two
		// calls, one at start and one after login.
		await(() -> Arrays.stream(paths).allMatch(path -> !server.state().calls(path).isEmpty())
				&& server.state().calls("note/promote_coupon").size() >= 2);
		for (String path : paths) {
			// Each refresh request must have gone out exactly once.
			assertEquals(path, 1, server.state().calls(path).size());
		}
		// the promoted coupons: asked at the main screen's start and again after the login
		assertEquals(2, server.state().calls("note/promote_coupon").size());
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		LoginScreen.login(screen, "13800000001", "wrong-password");

		await(() -> "用户名或密码有误，请重新输入".equals(LoginScreen.toast()));
		assertFalse(screen.isFinishing());
		assertNull(ValnorixPrefences.getUserID(screen));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		// Each empty field is refused with its own toast before any request.
		LoginScreen.login(screen, "", "secret1");
		assertEquals(screen.getString(R.string.login_nickname_empty), LoginScreen.toast());
		LoginScreen.login(screen, "13800000001", "");
		assertEquals(screen.getString(R.string.login_password_empty), LoginScreen.toast());

		// No dialog is shown, and the next line checks that no login request reached the server.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(server.state().calls("account/login").isEmpty());
	}

	@Test
	public void qqLoginEndsAsTheQqStandInAnswers() throws Exception {
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		// The stand-in reports that mobile QQ is not installed: no sign-in page opens.
		screen.findViewById(R.id.login_qqzone).performClick();
		// Running the main looper lets the click's posted work finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void weChatLoginTellsTheUserWeChatIsMissing() throws Exception {
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		screen.findViewById(R.id.login_weixin).performClick();

		// The expected toast is the share_no_weixin string formatted with the WeChat download
		// address from the preferences.
		assertEquals(screen.getString(R.string.share_no_weixin, ValnorixPrefences.getWeixinDownloadUrl(screen)), LoginScreen.toast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void weiboAndForgotPasswordOpenWebPages() throws Exception {
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		// Each button opens WebActivity with a path on the stub server as its uri.
		assertEquals(server.url() + "connect/auth?type=weibo", webUri(screen, R.id.login_sina));
		assertEquals(server.url() + "connect/auth?type=txweibo", webUri(screen, R.id.login_txweibo));
		assertEquals(server.url() + "forget_password", webUri(screen, R.id.btn_forget));
	}

	/**
	 * Clicks the button, requires the next started activity to be WebActivity, and returns its uri
	 * extra.
	 */
	private static String webUri(LoginRegisterActivity screen, int button) {
		screen.findViewById(button).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("uri");
	}
}
