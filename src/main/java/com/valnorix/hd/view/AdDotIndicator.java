/*
 * Draws a row of page dots sized from a fixed radius and redraws on the pager callbacks.
 * notifyPageCountChanged must come first, because with no page count the view is zero-wide and
 * draws nothing.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The AdIndicator of banner_layout: one dot per banner under HomeBannerAdView's pager, the dot of
 * the current banner filled white.
 */
public class AdDotIndicator extends View implements AdIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mRadius;
	private int mPageCount;
	private int mPosition;

	public AdDotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3dp rounded to pixels, so density 2 gives 6.
		mRadius = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void notifyPageCountChanged(int newPageCount, int pageIndex) {
		mPageCount = newPageCount;
		mPosition = pageIndex;
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The looping pager hands out positions past the page count.
		mPosition = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public int getVisiblity() {
		return getVisibility();
	}

	@Override
	public void setVisiblity(int visiblity) {
		setVisibility(visiblity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: each dot gets a cell 4 radii wide, so 5 pages at radius 6
		// give 120 by 12 pixels.
		setMeasuredDimension(mPageCount * mRadius * 4, mRadius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mPageCount; i++) {
			// Wrapping the position by the count maps looping pager positions onto dots, so
			// position 7 of 5 lights dot 2. The other dots are half-transparent white.
			mPaint.setColor(i == mPosition % mPageCount ? 0xffffffff : 0x80ffffff);
			// Each dot is centred in its cell, so i=1 at radius 6 gives x 36.
			canvas.drawCircle(mRadius * (4 * i + 2), mRadius, mRadius, mPaint);
		}
	}
}
