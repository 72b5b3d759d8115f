/*
 * Behaves exactly as a RelativeLayout; its single constructor supports only inflation from XML.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Title bar container of a screen's layout.
 */
public class CustomTitleBar extends RelativeLayout {

	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
