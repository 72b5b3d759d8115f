/*
 * Backs a strip of orders: setOrders swaps in the caller's list and setSelected marks one
 * position, and both redraw the strip. getView inflates a new row every time and fills it from the
 * order's first goods. No position is selected until setSelected is called.
 */
package com.valnorix.hd.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderGoods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip adapter of the logistics page: the user's orders awaiting receipt, each shown by its first
 * goods' picture and title; the selected one stands on the logistics background.
 */
public class LogisticsHorizontalListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Order> mOrders = new ArrayList<Order>();
	/**
	 * -1 matches no position, so nothing is highlighted at first.
	 */
	private int mSelected = -1;

	public LogisticsHorizontalListViewAdapter(Context context) {
		mContext = context;
	}

	public void setOrders(List<Order> orders) {
		// The caller's list is kept as it is, not copied, so later changes to it show on the next
		// redraw.
		mOrders = orders;
		notifyDataSetChanged();
	}

	public void setSelected(int position) {
		mSelected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not an order id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.logisticslayout, parent, false);
		// Only the first goods of an order is shown, so every order needs at least one goods.
		OrderGoods goods = mOrders.get(position).orderGoodsList.get(0);
		((TextView) view.findViewById(R.id.order_list_goods_title)).setText(goods.goods_title);
		// Without a picture URL no load starts, and the image view keeps what the layout gives it.
		if (!TextUtils.isEmpty(goods.b_pic_url)) {
			Picasso.with(mContext).load(goods.b_pic_url).into((ImageView) view.findViewById(R.id.order_list_goods_pic));
		}
		// Resource 0 sets no background, so only the selected row stands out.
		view.setBackgroundResource(position == mSelected ? R.drawable.logistics_bg : 0);
		return view;
	}

}
