/*
 * Shows MagaGroup entries as rows of name and checkbox where exactly one position counts as
 * chosen, held in check. getView ticks only the row matching check, and a tap on a row or its box
 * moves check there and calls notifyDataSetChanged so every visible row is redrawn with a single
 * tick. Callers read or preset the choice through getChecked and setChecked.
 */
package com.valnorix.hd.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.MagaGroup;

import java.util.ArrayList;

public class CollectMagazineAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private TextView nameText;
	/**
	 * Chosen row position; starting at 0 means the first row shows as chosen before any tap.
	 */
	private int check = 0;
	private CheckBox checkBox;
	private Context mContext;
	private ArrayList<MagaGroup> list;

	public CollectMagazineAdapter(Context context,
			ArrayList<MagaGroup> conlist) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = conlist;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Uses group_id as the id when it parses as a long, e.g. "42" gives 42; a null item, empty id
	 * or an id such as "abc" that throws falls back to the position.
	 */
	public long getItemId(int position) {
		try {
			if (list.get(position) != null
					&& !TextUtils.isEmpty(list.get(position).group_id)) {
				return Long.parseLong(list.get(position).group_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final MagaGroup item = (MagaGroup) getItem(position);

		View itemView;
		// A fresh row is inflated on every call, so convertView is never reused and no state
		// carries over from a recycled row.
		itemView = mInflater.inflate(R.layout.contactsitem, null);
		nameText = (TextView) itemView.findViewById(R.id.contact_name);
		checkBox = (CheckBox) itemView.findViewById(R.id.contacts_check);
		if (check == position) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		nameText.setText(item.name != null ? item.name.trim() : "");

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (check != position) {
					check = position;

				}
				notifyDataSetChanged();
			}
		});
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check != position) {
					check = position;

				}
				notifyDataSetChanged();

			}
		});

		// A lone row gets the box shape; otherwise the first, last and inner rows get header,
		// bottom and middle shapes.
		if (getCount() == 1) {
			itemView.setBackgroundResource(R.drawable.set_box_selector);

		} else if (position == 0) {
			itemView.setBackgroundResource(R.drawable.set_header_selector);

		} else if (position == getCount() - 1) {
			itemView.setBackgroundResource(R.drawable.set_bottom_selector);

		} else {
			itemView.setBackgroundResource(R.drawable.set_middle_selector);
		}

		// --item主体之间的间隔
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources()
						.getDisplayMetrics());
		itemView.setPadding(padding, padding, padding, padding);

		return itemView;
	}

	public int getChecked() {
		return check;
	}

	/**
	 * Only stores the position; rows show it once the list redraws, such as after
	 * notifyDataSetChanged.
	 */
	public void setChecked(int pos) {
		check = pos;
	}
}
