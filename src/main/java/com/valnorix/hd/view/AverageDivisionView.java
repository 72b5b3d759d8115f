/*
 * Lays children side by side in equal cells. Measure fixes each child's width to an equal share
 * and leaves its height free. Layout places them left to right at that same share, top-aligned
 * under the padding.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of equal-width cells: the width is split evenly among the children, each keeping its own
 * height; the row is as tall as its tallest child.
 */
public class AverageDivisionView extends ViewGroup {

	public AverageDivisionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit the row falls back to its minimum width, so the children get little
		// or no room.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int maxHeight = 0;
		if (count > 0) {
			// Integer division leaves the remainder unused at the right: 100 pixels over 3
			// children gives 33 each and 1 spare.
			int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / count);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
			// Children's own height specs and margins are not consulted.
			int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, childHeightSpec);
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}
		// With no children the row is just its vertical padding tall.
		setMeasuredDimension(width, resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// This uses the final width, which normally equals the measured one, so the cells match
		// what measure gave the children.
		int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + i * cellWidth;
			child.layout(left, getPaddingTop(), left + cellWidth, getPaddingTop() + child.getMeasuredHeight());
		}
	}
}
