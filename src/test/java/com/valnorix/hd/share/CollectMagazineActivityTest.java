/*
 * Drives the collect-to-magazine screen that a logged-in user reaches from the share sheet. open
 * logs in, optionally binds a Weibo account, taps the sheet's magazine button and builds the
 * started activity; create plays the new-magazine dialog, and scrollToEnd drags the list to
 * trigger its next page. The tests check name validation and the created magazine being ticked,
 * the site switches and the bind page of an unbound site, and paging of the joined-magazines list
 * by offsets of twenty. userId is set by open, or by the paging test itself, before the share
 * state is queried for posts.
 */
package com.valnorix.hd.share;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.share.activity.CollectMagazineActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ShopState;

/** The collect-to-magazine screen, opened from the share sheet by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CollectMagazineActivityTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Set before each test reads posts back, since posts are looked up per user.
	 */
	private String userId;

	@Test
	public void collectIntoANewMagazineOnceATakenNameIsRefused() throws Exception {
		CollectMagazineActivity screen = open(null);
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The list has one row more than the user's magazines: the two from the server state plus
		// the end row.
		await(() -> list.getCount() == 2 + 1);
		// The message field starts out filled with the goods' title.
		assertEquals(ShareSheet.goods().goods_title, ((EditText) screen.findViewById(R.id.edit_message)).getText().toString());

		// A name of only spaces is refused on the screen, which is why just two group/create calls
		// are counted below.
		create(screen, "  ");
		assertEquals("杂志名称不能为空", LoginScreen.toast());
		create(screen, "春日穿搭");
		// A name another user holds is refused by the server with its own toast.
		await(() -> "哎呀，这个名称已经有人使用了，请换个名称吧！".equals(LoginScreen.toast()));
		create(screen, "我的衣橱");
		await(() -> "创建成功".equals(LoginScreen.toast()));
		// Two calls: the taken name and the new name; the blank one never reached the server.
		assertEquals(2, server.state().calls("group/create").size());
		// The looper runs so the list lays out its rows again before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The new magazine comes first and is already ticked.
		assertEquals("我的衣橱", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.contacts_check)).isChecked());

		screen.findViewById(R.id.finish).performClick();
		await(screen::isFinishing);
		assertEquals("已收进杂志“我的衣橱”", LoginScreen.toast());
		// The magazine holds exactly the goods' twitter_id, and the forward call carries the title
		// as tContent and the id as stid.
		assertEquals(Collections.singletonList(ShareSheet.goods().twitter_id), server.state().share.collected("我的衣橱"));
		ShopState.Call forward = server.state().calls("twitter/forward").get(0);
		assertEquals(ShareSheet.goods().goods_title, forward.param("tContent"));
		assertEquals(ShareSheet.goods().twitter_id, forward.param("stid"));
	}

	@Test
	public void aBoundSiteStartsSwitchedOnAndAnUnboundOneOpensItsBindPage() throws Exception {
		CollectMagazineActivity screen = open("小鹿的微博");
		View sina = screen.findViewById(R.id.share_sina);
		// The Sina icon starts on because open bound a Weibo account, checked by the drawable the
		// background was built from.
		await(() -> shadowOf(sina.getBackground()).getCreatedFromResId() == R.drawable.ico_sina_on
				&& ((ListView) screen.findViewById(R.id.list)).getCount() == 2 + 1);

		View qzone = screen.findViewById(R.id.share_qzone);
		// Qzone is unbound: tapping it switches it on and also starts WebActivity at its auth
		// page, without starting it for a result.
		qzone.performClick();
		assertEquals(R.drawable.ico_qzone_on, shadowOf(qzone.getBackground()).getCreatedFromResId());
		Intent bind = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(server.url() + "connect/auth?type=qzone", bind.getStringExtra("uri"));

		screen.findViewById(R.id.finish).performClick();
		await(screen::isFinishing);
		// Both switched-on sites are sent in shareTypes, even though only one is bound.
		assertEquals("weibo,qzone", server.state().calls("twitter/forward").get(0).param("shareTypes"));
		// the newest magazine is ticked first; only the bound site gets the post
		assertEquals("已收进杂志“通勤好物”，已同步到新浪微博", LoginScreen.toast());
		// Only the bound Weibo account got the post; qzone got none.
		assertEquals(Collections.singletonList(ShareSheet.goods().goods_title), server.state().share.posts(userId, "weibo"));
		assertTrue(server.state().share.posts(userId, "qzone").isEmpty());
	}

	@Test
	public void magazinesLoadTwentyAtATimeUntilAPageComesBackEmpty() throws Exception {
		MainActivity main = ShareSheet.openMain(server);
		userId = ItemScreen.login(main);
		// With the two magazines already in the server state, 23 more make 25, so the pages are
		// 20, then 5, then empty.
		for (int i = 0; i < 23; i++) {
			server.state().share.addMagazine(userId, "杂志" + i);
		}
		ShareSheet.open(main).findViewById(R.id.share_in_magazine).performClick();
		CollectMagazineActivity screen = ShareSheet.started(main, CollectMagazineActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The first page is twenty magazines plus the end row.
		await(() -> list.getCount() == 20 + 1);

		scrollToEnd(list);
		// The request at offset 20 brings the other five: 25 rows plus the end row.
		await(() -> list.getCount() == 25 + 1);
		scrollToEnd(list);
		// The request at offset 40 comes back empty and the end row's text changes to the no-more
		// message.
		await(() -> "木有了".equals(((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString()));
		List<ShopState.Call> pages = server.state().calls("group/joined_list");
		assertEquals(3, pages.size());
		assertEquals("20", pages.get(1).param("offset"));
		assertEquals("40", pages.get(2).param("offset"));
		scrollToEnd(list);
		// Once a page came back empty, scrolling again asks for nothing.
		assertEquals(3, server.state().calls("group/joined_list").size());
	}

	/** Logs in, binds the Weibo account named (if any), opens the sheet and taps the magazine button. */
	private CollectMagazineActivity open(String weibo) throws Exception {
		MainActivity main = ShareSheet.openMain(server);
		userId = ItemScreen.login(main);
		if (weibo != null) {
			// Links the named Weibo account to the logged-in user on the server, so the screen
			// sees it as bound.
			server.state().linkConnect("weibo", weibo, userId);
		}
		ShareSheet.open(main).findViewById(R.id.share_in_magazine).performClick();
		return ShareSheet.started(main, CollectMagazineActivity.class);
	}

	/** Taps the new-magazine button, types the name and confirms. */
	private static void create(CollectMagazineActivity screen, String name) throws InterruptedException {
		screen.findViewById(R.id.magazine).performClick();
		// The dialog may be shown through the looper, so the test waits for it before typing.
		await(() -> ShareSheet.messageBox() != null);
		((EditText) ShareSheet.messageBox().findViewById(R.id.custom_edit_text)).setText(name);
		// Confirms with the dialog's OK button by its label.
		ShareSheet.answer("确定");
	}

	/** Drags the list up by its height and lets it come to rest. */
	private static void scrollToEnd(ListView list) {
		// All events share this down time; each event time is an offset from it.
		long down = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, list.getHeight() - 10, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 100 ms apart, each one tenth of the height higher; for a height of 800
			// the finger goes from 790 to -10 in steps of 80.
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, list.getHeight() - 10 - i * list.getHeight() / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, 0, 0));
		// Half a second on the looper lets the list settle and lets the load-more request go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
