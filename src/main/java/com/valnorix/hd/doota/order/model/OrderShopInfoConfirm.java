/*
 * Extends shop parsing for an order-confirmation shop object. After the base fields and goods are
 * read, it fills a coupon list from "coupon_info" and a promotion list from
 * "campaign_discount_info", plus freight_show and favorable_credit. Both lists hold
 * Order.OrderPrivilege, so the OrderCoupon and OrderPromotion results are stored under that common
 * type.
 */
package com.valnorix.hd.doota.order.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 单个店铺（包含多商品的）
 */
public class OrderShopInfoConfirm extends OrderShopInfo {
	public String freight_show;//运费显示
	public ArrayList<Order.OrderPrivilege> mOrderShopCouponList = new ArrayList<Order.OrderPrivilege>();//优惠券
	public ArrayList<Order.OrderPrivilege> mOrderShopPromotionList = new ArrayList<Order.OrderPrivilege>();//促销
	public String favorable_credit;

	@Override
	public void parseDataByJSONObject(JSONObject jsonObject, int orderType) {
		// The base call fills the shop fields, goods, priceParam and sid before the
		// confirmation-only arrays are appended.
		super.parseDataByJSONObject(jsonObject, orderType);

		JSONArray jsonArray = JSonUtils.getJSonArray(jsonObject, "coupon_info");

		for(int i=0;i<jsonArray.size(); i++){
			Order.OrderCoupon orderCoupon = Order.OrderCoupon.builder((JSONObject)jsonArray.get(i));
			mOrderShopCouponList.add(orderCoupon);
		}

		JSONArray promotionArray = JSonUtils.getJSonArray(jsonObject, "campaign_discount_info");
		for(int i=0;i<promotionArray.size(); i++){
			Order.OrderPromotion orderCoupon = Order.OrderPromotion.builder((JSONObject)promotionArray.get(i));
			mOrderShopPromotionList.add(orderCoupon);
		}

		freight_show = JSonUtils.getString(jsonObject, "freight_show");
		favorable_credit = JSonUtils.getString(jsonObject, "favorable_credit");
	}
}
