/*
 * Shows the details of one order and lets the user act on it: pay, confirm receipt, cancel or
 * delete it, and change its address, payment channel or ID number. The base class calls loadData,
 * which runs getOrderInfo to fetch the order asynchronously; each network callback posts a message
 * to mHandler, and the handler redraws the screen through updateOrderUI. Every request sends the
 * shared r string, and most responses replace it. The order field holds the last loaded order. The
 * divide* steps set flags and views that decide which clicks in onClick take effect. A broadcast
 * receiver and the results from child screens trigger refetches.
 */
package com.valnorix.hd.doota.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.ExpressItem;
import com.valnorix.hd.app.model.TreatyInfos;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.address.fragment.AddressListFragment;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.doota.coupon.model.OrderState;
import com.valnorix.hd.doota.order.dialog.ActionChoiceDialog;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderRecordFlag;
import com.valnorix.hd.doota.order.model.OrderShopInfo;
import com.valnorix.hd.doota.order.model.OrderShopInfoDetail;
import com.valnorix.hd.doota.view.OrderShopInfoLayout;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.fragment.LogisticsFragment;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.GetWeChatAppPayTask;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.CustomTextView;
import com.valnorix.hd.view.ExpressLineView;
import com.valnorix.hd.view.TitleBarView;
import com.valnorix.hd.wxapi.WXUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Acts as its own click listener. onClick sends each registered view id to a branch, and most
 * branches return early until an order has been loaded.
 */
public class OrderDetailFragment extends BaseSecondFragment implements View.OnClickListener {
    private View v;
    private ScrollView scrollView;
    private TextView orderStatusText;// 交易状态
    private TextView orderUsernameText, orderPhoneText, orderAddressText;// 收货人姓名、手机、地址
    private TextView orderPayText, orderPayWayText;// 支付方式
    private LinearLayout layout_order_goods_info;
    private TextView sureBtn;// 确认收货按钮、付款按钮
    private View backBtn, layout_address;// 返回按钮
    private TextView contactPhoneText;// 联系电话
    private TextView textview_order_prompt;// 订单状态提示
    private TextView orderHelpText;// 订单状态联系网站
    private LinearLayout mOrderBasicInfoContainer;//订单信息的父布局
    private View orderHelpLayout;// 订单状态联系网站-布局
    private TextView paySuccessContent;// 付款结果
    private ImageView order_pay_pre;// 选择支付方式向前箭头
    private LinearLayout mLayoutGuaranteeContent;// 服务保障项目布局
    private TextView mOrderGuaranteeTitle;// 服务保障表头
    private TextView expressCompanyText, expressIdText;// 物流公司、物流编号
    private ImageView address_right_arrow;// 切换到地址列表箭头
    private ImageView payway_right_arrow;// 切换到支付方式箭头
    private View layout_payway;// 支付方式布局
    private View layout_express, layout_express_detail;// 物流信息展示区
    private TextView expressContent, expressTime;// 物流信息
    private View layout_buttom;// 底部按钮布局
    private TextView textview_order_totalprice;// 订单总金额
    private TextView button_cancel_order;// 取消按钮
    private ImageView deleteImage;// 右上角删除图标
    private ExpressLineView mExpressLineView;// 是外加的view
    private View mUseridBgLayout;//海淘时候的身份证信息布局
    private View mUserIdArrowView;//userId箭头
    private TextView mUserIdText;//userId的 Text
    /**
     * The network-error layout. It is shown when a fetch cannot start or fails, and tapping it
     * hides it again and retries getOrderInfo.
     */
    private View mReloadView;

