/*
 * Shows a payment-method chooser for an order. It reads order data from the fragment arguments,
 * fetches a bank list from the server, and fills a top list of platform pay ways plus a two-page
 * pager of debit and credit banks. The from-type argument decides the request path, whether the
 * bottom confirm bar shows, and what tapping an item does: in list mode a tap marks the item and
 * stores it for the confirm button, while the confirm modes report the choice through the callback
 * and close. Confirming hands off to a WeChat app pay task or opens OrderPayWebActivity, after
 * writing order fields into the shared OrderRecordFlag object. The string "bankCode__pmCode" is
 * the key that ties each server item to the preselected pay channel.
 */
package com.valnorix.hd.doota.order.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.BankListInfo;
import com.valnorix.hd.app.model.BankListInfo.Data.Info.BankModel;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.adapter.BaseViewPagerAdapter;
import com.valnorix.hd.doota.order.model.OrderRecordFlag;
import com.valnorix.hd.doota.view.TabViewPager;
import com.valnorix.hd.doota.view.TabViewPager.InterceptListener;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.utils.GetWeChatAppPayTask;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.view.HomeTabView;
import com.valnorix.hd.view.HomeTabView.OnIndicatorClick;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoScrollView.Scroll_Listener;
import com.valnorix.hd.view.TitleBarView;
import com.valnorix.hd.wxapi.WXUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The lint check is suppressed because the fragment has a constructor that takes the callback. If
 * the system recreates the fragment through the no-argument constructor, mCallBack stays null, and
 * every callback use below checks for that.
 */
@SuppressLint("ValidFragment")
public class OrderPayWayFragment extends BaseSecondFragment implements OnClickListener, Scroll_Listener, InterceptListener{

	private View mRootView;
	private String mOrderId;
	private String mTotalId;	
	private String mShopId;	
	private String mBuyerUid;
	private String mTotalPrice;	
	/**
	 * Starts as the "pay_channel" argument and is overwritten by setBankInfo. Each server item's
	 * "bankCode__pmCode" string is compared against it to mark the initial selection.
	 */
	private String mPayChannel;
	/**
	 * Stays null until a bank is tapped in list mode or matched against mPayChannel. confirmPayOff
	 * treats null as "nothing selected".
	 */
	private String mBankName;
	private String mBankCode; // used for statistics
	private String mBankPlatform; // used for statistics
	/**
	 * Sent with the bank request and replaced by the response's r field. It is then passed to
	 * every statistics call and to the pay screens.
	 */
	private String mR;
	private View mLayoutButtom;
	private TextView mBankSelectText;
	private View mReloadView;
	private ScrollToTopView mScrollToTopView;
	private String mRecommendOrderId;

	// platform payway
	private LinearLayout mLayoutTopPaywayContainer;
	
	// bank list
	private View mLayoutBankListContainer;
	private ViewPager mBankListViewPager;
	/**
	 * Page indexes into mViewPagerViewList. The order must match the indicator titles added in
	 * initViewPagerIndicator.
	 */
	private final int BANK_LIST_TAB_DEPOSIT = 0;
	private final int BANK_LIST_TAB_CREDIT = 1;
	private HomeTabView mViewPagerIndicator;
	private GetWeChatAppPayTask getWeChatAppPayTask;
	private boolean isBuyOne = false;
	
	/**
	 * Index of the visible bank page. The page listener and changeTab update it.
	 */
	private int mCurrentTabPositon = 0;
	/**
	 * Mode from the "payway_type_from" argument, defaulting to list mode. It is read when the
	 * request is set up and on every item tap.
	 */
	private int mCurPaywayFromType = PAYWAY_FROM_TYPE_LIST;
	/**
	 * Holds two ScrollViews, each wrapping one vertical LinearLayout. Bank rows go into that inner
	 * layout, which later code reaches with getChildAt(0).
	 */
	private ArrayList<View> mViewPagerViewList = new ArrayList<View>();
	private onOrderPayWayCallBack mCallBack;
	private View mBackBtn;
	private View mConfirmBtn;
	/**
	 * List mode shows the bottom bar and waits for the confirm button. The two confirm modes hide
	 * the bar and return a choice as soon as an item is tapped.
	 */
	public static final int PAYWAY_FROM_TYPE_LIST = 0;
	public static final int PAYWAY_FROM_TYPE_CONFIRM = 1;
	public static final int PAYWAY_FROM_TYPE_CONFIRM_BANK = 2;
	
