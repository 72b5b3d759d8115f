/*
 * Adds the order's shop favorable items to the base copy from an Order, sharing orderInfo's list
 * object rather than copying it.
 */
package com.valnorix.hd.doota.order.model;

import java.util.ArrayList;

/**
 * 单个店铺（包含多商品的）
 */
public class OrderShopInfoDetail extends OrderShopInfo {
	public ArrayList<Order.OrderFavorable> mOrderShopFavorables = new ArrayList<Order.OrderFavorable>();//优惠项

	@Override
	public void parseDataByOrder(Order order) {

		super.parseDataByOrder(order);

		mOrderShopFavorables = order.orderInfo.mOrderShopFavorableList;

	}
}
