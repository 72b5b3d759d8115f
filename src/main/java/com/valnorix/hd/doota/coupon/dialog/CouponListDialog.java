/*
 * Shows a bottom-anchored list of coupons and lets the user claim them one at a time or all at
 * once through network requests. The caller fills the data with setCouponList, and optionally
 * setCouponRemark, before the dialog is first shown, because onCreate builds the views and reads
 * those fields only once. Each coupon's can_apply_status decides both its row button and whether
 * the bottom button claims everything or just closes the dialog. A single claim posts its outcome
 * to mHandler, which marks the row at updatePosition as claimed. A batch claim reads per-coupon
 * results straight from the response, and a shared spinner dialog covers both kinds of request.
 */
package com.valnorix.hd.doota.coupon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.doota.coupon.model.Coupon;
import com.valnorix.hd.doota.coupon.model.CouponApply;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.DateUtils;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.app.alert.CustomPageLoading;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;

/**
 * 优惠券领取对话框
 * 接口： get  coupon/thoroughly_apply
 * 参数：r、coupon_apply_code
 */
public class CouponListDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes for mHandler: SUCCESS, FALSE and ERROR are the three outcomes of a single
     * claim from getShopCoupon.
     */
    private final static int COUPON_APPLY_ERROR = 4;
    public static final int COUPONLISTDIALOG_ACTIVITY_RESULT_LOGIN_SUCCESS = 0x67;
    private final int COUPON_APPLY_FALSE = 3;
    private final int COUPON_APPLY_SUCCESS = 2;
    /**
     * Values of Coupon.can_apply_status: 0 can be claimed, 1 all claimed by others, 2 already
     * claimed by this user, 3 not logged in. Statuses 0 and 3 count as claimable for the bottom
     * button and the batch request.
     */
    private final int COUPON_STATE_TYPE_RECEIVABLE = 0;
    private final int COUPON_STATE_TYPE_CLEAR = 1;
    private final int COUPON_STATE_TYPE_ENOUGH = 2;
    private final int COUPON_STATE_TYPE_NOLOGIN = 3;
    private ListView couponListView;
    private Adapter adapter;
    private List<Coupon> coupons;
    /**
     * Request token sent as the "r" parameter with every claim; parseCouponApplyStateData replaces
     * it with the "r" returned by the batch response.
     */
    private String r;
    private Activity mContext;
    private Gson mGson = new Gson();
    /**
     * Recomputed by divideBottomBtnByCoupons; onClick reads it to choose between a batch claim and
     * closing the dialog.
     */
    private boolean hasCouponReceivable = false;//当前是否有可领取的优惠券
    private TextView mBottomBtn;
    private String title;
    private String shop_id;
    private String frm;
    private String remark;
    private Dialog waitting_dialog;
    /**
     * Index of the coupon in the current or last single claim; -1 means none yet. updateState and
     * couponApply ignore it unless it falls within coupons.
     */
    private int updatePosition = -1;


    /**
     * Uses the no-argument Handler, so messages run on the looper of the thread that built the
     * dialog, and getShopCoupon's network callback reaches the views only through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUPON_APPLY_SUCCESS:
                    // The row index comes back in arg1, so the coupon updated is the one that was
                    // clicked, even if updatePosition has changed since.
                    updatePosition = msg.arg1;
                    CouponApply.Data data = (CouponApply.Data) msg.obj;
                    String result = data.message.toString();
                    //发送广播添加优惠券信息
                    mContext.sendBroadcast(new Intent("com.valnorix.app.action.add_coupon"));
                    updateState(COUPON_STATE_TYPE_ENOUGH);
                    // Rebuilding the bottom button after the row turns to status 2 lets it fall
                    // back to the "know" label once no claimable coupon is left.
                    divideBottomBtnByCoupons();
                    Date startDate = DateUtils.parse(data.applyData.coupon_valid_time_range.start_time);
                    Date expireDate = DateUtils.parse(data.applyData.coupon_valid_time_range.expire_time);
                    String startDateStr = DateUtils.format(startDate, "MM.dd");
                    String expireDateStr = DateUtils.format(expireDate, "MM.dd");
                    // Builds the validity range as two MM.dd strings joined by a hyphen; the same
                    // string is shown in the message and passed as the text to highlight.
                    String dateMsg = new StringBuilder(String.valueOf(startDateStr)).append("-").append(expireDateStr).toString();
                    String resultMsg = "有效期：" + dateMsg + "\n" + mContext.getString(R.string.text_coupon_chakan);
                    showGetCounponResultDialog(result, resultMsg, dateMsg);
                    break;
                case COUPON_APPLY_FALSE:

                    CouponApply.Data dataFalse = (CouponApply.Data) msg.obj;
                    // msg.obj is only set when the parsed response and its data were non-null, so
                    // a failure with an unparsable body shows no dialog.
                    if (dataFalse != null) {
                        String result1 = dataFalse.message.toString();
                        showGetCounponResultDialog(result1, mContext.getString(R.string.text_coupon_chakan));
                    }
                    break;
                case COUPON_APPLY_ERROR:
                    CustomToast.makeText(getContext(), R.string.network_error, 2000).show();
                default:
                    break;
            }
            // Every message, the error case included, ends by hiding the spinner shown in
            // getShopCoupon.
            waitingDailogDismiss();
        }
    };

    public CouponListDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.coupon_list_dialog);
        Window window = this.getWindow();

        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams param = window.getAttributes();
        // Anchors the dialog to the bottom at full screen width; together with the animation style
        // it appears as a bottom sheet.
        param.gravity = Gravity.BOTTOM;

        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(param);
        setCanceledOnTouchOutside(true);
        initView();
    }


    public void initView() {
        couponListView = (ListView) findViewById(R.id.couponListView);
        View footerView = mContext.getLayoutInflater().inflate(R.layout.coupon_list_dialog_footer, null);
        TextView remarkView = (TextView) footerView.findViewById(R.id.coupon_dialog_remark);
        // remark is read only here, so setCouponRemark has to be called before the dialog is first
        // shown or the remark row stays hidden.
        if (!TextUtils.isEmpty(remark)) {
            footerView.findViewById(R.id.coupon_dialog_remark_layout).setVisibility(View.VISIBLE);
            remarkView.setText(remark);
        } else {
            footerView.findViewById(R.id.coupon_dialog_remark_layout).setVisibility(View.GONE);
        }
        // The footer is added before setAdapter, which keeps the remark row below the last coupon.
        couponListView.addFooterView(footerView);
        adapter = new Adapter();
        couponListView.setAdapter(adapter);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mBottomBtn = (TextView) findViewById(R.id.btn_known);
        mBottomBtn.setOnClickListener(this);

        // Needs coupons to be non-null, because divideBottomBtnByCoupons iterates it without a
        // check; setCouponList therefore has to come before show.
        divideBottomBtnByCoupons();

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        couponListView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_buy_bgcolor));
        findViewById(R.id.coupondialog_title_layout).setBackgroundColor(Color.WHITE);

        LinearLayout couponListFooterLayout = new LinearLayout(mContext);
        int linearLayoutPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
        couponListFooterLayout.setPadding(couponListFooterLayout.getLeft(), linearLayoutPadding, couponListFooterLayout.getRight(), linearLayoutPadding);
    }

    /**
     * 根据当前初始的优惠券状态来设定底部“知道啦”和“一键领取”按钮
     */
    private void divideBottomBtnByCoupons() {
        // Reset first so a coupon that left the claimable states no longer keeps the flag set from
        // an earlier pass.
        hasCouponReceivable = false;

        for (Coupon coupon : coupons) {
            // Stops at the first coupon with status 0 or 3. For example, statuses [2, 1, 3] set
            // the flag at the third coupon, and the button reads "one-key get".
            if (coupon.can_apply_status == COUPON_STATE_TYPE_RECEIVABLE
                    || coupon.can_apply_status == COUPON_STATE_TYPE_NOLOGIN) {
                hasCouponReceivable = true;
                break;
            }
        }
        if (hasCouponReceivable) {
            mBottomBtn.setText(mContext.getResources().getString(R.string.danbao_coupon_list_btn_onekeyget));
        } else {
            mBottomBtn.setText(mContext.getResources().getString(R.string.danbao_coupon_list_btn_know));
        }
    }

    /**
     * set the coupon data
     *
     * @param coupons
     * @param r
     */
    public void setCouponList(List<Coupon> coupons, String r, String title, String shop_id, String frm) {
        // The list is kept by reference, so status changes made by this dialog are visible in the
        // caller's list as well.
        this.coupons = coupons;
        this.r = r;
        this.title = title;
        this.shop_id = shop_id;
        this.frm = frm;
    }

    /**
     * 写入备注
     */
    public void setCouponRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 优惠券领取之后的状态变更
     */
    public void updateState(int can_apply_status) {
        // Only the coupon recorded in updatePosition changes; the adapter is refreshed either way
        // so the rows redraw.
        if (coupons != null && updatePosition >= 0 && updatePosition < coupons.size()) {
            coupons.get(updatePosition).can_apply_status = can_apply_status;
        }
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 优惠券领取
     */
    public void couponApply() {
        // Repeats the claim recorded by the last getShopCoupon call. updatePosition is set there
        // before the login check, so a tap made while logged out can be repeated here.
        if (coupons != null && updatePosition >= 0 && updatePosition < coupons.size()) {
            getShopCoupon(coupons.get(updatePosition).coupon_apply_code, updatePosition);
        }
    }

    /**
     * Uses notifyDataSetChanged to redraw rows from the current list, unlike updateState, which
     * invalidates the data set.
     */
    public void reflash() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, rather than the Coupon, so row data has to be
            // read from coupons.
            return position;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final Coupon coupon = coupons.get(position);
            ViewHolder holder = null;
            // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
            // takes its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_list_dialog_item, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
                holder.ivReceive = (TextView) convertView.findViewById(R.id.iv_receive);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null coupon leaves the recycled row showing whatever it was last bound to.
            if (coupon != null) {
                holder.tvTitle.setText(coupon.title);
                if (!TextUtils.isEmpty(coupon.time_tips)) {
                    holder.tvSubTitle.setVisibility(View.VISIBLE);
                    holder.tvSubTitle.setText(coupon.time_tips);
                } else {
                    holder.tvSubTitle.setVisibility(View.GONE);
                }
                if (coupon.can_apply_status == COUPON_STATE_TYPE_RECEIVABLE) {//可领取状态的优惠券
                    holder.ivReceive.setEnabled(true);
                    holder.ivReceive.setBackgroundResource(R.drawable.coupondialog_btn_bg_normal);
                    holder.ivReceive.setTextColor(mContext.getResources().getColor(R.color.pink));
                    holder.ivReceive.setText(R.string.danbao_get);
                } else if (coupon.can_apply_status == COUPON_STATE_TYPE_ENOUGH) {//已领取状态的优惠券
                    holder.ivReceive.setEnabled(false);
                    holder.ivReceive.setBackgroundColor(Color.TRANSPARENT);
                    holder.ivReceive.setTextColor(mContext.getResources().getColor(R.color.dialog_buy_text_grey));
                    holder.ivReceive.setText(R.string.danbao_getted);
                } else if (coupon.can_apply_status == COUPON_STATE_TYPE_CLEAR) {//已领完状态
                    holder.ivReceive.setEnabled(false);
                    holder.ivReceive.setBackgroundColor(Color.TRANSPARENT);
                    holder.ivReceive.setTextColor(mContext.getResources().getColor(R.color.dialog_buy_text_grey));
                    holder.ivReceive.setText(R.string.danbao_over);
                } else {//其他状态
                    holder.ivReceive.setEnabled(true);
                    holder.ivReceive.setBackgroundResource(R.drawable.coupondialog_btn_bg_normal);
                    holder.ivReceive.setText(R.string.danbao_get);
                    holder.ivReceive.setTextColor(mContext.getResources().getColor(R.color.pink));
                }

                // The listener is set again on every bind so that it refers to this row's coupon
                // and position and not to those of the recycled view.
                holder.ivReceive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getShopCoupon(coupon.coupon_apply_code, position);
                    }
                });
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvSubTitle;
        TextView ivReceive;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.btn_known:
                // hasCouponReceivable reflects the last divideBottomBtnByCoupons run, so the same
                // button either claims all or closes.
                if (hasCouponReceivable) {
                    getCouponByOneKey();//一键领取
                } else {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * 一键领取
     */
    private void getCouponByOneKey() {
        // When the user is not logged in the tap does nothing: no spinner and no request.
        if (ValnorixPrefences.isLogin(getContext())) {
            waitingDailogShow();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("r", r));
            int couponIndex = 0;
            // Only coupons with status 0 or 3 are sent, numbered without gaps. Statuses [0, 2, 3]
            // send coupon_apply_codes[0] and coupon_apply_codes[1] for the first and third
            // coupons.
            for (Coupon coupon : coupons) {//领取所有可领的
                if (coupon.can_apply_status == COUPON_STATE_TYPE_RECEIVABLE || coupon.can_apply_status == COUPON_STATE_TYPE_NOLOGIN) {
                    params.add(new BasicNameValuePair("coupon_apply_codes[" + couponIndex + "]", coupon.coupon_apply_code));
                    couponIndex++;
                }
            }
            Request.doAsyncRequestWithHandlder(params, "coupon/batch_thoroughly_apply", "POST", new Request.RequestListener() {
                @Override
                public void onException(Request.RequestException e) {
                    // On a failed request the spinner is hidden first, then a fixed failure
                    // message is shown; no coupon state changes.
                    waitingDailogDismiss();
                    showGetCounponResultDialog("领取失败", "优惠券领取失败");
                }

                @Override
                public void onComplete(String response) {
                    parseCouponApplyStateData(response);
                    waitingDailogDismiss();
                }
            });
        }
    }

    /**
     * 一键领取的解析
     *
     * @param response
     */
    private void parseCouponApplyStateData(String response) {
        // An empty response returns early and leaves the statuses and the token unchanged.
        if (TextUtils.isEmpty(response)) return;
        JSONObject responseJO = JSonUtils.getJSONObject(response);
        JSONObject dataJO = JSonUtils.getJSonObject(responseJO, "data");
        r = JSonUtils.getString(responseJO, "r");
        int couponSuccessCount = 0;
        for (Coupon coupon : coupons) {
            // The response "data" object is keyed by coupon_apply_code; coupons with no entry keep
            // their current status.
            JSONObject couponJO = JSonUtils.getJSonObject(dataJO, coupon.coupon_apply_code);
            if (couponJO == null) continue;
            int applyState = JSonUtils.getIntDefault(couponJO, "code", -1);
            JSONObject couponDataJO = JSonUtils.getJSonObject(couponJO, "data");
            // A missing status turns into -1, which the adapter draws as a tappable "get" button
            // and which does not count as claimable.
            int applyStatusCode = JSonUtils.getIntDefault(couponDataJO, "can_apply_status", -1);
            coupon.can_apply_status = applyStatusCode;
            // Only entries with code 0 add to the count, and they add apply_times rather than 1.
            // Two successes with apply_times 1 and 2 give a title that starts with "3".
            if (applyState == 0) {
                int applyTime = JSonUtils.getIntDefault(couponDataJO, "apply_times", 0);
                couponSuccessCount += applyTime;
            }
        }
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
        // Sent even when no coupon was claimed, as long as the response was not empty.
        mContext.sendBroadcast(new Intent("com.valnorix.app.action.add_coupon"));
        String dialogTitle = new StringBuilder(String.valueOf(couponSuccessCount)).append(mContext.getString(R.string.text_coupon_onekeyget_hint_title)).toString();
        showGetCounponResultDialog(dialogTitle, mContext.getString(R.string.text_coupon_onekeyget_check));
        // Runs after the statuses are updated so the bottom button matches them.
        divideBottomBtnByCoupons();
    }

    /**
     * 统计 点击优惠券领取信息
     *
     * @param is_success
     */
    private void statisticsApplyCouponInfo(boolean is_success) {
        if (!TextUtils.isEmpty(shop_id)) {
            if (!TextUtils.isEmpty(frm)) {
            }
        }
    }

    /**
     * 领取商家优惠券
     */
    private void getShopCoupon(final String coupon_apply_code, final int position) {
        // Stored before the login check so that couponApply can repeat this claim later.
        updatePosition = position;
        if (ValnorixPrefences.isLogin(getContext())) {
            waitingDailogShow();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("r", r));
            params.add(new BasicNameValuePair("coupon_apply_code", coupon_apply_code));

            // The listener only posts Messages to mHandler, so all view changes for a single claim
            // happen in handleMessage.
            Request.doAsyncRequest(params, "coupon/thoroughly_apply", "GET",
                    new Request.RequestListener() {
                        @Override
                        public void onException(Request.RequestException e) {
                            mHandler.sendEmptyMessage(COUPON_APPLY_ERROR);
                        }

                        @Override
                        public void onComplete(String response) {
                            // An empty response posts no message.
                            if (!TextUtils.isEmpty(response)) {
                                CouponApply apply = mGson.fromJsonWithNoException(response, CouponApply.class);
                                Message msg = new Message();
                                // Success needs a parsed body, a non-null data and data.code equal
                                // to 0; anything else is reported as FALSE.
                                if (apply != null && apply.data != null && apply.data.code == 0) {
                                    msg.what = COUPON_APPLY_SUCCESS;
                                    statisticsApplyCouponInfo(true);
                                } else {
                                    msg.what = COUPON_APPLY_FALSE;
                                    statisticsApplyCouponInfo(false);
                                }
                                msg.arg1 = position;
                                if (apply != null && apply.data != null) {
                                    msg.obj = apply.data;
                                }
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
        }
    }

    /**
     * 结果弹出
     *
     * @param title 标题
     * @param msg   内容
     */

    private void showGetCounponResultDialog(String title, String msg) {
        MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(getContext(), 1);
        builder.setTitleAndStyle(title, R.style.MessageBoxTitleStyle);
        // An empty message is passed as null rather than as an empty string.
        builder.setMessageAndStyle(TextUtils.isEmpty(msg) ? null : msg, R.style.MessageBoxMessageStyle);
        builder.setCancelButton(R.string.have_known, R.style.CancelButtonStyle, 0, null);
        MessageBoxDialog dialog = builder.create();
        // The result dialog is built in any case but shown only while the host activity is not
        // finishing.
        if (mContext != null && !mContext.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 结果弹出
     *
     * @param title         标题
     * @param msg           内容
     * @param highLightText
     */
    private void showGetCounponResultDialog(String title, String msg, String highLightText) {
        MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(getContext(), 1);
        builder.setTitleAndStyle(title, R.style.MessageBoxTitleStyle);
        builder.setMessageAndStyle(TextUtils.isEmpty(msg) ? null : msg, R.style.MessageBoxMessageStyle);
        // Same as the two-argument version, but highLightText is also drawn in pink inside the
        // message.
        builder.withHighLightText(highLightText, R.color.pink);
        builder.setCancelButton(R.string.have_known, R.style.CancelButtonStyle, 0, null);
        MessageBoxDialog dialog = builder.create();
        if (mContext != null && !mContext.isFinishing()) {
            dialog.show();
        }
    }

    public void waitingDailogShow() {
        // The spinner dialog is created once and reused by every later request.
        if (waitting_dialog == null) {
            waitting_dialog = new Dialog(mContext, R.style.DialogNoBgStyle);
            CustomPageLoading loadingProgressBar = new CustomPageLoading(mContext);
            ViewGroup.LayoutParams loadingPbLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            waitting_dialog.addContentView(loadingProgressBar, loadingPbLp);

            // Back can cancel the spinner, but a touch outside it cannot.
            waitting_dialog.setCancelable(true);
            waitting_dialog.setCanceledOnTouchOutside(false);
        }
        // It is not shown while the activity is finishing, and a spinner already on screen is not
        // shown twice.
        if (!mContext.isFinishing()) {
            if (!waitting_dialog.isShowing()) {
                waitting_dialog.show();
            }
        }
        // The cancel listener is set again on every call; cancelling dismisses the spinner and
        // leaves the request running.
        waitting_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    public void waitingDailogDismiss() {
        // Nothing is dismissed once the host activity is finishing, and a spinner that was never
        // created or is already hidden is skipped.
        if (!mContext.isFinishing()) {
            if (waitting_dialog != null) {
                if (waitting_dialog.isShowing()) {
                    waitting_dialog.dismiss();
                }
            }
        }
    }
}
