/*
 * Shows logistics tracking entries as a vertical timeline, where each row holds a time, a
 * description and an ExpressLineView drawn beside them. The first row is highlighted and marked as
 * done, the last row gets a vehicle icon, and the line in each row is stretched to the height of
 * the row's content once layout has measured it.
 */
package com.valnorix.hd.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.R;
import com.valnorix.hd.view.ExpressLineView;

import java.util.List;

public class LogisticsListViewAdapter extends BaseAdapter {
	private Context context;
	private List<ExpressItem> items;
	/**
	 * Keeps the given list reference; later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public LogisticsListViewAdapter(Context context, List<ExpressItem> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.logisticslayoutitem, null);
			holder.content = convertView.findViewById(R.id.express_item_parent);
			holder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.textTime);
			holder.mTextViewContent = (TextView) convertView
					.findViewById(R.id.textContent);
			holder.mViewLine1 = (ExpressLineView) convertView
					.findViewById(R.id.express_line_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExpressItem expressItem = (ExpressItem) getItem(position);
		if (null != expressItem) {
			holder.mTextViewTime.setText(expressItem.time);
			holder.mTextViewContent.setText(expressItem.context);
		}

		// Only the entry at position 0 gets pink description text, and all times and other
		// descriptions are light gray. Both colors are set on every bind because rows are
		// recycled.
		if (position == 0) {
			holder.mTextViewContent.setTextColor(context.getResources()
					.getColor(R.color.pink));
			holder.mTextViewTime.setTextColor(context.getResources().getColor(
					R.color.light_gray));
		} else {
			holder.mTextViewContent.setTextColor(context.getResources()
					.getColor(R.color.light_gray));
			holder.mTextViewTime.setTextColor(context.getResources().getColor(
					R.color.light_gray));
		}

		// isMeasured is reset on every bind so the listener resizes the line once on the next
		// layout pass. The height is the measured height minus the top and bottom padding, so
		// 120px with 10px of padding on each side gives 100px.
		holder.isMeasured = false;
		holder.mViewLine1.setAnchorView(holder.mTextViewContent);
		// 等待expresslineview和text刷新完毕之后生成高度
		holder.content.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!holder.isMeasured) {
							holder.mViewLine1.getLayoutParams().height = holder.content
									.getMeasuredHeight()
									- holder.content.getPaddingTop()
									- holder.content.getPaddingBottom();
							holder.mViewLine1.requestLayout();
							holder.isMeasured = true;
						}
					}
				});
		// The position 0 case is checked first, so a single entry gets the done icon with only the
		// second line segment. Middle rows clear the icon and show both segments, and invalidate
		// then redraws the line with these settings.
		if (position == 0) {
			holder.mViewLine1.setIconBitmapResId(R.drawable.deal_ico_logistics_done);
			holder.mViewLine1.isShowFirstLine(false);
			holder.mViewLine1.isShowSecondLine(true);
		} else if (position == getCount() - 1) {
			holder.mViewLine1.setIconBitmapResId(R.drawable.deal_ico_logistics_car);
			holder.mViewLine1.isShowSecondLine(false);
			holder.mViewLine1.isShowFirstLine(true);
		} else {
			holder.mViewLine1.setIconBitmap(null);
			holder.mViewLine1.isShowFirstLine(true);
			holder.mViewLine1.isShowSecondLine(true);
		}
		holder.mViewLine1.invalidate();
		return convertView;
	}
	static class ViewHolder{
		public ImageView mImageViewCar;
		public TextView mTextViewContent;
		public TextView mTextViewTime;
		public View mViewLine2;
		public ExpressLineView mViewLine1;
		 public ImageView mImageViewIcon;
		 public View content;
		 boolean isMeasured;
	}
	
	/**
	 * Gson maps the JSON keys context and time onto these fields.
	 */
	public static class ExpressItem{
		@SerializedName("context")
		public String context;

		@SerializedName("time")
		public String time;
	}
}
