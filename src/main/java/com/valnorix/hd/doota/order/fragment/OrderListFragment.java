/*
 * Hosts an order screen made of a row of status tabs above a container holding one
 * AllOrdersFragment child, which lists orders filtered by a numeric type. The first type and title
 * come from the fragment arguments. Each tab click swaps in a new child with that tab's type,
 * retitles the screen and recolors the tabs. Per-status counts come from the
 * "order/list_classify_statistic" request, which is sent when the view is built, on resume and
 * whenever the order-refresh broadcast arrives. The callback stores the counts in fields and posts
 * a message to a Handler, which writes them into the badge views; the receiver is registered in
 * onInitView and unregistered in onDestroy.
 */
package com.valnorix.hd.doota.order.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.simple.JSONObject;

public class OrderListFragment extends BaseSecondFragment implements View.OnClickListener {

    private RelativeLayout backMoney;
    private RelativeLayout payMoney;
    private RelativeLayout takeComments;
    private RelativeLayout takeGoods;
    private RelativeLayout deliverGoods;
    private RelativeLayout allOrders;
    private FrameLayout orderContainer;
    /**
     * Filter code shared by the child fragment and the tab highlighting: 0 all orders, 1 awaiting
     * payment, 2 awaiting receipt (takeGoods), 3 awaiting comment, 4 refund, 5 awaiting delivery.
     * The numbers do not follow the tab field order, so 2 and 5 are easy to swap by mistake.
     */
    int mOrderListType = 0;
    private TextView allOrderText;
    private TextView backMoneyMessage;
    private TextView backMoneyText;
    private TextView payMoneyMessage;
    private TextView payMoneyText;
    private TextView takeCommentsMessage;
    private TextView takeCommentsText;
    private TextView deliverGoodsMessage;
    private TextView takeGoodsMessage;
    private TextView deliverGoodsText;
    private TextView takeGoodsText;


    /**
     * Counts are written by the request callback and read by updateShowNumOrder through mHandler.
     * They start at 0, so every badge stays hidden until a response with code 0 arrives.
     */
    private int wait_pay;
    private int wait_comment;
    private int wait_refund;
    private int wait_receive;
    private int wait_deliver;
    private IntentFilter filter;

