/*
 * Shows a paged list of shipping addresses loaded from the "order/addr_list" endpoint, and
 * refreshes it on pull-to-refresh, on a retry tap, on a local broadcast or after a new address is
 * saved. getData and its listener share one Request.RequestState, which tracks the page, whether a
 * request is in flight and whether the last page was reached; the listener resets the in-flight
 * flag on both success and failure. Scrolling to the last row asks for the next page. The "r"
 * value from each response replaces the field r and is sent with the next request. The broadcast
 * receiver is registered in onCreate and removed in onDestroy, so the two must stay paired.
 */
package com.valnorix.hd.doota.address.fragment;

import android.app.Activity;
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

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.doota.address.adapter.AddressListAdapter;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.view.LoadingWrapperLayout;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 收货地址列表页面
 */
public class AddressListFragment extends BaseSecondFragment implements View.OnClickListener,
        RefreshView.Listener {

    private ListView listview_address;
    private View toTopBtn;

    private RefreshView rf;
    /**
     * Paging and in-flight flags shared by getData and both listener callbacks; created in
     * onCreate, so getData must not run before that.
     */
    private Request.RequestState state;
    private LoadingWrapperLayout loadingWrapperLayout;
    public static final String ADDRESSLIST_BROADCAST_TYPE_REFRESH = "addresslist.broadcast.type.refresh";

    private List<AddressInfo> addressList = new ArrayList<>();
    private AddressListAdapter addressAdapter;
    /**
     * Passed unchanged to the adapter together with isSelectMode.
     */
    private String selectAddressId;
    private boolean isSelectMode;
    private OnAddressSelected mOnAddressSelected;
    /**
     * Sent as the "r" request parameter, overwritten by every response's top-level "r", and handed
     * to AddressAddFragment.
     */
    public String r;

    /**
     * With this constructor r, selectAddressId and mOnAddressSelected stay null and isSelectMode
     * is false.
     */
    public AddressListFragment() {
    }

    public AddressListFragment(String r, String addressId, boolean isSelectMode, OnAddressSelected onAddressSelected) {
        this.r = r;
        this.selectAddressId = addressId;
        this.isSelectMode = isSelectMode;
        this.mOnAddressSelected = onAddressSelected;
    }

    /**
     * Returns the callback given to the four-argument constructor, or null after the no-argument
     * one.
     */
    public OnAddressSelected getOnAddressSelected() {
        return mOnAddressSelected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentSizeWithRatio(0.5f, 1.0f);
        state = new Request.RequestState("order/addr_list");
        // Needs getActivity() to be non-null here; the receiver lives until onDestroy unregisters
        // it.
        registerBroadcastReseiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in onCreate; without it the activity would keep
        // delivering refreshes to a destroyed fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver); //remove broadcast
        addressAdapter.clear();
    }

    public String initContent() {
        return "AddressListFragment";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_top:
                goTop();
                break;
        }
    }

    private void registerBroadcastReseiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADDRESSLIST_BROADCAST_TYPE_REFRESH);
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_list_layout, null);
        listview_address = (ListView) view.findViewById(R.id.listview_address);
        // The same view is also held in empty_lay, whose visibility onComplete sets directly.
        listview_address.setEmptyView(view.findViewById(R.id.empty_address));
        toTopBtn = view.findViewById(R.id.to_top);
        rf = (RefreshView) view.findViewById(R.id.refresh_view);
        rf.setListener(this);
        rf.setSlidablyView(listview_address);
        loadingWrapperLayout = (LoadingWrapperLayout) view.findViewById(R.id.addresswrap);
        empty_lay = view.findViewById(R.id.empty_address);

        toTopBtn.setOnClickListener(this);

        // The adapter gets the addressList instance itself, so onComplete edits that list in place
        // and then calls notifyDataSetChanged.
        addressAdapter = new AddressListAdapter(getActivity(), addressList, selectAddressId, isSelectMode, this);
        listview_address.setAdapter(addressAdapter);

        // Runs the reflective lookup once, before goTop can be clicked.
        initMethod();
        listview_address.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops and the last row is visible, for example row 9 of 10, the
                // next page is requested; getData ignores this while a request is running or after
                // isBottom is set.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    getData(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;
    }

    /**
     * 滑动到列表顶端
     */
    private void goTop() {
        // With no rows there is nothing to scroll, so the button stays visible.
        if (listview_address.getChildCount() > 0) {
            listview_address.setSelection(0);
            // setSelection alone does not stop a fling in progress, which could carry the list
            // away from the top again.
            setScrollStop(listview_address);
            toTopBtn.setVisibility(View.GONE);
        }
    }

    private Field mField;
    private Method mFlipEndMethod;

    /**
     * Looks up AbsListView's private mFlingRunnable field and the endFling method of its type; any
     * failure leaves mFlipEndMethod null, and setScrollStop then does nothing.
     */
    private void initMethod() {
        try {
            // 获取mFlingRunnable的相关信息
            mField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mField.setAccessible(true);
            mFlipEndMethod = mField.getType().getDeclaredMethod("endFling");
            mFlipEndMethod.setAccessible(true);
        } catch (Exception e) {
            mFlipEndMethod = null;
            e.printStackTrace();
        }
    }

    private void setScrollStop(ListView lv) {
        try {
            if (mFlipEndMethod != null) {
                // Reads the fling runnable from this list and ends it; exceptions are only
                // printed, so goTop still hides the button.
                mFlipEndMethod.invoke(mField.get(lv));// 或得mFlingRunnable对象，并执行endFling
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
        titleBarView.init(new TitleBarMode(1, 1, true))
                .setTitleWithStyle(R.string.order_confirm_nologin_address, R.style.OtherTitleBarStyle)
                .setLeftBtnByIndex(0, "返回", R.drawable.ico_return_gray,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mActivty.hideSecondFragment(AddressListFragment.this, true);
                            }
                        })
                .setRightBtnByIndex(0, "新增", -1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the add form with the current r and an empty second argument; on
                        // save it hides that form and reloads this list from page 0.
                        AddressAddFragment addressAddFragment = new AddressAddFragment(r, "", new AddressAddFragment.OnAddressSave() {
                            @Override
                            public void onAddressSave(AddressAddFragment fragment, String addressId, String pid, String cid, String did, String street, String area, String addressString, String r, boolean isNew) {
                                Activity activity = getActivity();
                                // The save callback may run when the fragment is no longer
                                // attached, so the activity is checked before it is used.
                                if(activity != null && activity instanceof MainActivity){
                                    ((MainActivity) activity).hideSecondFragment(fragment, true);
                                }
                                reloadData();
                            }
                        });

                        mActivty.showSecondFragment(addressAddFragment);
                    }
                });
        return titleBarView;
    }

    @Override
    protected void reloadData() {
        getData(true);
    }

    @Override
    protected void loadData() {
        getData(false);
    }

    private void getData(boolean isRefresh) {
        // Allows only one request at a time; plain loads stop once isBottom is set, while a
        // refresh always goes through.
        if (state.isRequestServer || (!isRefresh && state.isBottom)) {
            return;
        }
        state.isRequestServer = true;
        state.isRefresh = isRefresh;
        // A refresh keeps the previous offset and page so onException can restore them, clears
        // isBottom and restarts at page 0.
        if (state.isRefresh) {
            state.isBottom = false;
            state.last_offset = state.offset;
            state.offset = 0;
            state.last_page = state.page;
            state.page = 0;
        }
        if (state.isFistTime) {
            state.isFistTime = false;
            loadingWrapperLayout.showLoadingView();
        }

        // Shows the loading view on every request made while the list is empty, not only the first
        // one.
        if (addressAdapter == null || addressAdapter.getCount() == 0) {
            loadingWrapperLayout.showLoadingView();
        }

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // page counts successful code-0 responses, so after two pages the next request sends "2".
        nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(state.page)));
        nameValuePairs.add(new BasicNameValuePair("r", r));

        Request.RequestListener listener = new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException e) {
                // The retry button calls getData(true), which requests again from page 0.
                loadingWrapperLayout.showRetryVeiw();
                loadingWrapperLayout.setOnRetryListener(new LoadingWrapperLayout.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        getData(true);
                    }
                });

                if (null != rf) {
                    rf.close();
                }
                // A failed refresh restores the saved paging; the list itself is untouched because
                // it is cleared only when a response arrives.
                if (state.isRefresh) {
                    state.offset = state.last_offset;
                    state.page = state.last_page;
                }
                state.isRequestServer = false;
                state.isRefresh = false;
            }

            @Override
            public void onComplete(String str) {
                loadingWrapperLayout.hideLoadingLayer();
                // An empty response body leaves the list as it was but still closes the refresh
                // view and resets the flags below.
                if (!TextUtils.isEmpty(str)) {
                    // The old rows are dropped only once the refresh response arrives, so the
                    // previous list stays visible during the request.
                    if (state.isRefresh) {
                        addressList.clear();
                        addressAdapter.defaultPosition = 0;
                        addressAdapter.notifyDataSetChanged();
                    }

                    JSONObject object = JSonUtils.getJSONObject(str);
                    JSONObject obj2 = JSonUtils.getJSonObject(object, "data");
                    int code = JSonUtils.getInt(obj2, "code");
                    // r comes from the top-level object rather than "data", and is replaced
                    // whatever the code is.
                    r = JSonUtils.getString(object, "r");
                    // Only code 0 changes the page, the list or the empty view; any other code
                    // just ends the request.
                    switch (code) {
                        case 0: //成功
                            state.page++;
                            JSONArray jsonArray = JSonUtils.getJSonArray(obj2, "addrInfo");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    AddressInfo addressInfo = AddressInfo.builder((JSONObject) jsonArray.get(i));
                                    addressList.add(addressInfo);
                                }
                            }
                            // A page shorter than 10 rows is treated as the last one; for example,
                            // 7 rows set isBottom, and only a refresh clears it.
                            if (jsonArray == null || jsonArray.size() < 10)
                                state.isBottom = true;
                            // The empty view is hidden only when this response added rows, and
                            // shown whenever the list is empty.
                            if(addressList.size() == 0) {
                                empty_lay.setVisibility(View.VISIBLE);
                            }else if(jsonArray != null && jsonArray.size() > 0){
                                empty_lay.setVisibility(View.GONE);
                            }
                            addressAdapter.notifyDataSetChanged();
                            break;
                    }
                }
                if (null != rf) {
                    rf.close();
                }
                // Cleared in both callbacks; if either path skipped this, every later getData call
                // would return at once.
                state.isRequestServer = false;
                state.isRefresh = false;
            }
        };

        Request.doAsyncRequestWithHandlder(nameValuePairs, "order/addr_list", "GET", listener);
    }

    private View empty_lay;
    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void onClose() {

    }

    /**
     * Any broadcast with ADDRESSLIST_BROADCAST_TYPE_REFRESH makes the list reload from page 0.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionType = intent.getAction();
            if (ADDRESSLIST_BROADCAST_TYPE_REFRESH.equals(actionType)) {
                getData(true);
            }
        }
    };

    /**
     * Receives the chosen address, this fragment and the current r value.
     */
    public interface OnAddressSelected {
        public void onAddressSelected(AddressListFragment addressListFragment, AddressInfo addressInfo, String r);
    }
}
