/*
 * Helpers that drive the order screens after ProfileScreen.row has opened them. Each one waits
 * through await and idles the main looper so that fragment transactions, layouts and server
 * answers can land. list, detail and confirm are used in that order to reach an order's detail and
 * answer its dialogs. startedForResult and shop work on the activity's record of started intents.
 * They consume those intents as they read them.
 */
package com.valnorix.hd.doota.order;

import static com.valnorix.hd.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.fragment.OrderDetailFragment;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.shop.fragment.ShopFragment;

import java.time.Duration;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The order screens as a user reaches them from the personal panel's order and logistics rows (ProfileScreen.row). */
public final class OrderScreen {

	private OrderScreen() {
	}

	/** The order list screen's list once its page has come (rows, or the empty view). */
	public static ListView list(Fragment orders) throws InterruptedException {
		await(() -> {
			settle();
			ListView list = (ListView) orders.getView().findViewById(R.id.order_list);
			// More than one child is needed, so a list with a single child doesn't count as
			// loaded. Otherwise the page counts as loaded once no_order_layout shows.
			return list != null && (list.getChildCount() > 1 || orders.getView().findViewById(R.id.no_order_layout).isShown());
		});
		return (ListView) orders.getView().findViewById(R.id.order_list);
	}

	/** Lets the main looper run a while (layouts, short animations). */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The next activity started for a result (by any activity of the app) that is of this class. */
	public static ShadowActivity.IntentForResult startedForResult(Activity any, Class<?> activity) throws InterruptedException {
		// A one-slot array holds the result because the lambda can't assign a local variable.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		await(() -> {
			// Each getNextStartedActivityForResult call takes an intent off the queue. Intents for
			// other classes are skipped and lost to later calls.
			do {
				started[0] = shadowOf(any).getNextStartedActivityForResult();
			} while (started[0] != null && !activity.getName().equals(started[0].intent.getComponent().getClassName()));
			return started[0] != null;
		});
		return started[0];
	}

	/** Taps the order list's row at index and waits for its detail panel to show the order's state. */
	public static Fragment detail(MainActivity main, ListView list, int index) throws InterruptedException {
		list.getChildAt(index).performClick();
		await(() -> ItemScreen.panel(main) instanceof OrderDetailFragment
				&& !ItemScreen.text(ItemScreen.panel(main).getView(), R.id.order_status_text).isEmpty());
		settle();
		return ItemScreen.panel(main);
	}

	/** Hands the main screen the intent it started (a shop's extras) and waits for the shop page it opens, showing the shop's name. */
	public static Fragment shop(ActivityController<MainActivity> controller, String name) throws InterruptedException {
		MainActivity main = controller.get();
		// getNextStartedActivity also consumes the intent. newIntent hands it back to the same
		// activity, which then opens the shop.
		controller.newIntent(shadowOf(main).getNextStartedActivity());
		await(() -> ItemScreen.panel(main) instanceof ShopFragment && ItemScreen.shows(ItemScreen.panel(main), name));
		return ItemScreen.panel(main);
	}

	/** Taps the button with this text in the dialog showing now. */
	public static void confirm(String button) throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The button is found by its text anywhere in the dialog's decor view.
		ItemScreen.click(LoginScreen.find(dialog.getWindow().getDecorView(), button));
	}
}
