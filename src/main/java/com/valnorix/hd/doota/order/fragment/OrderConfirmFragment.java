/*
 * Shows an order before it is placed, fills it in from the server, and then submits it and starts
 * payment. onInitView reads the goods arguments and wires the views, and loadData makes the first
 * fetch. Every fetch goes through refreshOrderInfo to getOrderInfo. The response reaches mHandler,
 * and updateOrderUI splits it into the address, pay channel, express, coupon and per-shop goods
 * sections. placeOrder checks the current choices and posts to one of three save methods by order
 * type. A successful save reaches confirmPayOff, which hands off to the pay flow the response or
 * channel calls for. The token r, addresss_id, mPayChannel/mPayName, plat_coupon and shopItemList
 * are shared by the fetch, the save and the child screens.
 */
package com.valnorix.hd.doota.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.SMSReceiver;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.ErrorMessage;
import com.valnorix.hd.app.model.ExpressChannel;
import com.valnorix.hd.app.model.FastRegisterModel;
import com.valnorix.hd.app.model.PayWay;
import com.valnorix.hd.app.model.PromoteCoupon;
import com.valnorix.hd.app.model.RegisterModel;
import com.valnorix.hd.app.statics.LocalLog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.dialog.PromptDialog;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.doota.address.fragment.AddressAddFragment;
import com.valnorix.hd.doota.address.fragment.AddressListFragment;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.doota.coupon.dialog.ChooseCouponDialog;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderRecordFlag;
import com.valnorix.hd.doota.order.model.OrderShopInfo;
import com.valnorix.hd.doota.order.model.OrderShopInfoConfirm;
import com.valnorix.hd.doota.view.OrderShopInfoLayout;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.GetWeChatAppPayTask;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.DeletableEditText;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;
import com.valnorix.hd.wxapi.WXUtil;
import com.squareup.picasso.Picasso;
import com.tenpay.paybyqq.Tenpay;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 确认订单fragment
 */

