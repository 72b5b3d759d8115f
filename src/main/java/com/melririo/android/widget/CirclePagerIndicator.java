/*
 * Draws a row of outlined circles plus one filled circle whose position follows a ViewPager's
 * horizontal scroll. setViewPager stores the pager and its width. onScrolled folds the scroll
 * offset into the range of circleCount pager widths and redraws. onDraw divides that offset by the
 * pager width to place the filled circle on the matching circle, wrapping to the opposite end when
 * it falls outside the first or last circle. Until a pager with an adapter is attached, three
 * circles are drawn and measured.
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

import com.valnorix.hd.R;
import com.valnorix.hd.utils.DisplayUtil;

public class CirclePagerIndicator extends View implements PagerIndicator {
	/**
	 * Placeholder only: the constructor replaces it with 20dip, which sets the circle spacing and
	 * radii.
	 */
	private int width = 15;
	private int rectHeight = 1;
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentScroll = 0;
	private int flowWidth = 0;
	private int oneDip = 0;
	private int circleCount = 1;
	private int r = 0;

	public CirclePagerIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final TypedArray ard = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);
		// Attribute index 0 is the fill colour and index 1 the outline colour; both default to
		// opaque white.
		final int defaultFillColor = ard.getColor(0, 0xFFFFFFFF);
		final int defaultRectColor = ard.getColor(1, 0xFFFFFFFF);

		width = DisplayUtil.dip2px(20, getResources().getDisplayMetrics().density);
		rectHeight = DisplayUtil.dip2px(1, getResources().getDisplayMetrics().density);
		oneDip = DisplayUtil.dip2px(1, context.getResources().getDisplayMetrics().density);

		// Outline radius. At density 1, width is 20 and oneDip is 1, so r is 3, while the filled
		// circle uses width / 5 = 4 and looks slightly larger.
		r = width / 5 - oneDip;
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

	public void setCircleCount(final int count) {
		circleCount = count;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		int heightOffset = 0;
		// Three circles are shown until a pager with an adapter is attached.
		int count = 3;

		if (viewFlow != null && viewFlow.getAdapter() != null) {
			count = circleCount;
		}

		int start = 0;
		int end = 0;
		for (int iLoop = 0; iLoop < count; iLoop++) {
			// start is the padding-left x of the first circle and end is (count - 1) * width +
			// padding; with a count of 1, end stays 0.
			if( iLoop == 0)
				start = iLoop * width + getPaddingLeft();
			else if( iLoop == count - 1)
				end = iLoop * width + getPaddingLeft();
			
			// Centres are width - 3dip apart (17px at density 1), with the centre y on the top
			// padding.
			canvas.drawCircle(iLoop * (width-oneDip*3)
					+ getPaddingLeft(), heightOffset + getPaddingTop(), r, mPaintStroke);
		}

		int cx = 0;
		// One full pager width of scroll moves the dot one circle spacing: flowWidth 1080, spacing
		// 17 and currentScroll 2160 give cx 34, the third circle. The check skips division while
		// the pager width is still 0.
		if (flowWidth != 0)
			cx = currentScroll * (width-oneDip*3) / flowWidth;
		
		// wrap the filled circle around when it scrolls past either end
		if( cx + getPaddingLeft() < start )	
			cx = end;
		else if( cx + getPaddingLeft() > end )
			cx = start;
		else
			cx += getPaddingLeft();

		canvas.drawCircle(cx, getPaddingTop() + heightOffset, width / 5, mPaintFill);

	}

	@Override
	public void onSwitched(View view, int position) {
	}

	private ViewPager viewFlow;
	
	@Override
	public void setViewPager(final ViewPager view) {
		viewFlow = view;	
		// The width can still be 0 if the pager is not laid out yet; onScrolled reads it again.
		flowWidth = viewFlow.getWidth();
		invalidate();
	}

	@Override
	public void onScrolled(final int h, final int v,final int oldh, final int oldv) {
		
		// Adding circleCount * 80 pager widths before the modulo keeps a negative h non-negative.
		// With 3 circles, width 1080 and h -100, (259200 - 100) % 3240 = 3140. The method needs
		// setViewPager first, and a zero pager width divides by zero.
		currentScroll = (circleCount * 16 * 5 * viewFlow.getWidth() + h) % (viewFlow.getWidth() * circleCount);
		flowWidth = viewFlow.getWidth();
		
		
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
			if (viewFlow != null && viewFlow.getAdapter() != null) {
				count = circleCount;
			}

			// Width is count - 1 spacings, plus a diameter and the left padding, minus r/2. With 3
			// circles, spacing 17 and r 3: 34 + 6 - 1 = 39 plus padding.
			if (count > 1)
				result = (count - 1) * (width-oneDip*3) + r*2
						+ getPaddingLeft() - r/2;
			else
				result = getPaddingLeft() + width- oneDip*3;
			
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

	/**
	 * Sets the paint style as well as the colour, so passing FILL makes the outline circles solid.
	 */
	public void setStrokeColor(final int strokeColor, final Style stroke) {
		mPaintStroke.setColor(strokeColor);
		mPaintStroke.setStyle(stroke);
		invalidate();
	}
}