    private String order_id;// 订单号
    /**
     * Comes from the "r" argument and is sent with every request this fragment makes. The order,
     * close, remove, receipt and update responses overwrite it, as do the child-screen results
     * that carry one.
     */
    private String r;
    /**
     * 跳转UserIdActivity的请求码
     */
    private final int REQUEST_CODE_TYPE_USERID = 101;
    /**
     * Used only to parse the unpaid-order update response into an OrderState, through the variant
     * that does not throw.
     */
    private Gson mGson;
    /**
     * Stays null until a fetch returns a non-empty order list. If a later fetch returns an empty
     * list, the previous order is kept and drawn again.
     */
    private Order order;
    /**
     * Starts at 0 and is only ever set to 1, by updateOrderUI when the order is HaiTao. Once set
     * it stays 1 for the life of the fragment.
     */
    int mOrderType = 0;
    /**
     * Stays 0 until the first successful render. This makes the first load skip the list-refresh
     * broadcast in updateOrderUI.
     */
    private int orderStatus;// 判断订单状态是否改变

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes width and height ratios to the base class before any view is built.
        setFragmentSizeWithRatio(0.5f, 1.0f);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        v = inflater.inflate(R.layout.order_detail_layout, null);
        registerRecervers();
        mActivty.sendBroadcast(new Intent("com.valnorix.app.action.finish.orderconfirm"));
        mGson = new Gson();
        getIntentData();
        initView();
        return v;
    }

    /**
     * Requires the fragment to have arguments. A missing key yields null, and that null is sent as
     * the request value.
     */
    private void getIntentData() {
        order_id = getArguments().getString("order_id");
        r = getArguments().getString("r");
    }

    /**
     * Looks up every view once and wires the click targets. The reload view is hidden straight
     * after it is found, because reloadViewSwitcher does nothing while mReloadView is still null.
     */
    private void initView() {
        mReloadView = v.findViewById(R.id.network_error_refresh_layout);
        mReloadView.setOnClickListener(this);
        reloadViewSwitcher(false);
        scrollView = (ScrollView) v.findViewById(R.id.container_layout);
        backBtn = v.findViewById(R.id.back_btn);
        sureBtn = (TextView) v.findViewById(R.id.sure_btn);
        backBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        address_right_arrow = (ImageView) v.findViewById(R.id.address_right_arrow);
        payway_right_arrow = (ImageView) v.findViewById(R.id.payway_right_arrow);
        layout_address = v.findViewById(R.id.layout_address);

        mUseridBgLayout = v.findViewById(R.id.userid_layout_bg_layout);
        mUserIdArrowView = v.findViewById(R.id.order_user_id_right_arrow);
        mUseridBgLayout.setOnClickListener(this);
        mUserIdText = (TextView) v.findViewById(R.id.order_user_id);

        layout_payway = v.findViewById(R.id.layout_payway);
        layout_express = v.findViewById(R.id.layout_express);
        layout_express_detail = v.findViewById(R.id.layout_express_detail);
        layout_express.setOnClickListener(this);
        layout_payway.setOnClickListener(this);
        layout_address.setOnClickListener(this);
        expressContent = (TextView) v.findViewById(R.id.express_content);
        expressTime = (TextView) v.findViewById(R.id.express_time);
        mExpressLineView = (ExpressLineView) v.findViewById(R.id.express_line);
        // Anchors the express timeline to the latest-event text, draws both of its line segments
        // with no icon, and forces a redraw with these settings.
        mExpressLineView.setAnchorView(expressContent);
        mExpressLineView.setIconBitmap(null);
        mExpressLineView.isShowFirstLine(true);
        mExpressLineView.isShowSecondLine(true);
        mExpressLineView.invalidate();
        orderStatusText = (TextView) v.findViewById(R.id.order_status_text);
        orderUsernameText = (TextView) v.findViewById(R.id.order_username);
        orderPhoneText = (TextView) v.findViewById(R.id.order_phone);
        orderAddressText = (TextView) v.findViewById(R.id.order_address);
        orderPayWayText = (TextView) v.findViewById(R.id.order_pay_way);
        orderPayText = (TextView) v.findViewById(R.id.order_pay_text);
        contactPhoneText = (TextView) v.findViewById(R.id.contact_phone);
        layout_order_goods_info = (LinearLayout) v.findViewById(R.id.layout_order_goods_info);
        orderHelpText = (TextView) v.findViewById(R.id.order_help_text);
        orderHelpLayout = v.findViewById(R.id.order_help_layout);
        mOrderGuaranteeTitle = (TextView) v.findViewById(R.id.order_guarantee_title);
        mLayoutGuaranteeContent = (LinearLayout) v.findViewById(R.id.layout_guarantee_content);
        mOrderBasicInfoContainer = (LinearLayout) v.findViewById(R.id.order_basicinfo_container);
        paySuccessContent = (TextView) v.findViewById(R.id.pay_success_content);
        order_pay_pre = (ImageView) v.findViewById(R.id.order_pay_pre);
        expressCompanyText = (TextView) v.findViewById(R.id.express_company);
        expressIdText = (TextView) v.findViewById(R.id.express_id);
        layout_buttom = v.findViewById(R.id.layout_buttom);
        button_cancel_order = (TextView) v.findViewById(R.id.textview_cancel_order);
        button_cancel_order.setOnClickListener(this);
        deleteImage = (ImageView) v.findViewById(R.id.imageview_delete_order);
        deleteImage.setOnClickListener(this);
        textview_order_prompt = (TextView) v.findViewById(R.id.textview_order_prompt);
        textview_order_totalprice = (TextView) v.findViewById(R.id.textview_order_totalprice);
    }

    /**
     * Listens for the single-order refresh action. The receiver must be unregistered in onDestroy,
     * which pairs with this call in onInitView.
     */
    private void registerRecervers() {
        mActivty.registerReceiver(receiver, new IntentFilter("com.valnorix.app.action.refresh.order"));
    }

    /**
     * The distinct "what" codes that network callbacks post to mHandler. Each async request sends
     * exactly one of them.
     */
    private final int GET_ORDER_INFO_SUCCESS = 1000;
    private final int GET_ORDER_INFO_FAIL = 1001;
    private final int CLOSE_ORDER_SUCCESS = 1002;
    private final int REMOVE_ORDER_SUCCESS = 1008;
    private final int SURE_GET_GOODS_SUCCESS = 1004;
    private final int UPDATE_ORDER_SUCCESS = 1006;
    private final int UPDATE_ORDER_FAIL = 1007;
    /**
     * The HaiTao ID number last shown on screen. updateOrderUIUserInfo writes it and checkUserInfo
     * reads it before payment.
     */
    private String mUserID = "";

    /**
     * Without a network the method only dismisses the progress dialog and shows the reload view,
     * and no request is sent. Otherwise it hides the reload view, scrolls to the top, shows the
     * dialog and issues GET order/info with order_id, shop=1 and the current r. Both outcomes end
     * in a message to mHandler, which dismisses the dialog.
     */
    private void getOrderInfo() {
        if (!Request.isNetworkAvailable(mActivty, false)) {
            mActivty.dismissDialog();
            reloadViewSwitcher(true);
        } else {
            reloadViewSwitcher(false);
            scrollView.scrollTo(0, 0);
            mActivty.showDialog();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("order_id", order_id));
            nameValuePairs.add(new BasicNameValuePair("shop", "1"));
            nameValuePairs.add(new BasicNameValuePair("r", r));
            Request.doAsyncRequest(nameValuePairs, "order/info", "GET", new Request.RequestListener() {

                @Override
                public void onException(Request.RequestException e) {
                    // Puts the raw error response body in obj, so the handler can pull an "error"
                    // text out of it for a toast.
                    Message m = new Message();
                    m.what = GET_ORDER_INFO_FAIL;
                    m.obj = e.getResponse();
                    mHandler.sendMessage(m);
                }

                @Override
                public void onComplete(String response) {
                    Message m = new Message();
                    List<Order> list = Order.builder(response, "data");
                    JSONObject obj = (JSONObject) JSONValue.parse(response);
                    r = JSonUtils.getString(obj, "r");
                    if (list != null && list.size() > 0) {
                        order = list.get(0);
                    }
                    m.what = GET_ORDER_INFO_SUCCESS;
                    mHandler.sendMessage(m);
                }
            });
        }
    }

    /**
     * The status prompt is only made visible when non-empty. resetTimeLayout hides it first, so an
     * empty prompt stays hidden. The total is built as HTML so the label can carry its own colour
     * ahead of the formatted amount.
     */
    private void updateOrderUIBasicInfo() {
        if (!TextUtils.isEmpty(order.orderInfo.status_prompt)) {
            textview_order_prompt.setText(order.orderInfo.status_prompt);
            textview_order_prompt.setVisibility(View.VISIBLE);
        }
        String totalPriceText = "<font color='#505956'>合计：</font>" + StringUtils.formatMoneyUnit(order.orderInfo.total_price);
        textview_order_totalprice.setText(Html.fromHtml(totalPriceText));
        orderPayWayText.setText(order.orderInfo.pay_name);
    }

    /**
     * The goods layout type is 3 for a HaiTao order (mOrderType 1) and 2 otherwise. A new
     * OrderShopInfoLayout is added on every render. resetTimeLayout removes the old children
     * beforehand, so refreshes do not stack copies.
     */
    private void updateOrderUIShopInfo() {
        int tempOrderShopType;
        if (mOrderType == 1/*海淘类型*/) {
            tempOrderShopType = 3;
        } else {
            tempOrderShopType = 2;
        }
        OrderShopInfo orderShopInfo = new OrderShopInfoDetail();
        orderShopInfo.parseDataByOrder(order);
        OrderShopInfoLayout layout_shopinfo = new OrderShopInfoLayout(mActivty);
        layout_shopinfo.setOrderShopInfo(orderShopInfo).setGoodsClickFlag(true).setOrderType(tempOrderShopType).initView();
        layout_order_goods_info.addView(layout_shopinfo);
    }

    /**
     * If addressInfo is null, the name, phone and address fields are blanked rather than left with
     * stale text. The address line is the address label resource followed by the address.
     */
    private void updateOrderUIUserInfo() {
        orderStatusText.setText(order.orderInfo.status_text);// 订单状态
        orderUsernameText.setText(order.addressInfo != null ? order.addressInfo.nickName : "");// 收货人姓名
        orderPhoneText.setText(order.addressInfo != null ? order.addressInfo.phone : "");// 收货人手机
        String addressTitle = getResources().getString(R.string.order_confirm_textview_addr);
        orderAddressText.setText(order.addressInfo != null ? addressTitle + order.addressInfo.address : "");// 收货人地址

        // mUserID mirrors the card number and is what checkUserInfo tests before paying; an empty
        // card number clears it so payment of a HaiTao order is blocked.
        if (order.addressInfo != null && !TextUtils.isEmpty(order.addressInfo.cardNumber)) {
            mUserID = order.addressInfo.cardNumber;
            mUserIdText.setText(order.addressInfo.cardNumber); // 身份证信息
        } else {
            String userIdNullText = getResources().getString(R.string.order_confirm_no_user_id);
            mUserIdText.setText(userIdNullText);
            mUserID = "";
        }
        //海淘的订单才显示 userid
        if (order.orderInfo.isHaiTao()) {

            mUseridBgLayout.setVisibility(View.VISIBLE);
        } else {
            mUseridBgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The company and number header is shown only when both values are non-empty. resetTimeLayout
     * hides it before each render. The detail row shows the list's final entry; for example, with
     * three express items it shows index 2.
     */
    private void updateOrderUIExpressInfo() {
        if (!TextUtils.isEmpty(order.orderInfo.express_company) && !TextUtils.isEmpty(order.orderInfo.express_id)) {// 如果物流公司与物流编号不为空
            layout_express.setVisibility(View.VISIBLE);
            expressCompanyText.setText("物流：" + order.orderInfo.express_company);
            expressIdText.setText("物流编号：" + order.orderInfo.express_id);
        }
        // 取订单物流信息列表中的最后一个
        if (order.orderInfo.expressInfo != null && order.orderInfo.expressInfo.size() > 0) {
            layout_express_detail.setVisibility(View.VISIBLE);
            ExpressItem expressItem = order.orderInfo.expressInfo.get(order.orderInfo.expressInfo.size() - 1);
            expressContent.setText(expressItem.context);
            expressTime.setText(expressItem.time);
        }
    }

    /**
     * 更新服务时间保障和客服资讯
     */
    private void updateOrderUIServiceTimeInfo() {
        // Clears the guarantee items before rebuilding them, so repeated fetches do not duplicate
        // them. An item with an empty image URL keeps the layout's default image.
        mLayoutGuaranteeContent.removeAllViews();
        if (order.orderInfo.treatyInfos != null) {
            mOrderGuaranteeTitle.setText(order.orderInfo.treatyInfos.title);
            for (TreatyInfos.Treaty content : order.orderInfo.treatyInfos.treatys) {
                View guaranteeCantentItem = mActivty.getLayoutInflater().inflate(R.layout.order_guarantee_content_item, null);
                ImageView orderGuaranteeContentImg = (ImageView) guaranteeCantentItem.findViewById(R.id.guarantee_content_img);
                if (!TextUtils.isEmpty(content.imgUrl)) {
                    Picasso.with(mActivty).load(content.imgUrl).into(orderGuaranteeContentImg);
                }
                TextView orderGuaranteeContentTxt = (TextView) guaranteeCantentItem.findViewById(R.id.guarantee_content_txt);
                orderGuaranteeContentTxt.setText(content.text);
                // Each item gets weight 1, so the items split the container evenly along its
                // orientation. For example, three treaties each take one third.
                LinearLayout.LayoutParams guaranteeParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                guaranteeParams.weight = 1.0f;
                mLayoutGuaranteeContent.addView(guaranteeCantentItem, guaranteeParams);
            }
        }
        if (!TextUtils.isEmpty(order.orderInfo.mls_phone)) {
            contactPhoneText.setText(order.orderInfo.mls_phone);
            contactPhoneText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dials only the part before the extension marker "转"; for example, "12345转67"
                    // dials "12345". ACTION_DIAL opens the dialer with the number filled in and
                    // does not place the call. A contact statistic with order_id and r is then
                    // posted.
                    String phone;
                    if (order.orderInfo.mls_phone.contains("转")) {
                        phone = (String) order.orderInfo.mls_phone.subSequence(0, order.orderInfo.mls_phone.indexOf("转"));
                    } else {
                        phone = order.orderInfo.mls_phone;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                    StatisticsRequestV1.postEventStatistic("statistics/contact_customer_valnorix", new String[]{
                            "order_id", "r"}, new String[]{order_id, r});
                }
            });
        } else {
            contactPhoneText.setVisibility(View.GONE);
        }
        // resetTimeLayout hides the help layout on each render, and it reappears here only when
        // the server sends help text.
        if (!TextUtils.isEmpty(order.orderInfo.help)) {
            orderHelpLayout.setVisibility(View.VISIBLE);
            orderHelpText.setVisibility(View.VISIBLE);
            orderHelpText.setText(order.orderInfo.help);
        }
        //更新时间保障
        updateOrderBasicTimeInfoView();
    }

    /**
     * Rebuilds the order info rows from scratch on every render. The order id and creation time
     * rows are always added. Each later time row is added only when its value is non-empty, and
     * always in this fixed order.
     */
    private void updateOrderBasicTimeInfoView() {
        mOrderBasicInfoContainer.removeAllViews();
        //订单号
        CustomTextView orderIdText = getCustomTextView();
        orderIdText.setText(getResources().getString(R.string.order_detail_textview_orderid) + order.orderInfo.order_id);
        mOrderBasicInfoContainer.addView(orderIdText);

        //订单时间
        CustomTextView cTimeText = getCustomTextView();
        cTimeText.setText(getResources().getString(R.string.order_detail_textview_createtime) + order.orderInfo.ctime);
        mOrderBasicInfoContainer.addView(cTimeText);

        //订单支付时间
        if (!TextUtils.isEmpty(order.orderInfo.pay_time)) {
            CustomTextView pay_time = getCustomTextView();
            pay_time.setText(getResources().getString(R.string.order_detail_textview_paytime) + order.orderInfo.pay_time);
            mOrderBasicInfoContainer.addView(pay_time);
        }
        //订单寄出时间
        if (!TextUtils.isEmpty(order.orderInfo.send_time)) {
            CustomTextView send_time = getCustomTextView();
            send_time.setText(getResources().getString(R.string.order_detail_textview_sendtime) + order.orderInfo.send_time);
            mOrderBasicInfoContainer.addView(send_time);
        }

        //订单自动确认时间
        if (!TextUtils.isEmpty(order.orderInfo.auto_confirm_time)) {
            CustomTextView auto_confirm_time = getCustomTextView();
            auto_confirm_time.setText(getResources().getString(R.string.order_detail_textview_confirmtime) + order.orderInfo.auto_confirm_time);
            mOrderBasicInfoContainer.addView(auto_confirm_time);
        }
        //订单签收时间
        if (!TextUtils.isEmpty(order.orderInfo.receive_time)) {
            CustomTextView receive_time = getCustomTextView();
            receive_time.setText(getResources().getString(R.string.order_detail_textview_receivetime) + order.orderInfo.receive_time);
            mOrderBasicInfoContainer.addView(receive_time);
        }
        if (!TextUtils.isEmpty(order.orderInfo.apply_time)) {
            CustomTextView apply_time = getCustomTextView();
            apply_time.setText(getResources().getString(R.string.order_detail_textview_applytime) + order.orderInfo.apply_time);
            mOrderBasicInfoContainer.addView(apply_time);
        }
        if (!TextUtils.isEmpty(order.orderInfo.refund_confirm_time)) {
            CustomTextView refund_confirm_time = getCustomTextView();
            refund_confirm_time.setText(getResources().getString(R.string.order_detail_textview_refund_confirmtime)
                    + order.orderInfo.refund_confirm_time);
            mOrderBasicInfoContainer.addView(refund_confirm_time);
        }
        if (!TextUtils.isEmpty(order.orderInfo.deny_time)) {
            CustomTextView deny_time = getCustomTextView();
            deny_time.setText(getResources().getString(R.string.order_detail_textview_deneytime) + order.orderInfo.deny_time);
            mOrderBasicInfoContainer.addView(deny_time);
        }
        if (!TextUtils.isEmpty(order.orderInfo.last_status_time)) {
            CustomTextView last_status_time = getCustomTextView();
            last_status_time.setText(getResources().getString(R.string.order_detail_textview_laststatustime)
                    + order.orderInfo.last_status_time);
            mOrderBasicInfoContainer.addView(last_status_time);
        }
    }

    /**
     * Returns a fresh text view for each info row. The text size is applied in raw pixels from the
     * dimension resource, and the 10dp top margin is converted to pixels for the current screen.
     */
    private CustomTextView getCustomTextView() {
        CustomTextView customTextView = new CustomTextView(mActivty);
        customTextView.setTextColor(getResources().getColor(R.color.order_main_text_gray));
        customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.order_text_standerd_size_1));
        ViewGroup.MarginLayoutParams customTextViewLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customTextViewLp.topMargin = DisplayUtil.dipToPixels(mActivty, 10);
        customTextView.setLayoutParams(customTextViewLp);
        return customTextView;
    }

    /**
     * Overrides dispatchMessage instead of handleMessage, so every message, including
     * UPDATE_ORDER_FAIL, first dismisses the progress dialog before its case runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            mActivty.dismissDialog();
            switch (msg.what) {
                case GET_ORDER_INFO_SUCCESS:
                    updateOrderUI();
                    // The flag is set after a successful receipt confirmation and is cleared
                    // before goToComment. As a result, only the first fetch after confirming opens
                    // the comment screen, and it does so with the freshly loaded order.
                    if (sureGetGoodsFresh) {
                        sureGetGoodsFresh = false;
                        goToComment();
                    }
                    break;
                case GET_ORDER_INFO_FAIL:// 加载错误给出提示
                    // A failure with a null or empty body shows no toast but still shows the
                    // reload view, so the user can retry.
                    String failResult = (String) msg.obj;
                    if (!TextUtils.isEmpty(failResult)) {
                        String errorMsg = JSonUtils.getString((JSONObject) JSONValue.parse(failResult), "error");
                        Toast.makeText(mActivty, errorMsg, 2000).show();
                    }
                    reloadViewSwitcher(true);
                    break;
                case CLOSE_ORDER_SUCCESS:
                    // Reads code from the "data" object. Code 0 refetches the order, code 1 shows
                    // the server's msg, and any other code does nothing beyond updating r.
                    String result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = (JSONObject) JSONValue.parse(result);
                        JSONObject o = JSonUtils.getJSonObject(object, "data");
                        r = JSonUtils.getString(object, "r");
                        int code = JSonUtils.getInt(o, "code");
                        switch (code) {
                            case 0:
                                getOrderInfo();
                                break;
                            case 1:
                                String tipContent = JSonUtils.getString(o, "msg");
                                CustomToast.makeText(mActivty, tipContent, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                    break;
                case UPDATE_ORDER_SUCCESS:
                    // An unparsable body shows a generic failure toast. A parsed body always
                    // replaces r, even when its data is null. The code is compared as the string
                    // "0": a match refetches and confirms, and anything else shows the server
                    // message for 4000 ms.
                    String updateResult = (String) msg.obj;
                    if (!TextUtils.isEmpty(updateResult)) {
                        OrderState state = mGson.fromJsonWithNoException(updateResult, OrderState.class);
                        if (state != null) {
                            if (state.data != null) {
                                if ("0".equals(state.data.code)) {
                                    getOrderInfo();
                                    CustomToast.makeText(mActivty, "修改订单成功", 2000).show();
                                } else {
                                    CustomToast.makeText(mActivty.getApplicationContext(), state.data.msg, 4000).show();
                                }
                            }
                            r = state.r;
                        } else {
                            CustomToast.makeText(mActivty.getApplicationContext(), "修改订单失败", 2000).show();
                        }
                    }
                    break;
                case UPDATE_ORDER_FAIL:
                    break;
                case REMOVE_ORDER_SUCCESS:
                    // This local v holds the response string and hides the root-view field of the
                    // same name. Code 0 tells the order list to refresh, shows a toast and closes
                    // this screen. Any other code shows the server's msg and stays.
                    String v = (String) msg.obj;
                    if (!TextUtils.isEmpty(v)) {
                        JSONObject object = (JSONObject) JSONValue.parse(v);
                        JSONObject o = JSonUtils.getJSonObject(object, "data");
                        r = JSonUtils.getString(object, "r");
                        int code = JSonUtils.getInt(o, "code");
                        switch (code) {
                            case 0:
                                mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
                                CustomToast.makeText(mActivty, R.string.order_delete_success, 2000).show();
                                finish();
                                break;
                            default:
                                String tipContent = JSonUtils.getString(o, "msg");
                                CustomToast.makeText(mActivty, tipContent, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                    break;
                case SURE_GET_GOODS_SUCCESS:
                    // Code 0 marks the next successful fetch to open the comment screen, then
                    // refetches. Any other code shows the server's msg only if one is present.
                    String sureResult = (String) msg.obj;
                    if (!TextUtils.isEmpty(sureResult)) {
                        JSONObject object = (JSONObject) JSONValue.parse(sureResult);
                        JSONObject o = JSonUtils.getJSonObject(object, "data");
                        int code = JSonUtils.getInt(o, "code");
                        r = JSonUtils.getString(object, "r");
                        if (code == 0) {
                            sureGetGoodsFresh = true;
                            getOrderInfo();
                        } else {
                            String tipContent = JSonUtils.getString(o, "msg");
                            if (!TextUtils.isEmpty(tipContent)) {
                                CustomToast.makeText(mActivty, tipContent, 2000).show();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing until an order with orderInfo exists. The section updaters and divide* steps
     * run only after resetTimeLayout has hidden the optional views, and the divide* steps come
     * last because they override visibility set earlier, such as the express header and the edit
     * arrows.
     */
    private void updateOrderUI() {
        if (null == order || null == order.orderInfo) {
            return;
        }
        // Broadcasts an order-list refresh only when a known status changes. For example, with a
        // stored status of 10 and a new one of 30 it fires. On the first render, where the stored
        // status is 0, it does not.
        if (orderStatus > 0 && order.orderInfo.status_code != orderStatus) {
            mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
        }
        orderStatus = order.orderInfo.status_code;
        if (order.orderInfo.isHaiTao()) {
            mOrderType = 1;
        }
        resetTimeLayout();
        updateOrderUIBasicInfo();
        updateOrderUIShopInfo();
        updateOrderUIUserInfo();
        updateOrderUIExpressInfo();
        updateOrderUIServiceTimeInfo();
        divideViewByType();
        divideBtnByType();
    }

    /**
     * These flags gate the ID, address and payment-channel clicks in onClick. They are assigned
     * only in divideViewByType's type-10 branch, start false, and keep their last values for other
     * types.
     */
    private boolean isUserIdCanChange;
    private boolean isAddressCanChange;
    private boolean isPaywayCanChange;

    /**
     * For type 10, show_pay_button 0 disables all three edits and hides their arrows, while any
     * other value enables them. Type 20 shows status_msg as the result text. Types 40 and 50 show
     * the express header if either the company or the number is present, which is looser than the
     * check in updateOrderUIExpressInfo. Other types change nothing.
     */
    private void divideViewByType() {
        switch (order.orderInfo.orderType) {
            case 10:
                if (order.orderInfo.show_pay_button == 0) {
                    isAddressCanChange = false;
                    isPaywayCanChange = false;
                    isUserIdCanChange = false;
                    address_right_arrow.setVisibility(View.GONE);
                    payway_right_arrow.setVisibility(View.GONE);
                    mUserIdArrowView.setVisibility(View.GONE);
                } else {
                    isAddressCanChange = true;
                    isPaywayCanChange = true;
                    isUserIdCanChange = true;
                    address_right_arrow.setVisibility(View.VISIBLE);
                    payway_right_arrow.setVisibility(View.VISIBLE);
                    mUserIdArrowView.setVisibility(View.VISIBLE);

                }
                break;

            case 20:
                paySuccessContent.setText(order.orderInfo.status_msg);
                paySuccessContent.setVisibility(View.VISIBLE);
                break;
            case 40:
                if (!TextUtils.isEmpty(order.orderInfo.express_company) || !TextUtils.isEmpty(order.orderInfo.express_id)) {
                    layout_express.setVisibility(View.VISIBLE);
                }
                break;
            case 50:
                if (!TextUtils.isEmpty(order.orderInfo.express_company) || !TextUtils.isEmpty(order.orderInfo.express_id)) {
                    layout_express.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    private void divideBtnByType() {
        // The bottom bar shows the server's button text when any of the comment, receive or pay
        // buttons is on. The scroll view then gets 55dp of bottom padding, converted for screen
        // density. Otherwise the padding is 0 and the bar is hidden.
        if (order.orderInfo.show_comment_button || order.orderInfo.show_receive_button || order.orderInfo.show_pay_button != 0) {
            sureBtn.setText(order.orderInfo.status_button_text);
            layout_buttom.setVisibility(View.VISIBLE);
            int paddingButtom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
            scrollView.setPadding(0, scrollView.getPaddingTop(), 0, paddingButtom);
        } else {
            int paddingButtom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
            scrollView.setPadding(0, scrollView.getPaddingTop(), 0, paddingButtom);

            layout_buttom.setVisibility(View.GONE);
        }
        if (order.orderInfo.show_remove_button) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }
        // The cancel button is driven by an int where 0 means hidden. The remove and comment flags
        // are booleans.
        if (order.orderInfo.show_cancel_button == 0) {
            button_cancel_order.setVisibility(View.GONE);
        } else {
            button_cancel_order.setVisibility(View.VISIBLE);
        }
        // When the comment button is shown, the total-price line is replaced by the comment
        // prompt, overwriting the total set in updateOrderUIBasicInfo.
        if (order.orderInfo.show_comment_button) {
            textview_order_totalprice.setText(getResources().getString(R.string.show_comment_prompt));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.sure_btn:
                bottomBtnClick();
                break;
            case R.id.network_error_refresh_layout:
                reloadViewSwitcher(false);
                getOrderInfo();
                break;
            case R.id.userid_layout_bg_layout:
                if (order == null || order.orderInfo == null) {
                    return;
                }
                if (!isUserIdCanChange) {
                    return;
                }
                // Sends the current card number, address id and r. The result comes back under
                // REQUEST_CODE_TYPE_USERID in onActivityResult.
                Intent userIDIntent = new Intent(mActivty, UserIdActivity.class);
                userIDIntent.putExtra("user_id", order.addressInfo != null ? order.addressInfo.cardNumber : null);
                userIDIntent.putExtra("addr_id", order.addressInfo != null ? order.addressInfo.addressId : null);
                userIDIntent.putExtra("r", r);
                startActivityForResult(userIDIntent, REQUEST_CODE_TYPE_USERID);
                break;
            case R.id.textview_cancel_order:
                // The cancel text and the delete icon both lead to cancelOrRemoveOrder, which
                // picks removal or cancellation from show_remove_button rather than from the view
                // that was tapped.
                cancelOrRemoveOrder();
                break;
            case R.id.imageview_delete_order:
                cancelOrRemoveOrder();
                break;
            case R.id.layout_address:
                if (order == null || order.orderInfo == null) {
                    return;
                }
                if (!isAddressCanChange) {
                    return;
                }
                // Opens the address list with the current address id preselected. Picking an
                // address with an id posts an unpaid-order update. Picking one without an id just
                // refetches. The list fragment is hidden in both cases.
                if (order.orderInfo.orderType == 10) {
                	//切换收货地址
                    AddressListFragment mAddressListFragment = new AddressListFragment(r, order.addressInfo.addressId, true, new AddressListFragment.OnAddressSelected() {
						
						@Override
						public void onAddressSelected(AddressListFragment fragment, AddressInfo address , String r) {
							  String address_id = address.addressId;
							  if (!TextUtils.isEmpty(address_id)) {
		                            updateOrder(address_id, null, null);
		                        } else {
		                            getOrderInfo();
		                        }
							  mActivty.hideSecondFragment(fragment, true);
						}
					});
                    mActivty.showSecondFragment(mAddressListFragment);
                }
                break;
            case R.id.layout_payway:
                if (order == null || order.orderInfo == null) {
                    return;
                }
                if (!isPaywayCanChange) {
                    return;
                }
                if (order.orderInfo.orderType == 10) {

                    // The callback result codes match request 100 in onActivityResult. -1
                    // (Activity.RESULT_OK) refetches and refreshes the list. 200 applies the
                    // returned address and r. 400 sends bank_id as the pay_channel parameter, with
                    // bank_name. 500 refetches.
                    OrderPayWayFragment payWayFragment = new OrderPayWayFragment(new OrderPayWayFragment.onOrderPayWayCallBack() {

                        @Override
                        public void callback(int resultCode, Intent data) {
                            switch (resultCode) {
                                case -1:
                                    getOrderInfo();
                                    mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
                                    break;
                                case 200:
                                    String address_id = data.getStringExtra("address_id");
                                    r = data.getStringExtra("r");
                                    if (!TextUtils.isEmpty(address_id)) {
                                        updateOrder(address_id, null, null);
                                    } else {
                                        getOrderInfo();
                                    }
                                    break;
                                case 400:
                                    String bankName = data.getStringExtra("bank_name");
                                    String bankId = data.getStringExtra("bank_id");
                                    updateOrder(null, bankId, bankName);
                                    mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
                                    break;
                                case 500:
                                    getOrderInfo();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    // payway_type_from 1, together with the order's id, current channel and r, is
                    // what the payment-channel screen receives.
                    Bundle bundle = new Bundle();
                    bundle.putInt("payway_type_from", 1);
                    bundle.putString("order_id", order.orderInfo.order_id);
                    bundle.putString("pay_channel", order.orderInfo.pay_channel);
                    bundle.putString("r", r);
                    payWayFragment.setArguments(bundle);
                    mActivty.showSecondFragment(payWayFragment);
                }
                break;
            case R.id.layout_express:
                if (order == null || order.orderInfo == null) {
                    return;
                }
                // The logistics screen gets the whole orderInfo and the current r, and opens even
                // when no express data is present.
                mActivty.showSecondFragment(LogisticsFragment.of(order.orderInfo, r));
                break;
            default:
                break;
        }
    }

    /**
     * 取消订单或删除订单
     */
    private void cancelOrRemoveOrder() {
        // Expects order to be loaded. In delete mode the message is remove_msg, replaced by a
        // non-empty dialog-data msg, and the button labels come only from resources. In cancel
        // mode the message and both labels start from resources, and each is replaced by its
        // non-empty server value.
        String message, sure, cancel;
        if (order.orderInfo.show_remove_button) {
            String title = getResources().getString(R.string.order_detail_dialog_removeorder_title);
            message = order.orderInfo.remove_msg;
            sure = getResources().getString(R.string.order_detail_dialog_removeorder_sure);
            cancel = getResources().getString(R.string.order_detail_dialog_removeorder_no);
            if (null != order.orderInfo.closeOrderDialogData) {
                if (!TextUtils.isEmpty(order.orderInfo.closeOrderDialogData.msg)) {
                    message = order.orderInfo.closeOrderDialogData.msg;
                }
            }
        } else {
            message = getResources().getString(R.string.order_detail_dialog_cancelorder_title);
            sure = getResources().getString(R.string.order_detail_dialog_cancelorder_sure);
            cancel = getResources().getString(R.string.order_detail_dialog_cancelorder_no);
            if (null != order.orderInfo.closeOrderDialogData) {
                if (!TextUtils.isEmpty(order.orderInfo.closeOrderDialogData.msg)) {
                    message = order.orderInfo.closeOrderDialogData.msg;
                }
                if (!TextUtils.isEmpty(order.orderInfo.closeOrderDialogData.confirm)) {
                    sure = order.orderInfo.closeOrderDialogData.confirm;
                }
                if (!TextUtils.isEmpty(order.orderInfo.closeOrderDialogData.cancel)) {
                    cancel = order.orderInfo.closeOrderDialogData.cancel;
                }
            }
        }
        // The dialog title is a fixed question that depends only on delete versus cancel mode,
        // whatever message was chosen above.
        String s = order.orderInfo.show_remove_button ? "你确认删除订单么" : "你确认取消订单么";
        new MessageBoxDialog.Builder(mActivty, 2).setTitleAndStyle(s, R.style.MessageBoxTitleStyle)
                .setMessageAndStyle(message, R.style.MessageBoxMessageStyle)
                .setOtherButton(sure, R.style.DoneButtonStyle, R.drawable.btn_warn_bg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The show_remove_button flag is checked again at click time, so a refetch
                        // while the dialog is open decides between removeOrder and closeOrder.
                        // Delete confirm and delete cancel each post a statistic using order.r,
                        // not the field r.
                        if (order.orderInfo.show_remove_button) {
                            removeOrder();
                            StatisticsRequestV1.postEventStatistic("statistics/order_delete" , new String[] {"r", "type"} , new String[] {order.r, "order_delete_confirm"});
                        } else {
                            closeOrder();
                        }
                        dialog.dismiss();
                    }
                }).setCancelButton(cancel, R.style.CancelButtonStyle, R.drawable.btn_done_bg, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (order.orderInfo.show_remove_button) {
                            StatisticsRequestV1.postEventStatistic("statistics/order_delete" , new String[] {"r", "type"} , new String[] {order.r, "order_delete_cancel"});
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Returns the span from the first opening bracket through the first closing bracket,
     * inclusive. ASCII brackets are tried before full-width ones. For example, "Pay (2 days)"
     * gives "(2 days)". If no closing bracket is found, or the closing one comes before the
     * opening one, it returns "".
     */
    private String parseMessageFromMessage(String message) {
        // 如果 message 中含有（）,那么需要把里面的内容做处理
        int start = 0, end = 0;
        if (!StringUtils.isNullOrEmpty(message)) {
            if (message.contains("(") || message.contains("（")) {
                start = message.indexOf("(");
                if (start == -1) {
                    start = message.indexOf("（");
                }
            }
            if (message.contains(")") || message.contains("）")) {
                end = message.indexOf(")");
                if (end == -1) {
                    end = message.indexOf("）");
                }
                if (end > 0) {
                    end = end + 1;
                }
            }
        }
        if ((start >= 0) && (end > 0) && (start < end)) {
            return message.substring(start, end);
        }
        return "";
    }

    /**
     * Returns the text before the last opening bracket, checking ASCII before full-width. For
     * example, "Refund (pending)" gives "Refund ". A bracket at index 0 or no bracket at all gives
     * "".
     */
    private String parseTitleFromMessage(String message) {
        // 如果 message 中含有（）,那么需要把里面的内容做处理
        int titleEnd = 0;
        if (!StringUtils.isNullOrEmpty(message)) {
            if (message.contains("(") || message.contains("（")) {
                titleEnd = message.lastIndexOf("(");
                if (titleEnd == -1) {
                    titleEnd = message.lastIndexOf("（");
                }
            }
        }
        if ((titleEnd > 0)) {
            return message.substring(0, titleEnd);
        }
        return "";
    }

    /**
     * Set only after a successful receipt confirmation. The next successful fetch consumes it to
     * open the comment screen.
     */
    private boolean sureGetGoodsFresh;
    /**
     * Created on the first WeChat payment with the r value current at that moment, then reused for
     * later payments.
     */
    private GetWeChatAppPayTask getWeChatAppPayTask;

    /**
     * The comment button takes priority over everything else. After that, type 30 asks for receipt
     * confirmation and type 10 starts payment, but only once checkUserInfo passes. Other types do
     * nothing.
     */
    private void bottomBtnClick() {
        if (order == null || order.orderInfo == null) {
            return;
        }
        if (order.orderInfo.show_comment_button) {
            goToComment();
        } else {
            if (order.orderInfo.orderType == 30) {
                // 确认收货
                ActionChoiceDialog choiceDialog = new ActionChoiceDialog(mActivty, R.style.Theme_at_her, getResources().getString(
                        R.string.order_detail_dialog_receivegoods_title), getResources()
                        .getString(R.string.order_detail_dialog_cancelorder_sure), getResources().getString(
                        R.string.order_detail_dialog_cancelorder_no), new ActionChoiceDialog.ActionCallbackListenner() {

                    @Override
                    public void actionSure() {
                        sureGetGoods();
                    }

                    @Override
                    public void actionCancel() {

                    }
                });
                choiceDialog.show();
            } else if (order.orderInfo.orderType == 10) {
                // 付款
                if (order.orderInfo.orderType == 10 && checkUserInfo()) {
                    // Records the order in the shared OrderRecordFlag before either payment path
                    // starts.
                    OrderRecordFlag.getOrderRecordFlag().buyOne = true;
                    OrderRecordFlag.getOrderRecordFlag().orderId = order.orderInfo.order_id;
                    OrderRecordFlag.getOrderRecordFlag().recommendOrderId = order.orderInfo.order_id;
                    // The WeChat channel pays in-app only when WXUtil.checkWXPay passes. Other
                    // channels open the payment web page, except that a QQ channel returns early
                    // when the QQ check fails. The click statistic is therefore skipped on that QQ
                    // exit, but is still posted when the WeChat check fails.
                    if (WXUtil.checkIsWechatPay(order.orderInfo.pay_channel)) {
                        if (WXUtil.checkWXPay(mActivty)) {
                            /* 微信支付 */
                            if (getWeChatAppPayTask == null) {
                                getWeChatAppPayTask = new GetWeChatAppPayTask(mActivty, r);
                            }
                            getWeChatAppPayTask.getWebChatAppPayData(order.orderInfo.order_id, order.orderInfo.pay_channel,
                                    order.orderInfo.pay_name);
                        }
                    } else {
                        if (QQUtil.checkIsQQPay(order.orderInfo.pay_channel) && !QQUtil.checkQQ(mActivty)) {
                            return;
                        }
                		/* QQ支付宝银行卡支付 */
                        Intent webIntent = new Intent(mActivty, OrderPayWebActivity.class);
                        webIntent.putExtra("fetch_type", 0);
                        webIntent.putExtra("order_id", order.orderInfo.order_id);//orderID
                        webIntent.putExtra("total_price", order.orderInfo.total_price);//订单总价格
                        webIntent.putExtra("r", order.r);
                        startActivity(webIntent);
                    }
                    StatisticsRequestV1.postEventStatistic("statistics/click_pay_button", new String[]{
                            "order_id", "addr_id", "pay_channel", "bank_name", "r"},
                            new String[]{order.orderInfo.order_id , order.addressInfo != null ? order.addressInfo.addressId : null, order.orderInfo.pay_channel, order.orderInfo.pay_name, order.r});
                }
            }
        }

    }

    /**
     * 跳转评论界面
     */
    private void goToComment() {
        // A result code of 500 from the comment screen refetches the order. The orderrefresh
        // broadcast is sent as soon as the screen opens, not after a comment is posted.
        OrderCommentFragment orderCommentFragment = new OrderCommentFragment(new OrderCommentFragment.onOrderCommentCallBack() {

            @Override
            public void callback(int resultCode, Intent intent) {
                if (resultCode == 500) {
                    getOrderInfo();
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("shop_name", order.orderInfo.shop_name);
        // Passes the goods list as a Serializable, along with shop name, order id, the
        // shopping-show flag and order.r.
        bundle.putSerializable("goods", order.orderGoodsList);
        bundle.putString("order_id", order.orderInfo.order_id);
        bundle.putBoolean("is_shoppingshow", order.orderInfo.is_shoppingshow);
        bundle.putString("r", order.r);
        orderCommentFragment.setArguments(bundle);
        mActivty.showSecondFragment(orderCommentFragment);
        // 通知订单列表界面refresh
        mActivty.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
    }

    /**
     * 更新未支付订单的收货地址或支付方式
     */
    private void updateOrder(String address_id, String pay_channel, String bank_name) {
        // Adds the address, channel and bank name only when non-empty. For example, a
        // payment-channel change sends order_id, pay_channel, bank_name, source and r, with no
        // addr_id. Both outcomes post to mHandler, and the failure message only dismisses the
        // dialog.
        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
        nameParams.add(new BasicNameValuePair("order_id", order_id));
        if (!TextUtils.isEmpty(address_id)) {
            nameParams.add(new BasicNameValuePair("addr_id", address_id));
        }
        if (!TextUtils.isEmpty(pay_channel)) {
            nameParams.add(new BasicNameValuePair("pay_channel", pay_channel));
        }
        if (!TextUtils.isEmpty(bank_name)) {
            nameParams.add(new BasicNameValuePair("bank_name", bank_name));
        }
        // 加上客户端来源
        nameParams.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));
        nameParams.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequest(nameParams, "order/unpayed_update", "POST", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException e) {
                Message m = new Message();
                m.what = UPDATE_ORDER_FAIL;
                mHandler.sendMessage(m);
            }

            @Override
            public void onComplete(String response) {
                Message m = new Message();
                m.obj = response;
                m.what = UPDATE_ORDER_SUCCESS;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Blocks payment only for a HaiTao order whose shown ID number is empty, showing a toast.
     * Every other order passes.
     */
    private boolean checkUserInfo() {
        if (order.orderInfo.isHaiTao() && TextUtils.isEmpty(mUserID)) {
            CustomToast.makeText(mActivty, getResources().getString(R.string.order_confirm_dialog_nouserid), 2000)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Posts the user id from preferences, the order id and r to order/recv_confirm. The result
     * reaches mHandler as SURE_GET_GOODS_SUCCESS.
     */
    private void sureGetGoods() {
        mActivty.showDialog();
        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
        nameParams.add(new BasicNameValuePair("user_id", ValnorixPrefences.getUserID(mActivty)));
        nameParams.add(new BasicNameValuePair("order_id", order_id));
        nameParams.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequest(nameParams, "order/recv_confirm", "POST", new Request.RequestListener() {

            // Failures of receipt confirmation, close and remove send a message only to close the
            // progress dialog.
            @Override
            public void onException(Request.RequestException e) {
                mHandler.sendEmptyMessage(UPDATE_ORDER_FAIL);
            }

            @Override
            public void onComplete(String response) {
                Message m = new Message();
                m.obj = response;
                m.what = SURE_GET_GOODS_SUCCESS;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Posts order_id and r to order/close and shows the progress dialog, which mHandler dismisses
     * on either outcome.
     */
    private void closeOrder() {
        mActivty.showDialog();
        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
        nameParams.add(new BasicNameValuePair("order_id", order_id));
        nameParams.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequest(nameParams, "order/close", "POST", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException e) {
                mHandler.sendEmptyMessage(UPDATE_ORDER_FAIL);
            }

            @Override
            public void onComplete(String response) {
                Message m = new Message();
                m.obj = response;
                m.what = CLOSE_ORDER_SUCCESS;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Posts order_id and r to order/remove. A code-0 response closes this screen.
     */
    private void removeOrder() {
        mActivty.showDialog();
        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
        nameParams.add(new BasicNameValuePair("order_id", order_id));
        nameParams.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequest(nameParams, "order/remove", "POST", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException e) {
                mHandler.sendEmptyMessage(UPDATE_ORDER_FAIL);
            }

            @Override
            public void onComplete(String response) {
                Message m = new Message();
                m.obj = response;
                m.what = REMOVE_ORDER_SUCCESS;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Restores every optional view to its default before a render: hidden sections, blank channel
     * text, the default channel label and icon, no goods rows and no bottom padding. The edit
     * arrows are shown only for type 10, and divideViewByType may hide them again when no pay
     * button is shown.
     */
    private void resetTimeLayout() {
        paySuccessContent.setVisibility(View.GONE);
        orderHelpLayout.setVisibility(View.GONE);
        layout_express.setVisibility(View.GONE);
        order_pay_pre.setBackgroundResource(R.drawable.deal_ico_payment);
        orderPayWayText.setText("");
        orderPayText.setText(getResources().getString(R.string.order_confirm_textview_paychannel));
        layout_buttom.setVisibility(View.GONE);
        button_cancel_order.setVisibility(View.GONE);
        textview_order_prompt.setVisibility(View.GONE);
        layout_order_goods_info.removeAllViews();
        deleteImage.setVisibility(View.GONE);
        scrollView.setPadding(0, scrollView.getPaddingTop(), 0, 0);
        if (order != null && order.orderInfo != null) {
            if (order.orderInfo.orderType == 10) {
                address_right_arrow.setVisibility(View.VISIBLE);
                payway_right_arrow.setVisibility(View.VISIBLE);
                mUserIdArrowView.setVisibility(View.VISIBLE);
            } else {
                address_right_arrow.setVisibility(View.GONE);
                payway_right_arrow.setVisibility(View.GONE);
                mUserIdArrowView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refetches the order on each refresh.order broadcast. It checks the action even though the
     * filter registers only that one.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valnorix.app.action.refresh.order")) {
                getOrderInfo();
            }
        }

    };

    @Override
    public void onDestroy() {
        // Must match the registration made in onInitView.
        mActivty.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 handles its result codes the same way as the payment-channel callback in
        // onClick. -1 equals Activity.RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case -1:
                        getOrderInfo();
                        mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
                        break;
                    case 200:
                        String address_id = data.getStringExtra("address_id");
                        r = data.getStringExtra("r");
                        if (!TextUtils.isEmpty(address_id)) {
                            updateOrder(address_id, null, null);
                        } else {
                            getOrderInfo();
                        }

                        break;
                    case 400:

                        String bankName = data.getStringExtra("bank_name");
                        String bankId = data.getStringExtra("bank_id");
                        updateOrder(null, bankId, bankName);
                        mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
                        break;

                    case 500:
                        getOrderInfo();
                        break;
                    default:
                        break;
                }
                break;

            // After a successful ID edit, takes the returned r when data is present, then
            // refetches so the new ID number and mUserID are shown.
            case REQUEST_CODE_TYPE_USERID:
                if (resultCode == -1) {
                    if (data != null) {
                        r = data.getStringExtra("r");
                    }
                    getOrderInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until initView has found the reload view.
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
    protected void loadData() {
        getOrderInfo();
    }

    @Override
    protected void reloadData() {

    }

    @Override
    public TitleBarView setTitleView(TitleBarView titleView) {

        return null;
    }

}
