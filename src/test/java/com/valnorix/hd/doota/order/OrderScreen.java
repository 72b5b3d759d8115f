package com.valnorix.hd.doota.order;

import static com.valnorix.hd.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.profile.fragment.PersonalFragment;
import com.valnorix.hd.register.LoginScreen;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** The order screens as a user reaches them: the personal panel (the 我 tab), its order and logistics rows. */
public final class OrderScreen {

	private OrderScreen() {
	}

	/**
	 * Taps the 我 tab (after the home tab: a tab checked already ignores taps) and waits for the panel's
	 * two profile and two order-count replies (a row tapped before they come dismisses the panel, and a late
	 * reply then finds no activity).
	 */
	public static PersonalFragment panel(TestServer.Rule server, MainActivity main) throws InterruptedException {
		int stats = server.state().calls("profile/stats").size();
		int counts = server.state().calls("order/list_classify_statistic").size();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(6).performClick();
		await(() -> server.state().calls("profile/stats").size() == stats + 2
				&& server.state().calls("order/list_classify_statistic").size() == counts + 2);
		// (a call is noted as it is answered: its reply is on its way)
		Thread.sleep(300);
		settle();
		return (PersonalFragment) main.getFragmentManager().findFragmentByTag("");
	}

	/** Opens the panel, taps its row with this id and returns the side panel it opens, once shown. */
	public static Fragment row(TestServer.Rule server, MainActivity main, int id) throws InterruptedException {
		Fragment before = ItemScreen.panel(main);
		panel(server, main).getView().findViewById(id).performClick();
		await(() -> ItemScreen.panel(main) != before && ItemScreen.panel(main).getView() != null);
		return ItemScreen.panel(main);
	}

	/** The order list screen's list once its page has come (rows, or the empty view). */
	public static ListView list(Fragment orders) throws InterruptedException {
		await(() -> {
			settle();
			ListView list = (ListView) orders.getView().findViewById(R.id.order_list);
			return list != null && (list.getChildCount() > 1 || orders.getView().findViewById(R.id.no_order_layout).isShown());
		});
		return (ListView) orders.getView().findViewById(R.id.order_list);
	}

	/** Lets the main looper run a while (layouts, short animations). */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the button with this text in the dialog showing now. */
	public static void confirm(String button) throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ItemScreen.click(LoginScreen.find(dialog.getWindow().getDecorView(), button));
	}

	/** Drags the finger down over the view from its top, as a pull to refresh. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 400; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
	}
}
