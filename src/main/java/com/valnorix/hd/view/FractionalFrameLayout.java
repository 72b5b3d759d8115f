/*
 * A FrameLayout whose horizontal position and measured size are set as fractions of the screen
 * size stored in AppConstants. setXFraction slides it in from the right edge. setLayoutWidth and
 * setLayoutSizeWithRatio store pixel sizes, and onMeasure uses them in place of the parent's sizes
 * while keeping the parent's measure modes.
 */
package com.valnorix.hd.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.valnorix.hd.app.AppConstants;

public class FractionalFrameLayout extends FrameLayout{

	private float mXFraction;
	
	private int mLayoutWidth = 0;
	private int mLayoutHeight = 0;

	public FractionalFrameLayout(Context context) {
		super(context);
		init();
	}

	public FractionalFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// Setting any click listener makes the layout clickable, so taps on its empty area are
		// consumed here and do not reach views behind it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public float getXFraction(){
		return mXFraction;
	}
	
	/**
	 * Fraction 1 puts the left edge at x 0 and fraction 0 puts it at the screen width; on a 1080
	 * pixel screen, 0.25 gives x 810.
	 */
	public void setXFraction(float xFraction){
		mXFraction = xFraction;
		setX(AppConstants.screenWidth - AppConstants.screenWidth * xFraction);
	}
	
	public void setLayoutWidth(float ratio_to_screen_width){
		mLayoutWidth = (int) ((float)AppConstants.screenWidth * ratio_to_screen_width);
		requestLayout();
	}
	
	public void setLayoutSizeWithRatio(float width_ratio_to_screen, float height_ratio_to_screen){
		mLayoutWidth = (int) ((float)AppConstants.screenWidth * width_ratio_to_screen);
		// The height ratio applies to the screen height minus the status bar. A 1920 screen with a
		// visible-frame top of 60 and a ratio of 0.5 gives 930.
		mLayoutHeight = (int) ((float)(AppConstants.screenHeight - getStatusBarHeight()) * height_ratio_to_screen);
		requestLayout();
	}
	
	public int getLayoutWidth(){
		return mLayoutWidth;
	}
	
    private int getStatusBarHeight() {
        // Reads the top of the window's visible display frame, or 0 when the context is not an
        // Activity.
        int statusBarHeight = 0;
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }
        return statusBarHeight;
    }  
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stored sizes are used only when both are non-zero, so a width set through
		// setLayoutWidth alone takes effect only after a height has also been stored.
		if(0 != mLayoutWidth && 0 != mLayoutHeight){
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mLayoutWidth, MeasureSpec.getMode(widthMeasureSpec));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mLayoutHeight, MeasureSpec.getMode(heightMeasureSpec));
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
}
