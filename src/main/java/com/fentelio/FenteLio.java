/*
 * Keeps one MLSRenderer for the object's whole life, so getRenderer always returns the same
 * instance. setImage records the bitmap for getCurBitmap and also passes it on to that renderer.
 */
package com.fentelio;

import android.graphics.Bitmap;

/**
 * The picture being edited and the renderer that shows it through the current filter. The
 * renderer draws on whatever GLSurfaceView it is set on.
 */
public class FenteLio {

	private final MLSRenderer mRenderer = new MLSRenderer();
	private Bitmap mCurBitmap;

	public MLSRenderer getRenderer() {
		return mRenderer;
	}

	public Bitmap getCurBitmap() {
		return mCurBitmap;
	}

	/**
	 * Keeps the bitmap as the current picture and hands it to the renderer, which uploads it at its
	 * next frame without recycling it.
	 */
	public void setImage(Bitmap bitmap) {
		mCurBitmap = bitmap;
		mRenderer.setImageBitmap(bitmap, false);
	}
}
