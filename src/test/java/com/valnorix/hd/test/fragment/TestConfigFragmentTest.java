/*
 * Checks that picking an API environment on the test config tab sends later requests to that
 * environment's host instead of the fake server. The fake server records its own requests in
 * server.state().calls, and requests to other hosts are noted in TestServer.ELSEWHERE, which
 * sentElsewhere reads.
 */
package com.valnorix.hd.test.fragment;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TestConfigFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void pickingAnotherEnvironmentSendsTheNextRequestThere() throws Exception {
		// The activity is built directly, without logging in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
		// Child 7 of the tab bar opens the environment list, and the 500 ms idle lets it lay out
		// its rows.
		tabs.getChildAt(7).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		ListView environments = (ListView) main.findViewById(R.id.mob_api_list);
		assertEquals("mobapitest", ((TextView) environments.getChildAt(1).findViewById(R.id.url)).getText().toString());
		// Tapping row 1, whose url text was just checked, selects that environment.
		environments.performItemClick(environments.getChildAt(1), 1, 1);

		tabs.getChildAt(2).performClick();
		await(() -> sentElsewhere().contains("https://mobapitest.valnorix.com/dress/square_tag"));
		// The fake server got no such call, so the request went only to the chosen host.
		assertTrue(server.state().calls("dress/square_tag").isEmpty());
	}

	/** scheme, host and path of each request noted */
	private List<String> sentElsewhere() {
		List<String> sent = new ArrayList<String>();
		for (URI uri : TestServer.ELSEWHERE) {
			// Port and query are dropped, so the check above needs only scheme, host and path to
			// match.
			sent.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
		}
		return sent;
	}
}
