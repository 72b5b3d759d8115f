/*
 * Shows a bottom-anchored share sheet that sends one piece of content to WeChat, QQ or Qzone, Sina
 * or Tencent Weibo, a magazine collection screen, or the device photo album. Every payload comes
 * from a PrepareParam callback set on the dialog. onClick dismisses the sheet, runs the chosen
 * path, then reports the target name through onShare. Network requests, Picasso loads and the
 * album save run off the main thread and post results to mHandler. mHandler shows toasts, toggles
 * the host activity's loading dialog and continues the Tencent Weibo flow: a connect/status check
 * leads either to a connect/share request or to a prompt that opens the binding web page.
 */
package com.valnorix.hd.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.share.activity.CollectMagazineActivity;
import com.valnorix.hd.share.activity.ShareToSinaWeiboActivity;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.utils.SDCardUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.wxapi.WXUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Registers itself as the listener for every button, so all taps reach the single onClick switch,
 * which picks a branch by view id.
 */
public class ShareDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * 保存到本地成功
	 */
	private static final int MSG_SAVE_SUCCESS = 0;
	/**
	 * 保存到本地失败
	 */
	private static final int MSG_SAVE_FAILD = 1;
	/**
	 * 到腾讯微博
	 */
	private static final int MSG_SHARE_SUCCESS = 2;
	/**
	 * 绑定账户成功
	 */
	private static final int MSG_BIND_SUCCESS = 4;
	/**
	 * 绑定账户失败
	 */
	private static final int MSG_BIND_FAIL = 5;
	/**
	 * 分享腾讯微博失败
	 */
	private static final int MSG_SHARE_FAIL = 3;
	/**
	 * 显示loading 窗口
	 */
	private static final int MSG_SHOW_WAITTING_DIALOG = 6;
	/**
	 * 隐藏loading窗口
	 */
	private static final int MSG_HIDEN_WAITTING_DIALOG = 7;
	/**
	 * These are null until onCreate binds them; hiddenButton receives this dialog only after
	 * binding, so an implementation can hide any of them.
	 */
	public TextView qzone;
	public  TextView qq_friends;
	public  TextView save_native;
	public TextView share_magezine;
	public TextView weixin_friend;
	public TextView weixin_friend_circle;
	public TextView weibo_tx;
	public TextView weibo_sina;
	public View cancle;
	public View view_null;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the dialog; background callbacks post here so that toasts and dialogs run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_SUCCESS:
				CustomToast.makeText(mContext, "保存成功!", 2000).show();
				break;
			case MSG_SAVE_FAILD:
				CustomToast.makeText(mContext, "保存失败! ", 2000).show();

				break;
			case MSG_SHARE_SUCCESS:
				// Only sent with a non-empty body; for example {"message":"ok"} shows the toast
				// "ok", while a body without "message" shows nothing.
				String response = msg.obj.toString();
				if(!TextUtils.isEmpty(response)) {
					JSONObject json = (JSONObject) JSONValue.parse(response);
					String result = null;
					if(json != null && json.containsKey("message"))
						result = json.get("message").toString();

					if(!TextUtils.isEmpty(result))
						CustomToast.makeText(mContext, result, 2000).show();

				}
				break;
			case MSG_SHARE_FAIL:
				CustomToast.makeText(mContext, mContext.getResources().getString(R.string.text_share_fail), 2000).show();
				break;
			case MSG_BIND_SUCCESS:
				JSONObject json;
				response = null;
				String type = null;
				// The map built in BindAcctount carries the raw status body under "response" and
				// the platform key, such as "txweibo", under "type".
				Map<String, String> map = (HashMap<String, String>) msg.obj;
				if(map.containsKey("response"))
					response = map.get("response");
				if(map.containsKey("type"))
					type = map.get("type");
				if(!TextUtils.isEmpty(response)) {
					json = (JSONObject) JSONValue.parse(response);
					// The "status" object is keyed by platform; {"status":{"txweibo":"1"}} goes on
					// to shareTXWeibo("txweibo"), and any other value opens the binding prompt.
					JSONObject result = JSonUtils.getJSonObject(json, "status");
					if (result.get(type).toString().equals("1"))
						shareTXWeibo(type);
					else
						toConnect(type);

				}
				break;
			case MSG_BIND_FAIL:
				CustomToast.makeText(mContext, mContext.getResources().getString(R.string.text_share_fail), 2000).show();
				break;
			case MSG_SHOW_WAITTING_DIALOG:
				showActivityDialog(true);
				break;
			case MSG_HIDEN_WAITTING_DIALOG:
				showActivityDialog(false);
				break;

			}
		}
	};
	/**
	 * Kept as an Activity rather than a Context because toConnect needs startActivityForResult,
	 * and the loading dialog needs a BaseActivity.
	 */
	private Activity mContext;

	/**
	 * May be null; every read in this class checks it first, so a missing value only leaves fields
	 * or maps empty.
	 */
	private PrepareParam mPrepareParam;

	/**
	 * Must be set before the first show() for hiddenButton to run in onCreate; the other callbacks
	 * read it at click time.
	 */
	public void setPrepareParam(final PrepareParam param) {
		mPrepareParam = param;
	}

	public ShareDialog(Activity context) {
		super(context);
		mContext = context;
	}

	public ShareDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public ShareDialog(Activity context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		Window window = getWindow();
		window.setWindowAnimations(R.style.Theme_animation);
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.BOTTOM;
		// -1 is WindowManager.LayoutParams.MATCH_PARENT, so the sheet spans the full width at a
		// fixed 300dp height.
		param.width = -1;
		param.height = DisplayUtil.dipToPixels(getContext(), 300);
		window.setAttributes(param);
		cancle = findViewById(R.id.cancel);
		weibo_sina = (TextView) findViewById(R.id.sina_weibo);
		weibo_tx = (TextView) findViewById(R.id.tx_weibo);

		weixin_friend = (TextView) findViewById(R.id.weixin_friend);
		qzone = (TextView) findViewById(R.id.qzone);
		qq_friends = (TextView) findViewById(R.id.qq_friends);

		weixin_friend_circle = (TextView) findViewById(R.id.weixin_friend_circle);
		save_native = (TextView) findViewById(R.id.xiangce);
		share_magezine = (TextView) findViewById(R.id.share_in_magazine);
		view_null = findViewById(R.id.view_null);
		weibo_sina.setOnClickListener(this);
		weibo_tx.setOnClickListener(this);
		weixin_friend.setOnClickListener(this);
		qzone.setOnClickListener(this);
		weixin_friend_circle.setOnClickListener(this);
		save_native.setOnClickListener(this);
		qq_friends.setOnClickListener(this);
		share_magezine.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// Runs only after every view above is bound and has its listener, so an implementation can
		// hide buttons safely.
		if (mPrepareParam != null)
			mPrepareParam.hiddenButton(this);
	}

	/**
	 * Only hosts that extend BaseActivity get a loading dialog; for any other activity both show
	 * and hide do nothing.
	 */
	private void showActivityDialog(boolean show) {
		if (mContext instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) mContext;
			if (show)
				ba.showDialog();
			else
				ba.dismissDialog();

		}
	}

	/**
	 * 绑定账户确认
	 *
	 * @param type
	 */
	private void BindAcctount(final String type) {
		// 显示Loading 窗口
		showActivityDialog(true);
		// Posts an empty parameter list to connect/status; the response says which platforms the
		// logged-in account has linked.
		@SuppressWarnings("deprecation")
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Request.doAsyncRequest(params, "connect/status", "POST", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
				// A failure posts a toast and a hide; a successful call with an empty body posts
				// only the hide, so nothing further happens.
				mHandler.sendEmptyMessage(MSG_BIND_FAIL);
				// 隐藏等待窗口
				mHandler.sendEmptyMessage(MSG_HIDEN_WAITTING_DIALOG);
			}

			@Override
			public void onComplete(String response) {


				if (!TextUtils.isEmpty(response)) {
					// type is captured from the enclosing call so the handler knows which key to
					// read from the status reply.
					Map<String,String> map = new HashMap<String, String>();
					map.put("response",response);
					map.put("type",type);
					Message msg = new Message();
					msg.obj = map;
					msg.what = MSG_BIND_SUCCESS;
					mHandler.sendMessage(msg);
				}
				// 隐藏等待窗口
				mHandler.sendEmptyMessage(MSG_HIDEN_WAITTING_DIALOG);
			}
		});
	}

	/**
	 * Sends "type" plus whatever prepareShareTXWeiBoParam appends, such as twitter_id and an
	 * optional audio_id, to connect/share.
	 */
	private void shareTXWeibo(String type) {
		showActivityDialog(true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		if(mPrepareParam != null)
			mPrepareParam.prepareShareTXWeiBoParam(params);
		Request.doAsyncRequest(params, "connect/share", "POST", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException arg0) {
				mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
			}


			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = MSG_SHARE_SUCCESS;
					mHandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * On confirm, opens WebActivity with bind=true and the connect/auth URL plus the type query;
	 * for "txweibo" that is connect/auth?type=txweibo. The result returns to the host activity
	 * with request code 234.
	 */
	private void toConnect(final String type) {
		new MessageBoxDialog.Builder(mContext,
				2)
				.setMessageAndStyle("你还没有互联，现在去设置吗？",
						R.style.MessageBoxMessageStyle).setOtherButton("确定",R.style.DoneButtonStyle, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent(mContext,
										WebActivity.class);
								intent.putExtra("bind", true);
								intent.putExtra("uri", StringUtils.getAbsoluteUrl("connect/auth")+"?type="+type);
								mContext.startActivityForResult(intent, 234);

								dialog.dismiss();
							}
						}).setCancelButton("取消", R.style.CancelButtonStyle, 0, null)
				.create().show();
	}

	/**
	 * Picasso's get() blocks and throws on the main thread, so the save runs on a new worker
	 * thread.
	 */
	private void saveNative(final String fileName) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				saveFile(fileName);
			}
		}).start();
	}

	/**
	 * Posts success only when storage is present, the save URL is non-empty, and a bitmap loads.
	 * An exception prints the stack trace and returns without posting either message, so no toast
	 * appears.
	 */
	private void saveFile(final String fileName) {
		if (SDCardUtils.hasSDCard()) {
			String url = null;
			if(mPrepareParam != null)
				url = mPrepareParam.getSaveUrl();
			if(!TextUtils.isEmpty(url)) {
				try {
					Bitmap bmp = Picasso.with(mContext).load(url).get();
					if (bmp != null) {
						// The title is the millisecond timestamp passed from onClick, and the
						// description is empty.
						MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bmp,
								fileName, "");
						// Asks the media scanner to rescan the root of external storage so that
						// gallery apps list the new image.
						getContext().sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://"
												+ Environment.getExternalStorageDirectory())));
						mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			}

		}
		mHandler.sendEmptyMessage(MSG_SAVE_FAILD);
		return;
	}


	/**
	 * scene 0 sends to a friend chat and scene 1 to the timeline. Nothing happens when WeChat
	 * fails the check, the param is null, the map is null, or pic_url is empty.
	 */
	private void shareWeixin(final int scene) {
		if(WXUtil.checkWX(mContext, true) && mPrepareParam != null) {
			final Map<String,String> map = mPrepareParam.getShareWeiXinParam();

			if(map != null) {
				String thumb_url = map.get("pic_url");
				if(!TextUtils.isEmpty(thumb_url)) {
					// The loading dialog shows in onPreLoad and hides in both onSuccess and
					// onError; each goes through mHandler because the callback thread is not fixed
					// here.
					PicassoUtil.loadingBitmap(thumb_url, new PicassoUtil.CallBack() {
						@Override
						public void onSuccess(Bitmap bitmap) {
							mHandler.sendEmptyMessage(MSG_HIDEN_WAITTING_DIALOG);
							if(bitmap != null) {
								byte[] thumb = WXUtil.bmpToThumbData(bitmap,false);
								String title = map.get("title");
								String text = map.get("text");
								String url = map.get("url");
								WXUtil.sendMsg(mContext,thumb,null,false,title,text,url,mPrepareParam.getWXKey(),"webpage",scene);
							}

						}

						@Override
						public void onPreLoad() {
							mHandler.sendEmptyMessage(MSG_SHOW_WAITTING_DIALOG);
						}

						@Override
						public void onError() {
							mHandler.sendEmptyMessage(MSG_HIDEN_WAITTING_DIALOG);
						}


					},mContext);


				}
			}
		}
	}


	/**
	 * Copies the chosen map into a JSONObject; a null map still sends an empty object to QQUtil.
	 */
	private void shareQQ(boolean isQzone) {

		if(QQUtil.checkQQ(mContext)) {
			Map<String,String> map = null;
			if(isQzone) {
				if(mPrepareParam != null)
					map = mPrepareParam.getShareQZoneParam();
				JSONObject obj = new JSONObject();
				if(map != null)
					obj.putAll(map);
				QQUtil.ShareToQzone(mContext,obj);
			} else {
				if(mPrepareParam != null)
					map = mPrepareParam.getShareQQParam();
				JSONObject obj = new JSONObject();
				if(map != null)
					obj.putAll(map);
				QQUtil.ShareToQQ(mContext, obj);
			}
		}
	}


	/**
	 * The sheet is dismissed before any branch runs. to starts empty, and onShare fires with it
	 * unless cancel, the default branch, or the logged-out magazine return skips it.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		boolean onShare = true;
		String to = "";
		switch (v.getId()) {
		case R.id.weixin_friend:
			// 0: 微信好友
			shareWeixin(0);
			to = "weixin";
			break;
		case R.id.weixin_friend_circle:
			// 1: 朋友圈
			shareWeixin(1);
			to = "pengyou";
			break;
		case R.id.qzone:                                    // QQ空间
			shareQQ(true);
			to = "qzone";
			break;
		case R.id.qq_friends:                             // 分享到QQ
			shareQQ(false);
			to = "qq";
			break;
		case R.id.sina_weibo:
			// A logged-out tap opens the login screen instead, yet still reports "sina" to
			// onShare, and the same holds for "tencentweibo".
			if(ValnorixPrefences.isLogin(getContext())) {
				Intent intent = new Intent(mContext, ShareToSinaWeiboActivity.class);
				if(mPrepareParam != null)
					mPrepareParam.prepareShareSinaWeiBoParam(intent);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), LoginRegisterActivity.class);
				getContext().startActivity(intent);
			}
			to = "sina";
			break;
		case R.id.tx_weibo:
			if(ValnorixPrefences.isLogin(getContext()))
				BindAcctount("txweibo");
			else {
				Intent intent = new Intent(getContext(), LoginRegisterActivity.class);
				getContext().startActivity(intent);
			}
			to = "tencentweibo";
			break;
		case R.id.cancel:
			onShare = false;
			if (mPrepareParam != null) {
				mPrepareParam.onCancel();
			}
			dismiss();
			break;
		case R.id.share_in_magazine:
			if (!ValnorixPrefences.isLogin(mContext)) {
				mContext.startActivity(new Intent(mContext, LoginRegisterActivity.class));
				// This return skips onShare, so a logged-out magazine tap is not reported, unlike
				// the Weibo branches.
				return;
			}
			Intent i = new Intent(getContext(), CollectMagazineActivity.class);
			if(mPrepareParam != null)
				mPrepareParam.prepareShareToMagazine(i);
			mContext.startActivity(i);
			to = "magazine";
			break;
		case R.id.xiangce:
			// A millisecond timestamp string becomes the image title, so repeated saves get
			// distinct names.
			saveNative(String.valueOf(System.currentTimeMillis()));
			to = "album";
			break;
		default:
			onShare = false;
			break;
		}

		if(onShare && mPrepareParam != null)
			mPrepareParam.onShare(to);

	}


	//暴露给调用者的接口
	public interface PrepareParam {
		/**
		 * The prepare methods fill the given Intent or request list in place just before launch.
		 * The WeChat map must hold pic_url, title, text and url, which shareWeixin reads.
		 */
		void prepareShareToMagazine(Intent i);
		void prepareShareTXWeiBoParam(List<NameValuePair> params);
		void prepareShareSinaWeiBoParam(Intent intent);
		void onShare(String to);
		void onCancel();

		String getWXKey();
		Map<String, String> getShareWeiXinParam();
		Map<String, String> getShareQZoneParam();
		Map<String, String> getShareQQParam();

		String getSaveUrl();
		/**
		 * Called once from onCreate, after all views are bound.
		 */
		void hiddenButton(ShareDialog dialog);
	}


	/**
	 * Fills the given dialog's callbacks from hotMessage, which every callback captures;
	 * getShareMap runs with this instance's context, not the argument's.
	 */
	public void prepareShareDialog(ShareDialog dialog, final HotMessage hotMessage) {
		dialog.setPrepareParam(new PrepareParam() {

			@Override
			public void prepareShareToMagazine(Intent i) {
				i.putExtra("suid", hotMessage.twitter_author_uid);
				i.putExtra("stid", hotMessage.twitter_id);
				// Falls back to the nested goods title when the message's own title is empty; msg
				// stays null or empty if both are missing.
				String msg = hotMessage.goods_title;
				if (TextUtils.isEmpty(msg)) {
					if (hotMessage.goods != null) {
						msg = hotMessage.goods.goods_title;
					}
				}
				i.putExtra("msg", msg);
				i.putExtra("thumb_url", hotMessage.pic_url_j);
			}

			@Override
			public void prepareShareTXWeiBoParam(List<NameValuePair> params) {
				params.add(new BasicNameValuePair("twitter_id", hotMessage.twitter_id));
				if (hotMessage.audio != null && !TextUtils.isEmpty(hotMessage.audio.audio_id))
					params.add(new BasicNameValuePair("audio_id", hotMessage.audio.audio_id));
			}

			@Override
			public void prepareShareSinaWeiBoParam(Intent intent) {
				intent.putExtra("stid", hotMessage.twitter_id);
				if (hotMessage.audio != null && !TextUtils.isEmpty(hotMessage.audio.audio_id))
					intent.putExtra("audio_id", hotMessage.audio.audio_id);
				intent.putExtra("thumb_url", hotMessage.pic_url_j);
			}

			@Override
			public void onShare(String to) {
				// Posts the same four fields for every target; the to argument is not included.
				StatisticsRequestV1.postEventStatistic("statistics/share",
						new String[]{"r", "twitter_id", "is_doota", "goods_id"},
						new String[]{hotMessage.R, hotMessage.twitter_id, hotMessage.is_doota, hotMessage.twitter_goods_id});
			}

			@Override
			public void onCancel() {

			}

			@Override
			public String getWXKey() {
				return "danbao";  // 固定值
			}

			@Override
			public Map<String, String> getShareWeiXinParam() {
				return getShareMap(hotMessage);
			}

			@Override
			public Map<String, String> getShareQZoneParam() {
				// getShareMap returns a new map on each call, so adding message_type here does not
				// alter the WeChat map.
				Map<String,String> map = getShareMap(hotMessage);
				map.put("message_type","image");
				return map;
			}

			@Override
			public Map<String, String> getShareQQParam() {
				Map<String,String> map = getShareMap(hotMessage);
				map.put("message_type","image");
				return map;
			}

			@Override
			public String getSaveUrl() {
				return hotMessage.pic_url;
			}

			@Override
			public void hiddenButton(ShareDialog dialog) {
			}
		});
	}

	/**
	 * Builds the map shared by WeChat and QQ: pic_url_j as the thumbnail, a fixed title string,
	 * the goods title as text, and a URL from WXUtil.makeDanBaoUrl.
	 */
	private Map<String,String> getShareMap(HotMessage hotMessage) {
		Map<String,String> shareTWeixinMap = new HashMap<String, String>();
		shareTWeixinMap.put("pic_url", hotMessage.pic_url_j);
		shareTWeixinMap.put("title", getContext().getResources().getString(R.string.share_baobei_title));
		String msg = hotMessage.goods_title;
		if (TextUtils.isEmpty(msg)) {
			if (hotMessage.goods != null) {
				msg = hotMessage.goods.goods_title;
			}
		}
		shareTWeixinMap.put("text", msg);
		String userid = ValnorixPrefences.getUserID(getContext());
		// Only null triggers the fallback to the last stored user id; an empty id passes through
		// unchanged.
		if (userid == null)
			userid = ValnorixPrefences.getLastUserID(getContext());

		shareTWeixinMap.put("url",  WXUtil.makeDanBaoUrl(hotMessage.twitter_id, userid));
		return shareTWeixinMap;
	}
}
