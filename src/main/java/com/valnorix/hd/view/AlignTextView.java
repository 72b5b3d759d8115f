/*
 * Text view that draws its text one character at a time, wrapping when the next character does not
 * fit and on '\n'. onMeasure must run before onDraw. It stores the measured width in
 * mTextShowWidth, which both the wrap in measureHeight and the wrap in onDraw read. measureWidth
 * clears isSingeLine when the summed character widths exceed the available width, and otherwise
 * records mTextStartPos so onDraw centres the single line. Text size and colour come from custom
 * attributes read once in initView.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlignTextView extends TextView {

	private final String namespace = "http://www.valnorix.com/";

	private float mTextShowWidth;

	private float mTextSize;

	private int mTextColor;

	private Paint mTextPaint = new Paint();

	private String mText;
	
	private boolean isSingeLine = true ;
	
	private float mTextStartPos = 0 ;

	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		mText = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "text");
		// textSize and textColor are read as plain ints, defaulting to 16 and opaque white.
		mTextSize = attrs.getAttributeIntValue(namespace, "textSize", 16);
		mTextColor = attrs.getAttributeIntValue(namespace, "textColor", 0xffffffff);
		// The size is treated as sp, so 16 becomes 32 px on a display whose scaled density is 2.
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				mTextSize, getResources().getDisplayMetrics());
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		float textWidth = 0;

		mText = getText().toString();

		if (mText != null) {

			char[] tempCharArray = mText.toCharArray();

			int line = 0;

			// Only a text that fits on one line gets the centring offset; wrapped text starts at x
			// = 0.
			if (isSingeLine) {
				textWidth = mTextStartPos;
			}

			for (int i = 0; i < tempCharArray.length; i++) {

				// 获取单个字符的宽度
				float tempWidth = mTextPaint.measureText(tempCharArray, i, 1);

				// A newline starts a new line and draws nothing; its measured width is discarded.
				if (tempCharArray[i] == '\n') {
					line++;
					textWidth = 0;
					continue;
				}

				// Wraps before drawing when the remaining width cannot hold this character, e.g.
				// show width 100, used 90, character 12 → next line at x = 0.
				if ((mTextShowWidth - textWidth) < tempWidth) {
					line++;
					textWidth = 0;
				}

				// The baseline of line n sits at (n + 1) × text size, so the first line's baseline
				// is one text size below the top.
				canvas.drawText(tempCharArray, i, 1, textWidth, (line + 1)
						* mTextSize, mTextPaint);

				textWidth += tempWidth;

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// mTextShowWidth has to be set here, before measureHeight, whose wrap simulation reads it.
		int width = measureWidth(widthMeasureSpec);
		mTextShowWidth = width;
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Replaces the layout params when they differ, only for a LinearLayout parent, centring
		// the view in it.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (getParent() instanceof LinearLayout && (!(lp instanceof LinearLayout.LayoutParams)
				|| lp.width != width || lp.height != height
				|| ((LinearLayout.LayoutParams) lp).gravity != Gravity.CENTER)) {
			LinearLayout.LayoutParams textLllp = new LinearLayout.LayoutParams(width, height);
			textLllp.gravity = Gravity.CENTER ;
			setLayoutParams(textLllp);
		}
	}

	private int measureHeight(int measureSpec) {

		int heightSize = 0;
		
		float tempWidth = 0;

		mText = getText().toString();

		if (mText != null) {

			char[] tempCharArray = mText.toCharArray();

			int line = 0;

			for (int i = 0; i < tempCharArray.length; i++) {

				// 获取单个字符的宽度
				float tempWidth2 = mTextPaint.measureText(tempCharArray, i, 1);

				if (tempCharArray[i] == '\n') {
					line++;
					tempWidth = 0;
					continue;
				}

				// Same wrap rule as onDraw but without the start offset, so the line count matches
				// what is drawn.
				if ((mTextShowWidth - tempWidth) < tempWidth2) {
					line++;
					tempWidth = 0;
				}

				tempWidth += tempWidth2;
			}
			// Height is lines × text size plus 5 px, e.g. two newlines at size 32 → 3 × 32 + 5 =
			// 101.
			heightSize = (line + 1) * (int) mTextSize + 5;
		}

		return heightSize;
	}

	private int measureWidth(int measureSpec) {
		int result = 0 ;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int predictW = 500 ;
		// AT_MOST and EXACTLY both take the parent's size; UNSPECIFIED falls back to 500 px.
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize ;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize ;
		} else {
			result = predictW ;
		}
		
		float tempWidth2 = 0 ;
		
		mText = getText().toString();
		
		if (mText != null) {
			
			char[] tempCharArray = mText.toCharArray();
			
			// Sums character widths and stops at the first overflow, which marks the text as
			// multi-line.
			for (int i = 0; i < tempCharArray.length; i++) {
				
				// 获取单个字符的宽度
				float tempWidth = mTextPaint.measureText(tempCharArray, i, 1);
				
				tempWidth2 += tempWidth ;
				
				if (tempWidth2 > result) {
					isSingeLine = false ;
					break ;
				}
			}
			
			// Centres the line, e.g. width 500 and text 300 → start at 100.
			if (isSingeLine) {
				mTextStartPos = (result - tempWidth2) / 2 ;
			}
			return result;
		}
		return 0;
	}
}
