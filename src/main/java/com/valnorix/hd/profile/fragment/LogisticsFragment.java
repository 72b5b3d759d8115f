package com.valnorix.hd.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.R;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.adapter.LogisticsHorizontalListViewAdapter;
import com.valnorix.hd.view.CustomTextView;
import com.valnorix.hd.view.HorizontalListView;
import com.valnorix.hd.view.MLSFontTextView;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Full-screen page for the delivery tracking of one order. The list and the request are set up,
 * but the reply is not shown yet.
 */
public class LogisticsFragment extends BaseSecondFragment{
	private HorizontalListView horizontalListView;
	private ListView listViewContent;
	private CustomTextView textName;
	private CustomTextView textNum;
	private CustomTextView textMoney;
	private MLSFontTextView backText;
	private CustomTextView textState;
	private CustomTextView textTime;
	/**
	 * Guard flag that lets only one express_info request run at a time. Both callbacks clear it,
	 * so a failed request can be sent again.
	 */
	private boolean mRequest_express=false;
	/**
	 * Order id, express id and company start empty and nothing in this class sets them, so a
	 * request sent now carries empty values. Likewise r stays null.
	 */
	private String mOrderId="";
	private String mExpressId="";
	private String mExpressCompnay="";
	private String r;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-size mode with a ratio of 1.0 means this page takes the whole container instead
		// of sitting in a side panel.
		setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1.0F);
	}
	

	private void getExpressInfo() {
		if (!mRequest_express) {
			mRequest_express = true;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("order_id", mOrderId));
			params.add(new BasicNameValuePair("express_id",mExpressId));
			params.add(new BasicNameValuePair("express_company",mExpressCompnay));
			params.add(new BasicNameValuePair("r",r));
			Request.doAsyncRequestWithHandlder(params,"order/express_info", "GET",new Request.RequestListener() {

				@Override
				public void onException(Request.RequestException e) {
					mRequest_express = false;
					
				}

				@Override
				public void onComplete(String response) {
					mRequest_express = false;
				}
			});
		}
	}
	
	@Override
	protected void reloadData() {
	}


	@Override
	protected void loadData() {
	}
	
	/**
	 * Gson model for the express_info reply. Each field name in SerializedName must match the JSON
	 * key exactly, and a key that is absent leaves its field null.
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
			 * Has no annotation, so Gson matches this field by its Java name, express_link.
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
			 * safe, but changing the annotation breaks the mapping.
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
			static class ExpressItem {
				@SerializedName("context")
				public String context;
				@SerializedName("time")
				public String time ;
			}
		}
	}


	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters in the root element of the XML are not
		// applied.
		View rootView=inflater.inflate(R.layout.logisticshorizontallayout, null);
		horizontalListView=(HorizontalListView) rootView.findViewById(R.id.horizontialListView);
		
		 backText=(MLSFontTextView) rootView.findViewById(R.id.btn_back);
		 backText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     finish();
			}
		});
		
		LogisticsHorizontalListViewAdapter Adapter=new LogisticsHorizontalListViewAdapter(getActivity());
		horizontalListView.setAdapter(Adapter);
		
		return rootView;
	}


	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		// Returns null so that this page does not use a title bar. The btn_back view in the layout
		// closes the page instead.
		return null;
	}
}