	/**
	 * Relative request path. dividedByFromType overwrites it before each request.
	 */
	private String mRequestUrl = "bank/list";
	
	@SuppressLint("ValidFragment")
	public OrderPayWayFragment(onOrderPayWayCallBack callBack) {
		super();
		mCallBack = callBack;
	}

	public OrderPayWayFragment() {
		super();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments are read before initView because dividedByFromType, which initView calls,
		// needs the mode and the order ids.
		mRootView = inflater.inflate(R.layout.order_payway_list_layout, null);
		getIntentData();
		initView();
		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentSizeWithRatio(0.4f, 1f);
	}

	private void getIntentData(){
    	// getArguments() must be non-null here; a fragment created without a bundle fails on this
    	// line.
    	mCurPaywayFromType = getArguments().getInt("payway_type_from", PAYWAY_FROM_TYPE_LIST);
    	mOrderId = getArguments().getString("order_id");
    	mTotalId = getArguments().getString("total_id");
    	mShopId = getArguments().getString("shop_id");
    	mBuyerUid = getArguments().getString("buyer_uid");
    	mTotalPrice = getArguments().getString("total_price");
    	mPayChannel = getArguments().getString("pay_channel");
    	mRecommendOrderId = getArguments().getString("recommend_order_id");
    	isBuyOne = getArguments().getBoolean("buy_one", false);
    	mR = getArguments().getString("r");
    }
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InflateParams" })
	private void initView() {
		mReloadView = mRootView.findViewById(R.id.network_error_refresh_layout);
		mReloadView.setOnClickListener(this);
		// The reload view starts hidden and is shown only when the device is offline or the
		// request fails.
		this.reloadViewSwitcher(false);
		
		mBackBtn = mRootView.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mConfirmBtn = mRootView.findViewById(R.id.btn_ok);
		mConfirmBtn.setOnClickListener(this);
		
		mLayoutButtom = mRootView.findViewById(R.id.bottom_layout);
		mBankSelectText = (TextView) mRootView.findViewById(R.id.bottom_bankselect_text);
		
		pb = (ProgressBar) mRootView.findViewById(R.id.progressbar_pink);  
		
		mScrollToTopView = (ScrollToTopView) mRootView.findViewById(R.id.scrolltoview);
		
		mLayoutTopPaywayContainer = (LinearLayout)mRootView.findViewById(R.id.layout_top_payway_container);
		mLayoutBankListContainer = mRootView.findViewById(R.id.layout_bank_list_container);
		mBankListViewPager = (TabViewPager)mRootView.findViewById(R.id.bank_list_viewpager);
		
        initBankListViewPager();
	
		dividedByFromType();
	}
	
	private void initBankListViewPager() { 
		// Builds exactly two pages, deposit first and credit second, matching the BANK_LIST_TAB
		// constants.
		for (int i=0; i<2; ++i) {
			ScrollView listScrollView = new ScrollView(mActivty);
			// Converts 10 dp to pixels; at a density of 2.0 this gives 20 px. It is used as the
			// bottom margin of the inner list.
			int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            
			LinearLayout listParentLayout = new LinearLayout(mActivty);
			listParentLayout.setBackgroundColor(getResources().getColor(R.color.white));
			listParentLayout.setOrientation(LinearLayout.VERTICAL);
			listScrollView.addView(listParentLayout);
			FrameLayout.LayoutParams listParentParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			listParentParams.setMargins(0,  0, 0, topPadding);
			
			listParentLayout.setLayoutParams(listParentParams);
			
			mViewPagerViewList.add(listScrollView);
		}
		
		BaseViewPagerAdapter bankViewPagerAdapter = new BaseViewPagerAdapter(mViewPagerViewList);
		mBankListViewPager.setAdapter(bankViewPagerAdapter);
		mBankListViewPager.setOnPageChangeListener(viewPageChangeListener);
		
		// The scroll-to-top view is attached to the first page's ScrollView and stays hidden until
		// a response is parsed.
		mScrollToTopView.setScrollView(mViewPagerViewList.get(mCurrentTabPositon));
		mScrollToTopView.setVisibility(View.GONE);
	
		// viewpager title&indicator init
		mViewPagerIndicator = (HomeTabView)mRootView.findViewById(R.id.bank_list_title_indicator);
		initViewPagerIndicator();
	}
	
