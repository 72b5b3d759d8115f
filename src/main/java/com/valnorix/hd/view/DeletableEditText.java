/*
 * Keeps the right compound drawable in step with focus and text. A TextWatcher and onFocusChanged
 * both call updateClearButton, which shows the clear drawable only while the field is focused and
 * non-empty. onTouchEvent treats a release over that drawable as a request to clear, and the
 * drawable itself is drawn in code.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while it has focus and text; tapping the
 * button empties the field.
 */
public class DeletableEditText extends EditText {
	private final Drawable mClearDrawable;

	public DeletableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An 18dp square, so density 2 gives 36 pixels.
		mClearDrawable = new ClearDrawable((int) (18 * getResources().getDisplayMetrics().density));
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearButton();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area runs from the button's left edge to the view's right edge, right padding
		// included. The identity check means a tap there does nothing special while the button is
		// hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearDrawable
				&& event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
			// The base class already saw the DOWN, so it gets a CANCEL copy instead of the UP.
			// This ends the gesture without treating it as a tap on the text.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Clearing fires the TextWatcher, which hides the button again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void updateClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? mClearDrawable : null;
		// Replacing the drawables only when they change avoids a relayout on every keystroke, and
		// the other three drawables are kept.
		if (drawables[2] != right) {
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	/**
	 * A grey disc with a white cross.
	 */
	private static class ClearDrawable extends Drawable {
		private final int mSize;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ClearDrawable(int size) {
			mSize = size;
			// The stroke width scales with the size, so 36 pixels gives 4.
			mPaint.setStrokeWidth(size / 9f);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			// Sizes come from the bounds, which setCompoundDrawablesWithIntrinsicBounds sets to
			// the intrinsic size.
			float radius = Math.min(b.width(), b.height()) / 2f;
			mPaint.setColor(0xffbbbbbb);
			canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, mPaint);
			mPaint.setColor(0xffffffff);
			// Each cross arm reaches 0.4 of the radius from the centre, so radius 18 gives 7.2
			// pixels.
			float arm = radius / 2.5f;
			canvas.drawLine(b.exactCenterX() - arm, b.exactCenterY() - arm, b.exactCenterX() + arm, b.exactCenterY() + arm, mPaint);
			canvas.drawLine(b.exactCenterX() - arm, b.exactCenterY() + arm, b.exactCenterX() + arm, b.exactCenterY() - arm, mPaint);
		}

		@Override
		public int getIntrinsicWidth() {
			return mSize;
		}

		@Override
		public int getIntrinsicHeight() {
			return mSize;
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			mPaint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
