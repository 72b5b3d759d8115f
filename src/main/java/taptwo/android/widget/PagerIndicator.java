/*
 * Contract for page indicators: ViewFlow switch callbacks, binding to a ViewPager, and its scroll
 * offsets.
 */
package taptwo.android.widget;

import android.support.v4.view.ViewPager;

import com.valnorix.hd.view.ViewFlow;

public interface PagerIndicator extends ViewFlow.ViewSwitchListener {
	
	public abstract void setViewPager(ViewPager view);

	public abstract void onScrolled(int h, int v, int oldh, int oldv);
	
}
