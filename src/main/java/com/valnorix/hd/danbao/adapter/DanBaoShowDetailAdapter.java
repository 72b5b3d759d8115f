/*
 * Feeds a list of ItemPicInfo to an AdapterView. It creates one 80dp square CENTER_CROP ImageView
 * per row and loads each item's g_show_pic into it with Picasso. A null list gives an empty
 * adapter.
 */
package com.valnorix.hd.danbao.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnorix.hd.app.model.ShowItemModel;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Strip of one show post's pictures, one square thumbnail (g_show_pic) per picture.
 */
public class DanBaoShowDetailAdapter extends BaseAdapter {

	private Activity mContext;
	private List<ShowItemModel.ItemPicInfo> mPics;

	public DanBaoShowDetailAdapter(Activity context, List<ShowItemModel.ItemPicInfo> data) {
		this.mContext = context;
		this.mPics = data;
	}

	@Override
	public int getCount() {
		return mPics != null ? mPics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when there is no list.
		return mPics != null ? mPics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 80dp in pixels, for example 240 px at density 3.0, used for both width and height.
			int size = DisplayUtil.dipToPixels(mContext, 80);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = imageView;
		}
		ImageView imageView = (ImageView) convertView;
		String url = mPics.get(position).g_show_pic;
		if (StringUtils.isNotBlank(url)) {
			Picasso.with(mContext).load(url).into(imageView);
		}
		return convertView;
	}

}
