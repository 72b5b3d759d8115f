/*
 * Draws a row of outlined circles with a filled dot that slides between them as the bound
 * ViewPager scrolls. The constructor turns fixed dip sizes into pixels and reads the fill and
 * stroke colors from styled attributes. onScrolled turns the pager's horizontal offset into a
 * wrapped scroll position, and onDraw scales that position onto the circle spacing. Once a pager
 * with an adapter is bound, setCircleCount gives the number of circles; until then three are
 * drawn.
 */
package taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.hd.R;
import com.valnorix.hd.utils.DisplayUtil;

public class CirclePagerIndicator extends View implements PagerIndicator {
	
    private int width = 15;
    private int rectHeight = 1;
    private final Paint mPaintStroke;
    private final Paint mPaintFill;
    private ViewPager viewFlow;
    private int currentScroll = 0;
    private int flowWidth = 0;
    private int oneDip = 0;
    private int circleCount = 1;
    /**
     * Outline radius, one dip smaller than the filled dot's radius of width / 5.
     */
    private int r = 0;
    
    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        // Attributes at indices 0 and 1 give the fill and stroke colors, both defaulting to opaque
        // white.
        final int fillColor = typedArray.getColor(0, 0xFFFFFFFF);
        final int strokeColor = typedArray.getColor(1, 0xFFFFFFFF);
        
        width = (int)DisplayUtil.dip2px(20, this.getResources().getDisplayMetrics().density);
        rectHeight = (int)DisplayUtil.dip2px(1, this.getResources().getDisplayMetrics().density);

        oneDip = (int)DisplayUtil.dip2px(1, context.getResources().getDisplayMetrics().density);
        // At density 2, width is 40 and oneDip is 2, so r = 8 - 2 = 6 while the dot has radius 8.
        // Circle centers are width - 3 dip = 34 px apart.
        r = (width / 5) - oneDip;
        
        initColors(fillColor, strokeColor);
    }

    private void initColors(int fillColor, int strokeColor) {
    	mPaintStroke.setStyle(Paint.Style.STROKE);
    	mPaintStroke.setStrokeWidth(oneDip * ((int)1));
        mPaintStroke.setColor(strokeColor);
        
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(fillColor);
    }
    
    public void setCircleCount(int circleCount) {
    	this.circleCount = circleCount;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = 3;
        if (viewFlow!=null && viewFlow.getAdapter()!=null) {
        	count = this.circleCount;
        }
        int leftwidth = 0;
        int rightwidth = 0;
        // The first and last slots record the clamp bounds for the dot. With count 1 only
        // leftwidth is set, and rightwidth stays 0.
        for (int iLoop = 0; iLoop < count; iLoop++) {
            if (iLoop == 0) {
            	leftwidth = (int) (width * iLoop + this.getPaddingLeft());
            } else if (iLoop == count - 1) {
            	rightwidth = (int) (width * iLoop + this.getPaddingLeft());
            }
        	canvas.drawCircle((width - (oneDip * 3)) * iLoop + this.getPaddingLeft(), this.getPaddingTop(), r, mPaintStroke);

        }
 
        int scaleLeft = 0;
        if (flowWidth != 0) {
        	// Maps pager pixels to indicator pixels: with flowWidth 1080 and currentScroll 2160,
        	// scaleLeft = 2160 * 34 / 1080 = 68, the third circle's offset.
        	scaleLeft = (int) (currentScroll * (width - (oneDip * 3)) / flowWidth); 
        }
        int cx = 0;
        // Positions outside the first-to-last range wrap: before the first slot the dot moves to
        // the last, and past the last it moves to the first.
        if (this.getPaddingLeft() + scaleLeft < leftwidth) {
        	cx = rightwidth;
        } else if (this.getPaddingLeft() + scaleLeft > rightwidth) {
        	cx = leftwidth;
        } else {
        	cx = this.getPaddingLeft() + scaleLeft;
        }
        canvas.drawCircle(cx, this.getPaddingTop(), (width / 5), mPaintFill);

    }
    
    @Override
    public void onSwitched(View view, int position) {
    }
    
    /** 设置指示器依赖的ViewPger控件
	 * @param viewFlow  ViewPager控件
	 */
	@Override
	public void setViewPager(ViewPager viewFlow) {
        this.viewFlow = viewFlow;
        // The pager's width may still be 0 if it is not laid out; scaleLeft then stays 0 until
        // onScrolled refreshes flowWidth.
        flowWidth = this.viewFlow.getWidth();
        invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		int offset = this.circleCount;
        // Adding count * 80 page widths, a multiple of the modulus, keeps the result non-negative
        // for negative h down to that amount. For example, count 3, width 1080 and h 3500 give
        // 3500 % 3240 = 260. setViewPager must come first, and the width and count must be
        // nonzero, or this line throws.
        currentScroll = (offset * 80 * viewFlow.getWidth() + h) % (viewFlow.getWidth() * this.circleCount);
        flowWidth = this.viewFlow.getWidth();
        invalidate();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
        	int count = 3;
            if (viewFlow!=null && viewFlow.getAdapter()!=null) {
            	count = this.circleCount;
            }
            if (count > 1) {
            	// At density 2 with count 3 and no padding, this gives 2 * 34 + 12 + 0 - 3 = 77
            	// px.
            	result = (count - 1) * (width - (oneDip * 3)) + (r * 2) + this.getPaddingLeft() - (r / 2);
            } else {
            	result = width + this.getPaddingLeft() - (oneDip * 3);
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Allows a fixed 5 px of content between the top and bottom paddings.
            result = this.getPaddingTop() + 5 + this.getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        
        return result;
    }

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color, Paint.Style type) {
        mPaintStroke.setColor(color);
		mPaintStroke.setStyle(type);
		invalidate();
	}
	
}
