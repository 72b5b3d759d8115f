/*
 * Holds one row of an order list: a total order with its sub-orders, price, status, payment
 * channel and tip-dialog texts, all set directly by callers.
 */
package com.valnorix.hd.doota.order.model;

import java.util.ArrayList;
import java.util.List;

public class OrderListItemModel {
	public String totalOrderId;
	public String totalPrice;
	public String orderStatus;
	public String r;
	public ArrayList<String> tipMsg = new ArrayList<String>();
	public List<Order> ordersList = new ArrayList<Order>();
	public String couponMsg;
	public String payChannel;
	public String buyerUid;
	public int modelType = 1;
	
	public String tipTitle;
	public String tipBtnConfirm;
	public String tipBtnCancel;
    public int isShowPayButton = 0;
    public int isShowCancelButton = 0;

	/**
	 * Equality compares only totalOrderId, so list lookups such as contains or indexOf match rows
	 * by that id alone.
	 */
	@Override
	public boolean equals(Object o) {
		OrderListItemModel model = (OrderListItemModel) o;
		if (totalOrderId.equals(model.totalOrderId)) {
			return true;
		}
		return false;
	}
}
