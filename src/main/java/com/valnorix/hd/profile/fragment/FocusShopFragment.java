/*
 * Lists the shops a user follows, paging through "shop/following_list" ten items at a time into a
 * ListView with a load-more footer. getShopList sends the GET asynchronously. Its callbacks only
 * post the shared RequestState to mHandler with what 200 or 400, so updateView and the
 * success-path flag reset run in handleMessage. The scroll listener loads the next page when the
 * last row comes into view. Pull-to-refresh calls getShopList(true), which starts again at page 0;
 * the list itself is cleared only when the answer arrives. The user id comes from the intent's
 * user_id extra, and the logged-in user's id is used when that extra is missing.
 */
package com.valnorix.hd.profile.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.adapter.FocusShopListAdapter;
import com.valnorix.hd.profile.model.FocusShopModel;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.view.HomeTabView;
import com.valnorix.hd.view.RefreshView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class FocusShopFragment extends Fragment implements HomeTabView.TabIndicator, View.OnClickListener,
		RefreshView.Listener {
	private Context context;

	private TextView noFocusImage, recommendView;

	// 关注的商家列表
	private View shopListBottom;
	private ListView shopListView;
	private TextView toTop;
	private ArrayList<FocusShopModel> shopList;
	private FocusShopListAdapter shopListAdapter;

	private Request.RequestState state;
	private View view;
	private String r = "";
	private Field mField;
	private Method mFlipEndMethod;
	private RefreshView refreshView;//刷新
	@SuppressLint("HandlerLeak")
	private Handler mHandler;
	public FocusShopFragment() {
		context = getActivity();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The pull-to-refresh view is closed for every message, whether the request
				// succeeded or failed.
				refreshView.close() ;
				// On success the list is rebuilt from state.response before the flags are cleared,
				// since updateView reads isRefresh to decide whether to empty the list first.
				if (msg.what == 200) {
					state = (Request.RequestState) msg.obj;
					updateView(state);

					state.isRequestServer = false;
					state.isRefresh = false;
					state.response = "";
				} else if (msg.what == DISPLAY_RECOMMEND) {
					Request.RequestState temp_state = (Request.RequestState) msg.obj;// 获取对象
					JSONArray shopArray = JSonUtils.getJSonArray((JSONObject) JSONValue.parse(temp_state.response),
							"data");
					if (shopArray == null || shopArray.size() == 0) {
						recommendView.setVisibility(View.GONE);
					} else {
						recommendView.setVisibility(View.VISIBLE);
					}
				} else if (msg.what != 400) {
					recommendView.setVisibility(View.GONE);
				}

			}
		};
	}

	private final int DISPLAY_RECOMMEND = 100234, VIEW_GONE = 100245;
	/**
	 * Overwritten in onCreateView by the intent's user_id extra, which may be null; null makes
	 * getShopList send the logged-in user's id instead.
	 */
	private String temp_userId = "self";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.focusshop_layout, null);
		r = getActivity().getIntent().getStringExtra("r");
		temp_userId = getActivity().getIntent().getStringExtra("user_id");
		initMethod();
		init();
		return view;
	}

	/**
	 * Uses reflection to reach AbsListView's private fling runnable and its endFling method. If
	 * any lookup fails, mFlipEndMethod stays null and setScrollStop does nothing.
	 */
	private void initMethod() {
		try {
			mField = AbsListView.class.getDeclaredField("mFlingRunnable");
			mField.setAccessible(true);
			mFlipEndMethod = mField.getType().getDeclaredMethod("endFling");
			mFlipEndMethod.setAccessible(true);
		} catch (Exception e) {
			mFlipEndMethod = null;
			e.printStackTrace();
		}

	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int oldVisiblePosition = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The footer counts as a row, so a page is requested once the footer is visible. For
			// example, first 5 plus 6 visible equals a total of 11. Because this reads state, the
			// listener must only be attached after init has created it.
			if (firstVisibleItem + visibleItemCount == totalItemCount && !state.isBottom && !state.isRequestServer) {
				getShopList(false);
			}
			// At the top of the list the to-top label is hidden. Scrolling down makes it
			// invisible, and scrolling back up by exactly one row shows it again.
			if (view.getFirstVisiblePosition() == 0) {
				toTop.setVisibility(View.GONE);
			} else if (view.getFirstVisiblePosition() > oldVisiblePosition) {
				toTop.setVisibility(View.INVISIBLE);
			} else if (oldVisiblePosition - view.getFirstVisiblePosition() == 1) {
				toTop.setVisibility(View.VISIBLE);
			}
			oldVisiblePosition = view.getFirstVisiblePosition();
		}
	};

	private void init() {
		// 每次请求的数量为10
		state = new Request.RequestState("shop/following_list");
		// Sent as "num", so each page asks for 10 shops.
		state.count = 10;
		noFocusImage = (TextView) view.findViewById(R.id.no_focus_shop);
		recommendView = (TextView) view.findViewById(R.id.focus_shop_title_right);
		shopListView = (ListView) view.findViewById(R.id.focus_shop_listview);
		refreshView = (RefreshView)view.findViewById(R.id.focus_shop_refresh) ;
		shopListBottom = getActivity().getLayoutInflater().inflate(R.layout.loadmorelayout, null);
		// The footer is added before setAdapter, because older ListView versions reject footers
		// added after an adapter has been set.
		shopListView.addFooterView(shopListBottom);
		toTop = (TextView) view.findViewById(R.id.focus_shop_to_top);
		toTop.setOnClickListener(this);
		shopList = new ArrayList<FocusShopModel>();
		shopListAdapter = new FocusShopListAdapter(getActivity(), 1);
		shopListAdapter.setData(shopList);
		shopListView.setAdapter(shopListAdapter);
		shopListView.setOnScrollListener(scrollListener);
		refreshView.setListener(this) ;
	}

	private void getShopList(boolean refresh) {
		if (!state.isRequestServer) {
			state.isRequestServer = true;
			if (refresh) {
				state.isRefresh = refresh;
				state.isBottom = false;
				// last_offset holds the page number here. For example, page 3 becomes last_offset
				// 3 and page 0, and a failed refresh restores page 3.
				state.last_offset = state.page;
				state.page = 0;
			} else {
				// A next-page load shows the loading text and hides any earlier "no more" message.
				shopListBottom.findViewById(R.id.text).setVisibility(View.VISIBLE);
				shopListBottom.findViewById(R.id.nomore_tv).setVisibility(View.GONE);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", String.valueOf(state.page)));
			params.add(new BasicNameValuePair("r", r));
			params.add(new BasicNameValuePair("num", String.valueOf(state.count)));

			if (temp_userId == null)
				params.add(new BasicNameValuePair("user_id", ValnorixPrefences
						.getUserID(getActivity().getBaseContext())));
			else
				params.add(new BasicNameValuePair("user_id", temp_userId));

			// Both callbacks go through mHandler, so all view changes happen on the handler's
			// thread.
			Request.doAsyncRequest(params, state.reqeustURL, "GET", new Request.RequestListener() {

				@Override
				public void onException(Request.RequestException e) {
					// Unlike the success path, the error path clears isRequestServer here, before
					// the message is handled.
					if (state.isRefresh) {
						// Only a refresh rolls back the page.
						state.page = state.last_offset;
						state.isRefresh = false;
					}
					state.isRequestServer = false;
					Message msg = new Message();
					msg.obj = state;
					msg.what = 400;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onComplete(String response) {
					Message msg = new Message();
					msg.obj = state;
					msg.what = 200;
					state.response = response;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * A refresh empties the list only now, so the old rows stay visible until the new response has
	 * arrived.
	 */
	private void updateView(Request.RequestState state) {
		if (state.isRefresh) {
			shopList.clear();
		}

		JSONObject shopObj = (JSONObject) JSONValue.parse(state.response);

		JSONArray shopArray = JSonUtils.getJSonArray(shopObj, "data");
		// The response-level "r" value is attached to every shop built from this page.
		String r = JSonUtils.getString(shopObj, "r");

		// An empty page marks the end. With nothing loaded at all, the no-focus placeholder shows
		// in place of the footer text.
		if (shopArray == null || shopArray.size() == 0) {
			state.isBottom = true;
			shopListBottom.findViewById(R.id.text).setVisibility(View.GONE);
			if (shopList.size() == 0) {
				shopListBottom.findViewById(R.id.nomore_tv).setVisibility(View.GONE);
				noFocusImage.setVisibility(View.VISIBLE);
			} else {
				noFocusImage.setVisibility(View.GONE);
				shopListBottom.findViewById(R.id.nomore_tv).setVisibility(View.VISIBLE);
				((TextView) shopListBottom.findViewById(R.id.nomore_tv)).setText(R.string.muyoule);
			}
		} else {

			noFocusImage.setVisibility(View.GONE);

			// The page advances only when data came back, so an empty response never moves past a
			// page.
			state.page++;

			int n = shopArray.size();
			for (int i = 0; i < n; i++) {
				JSONObject object = (JSONObject) shopArray.get(i);
				FocusShopModel shopInfo = FocusShopModel.builder(object);
				shopInfo.setR(r);
				// Entries equal to one already in the list are skipped, so a page that overlaps
				// earlier rows adds no duplicates.
				if (!shopList.contains(shopInfo)) {
					shopList.add(shopInfo);
				}
			}
		}
		shopListAdapter.notifyDataSetChanged();
	}

	private void setScrollStop(ListView lv) {
		try {
			if (mFlipEndMethod != null)
				mFlipEndMethod.invoke(mField.get(lv));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public String getName() {
		return "关注的商家";
	}

	@Override
	public void onRefresh() {
		getShopList(true) ;
		
	}

	@Override
	public void onClose() {
		
		
	}

}
