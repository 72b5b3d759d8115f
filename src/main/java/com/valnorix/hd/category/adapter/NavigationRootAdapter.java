/*
 * Backs a strip of root categories. It builds one padded, centred TextView per item showing its
 * word_name. The row at mCurrentSelection is drawn in main_pink and every other row in
 * main_text_color. Changing the selection redraws all visible rows through notifyDataSetChanged.
 */
package com.valnorix.hd.category.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.category.model.CategoryFetch;
import com.valnorix.hd.utils.DisplayUtil;

import java.util.List;

/**
 * Strip of root category names; the selected one is drawn in pink.
 */
public class NavigationRootAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<CategoryFetch.CategoryItem> mItems;
	/**
	 * Starts at 0, so the first root is highlighted until setCurrentSelection is called; an index
	 * past the end highlights no row.
	 */
	private int mCurrentSelection = 0;
	private String r;

	public NavigationRootAdapter(Activity activity, List<CategoryFetch.CategoryItem> items) {
		this.mActivity = activity;
		this.mItems = items;
	}

	public void setR(String r) {
		this.r = r;
	}

	public void setCurrentSelection(int position) {
		mCurrentSelection = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Requires a non-null list and a position below getCount.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView textView = new TextView(mActivity);
			int padding = DisplayUtil.dipToPixels(mActivity, 15);
			textView.setPadding(padding, 0, padding, 0);
			textView.setGravity(Gravity.CENTER);
			convertView = textView;
		}
		// Recycled views are always the TextViews created above, so the cast holds. The colour is
		// set on every bind because a reused view may still carry the previous highlight.
		TextView textView = (TextView) convertView;
		textView.setText(mItems.get(position).word_name);
		textView.setTextColor(mActivity.getResources().getColor(
				position == mCurrentSelection ? R.color.main_pink : R.color.main_text_color));
		return convertView;
	}

}
