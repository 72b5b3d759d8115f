/*
 * Calls Request.doAsyncRequestWithHandlder directly, outside any screen. The first test checks
 * that the first request fetches an oauth token once, stores it in ValnorixPrefences and sends it
 * as access_token. It also checks that the cart count comes back both in the raw reply and through
 * ValnorixApplication.getShoppingCartNum. The second test checks that an error status reaches
 * onException with its code and body. Replies land in one-element arrays because the anonymous
 * listeners can only capture effectively final locals.
 */
package com.valnorix.hd.net;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnorix.hd.TestServer;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * The application the token is read back from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void requestCarriesTheOauthTokenAndTheCartCountComesBack() throws Exception {
		final String[] reply = new String[1];
		Request.doAsyncRequestWithHandlder(new ArrayList<NameValuePair>(), "cart/number", Request.GET,
				new Request.RequestListener() {
					@Override
					public void onComplete(String response) {
						reply[0] = response;
					}

					@Override
					public void onException(Request.RequestException e) {
						reply[0] = "failed " + e.getStatusCode();
					}
				});
		// The callback runs later, on another path, so the test waits for either outcome.
		await(() -> reply[0] != null);
		String token = ValnorixPrefences.getAccesstoken(app);
		assertNotNull(token);
		// The token request comes before the cart request.
		assertEquals(1, server.state().calls("oauth/access_token").size());
		assertEquals(token, server.state().calls("cart/number").get(0).param("access_token"));
		assertTrue(reply[0], reply[0].contains("\"count\":0"));

		// Items are added to the cart kept for this token, so the app's next count sees them.
		server.state().addToTokenCart(token, "2001", 1);
		server.state().addToTokenCart(token, "2003", 1);
		ValnorixApplication.getShoppingCartNum();
		await(() -> AppConstants.shopping_item_count == 2);
		// The second request reuses the stored token and asks for no new one.
		assertEquals(1, server.state().calls("oauth/access_token").size());
	}

	@Test
	public void errorReplyReachesTheFailureCallbackWithCodeAndBody() throws Exception {
		// Fails cart/list with status 503 and a message that must come back in the body.
		server.state().failPath("cart/list", 503, -1, "服务器繁忙");
		final Request.RequestException[] failure = new Request.RequestException[1];
		Request.doAsyncRequestWithHandlder(new ArrayList<NameValuePair>(), "cart/list", Request.GET,
				new Request.RequestListener() {
					@Override
					public void onComplete(String response) {
					}

					@Override
					public void onException(Request.RequestException e) {
						failure[0] = e;
					}
				});
		await(() -> failure[0] != null);
		assertEquals(503, failure[0].getStatusCode());
		// The body is kept on the exception, not only the code.
		assertTrue(failure[0].getResponse(), failure[0].getResponse().contains("服务器繁忙"));
	}
}
