/*
 * Draws a timeline step in three parts around one vertical axis: the icon or dot, a grey segment
 * from the top of the view down to the icon, and another from the icon to the bottom. iconCenterY
 * works out the icon's height at draw time from the anchor's place in the window, so rows whose
 * text runs to several lines still put the icon level with the first. Setting the icon changes the
 * width, so it asks for layout; the other setters only redraw.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One step of a delivery timeline: an icon (or a plain dot) level with the first line of an
 * anchor text, a line above it to the previous step and a line below it to the next.
 */
public class ExpressLineView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineWidth;
	private final float mDotRadius;
	private View mAnchorView;
	private Bitmap mIconBitmap;
	private boolean mShowFirstLine = true;
	private boolean mShowSecondLine = true;
	/**
	 * Reused by every draw to avoid allocating in onDraw.
	 */
	private final int[] mLocation = new int[2];
	private final int[] mAnchorLocation = new int[2];

	public ExpressLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The line is 1dp wide and the dot is 4dp in radius.
		mLineWidth = density;
		mDotRadius = 4 * density;
	}

	/**
	 * The icon is drawn level with the middle of this view's first text line.
	 */
	public void setAnchorView(View anchorView) {
		mAnchorView = anchorView;
		invalidate();
	}

	/**
	 * @param bitmap the icon; null draws the plain dot
	 */
	public void setIconBitmap(Bitmap bitmap) {
		mIconBitmap = bitmap;
		requestLayout();
		invalidate();
	}

	public void setIconBitmapResId(int resId) {
		setIconBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	/** Whether the line above the icon is drawn. */
	public void isShowFirstLine(boolean show) {
		mShowFirstLine = show;
		invalidate();
	}

	/** Whether the line below the icon is drawn. */
	public void isShowSecondLine(boolean show) {
		mShowSecondLine = show;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits the icon or the dot; the height comes from the parent, since the lines
		// stretch to fill it.
		int iconWidth = mIconBitmap != null ? mIconBitmap.getWidth() : (int) (mDotRadius * 2);
		setMeasuredDimension(resolveSize(iconWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float iconHeight = mIconBitmap != null ? mIconBitmap.getHeight() : mDotRadius * 2;
		float centerY = iconCenterY(iconHeight);
		float iconTop = centerY - iconHeight / 2;
		float iconBottom = centerY + iconHeight / 2;
		mPaint.setColor(0xffdddddd);
		// A segment is drawn only when it is switched on and there is room for it, so an icon at
		// the very top draws no upper line.
		if (mShowFirstLine && iconTop > 0) {
			canvas.drawRect(centerX - mLineWidth / 2, 0, centerX + mLineWidth / 2, iconTop, mPaint);
		}
		if (mShowSecondLine && iconBottom < getHeight()) {
			canvas.drawRect(centerX - mLineWidth / 2, iconBottom, centerX + mLineWidth / 2, getHeight(), mPaint);
		}
		if (mIconBitmap != null) {
			canvas.drawBitmap(mIconBitmap, centerX - mIconBitmap.getWidth() / 2f, iconTop, null);
		} else {
			mPaint.setColor(0xffcccccc);
			canvas.drawCircle(centerX, centerY, mDotRadius, mPaint);
		}
	}

	private float iconCenterY(float iconHeight) {
		// With no anchor, or before the anchor is laid out, the icon sits at the top padding.
		if (mAnchorView == null || mAnchorView.getHeight() == 0) {
			return getPaddingTop() + iconHeight / 2;
		}
		getLocationInWindow(mLocation);
		mAnchorView.getLocationInWindow(mAnchorLocation);
		float anchorMiddle = mAnchorView.getHeight() / 2f;
		if (mAnchorView instanceof TextView && ((TextView) mAnchorView).getLayout() != null) {
			TextView text = (TextView) mAnchorView;
			Layout layout = text.getLayout();
			if (layout.getLineCount() > 0) {
				// The first line's middle is measured from the top of the text view, counting its
				// padding, top drawable and gravity offset through getTotalPaddingTop.
				anchorMiddle = text.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
			}
		}
		// For example, this view at window y 100, the anchor at 110 and its first line's middle 28
		// below its top give 38 in this view's coordinates. The offset is read at draw time, so a
		// later move of the anchor shows only on the next redraw.
		return mAnchorLocation[1] - mLocation[1] + anchorMiddle;
	}
}
