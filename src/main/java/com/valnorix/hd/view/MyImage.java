/*
 * Extends ImageView with a thin gray stroke border, an optional placeholder bitmap drawn beneath
 * the image, and an optional fill mode. In fill mode the view is resized to the screen width
 * whenever a bitmap drawable is set. onDraw layers placeholder, image and border in that order,
 * all using the same paint.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.utils.DisplayUtil;

public class MyImage extends ImageView{
	/**
	 * Semi-transparent gray stroke paint shared by the border and the placeholder draw.
	 */
	Paint paint = new Paint();
	AnimationDrawable animation = null;
	private boolean needRect = true;
	private int rid = -1;
	private boolean isFill = false;
	public MyImage(Context context) {
		super(context);
		paint.setARGB(180, 204, 204, 204);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public MyImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setARGB(180, 204, 204, 204);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public void setFill(boolean isFill){
		this.isFill = isFill;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable){
		if(isFill && drawable != null){
			BitmapDrawable d = (BitmapDrawable)drawable;
			// Needs layout params to already exist and the drawable to be a BitmapDrawable. The
			// width is the full screen width minus horizontal padding; the height comes from
			// DisplayUtil.getReSizeHeight with the bitmap's own size.
			int w = AppConstants.screenWidth - this.getPaddingLeft() - this.getPaddingRight();
			int h = DisplayUtil.getReSizeHeight(w, d.getBitmap().getWidth(), d.getBitmap().getHeight());
			this.getLayoutParams().width = w;
			this.getLayoutParams().height = h;
			this.requestLayout();
		}
		super.setImageDrawable(drawable);
	}
	
	public void setIsNeedBound(boolean isNeed) {
		needRect = isNeed;
	}

	public void setDefaultResouceId(int rid){
		this.rid = rid;
		// With -1 any earlier bitmap stays loaded, but onDraw skips it because rid is checked
		// first.
		if(this.rid != -1){
			bmp = BitmapFactory.decodeResource(this.getResources(), rid);
		}
	}
	
	private Bitmap bmp;
	@Override
	protected void onDraw(Canvas canvas) {
		if(rid != -1){
			if(bmp != null){
				int b_w = bmp.getWidth();
				int b_h = bmp.getHeight();
				// Drawn centered, and only when strictly smaller than the view in both directions;
				// e.g. a 40x20 bitmap in a 100x80 view lands at (30, 30).
				if(b_w < getWidth() && b_h < getHeight())
					canvas.drawBitmap(bmp, (getWidth() - b_w) / 2, (getHeight() - b_h) / 2, this.paint);
			}
		}
		// The real image is drawn after the placeholder, so it covers it wherever it has content.
		super.onDraw(canvas);
		
		if (needRect) {
			Rect rec = canvas.getClipBounds();
			// Clip bounds end one past the last pixel, so shrinking right and bottom keeps those
			// stroke edges inside the view.
			rec.bottom--;
			rec.right--;
			canvas.drawRect(rec, paint);
		}
	}

}
