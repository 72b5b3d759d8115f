/*
 * Adapts a list of URLs for a list view, highlighting the selected entry and recording each row's
 * selection in the row's tag so a click handler can read it without looking up the data.
 */
package com.valnorix.hd.test.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.test.model.EnviromentUrl;

import java.util.List;

public class EnviromentAdapter extends BaseAdapter
{

	private Context mContext;
	private List<EnviromentUrl> mUrls;

	public EnviromentAdapter(Context context, List<EnviromentUrl> data)
	{
		this.mContext = context;
		this.mUrls = data;
	}

	@Override
	public int getCount()
	{
		// A null or empty list gives zero rows.
		return mUrls == null || mUrls.size() <= 0 ? 0 : mUrls.size();
	}
	
	/**
	 * Clears every selection but does not notify; the caller marks the new row and then calls
	 * notifyDataSetChanged.
	 */
	public void reset(){ 
		if(mUrls != null && mUrls.size() > 0){ 
			for (EnviromentUrl e : mUrls) {
				e.setSelected(false);
			}
		}
	}

	@Override
	public Object getItem(int pos)
	{
		return mUrls == null || mUrls.get(pos) == null ? null : mUrls.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2)
	{
		if (view == null)
			view = View.inflate(mContext, R.layout.env_item, null);

		EnviromentUrl data = mUrls.get(pos);

		TextView tv = (TextView) view.findViewById(R.id.url);
		tv.setText(data.getUrl());
		// The background is set on every call because recycled rows would otherwise keep the
		// previous row's highlight.
		view.setBackgroundColor(data.isSelected() ? 0xFFccffff : 0xFFffffff);
		// The Boolean tag is read back by the click listener in TestConfigFragment to skip rows
		// that are already selected.
		view.setTag(data.isSelected());
		return view;
	}

}
