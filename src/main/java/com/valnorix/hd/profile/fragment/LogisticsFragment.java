/*
 * Loads and shows the express tracking of one order. loadData chooses the mode: with an order id
 * from the arguments it hides the order strip and calls getExpressInfo directly. Otherwise
 * getReceivingOrders fetches page 0 of the orders with the awaiting-receipt status, fills the
 * strip and selects the first, and selectOrder copies that order's ids and r into the fields
 * before calling getExpressInfo. The express_info response is parsed with Gson into ExpressInfo
 * and fills the company, number, latest step and timeline views. The fields mOrderId, mExpressId,
 * mExpressCompnay and r are shared between these methods and read at request time, so they must be
 * set before getExpressInfo runs.
 */
package com.valnorix.hd.profile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.R;
import com.valnorix.hd.doota.order.fragment.AllOrdersFragment;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderInfo;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.adapter.LogisticsHorizontalListViewAdapter;
import com.valnorix.hd.profile.adapter.LogisticsListViewAdapter;
import com.valnorix.hd.profile.adapter.LogisticsListViewAdapter.ExpressItem;
import com.valnorix.hd.view.CustomTextView;
import com.valnorix.hd.view.HorizontalListView;
import com.valnorix.hd.view.MLSFontTextView;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Full-screen page for the delivery tracking of one order: the order given in its arguments, or,
 * with none given, the one picked in its strip of the user's orders awaiting receipt.
 */
public class LogisticsFragment extends BaseSecondFragment{
	/**
	 * Strip of orders awaiting receipt; it is hidden when an order came in the arguments.
	 */
	private HorizontalListView horizontalListView;
	private ListView listViewContent;
	private CustomTextView textName;
	private CustomTextView textNum;
	private CustomTextView textMoney;
	private MLSFontTextView backText;
	private CustomTextView textState;
	private CustomTextView textTime;
	/**
	 * Guard flag that lets only one express_info request run at a time for the same order. Both
	 * callbacks of the latest request clear it, so a failed request can be sent again.
	 */
	private boolean mRequest_express=false;
	/**
	 * Id of the latest express request; each callback compares its captured id to it and drops
	 * stale responses. Example: tap order A, then B before A returns; mRequestOrderId becomes B,
	 * so A's onComplete returns without touching the views or the flag.
	 */
	private String mRequestOrderId;
	/**
	 * Order id, express id, company and r come from the arguments, or from the order picked in the
	 * strip when no order is given.
	 */
	private String mOrderId="";
	private String mExpressId="";
	private String mExpressCompnay="";
	/**
	 * Sent with both requests and replaced by the r of each parsed express response.
	 */
	private String r;
	private LogisticsHorizontalListViewAdapter mOrdersAdapter;
	private View mEmptyView;

