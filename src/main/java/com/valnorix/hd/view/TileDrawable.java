/*
 * Draws a tile. A background resource is centred at its intrinsic size within the bounds. When the
 * constructor flag is set, a horizontal line is also drawn along the bottom edge, 1dp thick, in
 * the countdown line colour.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.valnorix.hd.R;

public class TileDrawable extends Drawable {

    private Context mContext;
    private boolean showLine;

    public TileDrawable(Context context, boolean isShowLine) {
        mContext = context;
        showLine = isShowLine;
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is fetched and positioned again on every draw, so a change of bounds
        // needs no extra bookkeeping. For example, bounds 100 wide and an image 60 wide give left
        // = 20.
        Drawable bgDrawable = mContext.getResources().getDrawable(R.drawable.tile_default_bg);
        int left = (getBounds().width() - bgDrawable.getIntrinsicWidth()) / 2;
        int top = (getBounds().height() - bgDrawable.getIntrinsicHeight()) / 2;
        bgDrawable.setBounds(left, top, left + bgDrawable.getIntrinsicWidth(), top + bgDrawable.getIntrinsicHeight());
        bgDrawable.draw(canvas);

        if (showLine) {
            Paint paint = new Paint();
            paint.setColor(mContext.getResources().getColor(R.color.bg_countdown_line));
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics()));
            canvas.drawLine(0, getBounds().height(), getBounds().width(), getBounds().height(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
