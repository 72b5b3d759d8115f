package com.valnorix.hd.danbao.fragment;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.danbao.ItemScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DanBaoFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();

	@Test
	public void aGoodsTileOpensTheItemPageWithItsTitlePriceAndCountdown() throws Exception {
		MainActivity main = ItemScreen.openHome(server);

		DanBaoFragment item = ItemScreen.openItem(main, 0, "碎花雪纺连衣裙");

		View page = item.getView();
		assertEquals("3001", server.state().calls("share/main").get(0).param("twitter_id"));
		assertEquals("¥129.00", ((TextView) page.findViewById(R.id.price)).getText().toString());
		TextView countDown = (TextView) page.findViewById(R.id.count_down);
		assertTrue(countDown.isShown());
		assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("01天23时59分\\d\\d秒"));
		await(() -> ItemScreen.shows(item, "小鹿衣橱") && ItemScreen.shows(item, "D101C".isEmpty() ? "" : "直减5"));
		System.out.println("CALLS " + server.state().calls());
	}
}
