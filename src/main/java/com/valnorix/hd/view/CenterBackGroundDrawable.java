/*
 * Wraps one drawable and recomputes its bounds on each draw from this drawable's bounds, passing
 * alpha and the colour filter through.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable resource at its own size in the middle of the bounds, e.g. a placeholder behind
 * a picture that is still loading.
 */
public class CenterBackGroundDrawable extends Drawable {
	private final Drawable mDrawable;

	public CenterBackGroundDrawable(Context context, int resId) {
		mDrawable = context.getResources().getDrawable(resId);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int width = mDrawable.getIntrinsicWidth();
		int height = mDrawable.getIntrinsicHeight();
		// A drawable without a size of its own (a colour) fills the bounds.
		if (width < 0 || height < 0) {
			mDrawable.setBounds(bounds);
		} else {
			// For example, bounds 200 pixels wide and a 50-pixel drawable give left 75. A drawable
			// larger than the bounds spills past them on both sides.
			int left = bounds.centerX() - width / 2;
			int top = bounds.centerY() - height / 2;
			mDrawable.setBounds(left, top, left + width, top + height);
		}
		mDrawable.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		mDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mDrawable.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the wrapped drawable is.
		return PixelFormat.TRANSLUCENT;
	}
}
