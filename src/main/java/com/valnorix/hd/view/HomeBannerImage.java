/*
 * An ImageView that paints a rectangle in the given mask color over its image, with the mask's
 * strength set through setMaskAlpha.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class HomeBannerImage extends ImageView {

	private float finalMaskPercent = 0.65f;
    private Paint paint = new Paint();

	public HomeBannerImage(Context context, int maskColor) {
		super(context);
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		canvas.restore();
	}

	public void setMaskAlpha(float maskAlpha) {
		// An input of 0.5 gives 127 and then an alpha of 82 after the 0.65 cap; an input of 1
		// gives 165.
		float maskValue = (int) Math.abs(255 * maskAlpha);
		paint.setAlpha((int) (finalMaskPercent * maskValue));
		invalidate();
	}
}
