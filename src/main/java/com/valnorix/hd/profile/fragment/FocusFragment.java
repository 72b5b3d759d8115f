/*
 * Shows a paged poster wall of followed content, loaded by GET requests to "twitter/home_feed"
 * with type "attention" and show_type "poster". One RequestState carries offset, page, end-of-data
 * and in-flight flags between requestData, its async callbacks and the scroll and pull-to-refresh
 * hooks. Pull-to-refresh and the reload view call requestData(true), and reaching the bottom of
 * the scroll view calls requestData(false). Parsed items build up in the shared
 * DataCenter.mHomeFeedMessage list before the wall gets them. If a request fails while that list
 * is empty, the content is hidden and a tappable network-error view takes its place.
 */
package com.valnorix.hd.profile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.dialog.SelectGoodsDialog;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.ParcelUtil;
import com.valnorix.hd.utils.ParseResponseUtils;
import com.valnorix.hd.view.CustomTitleBar;
import com.valnorix.hd.view.HomeTabView;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的关注
 */
public class FocusFragment extends Fragment implements View.OnClickListener, PhotoScrollView.ScrollMomentListener,
		RefreshView.Listener, SelectGoodsDialog.OnSelectedListener, PhotoScrollView.Scroll_Listener,
		HomeTabView.TabIndicator {

	public interface OnReloadViewClickListener {
		void reload();
	}

	private PhotoScrollView scroll;
	private PhotoWallView wallView;

	private View view;

	private FrameLayout contentContainerLayout;
	private View mContentView;

	private View mReloadView;
	private int scrollY;

	private String r;
	/**
	 * Shared by requestData and both callbacks: isRequestServer stops requests from overlapping,
	 * and offset with last_offset lets a failed refresh go back to where the list was.
	 */
	private Request.RequestState state = new Request.RequestState("twitter/home_feed");// 请求状态
	/**
	 * Sent as the page size and also passed to the response parser.
	 */
	private int limit = 25;// 每页加载数量
	private CustomTitleBar titleBar;

	/**
	 * Set in onCreateView to the class's simple name and handed to the wall along with each
	 * request's parameters.
	 */
	private String targetClassName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.custom_container_with_titlebar_layout, null);

		r = getActivity().getIntent().getStringExtra("r");
		targetClassName = FocusFragment.this.getClass().getSimpleName();
		initView();
		initBusiness();
		return view;
	}

	private RefreshView refreshView;

	private void initView() {
		contentContainerLayout = (FrameLayout) view.findViewById(R.id.content_container);

		LayoutInflater onflater = getActivity().getLayoutInflater();
		// 最外层view
		mContentView = onflater.inflate(R.layout.profile_content_child_layout, null);
		// 刷新
		refreshView = (RefreshView) mContentView.findViewById(R.id.refresh);
		refreshView.setListener(this);
		// 显示瀑布流
		wallView = new PhotoWallView(getActivity());
		wallView.setColumn(4);
		wallView.setShowInfo(true);

		scroll = (PhotoScrollView) mContentView.findViewById(R.id.scroll_view);

		// 底部加载
		View likeBottomView = onflater.inflate(R.layout.loadmorelayout, null);
		// There is no header view: the wall is the body and the load-more layout is the footer
		// that showBottomView switches on and off.
		scroll.setView(null, wallView, likeBottomView);

		scroll.setScrollMomentListener(this);
		contentContainerLayout.addView(mContentView);

		// 联网请求
		requestData(true);

		// A tap on the error view hides the error view, shows the content again and starts a fresh
		// refresh.
		initReloadView(getActivity().getLayoutInflater(), contentContainerLayout, new OnReloadViewClickListener() {
			@Override
			public void reload() {
				reloadViewSwitcher(false);
				/** 切换显示内容 */
				mContentView.setVisibility(View.VISIBLE);
				requestData(true);

			}
		});

	}

	private void initReloadView(LayoutInflater onflater, ViewGroup contentContainer,
			final OnReloadViewClickListener onReloadViewClickListener) {
		// Added to the same FrameLayout after the content, so when it is visible it is drawn on
		// top of the content.
		mReloadView = onflater.inflate(R.layout.networkerror_default_layout, null);
		mReloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onReloadViewClickListener != null) {
					onReloadViewClickListener.reload();
				}
			}
		});
		contentContainer.addView(mReloadView);
	}

	private void initBusiness() {
		// 判断是否登陆
		ValnorixPrefences.isLogin(getActivity());
	}

	private void requestData(boolean isRefresh) {

		// Any call made while a request is in flight is dropped, whether it is a refresh or a
		// next-page load.
		if (state.isRequestServer) {
			return;
		}

		/** 刷新情况 */
		if (isRefresh) {
			state.isBottom = false;
			state.last_offset = state.offset;// 替换之前的last_offset
			state.offset = 0;
			state.page = 0;
		}

		// Only next-page loads can stop here, because a refresh has just cleared isBottom.
		if (state.isBottom) {
			return;
		}

		/** 标记当前请求是刷新操作 */
		state.isRefresh = isRefresh;

		/** 标记当前正在请求 */
		state.isRequestServer = true;

		// Shows the load-more footer while the request runs.
		scroll.showBottomView(true);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("offset", String.valueOf(state.offset)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		params.add(new BasicNameValuePair("type", "attention"));
		params.add(new BasicNameValuePair("show_type", "poster"));
		params.add(new BasicNameValuePair("trace", state.trace));

		// 设置wallView请求所需参数
		wallView.prepareParamters(state, ParcelUtil.makeParcelAble(params), targetClassName, "data", true);

		Request.doAsyncRequestWithHandlder(params, state.reqeustURL, "GET", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
				// Only a failed refresh rolls back the offset and closes the pull-to-refresh view.
				// A failed page load just clears the in-flight flag.
				if (state.isRefresh) {
					state.isRefresh = false;
					state.offset = state.last_offset;
					refreshView.close();
				}
				state.isRequestServer = false;
				CustomToast.makeText(getActivity(), R.string.network_error_hint, 2000).show();

				/** 显示reload按钮 */
				if (DataCenter.mHomeFeedMessage != null && DataCenter.mHomeFeedMessage.size() == 0) {
					mContentView.setVisibility(View.GONE);
					reloadViewSwitcher(true);
				}
			}

			@Override
			public void onComplete(String response) {

				// An empty response skips parsing, but the flags below are still reset.
				if (!TextUtils.isEmpty(response)) {
					if (state.isRefresh) {
						// On a refresh the wall is reset before the newly parsed list is added.
						wallView.refresh(true);
					}
					state.response = response;
					ParseResponseUtils.parseConent(state, limit, "data", DataCenter.mHomeFeedMessage);
					wallView.addTiles(DataCenter.mHomeFeedMessage, 30002);

					if (state.isBottom) {
						scroll.showNoMoreView();
					}
				}

				// These resets run after both empty and non-empty responses, so the next scroll or
				// pull can start a new request.
				state.isRefresh = false;
				state.isRequestServer = false;
				state.response = "";

				if (state.isBottom) {
					scroll.showNoMoreView();
				} else {
					scroll.showBottomViewInUIThread(false);
				}
				refreshView.close();
			}
		});
	}

	/**
	 * 置换显示导航状态
	 * 
	 * @param needShow
	 */
	public void reloadViewSwitcher(boolean needShow) {
		if (mReloadView != null) {
			if (needShow) {
				mReloadView.setVisibility(View.VISIBLE);
			} else {
				mReloadView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_view:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onParentScrollChange(int l, int t, int oldl, int oldt) {

	}

	@Override
	public void setScrollView(PhotoScrollView scrollview) {

	}

	@Override
	public void onRefresh() {
		requestData(true);
	}

	@Override
	public void onClose() {

	}

	@Override
	public void showToTapBar(boolean show) {
	}

	/**
	 * Reaching the top only calls showToTapBar(false), which does nothing here.
	 */
	@Override
	public void toTheViewTop() {
		showToTapBar(false);
	}

	/**
	 * Reaching the bottom asks for the next page; the guards in requestData drop it while a
	 * request is running or after the last page.
	 */
	@Override
	public void toTheViewButtom() {
		requestData(false);
	}

	@Override
	public void onSelected(String sort, String price) {
	}

	@Override
	public String getName() {
		return "我的关注";
	}

}
