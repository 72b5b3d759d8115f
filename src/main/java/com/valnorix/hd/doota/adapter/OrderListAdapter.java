/*
 * Renders an order list in which each row is either a single order or a merged group of orders,
 * chosen by each model's modelType. getView inflates order_item only when no recycled view is
 * offered and caches its child views in a ViewHolder. It then fills the holder through
 * setViewNormalData or setViewMergerData. Single rows pick their action buttons from the order's
 * status and flags in divideViewBtnByType. Merged rows show a collapsed preview that expands in
 * place, and mItemShopSpreadFlags records which positions are expanded until resetMergeFlag clears
 * it. Button taps open fragments through MainActivity, post statistics events, or send POST
 * requests whose replies update the row or broadcast refresh intents.
 */
package com.valnorix.hd.doota.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.adapter.ImageListCacheAdapter;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.order.fragment.OrderCommentFragment;
import com.valnorix.hd.doota.order.fragment.OrderDetailFragment;
import com.valnorix.hd.doota.order.fragment.OrderPayWayFragment;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderListItemModel;
import com.valnorix.hd.doota.view.OrderListShopLinearLayout;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.fragment.LogisticsFragment;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Relies on the inflater and mContext inherited from ImageListCacheAdapter. Items come from
 * mOrderListModels, so getItem always returns an OrderListItemModel, even though it is typed as
 * Object.
 */
public class OrderListAdapter extends ImageListCacheAdapter<Object> {

	/**
	 * These values must match OrderListItemModel.modelType, because getItemViewType returns
	 * modelType unchanged and getView switches on these constants.
	 */
	public static final int ORDER_LIST_ITEM_ITEM_NORMAL = 0;
	public static final int ORDER_LIST_ITEM_ITEM_MERGER = 1;// 合并和拆分类型
	/**
	 * ListView requires every getItemViewType result to lie in 0..count-1, so a modelType other
	 * than 0 or 1 falls outside the range this count declares.
	 */
	private final int ORDER_LIST_TYPE_COUNT = 2;

	/**
	 * Held by reference, not copied. Changes the caller makes to the same list appear once the
	 * adapter is told to refresh.
	 */
	private List<OrderListItemModel> mOrderListModels;
	/**
	 * Hosts every fragment opened from a row and sends the order refresh broadcasts. Only the
	 * five-argument constructor sets it.
	 */
	private MainActivity mActivity;
	private FragmentManager mFragmentManager;
	private Context context;
	/**
	 * Only compared with 0; the result is passed as a boolean to every OrderListShopLinearLayout
	 * built here.
	 */
	private int mOrderListType;
	/**
	 * Keyed by adapter position, not by order. A true value makes that merged row rebind fully
	 * expanded. Because the key is a position, resetMergeFlag is needed when the list contents
	 * change, or an expansion would carry over to whatever row now sits at that position.
	 */
	private SparseBooleanArray mItemShopSpreadFlags = new SparseBooleanArray();

	public boolean isUseCouponList = false;

	/**
	 * Leaves the list null, so getCount reports 0 until setOrders supplies one. The activity and
	 * fragment manager stay unset.
	 */
	public OrderListAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	public OrderListAdapter(Activity context, MainActivity activity,
			List<OrderListItemModel> orderList, int orderListType,
			FragmentManager fragmentManager) {
		super(context);
		this.context = context;
		this.mActivity = activity;
		this.mFragmentManager = fragmentManager;
		mOrderListModels = orderList;
		mOrderListType = orderListType;
	}

	/**
	 * Only swaps the reference. It does not notify the ListView, so the caller must request the
	 * refresh.
	 */
	public void setOrders(List<OrderListItemModel> orders) {
		this.mOrderListModels = orders;
	}

	/**
	 * A null list yields an empty adapter instead of an exception.
	 */
	public int getCount() {
		return mOrderListModels == null ? 0 : mOrderListModels.size();
	}

	public Object getItem(int position) {
		return mOrderListModels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return mOrderListModels.get(position).modelType;
	}

	public int getViewTypeCount() {
		return ORDER_LIST_TYPE_COUNT;
	}

	/**
	 * Dropping every flag makes all merged rows rebind in their collapsed form.
	 */
	public void resetMergeFlag() {
		mItemShopSpreadFlags.clear();
	}