    /**
     * Refetches the counts only for the order-refresh action; the null check avoids a
     * NullPointerException on an intent without an action.
     */
    private BroadcastReceiver onOrderStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.valnorix.app.action.orderrefresh")) {
                OrderListFragment.this.getOrderCountTipData();
            }
        }
    };

    /**
     * Set as the message's what, but handleMessage never checks it, so any message sent to
     * mHandler refreshes the badges.
     */
    private final int SHOW_NUM_ORDER = 100024;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1.0f);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent against the base class's mActivty, so the layout's root
        // parameters are applied only when the base class attaches the view.
        View view = View.inflate(mActivty, R.layout.order_list_layout, null);
        initView(view);
        filter = new IntentFilter();
        filter.addAction("com.valnorix.app.action.orderrefresh");
        // Must stay paired with the unregisterReceiver call in onDestroy; the receiver lives on
        // the activity, not on this fragment's view.
        mActivty.registerReceiver(onOrderStateReceiver, filter);
        return view;
    }

    private void initView(View view) {
        allOrders = (RelativeLayout) view.findViewById(R.id.profile_login_orders);
        deliverGoods = (RelativeLayout) view.findViewById(R.id.profile_login_deliver_goods);
        takeGoods = (RelativeLayout) view.findViewById(R.id.profile_login_take_goods);
        takeComments = (RelativeLayout) view.findViewById(R.id.profile_login_take_comments);
        backMoney = (RelativeLayout) view.findViewById(R.id.profile_login_back_money);
        payMoney = (RelativeLayout) view.findViewById(R.id.profile_login_pay_money);

        allOrderText = (TextView) view.findViewById(R.id.profile_login_pay_all_orders_text);
        payMoneyText = (TextView) view.findViewById(R.id.profile_login_pay_money_text);
        deliverGoodsText = (TextView) view.findViewById(R.id.profile_login_deliver_goods_text);
        takeGoodsText = (TextView) view.findViewById(R.id.profile_login_take_goods_text);
        takeCommentsText = (TextView) view.findViewById(R.id.profile_login_take_comments_text);
        backMoneyText = (TextView) view.findViewById(R.id.profile_login_back_money_text);

        payMoneyMessage = (TextView) view.findViewById(R.id.profile_login_pay_money_message);
        deliverGoodsMessage = (TextView) view.findViewById(R.id.profile_login_deliver_goods_message);
        takeGoodsMessage = (TextView) view.findViewById(R.id.profile_login_take_goods_message);
        takeCommentsMessage = (TextView) view.findViewById(R.id.profile_login_take_comments_message);
        backMoneyMessage = (TextView) view.findViewById(R.id.profile_login_back_money_message);

        payMoney.setOnClickListener(this);
        allOrders.setOnClickListener(this);
        deliverGoods.setOnClickListener(this);
        takeGoods.setOnClickListener(this);
        takeComments.setOnClickListener(this);
        backMoney.setOnClickListener(this);

        // getArguments() must be non-null here, or this line throws; a bundle without
        // "order_list_type" falls back to 0, all orders.
        mOrderListType = getArguments().getInt("order_list_type", 0);
        String title = getArguments().getString("title");
        updateTitleName(title);
        // Loads the first child list with the type from the arguments, so the screen can open on
        // any tab, not only "all".
        AllOrdersFragment allOrdersFragment = new AllOrdersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_list_type", mOrderListType);

        allOrdersFragment.setArguments(bundle);
        addFragmentToStack(allOrdersFragment);
        updateOrdersStateColor();

        // onResume requests the counts as well, so counts updated elsewhere show when the user
        // comes back.
        getOrderCountTipData();

    }

    @Override
    public void onResume() {
        super.onResume();
        getOrderCountTipData();
    }

    /**
     * 获取订单状态数量
     */
    private void getOrderCountTipData() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The request sends no parameters; the server alone decides which user's counts come back.
        Request.doAsyncRequestWithHandlder(nameValuePairs, "order/list_classify_statistic", "GET", new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException exceptionResponse) {
            }

            @Override
            public void onComplete(String str) {
                // Expected shape is {"data":{"code":..,"data":{counts}}}. An empty body, a nonzero
                // code or an onException call leaves the earlier counts and badges as they were.
                if (!TextUtils.isEmpty(str)) {
                    JSONObject orderCountObject = JSonUtils.getJSonObject(JSonUtils.getJSONObject(str), "data");
                    int code = JSonUtils.getInt(orderCountObject, "code");
                    switch (code) {
                        case 0:
                            JSONObject data = JSonUtils.getJSonObject(orderCountObject, "data");
                            wait_pay = JSonUtils.getInt(data, "wait_pay");
                            wait_receive = JSonUtils.getInt(data, "wait_receive");
                            wait_comment = JSonUtils.getInt(data, "wait_comment");
                            // The server key "wait_send" feeds the deliver badge and "refund"
                            // feeds the back-money badge; the other keys match their field names.
                            wait_deliver = JSonUtils.getInt(data, "wait_send");
                            wait_refund = JSonUtils.getInt(data, "refund");

                            // The view writes go through mHandler instead of happening here, so
                            // they run on the thread whose Looper mHandler was built with. As a
                            // field initializer, that is the thread that constructed the fragment.
                            Message message1 = new Message();
                            message1.what = SHOW_NUM_ORDER;
                            mHandler.sendMessage(message1);

                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivty.unregisterReceiver(onOrderStateReceiver);
    }

    /**
     * Resets all six labels to the default gray, then highlights the one that matches
     * mOrderListType. For example, type 5 colors deliverGoodsText and type 2 colors takeGoodsText.
     * A type outside 0 to 5 leaves every label gray.
     */
    public void updateOrdersStateColor() {
        //全部订单
        allOrderText.setTextColor(Color.parseColor("#595056"));
        //待付款
        payMoneyText.setTextColor(Color.parseColor("#595056"));
        //待发货
        deliverGoodsText.setTextColor(Color.parseColor("#595056"));
        //待收货
        takeGoodsText.setTextColor(Color.parseColor("#595056"));
        //待评论
        takeCommentsText.setTextColor(Color.parseColor("#595056"));
        //退货
        backMoneyText.setTextColor(Color.parseColor("#595056"));
        switch (mOrderListType) {
            case 0:
                // The eight-digit form is #AARRGGBB, so this highlight color carries its own
                // alpha.
                allOrderText.setTextColor(Color.parseColor("#A8ff6699"));
                break;
            case 1:
                payMoneyText.setTextColor(Color.parseColor("#A8ff6699"));
                break;
            case 2:
                takeGoodsText.setTextColor(Color.parseColor("#A8ff6699"));
                break;
            case 3:
                takeCommentsText.setTextColor(Color.parseColor("#A8ff6699"));
                break;
            case 4:
                backMoneyText.setTextColor(Color.parseColor("#A8ff6699"));
                break;
            case 5:
                deliverGoodsText.setTextColor(Color.parseColor("#A8ff6699"));
                break;
            default:
                break;
        }
    }


    /**
     * Built with the no-argument constructor, so it binds to the Looper of the creating thread. It
     * ignores msg.what and always redraws all five badges.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateShowNumOrder();
        }
    };

    /**
     * 更新显示订单数量
     */
    private void updateShowNumOrder() {

        // Each badge shows its count only when the count is above zero. It uses INVISIBLE rather
        // than GONE, so the badge keeps its space and the tab layout does not shift. A zero or
        // negative count hides the badge. The all-orders tab has no badge.
        if (wait_pay > 0) {
            payMoneyMessage.setText(wait_pay + "");
            payMoneyMessage.setVisibility(View.VISIBLE);
        } else {
            payMoneyMessage.setVisibility(View.INVISIBLE);
        }
        if (wait_comment > 0) {
            takeCommentsMessage.setText(wait_comment + "");
            takeCommentsMessage.setVisibility(View.VISIBLE);
        } else {
            takeCommentsMessage.setVisibility(View.INVISIBLE);
        }
        if (wait_refund > 0) {
            backMoneyMessage.setText(wait_refund + "");
            backMoneyMessage.setVisibility(View.VISIBLE);
        } else {
            backMoneyMessage.setVisibility(View.INVISIBLE);
        }
        if (wait_receive > 0) {
            takeGoodsMessage.setText(wait_receive + "");
            takeGoodsMessage.setVisibility(View.VISIBLE);
        } else {
            takeGoodsMessage.setVisibility(View.INVISIBLE);
        }
        if (wait_deliver > 0) {
            deliverGoodsMessage.setText(wait_deliver + "");
            deliverGoodsMessage.setVisibility(View.VISIBLE);
        } else {
            deliverGoodsMessage.setVisibility(View.INVISIBLE);
        }

    }

    @SuppressLint("NewApi")
    private void addFragmentToStack(Fragment mFragment) {

        // replace removes whichever child sits in order_container. No addToBackStack call is made,
        // so Back does not return to the previous tab's list. commit() is applied asynchronously,
        // not at this point.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.order_container, mFragment);
        ft.commit();
    }

    /**
     * Left empty; loading here happens through initView, onResume and the broadcast receiver, not
     * through the base class hooks.
     */
    @Override
    protected void reloadData() {
    }

    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
        titleBarView.init(new TitleBarMode(1, 2, true)).setTitleWithStyle("订单", R.style.OtherTitleBarStyle)
                .setLeftBtnByIndex(0, "返回", R.drawable.ico_return_gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back asks the hosting activity to hide this second-level fragment rather
                        // than popping a fragment back stack.
                        mActivty.hideSecondFragment(OrderListFragment.this, true);
                    }
                });
        return titleBarView;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // A fresh child and bundle are built on every click, so no list state carries over between
        // tabs. Each case sets mOrderListType to the same value it puts in the bundle, so the
        // highlight at the end matches the list shown. For example, tapping deliver goods gives
        // type 5 and the title "待发货".
        AllOrdersFragment allOrdersFragment = new AllOrdersFragment();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.profile_login_pay_money:
                updateTitleName("待付款");
                bundle.putInt("order_list_type", 1);
                mOrderListType = 1;
                allOrdersFragment.setArguments(bundle);
                addFragmentToStack(allOrdersFragment);
                break;
            case R.id.profile_login_deliver_goods:
                updateTitleName("待发货");
                bundle.putInt("order_list_type", 5);
                mOrderListType = 5;
                allOrdersFragment.setArguments(bundle);
                addFragmentToStack(allOrdersFragment);
                break;
            case R.id.profile_login_take_goods:
                updateTitleName("待收货");
                bundle.putInt("order_list_type", 2);
                mOrderListType = 2;
                allOrdersFragment.setArguments(bundle);
                addFragmentToStack(allOrdersFragment);
                break;
            case R.id.profile_login_take_comments:
                updateTitleName("待评论");
                bundle.putInt("order_list_type", 3);
                mOrderListType = 3;
                allOrdersFragment.setArguments(bundle);
                addFragmentToStack(allOrdersFragment);
                break;
            case R.id.profile_login_back_money:
                updateTitleName("退款中");
                bundle.putInt("order_list_type", 4);
                mOrderListType = 4;
                allOrdersFragment.setArguments(bundle);
                addFragmentToStack(allOrdersFragment);
                break;
            case R.id.profile_login_orders:
                updateTitleName("订单");
                bundle.putInt("order_list_type", 0);
                mOrderListType = 0;
                allOrdersFragment.setArguments(bundle);
                addFragmentToStack(allOrdersFragment);
                break;
            default:
                break;
        }
        // Runs for unmatched ids as well, which simply reapplies the current highlight.
        updateOrdersStateColor();

    }
}
