/*
 * Adds nothing to EditText; it is named in layouts and inflated through the two-argument
 * constructor.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText used in the app's own dialog layouts.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