	/**
	 * Both branches bind the same way; the first one also creates the holder. A row-wide click
	 * listener is set only for single-order rows. ListView recycles views per view type, so a
	 * merged row never receives a view that carries a single row's listener.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderListItemModel orderListModel = mOrderListModels.get(position);
		int itemType = getItemViewType(position);
		if (convertView == null) {
			final ViewHolder viewHolder = new ViewHolder();
			// One layout serves both view types; they differ only in how the holder is filled.
			convertView = inflater.inflate(R.layout.order_item, null);

			viewHolder.orderShopGoodsListLayout = (LinearLayout) convertView
					.findViewById(R.id.order_goods_info_layout);
			viewHolder.orderShopGoodsSwitcherView = convertView
					.findViewById(R.id.order_switcher_layout);
			viewHolder.orderShopGoodsSwitcherText = (TextView) convertView
					.findViewById(R.id.order_switcher_text);
			viewHolder.orderCouponMsgLayout = (View) convertView
					.findViewById(R.id.order_coupon_msg_layout);
			viewHolder.orderCouponMsgText = (TextView) convertView
					.findViewById(R.id.order_coupon_msg_text);
			viewHolder.orderTotalPriceText = (TextView) convertView
					.findViewById(R.id.order_total_price_text);
			viewHolder.containerFreight = (TextView) convertView
					.findViewById(R.id.container_freight);
			viewHolder.units = (TextView) convertView.findViewById(R.id.units);
			viewHolder.orderCancelBtn = convertView
					.findViewById(R.id.order_cancel_btn);
			viewHolder.orderPayOffBtn = convertView
					.findViewById(R.id.order_payoff_btn);
			viewHolder.orderRemindSeller = (TextView) convertView
					.findViewById(R.id.order_remindseller_btn);
			viewHolder.orderBtnBottomSecondLayout = convertView
					.findViewById(R.id.order_btn_bottom_second_layout);
			viewHolder.orderBtnBottomLayout = convertView
					.findViewById(R.id.order_btn_bottom_layout);
			viewHolder.orderCheckExpressBtn = (TextView) convertView
					.findViewById(R.id.order_check_express_btn);
			viewHolder.orderConfirmReceiveBtn = convertView
					.findViewById(R.id.order_confirm_receive_btn);
			viewHolder.orderEvaluateBtn = convertView
					.findViewById(R.id.order_evaluate_btn);
			viewHolder.orderShowGoodsBtn = convertView
					.findViewById(R.id.order_show_goods_btn);
			viewHolder.orderCheckShowBtn = (TextView) convertView
					.findViewById(R.id.order_chack_show_btn);
			// Tagging the holder lets recycled views skip the findViewById lookups on later binds.
			convertView.setTag(viewHolder);
			switch (itemType) {
			case ORDER_LIST_ITEM_ITEM_NORMAL:
				// A single-order row reads only the first order, so its ordersList must hold at
				// least one entry.
				final Order order = orderListModel.ordersList.get(0);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						flipOrderDetailPage(order);

					}
				});
				setViewNormalData(viewHolder, orderListModel, position);
				break;
			case ORDER_LIST_ITEM_ITEM_MERGER:
				setViewMergerData(viewHolder, orderListModel, position);
				break;
			default:
				break;
			}
		} else {
			// A recycled view has the same type as the row, so its tag already holds a complete
			// ViewHolder.
			switch (itemType) {
			case ORDER_LIST_ITEM_ITEM_NORMAL:
				final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				final Order order = orderListModel.ordersList.get(0);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						flipOrderDetailPage(order);

					}
				});
				setViewNormalData(viewHolder, orderListModel, position);
				break;
			case ORDER_LIST_ITEM_ITEM_MERGER:
				final ViewHolder holder = (ViewHolder) convertView.getTag();
				setViewMergerData(holder, orderListModel, position);
				break;
			default:
				break;
			}
		}

		return convertView;
	}

	/**
	 * Copies the order's shop name, goods list, id, show flag and r value into the arguments of a
	 * new OrderDetailFragment. It shows that fragment as MainActivity's second fragment, then
	 * broadcasts the order refresh action.
	 */
	private void flipOrderDetailPage(Order order) {
		OrderDetailFragment f = new OrderDetailFragment();
		Bundle b = new Bundle();
		b.putString("shop_name", order.orderInfo.shop_name);
		b.putSerializable("goods", order.orderGoodsList);
		b.putString("order_id", order.orderInfo.order_id);
		b.putBoolean("is_shoppingshow", order.orderInfo.is_shoppingshow);
		b.putString("r", order.r);
		f.setArguments(b);
		mActivity.showSecondFragment(f);
		mActivity.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
	}

