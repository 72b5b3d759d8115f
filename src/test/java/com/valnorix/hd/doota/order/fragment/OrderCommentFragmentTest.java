/*
 * Tests confirming receipt of a sent order and commenting on it, as the seed user. Before each
 * test, setUp opens MainActivity and logs in. comment() waits for OrderCommentFragment and its
 * goods/tag request. rate sets the attitude, speed and quality bars. The first test follows one
 * order from receipt to comment and checks every field of the shop/comment call. The second test
 * checks that the page refuses incomplete comments before any request is sent.
 */
package com.valnorix.hd.doota.order.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static com.valnorix.hd.doota.order.OrderScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.profile.ProfileScreen;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ShopState;

/** Receiving a sent order and commenting on it (the seed user's orders). */
@RunWith(RobolectricTestRunner.class)
public class OrderCommentFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Set fresh by setUp before every test.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = LoginScreen.openMain().get();
		ItemScreen.login(main);
	}

	@Test
	public void aReceivedOrderIsCommentedWithRatingsATagTextAndAnonymously() throws Exception {
		ListView sent = OrderScreen.list(ProfileScreen.row(server, main, R.id.profile_login_take_goods));
		Fragment detail = OrderScreen.detail(main, sent, 0);
		// The detail's main button reads confirm-receipt only for a sent order.
		await(() -> "确认收货".equals(text(detail.getView(), R.id.sure_btn)));
		detail.getView().findViewById(R.id.sure_btn).performClick();
		// The confirm dialog's button text is R.string.order_detail_dialog_cancelorder_sure.
		OrderScreen.confirm(main.getString(R.string.order_detail_dialog_cancelorder_sure));

		View page = comment();
		// Once receipt is confirmed, the order's state becomes trade-successful.
		assertEquals("交易成功", text(detail.getView(), R.id.order_status_text));
		GridView tags = (GridView) page.findViewById(R.id.babyFeatureGrid);
		// The tags come from goods/tag, and the seed gives three of them.
		await(() -> {
			settle();
			return tags.getChildCount() == 3;
		});
		assertEquals("给宝贝贴个标签吧", text(page, R.id.header_Content));
		tags.performItemClick(tags.getChildAt(1), 1, 0);
		// RatingBar values are sent as floats, so 5 and 4 appear as "5.0" and "4.0" in the
		// request.
		rate(page, 5, 4, 5);
		((EditText) page.findViewById(R.id.comment_message)).setText("面料很舒服");
		// Tapping the anonymity toggle sends anonymous as "1".
		page.findViewById(R.id.imageview_anonymity_select).performClick();
		page.findViewById(R.id.btn_submit).performClick();

		// Submitting returns to the same detail panel, which then shows the delete button for the
		// commented order.
		await(() -> ItemScreen.panel(main) == detail);
		ShopState.Call sentComment = server.state().calls("shop/comment").get(0);
		assertEquals("1", sentComment.param("anonymous"));
		assertEquals("5.0", sentComment.param("shopComments[attitude]"));
		assertEquals("4.0", sentComment.param("shopComments[fast]"));
		assertEquals("5.0", sentComment.param("goodsComments[0][level]"));
		assertEquals("面料很舒服", sentComment.param("goodsComments[0][content]"));
		assertEquals("0,2", sentComment.param("goodsComments[0][tag_ids]"));
		// commented, the order can be deleted
		await(() -> detail.getView().findViewById(R.id.imageview_delete_order).isShown());
	}

	@Test
	public void aCommentIsRefusedWithoutTheShopRatingsOrTheReasonOfALowLevelAndNudgedWithoutText() throws Exception {
		Fragment toComment = ProfileScreen.row(server, main, R.id.profile_login_take_comments);
		ListView list = OrderScreen.list(toComment);
		list.getChildAt(0).findViewById(R.id.order_evaluate_btn).performClick();
		View page = comment();

		// With no ratings set, the attitude rating is asked for first, and no request is sent.
		page.findViewById(R.id.btn_submit).performClick();
		assertEquals("请给服务态度评分！", LoginScreen.toast());
		rate(page, 4, 4, 4);
		((RatingBar) page.findViewById(R.id.ratingbar_synthesize)).setRating(2);
		page.findViewById(R.id.btn_submit).performClick();
		assertEquals("需要您填写不满意的原因,以帮助我们改进", LoginScreen.toast());
		// Idling first makes sure a request sent late would still be seen by the empty check.
		settle();
		assertTrue(server.state().calls("shop/comment").isEmpty());

		// a good level with no text is asked for once, then sent as it is
		((RatingBar) page.findViewById(R.id.ratingbar_synthesize)).setRating(4);
		// At a good level with no text, a dialog asks once, and its submit button sends the
		// comment as it is.
		page.findViewById(R.id.btn_submit).performClick();
		OrderScreen.confirm("狠心提交");
		await(() -> ItemScreen.panel(main) == toComment);
		assertEquals("4.0", server.state().calls("shop/comment").get(0).param("goodsComments[0][level]"));
		// The only order waiting for a comment is now done, so the list shows its empty view.
		await(() -> toComment.getView().findViewById(R.id.no_order_layout).isShown());
	}

	/** The comment page once it shows. */
	private View comment() throws Exception {
		// The goods/tag request is part of the wait, since the tag grid depends on it.
		await(() -> ItemScreen.panel(main) instanceof OrderCommentFragment && !server.state().calls("goods/tag").isEmpty());
		settle();
		return ItemScreen.panel(main).getView();
	}

	private static void rate(View page, int attitude, int fast, int quality) {
		((RatingBar) page.findViewById(R.id.ratingbar_attitude)).setRating(attitude);
		((RatingBar) page.findViewById(R.id.ratingbar_fast)).setRating(fast);
		((RatingBar) page.findViewById(R.id.ratingbar_quality)).setRating(quality);
	}
}
