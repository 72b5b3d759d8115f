/*
 * Builds every screen from one skeleton. onCreateView inflates a root FrameLayout and stacks an
 * optional title bar over a content frame. It then puts the subclass's view from onInitView inside
 * that frame and calls loadData. The loading and reload overlays are added to the same frame only
 * when first shown, so they cover the content. Subclasses fill in the four abstract hooks: their
 * request callbacks hide the loading view and show the reload view on failure, and a tap on the
 * reload view calls reloadData.
 */
package com.valnorix.hd.home.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarView;

/**
 * 
 * This class is to provide basic methods and memebers in other fragments.
 * Provide basic widgets including a title plate, 
 * and view loaded after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}. 
 * 
 */
public abstract class BaseFragment extends Fragment{

	/**
	 * Set in onAttach; the cast fails if the host activity is not a MainActivity.
	 */
	protected MainActivity mActivty;
	
	private FrameLayout mRootView;
	private FrameLayout mParentContentView;
	private TitleBarView mTitleBarView;
	private View mLoadingView;
	private View mReloadView;
	
	protected FragmentManager mFragmentManager;
	
	/**
	 * A plain Gson created in onAttach; subclasses use it to parse replies, getting null on bad
	 * input.
	 */
	protected Gson mGson;
	
	protected ProgressBar pb;
	
	/**
	 * Guard that subclasses set around a request so loadData does not start a second one while the
	 * first is running; both callbacks must clear it.
	 */
	protected boolean isRequestServer = false;
	
	/**
	 * Screen ratios: 17/18 is about 0.944, and 9/18 is exactly half.
	 */
	public static float FRAGMENT_SIZE_FULL = 17f/18;
	public static float FRAGMENT_SIZE_HALF = 9f/18;
	
	private View mContentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the layout's own root params are dropped; the container
		// attaches the returned view.
		mRootView = (FrameLayout) inflater.inflate(
				R.layout.first_fragment_parent_layout, null);
		// A rebuilt view gets its own loading and reload views.
		mLoadingView = null;
		mReloadView = null;
		
		// onAttach runs before onCreateView, so mActivty is already set here.
		LinearLayout mContent = new LinearLayout(mActivty);
		mContent.setOrientation(LinearLayout.VERTICAL);
		// -1 is MATCH_PARENT, for both width and height.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1,-1);
		mContent.setLayoutParams(contentParams);
		mRootView.addView(mContent);
		
		//title
		mTitleBarView = new TitleBarView(mActivty);
		// The title bar is added only when the subclass returns non-null.
		if(setTitleView(mTitleBarView)!=null){
			mTitleBarView.add2Parent(mContent);
		}
		
		//parentContent
		mParentContentView = new FrameLayout(mActivty);
		mParentContentView.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		mContent.addView(mParentContentView);
		
		//content
		mContentView = onInitView(inflater, container, savedInstanceState);
		// The content goes in before loadData, so loading and reload views added later sit above
		// it in the FrameLayout.
		mParentContentView.addView(mContentView);
		
		// loadData runs on every view creation, including when the view is rebuilt, so subclasses
		// must handle repeated calls.
		loadData();
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivty = (MainActivity)activity;
		mFragmentManager = mActivty.getFragmentManager();
		// A new Gson on each attach, not shared between fragments.
		mGson = new Gson();
	}
	
	public abstract View onInitView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	/**
	 * Receives the new title bar. Returning null leaves the bar out of the layout, though
	 * updateTitleName still writes to it.
	 */
	public abstract TitleBarView setTitleView(TitleBarView titleBar);
	
	abstract protected void loadData();
	
	protected abstract void reloadData();
	
	protected String getTagForDubug(){
		return getClass().getSimpleName();
	}
	
	protected String getTargetClassName(){
		return getClass().getSimpleName();
	}
	
	/**
	 * 供外部调用去刷新数据：内容里有RefreshView时下拉刷新，否则重新加载
	 */
	public void autoUpdate(){
		RefreshView refreshView = null;
		// The content view itself is checked first, then its descendants depth-first.
		if(mContentView instanceof RefreshView){
			refreshView = (RefreshView)mContentView;
		}else if(mContentView instanceof ViewGroup){
			refreshView = findRefreshViewDeeply((ViewGroup)mContentView);
		}
		if(refreshView != null){
			refreshView.autoRefresh();
		}else{
			loadData();
		}
	}
	
	/**
	 * 展示重新加载view
	 */
	protected void showReloadView(){
		// Created once per view and reused. A tap hides it before reloadData, so the callback can
		// show it again on failure.
		if(mReloadView==null){
			mReloadView = View.inflate(mActivty, R.layout.app_reload_layout, null);
			View view = mReloadView.findViewById(R.id.reload_view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mReloadView.setVisibility(View.GONE);
					reloadData();
				}
			});
			mParentContentView.addView(mReloadView, new FrameLayout.LayoutParams(-1, -1));
		}
		if(mReloadView.getVisibility()!=View.VISIBLE){
			mReloadView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏重新加载view
	 */
	protected void hideReloadView(){
		if(mReloadView!=null&&mReloadView.getVisibility()==View.VISIBLE){
			mReloadView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 展示正在加载view
	 */
	protected void showLoadingView(){
		// Added after the content, so it covers it while visible.
		if(mLoadingView==null){
			mLoadingView= View.inflate(mActivty, R.layout.app_loading_layout, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
			params.gravity = Gravity.CENTER;
			mParentContentView.addView(mLoadingView, params);
		}
		if(mLoadingView.getVisibility()!=View.VISIBLE){
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏loading view
	 */
	protected void hideLoadingView(){
		if(mLoadingView!=null&&mLoadingView.getVisibility()==View.VISIBLE){
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Depth-first search that returns the first RefreshView in child order.
	 */
	private RefreshView findRefreshViewDeeply(ViewGroup viewGroup){
		RefreshView rv = null;
		int childCount = viewGroup.getChildCount();
		for(int i = 0; i < childCount; i++){
			View child = viewGroup.getChildAt(i);
			if(child instanceof RefreshView){
				rv = (RefreshView)child;
				break;
			}
			if(child instanceof ViewGroup){
				// A match deep inside an earlier child wins over a direct RefreshView child that
				// comes later in the list.
				rv = findRefreshViewDeeply((ViewGroup)child);
				if(rv != null){
					break;
				}
			}
		}
		return rv;
	}
	
	protected void updateTitleName(String name){
		if(mTitleBarView!=null){
			mTitleBarView.setTitle(name);
		}
	}
	
	/**
	 * 关闭当前二级Fragment
	 */
	protected void finish(){
		// Delegates to the host MainActivity, passing this fragment and true.
		mActivty.hideSecondFragment(this, true);
	}
	
	/**
	 * 被上层二级Fragment盖住时调用
	 */
	public void pause(){
	}
	
	/**
	 * 上层二级Fragment移除、重新露出时调用
	 */
	public void resume(){
	}
	
	/**
	 * 宽度占屏宽的比例
	 */
	public float getFragmentWidth(){
		// Base screens fill the whole screen; BaseSecondFragment overrides both ratios.
		return 1f;
	}
	
	/**
	 * 高度占屏高的比例
	 */
	public float getFragmentHeight(){
		return 1f;
	}
}
