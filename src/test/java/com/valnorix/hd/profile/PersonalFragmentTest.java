package com.valnorix.hd.profile;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.profile.fragment.CouponFragment;
import com.valnorix.hd.profile.fragment.PersonalFragment;
import com.valnorix.hd.profile.fragment.ShopNewFragment;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal panel (the 我的 tab): the user's profile and the rows that open the user's screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void thePanelShowsTheUsersNicknameAndAvatar() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		String userId = ItemScreen.login(main);

		PersonalFragment panel = ProfileScreen.open(server, main);

		assertEquals("小鹿", ((TextView) panel.getView().findViewById(R.id.personal_name_text)).getText().toString());
		assertEquals(userId, server.state().calls("profile/stats").get(0).param("userid"));
		// the avatar in the round icon, and blurred behind the header as the profile has no background
		ImageView avatar = (ImageView) panel.getView().findViewById(R.id.personal_icon_image);
		ImageView background = (ImageView) panel.getView().findViewById(R.id.background_mypic);
		// (the picture loader hands on its results in batches, a moment apart)
		await(() -> ProfileScreen.pass(200) && avatar.getDrawable().getIntrinsicWidth() == 120 && background.getDrawable() != null);
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);

		ProfileScreen.row(server, main, "我的优惠券", CouponFragment.class);
		main.onBackPressed();
		String[] pages = { "我的喜欢", "我的关注", "关注的商家" };
		for (int i = 0; i < pages.length; i++) {
			Fragment likes = ProfileScreen.row(server, main, pages[i], ShopNewFragment.class);
			assertEquals(i, likes.getArguments().getInt("shopnewFragment"));
			main.onBackPressed();
		}
	}
}
