/*
 * Lists recommended shops, each row showing an icon, a name and a follow button, with the divider
 * hidden on the last row. A tap on the button sends a GET to shop/follow or shop/unfollow with
 * shop_id, r and frm=pay_success, showing the hosting BaseActivity's progress dialog until a
 * callback arrives. A reply with code 0 flips the shop's isFollowing flag and shows the server
 * message as a toast. The Context must be an Activity that is also a BaseActivity.
 */
package com.valnorix.hd.doota.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.shop.model.ShopApply;
import com.valnorix.hd.utils.ViewHolderUtils;
import com.valnorix.hd.view.MyAttentionTextView;
import com.valnorix.hd.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 推荐店铺列表
 */

public class RecommendShopListAdapter extends BaseAdapter {
	
	/**
	 * Starts empty so getCount works before any data arrives. setAdapterData replaces the
	 * reference with the caller's list.
	 */
	private ArrayList<RecommendShopModel> mRecommendShopDatas = new ArrayList<RecommendShopModel>();
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * One request-state object is shared by all rows, so each tap overwrites its URL and busy
	 * flag.
	 */
	private Request.RequestState requestAttentionState;
	
	public RecommendShopListAdapter(Context context) {
		this.mContext = context;
		mInflater = ((Activity) context).getLayoutInflater();

		requestAttentionState = new Request.RequestState();
	}
	
	/**
	 * 记录店铺列表信息
	 */
	public static class RecommendShopModel {
		public String r;
		public String shop_face_img;
		public String shop_id;
		public String shop_nick;
		boolean isFollowing = false;
	}
	
	
	public void setAdapterData(ArrayList<RecommendShopModel> mRecommendShopDatas) {
		// The caller's list is kept by reference; passing null would make getCount throw.
		this.mRecommendShopDatas = mRecommendShopDatas;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mRecommendShopDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecommendShopDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the private setAdapterData must reset every view field, including
		// both divider branches.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.recommend_buy_shop_list_item, null);
		}
		setAdapterData(convertView, position);
		return convertView;
	}


	private void setAdapterData(View convertView, final int position) {
		final RecommendShopModel shopModel = (RecommendShopModel) getItem(position);
		
		RoundImageView shopIcon = (RoundImageView) ViewHolderUtils.get(convertView, R.id.recommend_shop_icon);
		TextView  shopNameText = (TextView)ViewHolderUtils.get(convertView,  R.id.recommend_shop_name);
		final MyAttentionTextView shopAttentionBtn = (MyAttentionTextView) ViewHolderUtils.get(convertView, R.id.recommend_attention_btn);
		final View shopLine = ViewHolderUtils.get(convertView, R.id.bottomLine);
		
		shopIcon.setImageViewUrl(shopModel.shop_face_img);
		shopNameText.setText(shopModel.shop_nick);
		if(position == getCount() -1){
			// Only the final position hides the divider, e.g. with 5 shops row 4 has none.
			shopLine.setVisibility(View.GONE);//最后一个条目，不显示分割线
		}else{
			shopLine.setVisibility(View.VISIBLE);
		}
		
		// Reflects the locally stored flag; the server is not queried when a row is drawn.
		shopAttentionBtn.setAttention(shopModel.isFollowing);//设置关注状态
		
		shopAttentionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads isFollowing at tap time, so a row bound before a toggle still sends the
				// opposite request.
				changeAttentionState(shopModel.isFollowing, position);
			}
		});
	}
	
	private void changeAttentionState(final boolean isFollowing, final int pos){
		final RecommendShopModel currentShop = mRecommendShopDatas.get(pos);
		// The current state picks the endpoint: a followed shop is unfollowed, otherwise followed.
		if(isFollowing){
			requestAttentionState.reqeustURL = "shop/unfollow";
		}else{
			requestAttentionState.reqeustURL = "shop/follow";
		}
		
		requestAttentionState.isRequestServer = true;
		((BaseActivity) mContext).showDialog();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop_id", currentShop.shop_id));
		params.add(new BasicNameValuePair("r", currentShop.r));
		params.add(new BasicNameValuePair("frm", "pay_success"));// frm 场景标识
		Request.doAsyncRequestWithHandlder(params, requestAttentionState.reqeustURL, "GET",
				new Request.RequestListener() {
			
					@Override
					public void onException(Request.RequestException e) {
						((BaseActivity) mContext).dismissDialog();
						// On failure the follow flag is left unchanged and the row is not redrawn.
						requestAttentionState.isRequestServer = false;
					}

					@Override
					public void onComplete(String response) {
						requestAttentionState.isRequestServer = false;
						((BaseActivity) mContext).dismissDialog();
						// An empty response skips both the state change and the redraw.
						if (!TextUtils.isEmpty(response)) {
							Gson mGson = new Gson();
							ShopApply shopApply = mGson.fromJsonWithNoException(response, ShopApply.class);
							// Only code 0 flips the flag and shows the toast; any other code
							// leaves the flag as it was.
							if (shopApply != null && shopApply.code == 0) {
								if(isFollowing){
									currentShop.isFollowing = false;
								}else{
									currentShop.isFollowing = true;
								}
								CustomToast.makeText(mContext, shopApply.msg, 2000).show();
							}
							// Redraws all rows so the tapped button shows its new state.
							notifyDataSetChanged();
						}
					}
				});
	}
}
