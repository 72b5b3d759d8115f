/*
 * Adds nothing to TextView beyond the three standard constructors, so it can be created in code,
 * inflated from XML, or inflated with a default style.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used across the app's screens and subclassed by MyAttentionTextView.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
