/*
 * Wraps the application's WeChat API object with static helpers: a package check for the WeChat
 * app with an optional toast, and a test of whether a pay channel key belongs to WeChat. It also
 * builds a sign-in request, thumbnail bytes and a web-page share request. All requests go out
 * through ValnorixApplication's shared API instance.
 */
package com.valnorix.hd.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * WeChat sign-in, sharing and payment checks, through the application's WeChat API.
 */
public class WXUtil {

	/** The largest side of a share thumbnail, in pixels. */
	private static final int THUMB_SIZE = 120;

	/* 本地认定为微信支付的渠道KEY */
	private static ArrayList<String> localWechatPayKeyArray = new ArrayList<String>() {{
		// Always counted as WeChat pay, alongside whatever keys the server sent.
		add("WXPAY__APP");
	}};

	/** Whether WeChat is installed; when not and showToast, the user is told where to get it. */
	public static boolean checkWX(Context context, boolean showToast) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed; that
			// exception is the not-installed answer.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			if (showToast) {
				CustomToast.makeText(context, context.getString(R.string.share_no_weixin,
						ValnorixPrefences.getWeixinDownloadUrl(context)), 2000).show();
			}
			return false;
		}
	}

	/** Whether WeChat can pay; when it is not installed the user is told. */
	public static boolean checkWXPay(Context context) {
		return checkWX(context, true);
	}

	/** Whether the pay channel is WeChat's, by the channel keys the server named or the local ones. */
	public static boolean checkIsWechatPay(String channel) {
		return ValnorixApplication.getInstance().serverWechatKeyList.contains(channel) || localWechatPayKeyArray.contains(channel);
	}

	/** Asks WeChat to sign the user in. */
	public static void auth(String state) {
		SendAuth.Req req = new SendAuth.Req();
		// The scope asks WeChat for the user's profile information; the caller's state travels in
		// the same request.
		req.scope = "snsapi_userinfo";
		req.state = state;
		ValnorixApplication.getInstance().getWeixinAPI().sendReq(req);
	}

	/** The bitmap scaled to a share thumbnail, as JPEG bytes. */
	public static byte[] bmpToThumbData(Bitmap bitmap, boolean needRecycle) {
		// Scales the longer side to at most 120 px and never enlarges: 1600 by 1200 gives scale
		// 0.075 and 120 by 90, while 100 by 50 keeps scale 1.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Each side is at least 1 px, so a very thin bitmap still scales.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// createScaledBitmap can hand back the source itself when the size is unchanged; recycling
		// it here would recycle the caller's bitmap.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** Shares a web page with its thumbnail to a WeChat friend (scene 0) or the friend circle (scene 1). */
	public static void sendMsg(Context context, byte[] thumb, Object media, boolean isTimeline, String title,
			String text, String url, String key, String type, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		msg.thumbData = thumb;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the type followed by the current time in milliseconds, so each
		// request gets its own id.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		ValnorixApplication.getInstance().getWeixinAPI().sendReq(req);
	}

	/** The web page of a goods item, shared with the sharing user's id. */
	public static String makeDanBaoUrl(String twitterId, String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("twitter_id", twitterId);
		params.put("uid", userId);
		return StringUtils.appendUrl("share/danbao", params);
	}
}
