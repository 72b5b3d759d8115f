/*
 * Shows one status-filtered page list of orders and loads more pages as the user scrolls. The
 * status type comes from the "order_list_type" argument; loadData turns it into a
 * Request.RequestState and a title, then asks "order/list_classify" for pages. Pull-to-refresh,
 * the refresh broadcast, the scroll listener and onNewIntent all go through getOrderListData. That
 * method shares the flags and page count in mCurRequestState, and its isRequestServer flag lets
 * only one request run at a time. Each response is parsed into mOrdersListModels, the list the
 * adapter shows. Orders that share a total_id listed under merge_info are grouped into a single
 * row, and every other order gets a row of its own.
 */
package com.valnorix.hd.doota.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.doota.adapter.OrderListAdapter;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderListItemModel;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AllOrdersFragment extends BaseFragment implements View.OnClickListener{
	private View				mOnOrderLayout;
	/**
	 * Copied from the root "r" of the last parsed response and sent as the "r" parameter of the
	 * next request; it is null until a response has been parsed.
	 */
	private String 				r;

	/**
	 * First visible position seen at the previous scroll callback, compared with the current one
	 * to tell scrolling up from scrolling down.
	 */
	private int 				oldVisibleItem = 0;
	private View 				mBackBtn;
	private TextView 			mTitleTxt;
	private RefreshView 		mRefreshView;
	private View 				mGoToTopBtn;
	private View				mProgressLoad;
	
	private View				mFooterView;	
	private ListView 			mOrderList;
	private OrderListAdapter 	mOrderListAdapter;
	
	/**
	 * These four codes are only used as the local outcome value in parseOrderListData, to choose
	 * what the UI does after a page is parsed.
	 */
	private final int 			GET_ORDER_LIST_SUCCESS = 1000;
	private final int 			GET_ORDER_LIST_FAIL = 1001;
	private final int 			GET_ORDER_LIST_NO_DATA = 1002;
	private final int           GET_ORDER_LIST_TO_BUTTOM = 1003;	
	private View                mNetworkErrorView;

	/**
	 * The adapter gets this list instance; it is changed in place and then notifyDataSetChanged is
	 * called, so it must not be replaced with another list.
	 */
	private ArrayList<OrderListItemModel> mOrdersListModels = new ArrayList<OrderListItemModel>(); 
	/**
	 * Holds the page number from before a refresh reset it to 0, so a failed refresh can put it
	 * back.
	 */
	private int 				tempPage = 0;
	/**
	 * One of the ORDER_LIST_TYPE_* values, read from the arguments with a default of 0; it chooses
	 * the request state, the title and the adapter's mode.
	 */
	private int					mOrderListType = 0;

	/**
	 * Holds the page counter and the isRequestServer, isRefresh, isFistTime and isBottom flags
	 * that every request path reads and writes; it is only created in divideListByType.
	 */
	private Request.RequestState	mCurRequestState;

	/**
	 * Each value is passed to Request.RequestState together with its own string key in
	 * divideListByType.
	 */
	public static final int 	ORDER_LIST_TYPE_ALL = 0;
	public static final int 	ORDER_LIST_TYPE_NOPAY = 1;
	public static final int 	ORDER_LIST_TYPE_NORECEIVED = 2;
	public static final int 	ORDER_LIST_TYPE_NOCOMMENTED = 3;
	public static final int		ORDER_LIST_TYPE_REFUND = 4;
	public static final int		ORDER_LIST_TYPE_NODELIVER = 5;
	
    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
    	return null;
    }
    
	@Override
	public View onInitView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View  view = layoutInflater.inflate(R.layout.all_order_layout, null);
		Bundle bdne = getArguments();
		// Read before initView, which builds the adapter with this type.
		mOrderListType = bdne.getInt("order_list_type", 0);
		initView(view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the order-confirm finish broadcast every time this fragment is created.
		mActivty.sendBroadcast(new Intent("com.valnorix.app.action.finish.orderconfirm"));
	}
	
    /**
     * Sets the first-time flag, so the progress view shows and a failure shows the network error
     * view, and then asks for data. If the request from divideListByType is still pending, the
     * isRequestServer guard makes this call return early, and isFistTime stays set.
     */
    protected void onNewIntent() {
        mCurRequestState.isFistTime = true;
        getOrderListData();
    }
	
	private void initView(View view) {				
        mBackBtn = view.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        
		mTitleTxt = (TextView) view.findViewById(R.id.title);
		
        mRefreshView = (RefreshView)view.findViewById(R.id.refresh);
        mRefreshView.setListener(new RefreshView.Listener() {
			@Override
			public void onRefresh() {
				// A refresh sends page 0, and a successful answer clears the list before adding
				// the new rows.
				mCurRequestState.isRefresh = true;
				getOrderListData();
			}

			@Override
			public void onClose() {
			}
		});

        mGoToTopBtn = view.findViewById(R.id.to_top);
        mGoToTopBtn.setOnClickListener(this);
        

        //Center error button
        mNetworkErrorView = view.findViewById(R.id.center_refresh);
        mNetworkErrorView.setOnClickListener(this);

		mOnOrderLayout = view.findViewById(R.id.no_order_layout);
		TextView CenterText = (TextView)view.findViewById(R.id.noorder_prompt_tip);
		View btnView = view.findViewById(R.id.go_to_shopping);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		CenterText.setText(R.string.order_list_textview_noorder_prompt2);
		
		mOrderList = (ListView)view.findViewById(R.id.order_list);
		mOrderListAdapter = new OrderListAdapter(mActivty, mActivty, mOrdersListModels, mOrderListType, mFragmentManager);

		mOrderList.setAdapter(mOrderListAdapter);

		mFooterView = LayoutInflater.from(mActivty).inflate(R.layout.message_item_footer, null);
		mFooterView.setVisibility(View.GONE);
		mOrderList.addFooterView(mFooterView);
		
		mOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getFirstVisiblePosition() == 0) {
					mGoToTopBtn.setVisibility(View.INVISIBLE);
				}
				if (oldVisibleItem > view.getFirstVisiblePosition()) {
					mGoToTopBtn.setVisibility(View.VISIBLE);
				} else if (view.getFirstVisiblePosition() > oldVisibleItem) {
					mGoToTopBtn.setVisibility(View.INVISIBLE);
				}
				oldVisibleItem = view.getFirstVisiblePosition();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ListView counts the footer, so with 10 rows and a footer, getCount is 11 and the
				// next page is asked for once the last visible position reaches 10. Nothing is
				// sent while a request is running or after the end of the list has been reached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() >= view.getCount() - 1 && !mCurRequestState.isRequestServer) {
						if(!mCurRequestState.isBottom){
							mFooterView.setVisibility(View.VISIBLE);
							getOrderListData();
						}
					}
				} 
			}
		});
		
		mProgressLoad = view.findViewById(R.id.loading_progress);
	}
	
	/**
	 * Chooses the state and the title for mOrderListType, then asks for page 0 as a refresh.
	 */
	private void divideListByType()
	{
		switch (mOrderListType) {
		case ORDER_LIST_TYPE_ALL:
			mCurRequestState = new Request.RequestState(ORDER_LIST_TYPE_ALL, "all");
			mTitleTxt.setText(getResources().getText(R.string.order_list_textview_title_all));			
			break;
			
		case ORDER_LIST_TYPE_NOPAY:
			mCurRequestState = new Request.RequestState(ORDER_LIST_TYPE_NOPAY, "nopay");
			mTitleTxt.setText(getResources().getText(R.string.order_list_textview_title_nopay));
			break;
			
		case ORDER_LIST_TYPE_NORECEIVED:
			mCurRequestState = new Request.RequestState(ORDER_LIST_TYPE_NORECEIVED, "noreceived");
			mTitleTxt.setText(getResources().getText(R.string.order_list_textview_title_noreceived));			
			break;
			
		case ORDER_LIST_TYPE_NOCOMMENTED:
			mCurRequestState = new Request.RequestState(ORDER_LIST_TYPE_NOCOMMENTED, "nocomment");
			mTitleTxt.setText(getResources().getText(R.string.order_list_textview_title_nocommented));		
			break;
		
		case ORDER_LIST_TYPE_REFUND:
			mCurRequestState = new Request.RequestState(ORDER_LIST_TYPE_REFUND, "refund");
			mTitleTxt.setText(getResources().getText(R.string.order_list_textview_title_refund));			
			break;
		case ORDER_LIST_TYPE_NODELIVER:
			mCurRequestState = new Request.RequestState(ORDER_LIST_TYPE_NODELIVER, "nodeliver");
			mTitleTxt.setText(getResources().getText(R.string.order_list_textview_title_nodeliver));			
			break;
		default:
			break;
		}
		mCurRequestState.isRefresh = true;
        getOrderListData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The refresh receiver is registered again on each resume; it is unregistered in
		// onDestroy.
		mActivty.registerReceiver(refresh_list, new IntentFilter("com.valnorix.app.action.refresh.orderlist"));
	}
	
    /**
     * Returns without doing anything while a request is running. For example, after two pages have
     * loaded, page is 2: a refresh saves 2 in tempPage and sends page 0, and a failure restores
     * page to 2.
     */
    private void getOrderListData() {	
        if (mCurRequestState.isRequestServer) {
            return;
        }
        mCurRequestState.isRequestServer = true;
        
        if (mCurRequestState.isFistTime) {
			progressViewSwitcher(true);
		}
		if(mCurRequestState.isRefresh) {
            progressViewSwitcher(true);
			tempPage = mCurRequestState.page;
            mCurRequestState.page = 0;
        }
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(mCurRequestState.page)));
        nameValuePairs.add(new BasicNameValuePair("status", String.valueOf(mCurRequestState.type)));
        nameValuePairs.add(new BasicNameValuePair("r", r));
        
        
        Request.doAsyncRequestWithHandlder(nameValuePairs, "order/list_classify", "GET",  
                        new Request.RequestListener() {
                            @Override
                            public void onException(Request.RequestException e) {
                            	// The network error view only shows during the first load.
                            	// Clearing isRefresh and isRequestServer lets a new attempt run,
                            	// and isFistTime stays set so a retry still shows the progress
                            	// view.
                            	if(mCurRequestState.isFistTime) {
                            		mNetworkErrorView.setVisibility(View.VISIBLE);
                            	}
                            	if(mCurRequestState.isRefresh)
                            		mCurRequestState.page = tempPage;
                            	if(mRefreshView != null)
                            		mRefreshView.close();
                            	mCurRequestState.isRefresh = false;
                            	mCurRequestState.isRequestServer = false;
                            	progressViewSwitcher(false);
                            }
                            @Override
                            public void onComplete(String response) {
                            	// isRequestServer is cleared inside parseOrderListData, which only
                            	// runs when the response is not empty.
                            	mCurRequestState.isFistTime = false;
                            	mNetworkErrorView.setVisibility(View.GONE);
                            	progressViewSwitcher(false);
                            	if(mRefreshView != null)
                            		mRefreshView.close();
                            	if (!TextUtils.isEmpty(response)){
                            		parseOrderListData(response);
                            	}
                            }
                });
    }

    /**
     * Builds the rows for one page. On a refresh it first clears the rows and the end-of-list
     * flag, so paging starts again from the top.
     */
    private void parseOrderListData(String response) {
        if (mCurRequestState.isFistTime) {
            mCurRequestState.isFistTime = false;
        }
        if (mCurRequestState.isRefresh) {
            mCurRequestState.isRefresh = false;
            mCurRequestState.isBottom = false;
            mOrdersListModels.clear();
            mOrderListAdapter.resetMergeFlag();
        }
        mCurRequestState.isRequestServer = false;
        
        // The orders are read from the response's "data"; the merge groups are read from the
        // "merge_info" array inside that same "data" object.
        List<Order> dataList = Order.builder(response, "data");

        JSONObject mergerInfoJsonObject =(JSONObject) JSONValue.parse(response);
        JSONObject dataJsonObject = JSonUtils.getJSonObject(mergerInfoJsonObject, "data");
        JSONArray mergerInfoJsonArray = JSonUtils.getJSonArray(dataJsonObject, "merge_info");
        // The r value from the response root is copied onto every entry built from this page and
        // sent with the next page's request.
        String tempR = JSonUtils.getString(mergerInfoJsonObject, "r");
        r = tempR;
        
        // Maps total_id to its group row. If merge_info holds the same total_id twice, the later
        // entry replaces the earlier one.
        Map<String, OrderListItemModel> mergerInfoMap = new HashMap<String, OrderListItemModel>();
        Iterator<?> mergerInfoJsonArrayIt = mergerInfoJsonArray.iterator();
        while(mergerInfoJsonArrayIt.hasNext()){
        	JSONObject totalOrderJo = (JSONObject)mergerInfoJsonArrayIt.next();
            OrderListItemModel orderListItemModel = new OrderListItemModel();
        	
            orderListItemModel.totalOrderId = JSonUtils.getString(totalOrderJo, "total_id");
            orderListItemModel.isShowPayButton = JSonUtils.getInt(totalOrderJo, "show_pay_button");
            orderListItemModel.isShowCancelButton = JSonUtils.getInt(totalOrderJo, "show_cancel_button");
            orderListItemModel.orderStatus = JSonUtils.getString(totalOrderJo, "status_text");
            orderListItemModel.couponMsg = JSonUtils.getString(totalOrderJo, "coupon_msg");            
            orderListItemModel.totalPrice = JSonUtils.getString(totalOrderJo, "total_price");
            orderListItemModel.buyerUid = JSonUtils.getString(totalOrderJo, "buyer_uid");
            orderListItemModel.payChannel = JSonUtils.getString(totalOrderJo, "pay_channel");
 
            JSONObject tipsJsonObject = JSonUtils.getJSonObject(totalOrderJo, "cancel_dialog_data");
            orderListItemModel.tipTitle = JSonUtils.getString(tipsJsonObject, "title");
            orderListItemModel.tipBtnConfirm = JSonUtils.getString(tipsJsonObject, "confirm");
            orderListItemModel.tipBtnCancel = JSonUtils.getString(tipsJsonObject, "cancel");
            // The lines of the cancel dialog text are added to tipMsg in the order of the array.
            JSONArray tipMsgArray = JSonUtils.getJSonArray(tipsJsonObject, "context");
            Iterator<?> tipMsgArrayIt = tipMsgArray.iterator();
            while(tipMsgArrayIt.hasNext()){
            	String tipMsgStr = (String)tipMsgArrayIt.next();
            	orderListItemModel.tipMsg.add(tipMsgStr);
           }
 
            orderListItemModel.r = tempR;
            
            mergerInfoMap.put(orderListItemModel.totalOrderId, orderListItemModel);
        }

       // An order whose total_id has a group is added to that group's row, which gets modelType 1.
       // contains/indexOf decide whether to put the row back at its own index or append it. Any
       // other order gets its own modelType 0 row with totalOrderId "0" and the order's own
       // status, coupon and price. Example: orders A and B with total 7 (found in merge_info) and
       // C with total 9 (not found) give one row holding A and B, and one row holding C.
       for (Order order :dataList)
       {
    	   String totalOrderId = order.orderInfo.total_id;
    	   if(mergerInfoMap.containsKey(totalOrderId)){
    		   OrderListItemModel curOrderListItemModel = mergerInfoMap.get(totalOrderId);
    		   curOrderListItemModel.ordersList.add(order);
    		   curOrderListItemModel.modelType = 1;
    		   curOrderListItemModel.r = tempR;
    		   
    		   if(mOrdersListModels.contains(curOrderListItemModel)){
    			   int index = mOrdersListModels.indexOf(curOrderListItemModel);
    			   mOrdersListModels.set(index, curOrderListItemModel);
    		   }
    		   else{
    			   mOrdersListModels.add(curOrderListItemModel);
    		   }
    	   }
    	   else {
    		   OrderListItemModel orderListItemModel = new OrderListItemModel();
    		   orderListItemModel.modelType = 0;

    		   orderListItemModel.totalOrderId = "0";
    		   orderListItemModel.isShowPayButton = 0;
    		   orderListItemModel.isShowCancelButton = 0;
    		   orderListItemModel.orderStatus = order.orderInfo.status_text;
    		   orderListItemModel.couponMsg = order.orderInfo.coupon_msg;
    		   orderListItemModel.totalPrice = order.orderInfo.total_price;
    		   orderListItemModel.r = tempR;
	   
    		   orderListItemModel.ordersList.add(order);
    		   mOrdersListModels.add(orderListItemModel);
    	   }
       }
       // The page counter goes up after every parsed response, including one that returned no
       // orders.
       mCurRequestState.page +=1;

       int what;
       if(mOrdersListModels.size() == 0) {
    	   mOnOrderLayout.setVisibility(View.VISIBLE);
       }
       else {
    	   mOnOrderLayout.setVisibility(View.GONE);
       }
       
       // No rows and no orders gives NO_DATA. Rows already shown but no orders on this page gives
       // TO_BUTTOM, meaning the end of the list. Every other case gives SUCCESS.
       if(mOrdersListModels.size() == 0) {
    	   if(dataList.size() == 0) {
    		   what = GET_ORDER_LIST_NO_DATA;
    	   }
    	   else {
    		   what = GET_ORDER_LIST_SUCCESS;
    	   }
    	   mOnOrderLayout.setVisibility(View.VISIBLE);
       }
       else {
    	   if(dataList.size() == 0) {
    		   what = GET_ORDER_LIST_TO_BUTTOM;
    	   }
    	   else {
    		   what = GET_ORDER_LIST_SUCCESS;
    		   
    	   }
    	   mOnOrderLayout.setVisibility(View.GONE);
       }
       switch(what) {
	       case GET_ORDER_LIST_SUCCESS:
	    	   mOrderListAdapter.notifyDataSetChanged();
	       	   break;
	       case GET_ORDER_LIST_NO_DATA:
	    	   // Only the All list keeps the go-to-shopping button when it is empty; the button is
	    	   // looked up in the activity's view tree.
	    	   if(mOrderListType != ORDER_LIST_TYPE_ALL)
	    		   mActivty.findViewById(R.id.go_to_shopping).setVisibility(View.GONE);
	    	   mOrderListAdapter.notifyDataSetChanged();
	    	   mFooterView.setVisibility(View.GONE);
	    	   break;
            case GET_ORDER_LIST_TO_BUTTOM:
                // isBottom stops the scroll listener from asking for more pages until a refresh
                // clears it.
                mCurRequestState.isBottom = true;
                mFooterView.setVisibility(View.GONE);
                break;
           default:
       }
    }

	/**
	 * Reflection handles filled by initMethod and used by setScrollStop; both are null until
	 * initMethod succeeds.
	 */
	private Field mField;
	private Method mFlipEndMethod;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivty.unregisterReceiver(refresh_list);
	}
	
	@Override
	public void onClick(View view) {
		// Scrolling to the top only happens when the list has child views. Resetting
		// oldVisibleItem to 0 keeps the next scroll callback from treating the jump as scrolling
		// up.
		switch (view.getId()) {
		case R.id.header:
		case R.id.to_top:
            if (mOrderList.getChildCount() > 0) {
            	mOrderList.setSelection(0);
                setScrollStop(mOrderList);
                oldVisibleItem = 0;
                mGoToTopBtn.setVisibility(View.GONE);
            }
			break;
        case R.id.back_btn:
               finish();
               break;
        case R.id.center_refresh:
        	// The error view is hidden before reloadData is called.
        	mNetworkErrorView.setVisibility(View.GONE);
        	reloadData();
			break;
		case R.id.go_to_shopping:
			// Asks the main screen to switch to its home tab, then brings MainActivity back to the front,
			// closing activities above it.
			Intent broadIntent=new Intent();
			broadIntent.setAction("com.valnorix.app.action.change_main_tab");
			broadIntent.putExtra("tab", getString(R.string.tab_home));
			mActivty.sendBroadcast(broadIntent);
			Intent orderList = new Intent(mActivty.getApplicationContext(), MainActivity.class);
			orderList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(orderList);		
		default:
			break;
		}
	}
		
	
	private BroadcastReceiver refresh_list =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast restarts the list from page 0. It is dropped if a request is
			// already running.
			if(intent.getAction().equals("com.valnorix.app.action.refresh.orderlist"))
			{
				mCurRequestState.isRefresh = true;
				getOrderListData();
			}
		}
	};
	
	/**
	 * The null check covers calls made before initView has found the progress view.
	 */
	private void progressViewSwitcher(boolean isShow) {
		if(mProgressLoad != null) {
			if(isShow) {
				mProgressLoad.setVisibility(View.VISIBLE);
			} else {
				mProgressLoad.setVisibility(View.GONE);
			}
		}
	}
	
    // Looks up AbsListView's private fling runnable so an ongoing fling can be stopped
    private void initMethod() {
        // On any failure mFlipEndMethod is set to null, so setScrollStop does nothing.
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
    
    /**
     * Calls endFling on the list's fling runnable when mFlipEndMethod is set; reflection errors
     * are printed and ignored.
     */
    private void setScrollStop(ListView lv) {        
        try {
        	if (null != mFlipEndMethod) {
				mFlipEndMethod.invoke(mField.get(lv));
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 


	@Override
	protected void loadData() {
		divideListByType();
		onNewIntent();				
	}

	@Override
	protected void reloadData() {
		
	}

}
