/*
 * Drives the item page's share sheet, opened for the first goods of the home wall, through each of
 * its buttons. tap opens the sheet afresh, clicks one button and checks the sheet closed, since
 * every button closes it. The tests check what each button does for a logged-out user and the
 * share statistics they record, binding Tencent Weibo and then sharing to it, the failure toast
 * when the Tencent requests fail, and saving the goods picture to the album. Toasts and dialogs
 * are read through LoginScreen and ShareSheet, and server calls through the server rule's state.
 */
package com.valnorix.hd.share;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.share.dialog.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.ShopState;

/** The share sheet of the item page, opened as its share button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void eachButtonClosesTheSheetAndEndsAsItsStandInSays() throws Exception {
		// No login here, so every share button meets a logged-out user.
		MainActivity main = ShareSheet.openMain(server);

		// Cancel, and the magazine for a logged-out user (sent to log in), record no share.
		assertFalse(tap(main, R.id.cancel).isShowing());
		tap(main, R.id.share_in_magazine);
		// The magazine button sends a logged-out user to LoginRegisterActivity.
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// WeChat is not installed: each WeChat button tells the user where to get it.
		String noWeixin = main.getString(R.string.share_no_weixin, ValnorixPrefences.getWeixinDownloadUrl(main));
		for (int button : new int[] { R.id.weixin_friend, R.id.weixin_friend_circle }) {
			// No toast may be left over when each WeChat round starts.
			assertNull(LoginScreen.toast());
			tap(main, button);
			assertEquals(noWeixin, LoginScreen.toast());
			// After this pause the toast is gone, which the assertNull at the top of the next
			// round relies on.
			TestServer.pass(2500);
		}
		// Neither WeChat button started any activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Mobile QQ is not installed either.
		tap(main, R.id.qq_friends);
		assertEquals(main.getString(R.string.share_no_qq), LoginScreen.toast());
		// Qzone is tapped only so it is counted in the statistics below.
		tap(main, R.id.qzone);
		// Both Weibos ask a logged-out user to log in.
		for (int button : new int[] { R.id.sina_weibo, R.id.tx_weibo }) {
			tap(main, button);
			assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Six shares: two WeChat, mobile QQ, Qzone and both Weibos; cancel and magazine record
		// none.
		await(() -> server.state().calls("statistics/share").size() >= 6);
		List<ShopState.Call> shares = server.state().calls("statistics/share");
		assertEquals(6, shares.size());
		HotMessage goods = ShareSheet.goods();
		// Every recorded share names the goods' twitter_id, goods_id and R value.
		for (ShopState.Call share : shares) {
			assertEquals(goods.twitter_id, share.param("twitter_id"));
			assertEquals(goods.twitter_goods_id, share.param("goods_id"));
			assertEquals(goods.R, share.param("r"));
		}
	}

	@Test
	public void tencentWeiboUnboundBindsThenShares() throws Exception {
		MainActivity main = ShareSheet.openMain(server);
		String userId = ItemScreen.login(main);

		// Logged in but unbound, Tencent Weibo first asks for confirmation and then opens the bind
		// page for a result.
		tap(main, R.id.tx_weibo);
		ShareSheet.answer("确定");
		ShadowActivity.IntentForResult bind = shadowOf(main).getNextStartedActivityForResult();
		// The bind page is started with request code 234, the bind extra set and the txweibo auth
		// address.
		assertEquals(234, bind.requestCode);
		assertTrue(bind.intent.getBooleanExtra("bind", false));
		assertEquals(server.url() + "connect/auth?type=txweibo", bind.intent.getStringExtra("uri"));
		// Signing in as a new Tencent account links it to the user on the server.
		ShareSheet.bind(Robolectric.buildActivity(WebActivity.class, bind.intent).setup().get(), "小鹿的腾讯微博");
		assertEquals(userId, server.state().linkedUser("txweibo", "小鹿的腾讯微博"));
		// Binding alone posts nothing.
		assertTrue(server.state().share.posts(userId, "txweibo").isEmpty());

		// Once bound, the same button shares straight away and the goods' title is posted.
		tap(main, R.id.tx_weibo);
		await(() -> "已分享到腾讯微博".equals(LoginScreen.toast()));
		assertEquals(Collections.singletonList(ShareSheet.goods().goods_title), server.state().share.posts(userId, "txweibo"));
		assertEquals(ShareSheet.goods().twitter_id, server.state().calls("connect/share").get(0).param("twitter_id"));
	}

	@Test
	public void aFailedTencentRequestSaysTheShareFailedAndTakesTheWaitingOverlayDown() throws Exception {
		MainActivity main = ShareSheet.openMain(server);
		ItemScreen.login(main);
		// connect/status fails with a 500, so the share stops there.
		server.state().failPath("connect/status", 500, -1, "server_error");
		tap(main, R.id.tx_weibo);
		// Both the failure toast and no dialog left showing are needed, since the waiting overlay
		// is a dialog too.
		await(() -> "分享失败".equals(LoginScreen.toast()) && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		server.state().clearFailure("connect/status");
		server.state().linkConnect("txweibo", "小鹿的腾讯微博", ValnorixPrefences.getUserID(main));
		server.state().failPath("connect/share", 500, -1, "server_error");
		// Three seconds on the looper let the first failure toast expire, which the assertNull
		// below checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(LoginScreen.toast());
		tap(main, R.id.tx_weibo);
		// Now the bound account reaches connect/share once, and its 500 shows the same toast.
		await(() -> "分享失败".equals(LoginScreen.toast()) && server.state().calls("connect/share").size() == 1);
		// No message box follows, so a 500 never leads to a bind prompt.
		assertNull(ShareSheet.messageBox());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveToAlbumWritesThePicture() throws Exception {
		MainActivity main = ShareSheet.openMain(server);
		ShadowContentResolver album = shadowOf(main.getContentResolver());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Writes to the first image row inserted into the external images store land in saved.
		album.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);

		// Without external storage nothing is saved.
		tap(main, R.id.xiangce);
		await(() -> "保存失败! ".equals(LoginScreen.toast()));
		// The failed attempt wrote no bytes.
		assertEquals(0, saved.size());

		// With storage mounted, the same button now saves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(main, R.id.xiangce);
		await(() -> "保存成功!".equals(LoginScreen.toast()));
		Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
		// The saved picture is 300 by 400 pixels.
		assertEquals(300, picture.getWidth());
		assertEquals(400, picture.getHeight());
		// titled with the time it was saved, and the gallery told to look again
		assertTrue(album.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("\\d{13}"));
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())));
	}

	/** Opens the sheet for the first goods and taps one of its buttons; returns the sheet. */
	private static ShareDialog tap(MainActivity main, int button) throws InterruptedException {
		// The sheet is opened again on every call because each button closes it.
		ShareDialog sheet = ShareSheet.open(main);
		sheet.findViewById(button).performClick();
		assertFalse(sheet.isShowing());
		return sheet;
	}
}
