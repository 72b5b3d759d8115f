/*
 * Asks the server for WeChat payment parameters for an order and passes them to the WeChat SDK.
 * getWebChatAppPayData logs a statistic, stores the order id on the shared OrderRecordFlag
 * singleton, shows a loading dialog and posts an async request. The request listener forwards the
 * outcome to mHandler, which closes the dialog and either sends a PayReq or shows the server's
 * message. setTotalId and setFinishFlag only affect calls made after them, and the constructor
 * casts its Context to Activity, so it must be given one.
 */
package com.valnorix.hd.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomPageLoading;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.dialog.PromptDialog;
import com.valnorix.hd.doota.order.model.OrderRecordFlag;
import com.valnorix.hd.net.Request;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class GetWeChatAppPayTask {
	/**
	 * Guards against overlapping requests; set before the request is sent and cleared by mHandler
	 * on any reply, success or failure.
	 */
	private boolean isRequest;
	private boolean finishFlag = false;
	private Dialog waitting_dialog;
	private Activity context;
	private String total_id = "";
	private String r;
	
	private final int SUCCESS = 200;
	private final int FAIL = 201;
	
	public GetWeChatAppPayTask(Context con, String r) {
		this.context = (Activity) con;
		this.r=r;
	}
	
	/**
	 * Expects at least three values: order id, pay channel and bank name. The statistic and the
	 * stored order id are written even when a request is already in flight and this call sends
	 * nothing.
	 */
	public void getWebChatAppPayData(String ...paramsArray) {
	    StatisticsRequestV1.postEventStatistic("statistics/wechat_pay", new String[] { "type", "order_id", "r"  },
                new String[] { "request_wechat_pay", paramsArray[0], r});
	    OrderRecordFlag.getOrderRecordFlag().orderId=paramsArray[0]; 
		if (!isRequest) {
			isRequest = true;
			showDialog();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("order_id", paramsArray[0]));
			// total_id is sent only when a caller has set a non-empty value.
			if (!TextUtils.isEmpty(total_id)) {
				params.add(new BasicNameValuePair("total_id", total_id));
			}
			params.add(new BasicNameValuePair("buyer_uid", ValnorixPrefences.getUserID(context)));
			params.add(new BasicNameValuePair("version", "4"));
			params.add(new BasicNameValuePair("source", "1"+"-"+ValnorixApplication.VERSION_NAME));
			params.add(new BasicNameValuePair("pay_channel", paramsArray[1]));
			params.add(new BasicNameValuePair("bank_name", paramsArray[2]));
			params.add(new BasicNameValuePair("r", r));
			Request.doAsyncRequest(params, "mpay/wechat", "POST", new Request.RequestListener() {
				@Override
				public void onException(Request.RequestException e) {
					mHandler.sendEmptyMessage(FAIL);
				}
				@Override
				public void onComplete(String jsonStr) {
					Message message = new Message();
					message.obj = jsonStr;
					message.what = SUCCESS;
					mHandler.sendMessage(message);
				}
				
			});
		}
	}
	
	/**
	 * Created with the no-argument constructor during field initialisation, so it runs on the
	 * looper of the thread that built the task, and the dialogs and SDK call happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Cleared for every message, so a FAIL reply also allows a retry; FAIL then falls to
			// the default branch and does nothing else.
			isRequest = false;
			dismissDialog();
			switch (msg.what) {
			case SUCCESS:
				String content = (String) msg.obj;
				try {
					// Keeps the raw response URL-encoded so the later statistic can report it as
					// pay_params.
					OrderRecordFlag.getOrderRecordFlag().orderResult=URLEncoder.encode(content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The response nests twice: the top level holds "r" and "data", that "data" holds
				// "code" and "msg", and its own "data" holds the fields for PayReq.
				JSONObject json = (JSONObject) JSONValue.parse(content);
				JSONObject result = JSonUtils.getJSonObject(json, "data");
				OrderRecordFlag.getOrderRecordFlag().r=JSonUtils.getString(json, "r");
				int returnCode = JSonUtils.getInt(result, "code");
				switch (returnCode) {
				case 0:
				    StatisticsRequestV1.postEventStatistic("statistics/wechat_pay", new String[] { "type", "order_id", "pay_params", "r"  },
	                        new String[] { "startup_wechat_pay", OrderRecordFlag.getOrderRecordFlag().orderId,OrderRecordFlag.getOrderRecordFlag().orderResult,OrderRecordFlag.getOrderRecordFlag().r});
					JSONObject data = JSonUtils.getJSonObject(result, "data");
					PayReq req = new PayReq();
					req.appId = "YOUR_WECHAT_APP_ID";
					req.partnerId = JSonUtils.getString(data, "partnerid");
					req.prepayId = JSonUtils.getString(data, "prepayid");
					req.nonceStr = JSonUtils.getString(data, "noncestr");
					req.timeStamp = JSonUtils.getString(data, "timestamp");
					req.packageValue = JSonUtils.getString(data, "package");
					req.sign = JSonUtils.getString(data, "sign");
					req.extData = JSonUtils.getString(data, "extData");
					ValnorixApplication.getInstance().getWeixinAPI().sendReq(req);
					// When the caller asked for it, the activity closes right after WeChat is
					// launched.
					if (finishFlag) {
						context.finish();
					}
					break;
				default:
				    StatisticsRequestV1.postEventStatistic("statistics/wechat_pay", new String[] { "type", "order_id", "r"  },
                            new String[] { "request_wechat_pay_fail", OrderRecordFlag.getOrderRecordFlag().orderId,OrderRecordFlag.getOrderRecordFlag().r});
					String msgs = JSonUtils.getString(result, "msg");
					PromptDialog dialog = new PromptDialog(context, R.style.Theme_at_her, msgs, "知道了", new PromptDialog.ActionCallbackListenner() {
						
						@Override
						public void actionSure() {
						}
					});
					// An empty message shows no dialog at all, so the failure is only recorded in
					// statistics.
					if (!TextUtils.isEmpty(msgs)) {
						dialog.show();
					}
					break;
				}
				dismissDialog();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The dialog is built once and reused; it is not shown while the activity is finishing. Back
	 * can cancel it, but a touch outside cannot.
	 */
	public void showDialog() {
		if (waitting_dialog == null) {
			waitting_dialog = new Dialog(context, R.style.DialogNoBgStyle);
			CustomPageLoading loadingProgressBar = new CustomPageLoading(context);
			LinearLayout.LayoutParams loadingPbLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			waitting_dialog.addContentView(loadingProgressBar, loadingPbLp);
			waitting_dialog.setCancelable(true);
			waitting_dialog.setCanceledOnTouchOutside(false);
		}
		if (context.isFinishing()) {

		} else {
			if (!waitting_dialog.isShowing()) {
				waitting_dialog.show();
			}
		}
		waitting_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Skipped while the activity is finishing, so the dialog is left to close with the window.
	 */
	public void dismissDialog() {
		if (context.isFinishing()) {

		} else {
			if (waitting_dialog != null) {
				if (waitting_dialog.isShowing()) {
					waitting_dialog.dismiss();
				}
			}
		}
	}
	
	public void setFinishFlag(boolean flag) {
		this.finishFlag =flag;
	}
	
	public void setTotalId(String total_id) {
		this.total_id = total_id;
	}
}
