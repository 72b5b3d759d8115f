/*
 * Tests the address list as reached from an unpaid order: sign in, open the unpaid row, open the
 * first order, tap its address. The list starts with two seeded addresses. A new address is then
 * added, edited, made the default and deleted, and each step's request is checked. The helpers
 * wait for the form panel and drive the area dialog's three spinners, idling the looper after each
 * change. Each spinner's choices are loaded only after the one before it changes.
 */
package com.valnorix.hd.doota.address.fragment;

import static com.valnorix.hd.TestServer.await;
import static com.valnorix.hd.danbao.ItemScreen.text;
import static com.valnorix.hd.doota.order.OrderScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.doota.order.OrderScreen;
import com.valnorix.hd.profile.ProfileScreen;
import com.valnorix.hd.register.LoginScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The address list as an unpaid order's detail opens it: adding, editing, the default and deleting. */
@RunWith(RobolectricTestRunner.class)
public class AddressListFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void anAddressIsAddedInADistrictEditedMadeDefaultAndDeleted() throws Exception {
		MainActivity main = LoginScreen.openMain().get();
		ItemScreen.login(main);
		ListView unpaid = OrderScreen.list(ProfileScreen.row(server, main, R.id.profile_login_pay_money));
		Fragment detail = OrderScreen.detail(main, unpaid, 0);
		await(() -> ItemScreen.shows(detail, "待付款"));
		detail.getView().findViewById(R.id.layout_address).performClick();
		await(() -> ItemScreen.panel(main) instanceof AddressListFragment);
		Fragment list = ItemScreen.panel(main);
		ListView rows = (ListView) list.getView().findViewById(R.id.listview_address);
		// The seed gives this user two addresses.
		await(() -> rows.getChildCount() == 2);

		ItemScreen.tap(list, "新增");
		View form = form(main);
		((EditText) form.findViewById(R.id.name)).setText("小鹿");
		((EditText) form.findViewById(R.id.detail_address)).setText("张江路1号");
		form.findViewById(R.id.textview_address_area).performClick();
		// The wait is on sure_button, not only on a dialog, so the area dialog's layout is in
		// place before its spinners are used.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sure_button) != null);
		Dialog areas = ShadowDialog.getLatestDialog();
		// the province's cities come, its first city is taken and then that city's districts come
		pick(areas, R.id.province_spinnner, 1);
		settled(areas, "上海市");
		pick(areas, R.id.country_spinnner, 1);
		areas.findViewById(R.id.sure_button).performClick();
		// The area text joins province, city and district with spaces.
		assertEquals("上海 上海市 浦东新区", text(form, R.id.textview_address_area));
		// no phone: the server refuses, the form stays
		ItemScreen.tap(ItemScreen.panel(main), "保存");
		await(() -> "请填写正确的手机号".equals(LoginScreen.toast()));
		((EditText) form.findViewById(R.id.phone)).setText("13800000002");
		ItemScreen.tap(ItemScreen.panel(main), "保存");
		// The list panel that comes back is the same instance as before, now with a third row at
		// index 2.
		await(() -> ItemScreen.panel(main) == list && rows.getChildCount() == 3);
		// Index 1 is used because the refused save was also recorded as addr_add. did carries the
		// picked district's id.
		assertEquals("310115", server.state().calls("order/addr_add").get(1).param("did"));
		assertEquals("上海 上海市 浦东新区 张江路1号", text(rows.getChildAt(2), R.id.textview_address_Area));

		rows.getChildAt(2).findViewById(R.id.textview_address_edit).performClick();
		View edit = form(main);
		// The edit form fills its fields from the saved address, so the wait on the phone field
		// shows that loading has finished.
		await(() -> "13800000002".equals(text(edit, R.id.phone)));
		((EditText) edit.findViewById(R.id.detail_address)).setText("张江路2号");
		ItemScreen.tap(ItemScreen.panel(main), "保存");
		await(() -> ItemScreen.panel(main) == list && text(rows.getChildAt(2), R.id.textview_address_Area).endsWith("张江路2号"));
		// The third addr_add call is the edit, marked by type.
		assertEquals("edit", server.state().calls("order/addr_add").get(2).param("type"));

		rows.getChildAt(2).findViewById(R.id.layout_select_default).performClick();
		// Making an address the default moves it to row 0 and labels it with the default string.
		await(() -> text(rows.getChildAt(0), R.id.textview_address_Area).endsWith("张江路2号"));
		assertEquals(main.getString(R.string.my_address_textview_defaultaddress), text(rows.getChildAt(0), R.id.textview_select_text));

		rows.getChildAt(0).findViewById(R.id.textview_address_delete).performClick();
		OrderScreen.confirm(main.getString(R.string.my_address_dialog_sure));
		await(() -> rows.getChildCount() == 2 && text(rows.getChildAt(0), R.id.textview_address_Area).endsWith("中关村大街27号"));
		// The deleted address is the one made default, so the list falls back to the remaining
		// seeded address at row 0.
		assertTrue(server.state().calls("order/addr_delete").get(0).param("addr_id").equals(server.state().calls("order/addr_default").get(0).param("addr_id")));
	}

	/** The address form on top, once shown. */
	private static View form(MainActivity main) throws InterruptedException {
		await(() -> ItemScreen.panel(main) instanceof AddressAddFragment && ItemScreen.panel(main).getView() != null);
		// settle lets the form lay out before its fields are read or set.
		settle();
		return ItemScreen.panel(main).getView();
	}

	/** Waits until the area dialog has taken this city, the province's first, and shows its districts. */
	private static void settled(Dialog areas, String city) throws InterruptedException {
		Spinner cities = (Spinner) areas.findViewById(R.id.city_spinnner);
		Spinner districts = (Spinner) areas.findViewById(R.id.country_spinnner);
		await(() -> {
			// Idling inside the poll lets each spinner's selection listener run between checks.
			// The seeded city has two districts.
			settle();
			return city.equals(cities.getSelectedItem()) && districts.getCount() == 2;
		});
	}

	/** Picks the item at position in the dialog's spinner, as a tap in its drop-down does. */
	private static void pick(Dialog dialog, int spinner, int position) {
		((Spinner) dialog.findViewById(spinner)).setSelection(position);
		// setSelection fires the spinner's listener only when the looper runs, so settle follows
		// it.
		settle();
	}
}
