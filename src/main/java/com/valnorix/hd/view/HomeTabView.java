/*
 * Draws a strip of equal-width tab labels and a coloured line that slides beneath them. A caller
 * rebuilds the tabs from a list, then forwards the pager's three callbacks. Scrolling moves the
 * line between tabs, selection recolours the labels and re-anchors the line, and returning to idle
 * snaps the line back under the chosen tab. Clicks go to one listener with the tab's index, or
 * with the sort arrow when that arrow sits in the clicked tab.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;

import java.util.List;

/**
 * A row of equal-width tabs with a line under the selected one, kept in step with a pager through
 * onPageScrolled/onPageSelected/onPageScrollStateChanged.
 */
public class HomeTabView extends LinearLayout implements View.OnClickListener {

	/**
	 * A page that names its own tab.
	 */
	public interface TabIndicator {
		String getName();
	}

	public interface OnIndicatorClick {
		void onIndicatorClick(int index, View view);
	}

	private static final int DEFAULT_COLOR = 0xff666666;
	private static final int SELECT_COLOR = 0xffff5f8a;

	private final Paint mLinePaint = new Paint();
	private final int mLineHeight;
	private OnIndicatorClick mOnIndicatorClick;
	private View mCustomView;
	private int mCurrent;
	private int mScrollPosition;
	private float mScrollOffset;

	public HomeTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		// The line is 2 dp thick; at density 3 that is 6 px.
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
		mLinePaint.setColor(SELECT_COLOR);
	}

	/**
	 * Builds one tab per item and selects tab current. Items are Strings or TabIndicators.
	 */
	public void notifyPageCountChanged(int current, List<?> items) {
		removeAllViews();
		// Forgets the arrow, since its parent tab was just removed; the next getCustomView builds
		// a new one.
		mCustomView = null;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			LinearLayout tab = new LinearLayout(getContext());
			tab.setGravity(Gravity.CENTER);
			// The tag is the tab's index, read back by onClick.
			tab.setTag(i);
			tab.setOnClickListener(this);
			TextView label = new TextView(getContext());
			label.setText(item instanceof TabIndicator ? ((TabIndicator) item).getName() : String.valueOf(item));
			tab.addView(label);
			// Zero width with weight 1 shares the row evenly among the tabs.
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// With an empty list there are no tabs, so this returns at once and dispatchDraw draws no
		// line.
		changeCurrentTab(current);
	}

	public void setOnIndicatorClick(OnIndicatorClick onIndicatorClick) {
		mOnIndicatorClick = onIndicatorClick;
	}

	/**
	 * Selects a tab; an index past the last tab selects the last one.
	 */
	public void changeCurrentTab(int index) {
		if (getChildCount() == 0) {
			return;
		}
		// Clamped at both ends: with three tabs, 5 selects tab 2 and -1 selects tab 0.
		mCurrent = Math.max(0, Math.min(index, getChildCount() - 1));
		mScrollPosition = mCurrent;
		mScrollOffset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// Each tab's first child is its label; the arrow, when present, is added after it.
			TextView label = (TextView) ((ViewGroup) getChildAt(i)).getChildAt(0);
			label.setTextColor(i == mCurrent ? SELECT_COLOR : DEFAULT_COLOR);
		}
		invalidate();
	}

	public void onPageSelected(int position) {
		changeCurrentTab(position);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mScrollPosition = position;
		mScrollOffset = positionOffset;
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
		// Once the pager rests, the line goes back under the selected tab.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mScrollPosition = mCurrent;
			mScrollOffset = 0;
			invalidate();
		}
	}

	/**
	 * The sort arrow shown beside the last tab's label (id icon_sort_by_what). A click on that tab
	 * reports this view instead of the tab.
	 */
	public View getCustomView() {
		if (mCustomView == null && getChildCount() > 0) {
			mCustomView = new View(getContext());
			mCustomView.setId(R.id.icon_sort_by_what);
			mCustomView.setBackgroundResource(R.drawable.ico_sort_default);
			int size = (int) (12 * getResources().getDisplayMetrics().density);
			((ViewGroup) getChildAt(getChildCount() - 1)).addView(mCustomView, new LayoutParams(size, size));
		}
		return mCustomView;
	}

	@Override
	public void onClick(View v) {
		if (mOnIndicatorClick == null) {
			return;
		}
		int index = (Integer) v.getTag();
		// Only the tab holding the arrow, the last one, reports the arrow.
		boolean hasCustomView = mCustomView != null && mCustomView.getParent() == v;
		mOnIndicatorClick.onIndicatorClick(index, hasCustomView ? mCustomView : v);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mScrollPosition < 0 || mScrollPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(mScrollPosition);
		// The offset moves the line across by that share of the tab's width: at position 1, offset
		// 0.5, with 100 px tabs and the second starting at 100, the line runs from 150 to 250.
		float left = tab.getLeft() + mScrollOffset * tab.getWidth();
		canvas.drawRect(left, getHeight() - mLineHeight, left + tab.getWidth(), getHeight(), mLinePaint);
	}
}
