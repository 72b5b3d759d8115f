/*
 * Shows a full-screen promotional image with a button for claiming the coupon described in
 * AppConstants.promotecoupon. A tap by a logged-in user calls getShopCoupon, which sends a GET to
 * "coupon/apply" with that promotion's r value and coupon_apply_code. The async listener turns the
 * outcome into a Message, and mHandler shows the result, closes the progress dialog and, on
 * success, closes the ad. A logged-out tap only posts a statistic. The login receiver registered
 * in the constructor later claims the coupon and relabels the button, and dismiss unregisters that
 * receiver.
 */
package com.valnorix.hd.doota.coupon.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.coupon.model.CouponApply;
import com.valnorix.hd.net.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdvertisementDialog extends Dialog {

    private Context mContext;
    private ImageView ivFull;
    private TextView tv_receive;
    private ProgressDialog pd;
    /**
     * Set true right after registration and cleared in dismiss before unregistering, so calling
     * dismiss a second time does not unregister the receiver again.
     */
    private boolean receiverRegistered;
    /**
     * Message codes read by mHandler: success when the reply has data.code == 0, FALSE for any
     * other parsed or unparsable reply, ERROR when the request itself throws.
     */
    private static final int COUPON_APPLY_SUCCESS = 2;
    private static final int COUPON_APPLY_FALSE = 3;
    private static final int COUPON_APPLY_ERROR = 4;

    public AdvertisementDialog(final Context context) {
        super(context, R.style.advertisementDialog);
        mContext = context;
        setContentView(R.layout.advertisement_dialog);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams param = window.getAttributes();
        // Bottom gravity with MATCH_PARENT in both directions makes the dialog cover the whole
        // window.
        param.gravity = Gravity.BOTTOM;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(param);
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        ivFull = (ImageView)findViewById(R.id.image);
        // The label reflects login state only at construction time; the login receiver switches it
        // later.
        if (ValnorixPrefences.isLogin(context)) {
            tv_receive.setText(R.string.btn_coupon_apply);
        } else {
            tv_receive.setText(R.string.btn_coupon_apply_login);
        }
        tv_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsRequestV1.postEventStatistic("statistics/coupon_full_screen", new String[]{"type"}, new String[]{"apply"});
                // When logged out, the tap records the "apply" event and sends no request.
                if (ValnorixPrefences.isLogin(context)) {
                    getShopCoupon();
                }
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatisticsRequestV1.postEventStatistic("statistics/coupon_full_screen", new String[]{"type"}, new String[]{"close"});
            }
        });


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnorix.app.action.user_login");
        // Registered on the constructor's context and left registered until dismiss is called.
        context.registerReceiver(update_ui_broadcast, filter);
        receiverRegistered = true;

        // The "show" event is posted once per construction, not on each call to show().
        StatisticsRequestV1.postEventStatistic("statistics/coupon_full_screen", new String[]{"type"}, new String[]{"show"});

    }

    public void setContent(Bitmap bitMap) {
        ivFull.setImageBitmap(bitMap);
    }

    /**
     * The server's message becomes the title and the fixed "view" text becomes the body; an empty
     * body is passed as null.
     */
    private void showGetCounponResultDialog(String success, String msg) {
        MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(getContext(), 1);
        builder.setTitleAndStyle(success, R.style.MessageBoxTitleStyle)
                .setMessageAndStyle(TextUtils.isEmpty(msg) ? null : msg, R.style.MessageBoxMessageStyle)
                .setCancelButton(R.string.have_known, R.style.CancelButtonStyle, 0, null);
        MessageBoxDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (receiverRegistered) {
            receiverRegistered = false;
            getContext().unregisterReceiver(update_ui_broadcast);
        }
    }


    private void getShopCoupon() {
        // Calls made before show() or after the dialog is hidden do nothing, which also covers a
        // login broadcast arriving at such a time.
        if (this == null || !isShowing()) {
            return;
        }
        // Indeterminate and user-cancelable; mHandler cancels it after whichever message arrives.
        pd = ProgressDialog.show(getContext(), "", "请稍候", true, true);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Without promotion data there is no code to claim, so the progress dialog and the ad are
        // both closed and no request is sent.
        if (null == AppConstants.promotecoupon || null == AppConstants.promotecoupon.data.full_screen) {
            pd.cancel();
            dismiss();
            return;
        }
        params.add(new BasicNameValuePair("r", AppConstants.promotecoupon.r));
        params.add(new BasicNameValuePair("coupon_apply_code", AppConstants.promotecoupon.data.full_screen.coupon_apply_code));

        Request.doAsyncRequest(params, "coupon/apply", "GET", new Request.RequestListener() {

            @Override
            public void onException(Request.RequestException e) {
                // Results go through mHandler, which is bound to the looper of the thread that
                // created the dialog, so the UI work in handleMessage runs there.
                mHandler.sendEmptyMessage(COUPON_APPLY_ERROR);
            }

            @Override
            public void onComplete(String response) {
                // An empty response posts no message, so handleMessage never runs and the progress
                // dialog stays until the user cancels it.
                if (!TextUtils.isEmpty(response)) {
                    CouponApply couponApply = new Gson().fromJsonWithNoException(response, CouponApply.class);

                    Message msg = new Message();

                    // For example, {"data":{"code":0,"message":"ok"}} gives SUCCESS, while code 1,
                    // missing data, or JSON that fails to parse gives FALSE.
                    if (couponApply != null && couponApply.data != null && couponApply.data.code == 0) {
                        msg.what = COUPON_APPLY_SUCCESS;
                    } else {
                        msg.what = COUPON_APPLY_FALSE;
                    }
                    // The server text is attached on failure too; when data is missing obj stays
                    // null and the handler shows an empty title.
                    if (null != couponApply && null != couponApply.data) {
                        msg.obj = couponApply.data.message;
                    }
                    mHandler.sendMessage(msg);
                }

            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUPON_APPLY_SUCCESS:
                    // Lets other receivers of the add_coupon action know a coupon was added.
                    getContext().sendBroadcast(new Intent("com.valnorix.app.action.add_coupon"));
                    // remembered, so getCoupon no longer shows this coupon's ad
                    ValnorixPrefences.setApplyCoupon(getContext(), AppConstants.promotecoupon.data.full_screen.coupon_apply_code);
                    String result = msg.obj != null ? msg.obj.toString() : "";
                    showGetCounponResultDialog(result, AdvertisementDialog.this.mContext.getString(R.string.text_coupon_chakan));
                    // Only success closes the ad; after FALSE it stays open so the user can tap
                    // again.
                    dismiss();
                    break;
                case COUPON_APPLY_FALSE:
                    String result1 = msg.obj != null ? msg.obj.toString() : "";
                    showGetCounponResultDialog(result1, AdvertisementDialog.this.mContext.getString(R.string.text_coupon_chakan));
                    break;
                case COUPON_APPLY_ERROR:
                    CustomToast.makeText(getContext(), R.string.network_error, 2000).show();
                    break;
            }
            // Runs for every message type, so the progress dialog closes on success, failure and
            // network error alike.
            if (pd != null) {
                pd.cancel();
            }
        }

    };

    // After a login, apply for the coupon and update the button text
    private BroadcastReceiver update_ui_broadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Intents without an action are ignored.
            if (null == action) {
                return;
            }
            if (action.equals("com.valnorix.app.action.user_login")) {
                // Claims immediately after login, so the user does not need to tap the button a
                // second time.
                getShopCoupon();
                tv_receive.setText(R.string.btn_coupon_apply);
            }
        }
    };
}
