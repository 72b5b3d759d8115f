/*
 * A linear container that registers each tab button added to it, assigns ids in insertion order,
 * and acts as the tabs' listener. When a tab is checked, the container unchecks all tabs and then
 * forwards that tab's id to the OnTabCheckListener.
 */
package com.valnorix.hd.view.maintab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 主页Tab View
 * <p/>
 * </p> 点击事件 {@link #setOnTabCheckListener(OnTabCheckListener)}，
 * <p>
 * 但是需要实现接口 {@link OnTabCheckListener}
 * </p>
 * 
 */
public class MainTabView extends LinearLayout implements MainTabBtnInterface.MainTabViewListener {

	private OnTabCheckListener mOnTabCheckListener;
	/**
	 * Keys run from 0 to size-1 with no gaps, because each new tab is stored under the current
	 * size. For example, the third tab gets key and id 2.
	 */
	private SparseArray<MainTabBtnInterface> mTabViews = new SparseArray<MainTabBtnInterface>();

	public MainTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// 只允许加入实现MainTabBtnInterface接口的子视图
		if (child instanceof MainTabBtnInterface) {
			MainTabBtnInterface tabView = (MainTabBtnInterface) child;
			tabView.setMainTabViewListener(this);
			tabView.setTabButtonId(mTabViews.size());
			mTabViews.put(mTabViews.size(), tabView);
			super.addView(child, params);
		}
	}

	/**
	 * 设置事件
	 * 
	 * @param onTabCheckListener
	 */
	public void setOnTabCheckListener(OnTabCheckListener onTabCheckListener) {
		mOnTabCheckListener = onTabCheckListener;
	}

	@Override
	public void reset() {
		for (int i = 0; i < mTabViews.size(); i++) {
			mTabViews.get(i).setCheck(false);
		}
	}

	/**
	 * 设置默认选中
	 * 
	 * @param pos
	 */
	public void setDefualtTab(int pos) {
		// A position past the last tab is ignored. Otherwise checking goes through the tab, which
		// calls back into reset and onItemCheck.
		if (pos <= mTabViews.size() - 1) {
			mTabViews.get(pos).setCheck(true);
		}
	}

	@Override
	public void onItemCheck(int id) {
		if (mOnTabCheckListener != null) {
		    mOnTabCheckListener.onCheck(id);
		}
	}

	/**
	 * 更新指示标文字
	 * 
	 * @param id
	 *            对应的控件ID
	 * @param indicatorText
	 *            指示标文字
	 */
	public void updateIndicaterById(int id, String indicatorText) {
		if (id < mTabViews.size()) {
		    mTabViews.get(id).updateIndicator(indicatorText);
		}
	}

	public interface OnTabCheckListener {
		void onCheck(int checkedId);
	}
}
