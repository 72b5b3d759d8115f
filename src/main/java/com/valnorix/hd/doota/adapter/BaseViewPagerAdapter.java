/*
 * Serves pages straight from the given list. instantiateItem adds the list's view to the container
 * and returns that same view as the page key, which is why isViewFromObject compares by identity.
 * destroyItem only detaches the view, so the list keeps it for later reuse.
 */
package com.valnorix.hd.doota.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views, one page per view.
 */
public class BaseViewPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public BaseViewPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews != null ? mViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
