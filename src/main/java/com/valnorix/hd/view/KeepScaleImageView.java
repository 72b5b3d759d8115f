/*
 * Measures an ImageView with a fixed height-to-width ratio set by setSize, and keeps the normal
 * measuring until both sides of the ratio are positive.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the ratio given by setSize, so a tile keeps the
 * proportions of its picture before the picture has loaded.
 */
public class KeepScaleImageView extends ImageView {
	private int mScaleWidth;
	private int mScaleHeight;

	public KeepScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int width, int height) {
		mScaleWidth = width;
		mScaleHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a usable size the ImageView's own measuring stands.
		if (mScaleWidth <= 0 || mScaleHeight <= 0) {
			return;
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
		// With setSize(300, 200) and a width of 600 the height is 400; the long product avoids int
		// overflow.
		int height = (int) ((long) width * mScaleHeight / mScaleWidth);
		// An exact height from the parent still wins, and an AT_MOST height caps this one.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}
}
