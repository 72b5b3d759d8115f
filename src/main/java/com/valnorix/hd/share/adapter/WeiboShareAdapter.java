/*
 * Shows InviteWeiboUser entries as recycled rows of avatar, name and checkbox, for picking several
 * users at once. Selection lives on each user's isSelected flag rather than in the adapter, so
 * getView restores the box from that flag whenever a recycled row is rebound. A tap on the row
 * flips both the box and the flag, then reports the position and new state to the
 * WeiboShareListener if one is set.
 */
package com.valnorix.hd.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.InviteWeiboUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WeiboShareAdapter extends BaseAdapter {
	private ArrayList<InviteWeiboUser> userList = new ArrayList<InviteWeiboUser>();
	private Context context = null;
	private WeiboShareListener _listener = null;
	
	public WeiboShareAdapter(ArrayList<InviteWeiboUser> data, Activity mContext) {
		super();
		this.context = mContext;
		this.userList = data;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup arg2) {
		final InviteWeiboUser user = userList.get(pos);
		ViewHolder holder;
		
		// Child views are looked up once, on first inflation, and cached in a ViewHolder tag;
		// recycled rows reuse those cached views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.weibo_share_userlist_layout, null);
			ImageView userIcon = (ImageView) convertView
					.findViewById(R.id.userIcon);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.user_name);
			final CheckBox check = (CheckBox) convertView
					.findViewById(R.id.user_check);
			check.setButtonDrawable(R.drawable.yaoqing_radio_selector);
			holder = new ViewHolder();
			holder.userIcon = userIcon;
			holder.check = check;
			holder.tvName = tvName;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final int position = pos;
		
		holder.check.setChecked(user.isSelected);
		final CheckBox box = holder.check;
		// Reattached on every bind so the handler captures this row's user and position, not those
		// of whatever row the view showed before recycling.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (box.isChecked()) {
					box.setChecked(false);
					user.isSelected = false;
					if (_listener != null) {
						_listener.onItemClick(position, false);
					}
					
				} else {
					box.setChecked(true);
					user.isSelected = true;
					if (_listener != null) {
						_listener.onItemClick(position, true);
					}
				}
			}
		});
		// With the checkbox not clickable, a tap reaches the row listener above, which keeps the
		// box, the flag and the listener callback in step.
		holder.check.setClickable(false);

		// With no avatar, a pending load is cancelled and the default image is shown.
		if (!TextUtils.isEmpty(user.getAvatar())) {
			Picasso.with(context)
					.load(user.getAvatar())
					.placeholder(R.drawable.profile_icon)
					.into(holder.userIcon);
		} else {
			Picasso.with(context).cancelRequest(holder.userIcon);
			holder.userIcon.setImageResource(R.drawable.profile_icon);
		}
		holder.tvName.setText(user.getName());
		return convertView;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so rows update only when the caller
	 * triggers a redraw.
	 */
	public void setData(ArrayList<InviteWeiboUser> data) {
		userList = data;
	}
	
	private class ViewHolder {
		ImageView userIcon;
		TextView tvName;
		CheckBox check;
	}
	
	/**
	 * Receives the tapped position and its new selection state after each row tap.
	 */
	public interface WeiboShareListener {
		public void onItemClick(int position, boolean isSelected);
	}
	
	public void setListener(WeiboShareListener listener) {
		_listener = listener;
	}
}
