/*
 * Lays out children left to right and wraps to a new line when the next child would pass the right
 * margin, with margin pixels between children and around the edges. onMeasure and onLayout apply
 * the same wrapping rule, so the measured height matches where children are placed.
 */
package com.valnorix.hd.danbao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.utils.DisplayUtil;

public class HotwordView extends ViewGroup {
	private int margin = 7;

	public HotwordView(Context context) {
		super(context);
		init();
	}

	public HotwordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HotwordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	private void init() {
		// margin starts as 7 dp and is converted to pixels here; setMargin stores its argument as
		// given.
		margin = DisplayUtil.dip2px(margin,
				getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int layoutHeight = margin;
		int left = margin;
		if (getChildCount() != 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Measured with 0 specs (UNSPECIFIED), so each child takes its natural size.
				child.measure(0, 0);
				// E.g. width 300 and margin 10 with 100 px children: lefts 10 and 120 fit, but the
				// third would end at 330 > 290 and wraps.
				if (child.getMeasuredWidth() + left > width - margin) {
					left = margin;
					layoutHeight += child.getMeasuredHeight() + this.margin;
				} 
					left += child.getMeasuredWidth() + this.margin;
			}
			layoutHeight += margin + getChildAt(getChildCount() - 1).getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = margin;
		int top = margin;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child.getMeasuredWidth() + left > width - margin) {
				left = margin;
				top += child.getMeasuredHeight() + this.margin;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top
					+ child.getMeasuredHeight());
			left += child.getMeasuredWidth() + this.margin;
		}
	}

}
