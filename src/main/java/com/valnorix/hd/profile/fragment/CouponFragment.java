package com.valnorix.hd.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

/**
 * The "my coupons" panel opened from the personal page. The app names no request for the user's
 * coupon list, so the panel has a title and no rows.
 */
public class CouponFragment extends BaseSecondFragment {

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(mActivty);
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		titleBarView.init(new TitleBarMode(0, 0, true)).setTitle(getString(R.string.profile_text_coupon));
		return titleBarView;
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void reloadData() {

	}

}