	private void initViewPagerIndicator() {
		List<String> indicatorName = new ArrayList<String>();
		indicatorName.add(getResources().getString(R.string.depositcard_pay));
		indicatorName.add(getResources().getString(R.string.creditcard_pay));
		
		// The titles follow page order: deposit card, then credit card.
		mViewPagerIndicator.notifyPageCountChanged(mCurrentTabPositon, indicatorName);
		mViewPagerIndicator.setOnIndicatorClick(new OnIndicatorClick() {
			@Override
			public void onIndicatorClick(int index, View view) {
				// An indicator tap only moves the pager. viewPageChangeListener then updates the
				// index and the indicator.
				mBankListViewPager.setCurrentItem(index);	
			}
		});
	}
	
	/**
	 * Also serves as the retry action for the reload view, so a retry repeats both the mode setup
	 * and the request.
	 */
	private void dividedByFromType() {
		switch (mCurPaywayFromType) {
		case PAYWAY_FROM_TYPE_LIST :
			mLayoutButtom.setVisibility(View.VISIBLE);
			// Reserves 60 dp below the scroll area so the list clears the visible bottom bar; at a
			// density of 3.0 that is 180 px.
			int scrollViewMarginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams)mScrollToTopView.getLayoutParams();
            scrollViewParams.setMargins(0, 0, 0, scrollViewMarginBottom);
			mScrollToTopView.setLayoutParams(scrollViewParams);
			mRequestUrl = "bank/list";
			break;
		case PAYWAY_FROM_TYPE_CONFIRM :
			mLayoutButtom.setVisibility(View.GONE);
			mRequestUrl = "bank/list";
			break;
		case PAYWAY_FROM_TYPE_CONFIRM_BANK :
			mLayoutButtom.setVisibility(View.GONE);
			// Only the confirm-bank mode asks for "bank/only"; the other two modes use
			// "bank/list".
			mRequestUrl = "bank/only";
			break;
		}
		getBankListData();
	}
	
	/**
	 * Stores the choice in the fields used by confirm and statistics. For example, bankCode "B1"
	 * and pmCode "P2" give the channel "B1__P2".
	 */
	private void setBankInfo(BankModel bankModel) {
		mBankName = bankModel.bankName;
		mPayChannel = bankModel.bankCode + "__" + bankModel.pmCode;
		mBankPlatform = bankModel.pmCode;
		mBankCode = bankModel.bankCode;
		mBankSelectText.setText("已选：" + mBankName);
	}
	
	private void getBankListData() {
		// When offline, the progress bar is hidden, the reload view is shown and no request is
		// sent.
		if (!Request.isNetworkAvailable(mActivty, true)) {
			pb.setVisibility(View.GONE);
			reloadViewSwitcher(true);
		} else {
			reloadViewSwitcher(false);
		    // isRequestServer blocks overlapping requests. It is cleared in onException and at the
		    // end of parseBankListData.
		    if (!isRequestServer) {
			    isRequestServer = true;

			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    // The source value is "1-" followed by the app version name.
			    nameValuePairs.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));
			    nameValuePairs.add(new BasicNameValuePair("r", mR));
			    // Each id is added only when non-empty, so the server gets only the ids this order
			    // actually has.
			    if (!TextUtils.isEmpty(mOrderId)) {
				    nameValuePairs.add(new BasicNameValuePair("order_id", mOrderId));
			    }
			    if (!TextUtils.isEmpty(mTotalId)) {
				    nameValuePairs.add(new BasicNameValuePair("total_id", mTotalId));
			    }
			    if (!TextUtils.isEmpty(mShopId)) {
				    nameValuePairs.add(new BasicNameValuePair("shop_id", mShopId));
			    }
			    Request.doAsyncRequestWithHandlder(nameValuePairs, mRequestUrl, "GET", new RequestListener() {

				    @Override
				    public void onException(RequestException ex) {
					    isRequestServer = false;
					    pb.setVisibility(View.GONE);
					    reloadViewSwitcher(true);
				    }

				    @Override
				    public void onComplete(String response) {
					    // parseBankListData clears isRequestServer and hides the progress bar on
					    // every path.
					    parseBankListData(response);
				    }
			    });
		    }
	    }
	}
	
	private void parseBankListData(String response) {
		mScrollToTopView.setVisibility(View.VISIBLE);
		 if(!TextUtils.isEmpty(response)) {
			 Gson gson = new Gson();
			 // The result is null-checked below, so a body that fails to parse just skips to the
			 // cleanup at the end.
			 BankListInfo bankListInfo = gson.fromJsonWithNoException(response, BankListInfo.class);
			 if (bankListInfo != null) {
				 // The new r is kept even when data or info is missing.
				 mR = bankListInfo.r;
			 }
			 if (bankListInfo != null && bankListInfo.data != null && bankListInfo.data.info != null) {
				 // Code 0 builds the lists, code 1 shows the server message as a toast, and any
				 // other code leaves the screen unchanged.
				 switch (bankListInfo.data.code) {
					 case 0 :
						 List<BankModel> platform = bankListInfo.data.info.platform;
						 if (platform != null && platform.size() > 0) {
							 setPlatformBankLayout(platform);
						 } else {
							 // hide platform layout
							 ViewGroup.LayoutParams platPaywayContainerParams = mLayoutTopPaywayContainer.getLayoutParams();
							 // Height 0 together with GONE keeps the empty platform block from
							 // taking up space.
							 platPaywayContainerParams.height = 0;
							 mLayoutTopPaywayContainer.setLayoutParams(platPaywayContainerParams);
							 mLayoutTopPaywayContainer.setVisibility(View.GONE);
						 }
						 // The bank pager is shown only when the debit list is non-empty. The
						 // credit page is filled in the same branch, and setNormalBankListLayout
						 // ignores a null or empty list.
						 if (bankListInfo.data.info.debit != null && bankListInfo.data.info.debit.size() != 0) {
							 mLayoutBankListContainer.setVisibility(View.VISIBLE);
							 setNormalBankListLayout(bankListInfo.data.info.debit, BANK_LIST_TAB_DEPOSIT);
							 setNormalBankListLayout(bankListInfo.data.info.credit, BANK_LIST_TAB_CREDIT);
						 } else {
							 mLayoutBankListContainer.setVisibility(View.GONE);
						 }
						 break;
					 case 1 :
						 if (!TextUtils.isEmpty(bankListInfo.data.msg)) {
							 CustomToast.makeText(mActivty, bankListInfo.data.msg, 2000).show();
						 }
						 break;
					 default :
						 break;
				 }
			 }		
		 }	
		 // Runs whatever the response contained, so another request is allowed afterwards.
		 pb.setVisibility(View.GONE);
		 isRequestServer = false;
	}
	
	/**
	 * position picks the page, and so which inner LinearLayout gets the rows.
	 */
	private void setNormalBankListLayout(List<BankModel> bankList, int position) {
		
		LinearLayout creditListLinearLayout =  (LinearLayout) ((ScrollView)mViewPagerViewList.get(position)).getChildAt(0);
		
		if ( bankList != null && bankList.size() > 0) {
			for (  int i=0; i<bankList.size(); ++i) {
				final BankModel bankModel = bankList.get(i);
				
				View item = mActivty.getLayoutInflater().inflate(R.layout.order_payway_item, null);
				// Colour 0 is fully transparent, so the row shows the page's white background.
				item.setBackgroundColor(0);
				final ImageView imageview_payway_select_pre = (ImageView) item.findViewById(R.id.imageview_payway_select_pre);
				TextView textview_payway_name = (TextView) item.findViewById(R.id.textview_payway_name);
				TextView textview_payway_desc = (TextView) item.findViewById(R.id.textview_payway_desc);
				ImageView imageview_payway_icon = (ImageView) item.findViewById(R.id.imageview_payway_icon);
				
				View dividerTop = (View) item.findViewById(R.id.payway_divider_top);
				dividerTop.setVisibility(View.GONE);
				View dividerBottom = (View) item.findViewById(R.id.payway_divider_bottom);
				dividerBottom.setVisibility(View.GONE);
				
				textview_payway_name.setText(bankModel.bankName);
				if (!TextUtils.isEmpty(bankModel.desc)) {
					textview_payway_desc.setText(bankModel.desc);
				} else {
					textview_payway_desc.setVisibility(View.GONE);
				}
				textview_payway_desc.setVisibility(View.GONE);
				
				creditListLinearLayout.addView(item);
				
				// A separator goes between rows but not after the last, so 3 banks give 5
				// children: 3 rows and 2 separators.
				if (i < bankList.size() -1 ) {
					View saperatorView = new View(mActivty);
					saperatorView.setBackgroundColor(Color.parseColor("#CFCFCF"));
					// COMPLEX_UNIT_PX returns 1 unchanged, so the line is one pixel thick at any
					// density.
					int viewHeight =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics());
					LinearLayout.LayoutParams saperatorLllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
					// Only the left edge is inset by 20 dp.
					int marginLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
					saperatorLllp.leftMargin = marginLeftRight;
					creditListLinearLayout.addView(saperatorView, saperatorLllp);
				}
				
				
				
				if (!TextUtils.isEmpty(bankModel.picUrlBig)) {
					Picasso.with(mActivty).load(bankModel.picUrlBig).transform(PicassoUtil.getRoundTransformation(true, 2, mActivty)).into(imageview_payway_icon);
				}
				
				String tempPayChannel = bankModel.bankCode + "__" + bankModel.pmCode;
				
				// A row matching the incoming channel is checked, its page is brought forward, and
				// its bank becomes the current selection.
				if (mPayChannel != null && mPayChannel.equals(tempPayChannel)) {
					imageview_payway_select_pre.setBackgroundResource(R.drawable.checkbox_icon_selected);			
					changeTab(position);
					setBankInfo(bankModel);
				}
				
			
			    item.setOnClickListener(new OnClickListener() {

				    @Override
				    public void onClick(View v) {
				    	// What a tap does depends on the mode read from the arguments.
				    	switch(mCurPaywayFromType) {
						case PAYWAY_FROM_TYPE_LIST :
							resetPaywaySelector();
							imageview_payway_select_pre.setBackgroundResource(R.drawable.checkbox_icon_selected);		
							setBankInfo(bankModel);
							break;
				    	case PAYWAY_FROM_TYPE_CONFIRM :
				    		Intent intent = new Intent();
				    		intent.putExtra("bank_name", bankModel.bankName);
				    		intent.putExtra("bank_id", bankModel.bankCode + "__" + bankModel.pmCode);
				    		if (mCallBack != null)
				    			mCallBack.callback(400, intent);
						    finish();
						    // The selection statistic is sent after finish(), using the tapped
						    // bank's codes and the current r.
						    StatisticsRequestV1.getBanlPayStatistics(bankModel.pmCode, bankModel.bankCode, mR, "statistics/bank_select");
						    mLayoutButtom.setVisibility(View.GONE);
						    break;
				    	case PAYWAY_FROM_TYPE_CONFIRM_BANK :
				    		Intent bankIntent = new Intent();
				    		bankIntent.putExtra("bank_name", bankModel.bankName);
				    		bankIntent.putExtra("bank_id", bankModel.bankCode + "__" + bankModel.pmCode);
				    		if (mCallBack != null)
				    			mCallBack.callback(400, bankIntent);
				    		finish();	
				    		StatisticsRequestV1.getBanlPayStatistics(bankModel.pmCode, bankModel.bankCode, mR, "statistics/bank_select");
						    mLayoutButtom.setVisibility(View.GONE);	
						    break;
						default :
							break;
				    	}
				      
				    }
			    });
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Handles the three views registered in initView.
		switch (view.getId()) {
		case R.id.back_btn :
			onBackPressed();
			break;
		case R.id.btn_ok :
			confirmPayOff();
			break;
		case R.id.network_error_refresh_layout :
			// Retrying repeats the mode setup, which reapplies the bottom bar layout and sends the
			// request again.
			dividedByFromType();
			break;
		}
			}
	private OnPageChangeListener viewPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {
			// Keeps mCurrentTabPositon and the indicator in step with swipes as well as taps.
			mCurrentTabPositon = pos;
			mViewPagerIndicator.onPageSelected(mCurrentTabPositon);
			changeTab(pos);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mViewPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mViewPagerIndicator.onPageScrollStateChanged(state);
		}
	};
	
	/**
	 * Reports 500 with an empty Intent and closes. The back statistic uses the last stored bank
	 * fields, which are null if nothing was selected.
	 */
	public void onBackPressed() {
		if (mCallBack != null)
			 mCallBack.callback(500, new Intent());
		finish();
		StatisticsRequestV1.getBanlPayStatistics(mBankPlatform, mBankCode, mR, "statistics/bank_select_back");
	}

	/**
	 * Records the index before moving the pager. The page listener sets the same value again if
	 * the page changes.
	 */
	private void changeTab(int pos) {
		mCurrentTabPositon = pos;
		mBankListViewPager.setCurrentItem(pos);
	}
	
	/**
	 * The OrderRecordFlag fields are written before the selection check, so they are set even when
	 * only the toast is shown.
	 */
	private void confirmPayOff() {
		OrderRecordFlag.getOrderRecordFlag().buyOne = isBuyOne;
		OrderRecordFlag.getOrderRecordFlag().orderId = mOrderId;
		if (isBuyOne) {
			// In buy-one mode the order id itself is stored as the recommend order id.
			OrderRecordFlag.getOrderRecordFlag().recommendOrderId = mOrderId;
		} else {
			OrderRecordFlag.getOrderRecordFlag().recommendOrderId = mRecommendOrderId;
		}
		OrderRecordFlag.getOrderRecordFlag().totalId = mTotalId;
		if (mBankName == null) {
			CustomToast.makeText(mActivty, "请重新选择支付方式", 2000).show();
		} else {
			
			// For a WeChat channel, the pay task runs only if checkWXPay passes. The task is
			// created once and then reused on later confirms.
			if (WXUtil.checkIsWechatPay(mPayChannel)) {
				if(WXUtil.checkWXPay(mActivty)){
					if(getWeChatAppPayTask == null){
						getWeChatAppPayTask = new GetWeChatAppPayTask(mActivty, mR);
					}
					// The total id goes to the task only for multi-order payments.
					if(!isBuyOne){
						getWeChatAppPayTask.setTotalId(mTotalId);
				}
					getWeChatAppPayTask.setFinishFlag(true);
					getWeChatAppPayTask.getWebChatAppPayData(mOrderId, mPayChannel, mBankName);
				}
			} else {
				
				// A QQ channel without a passing checkQQ returns here, so no screen opens and no
				// click statistic is sent.
				if (QQUtil.checkIsQQPay(mPayChannel) && !QQUtil.checkQQ(mActivty)) {
					return;
				}
				Intent webIntent = new Intent(mActivty,OrderPayWebActivity.class);
				webIntent.putExtra("order_id", mOrderId);
				webIntent.putExtra("total_id", mTotalId);
				webIntent.putExtra("buyer_uid", mBuyerUid);
				webIntent.putExtra("total_price", mTotalPrice);
				webIntent.putExtra("pay_channel", mPayChannel);
				webIntent.putExtra("bank_name", mBankName);
				// fetch_type 1 and r are passed along with the order data to the web pay screen.
				webIntent.putExtra("fetch_type", 1);
				webIntent.putExtra("r", mR);
				mActivty.startActivity(webIntent);
			    finish();
			}
			
			// 统计
			if(isBuyOne){
				StatisticsRequestV1.postEventStatistic("statistics/click_pay_button", 
						new String[]{"order_id","pay_channel","bank_name","r"},
						new String[]{mOrderId,mPayChannel,mBankName,mR});
			}else{
				StatisticsRequestV1.postEventStatistic("statistics/click_pay_button", 
					new String[]{"total_id","pay_channel","bank_name","r"},
					new String[]{mTotalId,mPayChannel,mBankName,mR});	
			}
		}
	}

	/**
	 * Receives 400 with the chosen bank from a confirm-mode tap, or 500 with an empty Intent from
	 * back.
	 */
	public interface onOrderPayWayCallBack {
		void callback(int resultCode, Intent data);
	}
	
	/**
	 * Works like setNormalBankListLayout, with these differences: items go into the top container,
	 * a highlight colour and icon mark follow isShowColor, there are no separators or divider
	 * changes, and a match does not switch tabs.
	 */
	public void setPlatformBankLayout(List<BankModel> platform) {
		if (platform != null && platform.size() > 0) {
			for (final BankModel bankModel : platform) {
				 View item = mActivty.getLayoutInflater().inflate(R.layout.order_payway_item, null);
				final ImageView imageview_payway_select_pre = (ImageView) item.findViewById(R.id.imageview_payway_select_pre);
				TextView textview_payway_name = (TextView) item.findViewById(R.id.textview_payway_name);
				TextView textview_payway_desc = (TextView) item.findViewById(R.id.textview_payway_desc);
				ImageView imageview_payway_icon = (ImageView) item.findViewById(R.id.imageview_payway_icon);
				View payway_icon_mark = (View) item.findViewById(R.id.imageview_payway_icon_mark);
				
				textview_payway_name.setText(bankModel.bankName);
				if (bankModel.isShowColor()) {
					textview_payway_desc.setTextColor(getResources().getColor(R.color.order_payway_text_highlight));
				    payway_icon_mark.setVisibility(View.VISIBLE);
				} else {
					textview_payway_desc.setTextColor(getResources().getColor(R.color.order_main_text_gray));
				    payway_icon_mark.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(bankModel.desc)) {
				    textview_payway_desc.setText(bankModel.desc);
				} else {
					textview_payway_desc.setVisibility(View.GONE);
				}
				
				// addView gives the item default LinearLayout params, which is why the cast on the
				// next line succeeds.
				mLayoutTopPaywayContainer.addView(item);
				LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams)item.getLayoutParams();
				 itemParams.topMargin = (int)getResources().getDimension(R.dimen.order_margin_space_0);
				item.setLayoutParams(itemParams);
				
				if (!TextUtils.isEmpty(bankModel.picUrlBig)) {
					Picasso.with(mActivty).load(bankModel.picUrlBig).transform(PicassoUtil.getRoundTransformation(true, 2, mActivty)).into(imageview_payway_icon);
				}
				
				String tempPayChannel = bankModel.bankCode + "__" + bankModel.pmCode;
				
				if (mPayChannel != null && mPayChannel.equals(tempPayChannel)) {
					imageview_payway_select_pre.setBackgroundResource(R.drawable.checkbox_icon_selected);			
					setBankInfo(bankModel);
				}
				
			
			    item.setOnClickListener(new OnClickListener() {

				    @Override
				    public void onClick(View v) {
				    	switch(mCurPaywayFromType) {
						case PAYWAY_FROM_TYPE_LIST :
							resetPaywaySelector();
							imageview_payway_select_pre.setBackgroundResource(R.drawable.checkbox_icon_selected);		
							setBankInfo(bankModel);
							break;
				    	case PAYWAY_FROM_TYPE_CONFIRM : 
				    		Intent intent = new Intent();
				    		intent.putExtra("bank_name", bankModel.bankName);
				    		intent.putExtra("bank_id", bankModel.bankCode + "__" + bankModel.pmCode);
				    		if (mCallBack != null)
				    			mCallBack.callback(400, intent);
						    finish();
						    StatisticsRequestV1.getBanlPayStatistics(bankModel.pmCode, bankModel.bankCode, mR, "statistics/bank_select");
						    mLayoutButtom.setVisibility(View.GONE);
						    break;
				    	case PAYWAY_FROM_TYPE_CONFIRM_BANK : 
						    mLayoutButtom.setVisibility(View.GONE);	
						    break;
						default :
							break;
				    	}
				      
				    }
			    });
			    
			}
		}
	}
	
	
	/**
	 * Unchecks every row in all three containers, so a selection in list mode is single across
	 * platform, deposit and credit items.
	 */
	public void resetPaywaySelector() {
		for (int i=0; i <mLayoutTopPaywayContainer.getChildCount(); ++i) {
			ImageView payWaySelectorImageView = (ImageView) mLayoutTopPaywayContainer.getChildAt(i).findViewById(R.id.imageview_payway_select_pre);
			// Separators have no child with this id, so findViewById returns null for them and
			// they are skipped.
			if (payWaySelectorImageView != null) {
				payWaySelectorImageView.setBackgroundResource(R.drawable.checkbox_icon_unselected);
			}
		}
		
		LinearLayout depositListLinearLayout =  (LinearLayout) ((ScrollView)mViewPagerViewList.get(BANK_LIST_TAB_DEPOSIT)).getChildAt(0);
		for (int i=0; i < depositListLinearLayout.getChildCount(); ++i) {
			ImageView payWaySelectorImageView = (ImageView) depositListLinearLayout.getChildAt(i).findViewById(R.id.imageview_payway_select_pre);
			if (payWaySelectorImageView != null) {
				payWaySelectorImageView.setBackgroundResource(R.drawable.checkbox_icon_unselected);
			}
		}
		

		LinearLayout creditListLinearLayout =  (LinearLayout) ((ScrollView)mViewPagerViewList.get(BANK_LIST_TAB_CREDIT)).getChildAt(0);
		for (int i=0; i < creditListLinearLayout.getChildCount(); ++i) {
			ImageView payWaySelectorImageView = (ImageView) creditListLinearLayout.getChildAt(i).findViewById(R.id.imageview_payway_select_pre);
			if (payWaySelectorImageView != null) {
				payWaySelectorImageView.setBackgroundResource(R.drawable.checkbox_icon_unselected);
			}
		}
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		return null;
	}

	@Override
	public void setScrollView(PhotoScrollView scrollview) {

	}

	@Override
	public void onParentScrollChange(int l, int t, int oldl, int oldt) {
		// t growing means the content scrolled down; for example, oldt 100 and t 140 give -40,
		// which triggers scrollUp(false).
		if(oldt - t < 0) {
			mScrollToTopView.scrollUp(false);
		}
	}

	@Override
	public void onDown() {

	}

	@Override
	public void onCancel() {

	}

	@Override
	protected void reloadData() {
	
	}

	@Override
	protected void loadData() {
	}
	
	/**
	 * Does nothing until initView has found the reload view.
	 */
	public void reloadViewSwitcher(boolean needShow) {
		if (mReloadView != null) {
			if(needShow){
				
				mReloadView.setVisibility(View.VISIBLE);
			}else{
				mReloadView.setVisibility(View.GONE);
			}
		}
	
	}
}
