/*
 * Shows the user's coupons. onInitView gives CouponAdapter the list the fragment keeps, and
 * loadData asks coupon/list for the coupons, passing on the "r" extra of the launching intent. The
 * reply refills that same list in place before the adapter is told. reloadData runs the same
 * request again, so a retry after a failure rebuilds the list from scratch.
 */
package com.valnorix.hd.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnorix.hd.R;
import com.valnorix.hd.doota.coupon.model.CouponModel;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.adapter.CouponAdapter;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的优惠券: the coupons the user claimed (coupon/list), one card each; no_coupon when there are none.
 */
public class CouponFragment extends BaseSecondFragment {

	private ListView mListView;
	private View mEmptyView;
	/**
	 * The adapter holds this very list, so it is only ever cleared and refilled, never replaced; a
	 * new list would leave the adapter showing the old one.
	 */
	private List<CouponModel.CouponItem> mItems = new ArrayList<CouponModel.CouponItem>();
	private CouponAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coupon_fragment, null);
		mListView = (ListView) view.findViewById(R.id.couponListView);
		mEmptyView = view.findViewById(R.id.no_coupon);
		mAdapter = new CouponAdapter(mActivty, mItems);
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		titleBarView.init(new TitleBarMode(1, 0, true)).setTitle(getString(R.string.profile_text_coupon))
				.setLeftBtnByIndex(0, R.string.back, R.drawable.personal_ico_return, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back closes the hosting screen through finish.
						finish();
					}
				});
		return titleBarView;
	}

	@Override
	protected void loadData() {
		showLoadingView();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The launching intent's "r" is passed on unchanged, and a missing extra gives a null
		// value.
		params.add(new BasicNameValuePair("r", mActivty.getIntent().getStringExtra("r")));
		Request.doAsyncRequestWithHandlder(params, "coupon/list", "GET", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
				hideLoadingView();
				// On failure the list keeps what it showed, and the reload view leads to
				// reloadData.
				showReloadView();
			}

			@Override
			public void onComplete(String response) {
				hideLoadingView();
				// A blank reply is not parsed and counts as no coupons.
				CouponModel model = StringUtils.isNotBlank(response) ? mGson.fromJsonWithNoException(response, CouponModel.class) : null;
				// The list is cleared before it is refilled, so a reload replaces the coupons
				// instead of appending to them.
				mItems.clear();
				if (model != null && model.items != null) {
					mItems.addAll(model.items);
					// The reply's r is handed to the adapter only when the reply had items.
					mAdapter.setR(model.r);
				}
				mAdapter.notifyDataSetChanged();
				// The empty view is attached only after the first reply, so no_coupon does not
				// show while the first load is running.
				mListView.setEmptyView(mEmptyView);
			}
		});
	}

	@Override
	protected void reloadData() {
		loadData();
	}

}
