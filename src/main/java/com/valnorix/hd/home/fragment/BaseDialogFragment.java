/*
 * Base for dialog fragments that shows content without a title bar, inside a frame root holding a
 * vertical column. The column has an optional title bar above a content frame. onAttach stores the
 * host activity, and onCreateView uses it to build the frame. onCreateView gets the subclass's
 * content from onInitView and then calls loadData. Loading and reload overlays are created lazily
 * inside the content frame, on top of the content. autoUpdate lets callers trigger the first
 * RefreshView found in the content tree.
 */
package com.valnorix.hd.home.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarView;

/**
 * 
 * This class is to provide basic methods and memebers in other fragments.
 * Provide basic widgets including a title plate, 
 * and view loaded after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}. 
 * 
 */
public abstract class BaseDialogFragment extends DialogFragment{

	/**
	 * Assigned in onAttach, which must run before onCreateView, since every view built there uses
	 * it as its context.
	 */
	protected MainActivity mActivty;
	
	private FrameLayout mRootView;
	private FrameLayout mParentContentView;
	private TitleBarView mTitleBarView;
	private View mLoadingView;
	private View mReloadView;
	
	protected FragmentManager mFragmentManager;
	
	protected Gson mGson;
	
	protected static final int COLUME = 4;
	protected static final int LIMIT = 30;
	/**
	 * Width ratios of the screen: 17/18 is about 0.944 and 9/18 is 0.5.
	 */
	public static float FRAGMENT_SIZE_FULL = 17f/18;
	public static float FRAGMENT_SIZE_HALF = 9f/18;
	private float parentWidthRatio = 1f;
	protected View rootMaskView;
	
	private View mContentView;
	private boolean isMaskViewVisible = true;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRootView = (FrameLayout) inflater.inflate(
				R.layout.first_fragment_parent_layout, null);
		
		LinearLayout mContent = new LinearLayout(mActivty);
		mContent.setOrientation(LinearLayout.VERTICAL);
		// -1 is MATCH_PARENT for both width and height.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1,-1);
		mContent.setLayoutParams(contentParams);
		mRootView.addView(mContent);
		
		//title
		mTitleBarView = new TitleBarView(mActivty);
		// The title bar is added to the column only when the subclass returns a non-null bar.
		if(setTitleView(mTitleBarView)!=null){
			mTitleBarView.add2Parent(mContent);
		}
		
		//parentContent
		mParentContentView = new FrameLayout(mActivty);
		// Overlays belong to a content frame, so they are dropped when a new frame is built. The
		// next show call then inflates fresh ones into this frame.
		mLoadingView = null;
		mReloadView = null;
		mParentContentView.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		mContent.addView(mParentContentView);
		
		//content
		mContentView = onInitView(inflater, container, savedInstanceState);
		mParentContentView.addView(mContentView);
		
		// Runs before the view is returned, once the content frame exists, so subclasses may
		// already call showLoadingView here.
		loadData();
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivty = (MainActivity)activity;
		mFragmentManager = mActivty.getFragmentManager();
		mGson = new Gson();
	}
	
	public abstract View onInitView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	public abstract TitleBarView setTitleView(TitleBarView titleBar);
	
	protected String getTagForDubug(){
		String cls = getClass().getSimpleName();
		// getSimpleName holds no dot, so lastIndexOf gives -1 and substring(0) returns the whole
		// name.
		return cls.substring(cls.lastIndexOf(".")+1);
	}
	
	protected String getTargetClassName(){
		return getClass().getSimpleName();
	}
	
	/**
	 * 供dialog fragment外部调用去刷新数据
	 */
	public void autoUpdate(){
		// Only the descendants of the content view are searched; the content view itself is not
		// tested as a RefreshView.
		if(mContentView instanceof ViewGroup){
			RefreshView refreshView = findRefreshViewDeeply((ViewGroup)mContentView);
			if(refreshView != null){
				refreshView.autoRefresh();
			}
		}
	}
	
	protected abstract void reloadData();
	/**
	 * 展示重新加载view
	 */
	protected void showReloadView(){
		// Inflated and added once per content frame. A tap hides it before calling reloadData, so
		// a failing reload must call this again to bring it back.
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
			// A FrameLayout draws children added later on top, so this overlay covers the content
			// and any overlay added before it.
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
		// Centered and full size. It is inflated once and afterwards only toggled visible.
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
	
	abstract protected void loadData();
	
	
	/**
	 * Depth-first in child order, examining only children that are ViewGroups. A match deep in an
	 * earlier child wins over a later sibling, and the first match ends the search.
	 */
	private RefreshView findRefreshViewDeeply(ViewGroup viewGroup){
		RefreshView rv = null;
		if(viewGroup != null){
			int childCount = viewGroup.getChildCount();
			for(int i = 0; i < childCount; i++){
				View child = viewGroup.getChildAt(i);
				if(child instanceof ViewGroup){
					if(child instanceof RefreshView){
						rv = (RefreshView)child;
						break;
					}
					
					rv = findRefreshViewDeeply((ViewGroup)child);
					if(rv != null){
						break;
					}
				}
			}
		}
		return rv;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Debug.trace(getTagForDubug(), "--onDestroyView--");
		// Only hides the overlays; they stay in the frame until onDetach removes them.
		if(mLoadingView!=null){
			mLoadingView.setVisibility(View.GONE);
		}
		if(mReloadView!=null){
			mReloadView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.trace(getTagForDubug(), "--onDestroy()--");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Debug.trace(getTagForDubug(), "--onDetach()--");
		// Clears content and overlays from the frame, so nothing stays attached to this fragment's
		// last view.
		if (mParentContentView != null) {
			mParentContentView.removeAllViews();
		}
	}
	
	/**
	 * 设置相对屏宽的宽度比例，大于1时忽略
	 * @param x
	 */
	protected void setFragmentWidth(float x){
		// Values above 1 are ignored and the previous ratio stays, which starts at 1. For example,
		// 0.5 is stored and 1.2 leaves the ratio unchanged.
		if(!(x>1.0f))parentWidthRatio = x;
	}
	
	
	protected float getParentWidthRatio() {
		return parentWidthRatio;
	}
	
	
	protected void updateTitleName(String name){
		if(mTitleBarView!=null){
			mTitleBarView.setTitle(name);
		}
	}
	
	/**
	 * 设置遮罩view是否可见的标记
	 * @param visible
	 */
	public void maskViewVisible(boolean visible){
		// Only records the flag, which starts as true; isMaskViewVisible returns it.
		isMaskViewVisible = visible;
	}
	public boolean isMaskViewVisible(){
		return isMaskViewVisible;
	}
}
