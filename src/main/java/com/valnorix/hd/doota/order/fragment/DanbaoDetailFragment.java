/*
 * Fragment subclass whose overrides do nothing: onInitView and setTitleView return null, and
 * loadData and reloadData have empty bodies.
 */
package com.valnorix.hd.doota.order.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.view.TitleBarView;

public class DanbaoDetailFragment extends BaseSecondFragment {

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void reloadData() {

	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		return null;
	}

}
