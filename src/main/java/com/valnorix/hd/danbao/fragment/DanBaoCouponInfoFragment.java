/*
 * Shows a shop's coupons passed in through the fragment arguments and lets a logged-in user claim
 * a single coupon from its row, or every claimable coupon at once from the bottom button. A row
 * tap goes to the adapter's getShopCoupon, whose network callback posts a message to mHandler. The
 * handler then marks that row as claimed through updatePosition and updateState, refreshes the
 * bottom button and shows a result dialog. The bottom button calls getCouponByOneKey, and
 * parseCouponApplyStateData rewrites the status of each listed coupon from the batch response.
 * mCouponList, updatePosition and hasCouponReceivable are shared by both paths, and mCouponList
 * must be filled in onCreate before initView reads it.
 */
package com.valnorix.hd.danbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.doota.coupon.model.Coupon;
import com.valnorix.hd.doota.coupon.model.CouponApply;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.DateUtils;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;

/**
 * 担保交易中，点击进入商家优惠券
 *
 */
public class DanBaoCouponInfoFragment extends BaseSecondFragment implements View.OnClickListener{
    public static final int COUPONLISTDIALOG_ACTIVITY_RESULT_LOGIN_SUCCESS = 103;
    //优惠券状态
    private final int COUPON_STATE_TYPE_RECEIVABLE = 0;//可领取
    private final int COUPON_STATE_TYPE_CLEAR = 1;//已结束
    private final int COUPON_STATE_TYPE_ENOUGH = 2;//已领取
    /**
     * Counted as claimable just like status 0, both in divideBottomBtnByCoupons and in the batch
     * request, and the adapter draws it with the same enabled pink button.
     */
    private final int COUPON_STATE_TYPE_NOLOGIN = 3;//可领取(用户未登录)
    /** 领取优惠券失败 */
    private static final int COUPON_APPLY_FALSE = 3;
    /** 领取优惠券成功 */
    private static final int COUPON_APPLY_SUCCESS = 2;
    /**
     * Message codes for mHandler's what field, a separate value space from the status constants
     * above, even though 3 appears in both.
     */
    private static final int COUPON_APPLY_ERROR = 4;


    /**
     * Coupon rows whose can_apply_status is changed in place by both claim paths; the adapter, the
     * bottom button logic and the batch request all read this list directly.
     */
    private List<Coupon> mCouponList;
    /**
     * Sent as the "r" parameter on both claim requests and replaced by the "r" value of every
     * batch response that is parsed.
     */
    private String r;
    private String shopId;
    private String shareMain;
    private DanBaoCouponInfoAdapter mAdapter;
    private ListView mCouponListView;
    /** 快速领取 */
    private TextView mQuickGetBtn;
    private View mRemarkLayout;
    private TextView mRemarkTextView;
    private String remark;
    private View mFooterView;
    private String frm;
    /**记录更新领取状态的优惠券*/
    public int updatePosition = -1;
    /**记录推广优惠券的状态， true：有可以领取的优惠券 */
    private boolean hasCouponReceivable = false;

