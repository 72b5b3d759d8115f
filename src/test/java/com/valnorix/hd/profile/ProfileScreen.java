/*
 * Helpers that drive the personal panel the way a user does. open taps the tabs and waits until
 * the panel's profile and order-count requests have been answered, then returns the panel. The row
 * methods build on open to tap a row and return the side panel that appears. call lets a test
 * change server state, such as likes or follows, with the app's own token before the screens are
 * opened.
 */
package com.valnorix.hd.profile;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.profile.fragment.PersonalFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the personal panel as a user does (the 我的 tab) and its rows. */
public final class ProfileScreen {

	private ProfileScreen() {
	}

	/**
	 * Taps the 我的 tab (after the home tab, as a tab checked already ignores taps) and waits for the
	 * panel's two profile and two order-count replies (a row tapped before they come in dismisses the
	 * panel, and a late reply then finds no activity).
	 */
	public static PersonalFragment open(TestServer.Rule server, MainActivity main) throws InterruptedException {
		// The counts are taken before the taps, so the wait below needs two new calls of each
		// kind; calls from earlier openings in the same test are not counted.
		int stats = server.state().calls("profile/stats").size();
		int counts = server.state().calls("order/list_classify_statistic").size();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
		tabs.getChildAt(0).performClick();
		// Child 6 of the tab bar is the personal tab.
		tabs.getChildAt(6).performClick();
		await(() -> server.state().calls("profile/stats").size() == stats + 2
				&& server.state().calls("order/list_classify_statistic").size() == counts + 2);
		// (a call is noted as it is answered: its reply is on its way)
		Thread.sleep(500);
		// The replies' main-thread work runs here, so the returned panel already shows their data.
		shadowOf(Looper.getMainLooper()).idle();
		return (PersonalFragment) main.getFragmentManager().findFragmentByTag("");
	}

	/** Opens the panel and taps the row with this label; returns the side panel that opens. */
	static Fragment row(TestServer.Rule server, MainActivity main, String label, Class<? extends Fragment> opens) throws InterruptedException {
		ItemScreen.tap(open(server, main), label);
		// Both conditions are needed: the right fragment type, and a view that exists so callers
		// can search it.
		await(() -> opens.isInstance(ItemScreen.panel(main)) && ItemScreen.panel(main).getView() != null);
		return ItemScreen.panel(main);
	}

	/** Opens the panel, taps its row with this id and returns the side panel it opens, once shown. */
	public static Fragment row(TestServer.Rule server, MainActivity main, int id) throws InterruptedException {
		// The panel showing before the tap is kept, so the wait below waits for a different panel
		// rather than accepting the old one.
		Fragment before = ItemScreen.panel(main);
		open(server, main).getView().findViewById(id).performClick();
		await(() -> ItemScreen.panel(main) != null && ItemScreen.panel(main) != before && ItemScreen.panel(main).getView() != null);
		return ItemScreen.panel(main);
	}

	/** The test's own request to the stub server, with the app's device token (e.g. to follow a shop). */
	static void call(TestServer.Rule server, MainActivity main, String pathAndQuery) throws IOException {
		// The token is added with & when the path already has a query and with ? otherwise. For
		// example, like/add?twitterId=3002 becomes like/add?twitterId=3002&access_token=<token>.
		URL url = new URL(server.url() + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "access_token="
				+ ValnorixPrefences.getAccesstoken(main));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Only a 200 reply passes, so a refused setup call fails the test here instead of later in
		// the screen checks.
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}
}
