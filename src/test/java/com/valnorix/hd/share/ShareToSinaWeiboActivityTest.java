/*
 * Drives the Sina Weibo share screen, opened from the share sheet by a logged-in user. open logs
 * in, optionally binds the user's Weibo account, taps the sheet's Sina button and builds the
 * started screen; awaitFriends waits until a given number of friends pages was asked for and the
 * loading text is gone. The tests cover binding from the screen and mentioning picked friends,
 * friends paging of five and then ten and the end of that list, and how a share refused with 400
 * differs from other errors.
 */
package com.valnorix.hd.share;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.share.activity.ShareToSinaWeiboActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.ShopState;

/** The Sina Weibo screen, opened from the share sheet by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ShareToSinaWeiboActivityTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Set by open, so posts can be read back for this user.
	 */
	private String userId;

	@Test
	public void bindPickTwoFriendsAndSend() throws Exception {
		ShareToSinaWeiboActivity screen = open(false);

		// Unbound, the screen asks to bind; this button starts the bind page for result 100 at the
		// Weibo auth address.
		ShareSheet.answer("绑定设置");
		ShadowActivity.IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(100, bind.requestCode);
		assertEquals(server.url() + "connect/auth?type=weibo", bind.intent.getStringExtra("uri"));
		ShareSheet.bind(Robolectric.buildActivity(WebActivity.class, bind.intent).setup().get(), "小鹿的微博");
		// The bind result is handed back by hand so the screen goes on to load the friends.
		shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_OK, null);
		// Two friends requests: one made when the screen opened, one after the bind came back.
		awaitFriends(screen, 2);

		screen.findViewById(R.id.imgiconLayout1).performClick();
		screen.findViewById(R.id.imgiconLayout2).performClick();
		// A picked icon shows its img_over mark.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.img_over_2).getVisibility());
		screen.findViewById(R.id.finish).performClick();

		await(screen::isFinishing);
		assertEquals("分享成功！", LoginScreen.toast());
		List<String> posts = server.state().share.posts(userId, "weibo");
		assertEquals(1, posts.size());
		// The single post mentions both picked friends.
		assertTrue(posts.get(0), posts.get(0).contains("@阿紫") && posts.get(0).contains("@小葵"));
		assertEquals(ShareSheet.goods().twitter_id, server.state().calls("connect/share").get(0).param("twitter_id"));
	}

	@Test
	public void friendsComeFiveForTheIconsThenTenAtATimeAndAPickedRowAddsItsName() throws Exception {
		ShareToSinaWeiboActivity screen = open(true);
		// The first request, at offset 0 with limit 5, fills the icons.
		awaitFriends(screen, 1);
		// the @ button asks for the next page, for the list under the icons
		screen.findViewById(R.id.atsinaFriend).performClick();
		// The list under the icons then asks from offset 5 for up to ten more.
		awaitFriends(screen, 2);
		List<ShopState.Call> calls = server.state().calls("connect/friends");
		assertEquals("0", calls.get(0).param("offset"));
		assertEquals("5", calls.get(0).param("limit"));
		assertEquals("5", calls.get(1).param("offset"));
		assertEquals("10", calls.get(1).param("limit"));
		// seven came back, fewer than asked: the list is at its end
		screen.findViewById(R.id.atsinaFriend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Still two calls: the third tap asked for nothing.
		assertEquals(2, server.state().calls("connect/friends").size());

		ListView list = (ListView) screen.findViewById(R.id.weiboFriendListView);
		// Seven friends plus one extra row.
		assertEquals(7 + 1, list.getCount());
		list.getChildAt(0).performClick();
		// Picking a row adds "@" and its name to the message.
		assertEquals("@橙子", text(screen));
		list.getChildAt(0).performClick();
		// Picking the same row again takes the name back out, leaving an empty trimmed message.
		assertEquals("", text(screen));
	}

	@Test
	public void aShareRefusedWith400AsksToBindAndOtherErrorsSayItFailed() throws Exception {
		ShareToSinaWeiboActivity screen = open(true);
		((EditText) screen.findViewById(R.id.edit_message)).setText("好看");

		// A 500 gives a failure toast and no message box, and the screen stays open.
		server.state().failPath("connect/share", 500, -1, "server_error");
		screen.findViewById(R.id.finish).performClick();
		await(() -> "分享失败！".equals(LoginScreen.toast()));
		assertNull(ShareSheet.messageBox());

		// A 400 opens a bind prompt instead; cancelling it closes the screen with nothing posted.
		server.state().failPath("connect/share", 400, -1, "not_bound");
		screen.findViewById(R.id.finish).performClick();
		ShareSheet.answer("取消");
		assertTrue(screen.isFinishing());
		assertFalse(server.state().calls("connect/share").isEmpty());
		assertTrue(server.state().share.posts(userId, "weibo").isEmpty());
	}

	/** Logs in, opens the sheet and taps Sina Weibo; with bound, the user's Weibo account is bound first. */
	private ShareToSinaWeiboActivity open(boolean bound) throws Exception {
		MainActivity main = ShareSheet.openMain(server);
		userId = ItemScreen.login(main);
		if (bound) {
			server.state().linkConnect("weibo", "小鹿的微博", userId);
		}
		ShareSheet.open(main).findViewById(R.id.sina_weibo).performClick();
		return ShareSheet.started(main, ShareToSinaWeiboActivity.class);
	}

	/** Waits for the given number of friends pages to be asked for and the answer to be shown. */
	private void awaitFriends(ShareToSinaWeiboActivity screen, int pages) throws InterruptedException {
		// Both checks are needed: the call count shows the request went out, and the hidden text
		// view shows its answer was laid out.
		await(() -> server.state().calls("connect/friends").size() == pages
				&& screen.findViewById(R.id.text).getVisibility() == View.GONE);
	}

	private static String text(ShareToSinaWeiboActivity screen) {
		// Trimmed so the spaces around the "@" names don't matter.
		return ((EditText) screen.findViewById(R.id.edit_message)).getText().toString().trim();
	}
}
