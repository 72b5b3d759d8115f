/*
 * Renders one order as a shop header followed by rows of the goods it contains, and adds that
 * block to itself as its only child. The six-argument constructor stores the order and display
 * options, then calls initView, which inflates the header, binds shop name, status and avatar, and
 * fills the goods container. The goods list is either expanded to every item or collapsed to a
 * computed count. Tapping the shop icon or name opens the shop screen. Tapping "contact seller"
 * routes by the order's IM channel, either to QQ through popToQQ or to a web IM page through
 * toWapIM.
 */
package com.valnorix.hd.doota.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderGoods;
import com.valnorix.hd.doota.order.model.OrderInfo;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class OrderListShopLinearLayout extends LinearLayout {

	private Order mOrderInfo;
	private LayoutInflater mLayoutInflater;
	private boolean isSpread;// 判断是否展开订单列表中的商品
	private Context mContext;
	public static final int ITEM_COUNT_ZIP = 2;// 默认显示的订单列表中所包含的商品的个数
	// 若设置了展开和收起则如果商品的个数大于设置的收起的个数则在收起的情况下则显示忽略不计的个数
	private int mVisibleChildViewCount = -1;
	private boolean showState;// 是否在初始化view是显示订单状态

	// 联系卖家需要的属性
	private FragmentManager mFragmentManager;


	/**
	 * Only stores the context: the inflater stays null and initView is not called, so this
	 * instance shows nothing.
	 */
	public OrderListShopLinearLayout(Activity context) {
		super(context);
		mContext = context;
	}

	/**
	 * All fields must be assigned before initView runs, because initView reads the inflater,
	 * order, flags and visible count.
	 */
	public OrderListShopLinearLayout(Activity context, Order orderShopInfo,
			boolean isSpread, int visibleChildViewCount, boolean showState,
			FragmentManager mFragmentManager) {
		super(context);
		mContext = context;
		mOrderInfo = orderShopInfo;
		this.mFragmentManager = mFragmentManager;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.isSpread = isSpread;
		this.mVisibleChildViewCount = visibleChildViewCount;
		this.showState = showState;
		initView();
	}

	/**
	 * 跳转到qq联系卖家
	 * 
	 * @param shopIntro
	 */
	private void popToQQ(final OrderInfo shopIntro) {
		// With no QQ number, a toast is shown for 2000 ms and nothing is sent.
		if (TextUtils.isEmpty(shopIntro.qq)) {
			CustomToast.makeText(getContext(), R.string.im_qq_empty, 2000)
					.show();
		} else {
			// The stored count decides whether to confirm first: above 2 the message is sent
			// straight away. Otherwise the dialog is shown and the count is raised. If the count
			// starts at 0, the dialog appears on three taps (counts 0, 1, 2) and later taps go
			// straight to QQ.
			int tagPops = ValnorixPrefences.getContactShopQQTimes(getContext());
			if (tagPops > 2) {
				if (shopIntro != null)
					QQUtil.sendMsg(getContext(), shopIntro.qq,
							"");
			} else {
				new MessageBoxDialog.Builder(getContext(), 2)
						.setMessageAndStyle(R.string.danbao_to_qq_title,
								R.style.MessageBoxMessageStyle)
						.setOtherButton(R.string.danbao_btn_toqq,
								R.style.DoneButtonStyle, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (shopIntro != null)
											QQUtil.sendMsg(getContext(),
													shopIntro.qq,
													"");
										dialog.dismiss();
									}
								})
						.setCancelButton(R.string.cancel,
								R.style.CancelButtonStyle, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				// The count is raised when the dialog is shown, so a cancel counts the same as a
				// confirm.
				int count = ValnorixPrefences.getContactShopQQTimes(getContext());
				ValnorixPrefences.setContactShopQQTimes(getContext(), ++count);
			}
		}
	}

	/**
	 * Builds the whole view once, from constructor state. The header and goods rows are inflated
	 * without a parent and attached explicitly, the header itself only at the end.
	 */
	private void initView() {
		// 初始化跟模块
		View viewOrderShop = mLayoutInflater.inflate(
				R.layout.order_list_shop_item, null);

		ImageView shopIcon = (ImageView) viewOrderShop
				.findViewById(R.id.shop_icon);
		TextView shopName = (TextView) viewOrderShop
				.findViewById(R.id.shop_name);
		// One listener is shared by the icon and the name. It opens the shop screen with the shop
		// id and the order's r value, and only when the shop id is non-empty.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mOrderInfo != null && mOrderInfo.orderInfo != null
						&& !TextUtils.isEmpty(mOrderInfo.orderInfo.shop_id)) {
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("shop_id", mOrderInfo.orderInfo.shop_id);
					intent.putExtra("r", mOrderInfo.r);
					mContext.startActivity(intent);
				}

			}
		};

		shopIcon.setOnClickListener(listener);
		shopName.setOnClickListener(listener);

		TextView orderState = (TextView) viewOrderShop
				.findViewById(R.id.order_state);
		TextView orderContactSeller = (TextView) viewOrderShop
				.findViewById(R.id.order_contact_seller);
		orderContactSeller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(mContext, "进入im", Toast.LENGTH_SHORT).show();
				// Like the header binding below, this checks mOrderInfo and orderInfo for
				// null, so a tap on an order without orderInfo does nothing more.
				if (mOrderInfo == null || mOrderInfo.orderInfo == null)
					return;
				// "1" and "2" take the same web IM path. Any other value, including null, leaves
				// the tap with no further effect.
				String imChannel = mOrderInfo.orderInfo.im_channel;
				// 0跳转QQ，1和2跳转IM wap页
				if ("0".equals(imChannel)) {
					popToQQ(mOrderInfo.orderInfo);
				} else if ("1".equals(imChannel)) {
					toWapIM(mOrderInfo.orderInfo.im_url);
				} else if ("2".equals(imChannel)) {
					toWapIM(mOrderInfo.orderInfo.im_url);
				}
			}
		});

		// The status view is hidden outright when showState is false, though its text is still set
		// below.
		orderState.setVisibility(showState ? View.VISIBLE : View.GONE);

		if (mOrderInfo != null && mOrderInfo.orderInfo != null) {
			shopName.setText(mOrderInfo.orderInfo.shop_name);
			orderState.setText(mOrderInfo.orderInfo.status_text);
			// An avatar is loaded, cropped to a circle, only for a non-empty URL. Otherwise the
			// layout's own image stays.
			if (!TextUtils.isEmpty(mOrderInfo.orderInfo.shop_face_img)) {
				Picasso.with(getContext()).load(mOrderInfo.orderInfo.shop_face_img)
						.transform(PicassoUtil.getCircleTransformation(getContext())).into(shopIcon);
			}
		}
		// 初始化订单每种商品 可收起，展开的订单子Item
		ViewGroup viewShopGoods = (ViewGroup) viewOrderShop
				.findViewById(R.id.order_list_shop_goods);

		// 处理展开的
		if (isSpread) {
			// Expanded mode adds a row for every item in the goods list, ignoring the
			// visible-count setting.
			for (int i = 0; i < mOrderInfo.orderGoodsList.size(); i++) {
				OrderGoods orderGoods = mOrderInfo.orderGoodsList.get(i);
				View viewShopGood = mLayoutInflater.inflate(
						R.layout.order_list_goods_item, null);
				ImageView orderGoodsPic = (ImageView) viewShopGood
						.findViewById(R.id.order_list_goods_pic);
				TextView orderGoodsTitle = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_title);
				TextView orderGoodsPrice = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_price);
				TextView orderGoodsCount = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_count);
				View order_goods_Divider = viewShopGood
				 .findViewById(R.id.order_goods_divider);
				
				// Only the last row hides its divider. In a three-item list, rows 0 and 1 show one
				// and row 2 does not.
				if (i >= mOrderInfo.orderGoodsList.size() - 1) {
					 order_goods_Divider.setVisibility(View.GONE);
				}else {
					order_goods_Divider.setVisibility(View.VISIBLE);
				}

				orderGoodsTitle.setText(orderGoods.goods_title);
				orderGoodsPrice.setText(StringUtils.formatMoneyUnit(orderGoods.price));
				orderGoodsCount.setText(orderGoods.amount);

				if (!TextUtils.isEmpty(orderGoods.b_pic_url)) {
					Picasso.with(getContext()).load(orderGoods.b_pic_url)
							.into(orderGoodsPic);
				}

				viewShopGoods.addView(viewShopGood);
			}
		} else {
			// A count of -1, or one larger than the list, falls back to at most ITEM_COUNT_ZIP
			// items. For 5 goods with -1 this gives 2, and for 1 good with a count of 3 it gives
			// 1. Any other value is used as is: 5 goods with 3 gives 3, and 0 gives no rows.
			int visibleViewCount = 0;
			if (mVisibleChildViewCount == -1
					|| mVisibleChildViewCount > mOrderInfo.orderGoodsList
							.size()) {
				visibleViewCount = mOrderInfo.orderGoodsList.size() > ITEM_COUNT_ZIP ? ITEM_COUNT_ZIP
						: mOrderInfo.orderGoodsList.size();
			} else {
				visibleViewCount = mVisibleChildViewCount;
			}

			for (int i = 0; i < visibleViewCount; i++) {
				OrderGoods orderGoods = mOrderInfo.orderGoodsList.get(i);
				View viewShopGood = mLayoutInflater.inflate(
						R.layout.order_list_goods_item, null);
				ImageView orderGoodsPic = (ImageView) viewShopGood
						.findViewById(R.id.order_list_goods_pic);
				TextView orderGoodsTitle = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_title);
				TextView orderGoodsPrice = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_price);
				TextView orderGoodsCount = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_count);
				TextView orderGoodsColor = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_color);
				TextView orderGoodsSize = (TextView) viewShopGood
						.findViewById(R.id.order_list_goods_size);
				View order_goods_Divider = viewShopGood
						.findViewById(R.id.order_goods_divider);

				// The divider is hidden on the last visible row, not the last item in the list.
				// With 5 goods collapsed to 2, row 1 has no divider.
				if (i >= visibleViewCount - 1) {
					order_goods_Divider.setVisibility(View.GONE);
				}else {
					order_goods_Divider.setVisibility(View.VISIBLE);
				}

				orderGoodsTitle.setText(orderGoods.goods_title);
				orderGoodsPrice.setText(StringUtils.formatMoneyUnit(orderGoods.price));
				orderGoodsCount.setText(orderGoods.amount);
				// Colour and size are filled only in collapsed mode. The expanded branch leaves
				// those views as inflated.
				orderGoodsColor.setText(orderGoods.color_value);
				orderGoodsSize.setText(orderGoods.size_value);
				if (!TextUtils.isEmpty(orderGoods.b_pic_url)) {
					Picasso.with(getContext()).load(orderGoods.b_pic_url)
							.into(orderGoodsPic);
				}
				viewShopGoods.addView(viewShopGood);
			}

		}

		// The header is attached after all goods rows are in place, so the block appears fully
		// built.
		addView(viewOrderShop);
	}
	
	
	/**
	 * Without a login, the user is sent to the login screen and the IM URL is not passed on. With
	 * a login, the URL opens in the web screen with an empty title.
	 */
	private void toWapIM(String im_url) {
		if (!ValnorixPrefences.isLogin(getContext())) {
			Intent intent = new Intent(getContext(), LoginRegisterActivity.class);
			getContext().startActivity(intent);
			return;
		}
		Intent intent = new Intent(getContext(), WebActivity.class);
		intent.putExtra("uri", im_url);
		intent.putExtra("webtitle", "");
		getContext().startActivity(intent);
	}
	
	
	
	
}
