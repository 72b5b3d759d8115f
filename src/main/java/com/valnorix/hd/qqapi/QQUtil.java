/*
 * Wraps the QQ SDK calls the app uses: starting a chat, checking that QQ is installed, sharing to
 * QQ or Qzone, and deciding whether QQ payment can and should be used. Auth and the Tencent
 * instance come from the application object. Share methods build their parameter Bundle on a new
 * thread and report only errors, back on the UI thread. checkIsQQPay treats a channel key as QQ
 * payment when it is in the server-sent list on the application object or in the local list here.
 */
package com.valnorix.hd.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.utils.JSonUtils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tenpay.paybyqq.Tenpay;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

public class QQUtil {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    
    /* 本地认定为QQ支付的渠道KEY */
    private static ArrayList<String> localQQPayKeyArray = new ArrayList<String>() {{
    	add("QWALLETPAY__WAPGWCARD");
    }};
    
    /**
     * An empty uid does nothing; a non-Activity context gets the WPA object built but no
     * conversation started.
     */
    public static void sendMsg(Context context, String uid, String content) {
		if (!TextUtils.isEmpty(uid)) {
			QQAuth qqAuth = ValnorixApplication.getInstance().getQQAuth();
			WPA clientWPA = new WPA(context, qqAuth.getQQToken());
			if (context instanceof Activity)
				clientWPA.startWPAConversation((Activity) context, uid, content);
		}
	}
	

	/**
	 * Lists every installed package and looks for the mobile QQ package name; when it is absent, a
	 * toast is shown and false returned.
	 */
	public static boolean checkQQ(Activity context) {
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		boolean flag = pName.contains("com.tencent.mobileqq");
		if (!flag) {
			CustomToast.makeText(context, R.string.share_no_qq, 2000).show();
		}
		return flag;
	}
	
	/**
	 * QQ分享
	 * 
	 * @param context
	 * @param json
	 */
	public static void ShareToQQ(final Activity context, final JSONObject json) {

		// An empty title or text falls back to a fixed default, the text to four spaces. Image
		// messages share pic_url and all others thumb_url as the single image.
		new Thread() {
			public void run() {
				String thumb_url = JSonUtils.getString(json, "thumb_url");
				String title = JSonUtils.getString(json, "title");
				if (TextUtils.isEmpty(title)) {
					title = "分享给你";
				}
				String text = JSonUtils.getString(json, "text");
				if (TextUtils.isEmpty(text)) {
					text = "    ";
				}
				String pic_url = JSonUtils.getString(json, "pic_url");
				String url = JSonUtils.getString(json, "url");
				String type = JSonUtils.getString(json, "message_type");
				final Bundle params = new Bundle();
				if (type.equals("image")) {
					params.putString("imageUrl", pic_url);
				} else {
					params.putString("imageUrl", thumb_url);// 网络图片地址
				}
				params.putString("title", title);// 分享标题
				params.putString("summary", text);// 内容
				params.putString("targetUrl", url);
				params.putString("appName", "美丽说");// 应用名称

				Tencent mTencent = ValnorixApplication.getInstance()
						.getTencent();
				mTencent.shareToQQ(context, params, new IUiListener() {

					@Override
					public void onError(final UiError arg0) {
						// The toast is posted through runOnUiThread so it appears on the main
						// thread whichever thread reports the error.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CustomToast.makeText(context, "分享失败",
										2000).show();
							}
						});
					}

					// Completion and cancel are ignored; only errors reach the user.
					@Override
					public void onComplete(Object arg0) {
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}.start();
	}
	
	/**
	 * QQ空间分享
	 * 
	 * @param mActivity
	 * @param json
	 */
	public static void ShareToQzone(final Activity mActivity, final JSONObject json) {

		new Thread() {
			public void run() {

				String thumb_url = JSonUtils.getString(json, "thumb_url");
				String title = JSonUtils.getString(json, "title");
				if (TextUtils.isEmpty(title)) {
					title = "分享给你";
				}
				String text = JSonUtils.getString(json, "text");
				if (TextUtils.isEmpty(text)) {
					text = "    ";
				}
				String pic_url = JSonUtils.getString(json, "pic_url");
				String url = JSonUtils.getString(json, "url");

				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);// 分享标题
				params.putString("summary", text);// 内容
				params.putString("targetUrl", url);
				// The image list holds at most one URL, thumb_url preferred over pic_url, and
				// stays empty when both are missing.
				ArrayList<String> urls = new ArrayList<String>();
				if (!TextUtils.isEmpty(thumb_url)) {
					urls.add(thumb_url);
				} else if (!TextUtils.isEmpty(pic_url)) {
					urls.add(pic_url);
				}
				params.putStringArrayList("imageUrl", urls);// 网络图片地址
				params.putString("appName", "美丽说");// 应用名称

				Tencent mTencent = ValnorixApplication.getInstance().getTencent();
				mTencent.shareToQzone(mActivity, params, new IUiListener() {

					@Override
					public void onError(final UiError arg0) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CustomToast.makeText(mActivity, "分享失败",2000).show();
							}
						});
					}

					@Override
					public void onComplete(Object arg0) {
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}.start();
	}
	
	/**
	 * 检查手机QQ是否存在/检查手机QQ版本是否支持QQ支付功能
	 */
	public static boolean chackQQPay(Context context) {
		// Starts true and becomes false, with a toast, when mobile QQ is missing or is a 4.2
		// version on an API level below 12, e.g. "4.2.1" on API 10.
		boolean result = true;
		if (Tenpay.checkMobileQQ(context)) {
			String version = Tenpay.getMobileQQVersion(context);

			// 手机QQ 4.2 且系统低于 API 12 时不支持
			if (version != null && version.startsWith("4.2") && Build.VERSION.SDK_INT < 12) {
				CustomToast.makeText(context, R.string.qqpay_can_not_support_qq_pay1, 4000).show();
				result = false;
			}

		} else {
			CustomToast.makeText(context, R.string.qqpay_can_not_support_qq_pay2, 4000).show();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * @param channelData 支付渠道KEY
	 */
	public static boolean checkIsQQPay(String channelData) {
		//本地写死与服务端传过来的其一存在即为QQPay
		return ValnorixApplication.getInstance().serverQQPayKeyList.contains(channelData) || localQQPayKeyArray.contains(channelData);
	}
}
