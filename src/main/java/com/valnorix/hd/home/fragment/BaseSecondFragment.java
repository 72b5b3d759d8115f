/*
 * Wraps the view built by BaseFragment in a FractionalFrameLayout so the panel can be sized by
 * ratio. Both ratios default to 1 and may be set before or after the view exists. They are applied
 * when the view is created, or at once if it already exists.
 */
package com.valnorix.hd.home.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.view.FractionalFrameLayout;

/**
 * Fragment shown as a side panel in main_container, sized as ratios of the screen and placed
 * against its right edge.
 */
public abstract class BaseSecondFragment extends BaseFragment{

	private FractionalFrameLayout mPanelView;
	
	private float mWidthRatio = 1f;
	private float mHeightRatio = 1f;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mPanelView = new FractionalFrameLayout(mActivty);
		// main_container is a FrameLayout; the panel sits against its right edge.
		mPanelView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		// The base view goes inside the panel and the panel is returned in its place, so the
		// container only sees the sized wrapper.
		mPanelView.addView(view);
		applyFragmentSize();
		return mPanelView;
	}
	
	/**
	 * 设置相对屏幕宽、高的比例
	 * @param width_ratio
	 * @param height_ratio
	 */
	protected void setFragmentSizeWithRatio(float width_ratio, float height_ratio){
		mWidthRatio = width_ratio;
		mHeightRatio = height_ratio;
		// Before onCreateView there is no panel yet; the stored ratios are applied when it is
		// built.
		if(mPanelView != null){
			applyFragmentSize();
		}
	}
	
	private void applyFragmentSize(){
		mPanelView.setLayoutSizeWithRatio(mWidthRatio, mHeightRatio);
	}
	
	/**
	 * 面板宽度，单位px
	 */
	protected int getRootWidth(){
		// Truncates: a screen width of 1080 at ratio 17/18 gives 1020 px, and the result is 0
		// until AppConstants.screenWidth is set.
		return (int) (AppConstants.screenWidth * mWidthRatio);
	}
	
	@Override
	public float getFragmentWidth(){
		return mWidthRatio;
	}
	
	@Override
	public float getFragmentHeight(){
		return mHeightRatio;
	}
}
