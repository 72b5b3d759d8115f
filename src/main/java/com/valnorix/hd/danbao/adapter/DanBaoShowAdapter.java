/*
 * Adapter for show posts that binds the avatar, nickname, HTML content, time and a horizontal
 * strip of pictures through a cached ViewHolder. Tapping a picture opens DanBaoBigImageFragment
 * through MainActivity, with the whole picture list and the tapped position in its arguments.
 * setData and clear notify the list themselves. clear empties the same list object that setData
 * received, so the caller's list is emptied too.
 */
package com.valnorix.hd.danbao.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.adapter.ImageListCacheAdapter;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.ShowItemModel;
import com.valnorix.hd.danbao.fragment.DanBaoBigImageFragment;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.view.HorizontalListView;
import com.valnorix.hd.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DanBaoShowAdapter extends ImageListCacheAdapter<ShowItemModel.ShowItemSub>{
	
	private MainActivity mActivity;
	private List<ShowItemModel.ShowItemSub> mData = new ArrayList<ShowItemModel.ShowItemSub>();
	private String r = "";

	public DanBaoShowAdapter(Activity context) {
		super(context);
		// mActivity stays null for any other activity, and picture taps then do nothing.
		if(context instanceof MainActivity){
			this.mActivity = (MainActivity) context;
		}
	}
	public void setData(List<ShowItemModel.ShowItemSub> data){
		this.mData = data;
		this.notifyDataSetChanged();
	}
	
	public List<ShowItemModel.ShowItemSub> getData(){
		return this.mData;
	}
	
	public void setR(String r){
		this.r = r;
	}
	
	@Override
	public void clear() {
		if(this.mData != null){
			this.mData.clear();
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// With a null list the count falls back to the base class.
		return this.mData != null ? this.mData.size() : super.getCount();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShowItemModel.ShowItemSub item = this.mData.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.show_item_list_layout, null);
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.user_icon);
			holder.nickname = (TextView) convertView.findViewById(R.id.show_user_name);
			holder.content = (TextView) convertView.findViewById(R.id.show_description);
			holder.picsLayout = (HorizontalListView) convertView.findViewById(R.id.show_list_info);
			holder.showTime = (TextView) convertView.findViewById(R.id.show_time);
			holder.showColor = (TextView) convertView.findViewById(R.id.show_color);
			holder.showSize = (TextView) convertView.findViewById(R.id.show_size);
			holder.showWeight = (TextView) convertView.findViewById(R.id.show_weight);
			holder.showShenGao = (TextView) convertView.findViewById(R.id.show_shengao);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(item != null){
			setMessage(holder, item);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item != null && !TextUtils.isEmpty(item.article_id)){
					CustomToast.makeText(mContext, "去文章信息界面未做", 2000).show();
				}
			}
		});
		
		return convertView;
	}
	/**
	 * One shared listener serves the avatar and the nickname. It reads the post from the view's
	 * tag, which setMessage sets before attaching the listener.
	 */
	View.OnClickListener toHerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowItemModel.ShowItemSub item = (ShowItemModel.ShowItemSub)v.getTag();
			if(item.uinfo != null){
				 CustomToast.makeText(mContext, "打开他人页", 2000).show();
			}
		}
	};
	
	private void setMessage(ViewHolder holder, final ShowItemModel.ShowItemSub item){
		// The nickname is cleared first so that a recycled row does not keep the previous post's
		// name.
		holder.nickname.setText("");
		if(item.uinfo != null){
			if(!TextUtils.isEmpty(item.uinfo.avatar_a)){
				holder.avatar.setImageViewUrl(item.uinfo.avatar_a);
			}
			holder.avatar.setTag(item);
			holder.avatar.setOnClickListener(toHerListener);
			if(!TextUtils.isEmpty(item.uinfo.nickname)){
				holder.nickname.setText(item.uinfo.nickname);
			}
			holder.nickname.setTag(item);
			holder.nickname.setOnClickListener(toHerListener);
		}
		
		// Html.fromHtml turns the HTML markup into styled text.
		if(!TextUtils.isEmpty(item.article_htmlcontent)){
			holder.content.setText(Html.fromHtml(item.article_htmlcontent));
			holder.content.setVisibility(View.VISIBLE);
		}else{
			holder.content.setVisibility(View.GONE);
		}
		holder.showTime.setText("");
		if(!TextUtils.isEmpty(item.article_create_time)){
			holder.showTime.setVisibility(View.VISIBLE);
			holder.showTime.setText(item.article_create_time);
		}
		if(item.itemPicInfos != null && item.itemPicInfos.size() > 0){
			holder.picsLayout.setVisibility(View.VISIBLE);
			// A new DanBaoShowDetailAdapter is built on each bind so the strip shows this post's
			// pictures.
			DanBaoShowDetailAdapter detailAdapter = new DanBaoShowDetailAdapter(mContext, item.itemPicInfos);
			holder.picsLayout.setAdapter(detailAdapter);
			holder.picsLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();  
			        // The raw cast requires itemPicInfos to be an ArrayList at runtime; otherwise
			        // it throws ClassCastException. "select" carries the index of the tapped
			        // picture.
			        bundle.putParcelableArrayList("pics", (ArrayList)item.itemPicInfos);
			        bundle.putInt("select", position);
			        Debug.trace("r", "---pos--->" + item.itemPicInfos.get(position).pic_url);
			        DanBaoBigImageFragment fragment=new DanBaoBigImageFragment();
			        fragment.setArguments(bundle);
			        
			        if(mActivity != null){
			        	mActivity.showSecondFragment(fragment);
			        }
				}
			});
		}else{
			holder.picsLayout.setVisibility(View.GONE);
		}
		
	}
	
	private class ViewHolder{
		RoundImageView avatar;
		TextView nickname;
		TextView content;
		HorizontalListView picsLayout;
		TextView showTime;
		TextView showColor;
		TextView showSize;
		TextView showWeight;
		TextView showShenGao;
		TextView time;
	}

}
