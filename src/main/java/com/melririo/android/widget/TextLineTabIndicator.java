/*
 * Draws a 3dip filled bar at the top of the view under one of several equal-width tabs, and can
 * also draw a rule along the bottom edge. The bar slides as the ViewPager scrolls. Callers set the
 * tab count, then call defaultSelected for the bar's resting left edge, then may call
 * setIndicatorWidthByTextView to match the bar to a tab's text. onScrolled turns the pager offset
 * into a pixel shift, and onDraw adds that shift to the resting edge. AppConstants.screenWidth is
 * taken as the full row width.
 */
package com.melririo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.utils.DisplayUtil;

public class TextLineTabIndicator extends View implements PagerIndicator {
	/**
	 * 15px until setIndicatorWidthByTextView sets it to the measured text width.
	 */
	private int mIndicatorWidth = 15;
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentScroll = 0;
	private int oneDip = 0;
	private int mIndicatorCount = 1;
	private int r = 0;
	private int defaultLeft = 0;
	private boolean drawLine = false;
	private ViewPager mViewPager;
	private int current_width = 0;
	private int next_width = 1;

	public TextLineTabIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final TypedArray ard = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);
		final int defaultFillColor = ard.getColor(0, 0xFFFE8E99);

		final int defaultRectColor = ard.getColor(1, 0x33000000);

		// Attribute index 3 turns on the bottom rule line; it defaults to off.
		drawLine = ard.getBoolean(3, false);

		oneDip = DisplayUtil.dip2px(1,
				context.getResources().getDisplayMetrics().density);

		// Used only in measureWidth and taken from the default 15px width, e.g. 15 / 5 - 1 = 2 at
		// density 1.
		r = mIndicatorWidth / 5 - oneDip;
		initColors(defaultFillColor, defaultRectColor);

	}

	private void initColors(final int defaultFillColor,
			final int defaultRectColor) {
		mPaintStroke.setStyle(Style.STROKE);
		mPaintStroke.setStrokeWidth(oneDip * 1);
		mPaintStroke.setColor(defaultRectColor);

		mPaintFill.setStyle(Style.FILL);
		mPaintFill.setColor(defaultFillColor);
	}

	public void setmIndicatorCount(final int count) {
		mIndicatorCount = count;
	}

	public void defaultSelected(final int selected) {
		// Centres the bar in the selected tab using the current bar width. With screenWidth 1080,
		// 3 tabs, width 100 and selected 1: (360 - 100) / 2 + 360 = 490. A tab count of 0 divides
		// by zero.
		defaultLeft = (AppConstants.screenWidth / mIndicatorCount - mIndicatorWidth)
				/ 2
				+ AppConstants.screenWidth
				/ mIndicatorCount
				* selected;
	}

	public void setIndicatorWidthByTextView(TextView textView){
		Paint paint = new Paint();
		paint.setTextSize(textView.getTextSize());
		String text = textView.getText().toString();
		// Only the text size is copied to the paint, so the width reflects that size with the
		// default typeface. Each call adds the view's left padding to defaultLeft again.
		mIndicatorWidth = (int)paint.measureText(text);
		defaultLeft += textView.getPaddingLeft();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// The bar runs from y 0 to 3dip, starting at the resting edge shifted by the scroll.
		canvas.drawRect(currentScroll + defaultLeft, 0, currentScroll + defaultLeft
				+ mIndicatorWidth, oneDip * 3, mPaintFill);
		
		if (drawLine)
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(),
					mPaintStroke);
	}
	
	@Override
	public void setViewPager(final ViewPager viewPager) {
		mViewPager = viewPager;
		invalidate();
	}
	
	@Override
	public void onScrolled(final int l, final int t, final int oldl,
			final int oldt) { 
		// The scroll is divided among tabs and scaled to this view's share of the screen. With l
		// 1080, 3 tabs and view and screen widths both 1080, the result is 360, one tab width.
		currentScroll = (int)(l * 1.0 / mIndicatorCount * this.getWidth() / AppConstants.screenWidth);
		invalidate();
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int width = measureWidth(widthMeasureSpec);
		final int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(final int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int count = 3;
			if (mViewPager != null && mViewPager.getAdapter() != null) {
				count = mIndicatorCount;
			}

			// Same width formula as the circle indicator, with the bar width used as the spacing.
			if (count > 1)
				result = (count - 1) * (mIndicatorWidth - oneDip * 3) + r * 2
						+ getPaddingLeft() - r / 2;
			else
				result = getPaddingLeft() + mIndicatorWidth - oneDip * 3;

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(final int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Content height is a fixed 5px plus vertical padding.
			result = getPaddingTop() + 5 + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public void setFillColor(final int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(final int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
	}
}
