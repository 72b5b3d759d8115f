/*
 * A ViewPager that adds only the XML-inflation constructor, plus a nested listener interface with
 * no-argument down and cancel callbacks.
 */
package com.valnorix.hd.doota.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the pay-way screen's bank tabs.
 */
public class TabViewPager extends ViewPager {

	/**
	 * Hooks for a touch going down on the pager and for it being cancelled.
	 */
	public interface InterceptListener {
		void onDown();

		void onCancel();
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
