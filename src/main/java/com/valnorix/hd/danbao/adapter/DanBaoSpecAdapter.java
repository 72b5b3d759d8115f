/*
 * Lists the name and value pairs of a DanbaoProp, one row each. setData replaces the model and
 * refreshes the list. getView writes "name:" and the value into a recycled row, and shows a
 * divider line under every row except the last.
 */
package com.valnorix.hd.danbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.DanbaoProp;

public class DanBaoSpecAdapter extends BaseAdapter {

	private Context mContext;
	private DanbaoProp mData;

	public DanBaoSpecAdapter(Context context) {
		mContext = context;
	}

	public void setData(DanbaoProp data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 when the model or its list is missing or empty.
		if (mData != null && mData.data != null && mData.data.size() > 0) {
			return mData.data.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null in the same cases where getCount returns 0.
		if (mData != null && mData.data != null && mData.data.size() > 0) {
			return mData.data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.danbao_prop_adapter_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.mTextViewName = (TextView) convertView.findViewById(R.id.prop_name);
			holder.mTextViewValue = (TextView) convertView.findViewById(R.id.prop_value);
			holder.line = convertView.findViewById(R.id.line);
			holder.content = convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Rows are reused, so when prop is null the texts set for an earlier item are left as they
		// were.
		DanbaoProp.Prop prop = (DanbaoProp.Prop) getItem(position);
		if (prop != null) {
			holder.mTextViewName.setText(prop.name + ":");
			holder.mTextViewValue.setText(prop.value);
		}
		// The divider is hidden only on the last row. It is set visible again otherwise, because
		// recycled rows may have had it hidden.
		if(position==getCount()-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView mTextViewName;
		TextView mTextViewValue;
		View line;
		View content;
	}
}
