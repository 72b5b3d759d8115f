/*
 * Sets a TextView's text with one substring tinted: the last match of a given piece gets a
 * foreground colour span, and any missing input falls back to plain text.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can show a part of its text in another colour.
 */
public class HighLightTextView extends TextView {

	public HighLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows text with the last occurrence of highLightText coloured with the colour resource
	 * colorResId. For example ("评\n价\n(12)", "(12)", color) colours the count.
	 */
	public void decorateText(String text, String highLightText, int colorResId) {
		// Null text, an empty piece or a piece not found in the text all show the text unchanged,
		// with no span.
		if (text == null || TextUtils.isEmpty(highLightText) || text.lastIndexOf(highLightText) < 0) {
			setText(text);
			return;
		}
		// For "a(1)b(1)" and "(1)", start is 4 and the span covers 4 to 7.
		int start = text.lastIndexOf(highLightText);
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(colorResId)), start,
				start + highLightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannable);
	}
}
