/*
 * Shows the results of a keyword search as a four-column photo wall, with pull-to-refresh and more
 * results loaded when the user scrolls to the bottom. Every load goes through getTwitter:
 * loadData, reloadData and toTheViewButtom call it to append, and onRefresh calls it to start
 * again from page 0. The paging and in-flight flags live in one Request.RequestState, which
 * getTwitter and its callbacks share. Results build up in the static DataCenter.searchGoodsList,
 * and onDestroy clears that list. The fragment needs a "keyword" string in its arguments before
 * any load runs.
 */
package com.valnorix.hd.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.ParcelUtil;
import com.valnorix.hd.utils.ParseResponseUtils;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchResultFragment extends BaseSecondFragment implements
		View.OnClickListener, RefreshView.Listener, PhotoScrollView.ScrollMomentListener {
	private RefreshView refreshView;
	private PhotoScrollView scrollView;
	private PhotoWallView wall;

	/**
	 * Holds the paging counters and flags that getTwitter and its callbacks share; its reqeustURL
	 * is the address that getTwitter requests.
	 */
	private Request.RequestState state = new Request.RequestState("search/twitter");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1.0f);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the parent is null, the root's layout_* attributes are not applied when the
		// layout is inflated.
		View view = inflater.inflate(R.layout.search_result_layout, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.search_view).setOnClickListener(this);
		refreshView = (RefreshView) view.findViewById(R.id.refresh);
		scrollView = (PhotoScrollView) view.findViewById(R.id.scroll_view);

		wall = new PhotoWallView(mActivty);
		wall.setColumn(4);
		wall.setShowInfo(true);
		scrollView.setScrollMomentListener(this);
		scrollView.setView(null, wall, null);

		refreshView.setListener(this);
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		return null;
	}

	@Override
	protected void reloadData() {
		// Undoes what onException does when nothing has loaded: the reload view is hidden and the
		// refresh view is shown again.
		hideReloadView();
		getTwitter(false);
		refreshView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loadData() {
		getTwitter(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	public void onRefresh() {
		getTwitter(true);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void showToTapBar(boolean show) {
	}

	@Override
	public void toTheViewTop() {
	}

	@Override
	public void toTheViewButtom() {
		getTwitter(false);
	}

	private void getTwitter(boolean isRefresh) {
		// Only one request may run at a time. Once isBottom is set, appending stops, but a refresh
		// still goes ahead.
		if (state.isRequestServer)
			return;
		if (!isRefresh && state.isBottom)
			return;

		state.isRequestServer = true;
		state.isRefresh = isRefresh;
		// A refresh starts paging again from offset 0 and page 0 and clears isBottom, so appending
		// works again afterwards.
		if (state.isRefresh) {
			state.isBottom = false;
			state.offset = 0;
			state.page = 0;
		}

		// An empty result list means this is the first load. The first load shows the full loading
		// view, a later append shows the bottom spinner, and a refresh with data already shown
		// shows neither.
		if (DataCenter.searchGoodsList.size() == 0) {
			state.isFistTime = true;
		} else {
			state.isFistTime = false;
		}
		if (state.isFistTime) {
			showLoadingView();
			state.isFistTime = false;
		} else {
			if (!isRefresh) {
				scrollView.showBottomViewInUIThread(true);
			}
		}

		List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
		reqParams.add(new BasicNameValuePair("keyword", getArguments()
				.getString("keyword")));
		reqParams.add(new BasicNameValuePair("filter", "goods"));
		reqParams.add(new BasicNameValuePair("offset", String
				.valueOf(state.offset)));
		reqParams.add(new BasicNameValuePair("page", String
				.valueOf(state.page)));
		// The page size of 30 matches the count that onComplete passes to parseConent.
		reqParams.add(new BasicNameValuePair("limit", String.valueOf(30)));

		wall.prepareParamters(state, ParcelUtil.makeParcelAble(reqParams),
				getTargetClassName(), "data", true);

		Request.doAsyncRequestWithHandlder(reqParams, state.reqeustURL, "GET",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException exception) {
						// Every flag is reset here so that later calls are not blocked. If nothing
						// has loaded yet, the refresh view is swapped for the reload view, and
						// reloadData reverses that swap.
						if (state.isRefresh) {
							state.isRefresh = false;
						}
						state.isRequestServer = false;
						hideLoadingView();
						scrollView.showBottomViewInUIThread(false);
						refreshView.close();
						if (DataCenter.searchGoodsList.size() == 0) {
							showReloadView();
							refreshView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onComplete(String response) {
						// An empty response leaves the list as it is, but the flags below are
						// still reset.
						if (!TextUtils.isEmpty(response)) {
							state.response = response;
							ParseResponseUtils.parseConent(state, 30, "data",
									DataCenter.searchGoodsList);
							// On a refresh the wall is reset before the parsed list is added to it
							// again.
							if (state.isRefresh) {
								wall.refresh(true);
							}
							wall.addTiles(DataCenter.searchGoodsList,
									30013);
						}
						state.isRefresh = false;

						state.isRequestServer = false;
						// The raw response is cleared once it has been parsed so that the next
						// request starts without it.
						state.response = "";
						// Shows the no-more view once the state reports the end of the results,
						// and the normal bottom view otherwise.
						if (state.isBottom) {
							scrollView.showNoMoreView();
						} else {
							scrollView.showBottomView(true);
						}
						scrollView.showBottomViewInUIThread(false);
						hideLoadingView();
						refreshView.close();
					}
				});
	}

	@Override
	public void onDestroy() {
		// Clearing the shared static list means the next instance sees an empty list and treats
		// its first load as a first-time load.
		DataCenter.searchGoodsList.clear();
		super.onDestroy();
	}
}
