/*
 * List adapter for buyer comments that binds each row's avatar, nickname, text, time and style
 * through a cached ViewHolder. setData only swaps the list reference, so callers must call
 * notifyDataSetChanged themselves. Because rows are recycled, every field bound here is set on
 * both branches, so no value is left over from an earlier row.
 */
package com.valnorix.hd.danbao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.ItemCommentList;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DanBaoCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<ItemCommentList.Comment> mData = new ArrayList<ItemCommentList.Comment>();
	
	public DanBaoCommentAdapter(Context context){
		this.mContext = context;
	}
	/**
	 * Stores the caller's list itself; the change is not shown until the caller notifies the
	 * adapter.
	 */
	public void setData(List<ItemCommentList.Comment> data){
		this.mData = data;
	}
	
	public List<ItemCommentList.Comment> getData(){
		return this.mData;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give a count of 0, so getView is never called against
		// a null list.
		if(mData != null && mData.size() > 0){
			return mData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and cached in the tag; a recycled row reuses
		// them.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.danbao_buyer_comment_item, null);
			ViewHolder vh = new ViewHolder();
			vh.icon = (RoundImageView) convertView.findViewById(R.id.reply_icon);
			vh.nameView = (TextView) convertView.findViewById(R.id.reply_nickname);
			vh.commentView = (TextView) convertView.findViewById(R.id.reply_description);
			vh.time = (TextView) convertView.findViewById(R.id.reply_time);
			vh.color = (TextView) convertView.findViewById(R.id.reply_color);
			vh.size = (TextView) convertView.findViewById(R.id.reply_size);
			vh.shenGao = (TextView) convertView.findViewById(R.id.reply_shengao);
			vh.weight = (TextView) convertView.findViewById(R.id.reply_weight);
			vh.appendInfoLay = (LinearLayout) convertView.findViewById(R.id.reply_append_info_lay);
			convertView.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();
		ItemCommentList.Comment comment = mData.get(position);
		// When uInfo is null, the avatar is hidden and the name and click listener are cleared.
		if(comment.uInfo != null){
			vh.icon.setVisibility(View.VISIBLE);
			vh.icon.setImageViewUrl(comment.uInfo.avatar_a);
			vh.nameView.setText(comment.uInfo.nickname);
			vh.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomToast.makeText(mContext, "到他人页未做", 2000).show();
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the avatar's space, so the rest of the row stays in
			// the same place.
			vh.icon.setVisibility(View.INVISIBLE);
			vh.icon.setOnClickListener(null);
			vh.nameView.setText("");
		}
		if(TextUtils.isEmpty(comment.content)){
			//评论内容
			vh.commentView.setVisibility(View.GONE);
		}else{
			vh.commentView.setVisibility(View.VISIBLE);
			vh.commentView.setText(comment.content);
		}
		
		if(StringUtils.isNotBlank(comment.time)){
			vh.time.setVisibility(View.VISIBLE);
			vh.time.setText(comment.time);
		}else{
			vh.time.setVisibility(View.GONE);
		}
		
		// The comment's style text is shown in the view held as color.
		if(StringUtils.isNotBlank(comment.style)){
			vh.color.setVisibility(View.VISIBLE);
			vh.color.setText(comment.style);
		}else {
			vh.color.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		LinearLayout appendInfoLay;
		RoundImageView icon;
		TextView nameView;
		TextView commentView;
		TextView time;
		TextView color;
		TextView size;
		TextView shenGao;
		TextView weight;
	}

}
