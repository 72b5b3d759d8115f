package com.valnorix.hd.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.utils.StringUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * WeChat sign-in, sharing and payment checks. WeChat is not installed here (the SDK is a
 * stand-in), so the checks answer false and nothing reaches WeChat.
 */
public class WXUtil {

	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	/** The largest side of a share thumbnail, in pixels. */
	private static final int THUMB_SIZE = 120;

	/** Whether WeChat is installed for sign-in and sharing; the app has no text to show when not. */
	public static boolean checkWX(Context context, boolean showToast) {
		return false;
	}

	/** Whether WeChat can pay; never, as WeChat is not installed. */
	public static boolean checkWXPay(Context context) {
		return false;
	}

	/** Whether the pay channel is WeChat's, by the channel keys the server named. */
	public static boolean checkIsWechatPay(String channel) {
		return ValnorixApplication.getInstance().serverWechatKeyList.contains(channel);
	}

	/** Asks WeChat to sign in. The stand-in WeChat refuses the app, so no request goes out. */
	public static void auth(String state) {
		ValnorixApplication.getInstance().getWeixinAPI().registerApp(APP_ID);
	}

	/** The bitmap scaled to a share thumbnail, as JPEG bytes. */
	public static byte[] bmpToThumbData(Bitmap bitmap, boolean needRecycle) {
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (thumb != bitmap) {
			thumb.recycle();
		}
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** Shares a page to WeChat. The stand-in WeChat refuses the app, so nothing is sent. */
	public static void sendMsg(Context context, byte[] thumb, Object media, boolean isTimeline, String title,
			String text, String url, String key, String type, int scene) {
		WXAPIFactory.createWXAPI(context, APP_ID, true).registerApp(APP_ID);
	}

	/** The web page of a goods item, shared with the sharing user's id. */
	public static String makeDanBaoUrl(String twitterId, String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("twitter_id", twitterId);
		params.put("uid", userId);
		return StringUtils.appendUrl("share/danbao", params);
	}
}
