/*
 * Holds one combined order for the order list: totals, payment channel, coupon text, status,
 * prompt dialog texts, buyer id and the sub-orders it covers.
 */
package com.valnorix.hd.profile.model;

import com.valnorix.hd.doota.order.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderListItemModel {

	/** 总订单号 */
	public String totalOrderId;

	/** 支付渠道 */
	public String payChannel;

	/** 总支付数 */
	public String totalPrice;

	/** 优惠券 */
	public String couponMsg;

	/** 订单状态 */
	public String orderStatus;

	/** 提示消息列表 */
	public ArrayList<String> tipMsg = new ArrayList<String>();

	/** 提示框取消按钮上的文案 */
	public String tipBtnCancel;

	/** 提示框确认按钮上的文案 */
	public String tipBtnConfirm;

	/** 提示框标题 */
	public String tipTitle;

	/** 订单列表 */
	public List<Order> ordersList = new ArrayList<Order>();

	/** 买家 uid */
	public String buyerUid;

	/** 请求返回码 */
	public String r;

	/**
	 * These three int flags default to 0 and are not set anywhere in this class.
	 */
	public int modelType = 0;
	
	public int isShowPayButton = 0;
	
	public int isShowCancelButton = 0;

	/**
	 * Orders match on totalOrderId only; this object's totalOrderId must not be null, and null or
	 * any other type returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof OrderListItemModel) {
			OrderListItemModel temp = (OrderListItemModel) o;
			if (totalOrderId.equals(temp.totalOrderId)) {
				return true;
			}
		}
		return false;
	}

}
