/*
 * Test helpers for the cart tab under Robolectric, whose paused main looper runs only when idled.
 * open taps the tab and idles until the footer or the empty view shows. row idles, then picks a
 * cart row out of the list's visible children.
 */
package com.valnorix.hd.shoppingcart;

import static com.valnorix.hd.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;

import java.time.Duration;

/** The cart tab as a user reaches it: the main screen's tab 4, its rows and footer. */
public final class CartScreen {

	private CartScreen() {
	}

	/** Taps the cart tab and waits until the cart has loaded (rows, or the empty view). */
	public static ListView open(MainActivity main) throws InterruptedException {
		tab(main).performClick();
		await(() -> {
			// Each check first moves the main looper on 50 ms, so the cart load's posted callbacks
			// can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return main.findViewById(R.id.footer_bar).isShown() || main.findViewById(R.id.empty_lay).isShown();
		});
		settle();
		return (ListView) main.findViewById(R.id.list_view);
	}

	public static View tab(MainActivity main) {
		return ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(4);
	}

	/** Lets the list lay its rows out. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Row i of the cart (shops and goods in order; the banner header is not counted). */
	public static View row(ListView list, int i) {
		settle();
		// The header takes child 0 at the top of the list, so row 0 is child 1. Subtracting the
		// first visible position keeps this right after a scroll, and a row scrolled off gives
		// null.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}
}
