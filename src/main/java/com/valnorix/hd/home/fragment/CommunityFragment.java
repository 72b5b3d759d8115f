/*
 * Supplies BaseFragment with the community tab's parts: an empty FrameLayout as the whole content
 * and a title bar that shows the tab_love_beauty string. Both data hooks are empty, so the tab
 * never loads or reloads anything.
 */
package com.valnorix.hd.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

/**
 * 社区 tab. The app names no request for the club's board list, so the tab has a title and no
 * content.
 */
public class CommunityFragment extends BaseFragment {

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(mActivty);
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		titleBarView.init(new TitleBarMode(0, 0, true)).setTitle(getString(R.string.tab_love_beauty));
		return titleBarView;
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void reloadData() {

	}
}
