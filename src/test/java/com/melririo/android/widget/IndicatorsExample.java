/*
 * Lays out a vertical screen in a Robolectric activity: a row of three equal tabs, the line
 * indicator, a pager taking the remaining height and the circle indicator centred beneath it.
 * Binding waits until the screen has been laid out. The pager's scroll listener then turns page
 * and pixel offset into one absolute x, which both indicators receive. The slide to page two is
 * played frame by frame into one bitmap, which holds only the last frame when it is saved.
 */
package com.melririo.android.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's indicators example: a TextLineTabIndicator under three tab labels and a
 * CirclePagerIndicator under a ViewPager of three pages, both given their colours by the
 * CircleFlowIndicator attributes and following the pager's scroll; the pager is flipped to its
 * second page and the screen saved to target/indicators.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorsExample {

	/**
	 * The length of this array sets the adapter's page count and both indicators' counts, and each
	 * entry is shown both as a tab label and on its page.
	 */
	private static final String[] PAGES = { "推荐", "新品", "热卖" };
	/**
	 * One page background per entry of PAGES, indexed by page position, so it must be at least as
	 * long as PAGES.
	 */
	private static final int[] COLORS = { 0xFFFFE0E6, 0xFFE0F0FF, 0xFFFFF3D0 };

	@Test
	public void indicators() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both indicators are built from this one attribute set, so they share the fill and stroke
		// colours and the drawLine flag.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fillColor, "#ff5577")
				.addAttribute(R.attr.strokeColor, "#999999")
				.addAttribute(R.attr.drawLine, "true")
				.build();
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setBackgroundColor(0xFFFFFFFF);

		LinearLayout tabs = new LinearLayout(activity);
		for (String name : PAGES) {
			TextView tab = new TextView(activity);
			tab.setText(name);
			tab.setTextSize(20);
			tab.setGravity(Gravity.CENTER);
			// Width 0 with weight 1 splits the row into three equal tabs, each 60 px high.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, 60, 1));
		}
		screen.addView(tabs);
		final TextLineTabIndicator line = new TextLineTabIndicator(activity, attrs);
		screen.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));

		final ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new Pages());
		// Height 0 with weight 1 gives the pager all the height left after the tabs, the line and
		// the circles.
		screen.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		final CirclePagerIndicator circles = new CirclePagerIndicator(activity, attrs);
		circles.setPadding(20, 20, 20, 20);
		LinearLayout.LayoutParams under = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		under.gravity = Gravity.CENTER_HORIZONTAL;
		screen.addView(circles, under);
		activity.setContentView(screen);
		// Runs the pending layout so the pager has a width before the listener below reads
		// getWidth.
		shadowOf(Looper.getMainLooper()).idle();

		// bound as a screen with these widgets binds them: counts, the pager, and its scroll
		circles.setCircleCount(PAGES.length);
		circles.setViewPager(pager);
		line.setmIndicatorCount(PAGES.length);
		line.setIndicatorWidthByTextView((TextView) tabs.getChildAt(0));
		line.defaultSelected(0);
		line.setViewPager(pager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// For example, with a 480 px wide pager, page 0 scrolled by 240 px gives x = 240,
				// and page 1 at rest gives 480.
				int x = position * pager.getWidth() + offsetPixels;
				circles.onScrolled(x, 0, 0, 0);
				line.onScrolled(x, 0, 0, 0);
			}
		});

		// flipped as a swipe flips it: the pager slides there while the host draws its frames
		pager.setCurrentItem(1);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Sixty 16 ms steps let about one second of looper time pass; each step is drawn over the
		// same bitmap, so only the last frame remains.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(bitmap));
		}
		// Printed so a run shows whether the slide reached the second page and where it stopped.
		System.out.println("Pager on page " + (pager.getCurrentItem() + 1) + " of " + PAGES.length + ", scrolled to " + pager.getScrollX());

		File file = new File("target", "indicators.png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Each page is a centred TextView that is added to the pager and also serves as its key. That
	 * is why isViewFromObject compares by identity and destroyItem removes that same view.
	 */
	private static final class Pages extends PagerAdapter {
		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(container.getContext());
			page.setText("第" + (position + 1) + "页：" + PAGES[position]);
			page.setTextSize(40);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(COLORS[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object page) {
			container.removeView((View) page);
		}

		@Override
		public boolean isViewFromObject(View view, Object page) {
			return view == page;
		}
	}
}
