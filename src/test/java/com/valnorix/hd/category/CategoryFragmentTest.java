/*
 * Checks the category tab against the stub server: the strip of root categories, the recommended
 * words grouped five to a row, the tree of another root, and the search results a word opens. It
 * also covers paging the results and reloading after a failed root list. openCategoryTab builds
 * MainActivity into the shared main field and waits for the word list. tapWord, wall and texts
 * then read the views the tests assert on, and texts skips hidden views so that empty labels drop
 * out.
 */
package com.valnorix.hd.category;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.TestServer;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.category.fragment.SearchResultFragment;
import com.valnorix.hd.danbao.ItemScreen;
import com.valnorix.hd.register.LoginScreen;
import com.valnorix.hd.view.HorizontalListView;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

	@Rule
	public final TestServer.Rule server = new TestServer.Rule();
	/**
	 * Set by openCategoryTab or by the failure test before any view lookup. Every test assigns it
	 * first.
	 */
	private MainActivity main;

	@Test
	public void theCategoryTabShowsTheRootsAndTheRecommendedWordsInRowsOfFive() throws Exception {
		openCategoryTab();

		HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.root_gridview);
		// Only shown TextViews count, so the strip reads as exactly the three root names.
		assertEquals(Arrays.asList("推荐", "女装", "女鞋"), texts(strip));
		ListView rows = (ListView) main.findViewById(R.id.listview);
		// a spacing header, then 5 + 2 words
		assertEquals(Arrays.asList("连衣裙", "DRESS", "复古", "VINTAGE", "小白鞋", "SNEAKERS", "针织", "KNIT", "衬衫", "SHIRT"),
				texts(rows.getChildAt(1)));
		// Row 0 of the list is the spacing header. Row 1 holds five words as Chinese and English
		// pairs, which makes ten texts. Row 2 holds the remaining two words, which makes four
		// texts.
		assertEquals(Arrays.asList("羽绒服", "DOWN", "长裙", "MAXI"), texts(rows.getChildAt(2)));
		// The recommended words are asked for once, even though the list is laid out several
		// times.
		assertEquals(1, server.state().calls("navigation/top_word").size());
	}

	@Test
	public void anotherRootShowsItsTree() throws Exception {
		openCategoryTab();
		HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.root_gridview);

		// Position 2 is the third root, 女鞋. Its tree replaces the recommended words.
		strip.performItemClick(strip.getChildAt(2), 2, 2);

		ListView rows = (ListView) main.findViewById(R.id.listview);
		// The list may still show the old rows for a moment, so the test waits until row 1 holds a
		// word from the new tree.
		await(() -> rows.getChildCount() == 2 && texts(rows.getChildAt(1)).contains("小白鞋"));
		// a row in which a word has no English name shows none
		assertEquals(Arrays.asList("小白鞋", "玛丽珍鞋", "单鞋"), texts(rows.getChildAt(1)));
		assertEquals("12", server.state().calls("navigation/tree").get(0).param("nid"));
		// The tapped root is marked by the main_pink text colour.
		assertEquals(main.getResources().getColor(R.color.main_pink), ((TextView) strip.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void aWordOpensTheGoodsWhoseTitleHoldsIt() throws Exception {
		openCategoryTab();

		PhotoWallView wall = wall(tapWord("复古"));

		await(() -> wall.getCount() == 2);
		// DataCenter.searchGoodsList holds the result goods in the order the wall shows them, so
		// index 0 here is tile 0 below.
		assertEquals(Arrays.asList("复古格纹长裙", "复古玛丽珍鞋"), ItemScreen.titles(DataCenter.searchGoodsList));
		assertEquals("复古", server.state().calls("search/twitter").get(0).param("keyword"));

		// a tile opens the item page of its goods in the results
		Fragment item = ItemScreen.openItem(main, wall.getScrollView(), 0, "复古格纹长裙");
		// The results panel is BackStack_0, so the item page opened from it is BackStack_1.
		assertSame(item, main.getFragmentManager().findFragmentByTag("BackStack_1"));
		assertEquals(30013, item.getArguments().getInt("mode"));
		// The index argument points into DataCenter.searchGoodsList, which is why the share
		// request below carries that goods' twitter_id.
		assertEquals(0, item.getArguments().getInt("index"));
		assertEquals(DataCenter.searchGoodsList.get(0).twitter_id, server.state().calls("share/main").get(0).param("twitter_id"));
	}

	@Test
	public void aWordNoGoodsHoldShowsTheEmptyWall() throws Exception {
		openCategoryTab();

		SearchResultFragment results = tapWord("羽绒服");

		// Waiting until the loading text hides shows that the empty reply has been handled, not
		// that it is still on its way.
		await(() -> !LoginScreen.find(results.getView(), main.getString(R.string.app_loading)).isShown());
		assertEquals(0, wall(results).getCount());
		assertTrue(wall(results).isShown());
		// No reload view appears, so an empty result is not handled as a failed one.
		assertNull(results.getView().findViewById(R.id.reload_view));
	}

	@Test
	public void theNextPageOfResultsLoadsAtTheBottom() throws Exception {
		// The 30 added goods plus the seed's one title holding 连衣裙 make 31 matches. The first page
		// of 30 fills the wall, and the page fetched at the bottom uses offset 30 with limit 30,
		// which brings the one that is left, for 31 in all.
		for (int i = 0; i < 30; i++) {
			server.state().addGoods("101", "1", "法式连衣裙" + i, "109.00");
		}
		openCategoryTab();
		PhotoWallView wall = wall(tapWord("连衣裙"));
		await(() -> wall.getCount() == 30);

		ItemScreen.scrollToBottom(wall.getScrollView());

		await(() -> wall.getCount() == 31);
		assertEquals("30", server.state().calls("search/twitter").get(1).param("offset"));
		assertEquals("30", server.state().calls("search/twitter").get(1).param("limit"));
	}

	@Test
	public void aFailedRootListShowsTheReloadViewWhichLoadsItAgain() throws Exception {
		// The root list fails with HTTP 500 until clearFailure. The tab's child at index 1 is the
		// category tab.
		server.state().failPath("navigation/root", 500, -1, "server_error");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(1).performClick();
		// The reload view only exists once the failure has been handled, so the test checks it is
		// there before checking it is shown.
		await(() -> main.findViewById(R.id.reload_view) != null && main.findViewById(R.id.reload_view).isShown());
		assertFalse(main.findViewById(R.id.root_gridview).isShown());

		server.state().clearFailure("navigation/root");
		// The failure is cleared first, so this click's retry gets the normal root list.
		main.findViewById(R.id.reload_view).performClick();

		await(() -> ((ListView) main.findViewById(R.id.listview)).getChildCount() > 1);
		assertEquals(Arrays.asList("推荐", "女装", "女鞋"), texts(main.findViewById(R.id.root_gridview)));
	}

	private void openCategoryTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(1).performClick();
		// More than one child means at least one word row has been laid out below the spacing
		// header.
		await(() -> main.findViewById(R.id.listview) != null && ((ListView) main.findViewById(R.id.listview)).getChildCount() > 1);
	}

	/** Taps a word of the category tab and returns the search results it opens. */
	private SearchResultFragment tapWord(String word) {
		((View) LoginScreen.find(main.findViewById(R.id.listview), word).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The idle commits the fragment transaction. The results are the first panel, so their tag
		// is BackStack_0.
		return (SearchResultFragment) main.getFragmentManager().findFragmentByTag("BackStack_0");
	}

	private static PhotoWallView wall(SearchResultFragment results) {
		// The goods wall is the scroll view's middle view.
		return (PhotoWallView) ((PhotoScrollView) results.getView().findViewById(R.id.scroll_view)).getMiddleView();
	}

	/** The texts shown under a view, in order. */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		if (root instanceof TextView && root.isShown()) {
			texts.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}
}
