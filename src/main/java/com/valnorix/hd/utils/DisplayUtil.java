/*
 * Converts between dip, sp and pixels by scaling with the display density and rounding, measures
 * text height, scales heights to keep an aspect ratio, and replaces a view's background without
 * changing its padding.
 */
package com.valnorix.hd.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

/**
 * Unit conversions and background changes that keep a view's padding.
 */
public class DisplayUtil {

	public static int dip2px(float dipValue, float density) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * density + 0.5f);
	}

	public static int px2dip(float pxValue, float density) {
		// 100 px at density 3 gives 33.33 + 0.5, which truncates to 33 dip.
		return (int) (pxValue / density + 0.5f);
	}

	public static int sp2px(float spValue, float scaledDensity) {
		return (int) (spValue * scaledDensity + 0.5f);
	}

	public static int dipToPixels(Context context, float dipValue) {
		return dip2px(dipValue, context.getResources().getDisplayMetrics().density);
	}

	public static int spToPixels(Context context, float spValue) {
		return sp2px(spValue, context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** The line height of text drawn at textSize pixels. */
	public static float getFontHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so the difference is the full height from the top to the bottom of
		// the glyphs, with no line spacing added.
		return fm.descent - fm.ascent;
	}

	/** The height that keeps the image's aspect ratio at the given width. */
	public static int getReSizeHeight(int width, int imageWidth, int imageHeight) {
		// Multiplying before dividing keeps precision: width 300 with a 600×400 image gives 300 *
		// 400 / 600 = 200. imageWidth must not be 0, and width * imageHeight must fit in an int.
		return width * imageHeight / imageWidth;
	}

	public static void setBackgroundKeepPadding(View view, int resId) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		// A drawable background can replace the view's padding with its own, as a nine-patch does,
		// so the padding saved above is put back.
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}

	public static void setBackgroundColorKeepPadding(View view, int color) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		// The padding is saved and restored here too, so after either call it is exactly what it
		// was before.
		view.setBackgroundColor(color);
		view.setPadding(left, top, right, bottom);
	}
}
