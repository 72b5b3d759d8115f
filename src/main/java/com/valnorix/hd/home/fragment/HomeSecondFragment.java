/*
 * Shows a plain screen with a text and a button that opens another instance of the same fragment,
 * under a title bar whose test buttons each show a toast. Its size ratios are set on creation,
 * before the view is built.
 */
package com.valnorix.hd.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.hd.R;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

public class HomeSecondFragment extends BaseSecondFragment implements OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ratios 1/2 and 1 go to the base class before onInitView runs.
		setFragmentSizeWithRatio(1f/2, 1f);
	}
	public String initContent() {
		return "homeSecondFragment";
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scond_fragment_btn:
			// Each tap shows a new instance, so these screens can stack with every press.
			mActivty.showSecondFragment(new HomeSecondFragment());
			break;

		default:
			break;
		}
	}
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.secondfragment, null);
		TextView textView = (TextView) view.findViewById(R.id.txt_content);
		view.findViewById(R.id.scond_fragment_btn).setOnClickListener(this);
		textView.setText(initContent());
		return view;
	}
	
	
	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		// The mode is built first; then a title image, one left button and right buttons at
		// indexes 0 and 1 are set, and each button only shows a toast.
		TitleBarMode mode = new TitleBarMode(1, 2,true);
		titleBarView.init(mode).setTitle(R.drawable.header_logo).setLeftBtnByIndex(0,null, 
				R.drawable.ic_launcher, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mActivty, "Left_test", Toast.LENGTH_SHORT).show();
			}
		}).setRightBtnByIndex(0, null, R.drawable.ic_launcher, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mActivty, "right_btn1_test", Toast.LENGTH_SHORT).show();
			}
		}).setRightBtnByIndex(1, "test", R.drawable.ic_launcher, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mActivty, "right_btn2_test", Toast.LENGTH_SHORT).show();
			}
		});
		return titleBarView;
	}
	
	@Override
	protected void loadData() {
		
	}
	@Override
	protected void reloadData() {
		
	}
}
