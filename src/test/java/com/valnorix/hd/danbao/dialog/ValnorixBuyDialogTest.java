/*
 * Checks the buy dialog that the item page's cart and buy-now buttons open. open() reaches the
 * first home goods and taps a button. pick() taps a colour or size cell through the grid adapter,
 * and choose() picks both and confirms. The tests cover the cart request, missing and sold-out
 * sizes, the server's stock refusal, the order-confirm panel for a guest and for a signed-in user,
 * and the count buttons.
 */
package com.valnorix.hd.danbao.dialog;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.fragment.OrderConfirmFragment;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ShopState;

/** The item page's 加入购物车 and 立即购买 open the dialog that picks colour, size and count. */
@RunWith(RobolectricTestRunner.class)
public class ValnorixBuyDialogTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void aColourAndASizeGoIntoTheCart() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		ValnorixBuyDialog dialog = open(main, "加入购物车");

		// Colour 1 and size 1 are 粉色 and M, which the cart request shows.
		choose(dialog, 1, 1);

		await(() -> "成功添加到购物车".equals(ShadowToast.getTextOfLatestToast()));
		ShopState.Call add = server.state().calls("cart/add").get(0);
		assertEquals("2001", add.param("goods_id"));
		// Colour and size go up as the property name and the value joined by two underscores.
		assertEquals("颜色__粉色", add.param("color"));
		assertEquals("尺码__M", add.param("size"));
		assertEquals("1", add.param("amount"));
		// The dialog removes itself once the cart add succeeds.
		assertFalse(dialog.isAdded());
		// the cart count the tab badge follows
		await(() -> AppConstants.shopping_item_count == 1);
	}

	@Test
	public void withoutASizeTheDialogAsksForOneAndSendsNothing() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		ValnorixBuyDialog dialog = open(main, "加入购物车");

		pick(dialog, R.id.color_grid, 0);
		dialog.getView().findViewById(R.id.btn_ok).performClick();

		// Confirming without a size stops in the dialog: a toast, no request, and the dialog stays
		// added.
		assertEquals("请选择尺码", LoginScreen.toast());
		assertTrue(server.state().calls("cart/add").isEmpty());
		assertTrue(dialog.isAdded());
	}

	@Test
	public void aSoldOutSizeIsGreyedAndCannotBePickedAndTheServersStockErrorIsShown() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		ValnorixBuyDialog dialog = open(main, "加入购物车");

		// 白色 L is sold out
		pick(dialog, R.id.color_grid, 0);
		GridView sizes = (GridView) dialog.getView().findViewById(R.id.size_grid);
		// short names share a row
		assertEquals(4, sizes.getNumColumns());
		// The cell is built straight from the adapter, so its text colour can be read even before
		// the grid lays it out.
		TextView soldOut = (TextView) sizes.getAdapter().getView(2, null, sizes).findViewById(R.id.item_text);
		assertEquals(Color.parseColor("#ccc2c9"), soldOut.getCurrentTextColor());
		pick(dialog, R.id.size_grid, 2);
		// Tapping the sold-out cell leaves no size chosen, so the hint still asks for a choice.
		assertTrue(ItemScreen.text(dialog.getView(), R.id.goods_property_select_hint).contains("请选择"));

		// 白色 S has 5: with 5 already in the cart one more is refused by the server
		server.state().addToTokenCart(ValnorixPrefences.getAccesstoken(main), "2001", 5);
		choose(dialog, -1, 0);
		// The block shows the chosen colour and size's stock before the server's reply refuses the
		// add.
		assertEquals("库存5件", ItemScreen.text(dialog.getView(), R.id.goods_block));
		await(() -> "库存不足，当前库存5件".equals(LoginScreen.toast()));
	}

	@Test
	public void buyingNowOpensTheConfirmPanelWithTheGoodsForAGuest() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		ValnorixBuyDialog dialog = open(main, "立即购买");

		// Colour 1 and size 0 give 粉色 S, and the count starts at 1.
		choose(dialog, 1, 0);

		Fragment confirm = ItemScreen.panel(main);
		assertTrue(confirm instanceof OrderConfirmFragment);
		assertEquals("2001", confirm.getArguments().getString("goodsId"));
		assertEquals("3001", confirm.getArguments().getString("twitterId"));
		assertEquals("粉色", confirm.getArguments().getString("goodsColor"));
		assertEquals("S", confirm.getArguments().getString("goodsSize"));
		assertEquals("1", confirm.getArguments().getString("goodsCount"));
		assertFalse(confirm.getArguments().getBoolean("fromShoppingCart"));
		// A guest's order is prepared through order/init_offline, never order/init.
		await(() -> !server.state().calls("order/init_offline").isEmpty());
		assertTrue(server.state().calls("order/init").isEmpty());
	}

	@Test
	public void buyingNowSignedInAsksTheOrderOfTheUser() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		// Signing in first makes the confirm panel ask order/init.
		ItemScreen.login(main);
		ValnorixBuyDialog dialog = open(main, "立即购买");

		choose(dialog, 0, 1);

		assertTrue(ItemScreen.panel(main) instanceof OrderConfirmFragment);
		await(() -> !server.state().calls("order/init").isEmpty());
		assertEquals("2001", server.state().calls("order/init").get(0).param("goods_id"));
	}

	@Test
	public void theCountButtonsStepBetweenOneAndTheStock() throws Exception {
		MainActivity main = ItemScreen.openHome(server);
		ValnorixBuyDialog dialog = open(main, "立即购买");
		// 白色 S has 5
		pick(dialog, R.id.color_grid, 0);
		pick(dialog, R.id.size_grid, 0);
		View minus = dialog.getView().findViewById(R.id.count_adjust_left);
		TextView number = (TextView) dialog.getView().findViewById(R.id.count_adjust_count);
		View plus = dialog.getView().findViewById(R.id.count_adjust_right);

		// − number ＋ in a row, each with a size
		for (View view : new View[] { minus, number, plus }) {
			assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
			assertEquals(minus.getTop(), view.getTop());
		}
		assertTrue(minus.getRight() <= number.getLeft() && number.getRight() <= plus.getLeft());

		// ＋ stays selected while the count is below the stock of 5. Four taps take the count from
		// 1 to 5, and a fifth tap keeps 5 and shows a toast.
		for (int count = 2; count <= 5; count++) {
			assertTrue(plus.isSelected());
			plus.performClick();
			assertEquals(String.valueOf(count), number.getText().toString());
		}
		assertFalse(plus.isSelected());
		plus.performClick();
		assertEquals("5", number.getText().toString());
		assertEquals("库存只有5件了", LoginScreen.toast());

		// − mirrors this: four taps go from 5 to 1, and a tap at 1 keeps 1 and shows a toast.
		for (int count = 4; count >= 1; count--) {
			assertTrue(minus.isSelected());
			minus.performClick();
			assertEquals(String.valueOf(count), number.getText().toString());
		}
		assertFalse(minus.isSelected());
		minus.performClick();
		assertEquals("1", number.getText().toString());
		assertEquals("至少购买1件", LoginScreen.toast());
	}

	/** Opens the first goods and taps the button with this text; returns the dialog it shows. */
	private static ValnorixBuyDialog open(MainActivity main, String button) throws InterruptedException {
		ItemScreen.tap(ItemScreen.openItem(main, 0, "碎花雪纺连衣裙"), button);
		// The dialog is looked up by the tag it is added under. Its title must match the button,
		// which shows which of the two buttons opened it.
		ValnorixBuyDialog dialog = (ValnorixBuyDialog) main.getFragmentManager().findFragmentByTag("");
		assertEquals(button, ItemScreen.text(dialog.getView(), R.id.title));
		return dialog;
	}

	/** Taps the colour and size cells at these positions (-1: leaves the colour as it is), then 确定. */
	private static void choose(ValnorixBuyDialog dialog, int color, int size) {
		// A negative colour skips the colour tap, so an earlier pick stays.
		if (color >= 0) {
			pick(dialog, R.id.color_grid, color);
		}
		pick(dialog, R.id.size_grid, size);
		dialog.getView().findViewById(R.id.btn_ok).performClick();
		// The idle runs the confirm click's posted work, such as opening the confirm panel.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the cell at position in the colour or size grid. */
	private static void pick(ValnorixBuyDialog dialog, int grid, int position) {
		GridView view = (GridView) dialog.getView().findViewById(grid);
		// Like tap in the size test, the cell view comes from the adapter, and the id passed
		// equals the position.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
