/*
 * Robolectric tests of the personal panel, each run against the stub server held by the rule. Each
 * test builds a main activity, often logs in through ItemScreen.login, and opens the panel with
 * ProfileScreen. It then taps rows or settings entries and checks the views and the calls the
 * server recorded. The settings tests reach their dialogs through the private dialog and find
 * helpers, which poll the fragment manager until a dialog of the wanted type has its view.
 */
package com.valnorix.hd.profile;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.profile.fragment.AppSetttingDialogFragment;
import com.valnorix.hd.profile.fragment.CouponFragment;
import com.valnorix.hd.profile.fragment.LogisticsFragment;
import com.valnorix.hd.profile.fragment.PersonalFragment;
import com.valnorix.hd.profile.fragment.ShopNewFragment;
import com.valnorix.hd.profile.fragment.VersionUpdateFragment;
import com.valnorix.hd.register.LoginScreen;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The personal panel (the 我的 tab): the user's profile and the rows that open the user's screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own rule object.
	 */
	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void thePanelShowsTheUsersNicknameAndAvatar() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		// The user id returned by the login is compared below with the userid parameter the panel
		// sends.
		String userId = ItemScreen.login(main);

		PersonalFragment panel = ProfileScreen.open(server, main);

		TextView name = (TextView) panel.getView().findViewById(R.id.personal_name_text);
		// Profile replies arrive asynchronously, so the test polls until the nickname text matches
		// instead of reading it once.
		await(() -> "小鹿".equals(name.getText().toString()));
		// get(0) is the first profile/stats call recorded, and it must carry the logged-in user's
		// id.
		assertEquals(userId, server.state().calls("profile/stats").get(0).param("userid"));
		// the avatar in the round icon, and blurred behind the header as the profile has no background
		ImageView avatar = (ImageView) panel.getView().findViewById(R.id.personal_icon_image);
		ImageView background = (ImageView) panel.getView().findViewById(R.id.background_mypic);
		// (the picture loader hands on its results in batches, a moment apart)
		await(() -> TestServer.pass(200) && avatar.getDrawable().getIntrinsicWidth() == 120 && background.getDrawable() != null);
	}

	/**
	 * Every row is opened from the panel again, so each check ends with back to leave the side
	 * panel before the next tap.
	 */
	@Test
	public void eachRowOpensItsScreen() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);

		ProfileScreen.row(server, main, "我的优惠券", CouponFragment.class);
		ItemScreen.back(main);
		// The index of each label must equal the ViewPager page it opens: likes 0, follows 1,
		// followed shops 2.
		String[] pages = { "我的喜欢", "我的关注", "关注的商家" };
		for (int i = 0; i < pages.length; i++) {
			Fragment page = ProfileScreen.row(server, main, pages[i], ShopNewFragment.class);
			assertEquals(i, ((ViewPager) page.getView().findViewById(R.id.viewpager)).getCurrentItem());
			ItemScreen.back(main);
		}
		// the order rows, by the state their list asks for (order_list_type): all, to pay, to receive, to
		// comment, refunds, to send
		int[] orders = { R.id.order, R.id.profile_login_pay_money, R.id.profile_login_take_goods,
				R.id.profile_login_take_comments, R.id.profile_login_back_money, R.id.profile_login_deliver_goods };
		// The array order is the contract here: the index is the status the list must send. For
		// example, profile_login_take_goods at index 2 must ask order/list_classify with status
		// "2".
		for (int type = 0; type < orders.length; type++) {
			OrderScreen.list(ProfileScreen.row(server, main, orders[type]));
			// last is used rather than get(0) because every earlier pass of the loop also called
			// order/list_classify.
			assertEquals(String.valueOf(type), server.last("order/list_classify").param("status"));
			ItemScreen.back(main);
		}
		assertTrue(ProfileScreen.row(server, main, R.id.logistics) instanceof LogisticsFragment);
	}

	@Test
	public void settingsVersionNotesShowTheServersNotes() throws Exception {
		MainActivity main = LoginScreen.openMain().get();

		ItemScreen.tap(ProfileScreen.open(server, main), "设置");
		// The settings dialog shows its rows only once its view exists, which dialog() waits for
		// before the tap.
		ItemScreen.tap(dialog(main, AppSetttingDialogFragment.class), "版本说明");

		VersionUpdateFragment notes = dialog(main, VersionUpdateFragment.class);
		TextView title = (TextView) notes.getView().findViewById(R.id.about_update_title_txt);
		// The title comes from the server's notes, so the test polls until it appears.
		await(() -> "2.1.0版更新动态".equals(title.getText().toString()));
		ListView list = (ListView) notes.getView().findViewById(R.id.about_update_content_list);
		// The server's notes give exactly three entries in the list adapter.
		assertEquals(3, list.getAdapter().getCount());
		assertNotNull(ItemScreen.inList(list, "关注的商家上新会提醒"));
		// no download address came with the screen
		ItemScreen.tap(notes, "下载新版本");
		// With no download address, the tap shows the failure toast and starts no activity, which
		// the next line checks.
		assertEquals("下载失败，请稍后重试", LoginScreen.toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void settingsLogOutLogsTheUserOutAndThePanelShowsNoUser() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);

		ItemScreen.tap(ProfileScreen.open(server, main), "设置");
		ItemScreen.tap(dialog(main, AppSetttingDialogFragment.class), "退出登录");

		// The preferences are read straight after the tap with no wait, so logging out clears them
		// while the tap is handled.
		assertFalse(ValnorixPrefences.isLogin(main));
		assertNull(ValnorixPrefences.getNickName(main));
		// the logout receiver's effects: the device info goes up again
		await(() -> !server.state().calls("account/upload_device_info").isEmpty());
		// The panel is opened afresh after logout, and its name text is then empty.
		PersonalFragment panel = ProfileScreen.open(server, main);
		assertEquals("", ((TextView) panel.getView().findViewById(R.id.personal_name_text)).getText().toString());
		ItemScreen.tap(panel, "设置");
		// With no user, the settings dialog keeps its logout row but hides it.
		assertFalse(LoginScreen.find(dialog(main, AppSetttingDialogFragment.class).getView(), "退出登录").isShown());
	}

	@Test
	public void settingsClearTheCache() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		File cached = new File(main.getCacheDir(), "page.html");
		// createNewFile returns false if the file already exists, so a leftover cache file would
		// fail the test here.
		assertTrue(cached.createNewFile());

		ItemScreen.tap(ProfileScreen.open(server, main), "设置");
		ItemScreen.tap(dialog(main, AppSetttingDialogFragment.class), "清除缓存");

		assertEquals("缓存已清除", LoginScreen.toast());
		// The toast is asserted at once, but the file's removal is polled, so deletion may finish
		// after the toast shows.
		await(() -> !cached.exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void settingsRowsEachReadOnOneLine() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);

		ItemScreen.tap(ProfileScreen.open(server, main), "设置");
		AppSetttingDialogFragment settings = dialog(main, AppSetttingDialogFragment.class);
		// Running the main looper's pending tasks lets the dialog lay out before the line counts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		for (String row : new String[] { "版本说明", "清除缓存", "退出登录" }) {
			TextView text = (TextView) LoginScreen.find(settings.getView(), row);
			assertTrue(row, text.isShown());
			// getLineCount only has a value after layout, and native graphics make it follow the
			// real text width.
			assertEquals(row, 1, text.getLineCount());
		}
	}

	/** The dialog of this type that shows now. */
	private static <T extends DialogFragment> T dialog(MainActivity main, Class<T> type) throws InterruptedException {
		// find is called twice: the fragment must exist and must already have created its view.
		await(() -> find(main, type) != null && find(main, type).getView() != null);
		return find(main, type);
	}

	private static <T extends DialogFragment> T find(MainActivity main, Class<T> type) {
		// Looks up the fragment the manager holds under this tag and returns it only when it is of
		// the requested type, otherwise null.
		Fragment fragment = main.getFragmentManager().findFragmentByTag("");
		return type.isInstance(fragment) ? type.cast(fragment) : null;
	}
}
