/*
 * Shows a full-width dialog at the bottom of the screen with two grids of choices, sort and price,
 * filled from string-array resources. Each grid's adapter keeps one selected position, and a tap
 * on a cell moves it. The confirm button turns the two positions into entries of parallel key
 * arrays and passes them to OnSelectedListener. The close button only dismisses. The adapters
 * exist only after onCreate, so setCurrentSortStatue has no effect before the dialog is first
 * shown.
 */
package com.valnorix.hd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.view.MyGridView;

import java.util.ArrayList;

/**
 * 所有商品 选择排序的弹出对话框
 */
public class SelectGoodsDialog extends Dialog implements android.view.View.OnClickListener {
	private Activity mContext;
	private MyGridView sortGridView;
	private MyGridView priceGridView;
	private SelectTextAdapter sortAdapter;
	private SelectTextAdapter priceAdapter;

	private OnSelectedListener listener;
	private ArrayList<String> sortList;
	private ArrayList<String> priceList;
	/**
	 * Taken from the constructor's defaultSort; price always starts at the first entry.
	 */
	private int sort = 0;
	private int price = 0;
	/**
	 * Indexed by the grid positions, so each key array needs at least as many entries as its
	 * display array (select_sort / select_price).
	 */
	private String[] keySorts;
	private String[] keyPrices;

	public SelectGoodsDialog(Activity context, int theme, OnSelectedListener listener, int defaultSort) {
		super(context, theme);
		mContext = context;
		this.listener = listener;
		sort = defaultSort;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_goods_dialog_layout);
		Window window = getWindow();
		window.setWindowAnimations(R.style.Theme_animation);
		WindowManager.LayoutParams param = window.getAttributes();
		// Anchors the window to the bottom edge at full width, unlike PromptDialog's centred 80%
		// window.
		param.gravity = Gravity.BOTTOM;
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(param);
		findViewById(R.id.btn_dialog_close).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		keySorts = mContext.getResources().getStringArray(R.array.select_sort_key);
		keyPrices = mContext.getResources().getStringArray(R.array.select_price_key);
		String[] sorts = mContext.getResources().getStringArray(R.array.select_sort);
		sortList = new ArrayList<String>();
		for (String str : sorts) {
			sortList.add(str);
		}
		String[] prices = mContext.getResources().getStringArray(R.array.select_price);
		priceList = new ArrayList<String>();
		for (String str : prices) {
			priceList.add(str);
		}
		this.sortGridView = (MyGridView)findViewById(R.id.sort_grid);
		this.priceGridView = (MyGridView)findViewById(R.id.price_grid);
		sortAdapter = new SelectTextAdapter(mContext, -1, sortList);
		priceAdapter = new SelectTextAdapter(mContext, -1, priceList);
		// Selections are set before the adapters are attached, so the first layout pass already
		// highlights them.
		sortAdapter.setSelectPosition(sort);
		priceAdapter.setSelectPosition(price);
		sortGridView.setAdapter(sortAdapter);
		priceGridView.setAdapter(priceAdapter);
		// The column count depends on the widest label in each array, so the two grids can have
		// different counts.
		sortGridView.setNumColumns(calculateRowCount(mContext, sorts));
		priceGridView.setNumColumns(calculateRowCount(mContext, prices));
		
	}
	
	/**
	 * Returns the number of columns to use, clamped to 1..3. It measures every label at a 16sp
	 * text size and takes the widest one, with a 16 px floor. It adds 25dp of cell padding, then
	 * divides the screen width minus 50dp by that cell width. Example: a widest label of 200 px
	 * plus 25dp as 75 px gives 275. With screenWidth 1080 and 50dp as 150 px, (1080 - 150) / 275 =
	 * 3.38, which truncates to 3.
	 */
	public int calculateRowCount(Context activity, String[] list) {
		// The 16 px starting value keeps the divisor positive even for an empty array or empty
		// labels.
		float maxItemWidth = 16.0f;

		int paddingLr = 16;
		// Despite its name, this holds the 16sp text size in pixels, computed with scaledDensity
		// so it follows the user's font scale.
		int density = DisplayUtil.sp2px(paddingLr, activity.getResources().getDisplayMetrics().scaledDensity);

		Paint mPaint = new Paint();
		mPaint.setTextSize(density);
		for (String str : list) {
			maxItemWidth = Math.max(maxItemWidth, mPaint.measureText(str));
		}
		maxItemWidth += DisplayUtil.dip2px(25, activity.getResources().getDisplayMetrics().density);
		int number_col = (int) ((AppConstants.screenWidth - DisplayUtil.dip2px(50,
				activity.getResources().getDisplayMetrics().density)) / maxItemWidth);
		// A very narrow screen or long labels can make the quotient 0, so it is raised to 1; wide
		// screens are capped at 3.
		return Math.min(Math.max(number_col, 1), 3);
	}

	public void setCurrentSortStatue(int num){
		if(sortAdapter != null){
			// Only the stored position changes here; the highlight moves when the grid next
			// rebuilds its cells.
			sortAdapter.setSelectPosition(num);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_ok:
			if (listener != null) {
				// Maps each selected position to the key at the same index, e.g. sort position 2
				// sends keySorts[2].
				listener.onSelected(keySorts[sortAdapter.getSelectPosition()], keyPrices[priceAdapter.getSelectPosition()]);
			}
			this.dismiss();
			break;
		case R.id.btn_dialog_close:
			this.dismiss();
			break;
		default:
			break;
		}

	}

	public class SelectTextAdapter extends ArrayAdapter<String> {

		/**
		 * Shared by every cell, created once from the constructor's context.
		 */
		LayoutInflater mLayoutInflater = null;
		private int selectPosition = 0;

		public SelectTextAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (objects.size() == 1) {
				selectPosition = 0;
			}
		}

		public void setSelectPosition(int position) {
			selectPosition = position;
		}

		public int getSelectPosition() {
			return selectPosition;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell and styles it from whether position equals
			// selectPosition.
			String item = getItem(position);
			View view = mLayoutInflater.inflate(R.layout.select_choice_item, null);

			TextView mNameView = (TextView) view.findViewById(R.id.item_text);

			mNameView.setEnabled(true);
			if (position == selectPosition) {
				mNameView.setBackgroundResource(R.drawable.buydialog_property_bg_pressed);
				mNameView.setTextColor(Color.WHITE);
			} else {
				mNameView.setBackgroundResource(R.drawable.buydialog_property_bg);
				mNameView.setTextColor(Color.parseColor("#666666"));
			}
			mNameView.setText(item);

			mNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped cell; notifyDataSetInvalidated makes the grid redraw all
					// cells, so the old highlight is cleared and the new one drawn.
					selectPosition = position;
					notifyDataSetInvalidated();
				}
			});
			// Gives the cell grid-compatible layout params so it fills its column width.
			mNameView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			return view;
		}
	}

	/**
	 * 选择监听器
	 */
	public interface OnSelectedListener {
		public void onSelected(String sort, String price);
	}

}
