/*
 * Contract for views that follow a ViewPager: they receive the pager, its scroll changes and page
 * switches.
 */
package com.melririo.android.widget;

import android.support.v4.view.ViewPager;

public interface PagerIndicator extends ViewSwitchListener {
	public void setViewPager(final ViewPager view);

	public void onScrolled(final int h, final int v, final int oldh,
			final int oldv);
}
