/*
 * Image view that can paint a translucent light gray wash over its drawn image, toggled at
 * runtime.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadeImageView extends ImageView {
	private boolean shade;

	public ShadeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShadeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadeImageView(Context context) {
		super(context);
	}

	/**
	 * Forces a redraw, so the overlay appears or disappears at once.
	 */
	public void setShade(boolean shade) {
		this.shade = shade;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shade) {
			// semi-transparent light gray overlay
			canvas.drawColor(0xA0CCCCCC);
		}

	}
}
