/*
 * Test helpers that drive MainActivity the way a user would. openHome holds the stub server's
 * replies until the first layout, then waits for the home goods wall. openItem scrolls a wall to a
 * tile, taps it, and waits until the top panel is a DanBaoFragment showing the expected title.
 * panel finds the top panel by walking the BackStack_N tags. The tap, click, find and list helpers
 * build on LoginScreen.find and idle the main looper, so their effects are visible when they
 * return.
 */
package com.valnorix.hd.danbao;

import static com.valnorix.hd.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.danbao.fragment.DanBaoFragment;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Opens goods the way a user does: the home tab's goods wall, then a tap on a tile (or an entrance); and scrolls and pulls walls. */
public final class ItemScreen {

	/**
	 * Holds only static helpers.
	 */
	private ItemScreen() {
	}

	/** The main screen on the home tab with its first page of goods laid out. */
	public static MainActivity openHome(TestServer.Rule server) throws InterruptedException {
		// the screen is laid out before the replies come in, as on a device
		server.state().hold();
		// Replies are held during setup and the first 100 ms of idling, then released.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		server.state().release();
		PhotoWallView wall = (PhotoWallView) ((PhotoScrollView) main.findViewById(R.id.scroll_view)).getMiddleView();
		// The second idle lays out the tiles for the goods that just arrived, so callers can tap
		// them.
		await(() -> wall.getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	/** Taps the home tab's first entrance once the entrances have come; returns the WebView of the panel it opens. */
	public static WebView openEntrance(MainActivity main) throws InterruptedException {
		ViewGroup channel = (ViewGroup) main.findViewById(R.id.channel);
		// The entrances arrive in a reply. Each one-second idle lets delayed main-thread work
		// finish, first before the tap and then before the panel is read.
		await(() -> channel.getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		channel.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return web(panel(main));
	}

	/** The WebView of a web panel. */
	public static WebView web(Fragment panel) {
		return (WebView) panel.getView().findViewById(R.id.web);
	}

	/** Logs in as the seed's user through the login tab; returns its user id. */
	public static String login(MainActivity main) throws InterruptedException {
		// These are the stub seed's credentials. The user id is read back from preferences after
		// the login stores it.
		LoginScreen.signIn(main, "13800000001", "123456");
		return ValnorixPrefences.getUserID(main);
	}

	/**
	 * Goes back once the panel's requests have ended and their replies are handed out (a reply
	 * coming after the panel has gone fails there).
	 */
	public static void back(MainActivity main) throws InterruptedException {
		TestServer.awaitReplies();
		main.onBackPressed();
	}

	/** Taps the home wall's tile at index and waits for the item page to show the goods' title. */
	public static DanBaoFragment openItem(MainActivity main, int index, String title) throws InterruptedException {
		// Uses the home tab's own scroll view.
		return openItem(main, (PhotoScrollView) main.findViewById(R.id.scroll_view), index, title);
	}

	/** Taps the tile at index of the wall in scroll and waits for the item page to show the goods' title. */
	public static DanBaoFragment openItem(MainActivity main, PhotoScrollView scroll, int index, String title) throws InterruptedException {
		// The tile's rect is its place on the wall. Scrolling to its top brings the tile on
		// screen, and the idle gives it its target view.
		PhotoWallView.Tile tile = ((PhotoWallView) scroll.getMiddleView()).getTiles().get(index);
		// only the tiles on screen have views
		scroll.scrollTo(0, tile.rect.top);
		shadowOf(Looper.getMainLooper()).idle();
		tile.target.performClick();
		// The panel can briefly be the previous one or an item page not yet filled, so the test
		// waits for both the type and the title.
		await(() -> panel(main) instanceof DanBaoFragment && shows(panel(main), title));
		return (DanBaoFragment) panel(main);
	}

	/** Scrolls a wall to its bottom once its rows are laid out, which asks for its next page. */
	public static void scrollToBottom(PhotoScrollView scroll) {
		// Scrolling to the content's full height goes past the bottom, which triggers the
		// next-page request. The idle first lets the rows set that height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	/** Pulls the list down by a finger, which reloads it. */
	public static void pullDown(RefreshView refresh) {
		// Down at y=100, then 15 moves from 120 to 400 in steps of 20 with event times of down
		// plus y, then up at 400 at down plus 500. That is a 300-pixel pull.
		long down = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int y = 120; y <= 400; y += 20) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 300, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 300, 400, 0));
	}

	/** The side panel on top (SecondFragmentManager tags them BackStack_0, _1, ...), or null. */
	public static Fragment panel(MainActivity main) {
		Fragment top = null;
		// Stops at the first missing tag, so the last tag found in the unbroken run from
		// BackStack_0 is the top panel. The result is null when BackStack_0 is absent.
		for (int i = 0; main.getFragmentManager().findFragmentByTag("BackStack_" + i) != null; i++) {
			top = main.getFragmentManager().findFragmentByTag("BackStack_" + i);
		}
		return top;
	}

	/** The goods' titles, in order. */
	public static List<String> titles(List<HotMessage> goods) {
		List<String> titles = new ArrayList<String>();
		for (HotMessage g : goods) {
			titles.add(g.goods_title);
		}
		return titles;
	}

	public static String text(View root, int id) {
		// The id must name a TextView under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static boolean shows(Fragment fragment, String text) {
		// False while the fragment has no view yet.
		return fragment.getView() != null && LoginScreen.find(fragment.getView(), text) != null;
	}

	/** The view showing this text in any row of the list (rows off screen are built by its adapter), or null. */
	public static View inList(ListView list, String text) {
		// Each row is built fresh from the adapter with no view to reuse, so rows that are not on
		// screen are searched too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View found = LoginScreen.find(list.getAdapter().getView(i, null, list), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view showing this text under the fragment's view. */
	public static void tap(Fragment fragment, String text) {
		View view = LoginScreen.find(fragment.getView(), text);
		// Fails the test at once, instead of letting click be handed a null view.
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		click(view);
	}

	/** Clicks the view, or the nearest view around it that listens for clicks. */
	public static void click(View view) {
		// A text label often has no listener of its own, so the loop climbs the parents up to the
		// root. If none listens, the last view reached is clicked anyway.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first descendant of root with this id that is of this type. */
	public static <T extends View> T child(View root, int id, Class<T> type) {
		// Root is checked before its children, so the first match in pre-order wins. The result is
		// null when nothing matches.
		if (root.getId() == id && type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = child(((ViewGroup) root).getChildAt(i), id, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
