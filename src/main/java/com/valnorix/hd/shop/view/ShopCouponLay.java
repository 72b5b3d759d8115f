/*
 * Places its children in one row with a fixed gap between them, and gives each child a quarter of
 * the available width so that four fit per row. onMeasure measures up to four children at that
 * width, then measures them again at the tallest height so they line up. onLayout then places
 * every child left to right, starting from the top-left padding.
 */
package com.valnorix.hd.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.utils.DisplayUtil;

import java.util.Arrays;

public class ShopCouponLay extends ViewGroup{
	
	/**
	 * Gap in pixels between neighbouring children, 10dp by default; setPadding(int) below replaces
	 * only this gap, not the view's own padding.
	 */
	private int padding = DisplayUtil.dipToPixels(getContext(), 10);
	
	public ShopCouponLay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ShopCouponLay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ShopCouponLay(Context context) {
		super(context);
	}
	
	public void setPadding(int padding){
		this.padding = padding;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int start_x = getPaddingLeft();
		int start_y = getPaddingTop();
		
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			
			v.layout(start_x, start_y, v.getMeasuredWidth() + start_x, v.getMeasuredHeight() + start_y);
			start_x += (v.getMeasuredWidth() + padding);
		}
	}

	/**
	 * Tallest child height seen so far; it is kept across measure passes and becomes the row
	 * height.
	 */
	private int max;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int n = getChildCount();
		int[] arr = new int[n];
		if(n != 0){
			n = Math.min(4, n);
			// 每行固定 4 列
			int item_w = (width - getPaddingLeft() - getPaddingRight() - (n - 1) * padding) / 4;
			for (int i = 0; i < n; i++) {
				View v = getChildAt(i);
				// First pass: each child picks its own height at the fixed width.
				v.measure(MeasureSpec.makeMeasureSpec(item_w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
				arr[i] = v.getMeasuredHeight();
				if (arr[i] > 0) max = arr[i];
			}
			
			// After sorting, the last slot of the array holds the largest measured height; extra
			// zero slots sort to the front.
			Arrays.sort(arr);
			
			int temp = arr[arr.length - 1];
			if (temp > max) max = temp;
			
			for (int i = 0; i < n; i++) {
				View v = getChildAt(i);
				v.measure(MeasureSpec.makeMeasureSpec(item_w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY));
			}
		}
		
		// With no children, max keeps its earlier value (0 on a new view), so the height is only
		// the vertical padding.
		int height = max + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}
}
