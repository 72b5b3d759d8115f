/*
 * Shows the signed-in user's profile page as a dialog fragment: a name, an avatar, a blurred
 * background, order-status count badges and a menu of shortcuts. When the view is built and on
 * each resume, it sends two asynchronous GET requests, one for profile stats and one for order
 * counts. Their results go into fields and are applied to the views through mHandler messages. An
 * order-refresh broadcast triggers a new count request. Each tap first passes a login check, then
 * opens a screen through MainActivity.showSecondFragment and dismisses this dialog.
 */
package com.valnorix.hd.profile.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.model.UserStats;
import com.valnorix.hd.doota.order.fragment.OrderListFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.CustomTextView;
import com.valnorix.hd.view.RoundImageView;
import com.valnorix.hd.wxapi.WXUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class PersonalFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Shortcut rows inflated from fragment_personal. initList and initTips assign them, and each
	 * uses this fragment as its click listener, so onClick tells them apart by view id.
	 */
	private RelativeLayout order, logistics, coupon, mylike, attention,
			shopping, payment, receiving, evaluate, refund, shop, set;
	private LinearLayout relativeLayout;
	private TextView nameText, lookText, fansText, countText;
	private TextView payMoneyMessage, deliverGoodsMessage, takeGoodsMessage,
			takeCommentsMessage, backMoneyMessage;
	private RoundImageView peopleImage;
	private ImageView background_mypic;
	private CustomTextView orderText, logisticsText, couponText, likeText,
			attentionText, shopText, setText;
	private View v;
	private UserStats mUserStats;
	/**
	 * Holds the "r" string from the last profile/stats response. Nothing in this class reads it.
	 */
	private String r = "";

	/**
	 * Order counts written by the order/list_classify_statistic callback and read by mHandler when
	 * SHOW_NUM_ORDER arrives. They stay 0 until the first successful response.
	 */
	private int wait_pay, wait_receive, wait_comment, wait_deliver, wait_refund;

	/**
	 * Message codes for mHandler: avatar bitmap ready, order counts ready, background picture to
	 * load.
	 */
	private final int SHOW_PICTURE = 100023;
	private final int SHOW_NUM_ORDER = 100024;
	private final int SHOW_BG = 100025;

	/**
	 * The "showname" value from the last profile response. The name label shows the stored
	 * nickname whether or not this is empty.
	 */
	private String showName;
	private ImageView orderImage, logisticsImage, couponImage, likeImage,
			attentionImage, shopImage, setImage;

	/**
	 * On the refresh action it asks the server for the order counts again, so the badges follow
	 * order changes made on other screens. onCreateView registers it and onDestroy unregisters it.
	 */
	private BroadcastReceiver onOrderStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("com.valnorix.app.action.orderrefresh")) {
				getOrderCountTipData();
			}
		}
	};

	private IntentFilter filter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_PICTURE) {
				if (msg.obj != null) {
					Bitmap bm = (Bitmap) msg.obj;
					peopleImage.setImageBitmap(bm);
					// With no background picture, the avatar URL is loaded again through a blur
					// transformation to fill the header background.
					if (mUserStats.bg_pic == null
							|| mUserStats.bg_pic.equals("")) {
						if (mUserStats != null
								&& !mUserStats.avatar.equals("")) {
							Transformation transformation = PicassoUtil
									.getBlurTransformation(getActivity());
							Picasso.with(getActivity())
									.load(mUserStats.avatar)
									.transform(transformation)
									.into(background_mypic);
						}
					}
				}
			} else if (msg.what == SHOW_BG) {
				// Loads the blurred background picture. It is only posted after getUserInfo has
				// found a non-empty bg_pic.
				if (mUserStats != null && !mUserStats.bg_pic.equals("")) {
					Transformation transformation = PicassoUtil
							.getBlurTransformation(getActivity());
					Picasso.with(getActivity()).load(mUserStats.bg_pic)
							.transform(transformation).into(background_mypic);
				}
			}
			if (msg.what == SHOW_NUM_ORDER) {
				// Each badge shows its count only when positive. For example, wait_pay = 3 shows
				// "3", while 0 makes the badge INVISIBLE, so the layout keeps its space.
				if (wait_pay > 0) {
					payMoneyMessage.setText(wait_pay + "");
					payMoneyMessage.setVisibility(View.VISIBLE);
				} else {
					payMoneyMessage.setVisibility(View.INVISIBLE);
				}
				if (wait_comment > 0) {
					takeCommentsMessage.setText(wait_comment + "");
					takeCommentsMessage.setVisibility(View.VISIBLE);
				} else {
					takeCommentsMessage.setVisibility(View.INVISIBLE);
				}

				if (wait_refund > 0) {
					backMoneyMessage.setText(wait_refund + "");
					backMoneyMessage.setVisibility(View.VISIBLE);
				} else {
					backMoneyMessage.setVisibility(View.INVISIBLE);
				}

				if (wait_receive > 0) {
					takeGoodsMessage.setText(wait_receive + "");
					takeGoodsMessage.setVisibility(View.VISIBLE);
				} else {
					takeGoodsMessage.setVisibility(View.INVISIBLE);
				}

				if (wait_deliver > 0) {
					deliverGoodsMessage.setText(wait_deliver + "");
					deliverGoodsMessage.setVisibility(View.VISIBLE);
				} else {
					deliverGoodsMessage.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be found before the requests start, because the callbacks write to
		// nameText and the badge views.
		v = inflater.inflate(R.layout.fragment_personal, null);
		initTitle();
		initTips();
		initList();
		getUserInfo();
		getOrderCountTipData();
		filter = new IntentFilter();
		filter.addAction("com.valnorix.app.action.orderrefresh");

		// This receiver is paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(onOrderStateReceiver, filter);
		return v;
	}

	@Override
	public void onResume() {
		// Requests both sets of data again on each resume, so the counts and profile reflect
		// changes made while another screen was in front.
		getUserInfo();
		getOrderCountTipData();
		super.onResume();
	}

	/**
	 * Uses a dialog of fixed size: a centered window of 800 by 1500 pixels with the mLockDialog
	 * style, which also supplies the window animations.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.mLockDialog);
		dialog.setContentView(R.layout.fragment_personal);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.mLockDialog);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 800;
		lp.height = 1500;

		dialogWindow.setAttributes(lp);
		return dialog;
	}

	/**
	 * Finds the header views. A tap on the background image reaches onClick but matches no case,
	 * so it only dismisses the dialog once the user is logged in.
	 */
	private void initTitle() {
		nameText = (TextView) v.findViewById(R.id.personal_name_text);
		lookText = (TextView) v.findViewById(R.id.lookText);
		fansText = (TextView) v.findViewById(R.id.fans);
		countText = (TextView) v.findViewById(R.id.count);
		peopleImage = (RoundImageView) v.findViewById(R.id.personal_icon_image);
		background_mypic = (ImageView) v.findViewById(R.id.background_mypic);
		background_mypic.setOnClickListener(this);
	}

	/**
	 * Binds the five order-status rows, whose ids select the order_list_type values in onClick.
	 */
	private void initTips() {
		payment = (RelativeLayout) v.findViewById(R.id.profile_login_pay_money);
		payment.setOnClickListener(this);
		shopping = (RelativeLayout) v
				.findViewById(R.id.profile_login_deliver_goods);
		shopping.setOnClickListener(this);
		receiving = (RelativeLayout) v
				.findViewById(R.id.profile_login_take_goods);
		receiving.setOnClickListener(this);
		evaluate = (RelativeLayout) v
				.findViewById(R.id.profile_login_take_comments);
		evaluate.setOnClickListener(this);
		refund = (RelativeLayout) v.findViewById(R.id.profile_login_back_money);
		refund.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(onOrderStateReceiver);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// If the check fails, checkIsLogin has already started the login screen, and the dialog
		// stays open.
		if (this.checkIsLogin()) {
			OrderListFragment orderListFragment = new OrderListFragment();
			Bundle bundle = new Bundle();
			ShopNewFragment shopNewFragment = new ShopNewFragment();
			// Order rows pass an order_list_type and a title to OrderListFragment: 0 for all
			// orders, 1 to pay, 5 to deliver, 2 to receive, 3 to comment, 4 for refunds. The like,
			// attention and shop rows pass shopnewFragment values 0, 1 and 2 to ShopNewFragment.
			switch (viewId) {
			// 我的关注
			case R.id.attention:
				bundle.putInt("shopnewFragment", 1);
				shopNewFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(shopNewFragment);
				break;
			// 待付款的订单
			case R.id.profile_login_pay_money:
				bundle.putInt("order_list_type", 1);
				bundle.putString("title", "待付款");
				orderListFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(orderListFragment);
				break;
			// 待发货的订单
			case R.id.profile_login_deliver_goods:
				bundle.putInt("order_list_type", 5);
				bundle.putString("title", "待发货");
				orderListFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(orderListFragment);
				break;
			// 待收货的订单
			case R.id.profile_login_take_goods:
				bundle.putInt("order_list_type", 2);
				bundle.putString("title", "待收货");
				orderListFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(orderListFragment);
				break;
			// 待评论的订单
			case R.id.profile_login_take_comments:
				bundle.putInt("order_list_type", 3);
				bundle.putString("title", "待评论");
				orderListFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(orderListFragment);
				break;
			// 退款中的订单
			case R.id.profile_login_back_money:
				bundle.putInt("order_list_type", 4);
				bundle.putString("title", "退款中");
				orderListFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(orderListFragment);
				break;
			case R.id.order:
				bundle.putInt("order_list_type", 0);
				bundle.putString("title", "订单");
				orderListFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(orderListFragment);
				break;
			case R.id.logistics:
				LogisticsFragment logisticsFragment = new LogisticsFragment();
				((MainActivity) getActivity()).showSecondFragment(logisticsFragment);
				break;
			case R.id.coupon:
				CouponFragment couponFragment = new CouponFragment();
				((MainActivity) getActivity()).showSecondFragment(couponFragment);
				break;
			case R.id.mylike:
				bundle.putInt("shopnewFragment", 0);
				shopNewFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(shopNewFragment);
				break;
			case R.id.shop:
				bundle.putInt("shopnewFragment", 2);
				shopNewFragment.setArguments(bundle);
				((MainActivity) getActivity())
						.showSecondFragment(shopNewFragment);
				break;
			case R.id.set:
				AppSetttingDialogFragment appSetttingDialogFragment = new AppSetttingDialogFragment();
				// The settings screen opens as its own dialog, not through showSecondFragment.
				appSetttingDialogFragment.show(getFragmentManager(), "");
				break;
			}

			// Runs after any id, matched or not, so every tap by a logged-in user closes this
			// dialog.
			dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Uses reflection to set the private mChildFragmentManager field of the platform Fragment
		// to null after detach, so a later attach does not reuse the manager from the earlier
		// attachment. If the field is missing or cannot be accessed, a RuntimeException is thrown.
		try {
			Field childFragmentManger = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManger.setAccessible(true);
			childFragmentManger.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each shortcut row shares one row layout, so its label and icon are found inside the row by
	 * the same ids, textname and imag_head, and set here. The order and logistics rows both get
	 * the orders icon.
	 */
	private void initList() {
		order = (RelativeLayout) v.findViewById(R.id.order);
		order.setOnClickListener(this);
		logistics = (RelativeLayout) v.findViewById(R.id.logistics);
		logistics.setOnClickListener(this);
		coupon = (RelativeLayout) v.findViewById(R.id.coupon);
		coupon.setOnClickListener(this);
		mylike = (RelativeLayout) v.findViewById(R.id.mylike);
		mylike.setOnClickListener(this);
		attention = (RelativeLayout) v.findViewById(R.id.attention);
		attention.setOnClickListener(this);
		shop = (RelativeLayout) v.findViewById(R.id.shop);
		shop.setOnClickListener(this);
		set = (RelativeLayout) v.findViewById(R.id.set);
		set.setOnClickListener(this);

		payMoneyMessage = (TextView) v
				.findViewById(R.id.profile_login_pay_money_message);
		deliverGoodsMessage = (TextView) v
				.findViewById(R.id.profile_login_deliver_goods_message);
		takeGoodsMessage = (TextView) v
				.findViewById(R.id.profile_login_take_goods_message);
		takeCommentsMessage = (TextView) v
				.findViewById(R.id.profile_login_take_comments_message);
		backMoneyMessage = (TextView) v
				.findViewById(R.id.profile_login_back_money_message);

		orderText = (CustomTextView) order.findViewById(R.id.textname);
		orderText.setText("全部订单");
		logisticsText = (CustomTextView) logistics.findViewById(R.id.textname);
		logisticsText.setText("物流查询");
		couponText = (CustomTextView) coupon.findViewById(R.id.textname);
		couponText.setText("我的优惠券");
		likeText = (CustomTextView) mylike.findViewById(R.id.textname);
		likeText.setText("我的喜欢");
		attentionText = (CustomTextView) attention.findViewById(R.id.textname);
		attentionText.setText("我的关注");
		shopText = (CustomTextView) shop.findViewById(R.id.textname);
		shopText.setText("关注的商家");
		setText = (CustomTextView) set.findViewById(R.id.textname);
		setText.setText("设置");

		orderImage = (ImageView) order.findViewById(R.id.imag_head);
		orderImage.setImageDrawable(getResources().getDrawable(
				R.drawable.me_ico_orders));
		logisticsImage = (ImageView) logistics.findViewById(R.id.imag_head);
		logisticsImage.setImageDrawable(getResources().getDrawable(
				R.drawable.me_ico_orders));
		couponImage = (ImageView) coupon.findViewById(R.id.imag_head);
		couponImage.setImageDrawable(getResources().getDrawable(
				R.drawable.me_ico_coupons));
		likeImage = (ImageView) mylike.findViewById(R.id.imag_head);
		likeImage.setImageDrawable(getResources().getDrawable(
				R.drawable.me_ico_like));
		attentionImage = (ImageView) attention.findViewById(R.id.imag_head);
		attentionImage.setImageDrawable(getResources().getDrawable(
				R.drawable.me_ico_attention));
		shopImage = (ImageView) shop.findViewById(R.id.imag_head);
		shopImage.setImageDrawable(getResources().getDrawable(
				R.drawable.me_ico_shop));
		setImage = (ImageView) set.findViewById(R.id.imag_head);
		setImage.setImageDrawable(getResources().getDrawable(
				R.drawable.me_ico_site));

	}

	/**
	 * Sends the stored user id to profile/stats and fills mUserStats from the "stats" and
	 * "profile" objects in the reply. A missing stats or profile object ends the callback before
	 * any view or preference changes. Exceptions are only logged.
	 */
	private void getUserInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", ValnorixPrefences
				.getUserID(getActivity().getApplicationContext())));
		Request.doAsyncRequestWithHandlder(params, "profile/stats", "GET",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {
						Debug.info(e + "wangxiaoming");
					}

					@Override
					public void onComplete(String response) {
						Debug.info(response + "wangxiaoming");
						if (!TextUtils.isEmpty(response)) {
							JSONObject object = (JSONObject) JSONValue
									.parse(response);
							if (object != null) {

								JSONObject stats = JSonUtils.getJSonObject(
										object, "stats");
								r = JSonUtils.getString(object, "r");

								mUserStats = UserStats.builder(stats);

								JSONObject profile = JSonUtils.getJSonObject(
										object, "profile");

								if (mUserStats == null || profile == null) {
									return;
								}
								// The profile gives the avatar from avatar_a. bg_pic is set from
								// avatar_e and later replaced by background_picture, so the later
								// key decides the background.
								mUserStats.avatar = JSonUtils.getString(
										profile, "avatar_a");
								mUserStats.bg_pic = JSonUtils.getString(profile,
										"avatar_e");

								mUserStats.about_me = JSonUtils.getString(
										profile, "about_me");

								mUserStats.is_daren = JSonUtils.getInt(profile,
										"is_daren");

								mUserStats.bg_pic = JSonUtils.getString(profile,
										"background_picture");
								Log.v("background", JSonUtils.getString(
										profile, "background_picture"));

								mUserStats.point_num = JSonUtils.getInt(stats,
										"point_num");

								// Stops here if the fragment is no longer attached, since the
								// steps below need the activity's context.
								if (getActivity() == null) {
									return;
								}
								// Saves the server nickname into preferences, and the name label
								// then reads it back from there.
								ValnorixPrefences.setNickName(
										getActivity().getApplicationContext(),
										JSonUtils.getString(profile, "nickname"));

								showName = JSonUtils.getString(profile,
										"showname");

								// The background message is only posted inside this block, so a
								// profile with no avatar gets neither an avatar image nor a
								// background, even when bg_pic is set.
								if (!StringUtils
										.isNullOrEmpty(mUserStats.avatar)) {
									PicassoUtil.loadingBitmap(
											mUserStats.avatar,
											new PicassoUtil.CallBack() {
												@Override
												public void onSuccess(
														Bitmap bitmap) {
													// The bitmap reaches the views through mHandler as a
													// SHOW_PICTURE message, not directly in this
													// callback.
													Message msg = new Message();
													msg.obj = bitmap;
													msg.what = SHOW_PICTURE;
													mHandler.sendMessage(msg);
												}

												@Override
												public void onPreLoad() {

												}

												@Override
												public void onError() {

												}
											}, getActivity());

									if (mUserStats != null
											&& !mUserStats.bg_pic.equals("")) {
										Message msg = new Message();
										msg.what = SHOW_BG;
										mHandler.sendMessage(msg);
									}

									int is_daren = mUserStats.is_daren;
								}

								// 两种情况都显示保存的昵称
								if (showName == null || "".equals(showName)) {
									nameText.setText(ValnorixPrefences
											.getNickName(getActivity()
													.getApplicationContext()));
								} else {
									nameText.setText(ValnorixPrefences
											.getNickName(getActivity()
													.getApplicationContext()));
								}
							}
						}
					}
				});
	}

	/**
	 * Requests coupon/tips with no parameters. The "data" object it reads is not stored or shown
	 * anywhere.
	 */
	public void getExpireTips() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(params, "coupon/tips", "GET",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {

					}

					@Override
					public void onComplete(String response) {
						if (!TextUtils.isEmpty(response)) {
							JSONObject object = (JSONObject) JSONValue
									.parse(response);
							if (object != null) {
								JSonUtils.getJSonObject(object, "data");
							}
						}
					}
				});
	}

	/**
	 * Fetches the per-status order counts. The reply wraps its result as data.code and data.data,
	 * and only code 0 updates the counts and posts SHOW_NUM_ORDER.
	 */
	private void getOrderCountTipData() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(nameValuePairs,
				"order/list_classify_statistic", "GET",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {

					}

					@Override
					public void onComplete(String response) {
						if (!TextUtils.isEmpty(response)) {
							JSONObject o = JSonUtils
									.getJSonObject(JSonUtils
											.getJSONObject(response), "data");
							int code = JSonUtils.getInt(o, "code");
							switch (code) {
							case 0:
								JSONObject obj = JSonUtils
										.getJSonObject(o, "data");
								wait_pay = JSonUtils.getInt(obj, "wait_pay");
								wait_receive = JSonUtils.getInt(obj,
										"wait_receive");
								wait_comment = JSonUtils.getInt(obj,
										"wait_comment");
								// The server keys differ from the field names: "wait_send" fills
								// wait_deliver and "refund" fills wait_refund.
								wait_deliver = JSonUtils.getInt(obj, "wait_send");
								wait_refund = JSonUtils.getInt(obj, "refund");
								Message msg = new Message();
								msg.what = SHOW_NUM_ORDER;
								mHandler.sendMessage(msg);
								break;
							// A non-zero code leaves the previous counts and badges as they were.
							default:
								break;
							}
						}
					}
				});
	}

	/**
	 * Returns true when the preferences say the user is logged in, or when WXUtil.checkWX returns
	 * false. Otherwise it starts LoginRegisterActivity and returns false. It reads the context
	 * from v, so onCreateView must have run first.
	 */
	public boolean checkIsLogin() {
		boolean isLogined = false;
		if (ValnorixPrefences.isLogin(v.getContext())
				|| !WXUtil.checkWX(v.getContext(), false)) {
			isLogined = true;
		} else {
			Intent intent = new Intent(getActivity(),
					LoginRegisterActivity.class);
			startActivity(intent);
		}
		return isLogined;
	}

}
