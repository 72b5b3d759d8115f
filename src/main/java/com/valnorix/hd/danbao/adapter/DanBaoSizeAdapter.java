/*
 * Shows a product's size details as list rows, where each entry is either a text block or a
 * picture. setSizeDetails swaps in a whole ShareDetails model and refreshes the list, and getCount
 * reads the size_detail list from it. getView fills a recycled row per entry, sending picture
 * entries to prepareImg. prepareImg sizes the ImageView to the parent's inner width, keeps the
 * picture's aspect ratio, and has Picasso load the URL.
 */
package com.valnorix.hd.danbao.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.ShareDetails;
import com.valnorix.hd.app.model.ShareDetails.Content;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.view.CenterBackGroundDrawable;
import com.squareup.picasso.Picasso;

public class DanBaoSizeAdapter extends BaseAdapter {
	
	private Context mContext;
	private ShareDetails mDetails;
	
	public DanBaoSizeAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Replaces the whole model; notifyDataSetChanged makes the list ask for getCount and getView
	 * again.
	 */
	public void setSizeDetails(ShareDetails sizeDetails)
	{
	    mDetails=sizeDetails;
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 when any link in the data, data.size_detail chain is null.
		if (mDetails != null && mDetails.data != null && mDetails.data.size_detail != null) {
			return mDetails.data.size_detail.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no null check here, so callers must only ask for positions below getCount.
		return mDetails.data.size_detail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built only when a new row is inflated; recycled rows get theirs back from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.detail_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mTitleInfo = (TextView) convertView.findViewById(R.id.info);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Object obj = getItem(position);
		if (obj != null) {
			Content content = (Content) obj;
			// Both visibility branches are set because a recycled row may still show the previous
			// entry's state.
			if (!TextUtils.isEmpty(content.title)) {
				holder.mTitle.setVisibility(View.VISIBLE);
				holder.mTitle.setText(content.title);
			} else {
				holder.mTitle.setVisibility(View.GONE);
			}
			// For "img" entries, html holds the picture URL rather than text.
			if ("img".equals(content.type)) {
				holder.mTitleInfo.setVisibility(View.GONE);
				holder.mImageView.setVisibility(View.VISIBLE);
				prepareImg(holder.mImageView, content.html, parent, convertView, content.width, content.height);
			} else {
				holder.mTitleInfo.setVisibility(View.VISIBLE);
				holder.mImageView.setVisibility(View.GONE);
				holder.mTitleInfo.setText(content.html);
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView mTitle;
		TextView mTitleInfo;
		ImageView mImageView;
	}

	private void prepareImg(ImageView img, String url, View parent, View convertView, int n_width, int n_height) {
		// Returning here also keeps the division below from dividing by a zero n_width.
		if (n_height == 0 || n_width == 0 || TextUtils.isEmpty(url)) {
			return;
		}
		
		// n_height is in the picture's own units and is compared with 90dp converted to pixels.
		if (n_height > DisplayUtil.dipToPixels(mContext, 90)) {
			Drawable pic = new CenterBackGroundDrawable(mContext, R.drawable.default_pic_bg);
			img.setBackgroundDrawable(pic);
		}
		
		// Example: a parent 720 px wide with 20 px padding on each side gives 680; a 400x300
		// picture then gets height 680*300/400 = 510, using integer division.
		int max_width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		img.getLayoutParams().width = max_width;
		img.getLayoutParams().height = max_width * n_height / n_width;
		Picasso.with(mContext).load(url).into(img);
	}
}
