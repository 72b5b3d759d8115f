/*
 * Plain FrameLayout subclass that adds no behavior; each constructor passes straight to the
 * matching FrameLayout one.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MainMaskFrameLayout extends FrameLayout {

	public MainMaskFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainMaskFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainMaskFrameLayout(Context context) {
		super(context);
	}

}