    /**
     * Public no-argument constructor so the framework can recreate the fragment; all data arrives
     * through getArguments instead.
     */
    public DanBaoCouponInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentSizeWithRatio(0.4f, 0.8f);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCouponList = bundle.getParcelableArrayList("coupon_list");
            r = bundle.getString("r");
            //当前店铺的ID
            shopId = bundle.getString("shop_id");
            //当前店铺的名称
            shareMain = bundle.getString("share_main");
            remark = bundle.getString("remark");
        }
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mActivty, R.layout.danbao_coupon_info_layout, null);
        initView(view);
        return view;
    }

    /**
     * divideBottomBtnByCoupons runs only after mQuickGetBtn is found, because it writes that
     * button's text from the current list.
     */
    private void initView(View view) {
        mCouponListView = (ListView) view.findViewById(R.id.danbao_coupon_list);
        //底部的快速领取按钮
        mQuickGetBtn = (TextView) view.findViewById(R.id.btn_quick_get);
        mQuickGetBtn.setOnClickListener(this);

        //根据优惠券列表，重置底部按钮的状态
        divideBottomBtnByCoupons();

        //底部的备注信息
        mFooterView = View.inflate(mActivty, R.layout.coupon_list_dialog_footer, null);
        mRemarkLayout = mFooterView.findViewById(R.id.coupon_dialog_remark_layout);
        mRemarkTextView = (TextView) mFooterView.findViewById(R.id.coupon_dialog_remark);
        // The footer is inflated in all cases but attached only for a non-blank remark. It is
        // added before setAdapter, which keeps it working on platform versions that reject footers
        // added after an adapter is set.
        if(StringUtils.isNotBlank(remark)) {
            mCouponListView.addFooterView(mFooterView);
            mRemarkTextView.setText(remark);
        }

        mAdapter = new DanBaoCouponInfoAdapter();
        mCouponListView.setAdapter(mAdapter);
    }

    /**
     * Nothing to fetch here, because the coupon list comes complete from the arguments.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void reloadData() {}

    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
        titleBarView.init(new TitleBarMode(0,
                0, true)).setTitle("店铺优惠券");
        return titleBarView;
    }

    /**
     * 优惠券列表的Adapter
     *
     */
    class DanBaoCouponInfoAdapter extends BaseAdapter {
        /**
         * The count follows mCouponList alone; the remark footer is handled by the ListView and is
         * not one of these rows.
         */
        @Override
        public int getCount() {
            return mCouponList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCouponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The inflate branch runs only for a fresh row. Every status branch below resets the
         * enabled flag, background, colour and text, so a recycled row never keeps its previous
         * coupon's look.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = View.inflate(mActivty, R.layout.danbao_coupon_list_item, null);
                holder.couponNum = (TextView) convertView.findViewById(R.id.coupon_num);
                holder.couponDescription = (TextView) convertView.findViewById(R.id.coupon_description);
                holder.couponState = (TextView) convertView.findViewById(R.id.coupon_state);
                convertView.setTag(holder);
            }
            final Coupon coupon = mCouponList.get(position);

            ViewHolder holder = (ViewHolder) convertView.getTag();
            //优惠券的面值
            holder.couponNum.setText("￥" + coupon.credit);

            //优惠券的描述
            if (TextUtils.isEmpty(coupon.threshold) || "0".equals(coupon.threshold)) {
                // An empty threshold or the string "0" both mean no minimum spend. Any other
                // string, for example "100", is inserted as-is into the minimum-spend text.
                holder.couponDescription.setText("（无门槛使用）");
            } else {
                holder.couponDescription.setText("（店内通用，消费满"+ coupon.threshold +"可使用）");
            }

            //根据优惠券的状态显示的样式
            if (coupon.can_apply_status == COUPON_STATE_TYPE_RECEIVABLE) {
                //0-表示可领取
                holder.couponState.setEnabled(true);
                holder.couponState.setBackgroundResource(R.drawable.coupondialog_btn_bg_normal);
                holder.couponState.setTextColor(mActivty.getResources().getColor(R.color.pink));
                holder.couponState.setText(R.string.danbao_get);
            }
            else if (coupon.can_apply_status == COUPON_STATE_TYPE_ENOUGH) {
                //2-表示已领取
                holder.couponState.setEnabled(false);
                // Colour 0 is fully transparent, which clears the drawable background the
                // claimable style sets.
                holder.couponState.setBackgroundColor(0);
                holder.couponState.setTextColor(mActivty.getResources().getColor(R.color.dialog_buy_text_grey));
                holder.couponState.setText(R.string.danbao_getted);
            }
            else if (coupon.can_apply_status == COUPON_STATE_TYPE_CLEAR) {
                //1-表示已结束
                holder.couponState.setEnabled(false);
                holder.couponState.setBackgroundColor(0);
                holder.couponState.setTextColor(mActivty.getResources().getColor(R.color.dialog_buy_text_grey));
                holder.couponState.setText(R.string.danbao_over);
            }else{
                //其它状态（如3-用户未登陆）
                holder.couponState.setEnabled(true);
                // Reached for 3 and for any other value, including the -1 that
                // parseCouponApplyStateData stores when a status is absent, so such rows also look
                // claimable and stay enabled.
                holder.couponState.setBackgroundResource(R.drawable.coupondialog_btn_bg_normal);
                holder.couponState.setText(R.string.danbao_get);
                holder.couponState.setTextColor(mActivty.getResources().getColor(R.color.pink));
            }

            // A new listener is set on every bind so it captures this row's coupon and position.
            // Rows disabled above for status 1 or 2 do not deliver clicks.
            holder.couponState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShopCoupon(coupon.coupon_apply_code, position);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView couponNum;
            TextView couponDescription;
            TextView couponState;
        }

        /**
         * 领取店铺的优惠券
         * @param coupon_apply_code
         * @param position
         */
        private void getShopCoupon(String coupon_apply_code, int position) {
            // updateState later edits the coupon at this index; the success message also carries
            // the position in arg1 and sets it again there.
            updatePosition = position;

            boolean isLogin = ValnorixPrefences.isLogin(mActivty);
            if (isLogin) {
                showLoadingView();
                // A final copy so the anonymous listener can capture the position.
                final int finalPosition = position;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("r", r));
                params.add(new BasicNameValuePair("coupon_apply_code", coupon_apply_code));
                // Results are handed to mHandler instead of touching views here; the handler was
                // created with the fragment and processes messages on that thread's looper.
                Request.doAsyncRequest(params, "coupon/thoroughly_apply", "GET", new Request.RequestListener() {
                    @Override
                    public void onException(Request.RequestException e) {
                        mHandler.sendEmptyMessage(COUPON_APPLY_ERROR);
                    }

                    @Override
                    public void onComplete(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            CouponApply couponApplyBean = mGson.fromJsonWithNoException(response, CouponApply.class);
                            Message msg = new Message();
                            // Success needs a parsed body, a data object and data.code equal to 0.
                            // A null bean, a missing data object or any non-zero code is treated
                            // as a failed claim.
                            if (couponApplyBean != null && couponApplyBean.data != null
                                    && couponApplyBean.data.code == 0) {
                                msg.what = COUPON_APPLY_SUCCESS;
                                //领取成功
                                statisticsApplyCouponInfo(true);
                            } else {
                                msg.what = COUPON_APPLY_FALSE;
                                //领取失败
                                statisticsApplyCouponInfo(false);
                            }
                            msg.arg1 = finalPosition;
                            // obj stays null when data is missing. The failure case in mHandler
                            // checks for that, while success can only occur with data present.
                            if (couponApplyBean != null && couponApplyBean.data != null) {
                                msg.obj = couponApplyBean.data;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            } else {
                //去登录
                startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
            }
        }

    }

    /**
     * 更新优惠条的状态
     * @param can_apply_status  0 - 表示可领取, 1 - 表示已结束, 2 - 表示已领取
     */
    public void updateState(int can_apply_status) {
        // The status is written only when updatePosition is inside the list, so the initial -1
        // changes nothing; every row is redrawn either way.
        if (mCouponList != null && updatePosition >= 0
                && updatePosition < mCouponList.size()) {
            Coupon coupon = mCouponList.get(updatePosition);
            coupon.can_apply_status = can_apply_status;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Handles single-claim outcomes and hides the loading view after the switch, whatever the
     * message code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUPON_APPLY_SUCCESS:
                    //最新的领取按钮的位置
                    updatePosition = msg.arg1;
                    CouponApply.Data data = (CouponApply.Data) msg.obj;
                    String result = data.message.toString();
                    // 通知已领取到新的优惠券
                    mActivty.sendBroadcast(new Intent("com.valnorix.app.action.add_coupon"));
                    // 改变领取按钮的状态和文案
                    updateState(COUPON_STATE_TYPE_ENOUGH);
                    // 改变底部按钮的内容
                    divideBottomBtnByCoupons();

                    //弹框展示领取优惠券的结果
                    Date startDate = DateUtils.parse(data.applyData.coupon_valid_time_range.start_time);
                    Date expireDate = DateUtils.parse(data.applyData.coupon_valid_time_range.expire_time);
                    String startDateStr = DateUtils.format(startDate, "MM.dd");
                    String expireDateStr = DateUtils.format(expireDate, "MM.dd");
                    // Start and expiry are both formatted as month.day and joined by a dash. The
                    // same range text is passed as the highlight so it stands out in pink inside
                    // the message.
                    String dateMsg = startDateStr + "-" + expireDateStr;
                    String resultMsg = "有效期：" + dateMsg + "\n" + mActivty.getString(R.string.text_coupon_chakan);
                    showGetCounponResultDialog(result, resultMsg, dateMsg);

                    break;
                case COUPON_APPLY_FALSE:
                    // A failure may arrive without a data object; then no dialog appears and only
                    // the loading view is hidden.
                    CouponApply.Data dataFalse = (CouponApply.Data) msg.obj;
                    if (dataFalse != null) {
                        String result2 = dataFalse.message.toString();
                        showGetCounponResultDialog(result2, mActivty.getString(R.string.text_coupon_chakan));
                    }
                    break;
                case COUPON_APPLY_ERROR:
                    CustomToast.makeText(mActivty, R.string.network_error, 2000).show();
                    break;
            }
            hideLoadingView();
        }
    };

    /**
     * 弹框展示单条优惠券的领取状态
     * @param success
     * @param msg
     */
    private void showGetCounponResultDialog(String success, String msg) {
        MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(mActivty, 1);
        // An empty message is passed to the builder as null rather than as an empty string.
        builder.setTitleAndStyle(success, R.style.MessageBoxTitleStyle)
                .setMessageAndStyle(TextUtils.isEmpty(msg) ? null : msg, R.style.MessageBoxMessageStyle)
                .setCancelButton(R.string.have_known, R.style.CancelButtonStyle, 0, null);
        MessageBoxDialog dialog = builder.create();
        // The dialog is built in all cases but shown only while the host activity exists and is
        // not finishing, which avoids attaching a window to an activity that is going away.
        if (mActivty != null && !mActivty.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 弹框展示单条优惠券的领取状态
     * @param success
     * @param msg
     * @param highLightText  要高亮显示的文案
     */
    private void showGetCounponResultDialog(String success, String msg, String highLightText) {
        MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(mActivty, 1);
        builder.setTitleAndStyle(success, R.style.MessageBoxTitleStyle)
                .setMessageAndStyle(TextUtils.isEmpty(msg) ? null : msg, R.style.MessageBoxMessageStyle)
                .withHighLightText(highLightText, R.color.pink)
                .setCancelButton(R.string.have_known, R.style.CancelButtonStyle, 0, null);
        MessageBoxDialog dialog = builder.create();
        if (mActivty != null && !mActivty.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 更改底部按钮的显示文案
     */
    private void divideBottomBtnByCoupons() {
        // The flag is reset before the scan so it reflects only the current list, and the scan
        // stops at the first status 0 or 3. An empty list leaves it false, so the button shows the
        // acknowledge text; onClick reads the same flag to choose between batch claiming and
        // closing.
        hasCouponReceivable = false;
        for (Coupon coupon : mCouponList) {
            if (coupon.can_apply_status == COUPON_STATE_TYPE_RECEIVABLE
                    || coupon.can_apply_status == COUPON_STATE_TYPE_NOLOGIN) {
                hasCouponReceivable = true;
                break;
            }
        }
        if (hasCouponReceivable) {//有可领取的优惠券
            mQuickGetBtn.setText(mActivty.getResources().getString(R.string.danbao_coupon_list_btn_onekeyget));
        }else {
            //所有的优惠券都不能领取
            mQuickGetBtn.setText(mActivty.getResources().getString(R.string.danbao_coupon_list_btn_know));
        }
    }

    /**
     * 统计
     * @param success
     */
    private void statisticsApplyCouponInfo(boolean success) {
        if (!TextUtils.isEmpty(shopId)) {
            if (!TextUtils.isEmpty(frm)) {

            }
        }
    }

    /**
     * 底部按钮的事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quick_get:
                // With nothing claimable, the button only closes this fragment through the host
                // activity's hideSecondFragment.
                if (hasCouponReceivable) {
                    getCouponByOneKey();
                } else {
                    //所有的优惠券都不能领取，点击隐藏
                    mActivty.hideSecondFragment(this, true);
                }
                break;

            default:
                break;
        }
    }

    private void getCouponByOneKey() {
        //判断是否登录
        boolean isLogin = ValnorixPrefences.isLogin(mActivty);
        if (isLogin) {
            showLoadingView();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //接口提供的参数：r
            params.add(new BasicNameValuePair("r", r));
            // Indexes count from 0 over claimable coupons only, in list order. With statuses [2,
            // 0, 3], the request carries coupon_apply_codes[0] for the second coupon and
            // coupon_apply_codes[1] for the third.
            int couponIndex = 0;
            //添加参数：coupon_apply_codes[index]
            for (Coupon coupon : mCouponList) {
                if (coupon.can_apply_status == COUPON_STATE_TYPE_RECEIVABLE
                        || coupon.can_apply_status == COUPON_STATE_TYPE_NOLOGIN) {
                    params.add(new BasicNameValuePair("coupon_apply_codes["+ couponIndex +"]",
                            coupon.coupon_apply_code));
                    couponIndex++;
                }
            }
            //接口：coupon/batch_thoroughly_apply
            Request.doAsyncRequestWithHandlder(params, "coupon/batch_thoroughly_apply", "POST", new Request.RequestListener() {
                @Override
                public void onException(Request.RequestException exception) {
                    hideLoadingView();
                    // Any exception gives one generic failure dialog; no coupon status is changed.
                    showGetCounponResultDialog("领取失败","优惠券领取失败");
                }

                @Override
                public void onComplete(String data) {
                    hideLoadingView();
                    parseCouponApplyStateData(data);
                }

            });

        } else {//去登录
            startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
        }
    }

    /**
     * Expects a body with a top-level "r" and a "data" object keyed by each coupon_apply_code.
     * Nothing happens at all for an empty body, so no statuses change and no dialog appears.
     */
    private void parseCouponApplyStateData(String data) {
        if (!TextUtils.isEmpty(data)) {//数据不为空
            JSONObject dataJsonObject = JSonUtils.getJSONObject(data);
            JSONObject jsonObject = JSonUtils.getJSonObject(dataJsonObject, "data");

            r = JSonUtils.getString(dataJsonObject, "r");
            /*
            * 遍历更新每张优惠券的领取状态，并统计领取成功的数目
            */
            int mCanApplyCount = 0;
            for (int i = 0; i < mCouponList.size(); i++) {
                Coupon coupon = mCouponList.get(i);
                JSONObject couponObject = JSonUtils.getJSonObject(jsonObject, coupon.coupon_apply_code);
                // Coupons with no entry under their code keep their current status. Found ones get
                // the returned can_apply_status, or -1 when it is missing.
                if (couponObject != null) {
                    int codeGetStatus = JSonUtils.getIntDefault(couponObject, "code", -1);
                    JSONObject couponDataObject = JSonUtils.getJSonObject(couponObject, "data");
                    int can_apply_status = JSonUtils.getIntDefault(couponDataObject, "can_apply_status", -1);
                    coupon.can_apply_status = can_apply_status;
                    // Only entries with code 0 add their apply_times, which defaults to 0. For
                    // three coupons with codes 0, 0 and 5 and apply_times 1, 2 and 1, the total is
                    // 1 + 2 = 3.
                    if (codeGetStatus == 0) {
                        int apply_times = JSonUtils.getIntDefault(couponDataObject, "apply_times", 0);
                        mCanApplyCount += apply_times;
                    }
                }
            }

            // Rows redraw first, then the add-coupon broadcast is sent and the result dialog is
            // shown. The broadcast goes out whatever the total, even 0.
            if (mAdapter != null) {
                mAdapter.notifyDataSetInvalidated();
            }
            //发送广播
            mActivty.sendBroadcast(new Intent("com.valnorix.app.action.add_coupon"));
            //弹出领取结果的Dialog
            String itemTitle = mCanApplyCount + mActivty.getString(R.string.text_coupon_onekeyget_hint_title);
            // The dialog title is the total count followed by the fixed hint text, so a total of 3
            // puts "3" in front of that string.
            String itemMessage = mActivty.getString(R.string.text_coupon_onekeyget_check);
            showGetCounponResultDialog(itemTitle, itemMessage);
            //根据优惠券当前的状态重置底部按钮的显示
            divideBottomBtnByCoupons();
        }
    }

}
