/*
 * Shows that likes saved on the phone while signed out are uploaded to the account at the first
 * login. Afterwards the local list is empty and the server holds both ids.
 */
package com.valnorix.hd.app;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;


import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.register.LoginScreen;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ValnorixPrefencesTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void firstLoginImportsTheLocalLikes() throws Exception {
		String userId = server.state().addUser("13900000007", "secret1", "小雪");
		MainActivity main = LoginScreen.openMain().get();
		// Likes kept on the phone while nobody was signed in.
		ValnorixPrefences.addLikedTwitterIds(main, "3001");
		ValnorixPrefences.addLikedTwitterIds(main, "3002");
		LoginRegisterActivity screen = LoginScreen.open(main).get();

		LoginScreen.login(screen, "13900000007", "secret1");

		// The local list empties only once the import is done, so it serves as the signal to check
		// the server; comparing sets ignores order.
		await(() -> ValnorixPrefences.getLikedTwitterIds(main).isEmpty());
		assertEquals(new HashSet<String>(Arrays.asList("3001", "3002")), server.state().likes(userId));
	}
}