	/** The page of one order's express. */
	public static LogisticsFragment of(OrderInfo order, String r) {
		LogisticsFragment fragment = new LogisticsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("order_id", order.order_id);
		bundle.putString("express_id", order.express_id);
		bundle.putString("express_company", order.express_company);
		bundle.putString("r", r);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1.0F);
		// With no arguments the ids stay empty and r stays null, which selects the strip mode in
		// loadData.
		if (getArguments() != null) {
			mOrderId = getArguments().getString("order_id");
			mExpressId = getArguments().getString("express_id");
			mExpressCompnay = getArguments().getString("express_company");
			r = getArguments().getString("r");
		}
	}
	

	private void getExpressInfo() {
		// A request is sent when none is pending, or when the pending one is for another order.
		// Example: tapping the same order twice before the reply skips the second call, while
		// tapping a different one sends a new request and makes the first stale.
		if (!mRequest_express || !TextUtils.equals(mOrderId, mRequestOrderId)) {
			mRequest_express = true;
			// The id is captured in a final local so the callbacks can tell whether they still
			// belong to the latest request.
			final String orderId = mOrderId;
			mRequestOrderId = orderId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("order_id", mOrderId));
			params.add(new BasicNameValuePair("express_id",mExpressId));
			params.add(new BasicNameValuePair("express_company",mExpressCompnay));
			params.add(new BasicNameValuePair("r",r));
			Request.doAsyncRequestWithHandlder(params,"order/express_info", "GET",new Request.RequestListener() {

				@Override
				public void onException(Request.RequestException e) {
					if (!TextUtils.equals(orderId, mRequestOrderId)) {
						return;
					}
					mRequest_express = false;
					
				}

				@Override
				public void onComplete(String response) {
					if (!TextUtils.equals(orderId, mRequestOrderId)) {
						return;
					}
					mRequest_express = false;
					// A null result or missing data leaves the header and timeline as they were;
					// the guard flag is already cleared above.
					ExpressInfo info = mGson.fromJsonWithNoException(response, ExpressInfo.class);
					if (info == null || info.data == null) {
						return;
					}
					// The server's r is kept for the next express request.
					r = info.r;
					// The steps come newest first: the newest one is the express's state.
					List<ExpressItem> steps = info.data.expressList != null ? info.data.expressList : new ArrayList<ExpressItem>();
					textName.setText(info.data.express_company);
					textNum.setText(info.data.express_id);
					// With no steps the state and time show empty text instead of throwing on
					// get(0).
					textState.setText(steps.isEmpty() ? "" : steps.get(0).context);
					textTime.setText(steps.isEmpty() ? "" : steps.get(0).time);
					// A new adapter per response replaces the previous order's timeline.
					listViewContent.setAdapter(new LogisticsListViewAdapter(mActivty, steps));
				}
			});
		}
	}

	/**
	 * The user's orders awaiting receipt fill the strip and the first one is shown; with none the
	 * empty state shows.
	 */
	private void getReceivingOrders() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "0"));
		params.add(new BasicNameValuePair("status", String.valueOf(AllOrdersFragment.ORDER_LIST_TYPE_NORECEIVED)));
		params.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(params, "order/list_classify", "GET", new Request.RequestListener() {

			// A failed list request leaves the strip and empty view unchanged, with no retry.
			@Override
			public void onException(Request.RequestException e) {
			}

			@Override
			public void onComplete(String response) {
				List<Order> orders = Order.builder(response, "data");
				mOrdersAdapter.setOrders(orders);
				// The empty view shows only when the list came back with no orders.
				mEmptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
				if (!orders.isEmpty()) {
					// Selecting the first order also starts its express request.
					selectOrder(0);
				}
			}
		});
	}

	/**
	 * position must be a valid index in the adapter. The order's fields overwrite the current ones
	 * before the request, so getExpressInfo sends the new order's ids.
	 */
	private void selectOrder(int position) {
		Order order = (Order) mOrdersAdapter.getItem(position);
		mOrdersAdapter.setSelected(position);
		mOrderId = order.orderInfo.order_id;
		mExpressId = order.orderInfo.express_id;
		mExpressCompnay = order.orderInfo.express_company;
		r = order.r;
		getExpressInfo();
	}
	
	@Override
	protected void reloadData() {
	}


	@Override
	protected void loadData() {
		// An empty order id means no order was given, so the awaiting-receipt list supplies one.
		if (TextUtils.isEmpty(mOrderId)) {
			getReceivingOrders();
		} else {
			horizontalListView.setVisibility(View.GONE);
			getExpressInfo();
		}
	}
	
	/**
	 * Gson model of the express_info response; this class reads only data.express_company,
	 * data.express_id, data.expressList and r.
	 */
	static class ExpressInfo{
		@SerializedName("data")
		public Data data;
		@SerializedName("r")
		public String r;
		static class Data{
			@SerializedName("order_id")
			public String order_id;
			@SerializedName("express_id")
			public String express_id;
			@SerializedName("express_company")
			public String express_company;
			@SerializedName("ctime")
			public String ctime;
			/**
			 * Without an annotation Gson matches this field by its own name.
			 */
			public String express_link;
			@SerializedName("seller_nickname")
			public String seller_nickname;
			@SerializedName("buyer_address")
			public BuyerAddress buyer_address;
			@SerializedName("seller_address")
			public SellerAddress seller_address;
			/**
			 * The JSON key is "express", but the field is named expressList. Renaming the field is
			 * safe, but changing the annotation breaks the mapping. Its items are the timeline's.
			 */
			@SerializedName("express")
			public List<ExpressItem> expressList;
			
			static class SellerAddress {
				@SerializedName("shop_name")
				public String shop_name;
				@SerializedName("shop_url")
				public String shop_url;
				@SerializedName("partner_name")
				public String partner_name;
				@SerializedName("partner_alipay")
				public String partner_alipay;
				@SerializedName("partner_taobaoim")
				public String partner_taobaoim;
				@SerializedName("partner_qq")
				public String partner_qq;
				@SerializedName("partner_tel")
				public String partner_tel;
				@SerializedName("partner_zipcode")
				public String partner_zipcode;
				@SerializedName("refund_addr")
				public String refund_addr;
			}
			static class BuyerAddress {

				@SerializedName("addr_id")
				public String addr_id;
				@SerializedName("nickname")
				public String nickname;
				@SerializedName("phone")
				public String phone;
				@SerializedName("address")
				public String address;
				@SerializedName("is_default")
				public String is_default;
				@SerializedName("postcode")
				public String postcode;
				@SerializedName("province")
				public String province;
				@SerializedName("city")
				public String city;
				@SerializedName("district")
				public String district;
			}
		}
	}


	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.logisticshorizontallayout, null);
		horizontalListView=(HorizontalListView) rootView.findViewById(R.id.horizontialListView);
		
		 backText=(MLSFontTextView) rootView.findViewById(R.id.btn_back);
		 backText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     finish();
			}
		});
		
		mOrdersAdapter=new LogisticsHorizontalListViewAdapter(getActivity());
		horizontalListView.setAdapter(mOrdersAdapter);
		// Tapping an order in the strip makes it current and fetches its tracking.
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectOrder(position);
			}
		});
		listViewContent = (ListView) rootView.findViewById(R.id.listViewContent);
		textName = (CustomTextView) rootView.findViewById(R.id.textName);
		textNum = (CustomTextView) rootView.findViewById(R.id.textNum);
		textState = (CustomTextView) rootView.findViewById(R.id.textState);
		textTime = (CustomTextView) rootView.findViewById(R.id.textTime);
		mEmptyView = rootView.findViewById(R.id.no_logistics);
		
		return rootView;
	}


	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		return null;
	}
}