public class OrderConfirmFragment extends BaseSecondFragment implements
        View.OnClickListener, SMSReceiver.OnReciveAuthCodeListener {

    /**
     * Values of mOrderType. COLLOCATION switches fetch and save to the multi-goods endpoints and
     * the goods arrays. HAITAO can also be set by the server's is_haitao flag. It makes a user id
     * required in placeOrder and hides the platform coupon row.
     */
    public static final int ORDER_GOODS_TYPE_NORMAL = 0;
    public static final int ORDER_GOODS_TYPE_HAITAO = 1;
    public static final int ORDER_GOODS_TYPE_COLLOCATION = 2;
    /**
     * Request code for UserIdActivity. A RESULT_OK answer replaces r when data carries it and then
     * refreshes the order.
     */
    private final int REQUEST_CODE_TYPE_USERID = 101;
    /**
     * Selectors for textWatcherFactory. Its switch matches the literals 1, 2 and 3, so these
     * values must stay equal to those cases.
     */
    private final int TEXTWATCHER_TYPE_USERNAME = 1;
    private final int TEXTWATCHER_TYPE_PHONE = 2;
    private final int TEXTWATCHER_TYPE_CAPTCHA = 3;
    /**
     * Message codes the async request callbacks send to mHandler. The success codes carry the raw
     * response body. The fail codes carry the "error" string taken from the exception message.
     */
    private final int ORDER_SUCCESS = 200;
    private final int ORDER_FAIL = 201;
    private final int UPDATE_INFO_SUCCESS = 202;
    private final int UPDATE_INFO_FAIL = 203;

    /**
     * Root view inflated in onInitView. Every findViewById in the init methods searches it, so it
     * must be inflated before initView runs.
     */
    private View v;

    private ImageView app_coupon_right_arrow;
    private View layout_app_coupon;
    private View mAddressInfoBgLayout;// 地址信息布局(用于控制)
    private View addressContentLayout;// 地址信息布局(用于控制)
    private TextView orderPayWayText;
    private TextView textview_pay_welfare; // 微信支付福利
    private View order_login_head, order_nologin_head;
    private TextView orderUsernameText;
    private TextView orderPhoneText;
    private TextView orderAddressText;
    private TextView register_btn_authcode;
    private TextView register_btn;// 保存按钮，原来的
    private TextView sureBtn;
    private TextView other_register_btn;// 其他登录方式
    private DeletableEditText register_username;
    private DeletableEditText register_phone;
    private EditText register_captcha;
    private TextView register_address;
    private View backBtn;

    private LinearLayout order_head_layout;

    /**
     * Set only when AddAddressActivity returns an address (request code 200).
     * checkSaveButtonEnable needs it before the register button can be enabled.
     */
    private boolean hasAddress;
    /**
     * True from updateAuthUI until the countdown's onFinish. While it is true, the phone watcher
     * keeps the auth code button disabled.
     */
    private boolean is_time_running;
    /**
     * Countdown for the auth code button. Each successful captcha request makes a new one, and
     * onDestroy cancels the latest.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Read from the arguments. When it is true, onInitView also sets offline, just as it does for
     * a logged-out start.
     */
    private boolean isOneKeyFastLogging = false;// 是否是一键登录
    /**
     * goodsIds through goodsSizes are parallel arrays used only for COLLOCATION orders. Element i
     * becomes goods_id[i], twitter_id[i], amount[i], color[i] and size[i]. For that type the
     * arguments must supply all five, because their lengths are read without a null check.
     */
    private String[] goodsIds; // 购买商品id，拼单购买使用
    private String[] twitterIds;// twitter id，拼单购买使用
    private String[] goodsCounts; // 商品数量，拼单购买使用
    private String[] goodsColors; // 颜色，拼单购买使用
    private String[] goodsSizes;// 尺寸，拼单购买使用
    private String dressId; // 搭配ID,拼单购买时使用
    private String colorPropertyName;
    private String sizePropertyName;


    private boolean fromShoppingCart; // 是否是购物车过来提交订单(购物车结算、平单购买用不同的接口)
    /**
     * Starts from the arguments. When logged in, updateOrderUIGoods rebuilds it from each shop's
     * sid joined with "_". It is sent as sid by cart fetches and cart saves.
     */
    private String sid; // 商品属性SID
    /**
     * Each shop's priceParam joined with "|", rebuilt on every goods update. Cart and collocation
     * saves send it as price.
     */
    private String priceParams;
    /**
     * The register_* fields come from the AddAddressActivity result and are sent with
     * account/fast_register. register_street and register_area are also passed back when that form
     * is reopened.
     */
    private String register_did;
    private String register_cid;
    private String register_pid;
    private String register_street;
    private String register_area;
    private String goodsId;
    /**
     * Starts as "", but getIntentData always overwrites it with whatever the arguments hold for
     * "twitterId".
     */
    private String twitterId = "";
    private String goodsSize;
    private String goodsColor;
    private String goodsCount;
    /**
     * Starts from the arguments. For non-cart orders, updateOrderUIGoods overwrites it with the
     * first goods price of each shop in turn, so the last shop that has goods decides the value.
     * saveOrder sends it as price.
     */
    private String goodsPrice;//快速购买的goodsprice

    private int mOrderType = 0;// 0:普通商品 1:海淘商品 2:搭配

    /**
     * Copied from total_price on every response and sent back unchanged as total_price by all
     * three save methods.
     */
    private String orderTotalPrice;

    /**
     * Set only when the screen opens logged out. It stays set after an in-page registration, so
     * later order/init fetches send fast_login=1.
     */
    private boolean fast_login;// 是否快速登录
    /**
     * Set on a logged-out or one-key start, and sent as offline=1 only for cart orders fetched
     * while logged in. updateOrderUIGoods clears it once a logged-in response yields shop sids.
     */
    private boolean offline; // 是否是离线购买

    /**
     * Created on the first pay attempt that the WXUtil check sends here, then reused.
     * confirmPayOff hands it total_id only when the server says one exists.
     */
    private GetWeChatAppPayTask getWeChatAppPayTask;

    /**
     * Replaced from addrInfo on every response. Null means the user has no address, and the
     * address row then opens the add form instead of the list.
     */
    private AddressInfo addressInfo;

    private TextView textview_order_totalprice;
    private TextView textview_noaddress_prompt;
    private TextView textview_nopayway_prompt;
    private TextView textview_order_couponmsg;
    private TextView textview_order_couponsave;
    private TextView textview_order_coupondetail;

    private LinearLayout layout_order_goods_info;

    /**
     * Address id sent as addr_id when fetching. placeOrder blocks on its emptiness. It is set by
     * the address picker, fast registration, the request-code-100 result and each response, which
     * writes "" when no address came back.
     */
    private String addresss_id;
    /**
     * Session token passed to nearly every request and child screen. It is replaced from a
     * response when isNeedSendR is set, after each save, and from some child screen results.
     */
    private String r;
    /**
     * The first pay way of the list, kept when the server reports a user default channel and none
     * is chosen yet.
     */
    private PayWay payWay;
    /**
     * Chosen platform coupon, sent as its coupon_id, or as "0" when null. Responses reset it from
     * the entry marked is_check, the coupon dialog sets it, and the orderinit broadcast clears it.
     */
    private Order.OrderCoupon plat_coupon;
    /**
     * First express channel in the list. Its channelId is sent as express_company, or "" when
     * there is none.
     */
    private ExpressChannel expressChannel;

    /**
     * While true, the next updateOrderUI copies r from the response and then clears the flag.
     * Anything that needs a fresh token sets it again.
     */
    private boolean isNeedSendR = true;
    /**
     * shop_id of the first shop in the latest goods list. It is passed to OrderPayWayFragment as
     * shop_id once known.
     */
    private String mBankListShopId;

    private View mUserIdBgLayout;
    private TextView mUserIdText;
    private View mPayWayZipBgLayout;// 支付方式
    private View mPayWayUnzipBgLayout;// 支付方式,站位布局(用于控制payway)
    private View paywaycontentLayout;// 支付方式布局(用于控制)
    private LinearLayout mPlatformPayWayLayout;// 平台支付
    private View mAddressNullHighlightView1, mAddressNullHighlightView2;// 地址为空的高亮
    private View mPayWayBankLayout;
    private TextView mPayWayBankText;
    /**
     * The mLast* pair is a snapshot of the channel and name the last successful response was built
     * with. resetCurPayInfo restores it when a fetch fails, so a choice the server never confirmed
     * is dropped.
     */
    private String mLastPayChannel = "";// 最后一次的支付渠道
    private String mLastPayName = "";// 最后一次的支付方式
    private String mPayChannel = "";// 支付渠道
    private String mPayName = "";// 支付方式
    /**
     * Taken from the address cardNumber, or "" when it has none. placeOrder refuses HAITAO orders
     * while it is empty.
     */
    private String mUserID = "";

    private View mReloadView;// 加载异常的layout

    /**
     * When true, one collapsed pay row (mPayWayZipBgLayout) is shown. When false, the inline
     * platform list (mPayWayUnzipBgLayout) is shown instead.
     */
    private boolean isPaywayNeedZip = true;// 是否需要折叠支付选项
    /**
     * Set when an inline platform item is tapped. The next pay channel update redraws the check
     * marks from mPayChannel and clears it.
     */
    private boolean isUnzipPlatPay = false;// 已展开的填充平台支付选项

    /**
     * Rebuilt only when a response has at least one pay entry, otherwise the previous list is
     * kept. Entries equal to one already added are skipped.
     */
    private List<PayWay> payWayList = new ArrayList<PayWay>();
    /**
     * One layout per shop, rebuilt on every goods update. Position i is the index used in the
     * shop_coupon[i] and shop_campaign[i] request keys.
     */
    private List<OrderShopInfoLayout> shopItemList = new ArrayList<OrderShopInfoLayout>();
    /**
     * Per-shop messages saved by saveShopContent just before a fetch. updateOrderUIGoods puts them
     * back into the rebuilt layouts by position.
     */
    private List<String> shopContentList = new ArrayList<String>();
    private List<ExpressChannel> expressChannelList = new ArrayList<ExpressChannel>();
    /**
     * Refilled from plat_coupon_info on every logged-in response. The coupon row's click handler
     * hands this same list object to ChooseCouponDialog.
     */
    private ArrayList<Order.OrderPrivilege> orderAppCouponList = new ArrayList<Order.OrderPrivilege>(); // 可用优惠券列表

    private Gson mGson = new Gson();
    /**
     * Set after starting Tenpay. The next onStop clears it and closes the page, so the page closes
     * once while the user is in the pay app.
     */
    private boolean isQQPayCallFinish = false;

    public OrderConfirmFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1);
    }

    @Override
    protected void reloadData() {
    }

    @Override
    protected void loadData() {
        // The first fetch passes false, so the request carries plat_coupon, which is "0" while
        // nothing is chosen. The SMS listener added here is removed in onDestroy.
        refreshOrderInfo(false);
        SMSReceiver.addAuthCodeListener(this);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before initView and the receivers are registered before any fetch.
        // The login flags below are set after initView, before loadData sends the first request.
        v = inflater.inflate(R.layout.order_confirm_layout, null);
        getIntentData();
        registerRecervers();
        initView();
        // Marks the first visit. A stored value other than 0 is left as it is.
        if (ValnorixPrefences.getOrderFirstTime(mActivty) == 0) {
            ValnorixPrefences.setOrderFirstTime(mActivty, 1);
        }
        // A logged-out start sets both flags. getOrderInfo then sends fast_login and offline once
        // the user logs in here.
        if (!ValnorixPrefences.isLogin(mActivty)) {
            fast_login = true;
            offline = true;
        }
        if (isOneKeyFastLogging) {
            offline = true;
        }
        isNeedSendR = true;
        return v;
    }

    private void getIntentData() {
        // getArguments must be non-null, as every field is read from it with no check. Missing
        // strings come back null, and orderType falls back to 0 (normal).
        Bundle intent = getArguments();
        fromShoppingCart = intent.getBoolean("fromShoppingCart", false);

        isOneKeyFastLogging = intent.getBoolean("isOneKeyFastLogging",
                false);
        sid = intent.getString("sid");
        colorPropertyName = intent.getString("colorProperyName");
        sizePropertyName = intent.getString("sizeProperyName");
        goodsId = intent.getString("goodsId");
        twitterId = intent.getString("twitterId");
        goodsSize = intent.getString("goodsSize");
        goodsColor = intent.getString("goodsColor");
        goodsCount = intent.getString("goodsCount");
        goodsIds = intent.getStringArray("goodsIds");
        twitterIds = intent.getStringArray("twitterIds");
        goodsCounts = intent.getStringArray("goodsCounts");
        goodsColors = intent.getStringArray("goodsColors");
        goodsSizes = intent.getStringArray("goodsSizes");
        dressId = intent.getString("dress_id");
        goodsPrice = intent.getString("goodsPrice");
        mOrderType = intent.getInt("orderType", 0);
        r = intent.getString("r");
    }

    /**
     * The one receiver is registered three times with one action each. The single
     * unregisterReceiver call in onDestroy removes all three registrations.
     */
    private void registerRecervers() {
        mActivty.registerReceiver(receiver, new IntentFilter(
                "com.valnorix.app.action.finish.orderconfirm"));
        mActivty.registerReceiver(receiver, new IntentFilter(
                "com.valnorix.app.action.refresh.orderinit"));
        mActivty.registerReceiver(receiver, new IntentFilter(
                "com.valnorix.app.action.refresh.order"));
    }

    /**
     * Handles the three actions registered above. The finish action closes the page, orderinit
     * drops the platform coupon and refetches, and the refresh action just refetches.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A page already closing (it opened the unpaid orders, which send this) leaves the
            // panel on top alone.
            if (intent.getAction().equals(
                    "com.valnorix.app.action.finish.orderconfirm") && !isRemoving()) {
                finish();
            } else if (intent.getAction().equals(
                    "com.valnorix.app.action.refresh.orderinit")) {
                // Clearing the coupon and passing true makes the request leave out plat_coupon
                // entirely, so the server picks the coupon itself.
                plat_coupon = null;
                refreshOrderInfo(true);
            } else if (intent.getAction().equals(
                    "com.valnorix.app.action.refresh.order")) {
                refreshOrderInfo(false);
            }
        }
    };

    /**
     * Both headers are added to order_head_layout up front. resetOrderHeadUI only toggles their
     * visibility before each fetch, so both sets of views can be looked up at all times.
     */
    private void initView() {
        mReloadView = v.findViewById(R.id.network_error_refresh_layout);
        mReloadView.setOnClickListener(this);
        // The network error view stays hidden until getOrderInfo finds no network. Tapping it
        // retries through onClick.
        reloadViewSwitcher(false);

        order_head_layout = (LinearLayout) v.findViewById(R.id.order_head_layout);
        order_login_head = mActivty.getLayoutInflater().inflate(
                R.layout.order_confirm_login_head, null);
        order_nologin_head = mActivty.getLayoutInflater().inflate(
                R.layout.order_confirm_nologin_head, null);
        order_head_layout.addView(order_login_head);
        order_head_layout.addView(order_nologin_head);
        initViewHeaderOnLogin();
        initViewHeaderLogin();

        layout_order_goods_info = (LinearLayout) v
                .findViewById(R.id.layout_order_goods_info);

        backBtn = v.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        sureBtn = (TextView) v.findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(this);

        textview_order_totalprice = (TextView) v
                .findViewById(R.id.textview_order_totalprice);
        textview_order_couponmsg = (TextView) v
                .findViewById(R.id.textview_order_couponmsg);

        textview_order_couponsave = (TextView) v
                .findViewById(R.id.order_app_coupon_save);
        textview_order_coupondetail = (TextView) v
                .findViewById(R.id.order_app_coupon_detail);
        app_coupon_right_arrow = (ImageView) v
                .findViewById(R.id.app_coupon_right_arrow);
        layout_app_coupon = v.findViewById(R.id.layout_app_coupon);
    }

    /**
     * Wires the logged-out header's fast-register form. The watchers keep the auth code and
     * register buttons in step with the typed text.
     */
    private void initViewHeaderOnLogin() {
        register_btn_authcode = (TextView) v
                .findViewById(R.id.register_btn_authcode);
        register_btn_authcode.setOnClickListener(this);

        register_btn = (TextView) v.findViewById(R.id.btn_register);
        register_btn.setOnClickListener(this);

        other_register_btn = (TextView) v.findViewById(R.id.btn_other_register);
        other_register_btn.setOnClickListener(this);

        register_username = (DeletableEditText) v
                .findViewById(R.id.register_username);
        register_username
                .addTextChangedListener(textWatcherFactory(TEXTWATCHER_TYPE_USERNAME));

        register_phone = (DeletableEditText) v.findViewById(R.id.register_phone);
        register_phone
                .addTextChangedListener(textWatcherFactory(TEXTWATCHER_TYPE_PHONE));

        register_captcha = (EditText) v.findViewById(R.id.register_captcha);
        register_captcha
                .addTextChangedListener(textWatcherFactory(TEXTWATCHER_TYPE_CAPTCHA));

        register_address = (TextView) v.findViewById(R.id.register_address);
        register_address.setOnClickListener(this);
    }

    /**
     * Wires the logged-in header: the address block, the user id row, the collapsed and inline pay
     * way layouts, and the bank row. Several of these are highlighted red by placeOrder.
     */
    private void initViewHeaderLogin() {
        mAddressInfoBgLayout = v.findViewById(R.id.address_layout_bg_layout);
        mAddressInfoBgLayout.setOnClickListener(this);
        mAddressNullHighlightView1 = v.findViewById(R.id.addr_null_highlight_view1);
        mAddressNullHighlightView2 = v.findViewById(R.id.addr_null_highlight_view2);
        addressContentLayout = v.findViewById(R.id.address_content_layout);
        textview_noaddress_prompt = (TextView) v
                .findViewById(R.id.textview_noaddress_prompt);
        textview_nopayway_prompt = (TextView) v
                .findViewById(R.id.textview_nopayway_prompt);
        orderUsernameText = (TextView) v.findViewById(R.id.order_username);
        orderPhoneText = (TextView) v.findViewById(R.id.order_phone);
        orderAddressText = (TextView) v.findViewById(R.id.order_address);
        orderPayWayText = (TextView) v.findViewById(R.id.order_pay_way);
        textview_pay_welfare = (TextView) v.findViewById(R.id.textview_pay_welfare);
        mUserIdBgLayout = v.findViewById(R.id.userid_layout_bg_layout);
        mUserIdText = (TextView) v.findViewById(R.id.order_user_id);
        mUserIdBgLayout.setOnClickListener(this);
        mPayWayZipBgLayout = v.findViewById(R.id.payway_layout_bg_layout);
        mPayWayZipBgLayout.setOnClickListener(this);
        paywaycontentLayout = v.findViewById(R.id.payway_content_layout);
        mPayWayUnzipBgLayout = v.findViewById(R.id.payway_unzip_layout_bg_layout);
        mPlatformPayWayLayout = (LinearLayout) v
                .findViewById(R.id.layout_payway_platform_container);

        mPayWayBankLayout = v.findViewById(R.id.layout_payway_bank_container);
        mPayWayBankLayout.setOnClickListener(this);
        mPayWayBankText = (TextView) v.findViewById(R.id.textview_payway_bank_text);
    }

    /**
     * Builds the watcher for one input field. Types 1 and 3 only re-check the register button,
     * type 2 also drives the auth code button, and any other value returns null.
     */
    private TextWatcher textWatcherFactory(int type) {
        TextWatcher textWatcher = null;
        switch (type) {
            case 1:
                textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        checkSaveButtonEnable();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                break;
            case 2:
                textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // The auth code button is enabled only when the phone field has text and
                        // no countdown is running.
                        if (!TextUtils.isEmpty(s) && !is_time_running) {
                            register_btn_authcode.setEnabled(true);
                        } else {
                            register_btn_authcode.setEnabled(false);
                        }
                        checkSaveButtonEnable();
                        // An edited phone number stops any running countdown. cancel alone does
                        // not call onFinish, so onFinish is called directly to clear
                        // is_time_running and restore the label. It then enables the button again
                        // whenever the phone field is non-empty, which overrides the disable just
                        // above.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer.onFinish();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                break;
            case 3:
                textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        checkSaveButtonEnable();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                break;
            default:
                break;
        }
        return textWatcher;
    }

    /**
     * Runs before every fetch. Logged out, it shows the register form, hides the coupon row and
     * disables the confirm button, so an order can only be placed after logging in.
     */
    private void resetOrderHeadUI() {
        if (ValnorixPrefences.isLogin(mActivty)) {
            order_nologin_head.setVisibility(View.GONE);
            order_login_head.setVisibility(View.VISIBLE);
            layout_app_coupon.setVisibility(View.VISIBLE);
            sureBtn.setEnabled(true);
        } else {
            order_nologin_head.setVisibility(View.VISIBLE);
            order_login_head.setVisibility(View.GONE);
            sureBtn.setEnabled(false);
            layout_app_coupon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
            }
            break;
            case R.id.btn_register: {
                register();
            }
            break;
            case R.id.sure_btn: {
                placeOrder();
            }
            break;
            case R.id.network_error_refresh_layout: {
                refreshOrderInfo(false);
            }
            break;
            case R.id.address_layout_bg_layout:
                // With an address, the list opens on the current one. A pick stores its id, asks
                // for a new r and refetches. With no address, the add form opens and its callback
                // ignores the saved values, so the refetch has to bring the new address back from
                // the server.
                if (addressInfo != null) {
                    AddressListFragment mAddressListFragment = new AddressListFragment(
                            r, addressInfo.addressId, true, new AddressListFragment.OnAddressSelected() {
                        @Override
                        public void onAddressSelected(AddressListFragment fragment, AddressInfo address, String r) {
                            mActivty.hideSecondFragment(fragment, true);
                            addresss_id = address.addressId;
                            isNeedSendR = true;
                            refreshOrderInfo(false);
                        }
                    });
                    mActivty.showSecondFragment(mAddressListFragment);
                } else {
                    mActivty.showSecondFragment(new AddressAddFragment(r, "", new AddressAddFragment.OnAddressSave() {
                        @Override
                        public void onAddressSave(AddressAddFragment fragment, String addrId, String pid, String cid, String did,
                                String detailAddress, String area, String addressTotal, String r, boolean isEdit) {
                            mActivty.hideSecondFragment(fragment, true);
                            refreshOrderInfo(false);
                        }
                    }));
                }
                break;
            case R.id.userid_layout_bg_layout:
                // UserIdActivity gets the current id, the address id ("" when there is none) and
                // r. Its answer comes back under REQUEST_CODE_TYPE_USERID.
                Intent userIDIntent = new Intent(mActivty, UserIdActivity.class);
                userIDIntent.putExtra("user_id", mUserID);
                userIDIntent.putExtra("addr_id", addressInfo != null ? addressInfo.addressId : "");
                userIDIntent.putExtra("r", r);
                startActivityForResult(userIDIntent, REQUEST_CODE_TYPE_USERID);
                break;
            case R.id.payway_layout_bg_layout:// 查看更多(与查看银行有所区别，当前为主要）
                OrderPayWayFragment payWayFragment = new OrderPayWayFragment(new OrderPayWayFragment.onOrderPayWayCallBack() {
                    @Override
                    public void callback(int resultCode, Intent data) {
                        // 400 is the result a pay way pick returns. The row goes back to
                        // collapsed, the new channel is stored, and the label changes only when a
                        // name came back, before the refetch.
                        if (resultCode == 400) {
                            isPaywayNeedZip = true;
                            updatePayInfo(data.getStringExtra("bank_id"), data.getStringExtra("bank_name"));
                            if (!TextUtils.isEmpty(mPayName)) {
                                orderPayWayText.setText(mPayName);
                                textview_nopayway_prompt.setVisibility(View.GONE);
                                paywaycontentLayout.setVisibility(View.VISIBLE);
                            }
                            refreshOrderInfo(false);
                        }
                    }
                });
                Bundle bundle = new Bundle();
                // 1 opens the full pay way list and 2 the bank list. Both return through the same
                // callback.
                bundle.putInt("payway_type_from", 1);
                bundle.putString("pay_channel", mPayChannel);
                // shop_id is only passed once a goods response has filled mBankListShopId.
                if (!TextUtils.isEmpty(mBankListShopId)) {
                    bundle.putString("shop_id", mBankListShopId);
                }
                bundle.putString("r", r);
                payWayFragment.setArguments(bundle);
                ((MainActivity) getActivity()).showSecondFragment(payWayFragment);
                break;
            case R.id.layout_payway_bank_container: {// 查看银行
                // The bank list takes the same path as the full list. Only payway_type_from
                // differs, and the callback does the same work.
                OrderPayWayFragment payFragment = new OrderPayWayFragment(new OrderPayWayFragment.onOrderPayWayCallBack() {
                    @Override
                    public void callback(int resultCode, Intent data) {
                        if (resultCode == 400) {
                            isPaywayNeedZip = true;
                            updatePayInfo(data.getStringExtra("bank_id"), data.getStringExtra("bank_name"));
                            if (!TextUtils.isEmpty(mPayName)) {
                                orderPayWayText.setText(mPayName);
                                textview_nopayway_prompt.setVisibility(View.GONE);
                                paywaycontentLayout.setVisibility(View.VISIBLE);
                            }
                            refreshOrderInfo(false);
                        }
                    }
                });
                Bundle b = new Bundle();
                b.putInt("payway_type_from", OrderPayWayFragment.PAYWAY_FROM_TYPE_CONFIRM_BANK);
                b.putString("pay_channel", mPayChannel);
                if (!TextUtils.isEmpty(mBankListShopId)) {
                    b.putString("shop_id", mBankListShopId);
                }
                b.putString("r", r);
                payFragment.setArguments(b);
                ((MainActivity) getActivity()).showSecondFragment(payFragment);
            }
            break;
            case R.id.register_btn_authcode: {
                // The auth code is requested for whatever is in the phone field now. getAuthCode
                // clears the captcha field first.
                String mobile = register_phone.getText().toString();
                getAuthCode(mobile);
            }
            break;
            case R.id.register_address: {
                Intent addressIntent = new Intent(mActivty,
                        AddAddressActivity.class);
                // The last picked street and area are passed back so the form reopens filled. The
                // answer returns under request code 200.
                if (!TextUtils.isEmpty(register_street)) {
                    addressIntent.putExtra("street", register_street);
                }
                if (!TextUtils.isEmpty(register_area)) {
                    addressIntent.putExtra("area", register_area);
                }
                startActivityForResult(addressIntent, 200);
            }
            break;
            case R.id.btn_other_register: {
                startActivity(new Intent(mActivty, LoginRegisterActivity.class));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows or hides both red bars around the address block together.
     */
    private void addressNullHighlightSwitcher(boolean needShow) {
        if (needShow) {
            mAddressNullHighlightView1.setVisibility(View.VISIBLE);
            mAddressNullHighlightView2.setVisibility(View.VISIBLE);
        } else {
            mAddressNullHighlightView1.setVisibility(View.GONE);
            mAddressNullHighlightView2.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in a fixed order: address and pay channel both missing, address missing,
     * channel missing, then user id missing for HAITAO. Only the first failing case shows its
     * toast and highlight. For example, with an address set and no channel, the third branch logs
     * the payway statistic and turns the visible pay row red.
     */
    private void placeOrder() {
        if (TextUtils.isEmpty(addresss_id) && TextUtils.isEmpty(mPayChannel)) {
            showPageToast(R.string.order_confirm_dialog_nobankandaddress);
            StatisticsRequestV1.postEventStatistic("statistics/order_create_empty_info",
                    new String[]{"r", "type"},
                    new String[]{r, "address_payway"});
            addressNullHighlightSwitcher(true);
            // Only the pay row that is currently visible, collapsed or inline, gets the red
            // highlight.
            if (mPayWayZipBgLayout.getVisibility() == View.VISIBLE) {
                mPayWayZipBgLayout.setBackgroundColor(getResources()
                        .getColor(R.color.red_select));
                textview_nopayway_prompt.setTextColor(getResources()
                        .getColor(R.color.red_select));
            }
            if (mPayWayUnzipBgLayout.getVisibility() == View.VISIBLE) {
                mPayWayUnzipBgLayout.setBackgroundColor(getResources()
                        .getColor(R.color.red_select));
            }
            textview_noaddress_prompt.setTextColor(getResources().getColor(
                    R.color.red_select));
        } else if (TextUtils.isEmpty(addresss_id)) {
            showPageToast(R.string.order_confirm_dialog_noaddressid);
            StatisticsRequestV1.postEventStatistic("statistics/order_create_empty_info",
                    new String[]{"r", "type"},
                    new String[]{r, "address"});
            addressNullHighlightSwitcher(true);
            textview_noaddress_prompt.setTextColor(getResources().getColor(
                    R.color.red_select));
        } else if (TextUtils.isEmpty(mPayChannel)) {
            showPageToast(R.string.order_confirm_dialog_nobankid);
            StatisticsRequestV1.postEventStatistic("statistics/order_create_empty_info",
                    new String[]{"r", "type"},
                    new String[]{r, "payway"});
            StatisticsRequestV1.getNoBankStatistics(r);
            if (mPayWayZipBgLayout.getVisibility() == View.VISIBLE) {
                mPayWayZipBgLayout.setBackgroundColor(getResources()
                        .getColor(R.color.red_select));
                textview_nopayway_prompt.setTextColor(getResources()
                        .getColor(R.color.red_select));
            }
            if (mPayWayUnzipBgLayout.getVisibility() == View.VISIBLE) {
                mPayWayUnzipBgLayout.setBackgroundColor(getResources()
                        .getColor(R.color.red_select));
            }
        } else if (mOrderType == ORDER_GOODS_TYPE_HAITAO && TextUtils.isEmpty(mUserID)) {
            showPageToast(R.string.order_confirm_dialog_nouserid);
            mUserIdBgLayout.setBackgroundColor(getResources().getColor(R.color.red_select));
        } else {
            boolean isPayChannelViable = true;
            // Only the two app-based channels are checked for the app being able to pay. Any other
            // channel counts as usable. When a check fails, nothing is sent.
            if (WXUtil.checkIsWechatPay(mPayChannel)) {
                if (!WXUtil.checkWXPay(mActivty)) {
                    isPayChannelViable = false;
                }
            } else if (QQUtil.checkIsQQPay(mPayChannel)) {
                if (!QQUtil.chackQQPay(mActivty)) {
                    isPayChannelViable = false;
                }
            }

            if (isPayChannelViable) {// 所有控件验证没有问题才提交
                // Collocation orders always use the multi-goods save. Other types choose between
                // the cart and single-goods saves by fromShoppingCart.
                switch (mOrderType) {
                    case ORDER_GOODS_TYPE_COLLOCATION:
                        saveOrderFromColloction();
                        break;
                    default:
                        if (fromShoppingCart) {
                            saveOrderFromCart();
                        } else {
                            saveOrder();
                        }
                        break;
                }
            }
        }
    }

    /**
     * r is always replaced from the response. Code 0 goes on to payment. Any other code shows the
     * server message in a dialog that closes the page, and only when the message is non-empty. In
     * every case the cart is told to refresh and its count is reloaded.
     */
    private void placeOrderSuccess(String content) {
        if (!TextUtils.isEmpty(content)) {
            JSONObject object = JSonUtils.getJSONObject(content);
            JSONObject jsonObjectData = JSonUtils.getJSonObject(object, "data");
            r = JSonUtils.getString(object, "r");
            int status = JSonUtils.getInt(jsonObjectData, "code");
            switch (status) {
                case 0:
                    showPageToast(R.string.order_add_success);

                    confirmPayOff(jsonObjectData);
                    break;
                default:
                    String message = JSonUtils.getString(jsonObjectData, "msg");
                    PromptDialog dialog = new PromptDialog(mActivty,
                            R.style.Theme_at_her,
                            message,
                            "知道了",
                            new PromptDialog.ActionCallbackListenner() {
                                @Override
                                public void actionSure() {
                                    finish();
                                }
                            });
                    if (!TextUtils.isEmpty(message)) {
                        dialog.show();
                    }
                    break;
            }
        }
        mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.shoppingcart"));
        ValnorixApplication.getShoppingCartNum();
    }

    /**
     * Keys missing from the response read as -1, so with no direct, is_unionpay or is_mobqq flags
     * the code falls through to the web branch. The ids are stored in the OrderRecordFlag
     * singleton before any branch runs.
     */
    private void confirmPayOff(JSONObject jsonObjectData) {
        int direct = JSonUtils.getIntDefault(jsonObjectData, "direct", -1);
        String order_id = JSonUtils.getString(jsonObjectData, "order_id");
        String total_id = JSonUtils.getString(jsonObjectData, "total_id");
        String pay_url = JSonUtils.getString(jsonObjectData, "url");
        int isUnionPay = JSonUtils.getIntDefault(jsonObjectData, "is_unionpay", -1);// 是否是银联支付
        int isMobQq = JSonUtils.getIntDefault(jsonObjectData, "is_mobqq", -1);// 是否是QQ支付
        int is_total_id_empty = JSonUtils.getIntDefault(jsonObjectData, "is_total_id_empty", -1);
        OrderRecordFlag.getOrderRecordFlag().orderId = order_id;
        // Any value other than 0, the -1 default included, counts as a single order, and the order
        // id is recorded as the recommend id.
        if (is_total_id_empty == 0) {// 0 代表不为空
            OrderRecordFlag.getOrderRecordFlag().buyOne = false;
            OrderRecordFlag.getOrderRecordFlag().recommendOrderId = total_id;
        } else {
            OrderRecordFlag.getOrderRecordFlag().recommendOrderId = order_id;
            OrderRecordFlag.getOrderRecordFlag().buyOne = true;
        }
        // direct 0 skips payment and goes straight to RecommendBuyActivity with CLEAR_TOP, then
        // closes this page.
        if (direct == 0) {
            Intent recommendIntent = new Intent(mActivty, RecommendBuyActivity.class);
            recommendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            recommendIntent.putExtra("r", r);
            startActivity(recommendIntent);
            finish();
        } else if (WXUtil.checkIsWechatPay(mPayChannel)) {
            // The task is kept and reused, so a second attempt on this page reuses the same r
            // given at creation.
            if (getWeChatAppPayTask == null) {
                getWeChatAppPayTask = new GetWeChatAppPayTask(mActivty, r);
            }
            if (is_total_id_empty == 0) {
                getWeChatAppPayTask.setTotalId(total_id);
            }
            getWeChatAppPayTask.getWebChatAppPayData(order_id,
                    mPayChannel, mPayName);
        } else if (isUnionPay == 1) {
            // UnionPay is started through UPPayAssistEx with the server's url as its payload.
            // Without a url only a toast is shown and the page stays open.
            if (!TextUtils.isEmpty(pay_url)) {
                UPPayAssistEx.startPayByJAR(mActivty, PayActivity.class,
                        null, null, pay_url, "00");
            } else {
                showPageToast("支付失败");
            }
        } else if (isMobQq == 1) {
            if (!TextUtils.isEmpty(pay_url)) {
                Tenpay.startQQPay(mActivty.getApplicationContext(), pay_url);
                // After starting Tenpay, the flag and loading dialog stay until onStop, which
                // dismisses the dialog and closes the page.
                isQQPayCallFinish = true;
                mActivty.showDialog();
            } else {
                CustomToast.makeText(mActivty, "支付失败",
                        2000).show();
                finish();
            }
        } else {
            // The web/fallback branch always closes this screen, even when no pay URL came back;
            // it closes first, as the unpaid orders open in a panel on top.
            finish();
            if (!TextUtils.isEmpty(pay_url)) {
                Intent webIntent = new Intent(mActivty, OrderPayWebActivity.class);
                webIntent.putExtra("fetch_type", 0);
                webIntent.putExtra("pay_url", pay_url);
                webIntent.putExtra("order_id", order_id);
                webIntent.putExtra("r", r);
                startActivity(webIntent);
            } else {
                step2NoPayTab();
            }
        }
    }

    /**
     * The dialog is always shown and closes the page when confirmed. An empty tip adds a server
     * busy toast on top. As on success, the cart is refreshed afterwards.
     */
    private void placeOrderFailed(String tipContent) {
        PromptDialog dialog = new PromptDialog(
                mActivty, R.style.Theme_at_her, tipContent
                , "知道了",
                new PromptDialog.ActionCallbackListenner() {
                    @Override
                    public void actionSure() {
                        finish();
                    }
                });
        dialog.show();
        if (TextUtils.isEmpty(tipContent)) {
            CustomToast
                    .makeText(mActivty, R.string.serverbusy, 2000).show();
        }
        mActivty
                .sendBroadcast(new Intent("com.valnorix.app.action.refresh.shoppingcart"));
        ValnorixApplication.getShoppingCartNum();
    }

    /**
     * With no network, only the reload view is shown and nothing is sent. Otherwise the parameters
     * are built from the current choices and the reply reaches mHandler as UPDATE_INFO_SUCCESS or
     * UPDATE_INFO_FAIL.
     */
    private void getOrderInfo(boolean selectShopCoupon) {
        if (!Request.isNetworkAvailable(mActivty, false)) {
            reloadViewSwitcher(true);
        } else {
            reloadViewSwitcher(false);

            mActivty.showDialog();
            // Typed shop messages are saved before the request, because the response rebuilds
            // every shop layout.
            saveShopContent();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("r", r));
            // version=frm_list is sent only together with an address id.
            if (!TextUtils.isEmpty(addresss_id)) {
                nameValuePairs.add(new BasicNameValuePair("addr_id", addresss_id));
                nameValuePairs.add(new BasicNameValuePair("version", "frm_list"));
            }
            // When true, plat_coupon is left out, so the server chooses it. When false, the
            // current choice or "0" is sent.
            if (!selectShopCoupon) {// 用户选取了优惠券，不用了平台默认的选取
                if (plat_coupon != null) {
                    nameValuePairs.add(new BasicNameValuePair("plat_coupon", plat_coupon.coupon_id));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("plat_coupon", "0"));
                }
            }
            // 更新之前已选择的商家活动及商家优惠券
            for (int i = 0; i < shopItemList.size(); i++) {
                Order.OrderCoupon shopCoupon = shopItemList.get(i).getSelectedCoupon();
                if (shopCoupon != null) {
                    nameValuePairs.add(new BasicNameValuePair("shop_coupon[" + i + "][coupon_id]", shopCoupon.coupon_id));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("shop_coupon[" + i + "][coupon_id]", "0"));
                }
                nameValuePairs.add(new BasicNameValuePair("shop_coupon[" + i + "][shop_id]", shopItemList.get(i).getShopId()));
            }

            for (int i = 0; i < shopItemList.size(); i++) {
                // Campaigns follow the same indexed scheme, with "0" for shops that have no
                // selected promotion.
                Order.OrderPromotion shopPromotion = shopItemList.get(i).getSelectedPromotion();
                if (shopPromotion != null) {
                    nameValuePairs.add(new BasicNameValuePair("shop_campaign[" + i + "][item_id]", shopPromotion.item_id));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("shop_campaign[" + i + "][item_id]", "0"));
                }
                nameValuePairs.add(new BasicNameValuePair("shop_campaign[" + i + "][shop_id]", shopItemList.get(i).getShopId()));
            }
            if (!TextUtils.isEmpty(mPayChannel)) {
                nameValuePairs.add(new BasicNameValuePair("pay_channel", mPayChannel));
            }
            if (!TextUtils.isEmpty(mPayName)) {
                nameValuePairs.add(new BasicNameValuePair("bank_name", mPayName));
            }
            nameValuePairs.add(new BasicNameValuePair("pay_version", "4"));
            nameValuePairs.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));
            String requestUrl;
            String requestMethod;
            // Collocation fetches use POST order/init_multi_buynow with the parallel arrays. Every
            // other type is a GET, to order/init when logged in or order/init_offline otherwise.
            switch (mOrderType) {
                case ORDER_GOODS_TYPE_COLLOCATION:
                    // The five arrays are sent index by index. With two goods, for example, this
                    // adds goods_id[0], goods_id[1], amount[0], amount[1] and so on.
                    if (goodsIds.length > 0) {
                        for (int i = 0; i < goodsIds.length; i++) {
                            nameValuePairs.add(new BasicNameValuePair(
                                    "goods_id[" + i + "]", goodsIds[i]));
                        }
                    }
                    if (twitterIds.length > 0) {
                        for (int i = 0; i < twitterIds.length; i++) {
                            nameValuePairs.add(new BasicNameValuePair(
                                    "twitter_id[" + i + "]", twitterIds[i]));
                        }
                    }
                    if (goodsCounts.length > 0) {
                        for (int i = 0; i < goodsCounts.length; i++) {
                            nameValuePairs.add(new BasicNameValuePair(
                                    "amount[" + i + "]", goodsCounts[i]));
                        }
                    }
                    if (goodsColors.length > 0) {
                        for (int i = 0; i < goodsColors.length; i++) {
                            nameValuePairs.add(new BasicNameValuePair(
                                    "color[" + i + "]", goodsColors[i]));
                        }
                    }
                    if (goodsSizes.length > 0) {
                        for (int i = 0; i < goodsSizes.length; i++) {
                            nameValuePairs.add(new BasicNameValuePair(
                                    "size[" + i + "]", goodsSizes[i]));
                        }
                    }

                    nameValuePairs.add(new BasicNameValuePair("dress_id", dressId));

                    requestUrl = "order/init_multi_buynow";
                    requestMethod = "POST";
                    break;
                default:
                    if (fromShoppingCart) {
                        nameValuePairs.add(new BasicNameValuePair("sid", sid));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("goods_id", goodsId));
                        // Size and color are sent as "property__value". A property "Size" with
                        // value "M" gives "Size__M".
                        nameValuePairs.add(new BasicNameValuePair("size", sizePropertyName + "__" + goodsSize));
                        nameValuePairs.add(new BasicNameValuePair("color", colorPropertyName + "__" + goodsColor));
                        nameValuePairs.add(new BasicNameValuePair("amount", goodsCount));
                    }
                    if (ValnorixPrefences.isLogin(mActivty)) {
                        requestUrl = "order/init";
                        // offline=1 applies only to cart orders, and only on the logged-in
                        // endpoint.
                        if (fromShoppingCart && offline) {
                            nameValuePairs.add(new BasicNameValuePair("offline", "1"));
                        }
                        if (fast_login) {
                            nameValuePairs.add(new BasicNameValuePair("fast_login", "1"));
                        }
                    } else {
                        requestUrl = "order/init_offline";
                    }
                    requestMethod = "GET";
                    break;
            }
            Request.doAsyncRequest(nameValuePairs, requestUrl,
                    requestMethod, new Request.RequestListener() {
                        @Override
                        public void onException(Request.RequestException e) {
                            // The exception message is parsed as JSON and its "error" field
                            // becomes the text of the failure dialog.
                            String errorContent = JSonUtils.getString((JSONObject) JSONValue.parse(e.getMessage()), "error");
                            Message m = new Message();
                            m.obj = errorContent;
                            m.what = UPDATE_INFO_FAIL;
                            mHandler.sendMessage(m);
                        }

                        @Override
                        public void onComplete(String response) {
                            Message m = new Message();
                            m.obj = response;
                            m.what = UPDATE_INFO_SUCCESS;
                            mHandler.sendMessage(m);
                        }
                    });
        }
    }

    /**
     * Reads each shop layout's message into shopContentList in shopItemList order, replacing the
     * previous contents.
     */
    public void saveShopContent() {
        shopContentList.clear();
        for (OrderShopInfoLayout layout : shopItemList) {
            String content = layout.getOrderMsgEditText();
            shopContentList.add(content);
        }
    }

    /**
     * Any loading dialog is dismissed whenever the page stops. After a Tenpay launch, stopping
     * also closes the page once.
     */
    @Override
    public void onStop() {
        super.onStop();
        mActivty.dismissDialog();
        if (isQQPayCallFinish) {
            isQQPayCallFinish = false;
            finish();
        }
    }

    /**
     * Saves a single-goods purchase with POST order/add. Coupons and campaigns use the same
     * indexed scheme as the fetch. Empty pay channel or name fields are left out here.
     */
    private void saveOrder() {
        mActivty.showDialog();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (plat_coupon != null) {
            params.add(new BasicNameValuePair("plat_coupon",
                    plat_coupon.coupon_id));
        } else {
            params.add(new BasicNameValuePair("plat_coupon", "0"));
        }

        for (int i = 0; i < shopItemList.size(); i++) {
            Order.OrderCoupon shopCoupon = shopItemList.get(i).getSelectedCoupon();
            if (shopCoupon != null) {
                params.add(new BasicNameValuePair("shop_coupon[" + i
                        + "][coupon_id]", shopCoupon.coupon_id));
            } else {
                params.add(new BasicNameValuePair("shop_coupon[" + i
                        + "][coupon_id]", "0"));
            }

            params.add(new BasicNameValuePair("shop_coupon[" + i + "][shop_id]",
                    shopItemList.get(i).getShopId()));
        }

        for (int i = 0; i < shopItemList.size(); i++) {
            Order.OrderPromotion shopPromotion = shopItemList.get(i)
                    .getSelectedPromotion();
            if (shopPromotion != null) {
                params.add(new BasicNameValuePair("shop_campaign[" + i
                        + "][item_id]", shopPromotion.item_id));
            } else {
                params.add(new BasicNameValuePair("shop_campaign[" + i
                        + "][item_id]", "0"));
            }

            params.add(new BasicNameValuePair("shop_campaign[" + i + "][shop_id]",
                    shopItemList.get(i).getShopId()));
        }
        params.add(new BasicNameValuePair("total_price", orderTotalPrice));
        params.add(new BasicNameValuePair("goods_id", goodsId));
        params.add(new BasicNameValuePair("twitter_id", twitterId));
        params.add(new BasicNameValuePair("size", sizePropertyName + "__" + goodsSize));
        params.add(new BasicNameValuePair("color", colorPropertyName + "__" + goodsColor));
        params.add(new BasicNameValuePair("amount", goodsCount));
        // addr_id comes from the last response's addressInfo, not from addresss_id, and is "" when
        // the server returned no address.
        params.add(new BasicNameValuePair("addr_id",
                addressInfo != null ? addressInfo.addressId : ""));
        params.add(new BasicNameValuePair("price", goodsPrice));
        if (!TextUtils.isEmpty(mPayChannel)) {
            params.add(new BasicNameValuePair("pay_channel", mPayChannel));
        }
        if (!TextUtils.isEmpty(mPayName)) {
            params.add(new BasicNameValuePair("bank_name", mPayName));
        }
        params.add(new BasicNameValuePair("express_company",
                expressChannel != null ? expressChannel.channelId : ""));
        params.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));
        // A single-goods order sends only the first shop's message as comment.
        if (shopItemList.size() > 0) {
            params.add(new BasicNameValuePair("comment", shopItemList.get(0)
                    .getOrderMsgEditText()));
        }
        params.add(new BasicNameValuePair("pay_version", "4"));
        params.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequest(params, "order/add", "POST", new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException e) {
                String errorContent = JSonUtils.getString((JSONObject) JSONValue.parse(e.getMessage()), "error");
                Message m = new Message();
                m.obj = errorContent;
                m.what = ORDER_FAIL;
                mHandler.sendMessage(m);
            }

            @Override
            public void onComplete(String response) {
                Message m = new Message();
                m.obj = response;
                m.what = ORDER_SUCCESS;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Saves a cart order with POST order/add_cart. sid, priceParams and a comment combining all
     * shop messages describe the goods. Unlike saveOrder, pay_channel and bank_name are always
     * sent, even when empty.
     */
    private void saveOrderFromCart() {
        mActivty.showDialog();
        StringBuffer sb = new StringBuffer("");
        for (OrderShopInfoLayout layout : shopItemList) {
            sb.append(layout.getShopId()).append("_")
                    .append(layout.getOrderMsgEditText()).append("|");
        }
        // The builder ends with "|" after every shop, so dropping the last character leaves
        // "shopId_msg|shopId_msg". With shops 11 and 12 and messages "a" and "" the comment is
        // "11_a|12_". If shopItemList is empty, the comment is empty.
        String comment = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("addr_id",
                addressInfo != null ? addressInfo.addressId : ""));
        params.add(new BasicNameValuePair("price", priceParams));
        params.add(new BasicNameValuePair("pay_channel", mPayChannel));
        params.add(new BasicNameValuePair("bank_name", mPayName));
        params.add(new BasicNameValuePair("express_company",
                expressChannel != null ? expressChannel.channelId : ""));
        params.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));
        params.add(new BasicNameValuePair("sid", sid));
        params.add(new BasicNameValuePair("comment", comment));
        params.add(new BasicNameValuePair("r", r));

        if (plat_coupon != null) {
            params.add(new BasicNameValuePair("plat_coupon",
                    plat_coupon.coupon_id));
        } else {
            params.add(new BasicNameValuePair("plat_coupon", "0"));
        }

        for (int i = 0; i < shopItemList.size(); i++) {
            Order.OrderCoupon shopCoupon = shopItemList.get(i).getSelectedCoupon();
            if (shopCoupon != null) {
                params.add(new BasicNameValuePair("shop_coupon[" + i
                        + "][coupon_id]", shopCoupon.coupon_id));
            } else {
                params.add(new BasicNameValuePair("shop_coupon[" + i
                        + "][coupon_id]", "0"));
            }

            params.add(new BasicNameValuePair("shop_coupon[" + i + "][shop_id]",
                    shopItemList.get(i).getShopId()));
        }

        for (int i = 0; i < shopItemList.size(); i++) {
            Order.OrderPromotion shopPromotion = shopItemList.get(i)
                    .getSelectedPromotion();
            if (shopPromotion != null) {
                params.add(new BasicNameValuePair("shop_campaign[" + i
                        + "][item_id]", shopPromotion.item_id));
            } else {
                params.add(new BasicNameValuePair("shop_campaign[" + i
                        + "][item_id]", "0"));
            }

            params.add(new BasicNameValuePair("shop_campaign[" + i + "][shop_id]",
                    shopItemList.get(i).getShopId()));
        }

        params.add(new BasicNameValuePair("total_price", orderTotalPrice));

        Request.doAsyncRequest(params, "order/add_cart", "POST", new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException e) {
                String errorContent = JSonUtils.getString((JSONObject) JSONValue.parse(e.getMessage()), "error");
                Message m = new Message();
                m.obj = errorContent;
                m.what = ORDER_FAIL;
                mHandler.sendMessage(m);
            }

            @Override
            public void onComplete(String response) {
                Message m = new Message();
                m.obj = response;
                m.what = ORDER_SUCCESS;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Saves a collocation order with POST order/add_multi_buynow. The parallel goods arrays and
     * dressId identify the goods. Comment, price and coupons are built as in the cart save.
     */
    private void saveOrderFromColloction() {
        mActivty.showDialog();
        StringBuffer sb = new StringBuffer("");
        for (OrderShopInfoLayout layout : shopItemList) {
            sb.append(layout.getShopId()).append("_")
                    .append(layout.getOrderMsgEditText()).append("|");
        }
        // Drops the trailing "|" after the last shop, as in the cart save.
        String comment = sb.substring(0, sb.length() - 1);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("addr_id",
                addressInfo != null ? addressInfo.addressId : ""));
        params.add(new BasicNameValuePair("price", priceParams));
        params.add(new BasicNameValuePair("pay_channel", mPayChannel));
        params.add(new BasicNameValuePair("bank_name", mPayName));
        params.add(new BasicNameValuePair("express_company",
                expressChannel != null ? expressChannel.channelId : ""));
        params.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));

        // Each array is sent index by index under its own key, in the same shape as the
        // collocation fetch.
        if (goodsIds.length > 0) {
            for (int i = 0; i < goodsIds.length; i++) {
                params.add(new BasicNameValuePair("goods_id[" + i + "]",
                        goodsIds[i]));
            }
        }
        if (twitterIds.length > 0) {
            for (int i = 0; i < twitterIds.length; i++) {
                params.add(new BasicNameValuePair("twitter_id[" + i + "]",
                        twitterIds[i]));
            }
        }
        if (goodsCounts.length > 0) {
            for (int i = 0; i < goodsCounts.length; i++) {
                params.add(new BasicNameValuePair("amount[" + i + "]",
                        goodsCounts[i]));
            }
        }

        if (goodsColors.length > 0) {
            for (int i = 0; i < goodsColors.length; i++) {
                params.add(new BasicNameValuePair("color[" + i + "]",
                        goodsColors[i]));
            }
        }

        if (goodsSizes.length > 0) {
            for (int i = 0; i < goodsSizes.length; i++) {
                params.add(new BasicNameValuePair("size[" + i + "]",
                        goodsSizes[i]));
            }
        }
        params.add(new BasicNameValuePair("dress_id", dressId));
        params.add(new BasicNameValuePair("comment", comment));
        params.add(new BasicNameValuePair("r", r));

        if (plat_coupon != null) {
            params.add(new BasicNameValuePair("plat_coupon",
                    plat_coupon.coupon_id));
        } else {
            params.add(new BasicNameValuePair("plat_coupon", "0"));
        }

        for (int i = 0; i < shopItemList.size(); i++) {
            Order.OrderCoupon shopCoupon = shopItemList.get(i).getSelectedCoupon();
            if (shopCoupon != null) {
                params.add(new BasicNameValuePair("shop_coupon[" + i
                        + "][coupon_id]", shopCoupon.coupon_id));
            } else {
                params.add(new BasicNameValuePair("shop_coupon[" + i
                        + "][coupon_id]", "0"));
            }
            params.add(new BasicNameValuePair("shop_coupon[" + i + "][shop_id]",
                    shopItemList.get(i).getShopId()));
        }

        for (int i = 0; i < shopItemList.size(); i++) {
            Order.OrderPromotion shopPromotion = shopItemList.get(i)
                    .getSelectedPromotion();
            if (shopPromotion != null) {
                params.add(new BasicNameValuePair("shop_campaign[" + i
                        + "][item_id]", shopPromotion.item_id));
            } else {
                params.add(new BasicNameValuePair("shop_campaign[" + i
                        + "][item_id]", "0"));
            }

            params.add(new BasicNameValuePair("shop_campaign[" + i + "][shop_id]",
                    shopItemList.get(i).getShopId()));
        }

        params.add(new BasicNameValuePair("total_price", orderTotalPrice));

        Request.doAsyncRequest(params, "order/add_multi_buynow", "POST", new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException e) {
                String errorContent = JSonUtils.getString((JSONObject) JSONValue.parse(e.getMessage()), "error");
                Message m = new Message();
                m.obj = errorContent;
                m.what = ORDER_FAIL;
                mHandler.sendMessage(m);
            }

            @Override
            public void onComplete(String response) {
                Message m = new Message();
                m.obj = response;
                m.what = ORDER_SUCCESS;
                mHandler.sendMessage(m);
            }
        });
    }


    /**
     * r is copied from the response only when a new one was requested. is_haitao=1 switches the
     * type before the address, coupon and goods updates read it. Nothing here ever switches the
     * type back.
     */
    public void updateOrderUI(String result) {
        JSONObject jsonObjectRresult = JSonUtils.getJSONObject(result);
        if (isNeedSendR) {
            r = JSonUtils.getString(jsonObjectRresult, "r");
            isNeedSendR = false;
        }
        JSONObject jsonObjectData = JSonUtils.getJSonObject(jsonObjectRresult,
                "data");
        int isHaiTao = JSonUtils.getIntDefault(jsonObjectData, "is_haitao", -1);
        if (isHaiTao == 1) {
            mOrderType = ORDER_GOODS_TYPE_HAITAO;
        }
        updateOrderUIButtom(jsonObjectData);
        updateOrderUIAddress(jsonObjectData);
        updateOrderUIPayChannel(jsonObjectData);
        updateOrderUIExpress(jsonObjectData);
        updateOrderUICoupon(jsonObjectData);
        updateOrderUIGoods(jsonObjectData);
        updateOrderUIWelfare();
    }

    /**
     * The total is kept as the raw server string for later saves and formatted only for display.
     * An empty coupon_msg hides its line.
     */
    private void updateOrderUIButtom(JSONObject data) {
        orderTotalPrice = JSonUtils.getString(data, "total_price");
        textview_order_totalprice.setText(StringUtils.formatMoneyUnit(orderTotalPrice));

        String coupon_msg = JSonUtils.getString(data, "coupon_msg");
        if (!TextUtils.isEmpty(coupon_msg)) {
            textview_order_couponmsg.setVisibility(View.VISIBLE);
            textview_order_couponmsg.setText(coupon_msg);
        } else {
            textview_order_couponmsg.setVisibility(View.GONE);
            textview_order_couponmsg.setText("");
        }
    }

    /**
     * A present address fills the row, clears the red bars and sets addresss_id. A missing one
     * clears the texts, writes "" to addresss_id and logs the empty-address view locally.
     */
    private void updateOrderUIAddress(JSONObject data) {
        JSONObject addressJO = JSonUtils.getJSonObject(data, "addrInfo");
        addressInfo = AddressInfo.builder(addressJO);
        if (addressInfo != null) {
            addressContentLayout.setVisibility(View.VISIBLE);
            textview_noaddress_prompt.setVisibility(View.GONE);
            addressNullHighlightSwitcher(false);
            orderUsernameText.setText(addressInfo.nickName);
            orderPhoneText.setText(addressInfo.phone);
            String addressTitle = getResources().getString(R.string.order_confirm_textview_addr);
            orderAddressText.setText(addressTitle + addressInfo.address);
            addresss_id = addressInfo.addressId;
            // A stored card number becomes mUserID and clears any red background placeOrder put on
            // the user id row. Without one, the placeholder text is shown and mUserID is emptied.
            if (!TextUtils.isEmpty(addressInfo.cardNumber)) {
                mUserIdText.setText(addressInfo.cardNumber);
                mUserID = addressInfo.cardNumber;
                //恢复默认
                mUserIdBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                String userIdNullText = getResources().getString(R.string.order_confirm_no_user_id);
                mUserIdText.setText(userIdNullText);
                mUserID = "";
            }
        } else {
            addressContentLayout.setVisibility(View.GONE);
            textview_noaddress_prompt.setVisibility(View.VISIBLE);
            textview_noaddress_prompt.setText(getResources().getString(R.string.order_confirm_dialog_noaddressid));
            orderUsernameText.setText("");
            orderPhoneText.setText("");
            orderAddressText.setText("");
            addresss_id = "";
            LocalLog.asyRecordLocalData("action_buy_no_address_show", "", "", "", "");
        }
        // When logged in, the user id row is shown only for HAITAO orders.
        if (ValnorixPrefences.isLogin(mActivty)) {
            switch (mOrderType) {
                case ORDER_GOODS_TYPE_HAITAO:
                    mUserIdBgLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    mUserIdBgLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The bank row and its text follow show_bank and show_bank_desc. After that, the pay rows
     * depend on whether a channel is already chosen and on is_user_default_channel.
     */
    private void updateOrderUIPayChannel(JSONObject data) {
        JSONArray payJsonArray = JSonUtils.getJSonArray(data, "pay");
        boolean isUserDefaultChannel = JSonUtils.getBoolean(data, "is_user_default_channel");// 表示用户是否选择了支付渠道
        boolean isShowBank = JSonUtils.getBoolean(data, "show_bank");// 是否显示银行
        String showBankDesc = JSonUtils.getString(data, "show_bank_desc");
        if (isShowBank) {
            mPayWayBankLayout.setVisibility(View.VISIBLE);
        } else {
            mPayWayBankLayout.setVisibility(View.GONE);
        }
        mPayWayBankText.setText(showBankDesc);
        // An empty pay array keeps the previous list.
        if (payJsonArray.size() > 0) {
            payWayList.clear();
            for (int i = 0; i < payJsonArray.size(); i++) {
                PayWay tempPayWay = PayWay.builder((JSONObject) payJsonArray.get(i));
                if (!payWayList.contains(tempPayWay)) {
                    payWayList.add(tempPayWay);
                }
            }
        }
        // No channel yet. A user default channel collapses to one row that preselects the first
        // pay way and records it as accepted. Otherwise the inline list is built, and its system
        // default entry becomes the choice.
        if (TextUtils.isEmpty(mPayChannel)) {// 以下的几个判断时，一开始默认选第一个
            if (isUserDefaultChannel) {
                isPaywayNeedZip = true;// 折叠
                mPayWayUnzipBgLayout.setVisibility(View.GONE);
                mPayWayZipBgLayout.setVisibility(View.VISIBLE);
                if (payWayList.size() > 0) {// 存在支付方式
                    if (TextUtils.isEmpty(mPayChannel)) {// 用户第一次选择支付方式，默认选第一个
                        payWay = payWayList.get(0);
                        if (payWay != null) {
                            updatePayInfo(payWay.payChannel, payWay.payName);
                            updateLastPayInfo();
                            // A first entry with an empty name still stores its channel, but the
                            // row shows the no-payway prompt and the no-bank text.
                            if (payWay != null && TextUtils.isEmpty(payWay.payName)) {
                                textview_nopayway_prompt.setVisibility(View.VISIBLE);
                                paywaycontentLayout.setVisibility(View.GONE);
                                addressNullHighlightSwitcher(false);
                                orderPayWayText.setText(getResources().getString(R.string.order_confirm_text_nochoisebank));
                            } else {
                                textview_nopayway_prompt.setVisibility(View.GONE);
                                paywaycontentLayout.setVisibility(View.VISIBLE);
                                orderPayWayText.setText(payWay != null ? payWay.payName : "");
                                mPayWayZipBgLayout.setBackgroundColor(getResources()
                                        .getColor(R.color.transparent));
                            }
                        }
                    }
                } else {// 不存在支付方式
                    // With no pay ways at all, only the prompt is shown and mPayChannel stays
                    // empty.
                    textview_nopayway_prompt.setVisibility(View.VISIBLE);
                    paywaycontentLayout.setVisibility(View.GONE);
                }
            } else {// 展开平台支付选项
                isPaywayNeedZip = false;
                mPayWayUnzipBgLayout.setBackgroundColor(getResources()
                        .getColor(R.color.transparent));
                mPayWayUnzipBgLayout.setVisibility(View.VISIBLE);
                mPayWayZipBgLayout.setVisibility(View.GONE);
                setPlatformLayout();
            }
        } else {
            // A channel is already chosen and this response was built with it, so it becomes the
            // snapshot that resetCurPayInfo restores.
            updateLastPayInfo();
            if (isUnzipPlatPay) {
                isUnzipPlatPay = false;
                resetPaywaySelector();// 刷新各支付项的选中状态
            }
            if (isPaywayNeedZip) {
                mPayWayUnzipBgLayout.setVisibility(View.GONE);
                mPayWayZipBgLayout.setVisibility(View.VISIBLE);
                mPayWayZipBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                mPayWayUnzipBgLayout.setVisibility(View.VISIBLE);
                mPayWayUnzipBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                mPayWayZipBgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * mPayChannel and mPayName change together here, so the fetch always sends a matching pair.
     */
    private void updatePayInfo(String payChannel, String payName) {
        mPayChannel = payChannel;
        mPayName = payName;
    }

    private void updateLastPayInfo() {
        mLastPayChannel = mPayChannel;
        mLastPayName = mPayName;
    }

    /**
     * Rolls the choice back to the last accepted pair. It is called when a fetch fails.
     */
    private void resetCurPayInfo() {
        mPayChannel = mLastPayChannel;
        mPayName = mLastPayName;
    }

    /**
     * Redraws the inline list, one item per pay way, tagged with its channel for
     * resetPaywaySelector. An entry with isSystemDefault 1 is checked and becomes the current
     * choice. If several are marked, the last one wins.
     */
    public void setPlatformLayout() {
        mPlatformPayWayLayout.removeAllViews();
        if ((payWayList != null) && payWayList.size() > 0) {
            for (int i = 0; i < payWayList.size(); i++) {
                final PayWay payWayModel = payWayList.get(i);
                // A null entry ends the build, so later entries are not drawn.
                if (payWayModel == null) {
                    return;
                }
                View platformItem = mActivty.getLayoutInflater().inflate(
                        R.layout.order_payway_item, null);
                ImageView imageview_payway_select_pre = (ImageView) platformItem
                        .findViewById(R.id.imageview_payway_select_pre);
                TextView textview_payway_name = (TextView) platformItem
                        .findViewById(R.id.textview_payway_name);
                TextView textview_payway_desc = (TextView) platformItem
                        .findViewById(R.id.textview_payway_desc);
                ImageView imageview_payway_icon = (ImageView) platformItem
                        .findViewById(R.id.imageview_payway_icon);
                View payway_icon_mark = platformItem
                        .findViewById(R.id.imageview_payway_icon_mark);
                // A 15dp left inset converted to pixels for the current screen density.
                int marginLeft = (int) (TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 15,
                        getResources().getDisplayMetrics()));
                View dividerTop = platformItem
                        .findViewById(R.id.payway_divider_top);
                ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) dividerTop
                        .getLayoutParams();
                dividerParams.leftMargin = marginLeft;
                dividerTop.setLayoutParams(dividerParams);
                View dividerBottom = platformItem
                        .findViewById(R.id.payway_divider_bottom);
                // Only the last item shows its bottom divider, so the rows share one line between
                // them.
                if (i < payWayList.size() - 1) {
                    dividerBottom.setVisibility(View.GONE);
                } else {
                    dividerBottom.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams dividerParams1 = (ViewGroup.MarginLayoutParams) dividerBottom
                            .getLayoutParams();
                    dividerParams1.leftMargin = marginLeft;
                    dividerBottom.setLayoutParams(dividerParams1);
                }
                textview_payway_name.setText(payWayModel.payName);
                if (payWayModel.isShowColor()) {
                    textview_payway_desc.setTextColor(getResources().getColor(
                            R.color.order_payway_text_highlight));
                    payway_icon_mark.setVisibility(View.VISIBLE);
                } else {
                    textview_payway_desc.setTextColor(getResources().getColor(
                            R.color.order_main_text_gray));
                    payway_icon_mark.setVisibility(View.GONE);
                }
                // Items with no description hide that line instead of showing an empty one.
                if (!TextUtils.isEmpty(payWayModel.payDesc)) {
                    textview_payway_desc.setText(payWayModel.payDesc);
                } else {
                    textview_payway_desc.setVisibility(View.GONE);
                }
                mPlatformPayWayLayout.addView(platformItem);
                if (!TextUtils.isEmpty(payWayModel.payPicBigUrl)) {
                    Picasso.with(mActivty)
                            .load(payWayModel.payPicBigUrl)
                            .transform(
                                    PicassoUtil.getRoundTransformation(true, 2,
                                            mActivty)).into(imageview_payway_icon);
                }
                platformItem.setTag(payWayModel.payChannel);
                // 系统默认的支付方式设为选中
                if (payWayModel.isSystemDefault == 1) {
                    imageview_payway_select_pre
                            .setBackgroundResource(R.drawable.checkbox_icon_selected);
                    updatePayInfo(payWayModel.payChannel, payWayModel.payName);
                }
                platformItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the item that is already selected does nothing. Tapping another
                        // one stores it and refetches, and the flags keep the list expanded with
                        // its check marks redrawn after the reply.
                        if ((payWayModel.payChannel != null) && !payWayModel.payChannel.equals(mPayChannel)) {
                            updatePayInfo(payWayModel.payChannel, payWayModel.payName);
                            refreshOrderInfo(false);
                            isUnzipPlatPay = true;// 已展开
                            isPaywayNeedZip = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks the item whose tag equals mPayChannel as selected and clears every other one.
     */
    public void resetPaywaySelector() {
        for (int i = 0; i < mPlatformPayWayLayout.getChildCount(); i++) {
            View platFormPayParent = mPlatformPayWayLayout.getChildAt(i);
            String tempPayChannel = (String) platFormPayParent.getTag();
            ImageView payWaySelectorImageView = (ImageView) platFormPayParent
                    .findViewById(R.id.imageview_payway_select_pre);
            if (payWaySelectorImageView != null) {
                if (tempPayChannel.equals(mPayChannel)) {
                    payWaySelectorImageView
                            .setBackgroundResource(R.drawable.checkbox_icon_selected);
                } else {
                    payWaySelectorImageView
                            .setBackgroundResource(R.drawable.checkbox_icon_unselected);
                }
            }
        }
    }

    /**
     * The first express channel becomes the one sent with the order.
     */
    private void updateOrderUIExpress(JSONObject data) {
        JSONArray expressJsonArray = JSonUtils.getJSonArray(data,
                "express_channel");
        for (int i = 0; i < expressJsonArray.size(); i++) {
            expressChannelList.add(ExpressChannel
                                    .builder((JSONObject) expressJsonArray.get(i))
            );
        }
        if (expressChannelList.size() > 0) {
            expressChannel = expressChannelList.get(0);
        }
    }

    /**
     * Runs only when logged in. Normal and collocation orders show the coupon row and HAITAO hides
     * it, though an empty coupon list below hides it for every type. When several coupons are
     * marked is_check, the last one wins.
     */
    private void updateOrderUICoupon(JSONObject data) {
        if (ValnorixPrefences.isLogin(mActivty.getApplicationContext())) {
            switch (mOrderType) {
                case ORDER_GOODS_TYPE_NORMAL:// 平台优惠券
                    layout_app_coupon.setVisibility(View.VISIBLE);
                    break;
                case ORDER_GOODS_TYPE_HAITAO:
                    layout_app_coupon.setVisibility(View.GONE);
                    break;
                case ORDER_GOODS_TYPE_COLLOCATION:// 平台优惠券
                    layout_app_coupon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            JSONArray couponArray = JSonUtils.getJSonArray(data, "plat_coupon_info");
            orderAppCouponList.clear();
            for (int i = 0; i < couponArray.size(); i++) {
                Order.OrderCoupon orderCoupon = Order.OrderCoupon
                                .builder((JSONObject) couponArray.get(i));
                if (orderCoupon.is_check) {
                    this.plat_coupon = orderCoupon;
                    textview_order_couponsave.setText(plat_coupon.price_show);
                    textview_order_coupondetail.setText(plat_coupon.choise_title);
                }
                orderAppCouponList.add(orderCoupon);
            }
            if (orderAppCouponList.size() > 0) {
                app_coupon_right_arrow.setVisibility(View.VISIBLE);
                // The click handler reads orderAppCouponList when tapped, so it always shows the
                // latest refill.
                layout_app_coupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChooseCouponDialog chooseCouponDialog = new ChooseCouponDialog(
                                mActivty, R.style.Theme_at_her,
                                orderAppCouponList,
                                new ChooseCouponDialog.ItemClickCallbackListenner() {
                                    @Override
                                    public void itemClick(Order.OrderPrivilege orderPrivilege) {
                                        Order.OrderCoupon orderCoupon = (Order.OrderCoupon) orderPrivilege;
                                        plat_coupon = orderCoupon;
                                        textview_order_couponsave
                                                .setText(plat_coupon.price_show);
                                        textview_order_coupondetail
                                                .setText(plat_coupon.choise_title);
                                        // A pick refetches with false so the chosen coupon is
                                        // sent. It calls getOrderInfo directly and skips
                                        // resetOrderHeadUI.
                                        getOrderInfo(false);
                                    }
                                }, 0
                        );
                        chooseCouponDialog.show();
                        StatisticsRequestV1.postEventStatistic(
                                "statistics/coupon_select",
                                new String[]{"r", "type"},
                                new String[]{r, "valnorix"});
                    }
                });
            } else {
                layout_app_coupon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Rebuilds every shop layout from the goods array. Along the way it collects priceParams, the
     * joined sids, the first shop id for the bank list and, for non-cart orders, goodsPrice.
     */
    private void updateOrderUIGoods(JSONObject data) {
        JSONArray goodsShopArray = JSonUtils.getJSonArray(data, "goods");
        layout_order_goods_info.removeAllViews();
        shopItemList.clear();
        StringBuffer sb = new StringBuffer();
        StringBuffer sidBuffer = new StringBuffer();
        for (int i = 0; i < goodsShopArray.size(); i++) {
            int tempOrderShopType;
            // Shop layouts get type 1 for HAITAO orders and 0 for every other type.
            if (mOrderType == ORDER_GOODS_TYPE_HAITAO) {
                tempOrderShopType = 1;
            } else {
                tempOrderShopType = 0;
            }
            OrderShopInfo orderShopInfo = new OrderShopInfoConfirm();
            orderShopInfo.parseDataByJSONObject((JSONObject) goodsShopArray.get(i), mOrderType);
            orderShopInfo.r = r;
            if (i == 0) {
                mBankListShopId = orderShopInfo.shop_id;
            }
            OrderShopInfoLayout layout_shopinfo = new OrderShopInfoLayout(mActivty);
            layout_shopinfo.setOrderShopInfo(orderShopInfo).setGoodsClickFlag(false).setOrderType(tempOrderShopType).initView();
            layout_order_goods_info.addView(layout_shopinfo);
            ViewGroup.MarginLayoutParams shopInfoParams = (ViewGroup.MarginLayoutParams) layout_shopinfo.getLayoutParams();
            // Each shop block gets a 10dp top margin converted to pixels.
            shopInfoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            layout_shopinfo.setLayoutParams(shopInfoParams);
            shopItemList.add(layout_shopinfo);
            // Messages saved before the fetch return to the shop at the same position. Extra shops
            // start empty.
            if (shopContentList.size() > i) {
                layout_shopinfo.setOrderMsgEditText(shopContentList.get(i));
            }
            sb.append(orderShopInfo.priceParam).append("|");
            if (!TextUtils.isEmpty(orderShopInfo.getSiD())) {
                sidBuffer.append(orderShopInfo.getSiD()).append("_");
            }
            if (!fromShoppingCart) {
                if (orderShopInfo != null && orderShopInfo.orderGoodsList.size() > 0) {
                    goodsPrice = orderShopInfo.orderGoodsList.get(0).price;
                }
            }
        }
        // Drops the trailing "|". For example, priceParams "p1" and "p2" give "p1|p2". With no
        // shops the old value is kept.
        if (sb.length() > 1) {
            priceParams = sb.substring(0, sb.length() - 1);
        }
        // Sids "a" and "b" join as "a_b_", which trims to "a_b". This only replaces sid when
        // logged in, which also clears offline.
        if ((sidBuffer.length() > 1) && ValnorixPrefences.isLogin(mActivty.getApplication())) {
            sid = sidBuffer.substring(0, sidBuffer.length() - 1);
            offline = false;
        }
    }

    /**
     * Runs only when the global promote coupon config has a confirmOrder entry. Without one, the
     * welfare line's visibility is left as it was. A tap opens the coupon url only when it is
     * non-empty.
     */
    private void updateOrderUIWelfare() {
        if (AppConstants.promotecoupon != null && AppConstants.promotecoupon.data != null && AppConstants.promotecoupon.data.confirmOrder != null) {
            final PromoteCoupon.Coupon coupon = AppConstants.promotecoupon.data.confirmOrder.weixinCoupon;
            if (coupon != null && !TextUtils.isEmpty(coupon.title)) {
                textview_pay_welfare.setVisibility(View.VISIBLE);
                textview_pay_welfare.setText(coupon.title);
                textview_pay_welfare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(coupon.url)) {
                            CommonFunc.paraseWebInternelProtocol(coupon.url, mActivty);
                        }
                    }
                });
            } else {
                textview_pay_welfare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves focus to the captcha field and starts a 60 000 ms countdown that ticks every 1 000 ms.
     * The label shows millisUntilFinished / 1000, so a tick at 59 000 ms shows 59.
     */
    private void updateAuthUI() {
        register_captcha.requestFocus();
        register_btn_authcode.setEnabled(false);
        mCountDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String string = String.format(
                        getString(R.string.register_authcode1),
                        millisUntilFinished / 1000);
                register_btn_authcode.setText(string);
            }

            @Override
            public void onFinish() {
                is_time_running = false;
                if (TextUtils.isEmpty(register_phone.getText())) {
                    register_btn_authcode.setEnabled(false);
                } else {
                    register_btn_authcode.setEnabled(true);
                }
                register_btn_authcode
                        .setText(getString(R.string.register_authcode2));
            }
        };
        mCountDownTimer.start();
        is_time_running = true;
    }

    /**
     * Empties the captcha field and asks the server to send a code. A reply with data.code 0
     * starts the countdown. A non-zero code shows the server message.
     */
    private void getAuthCode(String mobile) {
        register_captcha.setText("");
        mActivty.showDialog(getString(R.string.register_authcode));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));

        Request.doAsyncRequestWithHandlder(params,
                "account/fastreg_sm_captcha", "GET",
                new Request.RequestListener() {
                    @Override
                    public void onException(Request.RequestException e) {
                        mActivty.dismissDialog();
                        // Status -1 shows the network error hint. Any other status reads the
                        // message as an auth reply and shows its text when it has a non-zero code,
                        // or server busy otherwise. An empty message shows nothing.
                        if (e.getStatusCode() != -1) {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                RegisterModel.AuthModel authModel = mGson.fromJsonWithNoException(e.getMessage(), RegisterModel.AuthModel.class);
                                if (authModel != null && authModel.data != null && authModel.data.code != 0) {
                                    CustomToast.makeText(mActivty.getApplicationContext(), authModel.data.message, 2000).show();
                                } else {
                                    CustomToast.makeText(mActivty.getApplicationContext(), R.string.serverbusy, 2000).show();
                                }
                            }
                        } else {
                            CustomToast.makeText(mActivty.getApplicationContext(), getResources().getString(R.string.network_error_hint), 2000).show();
                        }
                    }

                    @Override
                    public void onComplete(String response) {
                        mActivty.dismissDialog();
                        if (!TextUtils.isEmpty(response)) {
                            RegisterModel.AuthModel authModel = mGson.fromJsonWithNoException(response, RegisterModel.AuthModel.class);
                            if (authModel != null && authModel.data != null && authModel.data.code == 0) {
                                if (!TextUtils.isEmpty(authModel.data.message)) {
                                    CustomToast.makeText(mActivty.getApplicationContext(), authModel.data.message, 2000).show();
                                }
                                updateAuthUI();
                            } else if (authModel != null && authModel.data != null && authModel.data.code != 0) {
                                CustomToast.makeText(mActivty.getApplicationContext(), authModel.data.message, 2000).show();
                            } else {
                                CustomToast.makeText(mActivty.getApplicationContext(), R.string.register_authcode_error, 2000).show();
                            }
                        }
                    }
                });
    }

    /**
     * The trimmed nickname must be 2 to 15 characters long. "A" is refused with a toast, while
     * "Al" goes on to POST account/fast_register with the phone, the captcha and the picked
     * address parts.
     */
    private void register() {
        String nickName = register_username.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)
                || nickName.length() < 2 || nickName.length() > 15) {
            CustomToast.makeText(mActivty, R.string.my_address_toast_nameprompt,
                    2000).show();
        } else {
            StatisticsRequestV1.postEventStatistic(
                    "statistics/order_confirm_login",
                    new String[]{"r", "type"},
                    new String[]{r, "confirm"});
            mActivty.showDialog(getString(R.string.register_commit));
            String mobile = register_phone.getText().toString();
            String authCode = register_captcha.getText().toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("captcha", authCode));
            params.add(new BasicNameValuePair("nickname", nickName));
            params.add(new BasicNameValuePair("street", register_street));
            params.add(new BasicNameValuePair("pid", register_pid));
            params.add(new BasicNameValuePair("cid", register_cid));
            params.add(new BasicNameValuePair("did", register_did));
            params.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));
            Request.doAsyncRequestWithHandlder(params,
                    "account/fast_register", "POST",
                    new Request.RequestListener() {
                        @Override
                        public void onException(Request.RequestException e) {
                            mActivty.dismissDialog();
                            // Status -1 shows the network error hint. Otherwise the response body
                            // is read as an ErrorMessage, and its message, or server busy, is
                            // shown. An empty body shows nothing.
                            if (e.getStatusCode() != -1) {
                                if (!TextUtils.isEmpty(e.getResponse())) {
                                    ErrorMessage errorModel = mGson.fromJsonWithNoException(e.getResponse(), ErrorMessage.class);
                                    if (errorModel != null && !TextUtils.isEmpty(errorModel.message)) {
                                        CustomToast.makeText(mActivty.getApplicationContext(), errorModel.message, 2000).show();
                                    } else {
                                        CustomToast.makeText(mActivty.getApplicationContext(), getResources().getString(R.string.serverbusy), 2000).show();
                                    }
                                }
                            } else {
                                CustomToast.makeText(mActivty.getApplicationContext(), getResources().getString(R.string.network_error_hint), 2000).show();
                            }
                        }

                        @Override
                        public void onComplete(String response) {
                            mActivty.dismissDialog();
                            if (!TextUtils.isEmpty(response)) {
                                registerSuccess(response);
                            }
                        }
                    });
        }

    }

    /**
     * A reply with a user stores the nickname and user id and takes addr_id as the order address.
     * It then refetches, which now finds the user logged in, and broadcasts the login so other
     * screens can update.
     */
    private void registerSuccess(String response) {
        FastRegisterModel registerModel = mGson.fromJsonWithNoException(response, FastRegisterModel.class);
        if (registerModel != null && registerModel.data != null && registerModel.data.user != null) {
            ValnorixPrefences.setNickName(mActivty.getApplicationContext(), registerModel.data.user.nickname);
            ValnorixPrefences.setUserID(mActivty.getApplicationContext(), registerModel.data.user.user_id);
            addresss_id = registerModel.data.addr_id;

            if (!TextUtils.isEmpty(registerModel.data.message)) {
                CustomToast.makeText(mActivty.getApplicationContext(), registerModel.data.message, 2000).show();
            }
            textview_nopayway_prompt.setVisibility(View.GONE);
            paywaycontentLayout.setVisibility(View.VISIBLE);
            orderPayWayText.setText(mPayName);
            refreshOrderInfo(false);
            mActivty.sendBroadcast(new Intent("com.valnorix.app.action.user_login"));
            mActivty.sendBroadcast(new Intent("com.valnorix.app.action.fastloggingdialogdismiss"));
        } else {
            CustomToast.makeText(mActivty.getApplicationContext(), getResources().getString(R.string.registerfail), 2000).show();
        }
    }

    /**
     * The register button needs a picked address and non-empty name, phone and captcha. Length
     * rules are only checked in register.
     */
    public void checkSaveButtonEnable() {
        String name = register_username.getText().toString();
        String phone = register_phone.getText().toString();
        String captcha = register_captcha.getText().toString();
        if (hasAddress && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(captcha)) {
            register_btn.setEnabled(true);
        } else {
            register_btn.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 calls super itself and returns. Every other path breaks and reaches the super
        // call at the end, so super runs once for every result.
        switch (requestCode) {
            case 10:// 支付结果
                if (data != null) {
                    // Closes first, as the unpaid orders open in a panel on top.
                    finish();
                    Bundle bundle = data.getExtras();
                    String resultStr = bundle.getString("pay_result");
                    String resultMsg = "";
                    mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
                    // "success" opens RecommendBuyActivity. "fail" and "cancel" open the unpaid
                    // orders list. Any other value shows nothing.
                    if (resultStr.equalsIgnoreCase("success")) {
                        resultMsg = "支付成功";

                        Intent recommendIntent = new Intent(mActivty,
                                RecommendBuyActivity.class);
                        recommendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(recommendIntent);
                    } else if (resultStr.equalsIgnoreCase("fail")) {
                        resultMsg = "支付失败";
                        step2NoPayTab();
                    } else if (resultStr.equalsIgnoreCase("cancel")) {
                        resultMsg = "取消支付";
                        step2NoPayTab();
                    }
                    if (!TextUtils.isEmpty(resultMsg)) {
                        showPageToast(resultMsg);
                    }
                }
                break;
            case 100:
                switch (resultCode) {
                    case 200:
                        // 200 means an address was chosen. The new id and r are stored, and
                        // isNeedSendR makes the next response refresh r again.
                        addresss_id = data.getStringExtra("address_id");
                        r = data.getStringExtra("r");
                        isNeedSendR = true;
                        refreshOrderInfo(false);
                        break;
                    case 400:
                        isPaywayNeedZip = true;
                        updatePayInfo(data.getStringExtra("bank_id"),
                                data.getStringExtra("bank_name"));
                        if (!TextUtils.isEmpty(mPayName)) {
                            orderPayWayText.setText(mPayName);
                            textview_nopayway_prompt.setVisibility(View.GONE);
                            paywaycontentLayout.setVisibility(View.VISIBLE);
                        }
                        refreshOrderInfo(false);
                        break;
                    default:
                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            case REQUEST_CODE_TYPE_USERID:// 用户自定义id
                if (resultCode == android.app.Activity.RESULT_OK) {
                    if (data != null) {
                        r = data.getStringExtra("r");
                    }
                    refreshOrderInfo(false);
                }
                break;

            case 200:// 增加地址的回传
                // 200 carries the address parts for fast registration. Marking hasAddress lets the
                // register button turn on when the text fields are filled.
                if (resultCode == 200) {
                    register_pid = data.getStringExtra("pid");
                    register_cid = data.getStringExtra("cid");
                    register_did = data.getStringExtra("did");
                    register_street = data.getStringExtra("street");
                    register_area = data.getStringExtra("area");
                    String address_string = data.getStringExtra("address_string");
                    register_address.setText(address_string);
                    hasAddress = true;
                    checkSaveButtonEnable();
                }
                break;
            case 300:// 一键登录的回传
                // A successful one-key login refetches and clears the stored pay choice.
                if (resultCode == 200) {
                    refreshOrderInfo(false);
                    updatePayInfo("", "");
                    mActivty.sendBroadcast(new Intent("com.valnorix.app.action.fastloggingdialogdismiss"));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this fragment, so
     * updates run there. dispatchMessage is overridden directly and dismisses the loading dialog
     * for every message before routing it.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            mActivty.dismissDialog();
            switch (msg.what) {
                case ORDER_SUCCESS:
                    String content = (String) msg.obj;
                    placeOrderSuccess(content);
                    break;
                case ORDER_FAIL:
                    String tipContent = (String) msg.obj;
                    placeOrderFailed(tipContent);
                    break;
                case UPDATE_INFO_SUCCESS:
                    String orderInfo = (String) msg.obj;
                    // An empty body leaves the screen as it was.
                    if (!TextUtils.isEmpty(orderInfo)) {
                        updateOrderUI(orderInfo);
                    }
                    break;
                case UPDATE_INFO_FAIL:
                    showPageToast(R.string.order_get_order_info_fail);
                    // The pay choice is rolled back before the dialog appears. Confirming the
                    // dialog closes the page.
                    resetCurPayInfo();
                    String errorContent = (String) msg.obj;
                    PromptDialog errorDialog = new PromptDialog(
                            mActivty, R.style.Theme_at_her, errorContent
                            , "知道了", new PromptDialog.ActionCallbackListenner() {
                        @Override
                        public void actionSure() {
                            finish();
                        }
                    }
                    );
                    errorDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the order list as a second fragment, with order_list_type 1 and its fixed title.
     */
    private void step2NoPayTab() {
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_list_type", 1);
        bundle.putString("title", "待付款");
        orderListFragment.setArguments(bundle);
        mActivty.showSecondFragment(orderListFragment);
    }

    /**
     * Undoes loadData and registerRecervers and stops the countdown so its callbacks no longer
     * touch the views.
     */
    @Override
    public void onDestroy() {
        mActivty.unregisterReceiver(receiver);
        SMSReceiver.removeAuthCodeListener(this);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Both overloads show a 4 000 ms toast and skip empty text.
     */
    private void showPageToast(int stringId) {
        if (!TextUtils.isEmpty(getResources().getString(stringId))) {
            CustomToast.makeText(mActivty, getResources().getString(stringId), 4000).show();
        }
    }

    private void showPageToast(String toastText) {
        if (!TextUtils.isEmpty(toastText)) {
            CustomToast.makeText(mActivty, toastText, 4000).show();
        }
    }

    /**
     * Fills the captcha only while its field is on screen, which means the logged-out header is
     * visible. The cursor is then moved to the end of the text.
     */
    @Override
    public void onReceiveAuthCode(String authCode) {
        if ((register_captcha != null) && register_captcha.isShown()) {
            register_captcha.setText(authCode);
            CharSequence text = register_captcha.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    /**
     * Every refresh sets the header for the current login state before fetching.
     */
    private void refreshOrderInfo(boolean isSelectShopCoupon) {
        resetOrderHeadUI();
        getOrderInfo(isSelectShopCoupon);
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

    /**
     * The title bar's back button hides this fragment through the activity. The back_btn view in
     * the layout calls finish instead.
     */
    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
        titleBarView.init(new TitleBarMode(1, 2, true)).setTitleWithStyle("订单确认", R.style.OtherTitleBarStyle)
                .setLeftBtnByIndex(0, "返回", R.drawable.ico_return_gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivty.hideSecondFragment(OrderConfirmFragment.this, true);
                    }
                });
        return titleBarView;
    }
}
