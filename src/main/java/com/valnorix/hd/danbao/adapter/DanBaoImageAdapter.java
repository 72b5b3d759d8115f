/*
 * List adapter that shows each URL as an ImageView filling its cell, stretched with FIT_XY and
 * loaded by Picasso. A null URL list gives a count of 0.
 */
package com.valnorix.hd.danbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnorix.hd.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DanBaoImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mUrls;
	
	public DanBaoImageAdapter(Context context, List<String> data){
		this.mContext = context;
		this.mUrls = data;
	}

	@Override
	public int getCount() {
		return mUrls != null ? mUrls.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mUrls != null ? mUrls.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ImageView imageView = new ImageView(mContext);
			// Children of an AbsListView need AbsListView.LayoutParams.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = imageView;
		}
		ImageView imageView = (ImageView) convertView;
		String currentUrl = mUrls.get(position);
		// Picasso is not called when the URL is blank.
		if(StringUtils.isNotBlank(currentUrl)){
			Picasso.with(mContext).load(currentUrl).into(imageView);
		}
		return convertView;
		
	}

}
