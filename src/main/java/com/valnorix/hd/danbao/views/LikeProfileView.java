/*
 * Places children in one row of equal squares sized for eight columns, with padding pixels between
 * neighbours. onMeasure sizes at most the first eight children and sets the height to one square
 * plus vertical padding. onLayout then places every child from the left padding using its measured
 * size.
 */
package com.valnorix.hd.danbao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LikeProfileView extends ViewGroup {
	
	private int padding;
	

	public LikeProfileView(Context context) {
		super(context);
		
	}

	// constructor for xml
	public LikeProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LikeProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = 0;
		int height = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
			child.layout(left, top, left + width, top + height);
			left += width + padding;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int columnWidth = 0;
		final int max_column = 8;
		if (getChildCount() != 0) {
			int childCount = getChildCount();
			int column = childCount > max_column ? max_column : childCount;
			// Gaps are subtracted only for the children present, but the rest is always split by
			// 8: 800 px with 3 children and a 10 px gap gives (800 - 20) / 8 = 97 px.
			columnWidth = width - getPaddingLeft() - getPaddingRight() - (column - 1) * padding;
			columnWidth /= 8;
			for (int i = 0; i < column; i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
								columnWidth, MeasureSpec.EXACTLY));
			}
		}
		int tmpheight = columnWidth + getPaddingBottom() + getPaddingTop();
		this.setMeasuredDimension(width, tmpheight);
	}
	
	
	/**
	 * Sets the gap between children, not the view padding; both measure and layout read it.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

}
