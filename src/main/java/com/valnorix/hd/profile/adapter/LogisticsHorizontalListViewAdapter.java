package com.valnorix.hd.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Strip adapter of the logistics page. Nothing supplies it any entries yet, so it shows none.
 */
public class LogisticsHorizontalListViewAdapter extends BaseAdapter {

	public LogisticsHorizontalListViewAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

}
