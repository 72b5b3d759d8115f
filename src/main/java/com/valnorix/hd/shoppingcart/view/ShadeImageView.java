/*
 * Draws an image with an optional stock band across its bottom edge: a red band for low stock, or
 * a grey band for out of stock with the whole image faded. Each band carries a centred white
 * label. setType stores the kind and the label, sets the opacity, and asks for a redraw. onDraw
 * paints the band and label on top of the normal image.
 */
package com.valnorix.hd.shoppingcart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnorix.hd.R;
import com.valnorix.hd.utils.DisplayUtil;

/**
 * 加阴影的ImageView
 *
 */
public class ShadeImageView extends ImageView {

    /**
     * These are the values setType understands; any other type, including the default 0, draws the
     * plain image with no band.
     */
    public static final int LESS_STOCK = 1;
    public static final int OUT_STOCK = 2;

    /**
     * The band and the label share one paint, so its colour is set before each draw; the text size
     * and centring set in init persist.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type;
    private String text;

    /**
     * This is the band height in pixels, converted from 20dp once at construction.
     */
    private int rectShadeHeight;

    public ShadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setType(int type, String text) {
        this.type = type;
        this.text = text;
        // Out of stock fades the image to about half opacity (127 of 255); every other type
        // restores 255, so switching back from out of stock undoes the fade.
        if (type == OUT_STOCK) {
            setAlpha(127);
        } else {
            setAlpha(255);
        }
        invalidate();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtil.spToPixels(getContext(), 14));
        rectShadeHeight = DisplayUtil.dipToPixels(getContext(), 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so that the band and label land on top of it.
        super.onDraw(canvas);
        switch (type) {
            case LESS_STOCK: {
                paint.setColor(getResources().getColor(R.color.shadeImg_red));
                canvas.drawRect(0, getMeasuredHeight() - rectShadeHeight, getMeasuredWidth(), getMeasuredHeight(), paint);
                paint.setColor(Color.WHITE);
                // The baseline centres the text box in the band; e.g. height 200, band 40, font
                // top -30 and bottom 8 give a 38px box, so y = 200 - 1 - 8 = 191, and the text
                // spans 161 to 199.
                canvas.drawText(text, 
                        getMeasuredWidth() / 2, 
                        getMeasuredHeight() - (rectShadeHeight - (paint.getFontMetrics().bottom - paint.getFontMetrics().top)) / 2 - paint.getFontMetrics().bottom, 
                        paint);
            }
                break;
            case OUT_STOCK: {
                paint.setColor(getResources().getColor(R.color.shadeImg_grey));
                canvas.drawRect(0, getMeasuredHeight() - rectShadeHeight, getMeasuredWidth(), getMeasuredHeight(), paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(text, 
                        getMeasuredWidth() / 2, 
                        getMeasuredHeight() - (rectShadeHeight - (paint.getFontMetrics().bottom - paint.getFontMetrics().top)) / 2 - paint.getFontMetrics().bottom, 
                        paint);
            }
            break;
            default:
                break;
        }
    }
    
}
