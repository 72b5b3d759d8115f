/*
 * Checks the store-review prompt end to end. The test registers an activity that answers market:
 * links, backdates the stored review time by 25 hours, and opens the same goods from the home wall
 * ten times. Only the tenth opening shows a ReviewsDialog and reports a "pop" review event. A tap
 * on the prompt's image then reports "good", starts a chooser for the app's market page and closes
 * the prompt.
 */
package com.valnorix.hd.app.alert;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.danbao.ItemScreen;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The review prompt the goods details bring up once a day has passed since the install. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsDialogTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void theTenthDetailAsksForAReviewAndItsLikeOpensTheMarket() throws Exception {
		// Without an activity that resolves ACTION_VIEW on the market scheme, there would be
		// nothing to choose from, and the chooser assertions below could not hold.
		ComponentName market = new ComponentName("com.example.market", "com.example.market.DetailsActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, view);
		// installed 25 hours ago (an install stores minus its time)
		ValnorixPrefences.setReviewTime(app, -(System.currentTimeMillis() - 25 * 3600 * 1000L));
		MainActivity main = ItemScreen.openHome(server);

		// Nine open-and-back rounds come before the tenth. The 500 ms idle lets each closed page's
		// delayed main-thread work run before the next opening.
		for (int i = 0; i < 9; i++) {
			ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");
			ItemScreen.back(main);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertFalse(ShadowDialog.getLatestDialog() instanceof ReviewsDialog);
		ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");
		ReviewsDialog prompt = (ReviewsDialog) ShadowDialog.getLatestDialog();
		// The statistics request ends on the server side after the dialog shows, so the test polls
		// for it instead of asserting at once.
		await(() -> server.state().calls("statistics/market_review").size() == 1);
		assertEquals("pop", server.state().calls("statistics/market_review").get(0).param("type"));

		View image = prompt.findViewById(R.id.reviews_image);
		// The touch point is given in a 720-wide layout and scaled to the image's real width. At a
		// measured width of 360 the scale is 0.5, so (300, 400) becomes (150, 200).
		float scale = image.getMeasuredWidth() / 720f;
		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300 * scale, 400 * scale, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 300 * scale, 400 * scale, 0));

		await(() -> server.state().calls("statistics/market_review").size() == 2);
		assertEquals("good", server.state().calls("statistics/market_review").get(1).param("type"));
		// The market intent is wrapped in an ACTION_CHOOSER intent as its EXTRA_INTENT, so the
		// link is read from the extra and not from the started intent itself.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("market://details?id=com.valnorix.hd", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		assertFalse(prompt.isShowing());
	}
}
