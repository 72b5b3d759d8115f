/*
 * Turns a bitmap into a blurred backdrop: prepare shrinks it by SHRINK, and CENTER_CROP with
 * filtering stretches the small copy back over the view.
 */
package com.valnorix.hd.shop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture blurred, as the backdrop of the shop header.
 */
public class GsImage extends ImageView {
	/**
	 * Each side is divided by this, so a 1200×800 bitmap becomes 100×66.
	 */
	private static final int SHRINK = 12;

	public GsImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Shows bitmap blurred: it is shrunk to a small copy that is stretched back over the view with
	 * filtering, which smooths away its detail.
	 */
	public void prepare(Bitmap bitmap) {
		// A null bitmap leaves the current image in place.
		if (bitmap == null) {
			return;
		}
		// The floor of 1 keeps a bitmap under 12 px wide or tall from scaling to 0, which
		// createScaledBitmap rejects.
		int width = Math.max(1, bitmap.getWidth() / SHRINK);
		int height = Math.max(1, bitmap.getHeight() / SHRINK);
		setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}
}
