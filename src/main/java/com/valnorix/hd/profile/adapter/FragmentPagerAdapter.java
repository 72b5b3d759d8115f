/*
 * Lets a ViewPager show fragments: between the pager's update calls, instantiateItem and
 * destroyItem collect adds and removes in one shared transaction, which finishUpdate commits and
 * runs at once. The same fragment instances stay in the list, so a page that comes back re-adds
 * the instance it had before.
 */
package com.valnorix.hd.profile.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of android.app fragments: a page's fragment is added to the pager when
 * the page is built and removed when the pager drops the page.
 */
public class FragmentPagerAdapter extends PagerAdapter {

	private FragmentManager mFragmentManager;
	private List<Fragment> mFragments;
	/**
	 * Null outside an update; the first add or remove of an update opens it, and finishUpdate
	 * closes it.
	 */
	private FragmentTransaction mCurTransaction;

	public FragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		this.mFragmentManager = fragmentManager;
		this.mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments != null ? mFragments.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = mFragments.get(position);
		// Fragments are added into the pager's own container, so the pager needs a view id.
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// Removal takes the fragment out of the manager only; it stays in mFragments for when its
		// page is built again.
		mCurTransaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Allowing state loss keeps a page change after the activity has saved its state from
			// throwing; such a change is not kept in the saved state.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			// The pager looks for the fragments' views right after this, so they must exist now.
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