	/**
	 * The holder may belong to a recycled row, so the goods container is emptied before the single
	 * shop block is added. The switcher is hidden because a single order never expands.
	 */
	private void setViewNormalData(final ViewHolder holder,
			final OrderListItemModel orderListModel, final int pos) {
		holder.orders = orderListModel.ordersList;
		final Order order = holder.orders.get(0);
		holder.orderShopGoodsListLayout.removeAllViews();
		holder.orderShopGoodsSwitcherView.setVisibility(View.GONE);
		// Passes false and 1, where merged rows pass true or false with -1.
		OrderListShopLinearLayout orderShopInfo = new OrderListShopLinearLayout(
				mContext, order, false, 1, mOrderListType == 0, mFragmentManager);
		orderShopInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				flipOrderDetailPage(order);

			}
		});

		holder.orderShopGoodsListLayout.addView(orderShopInfo);
		// Sets the order-level coupon text first. The model-level check at the end of this method
		// can then hide the layout or replace that text.
		if (!TextUtils.isEmpty(order.orderInfo.coupon_msg)) {
			holder.orderCouponMsgText.setText(order.orderInfo.coupon_msg);
			holder.orderCouponMsgLayout.setVisibility(View.VISIBLE);
		} else {
			holder.orderCouponMsgLayout.setVisibility(View.GONE);
		}
		divideViewBtnByType(holder, order);
		// A null goods list counts as 0 goods in the unit label.
		int goodsNum = 0;
		if (order != null && order.orderGoodsList != null) {
			goodsNum = order.orderGoodsList.size();
		}
		holder.units.setText("共" + goodsNum + "件");
		// The total comes from the list model, not from the order's own total_price.
		holder.orderTotalPriceText.setText(StringUtils
				.formatMoneyUnit(orderListModel.totalPrice));
		// Null or empty freight is shown as "0", so a recycled row never keeps the previous
		// order's freight.
		if (!TextUtils.isEmpty(order.orderInfo.freight)) {
			holder.containerFreight.setText(order.orderInfo.freight);
		} else {
			holder.containerFreight.setText("0");
		}
		// An empty couponMsg hides the layout even if coupon_msg set it visible above. Any other
		// value, null included, replaces the text but leaves the layout's visibility as the
		// earlier check set it.
		if ("".equals(orderListModel.couponMsg)) {
			holder.orderCouponMsgLayout.setVisibility(View.GONE);
		} else {
			holder.orderCouponMsgText.setVisibility(View.VISIBLE);
			holder.orderCouponMsgText.setText(orderListModel.couponMsg);
		}
	}

	/**
	 * Hides all nine buttons and both bars, then enables them by orderType. Flag-driven buttons
	 * are added afterwards regardless of status. Resetting everything first matters because the
	 * holder may carry buttons from a recycled row.
	 */
	private void divideViewBtnByType(final ViewHolder holder, final Order order) {
		// Converts 25 dp to pixels by screen density; at density 2.0 this gives 50 px. The value
		// is used as the evaluate button's left margin when the express button sits beside it.
		int mStartMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, mContext.getResources()
						.getDisplayMetrics());
		// 先隐藏全部按钮，再按订单状态逐个显示

		holder.orderBtnBottomSecondLayout.setVisibility(View.GONE);
		holder.orderBtnBottomLayout.setVisibility(View.GONE);

		holder.orderPayOffBtn.setVisibility(View.GONE);
		holder.orderCancelBtn.setVisibility(View.GONE);
		holder.orderRemindSeller.setVisibility(View.GONE);

		holder.orderCheckExpressBtn.setVisibility(View.GONE);
		holder.orderConfirmReceiveBtn.setVisibility(View.GONE);
		holder.orderEvaluateBtn.setVisibility(View.GONE);

		holder.orderShowGoodsBtn.setVisibility(View.GONE);
		holder.orderCheckShowBtn.setVisibility(View.GONE);

		// Only 10 and 30 get status buttons. Any other orderType leaves just the flag-driven
		// buttons below.
		switch (order.orderInfo.orderType) {
		// 未付款的
		case 10:
			holder.orderBtnBottomSecondLayout.setVisibility(View.VISIBLE);
			holder.orderBtnBottomLayout.setVisibility(View.GONE);

			holder.orderPayOffBtn.setVisibility(View.VISIBLE);

			// With show_pay_button equal to 1, the left margin is cleared and the button stays
			// visible. Any other value hides it again, overriding the VISIBLE set just above.
			if (order.orderInfo.show_pay_button == 1) {
				LinearLayout.LayoutParams payStatusLllp = (LinearLayout.LayoutParams) holder.orderPayOffBtn
						.getLayoutParams();
				payStatusLllp.leftMargin = 0;
				holder.orderPayOffBtn.setLayoutParams(payStatusLllp);

				holder.orderPayOffBtn.setVisibility(View.VISIBLE);
			} else {
				holder.orderPayOffBtn.setVisibility(View.GONE);
			}

			// Opens OrderPayWayFragment for this one order, with buy_one true and the order's id,
			// buyer, price and channel. Merged rows pass total_id with buy_one false instead.
			holder.orderPayOffBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderPayWayFragment fragment = new OrderPayWayFragment(
							new OrderPayWayFragment.onOrderPayWayCallBack() {
								@Override
								public void callback(int type, Intent data) {
								}
							});
					Bundle bundle = new Bundle();
					bundle.putInt("payway_type_from", 0);
					bundle.putString("order_id", order.orderInfo.order_id);
					bundle.putString("buyer_uid", order.orderInfo.buyer_uid);
					bundle.putString("total_price", order.orderInfo.total_price);
					bundle.putString("pay_channel", order.orderInfo.pay_channel);
					bundle.putBoolean("buy_one", true);
					bundle.putString("r", order.r);
					fragment.setArguments(bundle);
					mActivity.showSecondFragment(fragment);
					mActivity.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
					mActivity.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
				}
			});
			holder.orderCancelBtn.setVisibility(View.GONE);
			holder.orderRemindSeller.setVisibility(View.GONE);
			break;
		// Status 30 uses the lower bar with the express and confirm buttons. Confirm stays visible
		// only when show_receive_button is true, and it is made unclickable with no listener
		// attached here.
		case 30:
			holder.orderBtnBottomSecondLayout.setVisibility(View.GONE);
			holder.orderBtnBottomLayout.setVisibility(View.VISIBLE);

			holder.orderCheckExpressBtn.setVisibility(View.VISIBLE);
			holder.orderConfirmReceiveBtn.setVisibility(View.VISIBLE);
			holder.orderEvaluateBtn.setVisibility(View.GONE);

			holder.orderShowGoodsBtn.setVisibility(View.GONE);
			holder.orderCheckShowBtn.setVisibility(View.GONE);

			if (!order.orderInfo.show_receive_button) {
				holder.orderConfirmReceiveBtn.setVisibility(View.GONE);
			}

			holder.orderConfirmReceiveBtn.setClickable(false);
			break;
		default:
			break;
		}

		// Each flag check below forces the lower bar visible. Comment, show, express and
		// check-show buttons can therefore appear on top of any status layout.
		if (order.orderInfo.show_comment_button) {
			holder.orderBtnBottomLayout.setVisibility(View.VISIBLE);
			holder.orderEvaluateBtn.setVisibility(View.VISIBLE);
			holder.orderEvaluateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderCommentFragment f = new OrderCommentFragment();
					Bundle b = new Bundle();
					b.putString("shop_name", order.orderInfo.shop_name);
					b.putSerializable("goods", order.orderGoodsList);
					b.putString("order_id", order.orderInfo.order_id);
					b.putBoolean("is_shoppingshow", order.orderInfo.is_shoppingshow);
					b.putString("r", order.r);
					f.setArguments(b);
					mActivity.showSecondFragment(f);
					mActivity.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
				}
			});
		}
		if (order.orderInfo.is_shoppingshow) {
			holder.orderBtnBottomLayout.setVisibility(View.VISIBLE);
			holder.orderShowGoodsBtn.setVisibility(View.VISIBLE);
			holder.orderShowGoodsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Posts type "add" together with the goods count. The toast that follows
					// depends on whether there is more than one good or exactly one; an empty
					// goods list only posts the event.
					StatisticsRequestV1.postEventStatistic("statistics/click_shaidan_button",
							new String[]{"r", "type", "from", "goods_count"},
							new String[]{order.r, "add", "order_list", String.valueOf(order.orderGoodsList.size())});
					if (order.orderGoodsList.size() > 1) {
						Toast.makeText(context, "跳转  ShowShoppingChooseActivity", 0)
								.show();
						mActivity.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
					} else if (order.orderGoodsList.size() == 1) {
						Toast.makeText(context, "跳转  GoodsChooseActivity", 0).show();
						mActivity.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
					}
				}
			});

		}

		// Both branches set the evaluate button's margin, so a recycled row never keeps the
		// previous row's spacing. With an express id the margin is 25 dp; without one it is 0.
		if (!TextUtils.isEmpty(order.orderInfo.express_id)) {
			LinearLayout.LayoutParams orderEvaluateGoodsLllp = (LinearLayout.LayoutParams) holder.orderEvaluateBtn
					.getLayoutParams();
			orderEvaluateGoodsLllp.leftMargin = mStartMargin;
			holder.orderEvaluateBtn.setLayoutParams(orderEvaluateGoodsLllp);
			holder.orderBtnBottomLayout.setVisibility(View.VISIBLE);
			holder.orderCheckExpressBtn.setVisibility(View.VISIBLE);

			// Screens whose height is 800 or less use the alternative express label.
			if (AppConstants.screenHeight <= 800) {
				holder.orderCheckExpressBtn
						.setText(R.string.order_list_textview_see_express_l);
			}
			holder.orderCheckExpressBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the whole orderInfo plus r to LogisticsFragment.of.
					mActivity.showSecondFragment(LogisticsFragment.of(order.orderInfo, order.r));
				}
			});
		} else {
			LinearLayout.LayoutParams orderEvaluateGoodsLllp = (LinearLayout.LayoutParams) holder.orderEvaluateBtn
					.getLayoutParams();
			orderEvaluateGoodsLllp.leftMargin = 0;
			holder.orderEvaluateBtn.setLayoutParams(orderEvaluateGoodsLllp);
		}

		// Chooses between the long and short label by the same 800 screen-height cutoff used for
		// the express button.
		if (order.orderInfo.has_shoppingshow) {
			holder.orderBtnBottomLayout.setVisibility(View.VISIBLE);
			holder.orderCheckShowBtn.setVisibility(View.VISIBLE);
			if (AppConstants.screenHeight > 800) {
				holder.orderCheckShowBtn.setText(R.string.see_showshopping_detail);
			} else {
				holder.orderCheckShowBtn.setText(R.string.see_showshopping_detail_s);
			}

			holder.orderCheckShowBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same event as the show button but with type "view". The toast that follows
					// also requires the single good to be non-null.
					StatisticsRequestV1.postEventStatistic(
							"statistics/click_shaidan_button",
							new String[] { "r", "type", "from", "goods_count" },
							new String[] {order.r ,"view", "order_list",
									String.valueOf(order.orderGoodsList.size()) });
					if (order.orderGoodsList.size() > 1) {
						Toast.makeText(context, "跳转到ShowShoppingChooseActivity", 0)
								.show();
					} else if (order.orderGoodsList.size() == 1
							&& order.orderGoodsList.get(0) != null) {
						Toast.makeText(context, "跳转到ArticleInfoActivity", 0)
								.show();
					}
				}
			});
		}
		// 通知卖家的按钮
		if (order.orderInfo.is_show_notify_seller_button == 1) {
			// Shows the remind button in the upper bar alongside any pay or cancel button.
			holder.orderBtnBottomSecondLayout.setVisibility(View.VISIBLE);
			holder.orderRemindSeller.setVisibility(View.VISIBLE);
			// A value of 1 renders the done state: done text, transparent background and disabled.
			// Any other value restores the active look and attaches the request listener.
			if (order.orderInfo.has_notifide_seller == 1) {
				holder.orderRemindSeller.setText(mContext.getResources().getString(R.string.order_list_button_item_remind_seller_done));
				holder.orderRemindSeller.setTextColor(Color.parseColor("#ccc2c9"));
				holder.orderRemindSeller.setBackgroundColor(0x00000000);
				holder.orderRemindSeller.setEnabled(false);
			} else {
				holder.orderRemindSeller.setText(mContext.getResources().getString(R.string.order_list_button_item_remind_seller));
				holder.orderRemindSeller.setTextColor(Color.parseColor("#998F95"));
				holder.orderRemindSeller.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_grey_bg));
				holder.orderRemindSeller.setEnabled(true);
				holder.orderRemindSeller.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// POSTs order/notify_seller with the order id. Exceptions are ignored. On
						// a non-empty reply, data.code is read with -1 as the default, and only 0
						// shows the success toast and switches this holder's button to the done
						// state without rebinding the row.
						List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
						requestParams.add(new BasicNameValuePair("order_id",
								order.orderInfo.order_id));
						Request.doAsyncRequestWithHandlder(requestParams,
								"order/notify_seller", "POST",
								new Request.RequestListener() {

									@Override
									public void onException(Request.RequestException e) {
									}

									@Override
									public void onComplete(String result) {
										if (!TextUtils.isEmpty(result)) {
											JSONObject json = (JSONObject) JSONValue.parse(result);
											JSONObject dataJobj = JSonUtils.getJSonObject(json, "data");
											int code = JSonUtils.getIntDefault(dataJobj, "code", -1);
											if (code == 0) {

												CustomToast.makeText(
																mContext,
																mContext.getResources().getString(R.string.order_list_item_remind_seller_success),
																2000).show();
												holder.orderRemindSeller.setText(mContext.getResources().getString(R.string.order_list_button_item_remind_seller_done));
												holder.orderRemindSeller.setTextColor(Color.parseColor("#ccc2c9"));
												holder.orderRemindSeller.setBackgroundColor(0x00000000);
												holder.orderRemindSeller.setEnabled(false);
											}
										}
									}
								});
					}
				});
			}
		}
	}

	/**
	 * Chooses one of three layouts. An expanded position lists every order. If the first order has
	 * two or more goods, only that order is previewed. Otherwise up to the first two orders are
	 * previewed. The pay, cancel, total, count and coupon fields are then set the same way for all
	 * three.
	 */
	private void setViewMergerData(final ViewHolder holder,
			final OrderListItemModel orderListModel, final int pos) {
		holder.orders = orderListModel.ordersList;

		holder.orderShopGoodsListLayout.removeAllViews();

		// indexOfKey filters positions that were never expanded. get would also return false for
		// those.
		if (mItemShopSpreadFlags.indexOfKey(pos) >= 0
				&& mItemShopSpreadFlags.get(pos)) { // 已展开所有合并单的订单
			for (int i = 0; i < holder.orders.size(); i++) {
				final Order order = holder.orders.get(i);
				OrderListShopLinearLayout orderShopInfo = new OrderListShopLinearLayout(
						mContext, order, true, -1, mOrderListType == 0,
						mFragmentManager);
				orderShopInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						flipOrderDetailPage(order);
					}
				});
				holder.orderShopGoodsListLayout.addView(orderShopInfo);
				// Puts a separator after every order except the last. A one-order group still gets
				// one after its only block.
				if (holder.orders.size() == 1
						|| i < holder.orders.size() - 1) {
					View saperatorView = new View(mContext);
					saperatorView.setBackgroundColor(Color
							.parseColor("#26595056"));
					LinearLayout.LayoutParams saperatorLllp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 1);
					int margin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 10, mContext
									.getResources().getDisplayMetrics());
					saperatorLllp.bottomMargin = margin;
					holder.orderShopGoodsListLayout.addView(saperatorView,
							saperatorLllp);
				}

			}
			holder.orderShopGoodsSwitcherView.setVisibility(View.GONE);

		} else if (holder.orders.get(0) != null
				&& holder.orders.get(0).orderGoodsList.size() >= 2) { // 第一个订单中商品数不少于2
			final OrderListShopLinearLayout orderShopInfo = new OrderListShopLinearLayout(
					mContext, holder.orders.get(0), false, -1,
					mOrderListType == 0, mFragmentManager);
			orderShopInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					flipOrderDetailPage(holder.orders.get(0));
				}
			});
			holder.orderShopGoodsListLayout.addView(orderShopInfo);

			// Caps the goods counted as visible at 2.
			int visibleShopGoodsNum = 0;
			if (holder.orders.get(0).orderGoodsList.size() > 2) {
				visibleShopGoodsNum = 2;
			} else {
				visibleShopGoodsNum = holder.orders.get(0).orderGoodsList
						.size();
			}

			// Example: orders with 3 and 2 goods give a total of 5, minus 2 visible, so 3 hidden
			// goods appear in the switcher hint. A single order with 2 goods gives 2 - 2 = 0,
			// which hides the switcher.
			int shopGoodsNumTotal = 0;

			for (Order order : holder.orders) {
				shopGoodsNumTotal += order.orderGoodsList.size();
			}
			shopGoodsNumTotal -= visibleShopGoodsNum;
			if (shopGoodsNumTotal <= 0) {
				holder.orderShopGoodsSwitcherView.setVisibility(View.GONE);
			} else {
				String res = mContext.getResources().getString(
						R.string.order_list_textview_item_switcher_hint);
				String hint = String.format(res, shopGoodsNumTotal);
				holder.orderShopGoodsSwitcherText.setText(hint);
				holder.orderShopGoodsSwitcherView.setVisibility(View.VISIBLE);
			}
		} else {
			// Reached when the first order is null or has fewer than two goods. Each previewed
			// order adds 1 to the visible count regardless of how many goods it holds.
			int visibleShopGoodsNum = 0;
			for (int shopNumIndex = 0; shopNumIndex < 2
					&& shopNumIndex < holder.orders.size(); shopNumIndex++) {
				visibleShopGoodsNum++;
				final Order orderTemp = holder.orders.get(shopNumIndex);
				OrderListShopLinearLayout orderShopInfo;
				// The first previewed order is built with -1 and the second with 1 as the fourth
				// argument.
				if (shopNumIndex < 1) {
					orderShopInfo = new OrderListShopLinearLayout(mContext,
							orderTemp, false, -1, mOrderListType == 0,
							mFragmentManager);
				} else {
					orderShopInfo = new OrderListShopLinearLayout(mContext,
							orderTemp, false, 1, mOrderListType == 0,
							mFragmentManager);
				}
				orderShopInfo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						flipOrderDetailPage(orderTemp);
					}
				});
				holder.orderShopGoodsListLayout.addView(orderShopInfo);

				// A separator follows only the first previewed block.
				if (shopNumIndex < 1) {
					View saperatorView = new View(mContext);
					saperatorView.setBackgroundColor(Color
							.parseColor("#c6eaeaea"));
					LinearLayout.LayoutParams saperatorLllp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 1);
					int margin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 10, mContext
									.getResources().getDisplayMetrics());
					saperatorLllp.bottomMargin = margin;
					holder.orderShopGoodsListLayout.addView(saperatorView,
							saperatorLllp);
				}
				// Recomputed on every loop pass, so the last pass decides the switcher. Example:
				// orders with 1 and 4 goods total 5; after two passes the visible count is 2, so
				// the hint shows 3.
				int shopGoodsNumTotal = 0;

				for (Order order : holder.orders) {
					shopGoodsNumTotal += order.orderGoodsList.size();
				}
				shopGoodsNumTotal -= visibleShopGoodsNum;
				if (shopGoodsNumTotal <= 0) {
					holder.orderShopGoodsSwitcherView.setVisibility(View.GONE);
				} else {
					String res = mContext.getResources().getString(
							R.string.order_list_textview_item_switcher_hint);
					String hint = String.format(res, shopGoodsNumTotal);
					holder.orderShopGoodsSwitcherText.setText(hint);
					holder.orderShopGoodsSwitcherView
							.setVisibility(View.VISIBLE);
				}
			}
		}

		// Posts the show-more event and records this position as expanded, so later rebinds take
		// the expanded branch. It then rebuilds every order block in place and hides the switcher.
		// holder.orders is read at click time, so the listener uses whichever group was last bound
		// to this view.
		holder.orderShopGoodsSwitcherView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsRequestV1.postEventStatistic("statistics/order_list",
						new String[] { "r", "type" },
						new String[] { orderListModel.r, "order_show_more" });

				holder.orderShopGoodsListLayout.removeAllViews();
				mItemShopSpreadFlags.put(pos, true);
				for (int i = 0; i < holder.orders.size(); i++) {
					final Order order = holder.orders.get(i);
					OrderListShopLinearLayout orderShopInfo;
					if (i <= holder.orders.size() - 1) {
						orderShopInfo = new OrderListShopLinearLayout(
								mContext, order, true, -1,
								mOrderListType == 0, mFragmentManager);
					} else {
						orderShopInfo = new OrderListShopLinearLayout(
								mContext, order, true, -1,
								mOrderListType == 0, mFragmentManager);
					}

					orderShopInfo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							flipOrderDetailPage(order);
						}
					});
					holder.orderShopGoodsListLayout.addView(orderShopInfo);
					// Separators here go only between orders and use the same colour as the
					// collapsed preview.
					if (i < holder.orders.size() - 1) {
						View saperatorView = new View(mContext);
						saperatorView.setBackgroundColor(Color
								.parseColor("#c6eaeaea"));
						LinearLayout.LayoutParams saperatorLllp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, 1);
						int margin = (int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										10,
										mContext.getResources()
												.getDisplayMetrics());
						saperatorLllp.bottomMargin = margin;
						holder.orderShopGoodsListLayout.addView(saperatorView,
								saperatorLllp);
					}
				}
				holder.orderShopGoodsSwitcherView.setVisibility(View.GONE);

			}
		});

		// Merged rows always use the upper bar for pay and cancel and keep the lower bar hidden.
		holder.orderBtnBottomSecondLayout.setVisibility(View.VISIBLE);
		holder.orderBtnBottomLayout.setVisibility(View.GONE);

		if (orderListModel.isShowPayButton == 1) {
			holder.orderPayOffBtn.setVisibility(View.VISIBLE);
		} else {
			holder.orderPayOffBtn.setVisibility(View.GONE);
		}

		// Pays for the whole group: sends totalOrderId as total_id with buy_one false, and also as
		// recommend_order_id when the group has at least one order.
		holder.orderPayOffBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				OrderPayWayFragment fragment = new OrderPayWayFragment(new OrderPayWayFragment.onOrderPayWayCallBack() {
					@Override
					public void callback(int type, Intent data) {
					}
				});
				Bundle bundle = new Bundle();
				bundle.putInt("payway_type_from", 0);
				bundle.putString("total_id", orderListModel.totalOrderId);
				bundle.putString("buyer_uid", orderListModel.buyerUid);
				bundle.putString("total_price", orderListModel.totalPrice);
				bundle.putString("pay_channel", orderListModel.payChannel);
				bundle.putBoolean("buy_one", false);
				if (orderListModel.ordersList.size() > 0) {
					bundle.putString("recommend_order_id", orderListModel.totalOrderId);
				}
				bundle.putString("r", orderListModel.r);
				fragment.setArguments(bundle);
				mActivity.showSecondFragment(fragment);
				mActivity.sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));

			}
		});

		if (orderListModel.isShowCancelButton == 1) {
			holder.orderCancelBtn.setVisibility(View.VISIBLE);
		} else {
			holder.orderCancelBtn.setVisibility(View.GONE);
		}

		holder.orderCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Joins tipMsg with a blank line between entries, so ["a", "b"] becomes "a\n\nb".
				// An empty tipMsg gives an empty message.
				StringBuffer title = new StringBuffer();
				StatisticsRequestV1.postEventStatistic("statistics/order_list", new String[] { "r", "type" }, new String[] {
						orderListModel.r, "order_cancel_pop" });
				for (int i = 0; i < orderListModel.tipMsg.size(); i++) {
					String titleTmp = orderListModel.tipMsg.get(i);
					if( i >= orderListModel.tipMsg.size() - 1){
						title.append(titleTmp);
					}else{
						title.append(titleTmp);
						title.append("\n\n");
					}
				}
				String positive = mContext.getResources().getString(R.string.textview_cancel_order);
				String negative = mContext.getResources().getString(R.string.order_detail_dialog_removeorder_no);
				
				// The cancel-order label goes on the warning-styled other button, which runs
				// cancelOrder before logging the confirm event. The second button only logs the
				// close event. Both buttons dismiss the dialog.
				MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(mContext, 2);
				builder.setTitleAndStyle(orderListModel.tipTitle, R.style.MessageBoxTitleStyle)
				.setMessageAndStyle(title.toString(), R.style.MessageBoxMessageStyle)
				.setOtherButton(positive, R.style.DoneButtonStyle,R.drawable.btn_warn_bg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						cancelOrder(orderListModel.totalOrderId, orderListModel.r);
						StatisticsRequestV1.postEventStatistic("statistics/order_list", new String[] { "r", "type" }, 
								new String[] { orderListModel.r, "order_cancel_confirm" });
						dialog.dismiss();
					}
				})
				.setCancelButton(negative, R.style.CancelButtonStyle, R.drawable.btn_done_bg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						
						StatisticsRequestV1.postEventStatistic("statistics/order_list", new String[] { "r", "type" }, new String[] {
								orderListModel.r, "order_cancel_close" });
						dialog.dismiss();
					}
				}).create().show();

			}
		});

		holder.orderTotalPriceText.setText(StringUtils
				.formatMoneyUnit(orderListModel.totalPrice));

		// Sums goods across all orders in the group and skips orders whose goods list is null.
		int goodsNum = 0;
		if (orderListModel != null && orderListModel.ordersList != null) {
			for (Order o : orderListModel.ordersList) {
				if (o.orderGoodsList != null) {
					goodsNum += o.orderGoodsList.size();
				}
			}
		}
		holder.units.setText("共" + goodsNum + "件");
		// Unlike single rows, this sets the layout itself visible whenever couponMsg is not the
		// empty string.
		if ("".equals(orderListModel.couponMsg)) {
			holder.orderCouponMsgLayout.setVisibility(View.GONE);
		} else {
			holder.orderCouponMsgLayout.setVisibility(View.VISIBLE);
			holder.orderCouponMsgText.setText(orderListModel.couponMsg);
		}
	}

	/**
	 * Casts mContext to BaseActivity to show and dismiss its progress dialog, so the adapter's
	 * context must be a BaseActivity. It POSTs order/close_multi with total_id and r, and both
	 * outcomes dismiss the dialog first.
	 */
	private void cancelOrder(String totalId, String r) {

		((BaseActivity) mContext).showDialog();
		List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
		nameParams.add(new BasicNameValuePair("total_id", totalId));
		nameParams.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(nameParams,
				"order/close_multi", "POST",
				new Request.RequestListener() {
					@Override
					public void onException(Request.RequestException e) {
						((BaseActivity) mContext).dismissDialog();
						CustomToast.makeText(mContext, "取消订单失败",
								2000).show();
					}

					@Override
					public void onComplete(String paramString) {
						((BaseActivity) mContext).dismissDialog();
						JSONObject outJo = (JSONObject) JSONValue.parse(paramString);
						JSONObject dataJobj = JSonUtils.getJSonObject(outJo, "data");
						// Only code 0 counts as success. It toasts, broadcasts a shopping cart
						// refresh, calls ValnorixApplication.getShoppingCartNum, then broadcasts
						// an order list refresh. Any other code shows the server's msg, or the
						// default failure text when msg is null or empty.
						int code = JSonUtils.getInt(dataJobj, "code");
						switch (code) {
						case 0:
							CustomToast.makeText(mContext, "取消订单成功",
									2000).show();
							mContext.sendBroadcast(new Intent(
									"com.valnorix.app.action.refresh.shoppingcart"));
							ValnorixApplication.getShoppingCartNum();
							mContext.sendBroadcast(new Intent(
									"com.valnorix.app.action.refresh.orderlist"));
							break;
						default:
							String msg = JSonUtils.getString(dataJobj, "msg");
							if (msg == null || "".equals(msg)) {
								CustomToast.makeText(mContext, "取消订单失败",
										2000).show();
							} else {
								CustomToast.makeText(mContext, msg,
										2000).show();
							}
							break;
						}
					}
				});
	}

	/**
	 * Caches a row's child views so binds after the first skip findViewById.
	 */
	public class ViewHolder {
		public ViewHolder() {
		}

		/**
		 * Set on every bind to the model's ordersList. Click listeners that read it at click time
		 * therefore see the group most recently bound to this recycled view.
		 */
		public List<Order> orders;
		LinearLayout orderShopGoodsListLayout;
		TextView orderShopGoodsSwitcherText;
		View orderShopGoodsSwitcherView;
		View orderCouponMsgLayout;
		TextView orderCouponMsgText;

		TextView orderTotalPriceText;
		TextView units;
		TextView containerFreight;
		View orderCancelBtn;
		View orderPayOffBtn;// 去付款
		TextView orderRemindSeller; // 通知卖家按钮

		TextView orderCheckExpressBtn;// 查看快递
		View orderConfirmReceiveBtn;// 确认收货
		View orderEvaluateBtn;// 评价
		View orderShowGoodsBtn;// 秀一秀
		TextView orderCheckShowBtn;// 查看秀购物
		View orderBtnBottomSecondLayout;
		View orderBtnBottomLayout;

	}

}
